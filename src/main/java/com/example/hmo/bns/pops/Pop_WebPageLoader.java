/*
 * Shows a news item's source page full screen in a WebView, with buttons to close, share, and jump
 * to the comments. onCreateDialog reads the public fields once, so the caller must set them before
 * the dialog is created: news, pagelink, sharingmessage, totalcomments, scroll and targetView.
 * news must not be null, because its title is read at once. The progress bar is shown on each page
 * start and hidden on each page finish. When the host is a NewsVideoActivity, closing goes through
 * its closewebpageloader; otherwise the dialog dismisses itself.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.News;

/**
 * Reads a news item at its source inside the app: the page in a WebView, with buttons to share it
 * and to go to its comments (scroll is scrolled to targetView).
 */
public class Pop_WebPageLoader extends DialogFragment {

    public News news;
    public boolean fromNotification = false;
    public String pagelink = "";
    public NestedScrollView scroll;
    public View targetView;
    public String sharingmessage = "";
    public int totalcomments = 0;
    public WebView webView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_web_page_loader);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView) dialog.findViewById(R.id.webTitle)).setText(news.getTitle());
        final ProgressBar loading = dialog.findViewById(R.id.webLoading);
        webView = dialog.findViewById(R.id.webPage);
        // JavaScript stays enabled for every page this WebView loads, including pages reached
        // through links.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the user follows keep loading inside this WebView, and
        // the client's start and finish callbacks drive the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(pagelink);
        dialog.findViewById(R.id.webClose).setOnClickListener(v -> {
            if (getActivity() instanceof NewsVideoActivity) {
                ((NewsVideoActivity) getActivity()).closewebpageloader();
            } else {
                dismiss();
            }
        });
        Button comments = dialog.findViewById(R.id.webComments);
        // The label is the count, a space, and the comments title string; for example, 12 comments
        // gives "12 " followed by that string.
        comments.setText(totalcomments + " " + getString(R.string.comments_title));
        comments.setOnClickListener(v -> {
            // The dialog closes before the scroll is attempted. If scroll or targetView was never
            // set, the exception is swallowed and only the dismiss takes effect.
            dismiss();
            try {
                // Scrolls to targetView's top offset within its parent.
                scroll.smoothScrollTo(0, targetView.getTop());
            } catch (Exception e) {
            }
        });
        dialog.findViewById(R.id.webShare).setOnClickListener(v -> {
            // The share is sent as plain text, with the news title as subject and sharingmessage
            // as body, through a chooser titled by the share_news string.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, sharingmessage);
            startActivity(Intent.createChooser(share, getString(R.string.share_news)));
        });
        return dialog;
    }
}
