/*
 * Shows a dialog at the bottom of the screen with like and dislike buttons labelled with news's
 * counts. When the host is a NewsVideoActivity, each tap passes its button to likeNews or
 * DislikeNews there; on any other host the tap only closes the dialog. news must be set before
 * creation.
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
import android.widget.Button;

import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.News;

/** The reactions of a news item: like or dislike it, with the counts. */
public class reactionnews extends DialogFragment {

    public News news;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_reaction_news);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        Button like = dialog.findViewById(R.id.reactionLike);
        Button dislike = dialog.findViewById(R.id.reactionDislike);
        // The counts are read once, so the labels stay unchanged while the dialog is open. For
        // example, 5 likes gives the like string, a space, and 5.
        like.setText(getString(R.string.like) + " " + news.getLikes());
        dislike.setText(getString(R.string.dislike) + " " + news.getDislikes());
        like.setOnClickListener(v -> {
            if (getActivity() instanceof NewsVideoActivity) {
                ((NewsVideoActivity) getActivity()).likeNews(v);
            }
            dismiss();
        });
        dislike.setOnClickListener(v -> {
            if (getActivity() instanceof NewsVideoActivity) {
                ((NewsVideoActivity) getActivity()).DislikeNews(v);
            }
            dismiss();
        });
        return dialog;
    }
}
