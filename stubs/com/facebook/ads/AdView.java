/* Stand-in for Facebook Audience Network: a banner; a filled load shows a plain placeholder banner. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void loadAd() {
        // A refused load does nothing here; the SDK reports it through an ad listener.
        AudienceNetworkAds.answer(placementId, () -> {
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Ad banner " + placementId);
            text.setBackgroundColor(Color.LTGRAY);
            text.setTextColor(Color.BLACK);
            addView(text);
        }, () -> { });
    }
}
