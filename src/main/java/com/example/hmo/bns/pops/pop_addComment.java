/*
 * Writes and posts a comment or reply on news, with an optional image, then inserts the stored
 * comment into the screen's lists. The host must be a NewsVideoActivity. It supplies the camera
 * and gallery pickers and calls selectimage or selectcameraphoto back with the chosen Uri. It also
 * owns the replies adapter and the comments header. Typing reports a flag to the server on a plain
 * thread, only when the flag flips. Posting runs in a BackgroundTask that uploads the image, sends
 * an AddComment, then updates loadedCommets, news, comments and the adapters before dismissing.
 */
package com.example.hmo.bns.pops;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.AddComment;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.Learner;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.BackgroundTask;
import com.example.hmo.bns.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Writes a comment on the news, or a reply (subComment = the comment replied to, realSubComment =
 * the reply answered in it), with an optional photo from the camera or the gallery. While the
 * user types, the server is told so that others see it. A signed-out user is first asked to sign
 * in; the host's postLogin then calls publishcomment again.
 */
public class pop_addComment extends DialogFragment {

    /** The flat list of the news' comments and replies that the screen loaded. */
    public ArrayList<Comment> loadedCommets;
    /**
     * Adapter of the main comment list; it is refreshed after a successful post when set.
     */
    public CommentAdapter cmAdapter;
    /** The comments the screen shows. */
    public ArrayList<Comment> comments;
    public boolean isFromNotif = false;
    /**
     * Id of the comment being replied to, 0 for a top-level comment. It is also sent as the parent
     * in typing reports.
     */
    public int subComment = 0;
    public int realSubComment = 0;
    public String subcommenttext = "";
    public User userreply;
    private News news;
    private EditText text;
    private ImageView photo;
    private View loading;
    private Bitmap bitmap;
    /**
     * The last typing state sent to the server, so keystrokes send nothing more until the state
     * flips.
     */
    private boolean typing = false;
    /**
     * True while a post is in flight, so a second tap cannot send it twice.
     */
    private boolean publishing = false;

