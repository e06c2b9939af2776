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

    /** Saves the edition; the push topic of the new edition is subscribed anew (see startfollowtopicgofirebase). */
    public static void setEdition(Context context, int edition) {
        prefs(context).edit().putInt("edition", edition).putBoolean("topicGoFirebase", false).apply();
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

    // ---- Ads (remote settings in FirebaseValues; the interstitial cap and banned advertisers in prefs) ----

    /** Ads are shown while the remote setting "show_ads" says yes. */
    public static boolean showAds(Context context) {
        return FirebaseValues.getValue("show_ads", context).equals("yes");
    }

    /** False until "interstitial_capping_seconds" have passed since the last interstitial was shown. */
    public static boolean canDisplayInterstitial(Context context) {
        long capping;
        try {
            capping = Long.parseLong(FirebaseValues.getValue("interstitial_capping_seconds", context)) * 1000L;
        } catch (NumberFormatException e) {
            capping = 0;
        }
        long last = prefs(context).getLong("interstitialTimeStamp", 0);
        return System.currentTimeMillis() - last >= capping;
    }

    public static void updateInterstitialTimeStamp(Context context) {
        prefs(context).edit().putLong("interstitialTimeStamp", System.currentTimeMillis()).apply();
    }

    /** Facebook units are marked with the prefix "fb_"; all other units are Google's. */
    public static boolean isFbAds(String adUnit) {
        return adUnit != null && adUnit.startsWith("fb_");
    }

    /** The Facebook placement id of a marked unit. */
    public static String reelFacebookAdUnit(String adUnit) {
        return isFbAds(adUnit) ? adUnit.substring(3) : adUnit;
    }

    /** Hides an advertiser's ads from now on (pops.alertAds). */
    public static void banAdvertiser(Context context, String advertiser) {
        java.util.Set<String> banned = new java.util.HashSet<>(prefs(context).getStringSet("bannedAdvertisers", new java.util.HashSet<>()));
        banned.add(advertiser.toLowerCase());
        prefs(context).edit().putStringSet("bannedAdvertisers", banned).apply();
    }

    public static boolean hasBannedads(Context context, com.google.android.gms.ads.nativead.NativeAd ad) {
        return isBannedAd(context, ad.getAdvertiser(), ad.getHeadline() + " " + ad.getBody());
    }

    public static boolean hasBannedFbads(Context context, com.facebook.ads.NativeAd ad) {
        return isBannedAd(context, ad.getAdvertiserName(), ad.getAdSocialContext() + " " + ad.getAdBodyText());
    }

    /** An advertiser the user hid, or a text holding a word of the remote list "banned_ads" (comma separated). */
    private static boolean isBannedAd(Context context, String advertiser, String text) {
        String adv = advertiser == null ? "" : advertiser.toLowerCase();
        if (prefs(context).getStringSet("bannedAdvertisers", new java.util.HashSet<>()).contains(adv)) return true;
        String all = (adv + " " + text).toLowerCase();
        for (String word : FirebaseValues.getValue("banned_ads", context).toLowerCase().split(",")) {
            if (!word.trim().isEmpty() && all.contains(word.trim())) return true;
        }
        return false;
    }

    // Remote-setting keys of the ad units; nativeAdUnitError and interstitialError give the fallback units themselves.
    public static String interstitialProgCapping(Context context) {
        return "interstitial_prog_capping";
    }

    public static String interstitialError(Context context) {
        return FirebaseValues.getValue("interstitial_error", context);
    }

    public static String nativeAdUnitError(Context context) {
        return FirebaseValues.getValue("native_ad_unit_error", context);
    }

    public static String ads_readnews_v2_related(Context context) {
        return "ads_readnews_v2_related";
    }

    public static String ads_readnews_v2_ad1(Context context) {
        return "ads_readnews_v2_ad1";
    }

    public static String ads_readnews_v2_ad2(Context context) {
        return "ads_readnews_v2_ad2";
    }

    /** The list-row native unit key; variant "backup" names the fallback unit. */
    public static String listRowAdvancedNative(Context context, String variant) {
        return variant == null || variant.isEmpty() ? "list_row_advanced_native" : "list_row_advanced_native_" + variant;
    }

    public static String banner_news_list_row(Context context) {
        return "banner_news_list_row";
    }

    public static String read_news_show_only_bottom_name(Context context) {
        return "read_news_show_only_bottom";
    }

    /** Low-use mode follows the system data saver: ad media is not loaded then. */
    public static boolean isModeLowUseActive(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && android.os.Build.VERSION.SDK_INT >= 24
                && cm.getRestrictBackgroundStatus() == android.net.ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /** The app's headline font (ads, and titles of edition 3). */
    public static android.graphics.Typeface getFont(Context context) {
        return android.graphics.Typeface.create("sans-serif-condensed", android.graphics.Typeface.BOLD);
    }

    /** The number shown on the app's icon (unread notifications, messages and tickets). */
    public static void setAppBadge(int count, Context context) {
        prefs(context).edit().putInt("appBadge", count).apply();
    }

    /** The app's invitation link, naming the user who shares it. */
    public static String shareappurl(Context context, String user) {
        return "https://www.newsapp.example/app?invitedby=" + android.net.Uri.encode(user);
    }

    /** A count the short way: 950, 1.2K, 3.4M. */
    public static String prettyCount(Number number) {
        long n = number.longValue();
        if (n < 1000) return String.valueOf(n);
        if (n < 1000000) return new java.text.DecimalFormat("0.#").format(n / 1000.0) + "K";
        return new java.text.DecimalFormat("0.#").format(n / 1000000.0) + "M";
    }

    /** False once the user was banned from reacting (commenting, liking, the feed's cards). */
    public static boolean canreact(Context context) {
        return !prefs(context).getBoolean("banned", false);
    }

    /** Notes that the user acted on the feed's warning card. */
    public static void displaywarningblock(Context context) {
        prefs(context).edit().putBoolean("warningblockdone", true).apply();
    }

    /** The image at url, scaled to width x height (blocks: call it off the main thread). */
    public static android.graphics.Bitmap downloadBitmapFromUrl(String url, int width, int height) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
            return android.graphics.Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }

    public static boolean isTopicGoFirebaseFollowed(Context context) {
        return prefs(context).getBoolean("topicGoFirebase", false);
    }

    /** Records that push messages were subscribed to the edition and city topic. */
    public static void startfollowtopicgofirebase(Context context, boolean followed) {
        prefs(context).edit().putBoolean("topicGoFirebase", followed).apply();
    }

    /** Starts the ads SDK. */
    public static void initMopub(android.app.Activity activity) {
        com.google.android.gms.ads.MobileAds.initialize(activity);
    }

    /** Counts an action on the server once per tracking id (DBS keeps which ids are done); returns at once. */
    public static void trackAction(String name, int count, int trackingId) {
        try {
            com.example.hmo.bns.data.DBS.setTrackingDone(trackingId);
        } catch (Exception ignored) {
        }
        new Thread(() -> com.example.hmo.bns.data.DAOG2.trackAction(name, count)).start();
    }

    /** This install's A/B label ("A" or "B"), drawn once; tracked sign-up actions are prefixed with it. */
    public static String getRandomSignup(Context context) {
        String label = prefs(context).getString("randomSignup", "");
        if (label.isEmpty()) {
            label = new java.util.Random().nextBoolean() ? "A" : "B";
            prefs(context).edit().putString("randomSignup", label).apply();
        }
        return label;
    }

    /** Logs an analytics event with its value. */
    public static void trackFirebase(Context context, String event, String value) {
        android.os.Bundle params = new android.os.Bundle();
        params.putString("value", value);
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    /** Whether sign-in with Facebook is offered (remote setting "show_facebook_login", on by default). */
    public static boolean canShowFbLogin(Context context) {
        return !"false".equals(FirebaseValues.getValue("show_facebook_login", context, "true"));
    }

    public static void firstLogin(Context context, boolean first) {
        prefs(context).edit().putBoolean("firstLogin", first).apply();
    }

    /** The deep link the app was opened with and has not shown yet, "" when none. */
    public static String getDeepLink(Context context) {
        return prefs(context).getString("deepLink", "");
    }

    /** base (sp) adjusted by the reader's text size setting ("textSizeStep", 0 by default). */
    public static int getTextsSize(int base, Context context) {
        return base + prefs(context).getInt("textSizeStep", 0);
    }

    /** Opens url in the browser. */
    public static void openLink(Context context, String url, int mode) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The bitmap as base64 JPEG text; no bitmap throws. */
    public static String imagetoString(android.graphics.Bitmap bitmap) {
        return com.example.hmo.bns.util.ViewUtils.bitmapToStringBase64(java.util.Objects.requireNonNull(bitmap));
    }

    /** Where the app was installed from (the installer's package), null when unknown. */
    public static InstallSource getInstallSource(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? null : new InstallSource(installer);
        } catch (Exception e) {
            return null;
        }
    }

    public static class InstallSource {
        private final String source;

        InstallSource(String source) {
            this.source = source;
        }

        public String getUserInstallSource() {
            return source;
        }
    }

    // ---- Read-news screen (comments toggle, animations, links, language) ----

    /** True when the reader chose to hide the comments of the news. */
    public static boolean isHideComment(Context context) {
        return prefs(context).getBoolean("hideComment", false);
    }

    public static void hidecomment(Context context) {
        prefs(context).edit().putBoolean("hideComment", true).apply();
    }

    public static void displayComment(Context context) {
        prefs(context).edit().putBoolean("hideComment", false).apply();
    }

    public static void animation_fadout(Context context, android.view.View view) {
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    public static void animation_fadein(Context context, android.view.View view) {
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }

    /** The bounce of a like or dislike button; repeated while loop is set. */
    public static void animationlike(Context context, android.view.View view, boolean loop) {
        android.view.animation.Animation a = android.view.animation.AnimationUtils.loadAnimation(context, com.example.hmo.bns.R.anim.bouncevisibility);
        if (loop) a.setRepeatCount(android.view.animation.Animation.INFINITE);
        view.startAnimation(a);
    }

    public static boolean isYoutubeUrl(String url) {
        return url != null && (url.contains("youtube.com/") || url.contains("youtu.be/"));
    }

    /** How news pages open (remote setting "default_browser"): 0 in the app, 1 tabs or the app, 2 the browser, 3 tabs or the browser. */
    public static int getdefautBrowser(Context context) {
        try {
            return Integer.parseInt(FirebaseValues.getValue("default_browser", context, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Opens url in a Chrome custom tab; throws ActivityNotFoundException when Chrome is missing. */
    public static void openLinkChromeTabs(android.app.Activity activity, String url) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        intent.setPackage("com.android.chrome");
        android.os.Bundle extras = new android.os.Bundle();
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /** Shows the app in the language of the user's edition (1 English, 2 French, 3 Arabic, 4 Spanish). */
    public static void setLangue(android.app.Activity activity) {
        String[] languages = {"", "en", "fr", "ar", "es"};
        int edition = defaultEdition(activity);
        if (edition <= 0 || edition >= languages.length) return;
        java.util.Locale locale = new java.util.Locale(languages[edition]);
        java.util.Locale.setDefault(locale);
        android.content.res.Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /** A deep link names the city its news is about: it becomes the user's city. */
    public static void setLocalCityFromDeep(int cityId, Context context) {
        if (cityId > 0) {
            prefs(context).edit().putInt("primaryCity", cityId).apply();
        }
    }

    /** Logs a click on a news item (analytics). */
    public static void trackclicknews(Context context, com.example.hmo.bns.models.News news) {
        trackFirebase(context, "click_news", String.valueOf(news.getId()));
    }
}
