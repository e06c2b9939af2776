/*
 * Forwards each text change from the search box to RoomCreateInvitesActivity.onSearchTextChanged,
 * passing all four arguments unchanged.
 */
package com.example.hmo.bns.rooms.presentation.form.create;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

public final class SearchTextWatcher implements OnTextChangeListener {

    public final RoomCreateInvitesActivity activity;

    public SearchTextWatcher(RoomCreateInvitesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        activity.onSearchTextChanged(text, start, before, count);
    }
}
