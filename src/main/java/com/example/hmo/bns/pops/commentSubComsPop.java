/*
 * Shows one comment, its replies, and a typing indicator inside a NewsVideoActivity;
 * onCreateDialog casts the host to that type, so no other host works. On creation it hands itself
 * and the replies adapter to the host through getThisDialog and setSubComAdapter. The host can
 * then add replies and call startisTyping or stopisTyping. onDismiss hands back null for both, so
 * the host stops touching a closed dialog. The reply button opens the host's add-comment form
 * aimed at this comment.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.models.Comment;

import java.util.ArrayList;

/**
 * The replies to one comment, with its typing indicator. It registers itself and its adapter
 * with the read-news screen, whose live poll adds new replies and drives the indicator.
 */
public class commentSubComsPop extends DialogFragment {

    public Comment comment;
    /**
     * Id of a reply to bring into view. 0, or an id not in the list, leaves the list at the top.
     */
    public int pingSubCommentId = 0;
    private TextView typing;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_comment_subcoms);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) dialog.findViewById(R.id.subcomsAuthor)).setText(comment.getUser().getName());
        ((TextView) dialog.findViewById(R.id.subcomsText)).setText(comment.getText());
        typing = dialog.findViewById(R.id.subcomsTyping);
        RecyclerView list = dialog.findViewById(R.id.subcomsList);
        // The adapter gets its own copy of the reply list, so replies the host adds to the adapter
        // do not also land in comment's own list.
        CommentAdapter adapter = new CommentAdapter(getActivity(), new ArrayList<>(comment.getSubComments()), list, comment);
        // indexOf gives -1 when no reply equals the probe built by ping(), and Math.max turns that
        // into position 0.
        list.scrollToPosition(Math.max(0, adapter.mDataset.indexOf(ping())));
        final NewsVideoActivity host = (NewsVideoActivity) getActivity();
        host.getThisDialog(this);
        host.setSubComAdapter(adapter);
        dialog.findViewById(R.id.subcomsReply).setOnClickListener(v ->
                host.gotopopaddcomment(comment.getId(), 0, comment.getText(), comment.getUser()));
        return dialog;
    }

    /**
     * Builds a bare Comment that carries only pingSubCommentId, used as the lookup key for the
     * scroll position.
     */
    private Comment ping() {
        Comment c = new Comment();
        c.setId(pingSubCommentId);
        return c;
    }

    public void startisTyping() {
        typing.setVisibility(View.VISIBLE);
    }

    public void stopisTyping() {
        typing.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The instanceof check also covers a detached fragment, where getActivity() returns null.
        if (getActivity() instanceof NewsVideoActivity) {
            ((NewsVideoActivity) getActivity()).setSubComAdapter(null);
            ((NewsVideoActivity) getActivity()).getThisDialog(null);
        }
    }
}
