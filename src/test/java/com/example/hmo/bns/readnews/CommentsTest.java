/*
 * Exercises the comments part of NewsVideoActivity: ranking, polling for new comments and typing,
 * paging, adding, replying, liking, photos and hiding. Each test seeds the server's comments,
 * users or typing lists and opens a news item through ReadNewsBase helpers. It then waits until
 * the loading view is gone and the expected count of comments is shown. Actions go through the
 * activity's views or through the latest dialog from ShadowDialog. The test then checks both the
 * shown comments and the records the server stored. Dialogs opened by a click are read only after
 * idle(), and list rows only after the list is measured and laid out.
 */
package com.example.hmo.bns.readnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The comments of the read-news screen: load and rank, live updates, more and all, add, reply, hide (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends ReadNewsBase {

    /**
     * Appends a comment record. parent is the id of the comment it replies to, or 0 for a
     * top-level comment. temps is a fixed base plus id, so a higher id is a later comment.
     */
    private void comment(int id, int news, int parent, int user, int likes) throws Exception {
        server.list("comments").put(new JSONObject().put("id", id).put("news", news).put("subcomment", parent)
                .put("user", user).put("text", "comment " + id).put("temps", 1734600000000L + id).put("likes", likes));
    }

    /**
     * Comment ids in the order the list shows them, which lets ranking be checked with a single
     * equality.
     */
    private static List<Integer> ids(List<Comment> comments) {
        List<Integer> ids = new ArrayList<>();
        for (Comment c : comments) ids.add(c.getId());
        return ids;
    }

    /**
     * Loading counts as finished once the loading view is GONE.
     */
    private static boolean loaded(NewsVideoActivity a) {
        return a.findViewById(R.id.loadingComments).getVisibility() == View.GONE;
    }

    @Test
    public void openingShowsTheCommentsRankedWithTheirCommenters() throws Exception {
        // Tina, id 10, has a trust level and Paul, id 11, has a popularity. Comments 103 and 104
        // by them can thus outrank comments by user 2.
        server.list("users").put(new JSONObject().put("id", 10).put("name", "Tina").put("trustLevel", 1))
                .put(new JSONObject().put("id", 11).put("name", "Paul").put("userpopularity", 3));
        comment(101, 3, 0, 2, 0);
        comment(102, 3, 0, 2, 6);
        comment(103, 3, 0, 10, 0);
        comment(104, 3, 0, 11, 0);
        // 105 replies to 101, so four comments are shown at the top level.
        comment(105, 3, 101, 1, 0);
        NewsVideoActivity a = open(1, 3);
        waitFor(() -> loaded(a) && shown(a).size() == 4);
        // relation (trust) 5000, popularity 3*3000/6, reactions 6*1000/6, one reply 2*1000/6
        assertEquals(List.of(103, 104, 102, 101), ids(shown(a)));
        assertEquals(1, shown(a).get(3).getSubComments().size());
        // The count shows 5, so the reply is counted along with the four shown comments.
        assertEquals("5", ((TextView) a.findViewById(R.id.tComments)).getText().toString());
        // Commenters 2, 10, 11 and 1 are four distinct users, one list entry each.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.userlist)).getAdapter().getItemCount());
    }

    @Test
    public void loadMoreThenLoadAll() throws Exception {
        // Twenty top-level comments by users 1 and 2 in turn. The first page shows 7, so the
        // button reports 13 left (20 − 7).
        for (int i = 0; i < 20; i++) comment(200 + i, 3, 0, 1 + i % 2, 0);
        NewsVideoActivity a = open(1, 3);
        waitFor(() -> loaded(a) && shown(a).size() == 7);
        assertEquals(a.getString(R.string.loadmoretest) + " (13)", ((TextView) a.findViewById(R.id.loadMoreComments)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.loadMoreCommentsZone).getVisibility());
        a.findViewById(R.id.loadMoreComments).performClick();
        // Load more adds another seven, giving 14. Load all then shows the last six, reaching 20,
        // and the zone hides once nothing remains.
        waitFor(() -> shown(a).size() == 14);
        a.findViewById(R.id.loadAllComments).performClick();
        waitFor(() -> shown(a).size() == 20);
        assertEquals(View.GONE, a.findViewById(R.id.loadMoreCommentsZone).getVisibility());
    }

    @Test
    public void aCommentAndTheTypingOfOthersShowOnTheNextPoll() throws Exception {
        // News 1 starts with two comments. The new comment and typing record are added after
        // opening, so only a later poll can bring them in.
        NewsVideoActivity a = open(1, 1);
        waitFor(() -> loaded(a) && shown(a).size() == 2);
        comment(500, 1, 0, 2, 0);
        server.list("typing").put(new JSONObject().put("id", 501).put("news", 1).put("subcomment", 0).put("user", 1)
                .put("time", System.currentTimeMillis()));
        waitFor(() -> ids(shown(a)).contains(500));
        // The typing record appears in the shown list under its own id 501, and the typing block
        // becomes visible.
        assertTrue(ids(shown(a)).contains(501));
        assertEquals(View.VISIBLE, a.findViewById(R.id.blockTyping).getVisibility());
    }

    @Test
    public void aSignedOutUserSignsInThenTheCommentAndAReplyAreStoredAndShown() throws Exception {
        NewsVideoActivity a = open(1, 1);
        waitFor(() -> loaded(a) && shown(a).size() == 2);
        commentSigningIn(a, "Good for the schools", "Lina");
        waitFor(() -> shown(a).get(0).getText().equals("Good for the schools"));
        JSONObject stored = last(server.list("comments"));
        assertEquals("Good for the schools", stored.getString("text"));
        // The comment is stored under the account created by the sign-in form, found by its email.
        assertEquals(server.find("users", "email", "lina@example.com").getInt("id"), stored.getInt("user"));

        RecyclerView list = a.findViewById(R.id.commentsRecycler);
        // Measuring and laying the list out at 5000 high creates row views, so a child can be
        // reached by its list position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // Comment 1 already has a reply, so after this reply it must hold two.
        int omar = ids(shown(a)).indexOf(1);
        list.getChildAt(omar).findViewById(R.id.commentReply).performClick();
        idle();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((TextView) reply.findViewById(R.id.addCommentText)).setText("Me too");
        // Text typed in the reply dialog sends one typing record before anything is published.
        waitFor(() -> server.list("typing").length() == 1);
        reply.findViewById(R.id.addCommentPublish).performClick();
        waitFor(() -> shown(a).get(omar).getSubComments().size() == 2);
        JSONObject stored2 = last(server.list("comments"));
        assertEquals("Me too", stored2.getString("text"));
        // subcomment holds the parent's id, 1 here. The typing record is removed once the reply is
        // published.
        assertEquals(1, stored2.getInt("subcomment"));
        assertEquals(0, server.list("typing").length());
    }

    /** A signed-out user writes text in the comment form, then signs in through the form it opens as name. */
    private static void commentSigningIn(NewsVideoActivity a, String text, String name) {
        a.findViewById(R.id.commenttext).performClick();
        idle();
        Dialog pop = ShadowDialog.getLatestDialog();
        ((TextView) pop.findViewById(R.id.addCommentText)).setText(text);
        pop.findViewById(R.id.addCommentPublish).performClick();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.signinName)).setText(name);
        ((TextView) form.findViewById(R.id.signinEmail)).setText(name.toLowerCase() + "@example.com");
        form.findViewById(R.id.signinSubmit).performClick();
    }

    @Test
    public void afterSigningInThroughTheFormHerOwnTypingIsNotShownAsSomeoneElses() throws Exception {
        NewsVideoActivity a = open(1, 1);
        waitFor(() -> loaded(a) && shown(a).size() == 2);
        commentSigningIn(a, "Hello", "Lucia");
        // Her published comment is the third shown.
        waitFor(() -> shown(a).size() == 3);
        a.findViewById(R.id.commenttext).performClick();
        idle();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.addCommentText)).setText("And");
        // Typing again adds a temporary entry to the list. The typing block stays hidden, because
        // the typing is her own.
        waitFor(() -> shown(a).stream().anyMatch(Comment::isTmpComment));
        assertEquals(View.GONE, a.findViewById(R.id.blockTyping).getVisibility());
    }

    @Test
    public void theFirstCommentShowsTheCommentsHeader() throws Exception {
        signIn(1);
        // News 2 has no comments, so the header stays hidden until the first one is published.
        NewsVideoActivity a = open(1, 2);
        waitFor(() -> loaded(a));
        assertEquals(View.GONE, a.findViewById(R.id.commentsblock).getVisibility());
        a.findViewById(R.id.commenttext).performClick();
        idle();
        Dialog pop = ShadowDialog.getLatestDialog();
        ((TextView) pop.findViewById(R.id.addCommentText)).setText("First");
        pop.findViewById(R.id.addCommentPublish).performClick();
        waitFor(() -> shown(a).size() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.commentsblock).getVisibility());
    }

    /**
     * Returns the last record; on an empty array the index is −1 and org.json throws
     * JSONException.
     */
    private static JSONObject last(JSONArray a) throws Exception {
        return a.getJSONObject(a.length() - 1);
    }

    @Test
    public void hiddenCommentsStayHiddenOnReopening() throws Exception {
        // The same intent is reused so both activities open the same news item.
        Intent row = row(1, 1);
        NewsVideoActivity a = read(row);
        waitFor(() -> loaded(a) && shown(a).size() == 2);
        a.findViewById(R.id.ic_hide_comment).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.commentlistblock).getVisibility());
        a.stopThread();
        NewsVideoActivity b = read(row);
        waitFor(() -> loaded(b));
        // Hiding is kept in Tools, so the second activity starts with the list hidden. Showing the
        // list again then loads its two comments.
        assertTrue(Tools.isHideComment(b));
        assertEquals(View.GONE, b.findViewById(R.id.commentlistblock).getVisibility());
        b.findViewById(R.id.ic_hide_comment).performClick();
        waitFor(() -> shown(b).size() == 2);
        assertEquals(View.VISIBLE, b.findViewById(R.id.commentlistblock).getVisibility());
    }

    @Test
    public void hidingThenShowingCommentsLoadedOnOpenDoesNotLoadThemAgain() throws Exception {
        // Nine more comments on news 3 fill a first page of seven.
        for (int i = 0; i < 9; i++) comment(300 + i, 3, 0, 2, 0);
        NewsVideoActivity a = open(1, 3);
        waitFor(() -> loaded(a) && shown(a).size() == 7);
        a.findViewById(R.id.ic_hide_comment).performClick();
        a.findViewById(R.id.ic_hide_comment).performClick();
        waitFor(() -> loaded(a));
        // Showing the list again keeps the first page of seven with load-more visible, rather than
        // fetching a page anew.
        assertEquals(7, shown(a).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.loadMoreCommentsZone).getVisibility());
    }

    @Test
    public void withTheServerDownTheNewsShowsWithoutCommentsOrRelatedNews() throws Exception {
        // The intent is built while the server runs; the server is stopped before the activity is
        // created.
        Intent row = row(1, 1);
        server.stop();
        NewsVideoActivity a = read(row);
        waitFor(() -> loaded(a));
        // The server's stored data is still readable after stop, so the expected title comes from
        // its news record.
        assertEquals(server.find("news", "id", 1).getString("title"), ((TextView) a.findViewById(R.id.title_news)).getText().toString());
        assertEquals(0, shown(a).size());
        assertEquals(View.GONE, a.findViewById(R.id.commentsblock).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.related).getVisibility());
        // Liking the news still raises the shown count without the server.
        a.findViewById(R.id.cardViewLike).performClick();
        assertEquals("4", ((TextView) a.findViewById(R.id.count_likes)).getText().toString());
    }

    @Test
    public void aPingedReplyComesFirstWithItsRepliesOpen() throws Exception {
        comment(4, 1, 0, 2, 9);
        // Comment 4 with nine likes would otherwise rank first. The pinged comment 3 is a reply,
        // so its parent, comment 1, comes first with its replies dialog open.
        NewsVideoActivity a = read(row(1, 1).putExtra("pingComment", "3"));
        waitFor(() -> loaded(a) && shown(a).size() == 3);
        assertEquals(1, shown(a).get(0).getId());
        TextView parent = ShadowDialog.getLatestDialog().findViewById(R.id.subcomsText);
        // The replies dialog heads with the text of that parent comment.
        assertEquals(shown(a).get(0).getText(), parent.getText().toString());
    }

    @Test
    public void aPhotoFromTheGalleryIsSentWithTheCommentAndServedBack() throws Exception {
        signIn(1);
        NewsVideoActivity a = open(1, 1);
        waitFor(() -> loaded(a));
        a.findViewById(R.id.join_debate).performClick();
        idle();
        Dialog pop = ShadowDialog.getLatestDialog();
        // Camera and storage permissions are granted before the gallery button is clicked; the
        // test then expects a pick activity started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pop.findViewById(R.id.addCommentGallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File image = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a 40×30 PNG to a temp file, which is then returned as the picked image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK with the file's URI makes the dialog show the photo preview.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.addCommentPhoto).getVisibility());
        ((TextView) pop.findViewById(R.id.addCommentText)).setText("Look");
        pop.findViewById(R.id.addCommentPublish).performClick();
        waitFor(() -> shown(a).get(0).getText().equals("Look"));
        // The stored comment holds an image URL under the comments images path, and exactly one
        // upload record exists.
        assertTrue(last(server.list("comments")).getString("image").startsWith("https://app.example/images/comments/"));
        assertEquals(1, server.list("commentImages").length());
        // The MIME decoder accepts line breaks in the Base64 text. The decoded upload must match,
        // byte for byte, what the comment's image URL serves.
        assertArrayEquals(Base64.getMimeDecoder().decode(server.list("commentImages").getJSONObject(0).getString("image")),
                new URL(shown(a).get(0).getImage()).openStream().readAllBytes());
    }

    @Test
    public void aCommentIsLikedOnceAndADislikeReplacesTheLike() throws Exception {
        signIn(2);
        NewsVideoActivity a = open(1, 1);
        waitFor(() -> loaded(a) && shown(a).size() == 2);
        RecyclerView list = a.findViewById(R.id.commentsRecycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // The first shown comment's id and server likes are read before any click, so changes can
        // be measured.
        int first = shown(a).get(0).getId();
        int likes = server.find("comments", "id", first).getInt("likes");
        list.getChildAt(0).findViewById(R.id.commentLike).performClick();
        list.getChildAt(0).findViewById(R.id.commentLike).performClick();
        // Two likes raise the count only once, from likes to likes + 1.
        assertEquals(likes + 1, server.find("comments", "id", first).getInt("likes"));
        list.getChildAt(0).findViewById(R.id.commentDislike).performClick();
        // The dislike replaces the like, bringing likes back to where it started. The shown
        // comment then matches the server's likes and dislikes.
        assertEquals(likes, server.find("comments", "id", first).getInt("likes"));
        assertEquals(likes, shown(a).get(0).getLikecomment());
        assertEquals(server.find("comments", "id", first).getInt("dislikes"), shown(a).get(0).getDislikecomment());
    }
}
