/* Stand-in for Google Mobile Ads: loads one native ad for a unit id; a filled load hands a
 * placeholder NativeAd (headline, body, advertiser, call to action from the unit id) to the
 * native listener, then the ad reports one paid impression; a refused unit calls onAdFailedToLoad. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        nativeListener = b.nativeListener;
        adListener = b.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        MobileAds.answer(adUnitId, () -> {
            NativeAd ad = new NativeAd(adUnitId);
            if (adListener != null) adListener.onAdLoaded();
            if (nativeListener != null) nativeListener.onNativeAdLoaded(ad);
            ad.recordImpression();
        }, () -> {
            if (adListener != null) adListener.onAdFailedToLoad(MobileAds.noFill(adUnitId));
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
