/*
 * Logs a paid ad impression to Firebase Analytics, but only when two values from Tools match fixed
 * numbers. The value in micros is converted to whole currency units and sent with the currency,
 * precision, ad unit ID and network in a single Bundle.
 */
package com.example.hmo.bns.tools;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    public static String PAID_AD_IMPRESSION = "paid_ad_impression";

    public static String VALUE_MICROS = "valuemicros";

    public static String CURRENCY = "currency";

    public static String PRECISION = "precision";

    public static String AD_UNIT_ID = "adunitid";

    public static String NETWORK = "network";


    public static void sendPaidEvent(Context context, Long valuemicros, String currency, int precision, String adunitid, String network) {
        // Both checks must pass, otherwise the method returns without logging anything.
        if (Tools.appVersion(context) == 9 && Tools.defaultLocal(context) == 5) {

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            Bundle result = new Bundle();

            // A null valuemicros throws here when the Long is unboxed, before any event is built.
            Double value = Double.valueOf(valuemicros);

            // Converts micros to whole units, so 2500000 becomes 2.5. The VALUE_MICROS key
            // therefore holds units, not micros.
            value = value/1000000;

            result.putDouble(VALUE_MICROS, value);
            result.putString(CURRENCY, currency);
            result.putInt(PRECISION, precision);
            result.putString(AD_UNIT_ID, adunitid);
            result.putString(NETWORK, network);



            firebaseAnalytics.logEvent(PAID_AD_IMPRESSION, result);
        }
    }
}
