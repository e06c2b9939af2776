/*
 * Forwards each onTextChanged call from the search field to RoomsSearchActivity, which starts a
 * new search for the changed text.
 */
package com.example.hmo.bns.rooms.presentation.groups;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

public final class RoomsSearchTextWatcher implements OnTextChangeListener {
    public final RoomsSearchActivity activity;

    public RoomsSearchTextWatcher(RoomsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.onSearchTextChanged(s, start, before, count);
    }
}
