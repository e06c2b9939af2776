/*
 * Binds comment rows for a news item, or for one comment's replies when a parent is given. A tmp
 * comment shows only its author with an "is typing" text. Other rows get text, image, time,
 * counts, like and dislike taps, and a reply tap handed to NewsVideoActivity. Top-level rows also
 * get a replies count that opens commentSubComsPop. react keeps one reaction per comment in
 * preferences and adjusts the counts only after the server call returns without an exception.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.pops.commentSubComsPop;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.tools.Tools;

import java.util.List;

/**
 * The comments of a news item (or, with a parent, the replies to one comment): author, text,
 * photo, time, likes and dislikes, a reply action and the count of replies, which opens them.
 * A tmp comment is shown as "name is typing".
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    /**
     * The host can replace or change this list; getItemCount and binding read it directly, so the
     * host must notify the adapter after a change.
     */
    public List<Comment> mDataset;
    /** Paging counters of the host screen, reset before each page of comments. */
    public int anon = 0;
    /**
     * Like anon above, the host resets this before each page of comments; this adapter does not
     * read either counter.
     */
    public int dz = 0;
    private final Activity activity;
    /**
     * parent is null for a news item's comments and set for a reply list. It decides the reply ids
     * and whether the replies count shows.
     */
    private final Comment parent;

    /** The comments list of the read-news screen, bound to list. */
    public CommentAdapter(Activity activity, List<Comment> dataset, RecyclerView list) {
        // This is the same as the four-argument form with no parent.
        this(activity, dataset, list, null);
    }

    /** The replies to parent, bound to list. */
    public CommentAdapter(Activity activity, List<Comment> dataset, RecyclerView list, Comment parent) {
        this.activity = activity;
        this.mDataset = dataset;
        this.parent = parent;
        // The constructor installs its own layout manager and binds itself to list, so callers
        // need not do either.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(this);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView image;
        final TextView author;
        final TextView body;
        final TextView time;
        final TextView like;
        final TextView dislike;
        final TextView reply;
        final TextView replies;
        final View actions;

        ViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.commentUserPhoto);
            image = v.findViewById(R.id.commentImage);
            author = v.findViewById(R.id.commentAuthor);
            body = v.findViewById(R.id.commentBody);
            time = v.findViewById(R.id.commentTime);
            like = v.findViewById(R.id.commentLike);
            dislike = v.findViewById(R.id.commentDislike);
            reply = v.findViewById(R.id.commentReply);
            replies = v.findViewById(R.id.commentReplies);
            actions = v.findViewById(R.id.commentActions);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        final Comment c = mDataset.get(position);
        h.author.setText(c.getUser().getName());
        // Author and photo are set before the tmp check, so a typing row still shows who is
        // typing.
        c.getUser().putPhoto(activity, h.photo, true);
        // A typing row hides the image and actions and returns early. Recycled holders are
        // restored by the explicit visibility calls below.
        if (c.isTmpComment()) {
            h.body.setText(R.string.is_typing);
            h.image.setVisibility(View.GONE);
            h.actions.setVisibility(View.GONE);
            return;
        }
        h.actions.setVisibility(View.VISIBLE);
        h.body.setText(c.getText());
        // A null or empty image hides the view. Both branches set visibility, because the holder
        // may be recycled from a row with an image.
        if (c.getImage() != null && !c.getImage().isEmpty()) {
            h.image.setVisibility(View.VISIBLE);
            Glide.with(activity).load(c.getImage()).into(h.image);
        } else {
            h.image.setVisibility(View.GONE);
        }
        try {
            // The time is stored as a string and parsed as a long; a value that does not parse
            // leaves the time blank instead of failing the bind.
            h.time.setText(TimeUtils.ago(Long.parseLong(c.getTemps()), activity, true));
        } catch (Exception e) {
            h.time.setText("");
        }
        h.like.setText(activity.getString(R.string.like) + " " + c.getLikecomment());
        h.dislike.setText(activity.getString(R.string.dislike) + " " + c.getDislikecomment());
        // Like sends 1 and dislike sends 0 to react.
        h.like.setOnClickListener(v -> react(c, 1));
        h.dislike.setOnClickListener(v -> react(c, 0));
        h.reply.setOnClickListener(v -> {
            // Replying works only inside NewsVideoActivity. In the top-level list, comment 42
            // gives (42, 0). In the replies of 42, reply 57 gives (42, 57), so replies always
            // attach to the top comment.
            if (activity instanceof NewsVideoActivity) {
                ((NewsVideoActivity) activity).gotopopaddcomment(parent == null ? c.getId() : parent.getId(),
                        parent == null ? 0 : c.getId(), c.getText(), c.getUser());
            }
        });
        // The count shows only in the top-level list, so replies are never opened from within a
        // reply list.
        if (parent == null && c.getSubComments().size() > 0) {
            h.replies.setVisibility(View.VISIBLE);
            h.replies.setText(c.getSubComments().size() + " " + activity.getString(R.string.replies));
            // 0 opens the replies without pointing at any one of them.
            h.replies.setOnClickListener(v -> openSubcommentPop(c, 0));
        } else {
            h.replies.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * A like (1) or dislike (0) of a comment, once per comment; switching replaces the other one.
     */
    private void react(Comment c, int type) {
        // Each comment has its own preference key; -1 means no reaction has been stored yet.
        String key = "comment_reaction_" + c.getId();
        int previous = Tools.prefs(activity).getInt(key, -1);
        // Repeating the same reaction does nothing, so the count goes up at most once per comment
        // on this device.
        if (previous == type) {
            return;
        }
        try {
            // The server is called first. If it throws, neither the counts nor the stored reaction
            // change.
            DAOG2.likeComment(activity, c, type, previous);
        } catch (Exception e) {
            return;
        }
        // Example: previous 1 (liked) and type 0 turn likes from 5 to 4 and dislikes from 2 to 3.
        // A first reaction (-1) only adds.
        if (previous == 1) {
            c.setLikecomment(c.getLikecomment() - 1);
        } else if (previous == 0) {
            c.setDislikecomment(c.getDislikecomment() - 1);
        }
        if (type == 1) {
            c.setLikecomment(c.getLikecomment() + 1);
        } else {
            c.setDislikecomment(c.getDislikecomment() + 1);
        }
        // The new reaction is saved only after the server call, so a failed call can be retried.
        Tools.prefs(activity).edit().putInt(key, type).apply();
        notifyDataSetChanged();
    }

    /** Opens the replies of c, pointing at the reply subCommentId when it is not 0. */
    public void openSubcommentPop(Comment c, int subCommentId) {
        commentSubComsPop pop = new commentSubComsPop();
        pop.comment = c;
        pop.pingSubCommentId = subCommentId;
        // A finishing activity's fragment manager does not show the dialog, so no dialog is shown
        // then.
        if (!activity.isFinishing()) {
            pop.show(activity.getFragmentManager(), "");
        }
    }
}
