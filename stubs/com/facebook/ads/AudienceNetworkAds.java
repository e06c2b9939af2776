/* Stand-in for Facebook Audience Network: how every load of the stand-in ends. A load ends, on the
 * main thread, in a placeholder ad made from the placement id asked for, or in onError when that
 * placement id is in REFUSED_PLACEMENTS (a test fills it). */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AudienceNetworkAds {
    public static final Set<String> REFUSED_PLACEMENTS = new HashSet<>();

    static void answer(String placementId, Runnable filled, Runnable refused) {
        final boolean fills = placementId != null && !placementId.isEmpty() && !REFUSED_PLACEMENTS.contains(placementId);
        new Handler(Looper.getMainLooper()).post(fills ? filled : refused);
    }

    static AdError noFill(String placementId) {
        return new AdError(AdError.NO_FILL_ERROR_CODE, "No fill for placement " + placementId);
    }
}
