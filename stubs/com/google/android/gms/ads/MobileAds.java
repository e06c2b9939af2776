/* Stand-in for Google Mobile Ads: global settings, and how every load of the stand-in ends.
 * A load ends, on the main thread, in a placeholder ad made from the unit id asked for, or in the
 * failure callback when that unit id is in REFUSED_UNITS (a test fills it). The placeholder reports
 * one paid impression of value 0 (the stand-in earns nothing). */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class MobileAds {
    public static final Set<String> REFUSED_UNITS = new HashSet<>();

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    /** Whether a load of this unit fills; runs the answer later on the main thread. */
    public static void answer(String adUnitId, Runnable filled, Runnable refused) {
        final boolean fills = adUnitId != null && !adUnitId.isEmpty() && !REFUSED_UNITS.contains(adUnitId);
        new Handler(Looper.getMainLooper()).post(fills ? filled : refused);
    }

    public static LoadAdError noFill(String adUnitId) {
        return new LoadAdError(3, "No fill for ad unit " + adUnitId);
    }

    public static AdValue placeholderValue() {
        return new AdValue(0L, "USD", 0);
    }
}
