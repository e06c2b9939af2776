/*
 * Shows a bottom-anchored share prompt whose send button opens the system share chooser with a
 * promotional text and a link built for the current user. getInstance hands out one shared
 * fragment. onCreateDialog styles the window, resolves the user name once and wires both buttons,
 * and the send handler reads that stored name when tapped. Either button dismisses the dialog.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;

public class shareApp extends DialogFragment {

    private static DialogFragment dialogFragment;

    /**
     * The first call creates the fragment and stores it in the static field; later calls return
     * that same object.
     */
    public static DialogFragment getInstance() {
        if (dialogFragment == null) {
            dialogFragment = new shareApp();
        }
        return dialogFragment;
    }

    /**
     * Name passed to Tools.shareappurl; onCreateDialog sets it before any click can read it.
     */
    private String username = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(params);
        // Window features must be requested before setContentView, so this call comes before it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.pop_share_app);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        username = "guest";
        // Any exception from User.getUser or getName leaves the fallback name "guest" in place.
        try{
            User user = User.getUser(getActivity(), true);
            username = user.getName();
        }catch (Exception e){
            username = "guest";
        }

        Button send = dialog.findViewById(R.id.send);
        Button cancel = dialog.findViewById(R.id.cancel);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The text is share_texte, then one space, then the URL from Tools.shareappurl for
                // the resolved name.
                String texte = getString(R.string.share_texte) + " " + Tools.shareappurl(getActivity(), username);
                share.putExtra(Intent.EXTRA_TEXT, texte);
                startActivity(Intent.createChooser(share, getString(R.string.share_my_app)));
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

}
