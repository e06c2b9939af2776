package com.example.hmo.bns;

/** The language (edition) picker of a country with many languages, opened after the country is chosen. */
public class SelectLangue extends SelectEditionActivity {

    @Override
    protected int titleRes() {
        return R.string.select_langue;
    }
}
