/*
 * Robolectric tests for the topic news screen and the collection widget, run against the per-test
 * server from the base class. Each test seeds "news" rows with a topic, a temps value and
 * sometimes a viewType. It then opens NewsTopicActivity with a Topic extra and waits for the list.
 * The checks cover adapter counts including ad slots, paging on scroll, follow counts, error and
 * retry, feed and warning cards, and widget rows. Some tests read the activity's private fields
 * taskLoadingMoreNews and newsList through reflection. fillInOf digs into RemoteViews' private
 * fields to recover each widget row's click intent.
 */
package com.example.hmo.bns.home;

import static com.example.hmo.bns.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import com.example.hmo.bns.CollectionWidget;
import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.CollectionWidgetService;
import com.example.hmo.bns.NewsTopicActivity;
import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.Profile_Details_Activity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.bnsingup.SignUpActivity;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.UserContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTopicTest extends HomeTestBase {

    /**
     * The activity receives its topic only through the "topic" extra, and setup() runs the
     * lifecycle through resume before returning.
     */
    private NewsTopicActivity openTopic(Topic topic) {
        Intent intent = new Intent(app, NewsTopicActivity.class).putExtra("topic", topic);
        return Robolectric.buildActivity(NewsTopicActivity.class, intent).setup().get();
    }

    /**
     * Sets only id and follower count. The header name comes from the server: the first test
     * expects "Politics" for id 1 although no title is set here.
     */
    private static Topic topic(int id, int followers) {
        Topic t = new Topic();
        t.setId(id);
        t.setFollowers(followers);
        return t;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks up views from the window's decor view, so ids anywhere in the activity's window are
     * found.
     */
    private static String text(NewsTopicActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The titles of the news rows on screen. */
    private static String titles(RecyclerView list) {
        // Only children currently laid out are read, and rows without a title_news view, such as
        // ad slots and cards, are skipped. The trailing '|' keeps matches exact: "Tech 1|" does
        // not match inside "Tech 14|".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title_news);
            if (title != null) b.append(title.getText()).append('|');
        }
        return b.toString();
    }

    /** The fill-in intent a widget row sets on a view (read from RemoteViews' hidden actions). */
    private static Intent fillInOf(RemoteViews row, int viewId) throws Exception {
        // Scans the RemoteViews action list for a SetOnClickResponse whose mViewId, declared on
        // its superclass, equals viewId. It then returns that response's mFillIntent, or null if
        // no action matches. This depends on private field names in the Android framework that
        // Robolectric loads.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (List<?>) actions.get(row)) {
            if (!action.getClass().getSimpleName().equals("SetOnClickResponse")) continue;
            Field id = action.getClass().getSuperclass().getDeclaredField("mViewId");
            id.setAccessible(true);
            if (id.getInt(action) != viewId) continue;
            Field response = action.getClass().getDeclaredField("mResponse");
            response.setAccessible(true);
            Object r = response.get(action);
            Field fillIn = r.getClass().getDeclaredField("mFillIntent");
            fillIn.setAccessible(true);
            return (Intent) fillIn.get(r);
        }
        return null;
    }

    @Test
    public void topicOpensWithServerHeaderAndFirstPageAndRowOpensTheNews() throws Exception {
        NewsTopicActivity a = openTopic(topic(1, 0));
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        // The header count and the list load separately, so the wait needs both a row and the
        // posts number "3" before asserting.
        waitUntil(() -> list.getChildCount() > 0 && text(a, R.id.textViewTopicPostsNumber).equals("3"));
        assertEquals("Politics", text(a, R.id.textViewTopicName));
        assertEquals(4, list.getAdapter().getItemCount()); // 3 news and an ad slot
        assertTrue(titles(list).startsWith("Mayor answers questions live|Council votes"));

        // Row 0 is expected to be news 2, opened in NewsVideoActivity.
        list.getChildAt(0).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsVideoActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(2, ((News) read.getSerializableExtra("news")).getId());
    }

    @Test
    public void collapsedHeaderShowsTheToolbarAndBackFromADeepLinkGoesHome() {
        // Sets 5 followers and the "deep" = "ok" extra.
        Intent intent = new Intent(app, NewsTopicActivity.class).putExtra("topic", topic(1, 5)).putExtra("deep", "ok");
        NewsTopicActivity a = Robolectric.buildActivity(NewsTopicActivity.class, intent).setup().get();
        ((AppBarLayout) a.findViewById(R.id.appBarLayoutTopic)).setExpanded(false, false);
        // Collapses the app bar without animation and idles the main looper so the offset
        // callbacks run before the toolbar visibility is checked. Back from a deep-linked topic
        // must then start DashboardActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbarTopic).getVisibility());

        a.onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Adds 14 topic-3 rows with temps 1001 to 1014. The first page must not show "Tech 4", and
        // "Tech 1", the row with the lowest temps, must appear only after paging.
        for (int i = 1; i <= 14; i++) {
            put("news", "{\"id\":" + (100 + i) + ",\"title\":\"Tech " + i + "\",\"temps\":" + (1000 + i) + ",\"topic\":3,\"source\":1,\"edition\":1}");
        }
        NewsTopicActivity a = openTopic(topic(3, 4));
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() >= 10 && list.getChildCount() > 0);
        assertFalse(titles(list).contains("Tech 4|"));
        int firstPage = list.getAdapter().getItemCount();
        // Jumps to the last item, then scrolls far past the end to trigger the end-of-list load,
        // and waits for the adapter to grow. The second scroll brings the newly added rows on
        // screen.
        list.scrollToPosition(firstPage - 1);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() > firstPage);
        list.scrollBy(0, 100000);
        waitUntil(() -> titles(list).contains("Tech 1|"));
    }

    @Test
    public void twoSelfLayoutRowsGetOneAdSlotNotOneBeforeEachLaterRow() throws Exception {
        // Seven topic-5 rows with temps 5999 down to 5993; only the first two have viewType 2023.
        // The expected 10 items are these 7 rows plus 3 ad slots, so the two 2023 rows together
        // must count toward a single slot.
        for (int i = 1; i <= 7; i++) {
            put("news", "{\"id\":" + (930 + i) + ",\"title\":\"Trade " + i + "\",\"temps\":" + (6000 - i)
                    + ",\"topic\":5,\"source\":1,\"edition\":1" + (i <= 2 ? ",\"viewType\":2023}" : "}"));
        }
        NewsTopicActivity a = openTopic(topic(5, 1));
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount()); // 7 news and ad slots before the 3rd, 4th and 6th
    }

    @Test
    public void followRaisesAndUnfollowLowersTheFollowers() throws Exception {
        signIn();
        NewsTopicActivity a = openTopic(topic(2, 5));
        // Each follower count is asserted right after its click with no wait. Following adds one
        // server "follows" entry and unfollowing removes it, and the local DBS record for topic 2
        // is checked at the end.
        assertEquals("5", text(a, R.id.textViewTopicFollowersNumber));
        a.findViewById(R.id.btn_follow_topic).performClick();
        assertEquals("6", text(a, R.id.textViewTopicFollowersNumber));
        assertEquals(a.getString(R.string.unfollow), text(a, R.id.btn_follow_topic));
        assertEquals(1, server.list("follows").length());
        a.findViewById(R.id.btn_follow_topic).performClick();
        assertEquals("5", text(a, R.id.textViewTopicFollowersNumber));
        assertEquals(0, server.list("follows").length());
        assertTrue(DBS.isTopicFollowedOrUnfollowed(2, false));
    }

    @Test
    public void serverDownShowsTheErrorAndTryAgainLoadsTheNewsAndTheHeader() throws Exception {
        // The server is stopped before the screen opens, so the first load fails and shows the
        // error block with the could-not-load text.
        server.stop();
        NewsTopicActivity a = openTopic(topic(1, 0));
        View error = a.findViewById(R.id.error_block);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.coudnotloadnews), text(a, R.id.error_first_text));

        server.start(Integer.parseInt(com.example.hmo.bns.commons.ApiClient.baseUrl.replaceAll(".*:(\\d+)/.*", "$1")));
        a.findViewById(R.id.tryagain_btn).performClick();
        // Try again must hide the error and fill the list. The header count is waited on
        // separately because it arrives on its own.
        waitUntil(() -> error.getVisibility() == View.GONE && ((RecyclerView) a.findViewById(R.id.newsListRecyclerView)).getChildCount() > 0);
        waitUntil(() -> text(a, R.id.textViewTopicPostsNumber).equals("3"));
    }

    @Test
    public void aProfileCardShownAfterALoginCardKeepsItsButton() throws Exception {
        signIn();
        // Card 901 (warningblocktype 2, temps 4000) sorts first, the eight Health rows follow, and
        // card 902 (warningblocktype 1, temps 3000) sorts last. The card at the final adapter
        // position must still show btn_complete.
        put("news", "{\"id\":901,\"viewType\":22,\"topic\":4,\"temps\":4000,\"warningblocktype\":2}");
        for (int i = 1; i <= 8; i++) put("news", "{\"id\":" + (910 + i) + ",\"title\":\"Health " + i + "\",\"temps\":" + (4000 - i) + ",\"topic\":4,\"source\":1,\"edition\":1}");
        put("news", "{\"id\":902,\"viewType\":22,\"topic\":4,\"temps\":3000,\"warningblocktype\":1}");
        NewsTopicActivity a = openTopic(topic(4, 1));
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        waitUntil(() -> list.getChildCount() > 0);
        list.scrollBy(0, 100000);
        // findViewByPosition returns null if that row is not laid out, so the earlier scroll to
        // the end is required.
        View card = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_complete).getVisibility());
    }

    @Test
    public void profileCardCompleteLeavesTheOtherRowsOnceEach() throws Exception {
        signIn();
        // Alternates a type-1 card, a news row, a type-2 card and a news row, which gives 4 rows
        // plus one ad slot.
        put("news", "{\"id\":810,\"viewType\":22,\"topic\":4,\"temps\":4000,\"warningblocktype\":1}");
        put("news", "{\"id\":811,\"title\":\"Clinic opens\",\"temps\":3999,\"topic\":4,\"source\":1,\"edition\":1}");
        put("news", "{\"id\":812,\"viewType\":22,\"topic\":4,\"temps\":3998,\"warningblocktype\":2}");
        put("news", "{\"id\":813,\"title\":\"Flu season\",\"temps\":3997,\"topic\":4,\"source\":1,\"edition\":1}");
        NewsTopicActivity a = openTopic(topic(4, 1));
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        waitUntil(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 5); // the 4 rows and an ad slot
        // Keeps the current paging task so the wait below can recognise the new task that the
        // click starts.
        Object before = ReflectionHelpers.getField(a, "taskLoadingMoreNews");

        // btn_complete on card 810 opens Profile_Details_Activity and shortens the list, which
        // starts a further page request. The wait needs a different task object in the FINISHED
        // state before newsList is read.
        list.getChildAt(0).findViewById(R.id.btn_complete).performClick();
        assertEquals(Profile_Details_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // the shorter list asks for the next page: wait until that request has ended
        waitUntil(() -> {
            AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(a, "taskLoadingMoreNews");
            return task != before && task.getStatus() == AsyncTask.Status.FINISHED;
        });
        StringBuilder ids = new StringBuilder();
        for (News n : ReflectionHelpers.<List<News>>getField(a, "newsList")) ids.append(n.getId()).append(' ');
        // After the wait, 810 is gone and 811, 812 and 813 each appear once, with one entry of id
        // 0 after 811.
        assertEquals("811 0 812 813 ", ids.toString());
    }

    @Test
    public void feedRowsFollowTheUserAndTheWarningCardOpensSignUp() throws Exception {
        signIn();
        // A viewType 20 row whose attached object has id 2 and a nested user Lina with id 3. The
        // row text names Lina, but the follow sent to the server must target id 2 with type
        // "user".
        put("news", "{\"id\":900,\"viewType\":20,\"topic\":4,\"temps\":5000,\"tempContent\":\"1734500000000\","
                + "\"attached\":{\"id\":\"2\",\"name\":\"Omar\",\"user\":{\"id\":\"3\",\"name\":\"Lina\"}}}");
        put("news", "{\"id\":901,\"viewType\":22,\"topic\":4,\"temps\":4000,\"warningblocktype\":2}");
        NewsTopicActivity a = openTopic(topic(4, 1));
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        waitUntil(() -> list.getChildCount() == 2);

        View following = list.getChildAt(0);
        assertTrue(text(following, R.id.username).startsWith("Lina started following"));
        following.findViewById(R.id.btn_follow).performClick();
        assertEquals(View.VISIBLE, following.findViewById(R.id.btn_unfollow).getVisibility());
        JSONObject follow = server.list("follows").getJSONObject(0);
        assertEquals("user", follow.getString("type"));
        assertEquals(2, follow.getInt("id"));

        // Card 901 is a warningblocktype 2 card: its login button opens SignUpActivity with
        // "fromActivity" = "warningblock".
        list.getChildAt(1).findViewById(R.id.btn_login).performClick();
        Intent signUp = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("warningblock", signUp.getStringExtra("fromActivity"));
    }

    @Test
    public void postLikeIsKeptLocallyAndOnTheServer() {
        // Uses no activity: like and unlike must update both isLiked and the server "postLikes"
        // list, which holds one entry for post 31 and then none.
        signIn();
        UserContent post = new UserContent();
        post.setId(31);
        post.like(app);
        assertTrue(post.isLiked(app));
        assertEquals(31, server.list("postLikes").optJSONObject(0).optInt("post"));
        post.unlike(app);
        assertFalse(post.isLiked(app));
        assertEquals(0, server.list("postLikes").length());
    }

    @Test
    public void widgetGivesARowPerNewsAndEachRowTapOpensItsNews() throws Exception {
        // Registers a widget for the provider before the service factory is created, and
        // onDataSetChanged loads the rows. One row is expected per server news item.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(CollectionWidget.class, R.layout.collection_widget);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(CollectionWidgetService.class)
                .onGetViewFactory(new Intent(app, CollectionWidgetService.class));
        rows.onDataSetChanged();
        assertEquals(server.list("news").length(), rows.getCount());

        RemoteViews row = rows.getViewAt(0);
        // Inflates row 0 into a real view to check its title, source name and a non-empty "ago"
        // text.
        View view = row.apply(app, new FrameLayout(app));
        assertEquals("Local team wins the cup final", text(view, R.id.title_news));
        assertEquals("Sport Wire", text(view, R.id.sourcename));
        assertFalse(text(view, R.id.ago).isEmpty());

        for (int i = 0; i < rows.getCount(); i++) {
            Intent fillIn = fillInOf(rows.getViewAt(i), R.id.title_news);
            assertNotNull(fillIn);
            // Builds the broadcast the widget template would send. fillIn with flags 0 keeps the
            // action already set and merges in the row's extras. onReceive must then start
            // NewsVideoActivity for CollectionWidget.allNews at the same index, with "widget" =
            // "ok".
            Intent tap = new Intent(app, CollectionWidget.class).setAction(CollectionWidget.ACTION_READ_NEWS);
            tap.fillIn(fillIn, 0);
            new CollectionWidget().onReceive(app, tap);
            Intent read = shadowOf(app).getNextStartedActivity();
            assertEquals(NewsVideoActivity.class.getName(), read.getComponent().getClassName());
            assertEquals(CollectionWidget.allNews.get(i).getId(), ((News) read.getSerializableExtra("news")).getId());
            assertEquals("ok", read.getStringExtra("widget"));
        }
    }
}
