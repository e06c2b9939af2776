/*
 * Passes the search field's text-change callback to ManageRoomActivity.onSearchTextChanged with
 * its arguments unchanged, so every change starts a new members search.
 */
package com.example.hmo.bns.rooms.presentation.manager.group;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

public final class SearchTextWatcher implements OnTextChangeListener {
    public final ManageRoomActivity activity;

    public SearchTextWatcher(ManageRoomActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.onSearchTextChanged(s, start, before, count);
    }
}
