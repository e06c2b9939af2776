package com.example.hmo.bns.models;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.example.hmo.bns.tools.Tools;

/** The user's on/off settings, by id, kept in the app preferences. */
public class Setting {

    public static final int NIGHT_MODE = 1;
    public static final int SHOW_AD_MEDIA = 3;

    public static boolean checkSetting(int id, Context context, boolean defaultValue) {
        return Tools.prefs(context).getBoolean("setting_" + id, defaultValue);
    }

    /** Night mode when the user turned it on, else the system's choice. */
    public static void nightModeManager(Activity activity) {
        int mode = checkSetting(NIGHT_MODE, activity, false) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        if (AppCompatDelegate.getDefaultNightMode() != mode) AppCompatDelegate.setDefaultNightMode(mode);
    }
}
