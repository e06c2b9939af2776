/*
 * Shows a full-width dialog at the bottom of the screen that names the advertiser of the native ad
 * in ad. One button bans that advertiser and the other just closes. The window background is
 * transparent, so only the layout's own drawing shows.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.tools.Tools;
import com.google.android.gms.ads.nativead.NativeAd;

/** Bottom dialog opened from an ad's "more" button: names the advertiser and lets the user hide its ads. */
public class alertAds extends DialogFragment {

    public NativeAd ad;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_alert_ads);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // A null ad or a null advertiser both become an empty name. The name is computed once, so
        // the label and the hide button always use the same value.
        final String advertiser = ad == null || ad.getAdvertiser() == null ? "" : ad.getAdvertiser();
        ((TextView) dialog.findViewById(R.id.ad_advertiser)).setText(advertiser);
        dialog.findViewById(R.id.hide_advertiser).setOnClickListener(v -> {
            // With no advertiser name, the hide button only closes the dialog; nothing is banned
            // and no toast appears.
            if (!advertiser.isEmpty()) {
                Tools.banAdvertiser(getActivity(), advertiser);
                Tools.showToast(getString(R.string.alert_ads_hidden), getActivity());
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }
}
