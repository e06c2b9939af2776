/*
 * Drives the room chat screens end to end under Robolectric against the in-process server. Each
 * test posts messages through the app's RoomClient, opens the admin or member chat screen for one
 * room, and checks what the lists, menu sheets and server tables show. Before each test user 1
 * creates a public room, and user 2 is written straight into the server's member table as
 * accepted. Every opened screen is recorded so it can be wound down afterwards. Changes made on
 * the server reach an open screen only through its polling, so such checks go through waitPoll.
 * signIn, createRoom, server, idle, row, rows, texts and all come from RoomsFixture.
 */
package com.example.hmo.bns.chat;

import static com.example.hmo.bns.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DeepActivity;
import com.example.hmo.bns.MyFirebaseMessagingService;
import com.example.hmo.bns.R;
import com.example.hmo.bns.commons.ApiClient;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.rooms.RoomsFixture;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.MessageRequestBody;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatMessageSwipeController;
import com.example.hmo.bns.rooms.presentation.chat.RoomChatMessagesAdapter;
import com.example.hmo.bns.rooms.presentation.chat.ShareRoom;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.MemberChatTextWatcherSecondary;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The room chat: Sara (1) is the admin of a public room, Omar (2) its member, Lina (3) no member. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest extends RoomsFixture {

    /**
     * Every controller opened by open(), so that closeScreens can wind down each one after the
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Id of the room made in makeRoom. Every post and every opened screen in a test targets it.
     */
    private int room;

    @Before
    public void makeRoom() throws Exception {
        signIn(SARA);
        room = createRoom("Chess club", 0, 1);
        // The member is added directly to the server's table as ACCEPTED rather than joining
        // through the app.
        server.list("roomMembers").put(new JSONObject().put("id", server.newId()).put("room", room).put("user", 2)
                .put("status", "ACCEPTED").put("time", 1L));
    }

    @After
    public void closeScreens() {
        // Pause, stop and destroy, in lifecycle order, for every screen opened.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
    }

    /** A message sent to the room through the app's client with a member's key; its id. */
    private int post(String key, GroupMessage message) {
        // Sends through the app's own client, so the message is stored the way the server stores a
        // real send. The key decides the sender.
        return RoomClient.createMessage(new MessageRequestBody(room, key, message)).getId();
    }

    private <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // The room reaches the screen through the "Room ID" extra.
        ActivityController<T> c = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("Room ID", room));
        screens.add(c);
        T activity = c.setup().get();
        RecyclerView chat = activity.findViewById(R.id.rvRoomChat);
        // Returns only after the chat adapter reports at least one item, that is, once the first
        // load has been bound.
        waitUntil(() -> chat.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** Waits across live-update polls (every 3 s). */
    private static void waitPoll(BooleanSupplier done) throws InterruptedException {
        // Up to four rounds of waitUntil's limit, each timeout swallowed, give several polls the
        // chance to bring the change. The final assert fails plainly if none did.
        for (int i = 0; i < 4 && !done.getAsBoolean(); i++) {
            try {
                waitUntil(done);
            } catch (AssertionError ignored) {
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static RoomChatMessagesAdapter messages(Activity a) {
        return (RoomChatMessagesAdapter) ((RecyclerView) a.findViewById(R.id.rvRoomChat)).getAdapter();
    }

    private static RecyclerView chat(Activity a) {
        return a.findViewById(R.id.rvRoomChat);
    }

    private static EditText input(Activity a) {
        return ((TextInputLayout) a.findViewById(R.id.inputLayoutChatMessage)).getEditText();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The rows of the bottom sheet shown under tag. */
    private static RecyclerView sheet(FragmentActivity a, String tag) {
        // Running the queue first lets the fragment transaction that shows the sheet commit before
        // the sheet is looked up.
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f.requireView().findViewById(R.id.rvMenuChat);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Finds a stored message whose text or media link equals the argument. Returns null if none
     * match.
     */
    private JSONObject stored(String text) throws Exception {
        for (JSONObject m : all("roomMessages")) {
            if (m.optString("text").equals(text) || m.optString("media").equals(text)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void openingTheRoomShowsHeaderMembersNewestPageAndOlderOnScroll() throws Exception {
        // Sends 25 messages with alternating senders: even numbers from user 2, odd numbers from
        // user 1.
        for (int i = 1; i <= 25; i++) {
            post(i % 2 == 0 ? OMAR : SARA, GroupMessage.createMessage(i % 2 == 0 ? 2 : 1, "message " + i, null));
        }
        // A pending-conversation mark plus a notification posted under the room id, so the test
        // can see that opening the room clears both.
        MyFirebaseMessagingService.currentGroupConversations.add(room);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(room, new Notification.Builder(app).setSmallIcon(R.drawable.ic_svg_group).build());
        signIn(SARA);

        RoomChatActivity a = open(RoomChatActivity.class);

        assertEquals("Chess club", text(a, R.id.textViewGroupName));
        assertTrue(text(a, R.id.textViewGroupInfo).startsWith("Public - "));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rvRoomMembers)).getAdapter().getItemCount());
        // The newest page holds 20 messages: of the 25 sent, the oldest 5 are left out, so the
        // page runs from message 6 to message 25.
        List<String> shown = texts(chat(a), 21, R.id.textViewMessage);
        assertEquals(20, shown.size());
        assertEquals("message 6", shown.get(0));
        assertEquals("message 25", shown.get(19));
        // Opening a room stores it as the last visited one in the rooms preferences.
        assertEquals(room, app.getSharedPreferences("rooms_preferences", 0).getInt("last_visited_room", 0));
        assertFalse(MyFirebaseMessagingService.currentGroupConversations.contains(room));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        int last = stored("message 25").getInt("id");
        // Opening also reports the newest message as last seen by user 1. That report lands in the
        // background, hence the wait.
        waitUntil(() -> row("roomLastSeen", "user", 1) != null && row("roomLastSeen", "user", 1).optInt("message") == last);

        // Scrolling up by one pixel at the top asks for the older page. Idling one second lets the
        // scroll settle. The 26 items are the 5 older messages, the 20 already shown, and the one
        // non-message row.
        chat(a).smoothScrollBy(0, -1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitUntil(() -> messages(a).getItemCount() == 26);
        assertEquals("message 1", texts(chat(a), 26, R.id.textViewMessage).get(0));
    }

    @Test
    public void linksWithOnlyAFaviconOrAnEmptyImageAreListed() throws Exception {
        int mine = post(SARA, GroupMessage.createLink(1, "https://citydaily.example/budget", null));
        int theirs = post(OMAR, GroupMessage.createLink(2, "see https://citydaily.example/budget", null));
        // The stored rows are altered after posting: the first link gets an empty image and no
        // favicon, the second loses its image. Both must still show their text.
        row("roomMessages", "id", mine).put("linkImage", "").remove("linkFavicon");
        row("roomMessages", "id", theirs).remove("linkImage");
        signIn(SARA);
        RoomChatActivity a = open(RoomChatActivity.class);
        assertEquals(List.of("https://citydaily.example/budget", "see https://citydaily.example/budget"),
                texts(chat(a), 3, R.id.textViewMessage));
    }

    @Test
    public void membersTextLinkGifTypingAndJoinRequestsReachTheAdminByTheNextPoll() throws Exception {
        signIn(SARA);
        RoomChatActivity a = open(RoomChatActivity.class);
        // With no join request yet, the pending-requests badge is hidden.
        assertFalse(shown(a, R.id.textViewPendingRequests));

        post(OMAR, GroupMessage.createMessage(2, "hello sara", null));
        post(OMAR, GroupMessage.createLink(2, "read https://citydaily.example/budget", null));
        post(OMAR, GroupMessage.createMediaMessage(2, "https://app.example/chat/gifs/applause.gif", null));
        // Typing is reported straight through the API with user 2's key.
        ApiClient.call("addUserToTypingMembers", new JSONObject().put("privatekey", OMAR).put("room", room).put("text", "and"));
        // A PENDING membership for user 3 is the join request that the admin's badge counts.
        server.list("roomMembers").put(new JSONObject().put("id", server.newId()).put("room", room).put("user", 3)
                .put("status", "PENDING").put("time", 2L));

        // The 5 items are the non-message row, the three new messages and the typing row.
        waitPoll(() -> messages(a).getItemCount() == 5 && messages(a).isTypingShowing() && shown(a, R.id.textViewPendingRequests));
        assertTrue(texts(chat(a), 5, R.id.textViewMessage).contains("hello sara"));
        assertTrue(texts(chat(a), 5, R.id.textViewTitle).contains("Council votes the new city budget"));
        assertTrue(texts(chat(a), 5, R.id.textViewDomain).contains("citydaily.example"));
        // Item 3 is the gif, after the non-message row, the text and the link. Its link is
        // expected under the server's base url, with api/ replaced by the gif's path.
        assertEquals(ApiClient.baseUrl.replace("api/", "chat/gifs/applause.gif"), messages(a).getMessages().get(3).getMediaMessage());
        assertEquals(a.getString(R.string.text_typing1, "Omar"), texts(chat(a), 5, R.id.textViewHowsTyping).get(0));
        assertEquals("1", text(a, R.id.textViewPendingRequests));
    }

    @Test
    public void memberTypesAndSendsTextLinkLikeAndASearchedGif() throws Exception {
        signIn(OMAR);
        RoomChatMemberActivity m = open(RoomChatMemberActivity.class);

        input(m).setText("hi all");
        // Typing alone shows the send button and registers user 2 as a typer on the server.
        assertTrue(shown(m, R.id.imageViewSend));
        waitUntil(() -> row("roomTypers", "user", 2) != null);
        m.findViewById(R.id.imageViewSend).performClick();
        waitUntil(() -> row("roomMessages", "text", "hi all") != null);
        assertEquals("MESSAGE", row("roomMessages", "text", "hi all").optString("type"));
        // Sending clears the input. Once the field is empty, user 2's typer row is removed.
        assertEquals("", input(m).getText().toString());
        waitUntil(() -> row("roomTypers", "user", 2) == null);

        // A typed text containing a link is stored as LINK, with the fetched page's title and
        // favicon.
        input(m).setText("look https://citydaily.example/budget");
        m.findViewById(R.id.imageViewSend).performClick();
        waitUntil(() -> row("roomMessages", "type", "LINK") != null);
        JSONObject link = row("roomMessages", "type", "LINK");
        assertEquals("Council votes the new city budget", link.optString("linkTitle"));
        assertEquals("https://citydaily.example/favicon.ico", link.optString("linkFavicon"));

        // The like button sends a PHOTO message.
        m.findViewById(R.id.imageViewLike).performClick();
        waitUntil(() -> row("roomMessages", "type", "PHOTO") != null);

        // Emojis first, then the gifs button twice. Opening the gif panel again must leave exactly
        // one search watcher, as checked below.
        m.findViewById(R.id.imageViewEmojis).performClick();
        m.findViewById(R.id.imageViewGifs).performClick();
        m.findViewById(R.id.imageViewGifs).performClick();
        RecyclerView gifs = m.findViewById(R.id.rvChatMessageGifs);
        // Five gifs are listed before searching. The search "cat" narrows the list to one.
        waitUntil(() -> gifs.getAdapter().getItemCount() == 5);
        EditText search = m.findViewById(R.id.editTextGifsSearch);
        assertEquals(1, shadowOf(search).getWatchers().stream().filter(w -> w instanceof MemberChatTextWatcherSecondary).count());
        search.setText("cat");
        waitUntil(() -> gifs.getAdapter().getItemCount() == 1);
        rows(gifs, 1).get(0).performClick();
        waitUntil(() -> row("roomMessages", "media", "https://app.example/chat/gifs/laughing-cat.gif") != null);
        // Four stored messages: the text, the link, the like and the gif.
        assertEquals(4, all("roomMessages").size());
    }

    @Test
    public void theServerRefusesANonMemberWhoseChatCloses() throws Exception {
        // User 3 is not a member of the room. The server refuses the send, the screen shows the
        // youcant toast and finishes, and nothing is stored.
        signIn(LINA);
        RoomChatMemberActivity m = open(RoomChatMemberActivity.class);

        input(m).setText("let me in");
        m.findViewById(R.id.imageViewSend).performClick();

        waitUntil(m::isFinishing);
        assertEquals(m.getString(R.string.youcant), ShadowToast.getTextOfLatestToast());
        assertTrue(all("roomMessages").isEmpty());
    }

    @Test
    public void menuCopiesOnceAndReplyQuotesTheMessageAndClosingTheBarKeepsTheText() throws Exception {
        int asked = post(OMAR, GroupMessage.createMessage(2, "who plays tonight?", null));
        signIn(SARA);
        RoomChatActivity a = open(RoomChatActivity.class);
        // Position 0 is the non-message row and gives no swipe flags. The message row at position
        // 1 can be swiped.
        RoomChatMessageSwipeController swipe = new RoomChatMessageSwipeController(a);
        rows(chat(a), 2);
        assertEquals(0, swipe.getMovementFlags(chat(a), chat(a).findViewHolderForAdapterPosition(0)));
        assertNotEquals(0, swipe.getMovementFlags(chat(a), chat(a).findViewHolderForAdapterPosition(1)));

        row(chat(a), R.id.textViewMessage, "who plays tonight?").findViewById(R.id.textViewMessage).performLongClick();
        row(sheet(a, "DialogueMemberTextMessageMenuFragment"), R.id.textViewTitle, "Copy").performClick();
        idle();
        // Copying shows exactly one toast and puts the message text on the clipboard.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("who plays tonight?", ((android.content.ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        row(chat(a), R.id.textViewMessage, "who plays tonight?").findViewById(R.id.textViewMessage).performLongClick();
        row(sheet(a, "DialogueMemberTextMessageMenuFragment"), R.id.textViewTitle, "Reply").performClick();
        idle();
        assertTrue(shown(a, R.id.viewMessageReplay));
        assertEquals("Omar", text(a, R.id.textViewUserNameReplayTo));
        input(a).setText("me");
        // Closing the reply bar hides it but keeps the typed text.
        a.findViewById(R.id.viewCloseReplay).performClick();
        assertFalse(shown(a, R.id.viewMessageReplay));
        assertEquals("me", input(a).getText().toString());

        row(chat(a), R.id.textViewMessage, "who plays tonight?").findViewById(R.id.textViewMessage).performLongClick();
        row(sheet(a, "DialogueMemberTextMessageMenuFragment"), R.id.textViewTitle, "Reply").performClick();
        // Replying again and sending stores a REPLAY_MESSAGE whose replayTo is the asked message's
        // id.
        a.findViewById(R.id.imageViewSend).performClick();
        waitUntil(() -> row("roomMessages", "text", "me") != null);
        assertEquals("REPLAY_MESSAGE", row("roomMessages", "text", "me").optString("type"));
        assertEquals(asked, row("roomMessages", "text", "me").optInt("replayTo"));

        // Waits until the last message in the list carries a positive id, which arrives with a
        // poll.
        waitPoll(() -> messages(a).getMessages().get(messages(a).getItemsLastIndex()).getId() > 0);
        View reply = row(chat(a), R.id.textViewMessage, "me");
        assertEquals("Omar", ((TextView) reply.findViewById(R.id.textViewUserNameReplayTo)).getText().toString());
        // Tapping the quoted part shows the go-to-bottom control.
        reply.findViewById(R.id.viewReplayTo).performClick();
        assertTrue(shown(a, R.id.viewGoToBottom));
    }

    @Test
    public void replyingToALinkAfterAPhotoShowsTheLinksTextInBothScreens() throws Exception {
        // User 3 is made a member here so that their posts are accepted.
        server.list("roomMembers").put(new JSONObject().put("id", server.newId()).put("room", room).put("user", 3)
                .put("status", "ACCEPTED").put("time", 1L));
        post(LINA, GroupMessage.createMediaMessage(3, "https://app.example/chat/gifs/applause.gif", null));
        post(LINA, GroupMessage.createMediaMessage(3, "https://app.example/chat/gifs/applause.gif", null));
        post(SARA, GroupMessage.createMessage(1, "ok", null));
        post(LINA, GroupMessage.createLink(3, "read https://citydaily.example/budget", null));
        // Runs once for the admin screen as user 1 and once for the member screen as user 2.
        for (Class<? extends FragmentActivity> screen : List.of(RoomChatActivity.class, RoomChatMemberActivity.class)) {
            signIn(screen == RoomChatActivity.class ? SARA : OMAR);
            FragmentActivity a = open(screen);
            // The 5 rows are the non-message row, two gifs, "ok" and the link. Row 2 is the second
            // gif. Replying to the link after that photo must show the text quote and hide the
            // image quote.
            rows(chat(a), 5).get(2).findViewById(R.id.imageView).performLongClick();
            row(sheet(a, "DialogueMemberMediaMessageMenuFragment"), R.id.textViewTitle, "Reply").performClick();
            row(chat(a), R.id.textViewDomain, "citydaily.example").findViewById(R.id.textViewMessage).performLongClick();
            row(sheet(a, "DialogueMemberTextMessageMenuFragment"), R.id.textViewTitle, "Reply").performClick();
            assertTrue(shown(a, R.id.textViewMessageReplayTo));
            assertFalse(shown(a, R.id.viewReplayImageGif));
        }
    }

    @Test
    public void aRoomPushIsNotPostedAgainWhileItsNotificationIsUp() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Two pushes for the same room. The second is not posted while the first's notification is
        // up, so the shown text stays "first".
        service.onMessageReceived(new RemoteMessage(Map.of("room", "" + room, "body", "first")));
        service.onMessageReceived(new RemoteMessage(Map.of("room", "" + room, "body", "second")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("first", shadowOf(nm).getNotification(room).extras.getString(Notification.EXTRA_TEXT));
        open(RoomChatActivity.class);
        // Opening the room removes its notification.
        assertNull(shadowOf(nm).getNotification(room));
    }

    @Test
    public void deletingAsksThenRemovesTheMessageHereOnTheServerAndInTheOthersPoll() throws Exception {
        int typo = post(SARA, GroupMessage.createMessage(1, "tipo", null));
        signIn(SARA);
        RoomChatActivity a = open(RoomChatActivity.class);

        row(chat(a), R.id.textViewMessage, "tipo").findViewById(R.id.textViewMessage).performLongClick();
        row(sheet(a, "DialogueUserTextMessageMenuFragment"), R.id.textViewTitle, "Delete").performClick();
        // Before the deletion is confirmed, the message is still listed (two items).
        assertEquals(2, messages(a).getItemCount());
        confirm();
        waitUntil(() -> row("roomMessages", "id", typo) == null);
        // The admin's list drops the message through polling. An update requested as user 2 from 0
        // reports the message's id among the deleted ones.
        waitPoll(() -> messages(a).getItemCount() == 1);
        JSONObject update = (JSONObject) ApiClient.call("getRoomChatRealTimeUpdates",
                new JSONObject().put("privatekey", OMAR).put("room", room).put("last", 0));
        assertEquals(typo, update.getJSONArray("deletedMessages").getInt(0));
    }

    @Test
    public void adminMenuTogglesMuteAndNotificationsAndSharesALinkThatOpensTheRoom() throws Exception {
        signIn(SARA);
        RoomChatActivity a = open(RoomChatActivity.class);

        a.findViewById(R.id.viewMenu).performClick();
        // The sheet's labels follow the state: Mute turns muting on, and Unmute later turns it
        // off, while notifications stay disabled.
        row(sheet(a, "DialogueChatMenuFragment"), R.id.textViewTitle, "Mute").performClick();
        assertTrue(DBS.isRoomNotificationsMuted(room));
        a.findViewById(R.id.viewMenu).performClick();
        row(sheet(a, "DialogueChatMenuFragment"), R.id.textViewTitle, "Disable notifications").performClick();
        assertTrue(DBS.isRoomNotificationsDisabled(room));
        a.findViewById(R.id.viewMenu).performClick();
        row(sheet(a, "DialogueChatMenuFragment"), R.id.textViewTitle, "Unmute").performClick();
        assertFalse(DBS.isRoomNotificationsMuted(room));

        a.findViewById(R.id.viewMenu).performClick();
        row(sheet(a, "DialogueChatMenuFragment"), R.id.textViewTitle, "Share").performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The shared text is read from the intent wrapped in the chooser.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Feeding the shared link to DeepActivity must open ManageGroupsActivity with the
        // room-share flag and this room's id.
        Activity deep = Robolectric.buildActivity(DeepActivity.class,
                new Intent(app, DeepActivity.class).putExtra("splashDeepLink", link)).setup().get();
        Intent opened = shadowOf(deep).getNextStartedActivity();
        assertEquals(ManageGroupsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(ShareRoom.KEY_ISROOMSHARE, false));
        assertEquals(room, opened.getIntExtra("Room ID", 0));
    }

    @Test
    public void memberReportsTheRoomThenLeavesItAfterConfirming() throws Exception {
        signIn(OMAR);
        RoomChatMemberActivity m = open(RoomChatMemberActivity.class);

        m.findViewById(R.id.viewMenu).performClick();
        row(sheet(m, "DialogueChatMemberMenuFragment"), R.id.textViewTitle, "Report").performClick();
        waitUntil(() -> row("roomReports", "room", room) != null);
        // The report row is stored for the room with user 2 as its reporter.
        assertEquals(2, row("roomReports", "room", room).optInt("user"));

        m.findViewById(R.id.viewMenu).performClick();
        row(sheet(m, "DialogueChatMemberMenuFragment"), R.id.textViewTitle, "Leave room").performClick();
        // Leaving needs confirmation. Afterwards the screen finishes and no membership of user 2
        // remains.
        confirm();
        waitUntil(m::isFinishing);
        JSONArray members = server.list("roomMembers");
        for (int i = 0; i < members.length(); i++) {
            assertNotEquals(2, members.getJSONObject(i).optInt("user"));
        }
    }

    @Test
    public void tapsShowTheTimeAndOpenOnlyTheAppsOwnLinks() throws Exception {
        post(SARA, GroupMessage.createMessage(1, "good morning", null));
        post(OMAR, GroupMessage.createLink(2, "https://citydaily.example/budget", null));
        post(SARA, GroupMessage.createLink(1, "https://breaking7.com/world/story", null));
        signIn(SARA);
        RoomChatActivity a = open(RoomChatActivity.class);

        View morning = row(chat(a), R.id.textViewMessage, "good morning");
        // Tapping a message's main view shows its info text, which must not be empty.
        morning.findViewById(R.id.mainView).performClick();
        assertEquals(View.VISIBLE, morning.findViewById(R.id.textViewInfo).getVisibility());
        assertFalse(((TextView) morning.findViewById(R.id.textViewInfo)).getText().toString().isEmpty());

        // Tapping the first link's domain starts nothing. Tapping the second starts an activity
        // whose data is that link.
        row(chat(a), R.id.textViewDomain, "citydaily.example").performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        row(chat(a), R.id.textViewDomain, "breaking7.com").performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("https://breaking7.com/world/story"), view.getData());
    }

    @Test
    public void forwardingAMessageSendsItToTheFriendPicked() throws Exception {
        int asked = post(OMAR, GroupMessage.createMessage(2, "anyone for chess?", null));
        signIn(SARA);
        RoomChatActivity a = open(RoomChatActivity.class);

        row(chat(a), R.id.textViewMessage, "anyone for chess?").findViewById(R.id.textViewMessage).performLongClick();
        row(sheet(a, "DialogueMemberTextMessageMenuFragment"), R.id.textViewTitle, "Forward").performClick();
        idle();
        // The friend picker is a platform fragment shown under the empty tag.
        ListView friends = a.getFragmentManager().findFragmentByTag("").getView().findViewById(R.id.listFriends);
        // Two friends are listed, with user 3 at position 1. Picking that entry records a forward
        // of the message to user 3.
        waitUntil(() -> friends.getCount() == 2);
        assertEquals("Lina", friends.getItemAtPosition(1));
        friends.performItemClick(null, 1, 1);

        waitUntil(() -> row("forwardedMessages", "message", asked) != null);
        assertEquals(3, row("forwardedMessages", "message", asked).optInt("to"));
    }
}
