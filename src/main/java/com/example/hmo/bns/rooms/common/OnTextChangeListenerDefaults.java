/*
 * Provides empty static bodies for the after- and before-text-change callbacks, so either can be
 * handled as a no-op.
 */
package com.example.hmo.bns.rooms.common;

import android.text.Editable;

public final class OnTextChangeListenerDefaults {

    public static void afterTextChanged(OnTextChangeListener listener, Editable editable) {
    }

    public static void beforeTextChanged(
        OnTextChangeListener listener, CharSequence charSequence, int start, int count, int after) {
    }
}
