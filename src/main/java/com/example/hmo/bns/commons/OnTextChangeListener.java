/*
 * Gives TextWatcher's other two methods empty defaults. Implementers, lambdas included, then write
 * only onTextChanged.
 */
package com.example.hmo.bns.commons;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher that only needs onTextChanged. */
public interface OnTextChangeListener extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void afterTextChanged(Editable s) {
    }
}
