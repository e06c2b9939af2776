/*
 * Robolectric tests that open NewsVideoActivity by tapping a news row in its topic's list, through
 * ReadNewsBase.open, then click its views and check two things: the text the screen shows and the
 * news record kept by the server that ReadNewsBase starts before each test. Any change made to a
 * record with put happens before open, so the screen loads with it. Work that finishes on
 * background threads, such as the related list and the live heartbeat, is awaited with waitFor and
 * not asserted right after the click.
 */
package com.example.hmo.bns.readnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.pops.Pop_WebPageLoader;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The read-news screen: open, react, share, related news, read at source, leave (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class ReadNewsTest extends ReadNewsBase {

    /**
     * The cast means the id must name a TextView, or the call throws ClassCastException.
     */
    private static String text(NewsVideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * This is called at each assertion rather than once, so each check asks the server again after
     * the action it follows.
     */
    private JSONObject news(int id) {
        return server.find("news", "id", id);
    }

    @Test
    public void openShowsTheNewsAndItsCounts() throws Exception {
        // This goes through the list of topic 1 and taps the row whose title matches news 1, as a
        // reader would.
        NewsVideoActivity a = open(1, 1);
        assertEquals(news(1).getString("title"), text(a, R.id.title_news));
        assertEquals(news(1).getString("description"), text(a, R.id.text_details));
        assertEquals("City Daily", text(a, R.id.sourceName));
        assertEquals("3", text(a, R.id.count_likes));
        // With no dislikes the label shows the R.string.dislike word instead of a number; after
        // one dislike it shows "1" (see below).
        assertEquals(a.getString(R.string.dislike), text(a, R.id.tdisLikes));
        // A single open must leave the server's views counter at 1.
        assertEquals(1, news(1).optInt("views"));
    }

    @Test
    public void likeThenDislikeMoveTheCountsByOne() throws Exception {
        NewsVideoActivity a = open(1, 1);
        // The like is traced through both the screen and the server: 3 likes become 4 on both
        // count views and in the stored record.
        a.findViewById(R.id.cardViewLike).performClick();
        assertEquals("4", text(a, R.id.count_likes));
        assertEquals("4", text(a, R.id.tLikes));
        assertEquals(4, news(1).getInt("likes"));
        // The reactions exclude each other: disliking takes back the like, so likes drop from 4 to
        // 3 and dislikes go from 0 to 1.
        a.findViewById(R.id.cardViewDislike).performClick();
        assertEquals("3", text(a, R.id.count_likes));
        assertEquals("1", text(a, R.id.count_dislikes));
        assertEquals("1", text(a, R.id.tdisLikes));
        assertEquals(3, news(1).getInt("likes"));
        assertEquals(1, news(1).getInt("dislikes"));
        // a second dislike changes nothing
        a.findViewById(R.id.btn_dislike_1).performClick();
        assertEquals(1, news(1).getInt("dislikes"));
    }

    @Test
    public void everyShareTargetGetsTheNewsLink() throws Exception {
        NewsVideoActivity a = open(1, 1);
        String link = news(1).getString("url");
        String sharing = "https://www.newsapp.example/News/1";
        // Seven share controls, each of which must start an activity whose intent holds the
        // article link or the app's sharing link.
        int[] buttons = {R.id.shareBdn, R.id.count_fb, R.id.count_gl, R.id.count_tw, R.id.whatsappBtn, R.id.telegramBtn, R.id.instagramBtn};
        for (int id : buttons) {
            a.findViewById(id).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent only.
            assertTrue(carries(shadowOf(a).getNextStartedActivity(), link, sharing));
        }
        RecyclerView icons = a.findViewById(R.id.shareIconsList);
        // Child rows exist only after a measure and layout pass, so one is forced with a frame
        // wide enough to hold all seven icons.
        icons.measure(0, 0);
        icons.layout(0, 0, 2000, 200);
        assertEquals(7, icons.getChildCount());
        for (int i = 0; i < icons.getChildCount(); i++) {
            icons.getChildAt(i).performClick();
            assertTrue(carries(shadowOf(a).getNextStartedActivity(), link, sharing));
        }
        // the chooser counts each time, Facebook once per screen, Twitter each time
        assertEquals(5, news(1).getInt("shares"));
        Application app = RuntimeEnvironment.getApplication();
        // Once checkActivities is on, starting an activity that nothing can handle fails, so this
        // click on count_gl takes the missing-messenger path and shows the install toast.
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.count_gl).performClick();
        assertEquals(a.getString(R.string.installmessenger), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A null intent (nothing started) counts as a failure.
     */
    private static boolean carries(Intent i, String link, String sharing) {
        if (i == null) return false;
        // A chooser intent carries the real send intent in EXTRA_INTENT, so that inner EXTRA_TEXT
        // is searched as well.
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        // Absent parts turn into the text "null" when joined, which cannot match either link.
        String all = i.getDataString() + " " + i.getStringExtra(Intent.EXTRA_TEXT)
                + (inner == null ? "" : " " + inner.getStringExtra(Intent.EXTRA_TEXT));
        // The link can appear raw or Uri-encoded when it sits inside another URL's query, so both
        // forms of the sharing link are accepted.
        return all.contains(link) || all.contains(sharing) || all.contains(android.net.Uri.encode(sharing));
    }

    @Test
    public void relatedNewsShowWithAnAdAndTheReadIsRecorded() throws Exception {
        NewsVideoActivity a = open(1, 1);
        RecyclerView related = a.findViewById(R.id.relatedNewsList);
        // The adapter and the recorded read both arrive asynchronously, so the test waits until
        // reads equals 1 and does not assert at once.
        waitFor(() -> related.getAdapter() != null && news(1).optInt("reads") == 1);
        // news 2 and 3 of the same source, newest first, and the ad at index 1
        assertEquals(3, related.getAdapter().getItemCount());
        assertEquals(4, related.getAdapter().getItemViewType(0));
        assertEquals(102, related.getAdapter().getItemViewType(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.related).getVisibility());
    }

    @Test
    public void urlHelpersKeepTheDomainAndThePathAndRejectALeadingDot() {
        // Only the trailing slash is dropped and the path is kept.
        assertEquals("site.example/a", Utils.getDomain("site.example/a/"));
        // Only the leading scheme becomes https; the http inside the query stays as it is.
        assertEquals("https://site.example/r?u=http://x.example", Utils.replaceHttp("http://site.example/r?u=http://x.example"));
        assertFalse(Utils.extractUrl(".com"));
    }

    @Test
    public void readAtSourceOpensThePage() throws Exception {
        NewsVideoActivity a = open(1, 1);
        a.findViewById(R.id.continueReadingBtn).performClick();
        // The page dialog appears only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webPage);
        assertEquals(news(1).getString("url"), shadowOf(page).getLastLoadedUrl());
        assertTrue(a.getFragmentManager().findFragmentByTag("") instanceof Pop_WebPageLoader);
        // Opening the source page is counted once on the server.
        assertEquals(1, news(1).getInt("sourceClicks"));
    }

    @Test
    public void readAtSourceInTheBrowserWhenTheNewsAsksForIt() throws Exception {
        // The flag is set before open so the screen reads it on load; with it, the button starts
        // an ACTION_VIEW intent for the URL instead of the in-app page dialog.
        news(3).put("external_browser_level", 2);
        NewsVideoActivity a = open(1, 3);
        a.findViewById(R.id.continueReadingBtn).performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(news(3).getString("url"), browser.getDataString());
    }

    @Test
    public void backShowsTheInterstitialThenLeaves() throws Exception {
        NewsVideoActivity a = open(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press does not finish the screen; the interstitial comes first, and the
        // screen is finishing only after the looper runs again.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void reactionsPopupAndImageZoomOpenWithTheNews() throws Exception {
        NewsVideoActivity a = open(1, 1);
        a.findViewById(R.id.newsLikeBtn).performClick();
        idle();
        TextView like = ShadowDialog.getLatestDialog().findViewById(R.id.reactionLike);
        // The popup label is the like word followed by the current count, here 3.
        assertEquals(a.getString(R.string.like) + " 3", like.getText().toString());
        // Picking the reaction in the popup has the same effect as the like card: 3 becomes 4.
        like.performClick();
        assertEquals("4", text(a, R.id.count_likes));
        a.findViewById(R.id.imageNews).performClick();
        idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.zoomTitle);
        assertEquals(news(1).getString("title"), title.getText().toString());
    }

    @Test
    public void aSignedInReaderOfLiveNewsSendsTheWatchingHeartbeat() throws Exception {
        // The heartbeat is sent only for a signed-in reader, so the sign-in and the live flag come
        // before open.
        signIn(1);
        news(2).put("live", true);
        NewsVideoActivity a = open(1, 2);
        // The heartbeat is sent from background work, so the test waits for exactly one
        // watchingNow record and then checks that it names news 2.
        waitFor(() -> server.list("watchingNow").length() == 1);
        assertEquals(2, server.list("watchingNow").getJSONObject(0).getInt("news"));
        assertTrue(Tools.isTopicGoFirebaseFollowed(a));
    }

    @Test
    public void backFromANotificationShowsTheAdThenGoesHome() throws Exception {
        // The same row intent as a normal open, plus the notification extra; with it, leaving goes
        // to DashboardActivity after the ad rather than back to the list.
        NewsVideoActivity a = read(row(1, 1).putExtra("notification", "ok"));
        idle();
        a.onBackPressed();
        idle();
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
