package com.example.hmo.bns.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.example.hmo.bns.models.City;

/** App-wide settings and helpers; the settings are kept in SharedPreferences. */
public class Tools {

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bns_tools", Context.MODE_PRIVATE);
    }

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void acceptConsent(Context context) {
        prefs(context).edit().putBoolean("consent", true).apply();
    }

    public static boolean canSkipLogin(Context context) {
        return prefs(context).getBoolean("canSkipLogin", false);
    }

    public static void setHereCity(Context context, City city) {
        prefs(context).edit().putString("hereCity", city.getName()).putString("hereCityState", city.getState()).apply();
    }

    public static String getHereCity(Context context) {
        return prefs(context).getString("hereCity", "");
    }
}
