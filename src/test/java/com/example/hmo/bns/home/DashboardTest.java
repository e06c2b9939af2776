/*
 * Robolectric tests for the dashboard, notification, more and profile screens, and for the
 * push-message service, all running against the local server that the base class starts for each
 * test. Each test first seeds server lists or the local database. It then builds an activity and
 * waits on its background loads with waitUntil. Finally it clicks views and reads the next started
 * intent from the activity's shadow. Tests that need a user call signIn, because the base class
 * signs out before every test.
 */
package com.example.hmo.bns.home;

import static com.example.hmo.bns.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.CityActivity;
import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.MoreActivity;
import com.example.hmo.bns.MyFirebaseMessagingService;
import com.example.hmo.bns.NewsTopicActivity;
import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.NotificationActivity;
import com.example.hmo.bns.PostsActivity;
import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SourceProfileActivity;
import com.example.hmo.bns.bnsingup.SignUpActivity;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Source;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.PleaseSignupActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.rooms.presentation.section.RoomsSectionActivity;
import com.example.hmo.bns.tools.Tools;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends HomeTestBase {

    /**
     * Builds the dashboard through its whole start-up lifecycle, then waits until the videos list
     * has a child row, which shows the background load has posted its result. Callers read badges
     * and other views right after this without their own wait.
     */
    private DashboardActivity openDashboard() throws Exception {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView videos = a.findViewById(R.id.videosListRecyclerView);
        waitUntil(() -> videos.getChildCount() > 0);
        return a;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Seeds 99 message, 100 room and one other-user notification. The badges are expected to show
     * capped texts ("99", and "+99" for the room count) and the stored appBadge to be 99, while
     * the menu row and the popup show the uncapped 100.
     */
    @Test
    public void dashboardShowsTheUsersCountsCappedInBadgesMenuAndPopup() throws Exception {
        signIn();
        for (int i = 0; i < 99; i++) put("notifications", "{\"user\":1,\"type\":\"message\"}");
        for (int i = 0; i < 100; i++) put("notifications", "{\"user\":1,\"type\":\"room\"}");
        put("notifications", "{\"user\":2,\"type\":\"notification\"}");
        DashboardActivity a = openDashboard();

        assertEquals("1", text(a, R.id.numberOfnotifs));
        assertEquals("99", text(a, R.id.numberOfmsg)); // 1 + 100 messages, capped
        assertEquals("+99", text(a, R.id.nbrunreadmsg)); // 101 room messages
        assertEquals(99, Tools.prefs(a).getInt("appBadge", -1));

        // Menu row 1 carries a count, and tapping row 0 must start NotificationActivity.
        RecyclerView menu = a.findViewById(R.id.menuListRecyclerView);
        assertEquals("100", ((TextView) menu.getChildAt(1).findViewById(R.id.menuCount)).getText().toString());
        menu.getChildAt(0).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The popup is shown after the click, not during it, so the test waits for ShadowDialog to
        // report a dialog before reading its Messages label.
        a.findViewById(R.id.btn_menu).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Messages (100)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.menuMessages)).getText().toString());
    }

    /**
     * No signIn here, so the rooms button at the end must lead to the sign-up gate rather than the
     * rooms section.
     */
    @Test
    public void dashboardListsVideosAndFollowedTopicsAndOpensThem() throws Exception {
        DBS.getInstance(app);
        Topic topic = new Topic();
        topic.setId(2);
        topic.setTitle("Sports");
        // Topic 2 is stored locally with the flag true, and the followed-topics strip is then
        // expected to show it as its first child.
        DBS.insertTopic(topic, true);
        DashboardActivity a = openDashboard();

        RecyclerView videos = a.findViewById(R.id.videosListRecyclerView);
        // The server data gives two videos. Row 0 is expected to be news 4, passed to
        // NewsVideoActivity as the serializable "news" extra.
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("Local team wins the cup final", ((TextView) videos.getChildAt(0).findViewById(R.id.title_news)).getText().toString());
        videos.getChildAt(0).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsVideoActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(4, ((News) read.getSerializableExtra("news")).getId());

        LinearLayout topics = a.findViewById(R.id.followedTopics);
        assertEquals("Sports", ((TextView) topics.getChildAt(0)).getText().toString());
        topics.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsTopicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, ((Topic) open.getSerializableExtra("topic")).getId());

        a.findViewById(R.id.btn_rooms_section).performClick();
        assertEquals(PleaseSignupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Cities share the followedTopics layout with topics. No topic is inserted in this test, so
     * child 0 is the city.
     */
    @Test
    public void dashboardListsFollowedCitiesAndOpensTheCityPage() throws Exception {
        City city = new City();
        city.setId(9);
        city.setName("Paris");
        DBS.getInstance(app);
        DBS.insertLocalCity(city);
        DashboardActivity a = openDashboard();
        View row = ((LinearLayout) a.findViewById(R.id.followedTopics)).getChildAt(0);
        assertEquals("Paris", ((TextView) row).getText().toString());
        row.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(9, ((City) open.getSerializableExtra("city")).getId());
    }

    @Test
    public void eachBottomTabOpensItsScreen() throws Exception {
        signIn();
        DashboardActivity a = openDashboard();
        // tabs and screens are parallel arrays: tapping tabs[i] must start screens[i]. Each
        // getNextStartedActivity call removes the intent it returns, so every iteration reads only
        // its own tap. Because the user is signed in, the rooms button opens RoomsSectionActivity
        // instead of the gate.
        int[] tabs = {R.id.btnnotif, R.id.tabTopics, R.id.thewall, R.id.tabMore, R.id.btnsocial, R.id.btn_rooms_section};
        Class<?>[] screens = {NotificationActivity.class, ManageGroupsActivity.class, PostsActivity.class, MoreActivity.class, DashboardActivity.class, RoomsSectionActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void signedOutTopicsTabOpensTheSignUpGate() throws Exception {
        // Signs out again although the base class already did, then drives the topics tab from
        // NotificationActivity, which must redirect to PleaseSignupActivity.
        User.logout(app);
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        a.findViewById(R.id.tabTopics).performClick();
        Intent gate = shadowOf(a).getNextStartedActivity();
        assertEquals(PleaseSignupActivity.class.getName(), gate.getComponent().getClassName());

        // The gate is built from the very intent it was started with, so it sees the same extras.
        // Its sign-up button must pass "fromrooms" = "ok" to SignUpActivity.
        PleaseSignupActivity p = Robolectric.buildActivity(PleaseSignupActivity.class, gate).setup().get();
        p.findViewById(R.id.buttonSignUp).performClick();
        Intent signUp = shadowOf(p).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("ok", signUp.getStringExtra("fromrooms"));
    }

    /**
     * The share flow goes through a dialog: its send button starts a chooser whose wrapped
     * EXTRA_INTENT text must end with the share URL built for the signed-in name.
     */
    @Test
    public void moreSharesTheAppLinkThroughTheChooser() throws Exception {
        signIn();
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
        a.findViewById(R.id.btn_share_app).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Tools.shareappurl(a, "Sara")));
    }

    /**
     * Sends two pushes: a news push, then a room push for room 7 after 7 is added to the static
     * set of open conversations. Only one notification is expected, so the room push must post
     * nothing.
     */
    @Test
    public void newsPushOpensTheNewsAndOpenRoomIsNotNotified() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("news", "{\"id\":4,\"title\":\"Local team wins the cup final\"}");
        service.onMessageReceived(new RemoteMessage(data));
        MyFirebaseMessagingService.currentGroupConversations.add(7);
        data.clear();
        data.put("room", "7");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification's PendingIntent is unwrapped through its shadow to check the activity,
        // the "notification" marker and news id 4 that a tap would open.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NewsVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ok", open.getStringExtra("notification"));
        assertEquals(4, ((News) open.getSerializableExtra("news")).getId());
    }

    /**
     * Needs no server data: each screen's title must come straight from the "user" or "source"
     * extra it was opened with.
     */
    @Test
    public void profileScreensShowWhatTheyAreOpenedWith() {
        User user = new User();
        user.setName("Omar");
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("user", user)).setup().get();
        assertEquals("Omar", text(p, R.id.plainTitle));
        Source source = new Source();
        source.setName("City Daily");
        SourceProfileActivity s = Robolectric.buildActivity(SourceProfileActivity.class, new Intent(app, SourceProfileActivity.class).putExtra("source", source)).setup().get();
        assertEquals("City Daily", text(s, R.id.plainTitle));
    }
}
