package com.example.hmo.bns.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.example.hmo.bns.models.City;
import com.google.firebase.analytics.FirebaseAnalytics;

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

    /** Sign-up is offered once: after it was shown, the welcome screen goes to the dashboard. */
    public static boolean canSkipLogin(Context context) {
        return prefs(context).getBoolean("displaySignup", false);
    }

    public static void setDisplaySignup(Context context, boolean displayed) {
        prefs(context).edit().putBoolean("displaySignup", displayed).apply();
    }

    public static void setHereCity(Context context, City city) {
        prefs(context).edit().putString("hereCity", city.getName()).putString("hereCityState", city.getState()).apply();
    }

    public static String getHereCity(Context context) {
        return prefs(context).getString("hereCity", "");
    }

    /** The user's country (local) id; 0 until one is chosen, or without a context. */
    public static int defaultLocal(Context context) {
        return context == null ? 0 : prefs(context).getInt("local", 0);
    }

    /** The user's edition (language) id; 0 until one is chosen, or without a context. */
    public static int defaultEdition(Context context) {
        return context == null ? 0 : prefs(context).getInt("edition", 0);
    }

    /** The installed app's version code. */
    public static int appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 1 once the server holds the user's topic and notification preferences, else 0. */
    public static int topicNotifsConfirmed(Context context) {
        return prefs(context).getInt("topicNotifsConfirmed", 0);
    }

    public static void setTopicNotifsConfirmed(Context context, int confirmed) {
        prefs(context).edit().putInt("topicNotifsConfirmed", confirmed).apply();
    }

    public static void firebaseUserProperty(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }

    /** Saves the chosen country as the user's local: id, code, name, flag and its editions. */
    public static void setUserCountry(Context context, com.example.hmo.bns.models.CountryModel country) {
        prefs(context).edit().putInt("local", country.getId()).putString("countryCode", country.getCode())
                .putString("countryTitle", country.getTitle()).putString("countryImage", country.getImagecountry())
                .putInt("countryEdition", country.getEdition()).putInt("countryEditions", country.getEditionsCount())
                .putBoolean("countryManyLangues", country.isHasmanylangues()).apply();
    }

    /** The saved country, or null when none was chosen. */
    public static com.example.hmo.bns.models.CountryModel getUserCountry(Context context) {
        SharedPreferences p = prefs(context);
        if (p.getInt("local", 0) == 0) {
            return null;
        }
        com.example.hmo.bns.models.CountryModel c = new com.example.hmo.bns.models.CountryModel();
        c.setId(p.getInt("local", 0));
        c.setCode(p.getString("countryCode", ""));
        c.setTitle(p.getString("countryTitle", ""));
        c.setImagecountry(p.getString("countryImage", ""));
        c.setEdition(p.getInt("countryEdition", 0));
        c.setEditionsCount(p.getInt("countryEditions", 1));
        c.setHasmanylangues(p.getBoolean("countryManyLangues", false));
        return c;
    }

    public static void setEdition(Context context, int edition) {
        prefs(context).edit().putInt("edition", edition).apply();
    }

    /** True when the saved country has more than one edition. */
    public static boolean isCountryhasmanyEditions(Context context) {
        return prefs(context).getInt("local", 0) != 0 && prefs(context).getInt("countryEditions", 1) > 1;
    }

    /** True once the user confirmed an edition. */
    public static boolean isokedition(Context context) {
        return prefs(context).getBoolean("okEdition", false);
    }

    public static void setOKedition(Context context, boolean ok) {
        prefs(context).edit().putBoolean("okEdition", ok).apply();
    }

    /** The saved country's code, else the device's network country, else the locale's country. */
    public static String getmycountrycode(Context context) {
        String code = prefs(context).getString("countryCode", "");
        if (code.isEmpty()) {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            code = tm == null || tm.getNetworkCountryIso() == null ? "" : tm.getNetworkCountryIso();
        }
        return code.isEmpty() ? java.util.Locale.getDefault().getCountry() : code;
    }

    /** The id of the primary local city, 0 when none. */
    public static int getPrimaryCity(Context context) {
        return prefs(context).getInt("primaryCity", 0);
    }

    public static void setPrimaryCity(Context context, City city) {
        prefs(context).edit().putInt("primaryCity", city.getId()).putString("primaryCityName", city.getName()).apply();
    }

    /** True once the follow screen was shown and continued. */
    public static boolean isFollowActivityDisplayed(Context context) {
        return prefs(context).getBoolean("followDisplayed", false);
    }

    public static void setFollowActivityDisplayed(Context context, boolean displayed) {
        prefs(context).edit().putBoolean("followDisplayed", displayed).apply();
    }
}
