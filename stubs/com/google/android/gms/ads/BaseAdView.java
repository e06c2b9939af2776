/* Stand-in for Google Mobile Ads: a banner view; a filled load shows a plain placeholder
 * banner (a text naming the unit) and reports one paid impression. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private final ResponseInfo responseInfo = new ResponseInfo();

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Unlike the SDK, which throws IllegalStateException when the size or unit id is unset, a
     * missing unit id here ends in onAdFailedToLoad, and the set size is never used.
     */
    public void loadAd(AdRequest adRequest) {
        final String unit = adUnitId;
        MobileAds.answer(unit, () -> {
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Ad banner " + unit);
            text.setBackgroundColor(Color.LTGRAY);
            text.setTextColor(Color.BLACK);
            addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (adListener != null) adListener.onAdLoaded();
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(MobileAds.placeholderValue());
        }, () -> {
            if (adListener != null) adListener.onAdFailedToLoad(MobileAds.noFill(unit));
        });
    }
}