    public void setNews(News news) {
        this.news = news;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_add_comment);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        text = dialog.findViewById(R.id.addCommentText);
        photo = dialog.findViewById(R.id.addCommentPhoto);
        loading = dialog.findViewById(R.id.addCommentLoading);
        // The reply banner appears only when userreply is set. It shows the replying_to string
        // formatted with that user's name, then ": " and subcommenttext.
        if (userreply != null) {
            TextView replyTo = dialog.findViewById(R.id.addCommentReplyTo);
            replyTo.setVisibility(View.VISIBLE);
            replyTo.setText(getString(R.string.replying_to, userreply.getName()) + ": " + subcommenttext);
        }
        final NewsVideoActivity host = (NewsVideoActivity) getActivity();
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text reports typing and an emptied field reports stopped; setTyping
                // drops repeats.
                setTyping(s.length() > 0);
            }
        });
        dialog.findViewById(R.id.addCommentCamera).setOnClickListener(v -> host.takephoto());
        dialog.findViewById(R.id.addCommentGallery).setOnClickListener(v -> host.selectimagefromgallery());
        dialog.findViewById(R.id.addCommentPublish).setOnClickListener(v -> publishcomment());
        return dialog;
    }

    /** Tells the server when the signed-in user starts or stops writing. */
    private void setTyping(final boolean now) {
        final Activity activity = getActivity();
        final User user = activity == null ? null : User.getUser(activity, true);
        // No report is sent without an attached activity, a user and news. Repeats are also
        // dropped: typing "a" then "b" sends true once, for "a" only.
        if (user == null || now == typing || news == null) {
            return;
        }
        typing = now;
        // The news and the parent id are captured now, so later field changes do not alter this
        // report.
        final News n = news;
        final int parent = subComment;
        // typing is already updated before the thread runs, so a report that fails is not retried.
        new Thread(() -> {
            try {
                DAOG2.setTyping(activity, n, user, parent, now);
            } catch (Exception e) {
            }
        }).start();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When the dialog closes, reports stopped typing if true was the last state sent.
        setTyping(false);
        super.onDismiss(dialog);
    }

    public void selectimage(Uri uri) {
        try {
            Activity activity = getActivity();
            // The host scales the picked image before it is previewed and kept for upload. If
            // anything throws, the previous bitmap and preview stay as they were.
            bitmap = ((NewsVideoActivity) activity).resizeImageForImageView(
                    MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri));
            photo.setImageBitmap(bitmap);
            photo.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Camera results follow the same path as gallery picks.
     */
    public void selectcameraphoto(Uri uri) {
        selectimage(uri);
    }

    /** Sends the comment (signing the user in first) and shows it once the server stored it. */
    public void publishcomment() {
        final Activity activity = getActivity();
        if (activity == null || publishing) {
            return;
        }
        final String message = text.getText().toString().trim();
        // A post needs text or an image. The text is trimmed first, so a message of only spaces
        // counts as empty.
        if (message.isEmpty() && bitmap == null) {
            return;
        }
        final User user = User.getUser(activity, true);
        // publishing is not set on this path, so the retry after sign-in is not blocked.
        if (user == null) {
            ((NewsVideoActivity) activity).signInForm("", "", "");
            return;
        }
        publishing = true;
        loading.setVisibility(View.VISIBLE);
        final AddComment add = new AddComment();
        add.newsId = news.getId();
        add.subComment = subComment;
        add.realSubComment = realSubComment;
        add.text = message;
        add.user = user;
        // Captures the current image, so picking a new one during the upload does not change what
        // is sent.
        final Bitmap image = bitmap;
        new BackgroundTask(activity) {
            Comment posted;

            @Override
            public void doInBackground() {
                try {
                    if (image != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The image is encoded as JPEG at quality 80 and sent as Base64 without
                        // line breaks. The value the upload returns becomes add.image.
                        image.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        add.image = DAOG2.uploadimage(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                    }
                    // Any exception, whether in the upload or in addComment, leaves posted null.
                    posted = DAOG2.addComment(activity, add);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPostExecute() {
                // publishing is cleared before the result is checked, so a failed post can be sent
                // again.
                publishing = false;
                loading.setVisibility(View.GONE);
                if (posted == null) {
                    Tools.showToast(activity.getString(R.string.error_no_connexion), activity);
                    return;
                }
                showPosted(posted);
                Learner.engage(activity, news, 2);
                // Clicks are tracked only when the form was not opened from a notification, and
                // tracking errors are ignored.
                if (!isFromNotif) {
                    try {
                        Tools.trackclicknews(activity, news);
                    } catch (Exception e) {
                    }
                }
                // Clearing the text fires afterTextChanged with empty text, which reports typing
                // as stopped before the dismiss.
                text.setText("");
                dismiss();
            }
        }.execute();
    }

    /** Puts the stored comment into the screen's lists: on top, or under the comment it replies to. */
    private void showPosted(Comment c) {
        // Every new comment goes into the flat list, whether top-level or a reply.
        if (loadedCommets != null) {
            loadedCommets.add(c);
        }
        // A getSubcomment() of 0 means top-level. Such a comment goes first in both news's
        // comments and the shown list, so comments must be set.
        if (c.getSubcomment() == 0) {
            news.getComments().add(0, c);
            comments.add(0, c);
        } else {
            // A reply is attached to each top-level comment whose id matches its parent; it is
            // never added to comments.
            for (Comment parent : news.getComments()) {
                if (parent.getId() == c.getSubcomment()) {
                    parent.addSubcomment(c);
                }
            }
            CommentAdapter replies = ((NewsVideoActivity) getActivity()).subComAdapter;
            // The contains check stops a reply from appearing twice when the host's live poll has
            // already inserted it into the open replies list.
            if (replies != null && !replies.mDataset.contains(c)) {
                replies.mDataset.add(c);
                replies.notifyDataSetChanged();
            }
        }
        if (cmAdapter != null) {
            cmAdapter.notifyDataSetChanged();
        }
        ((NewsVideoActivity) getActivity()).refreshBlockCommentsHeader(news.getComments().size());
    }
}
