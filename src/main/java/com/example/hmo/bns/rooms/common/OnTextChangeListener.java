/*
 * Lets a lambda act as a TextWatcher: onTextChanged is the one abstract method, and
 * beforeTextChanged and afterTextChanged have defaults. Each default passes this listener and its
 * own arguments on to OnTextChangeListenerDefaults.
 */
package com.example.hmo.bns.rooms.common;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher that only needs onTextChanged. */
public interface OnTextChangeListener extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        OnTextChangeListenerDefaults.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    default void afterTextChanged(Editable s) {
        OnTextChangeListenerDefaults.afterTextChanged(this, s);
    }
}
