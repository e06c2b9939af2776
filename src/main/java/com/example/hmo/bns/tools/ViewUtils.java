package com.example.hmo.bns.tools;

import android.view.View;

/** Shows and hides a view (the topic screen's compact toolbar). */
public class ViewUtils {

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
