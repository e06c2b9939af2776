/*
 * Shows news's image full screen on a black background, with the news title and a close button.
 * news must be set before the dialog is created.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.News;

/** The image of a news item, full screen. */
public class pop_imagezoom extends DialogFragment {

    public News news;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_image_zoom);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView image = dialog.findViewById(R.id.zoomImage);
        TextView title = dialog.findViewById(R.id.zoomTitle);
        title.setText(news.getTitle());
        // A failed load is swallowed, leaving the title and close button above an empty image
        // view.
        try {
            Glide.with(getActivity()).load(news.getImage()).into(image);
        } catch (Exception e) {
        }
        dialog.findViewById(R.id.zoomClose).setOnClickListener(v -> dismiss());
        return dialog;
    }
}
