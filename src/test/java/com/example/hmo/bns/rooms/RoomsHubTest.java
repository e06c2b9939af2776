package com.example.hmo.bns.rooms;

import static com.example.hmo.bns.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.bnsingup.SignUpActivity;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.explore.ExploreRoomsActivity;
import com.example.hmo.bns.rooms.presentation.form.create.RoomCreateActivity;
import com.example.hmo.bns.rooms.presentation.groups.DialogueSharedRoomFragment;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.rooms.presentation.groups.RoomsSearchActivity;
import com.example.hmo.bns.rooms.presentation.invites.UserJoinInviteActivity;
import com.example.hmo.bns.rooms.presentation.section.RoomsSectionActivity;
import com.example.hmo.bns.rooms.presentation.section.SheetMenuTopicsFragment;
import com.example.hmo.bns.rooms.presentation.section.TopicRoomsActivity;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.FriendInvite;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The rooms tab, search, invites to me, the rooms section, topics and explore. */
@RunWith(RobolectricTestRunner.class)
public class RoomsHubTest extends RoomsFixture {

    /** Sara makes n public rooms "Room 1".. in topic 1; gives their ids. */
    private List<Integer> saraRooms(int n, int mode) {
        // Signs in as Sara so the rooms are hers; callers must sign in again as whoever the screen
        // under test is for.
        signIn(SARA);
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            // Ids are kept in creation order, so the last id belongs to the last room made, "Room
            // n".
            ids.add(createRoom("Room " + i, mode, 1));
        }
        return ids;
    }

    private static List<String> rooms(RecyclerView list, int min) throws InterruptedException {
        // Only rows with a visible room name count, so section headers such as "My rooms" are left
        // out.
        return texts(list, min, R.id.textViewRoomName);
    }

    @Test
    public void roomsTabPagesThroughMyJoinedAndOtherRooms() throws Exception {
        // Sara's 12 rooms plus Omar's own make 13 rooms, more than one page, so the scroll below
        // must load the rest.
        saraRooms(12, 0);
        signIn(OMAR);
        int mine = createRoom("Omar's room", 1, 2);
        ManageGroupsActivity activity = Robolectric.buildActivity(ManageGroupsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv);
        // The first page is two headers and ten rooms, so waiting for at least 12 items makes sure
        // both headers are laid out.
        List<String> first = texts(list, 12, R.id.textViewTitle);
        assertEquals(List.of("My rooms", "Rooms to explore"), first);
        assertEquals(10, rooms(list, 12).size());

        // After the scroll there are 2 headers + 13 rooms = 15 items; the HashSet size check
        // catches any room repeated by the second page.
        scrollToEnd(list);
        List<String> all = rooms(list, 15);
        assertEquals(13, all.size());
        assertEquals(13, new HashSet<>(all).size());
        // Omar's own room leads the list, under "My rooms".
        assertEquals("Omar's room", all.get(0));

        // The user's own room opens the admin chat with its id under "Room ID", while someone
        // else's room opens the member chat.
        row(list, R.id.textViewRoomName, "Omar's room").performClick();
        Intent chat = nextScreen(activity);
        assertEquals(RoomChatActivity.class.getName(), screen(chat));
        assertEquals(mine, chat.getIntExtra("Room ID", 0));
        row(list, R.id.textViewRoomName, "Room 3").performClick();
        assertEquals(RoomChatMemberActivity.class.getName(), screen(nextScreen(activity)));

        // The new-room button and the search bar each open their own screen; nextScreen takes them
        // in the order they were started.
        activity.findViewById(R.id.buttonNewRoom).performClick();
        assertEquals(RoomCreateActivity.class.getName(), screen(nextScreen(activity)));
        activity.findViewById(R.id.viewSearch).performClick();
        assertEquals(RoomsSearchActivity.class.getName(), screen(nextScreen(activity)));
    }

    @Test
    public void roomsTabShowsMyInvitesAndTheEmptyAndOfflineStates() throws Exception {
        // Omar has no rooms or invites yet, so the state layout appears with "No result".
        signIn(OMAR);
        ManageGroupsActivity activity = Robolectric.buildActivity(ManageGroupsActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.layoutState).getVisibility() == View.VISIBLE);
        assertEquals("No result", ((TextView) activity.findViewById(R.id.textViewState)).getText().toString());

        // Sara makes a mode-1 room and invites Omar by his public key; signing back in as Omar
        // makes the reload fetch his invites.
        int room = saraRooms(1, 1).get(0);
        RoomClient.sendFriendInvite(new FriendInvite(room, SARA, "p-omar-0002"));
        signIn(OMAR);
        activity.findViewById(R.id.viewReload).performClick();
        RecyclerView invites = activity.findViewById(R.id.rvRequests);
        // The invite row reads "<inviter> invites you to join <room>", and the invites section
        // becomes visible.
        assertEquals(List.of("Sara invites you to join Room 1"), texts(invites, 1, R.id.textViewUserName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invitesSection).getVisibility());

        // With the server gone, a reload must show the connection-error text in the same state
        // view.
        server.stop();
        activity.findViewById(R.id.viewReload).performClick();
        waitUntil(() -> ((TextView) activity.findViewById(R.id.textViewState)).getText().toString()
                .equals(activity.getString(R.string.connection_error)));
    }

    @Test
    public void sharedRoomLinkAsksToJoinAPrivateRoom() throws Exception {
        // The room is made with mode 1, which the sheet shows as "Private - 1 member" since only
        // Sara belongs to it.
        int room = saraRooms(1, 1).get(0);
        signIn(OMAR);
        // These share extras make the rooms tab open the shared-room sheet as soon as it starts.
        Intent intent = new Intent(app, ManageGroupsActivity.class)
                .putExtra("com.example.hmo.KEY_ISROOMSHARE", true).putExtra("Room ID", room);
        ActivityController<ManageGroupsActivity> screen = Robolectric.buildActivity(ManageGroupsActivity.class, intent).setup();
        FragmentManager sheets = screen.get().getSupportFragmentManager();
        // Idling runs the sheet's pending fragment transaction before it is looked up by tag.
        idle();
        Fragment sheet = sheets.findFragmentByTag(DialogueSharedRoomFragment.TAG);
        View join = sheet.requireView().findViewById(R.id.buttonJoin);
        waitUntil(() -> join.getVisibility() == View.VISIBLE);
        assertEquals("Room 1", ((TextView) sheet.requireView().findViewById(R.id.textViewRoomName)).getText().toString());
        assertEquals("Private - 1 member", ((TextView) sheet.requireView().findViewById(R.id.textViewRoomInfo)).getText().toString());
        join.performClick();
        // Joining this room leaves a PENDING request for Omar (user 2) rather than a membership.
        waitUntil(() -> row("roomMembers", "room", room) != null);
        assertEquals("PENDING", row("roomMembers", "room", room).getString("status"));
        assertEquals(2, row("roomMembers", "room", room).getInt("user"));
        // The sheet closes itself after the join; pausing and resuming must not show it again even
        // though the intent still holds the share extras.
        waitUntil(() -> sheets.findFragmentByTag(DialogueSharedRoomFragment.TAG) == null);
        screen.pause().resume();
        idle();
        assertNull(sheets.findFragmentByTag(DialogueSharedRoomFragment.TAG));
    }

    @Test
    public void sharedRoomSheetClosedBeforeItsCallsReturn() throws Exception {
        // A first sheet is shown and dismissed at once, then a second one sends a join and is
        // dismissed before the answers arrive.
        int room = saraRooms(1, 0).get(0);
        signIn(OMAR);
        FragmentManager sheets = Robolectric.buildActivity(ManageGroupsActivity.class).setup().get().getSupportFragmentManager();
        DialogueSharedRoomFragment closed = DialogueSharedRoomFragment.newInstance(room);
        closed.showNow(sheets, DialogueSharedRoomFragment.TAG);
        closed.dismiss();
        sheets.executePendingTransactions();
        DialogueSharedRoomFragment sheet = DialogueSharedRoomFragment.newInstance(room);
        sheet.showNow(sheets, DialogueSharedRoomFragment.TAG);
        View join = sheet.requireView().findViewById(R.id.buttonJoin);
        waitUntil(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        sheet.dismiss();
        sheets.executePendingTransactions();
        // The member row appearing proves the join reached the server after the sheet was gone.
        waitUntil(() -> row("roomMembers", "room", room) != null);
        // The room and join answers reach closed sheets, which must take them without crashing.
        Thread.sleep(500);
        // The sleep gives the background calls time to finish; idle then delivers their results on
        // the main looper.
        idle();
    }

    @Test
    public void searchFindsRoomsByKeywordAndPages() throws Exception {
        // Sara makes 12 rooms in topic 1 and "Chess club" in topic 2, 13 rooms in all; the first
        // page shows ten of them.
        saraRooms(12, 0);
        createRoom("Chess club", 0, 2);
        signIn(OMAR);
        RoomsSearchActivity activity = Robolectric.buildActivity(RoomsSearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv);
        // Eleven items hold only ten room names, so one item is not a room row.
        assertEquals(10, rooms(list, 11).size());

        TextView search = activity.findViewById(R.id.editTextSearchRooms);
        // Matching ignores case: "ROOM 1" finds Room 12, 11, 10 and 1, newest first, plus one row
        // without a room name, 5 items in all.
        search.setText("ROOM 1");
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(List.of("Room 12", "Room 11", "Room 10", "Room 1"), rooms(list, 5));

        // "room" matches Sara's 12 rooms but not "Chess club"; the first page has 11 items, and
        // after the scroll 13 items hold 12 unique names.
        search.setText("room");
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        scrollToEnd(list);
        List<String> all = rooms(list, 13);
        assertEquals(12, all.size());
        assertEquals(12, new HashSet<>(all).size());

        // "chess" leaves a single room row; a room Omar does not own opens the member chat.
        search.setText("chess");
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, R.id.textViewRoomName, "Chess club").performClick();
        assertEquals(RoomChatMemberActivity.class.getName(), screen(nextScreen(activity)));
    }

    @Test
    public void invitesAreAcceptedAsMemberOrJoinRequestAndDeclined() throws Exception {
        // Sara makes a mode-0 room, a mode-1 room and a second mode-0 room, and invites Omar to
        // the two mode-0 ones.
        signIn(SARA);
        int open = createRoom("Open room", 0, 1);
        int closed = createRoom("Closed room", 1, 1);
        int other = createRoom("Other room", 0, 1);
        RoomClient.sendFriendInvite(new FriendInvite(open, SARA, "p-omar-0002"));
        RoomClient.sendFriendInvite(new FriendInvite(other, SARA, "p-omar-0002"));
        // Lina (3) must be Omar's (2) friend before her invite to the mode-1 room is sent.
        server.list("friends").put(new JSONObject().put("user", 3).put("friend", 2));
        RoomClient.sendFriendInvite(new FriendInvite(closed, LINA, "p-omar-0002"));

        signIn(OMAR);
        UserJoinInviteActivity activity = Robolectric.buildActivity(UserJoinInviteActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvRequests);
        rows(list, 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Accepting the open room's invite makes Omar an ACCEPTED member and opens its member chat
        // with that room's id.
        row(list, R.id.textViewUserName, "Sara invites you to join Open room").findViewById(R.id.buttonAccept).performClick();
        Intent chat = nextScreen(activity);
        assertEquals(RoomChatMemberActivity.class.getName(), screen(chat));
        assertEquals(open, chat.getIntExtra("Room ID", 0));
        assertEquals("ACCEPTED", row("roomMembers", "room", open).getString("status"));

        View accept = row(list, R.id.textViewUserName, "Lina invites you to join Closed room").findViewById(R.id.buttonAccept);
        // Accepting twice checks that a double tap does no harm: the list still drops to one
        // invite, and Omar's row for the closed room stays PENDING.
        accept.performClick();
        accept.performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Your request to join Closed room was sent to its admin.", ShadowToast.getTextOfLatestToast());
        JSONObject request = null;
        for (JSONObject m : all("roomMembers")) {
            // Keeps the last member row for Omar in the closed room.
            request = m.getInt("user") == 2 && m.getInt("room") == closed ? m : request;
        }
        assertEquals("PENDING", request.getString("status"));

        // Declining removes the last invite from the server and creates no membership for that
        // room.
        row(list, R.id.textViewUserName, "Sara invites you to join Other room").findViewById(R.id.buttonDecline).performClick();
        waitUntil(() -> server.list("roomInvites").length() == 0);
        assertNull(row("roomMembers", "room", other));
    }

    @Test
    public void invitesAfterComingBackFromAChatShowTheirButtons() throws Exception {
        // Omar accepts his one invite and leaves for the chat; two new invites arrive while he is
        // away.
        int room = saraRooms(1, 0).get(0);
        RoomClient.sendFriendInvite(new FriendInvite(room, SARA, "p-omar-0002"));
        signIn(OMAR);
        ActivityController<UserJoinInviteActivity> screen = Robolectric.buildActivity(UserJoinInviteActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.rvRequests);
        rows(list, 1).get(0).findViewById(R.id.buttonAccept).performClick();
        // Taking the chat intent here keeps it out of any later nextScreen call.
        nextScreen(screen.get());
        for (int other : saraRooms(2, 0)) {
            RoomClient.sendFriendInvite(new FriendInvite(other, SARA, "p-omar-0002"));
        }
        signIn(OMAR);
        // Pausing and resuming reloads the list, and each new row must show its accept and decline
        // buttons.
        screen.pause().resume();
        for (View row : rows(list, 2)) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.viewButtons).getVisibility());
        }
        // With the server stopped, the decline on the first row and the accept on the second both
        // fail, and each row must show its buttons again.
        server.stop();
        rows(list).get(0).findViewById(R.id.buttonDecline).performClick();
        rows(list).get(1).findViewById(R.id.buttonAccept).performClick();
        waitUntil(() -> rows(list).get(0).findViewById(R.id.viewButtons).getVisibility() == View.VISIBLE
                && rows(list).get(1).findViewById(R.id.viewButtons).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sectionShowsTopicsAndExplorePreviewWithJoinRequests() throws Exception {
        // With four mode-1 rooms, the explore preview's fourth row offers "Show 1 more rooms".
        saraRooms(4, 1);
        signIn(OMAR);
        RoomsSectionActivity activity = Robolectric.buildActivity(RoomsSectionActivity.class).setup().get();
        RecyclerView topics = activity.findViewById(R.id.rvTopics);
        // Of at least 7 topic rows, 6 show a visible name, "Sports" first; the first row itself
        // opens room creation rather than a topic.
        List<String> names = texts(topics, 7, R.id.textViewCreateNewRoom);
        assertEquals("Sports", names.get(0));
        assertEquals(6, names.size());
        rows(topics, 7).get(0).performClick();
        assertEquals(RoomCreateActivity.class.getName(), screen(nextScreen(activity)));
        row(topics, R.id.textViewCreateNewRoom, "Sports").performClick();
        Intent topic = nextScreen(activity);
        assertEquals(TopicRoomsActivity.class.getName(), screen(topic));

        RecyclerView explore = activity.findViewById(R.id.rvExploreRooms);
        List<View> rows = rows(explore, 4);
        assertEquals("Show 1 more rooms", ((TextView) rows.get(3).findViewById(R.id.buttonExplore)).getText().toString());
        View room = rows.get(0);
        // A join request leaves one PENDING member row and swaps the row's button to the unsend
        // one; unsending deletes that row and swaps the button back.
        room.findViewById(R.id.buttonSendJoinRequest).performClick();
        waitUntil(() -> rows(explore).get(0).findViewById(R.id.buttonUnSendJoinRequest).getVisibility() == View.VISIBLE);
        assertEquals("PENDING", server.list("roomMembers").getJSONObject(0).getString("status"));
        rows(explore, 4).get(0).findViewById(R.id.buttonUnSendJoinRequest).performClick();
        waitUntil(() -> server.list("roomMembers").length() == 0);
        waitUntil(() -> rows(explore).get(0).findViewById(R.id.buttonSendJoinRequest).getVisibility() == View.VISIBLE);

        // The preview's last row leads to the full explore screen.
        rows(explore, 4).get(3).findViewById(R.id.buttonExplore).performClick();
        assertEquals(ExploreRoomsActivity.class.getName(), screen(nextScreen(activity)));

        // The menu sheet is looked up by its tag after idling; its "My rooms" entry opens the
        // rooms tab.
        activity.findViewById(R.id.imageViewMenu).performClick();
        idle();
        SheetMenuTopicsFragment menu = (SheetMenuTopicsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SheetMenuTopicsFragment.TAG);
        RecyclerView entries = menu.requireView().findViewById(R.id.rvMenuRoomEmbedded);
        row(entries, R.id.textViewTitle, "My rooms").performClick();
        assertEquals(ManageGroupsActivity.class.getName(), screen(nextScreen(activity)));
    }

    @Test
    public void explorePreviewRowsShowTheirButtonAgainWhenACallFails() throws Exception {
        // Omar sends one request while the server is up, then, with it stopped, tries to unsend it
        // and to send another; both fail, so each row keeps the button it had.
        saraRooms(2, 1);
        signIn(OMAR);
        RoomsSectionActivity activity = Robolectric.buildActivity(RoomsSectionActivity.class).setup().get();
        RecyclerView explore = activity.findViewById(R.id.rvExploreRooms);
        rows(explore, 2).get(0).findViewById(R.id.buttonSendJoinRequest).performClick();
        waitUntil(() -> rows(explore).get(0).findViewById(R.id.buttonUnSendJoinRequest).getVisibility() == View.VISIBLE);
        server.stop();
        rows(explore).get(0).findViewById(R.id.buttonUnSendJoinRequest).performClick();
        rows(explore).get(1).findViewById(R.id.buttonSendJoinRequest).performClick();
        waitUntil(() -> rows(explore).get(0).findViewById(R.id.buttonUnSendJoinRequest).getVisibility() == View.VISIBLE
                && rows(explore).get(1).findViewById(R.id.buttonSendJoinRequest).getVisibility() == View.VISIBLE);
    }

    @Test
    public void topicRoomsPageWithoutRepeatsAndJoinAPublicRoom() throws Exception {
        saraRooms(12, 0);
        signIn(OMAR);
        // The first topic the client returns is the one the screen titles "Sports".
        Intent intent = new Intent(app, TopicRoomsActivity.class)
                .putExtra("Topic ID", RoomClient.getTopics(app).get(0));
        TopicRoomsActivity activity = Robolectric.buildActivity(TopicRoomsActivity.class, intent).setup().get();
        assertEquals("Sports", ((TextView) activity.findViewById(R.id.textViewTopicName)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rvTopicRooms);
        // Twelve rooms in the topic fill a first page of 10; the scroll loads the last 2, with no
        // repeats.
        assertEquals(10, rooms(list, 10).size());
        scrollToEnd(list);
        List<String> all = rooms(list, 12);
        assertEquals(12, all.size());
        assertEquals(12, new HashSet<>(all).size());

        // In a mode-0 room the join button makes Omar an ACCEPTED member at once and opens the
        // member chat.
        row(list, R.id.textViewRoomName, "Room 5").findViewById(R.id.buttonSendJoinRequest).performClick();
        Intent chat = nextScreen(activity);
        assertEquals(RoomChatMemberActivity.class.getName(), screen(chat));
        assertEquals("ACCEPTED", row("roomMembers", "room", chat.getIntExtra("Room ID", 0)).getString("status"));

        // The fourth topic has no rooms, so the screen shows its add button, which passes topic id
        // 4 to the screen it opens.
        Intent empty = new Intent(app, TopicRoomsActivity.class).putExtra("Topic ID", RoomClient.getTopics(app).get(3));
        TopicRoomsActivity none = Robolectric.buildActivity(TopicRoomsActivity.class, empty).setup().get();
        waitUntil(() -> none.findViewById(R.id.buttonAddRoom).getVisibility() == View.VISIBLE);
        none.findViewById(R.id.buttonAddRoom).performClick();
        assertEquals(4, nextScreen(none).getIntExtra("Topic ID", 0));
    }

    @Test
    public void exploreListsTheRoomsToJoin() throws Exception {
        // Explore shows only rooms Omar can join: Sara's two, newest first, and not his own room
        // in the same topic.
        saraRooms(2, 1);
        signIn(OMAR);
        createRoom("Omar's room", 0, 1);
        ExploreRoomsActivity activity = Robolectric.buildActivity(ExploreRoomsActivity.class).setup().get();
        assertEquals(List.of("Room 2", "Room 1"), rooms(activity.findViewById(R.id.rv), 2));
    }

    @Test
    public void pleaseSignupOpensSignUpFromRooms() throws Exception {
        // No sign-in is needed; the sign-up button opens SignUpActivity with "fromrooms" set to
        // "ok".
        PleaseSignupActivity activity = Robolectric.buildActivity(PleaseSignupActivity.class).setup().get();
        activity.findViewById(R.id.buttonSignUp).performClick();
        Intent next = nextScreen(activity);
        assertEquals(SignUpActivity.class.getName(), screen(next));
        assertEquals("ok", next.getStringExtra("fromrooms"));
    }
}
