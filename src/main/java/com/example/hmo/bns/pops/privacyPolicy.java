package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.example.hmo.bns.R;
import com.example.hmo.bns.tools.Tools;

/**
 * Full-width dialog anchored to the bottom edge that shows the privacy page in a WebView with a
 * close button.
 */
public class privacyPolicy extends DialogFragment {

    private static DialogFragment dialogFragment;

    /**
     * Returns one shared instance; the first call creates it and every later call returns that
     * same object until it is destroyed.
     */
    public static DialogFragment getInstance() {
        if (dialogFragment == null) {
            dialogFragment = new privacyPolicy();
        }
        return dialogFragment;
    }

    private WebView webview;
    /**
     * The page shown; when the caller sets none, it is built from the country and language values
     * when the dialog is first created.
     */
    public  String link;
    private Button close;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only the animation style changes.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(params);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.pop_privacy_policy);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        webview = dialog.findViewById(R.id.webview);
        close = dialog.findViewById(R.id.close);

        webview.setVisibility(View.VISIBLE);
        webview.getSettings().setJavaScriptEnabled(true);
        if (link == null) link = "https://app.example/privacy/?country="+
                Tools.defaultLocal(getActivity())+"&langue="+
                Tools.defaultEdition(getActivity());
        webview.loadUrl(link);
        webview.setHorizontalScrollBarEnabled(false);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Skips showing when the host activity is already finishing; the dialog is still returned
        // to the fragment.
        if(!getActivity().isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance is let go with its host, so it keeps no destroyed activity alive.
        if (dialogFragment == this) dialogFragment = null;
    }
}
