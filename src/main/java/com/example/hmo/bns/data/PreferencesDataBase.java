package com.example.hmo.bns.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/** The sign-up choices kept in SharedPreferences: the app language and the chosen phone code. */
public class PreferencesDataBase {

    private static PreferencesDataBase instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private PreferencesDataBase(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("bns_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesDataBase getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PreferencesDataBase(context.getApplicationContext());
        }
        return instance;
    }

    /** The app language code (e.g. "en"); the device's language until one is saved. */
    public String getLanguage() {
        return prefs.getString("language", Locale.getDefault().getLanguage());
    }

    /** The saved dialing code without its plus sign, "" when none was chosen. */
    public String getUserPhoneCode() {
        return prefs.getString("phoneCode", "");
    }

    public String getUserPhoneIso() {
        return prefs.getString("phoneIso", "");
    }

    public void saveUserPhoneCode(String code, String iso) {
        prefs.edit().putString("phoneCode", code).putString("phoneIso", iso).apply();
    }
}
