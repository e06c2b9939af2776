package com.example.hmo.bns.bnsingup;

import com.example.hmo.bns.commons.OnTextChangeListener;

/** Hands the phone field's text changes to SignUpPhoneFragment (which clears its error). */
public class SignUpPhoneFragmentTextWatcher implements OnTextChangeListener {

    private final SignUpPhoneFragment fragment;

    public SignUpPhoneFragmentTextWatcher(SignUpPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.onTextChanged(s, start, before, count);
    }
}
