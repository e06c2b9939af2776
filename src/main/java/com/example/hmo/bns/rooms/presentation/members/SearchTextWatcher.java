package com.example.hmo.bns.rooms.presentation.members;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

/**
 * Forwards text changes from the search field to the activity, which starts a search on every
 * change.
 */
public final class SearchTextWatcher implements OnTextChangeListener {
    private final RoomMembersActivity activity;

    public SearchTextWatcher(RoomMembersActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.onSearchTextChanged(s, start, before, count);
    }
}
