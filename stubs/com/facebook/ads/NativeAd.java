/* Stand-in for Facebook Audience Network: a native ad; a filled load makes a placeholder whose texts
 * come from the placement id. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private final List<View> clickableViews = new ArrayList<>();

    /**
     * The context is ignored in this stub.
     */
    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener listener = config.listener;
        AudienceNetworkAds.answer(placementId, () -> {
            if (listener != null) listener.onAdLoaded(this);
        }, () -> {
            if (listener != null) listener.onError(this, AudienceNetworkAds.noFill(placementId));
        });
    }

    public String getAdvertiserName() {
        return "Advertiser " + placementId;
    }

    public String getAdBodyText() {
        return "Sponsored message of " + placementId;
    }

    public String getAdSocialContext() {
        return "Ad " + placementId;
    }

    /**
     * Always true here; the SDK answers from the loaded ad.
     */
    public boolean hasCallToAction() {
        return true;
    }

    /**
     * A fixed label here; the SDK's comes from the loaded ad.
     */
    public String getAdCallToAction() {
        return "Open";
    }

    /**
     * A fixed English word here; the SDK returns a localized one.
     */
    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /** Clicks on these views would open the advertiser's page; the stand-in keeps them only. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickViews) {
        clickableViews.clear();
        clickableViews.addAll(clickViews);
    }

    public void unregisterView() {
        clickableViews.clear();
    }

    public class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
