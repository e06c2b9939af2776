/*
 * Robolectric tests for the room owner's screens: the create and edit forms, invites, the member
 * lists, join requests and deletion. Each test signs a user in, makes rooms and join requests
 * through RoomClient, createRoom or direct writes to the server's lists, and opens a screen with
 * the "Room ID" extra. It then clicks views and checks the server's stored rows and the intent of
 * the next screen started. Replies come back asynchronously, so checks wait with waitUntil. Some
 * tests also wait until AsyncTask's pool has no active task and then idle the looper, so that late
 * results have reached the lists.
 */
package com.example.hmo.bns.rooms;

import static com.example.hmo.bns.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.commons.ApiClient;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.RoomJoinRequest;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.form.create.RoomCreateActivity;
import com.example.hmo.bns.rooms.presentation.form.create.RoomCreateInvitesActivity;
import com.example.hmo.bns.rooms.presentation.form.update.RoomUpdateActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.rooms.presentation.manager.group.DialogueDeleteRoomFragment;
import com.example.hmo.bns.rooms.presentation.manager.group.ManageRoomActivity;
import com.example.hmo.bns.rooms.presentation.manager.group.RoomManageMembersAdapter;
import com.example.hmo.bns.rooms.presentation.manager.invites.InviteFriendsActivity;
import com.example.hmo.bns.rooms.presentation.manager.requests.RoomRequestsActivity;
import com.example.hmo.bns.rooms.presentation.manager.requests.RoomRequestsAdapter;
import com.example.hmo.bns.rooms.presentation.members.RoomMembersActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Create and edit a room, invite friends, members, join requests, delete. */
@RunWith(RobolectricTestRunner.class)
public class RoomAdminTest extends RoomsFixture {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setup runs the screen through create, start and resume, so its first load has started when
     * this returns.
     */
    private <T extends Activity> T open(Class<T> screen, int room) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("Room ID", room)).setup().get();
    }

    /** Omar and Lina are members of the room. */
    private void addMembers(int room) throws Exception {
        // This is the same call the join-request tests use for pending requests; only the last
        // argument differs, 1 here and 0 there.
        RoomClient.createJoinRequest(new RoomJoinRequest(room, 1, OMAR, 1));
        RoomClient.createJoinRequest(new RoomJoinRequest(room, 1, LINA, 1));
    }

    /** Picks a picture from the gallery through the form's picture sheet. */
    private void pickPicture(RoomCreateActivity activity) {
        // The picture sheet is a dialog, so the looper must idle before its gallery item can be
        // clicked.
        activity.findViewById(R.id.buttonBrowse).performClick();
        idle();
        clickInDialog(activity, "DialoguePictureBrowser", R.id.itemPhotoGallery);
        // The gallery intent started for a result is kept, so the result can be delivered to that
        // same request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG gives the upload real bytes, which createAPrivateRoomWithPictureAndTopic
        // later checks by requiring a size above 0.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The stream is registered before the result is delivered, so it is in place when the form
        // handles the picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    @Test
    public void createAPrivateRoomWithPictureAndTopic() throws Exception {
        signIn(SARA);
        Intent intent = new Intent(app, RoomCreateActivity.class).putExtra("Topic ID", 2);
        RoomCreateActivity activity = Robolectric.buildActivity(RoomCreateActivity.class, intent).setup().get();
        // The form loads the name for Topic ID 2 asynchronously; the test waits for "Technology"
        // before using the form.
        waitUntil(() -> text(activity, R.id.editTextTopic).equals("Technology"));
        TextView name = activity.findViewById(R.id.editTextRoomName);
        String invalid = activity.getString(R.string.error_invalid_roomname);

        // An empty name is rejected at once with the invalid-name error.
        activity.findViewById(R.id.buttonNext).performClick();
        assertEquals(invalid, String.valueOf(name.getError()));
        // The old error is cleared so that the next wait can only end on a new error.
        name.setError(null);
        name.setText("stupid fans");
        activity.findViewById(R.id.buttonNext).performClick();
        // This name is also rejected, but only after a wait, and no room row is created.
        waitUntil(() -> name.getError() != null);
        assertEquals(invalid, name.getError().toString());
        assertEquals(0, server.list("rooms").length());

        pickPicture(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPicturePreview).getVisibility());

        name.setText("Night owls");
        ((TextView) activity.findViewById(R.id.editTextRoomDesc)).setText("Late talks");
        // Public and then Private are chosen, so the last choice wins: the label reads Private and
        // the stored mode is 1.
        activity.findViewById(R.id.buttonPublicMode).performClick();
        activity.findViewById(R.id.buttonPrivateMode).performClick();
        assertEquals("Private", text(activity, R.id.textViewRoomMode));
        activity.findViewById(R.id.buttonNext).performClick();
        Intent next = nextScreen(activity);
        assertEquals(RoomCreateInvitesActivity.class.getName(), screen(next));
        // The new room's id comes only from the Room ID extra on the invites screen's intent.
        JSONObject room = row("rooms", "id", next.getIntExtra("Room ID", 0));
        assertEquals("Night owls", room.getString("title"));
        assertEquals("Late talks", room.getString("description"));
        assertEquals(2, room.getInt("topic"));
        assertEquals(1, room.getInt("mode"));
        assertEquals(1, room.getInt("admin"));
        // The photo must be a server image URL and the server must have received a non-empty
        // upload.
        assertTrue(room.getString("photo").startsWith("https://app.example/images/rooms/"));
        assertTrue(server.list("roomImages").getJSONObject(0).getInt("size") > 0);
    }

    @Test
    public void closedPicturePreviewIsNotUploaded() throws Exception {
        signIn(SARA);
        RoomCreateActivity activity = Robolectric.buildActivity(RoomCreateActivity.class).setup().get();
        pickPicture(activity);
        // Closing the preview brings back the picture browser, and the room is then saved with an
        // empty photo field, meaning the picked picture is not sent.
        activity.findViewById(R.id.imageViewClosePreview).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPictureBrowser).getVisibility());
        ((TextView) activity.findViewById(R.id.editTextRoomName)).setText("Cafe Linguists");
        activity.findViewById(R.id.buttonNext).performClick();
        // The next screen starts only once the form has finished, so the row lookup after it sees
        // the saved room.
        nextScreen(activity);
        assertEquals("", row("rooms", "title", "Cafe Linguists").getString("photo"));
    }

    @Test
    public void newRoomInvitesFriendsAndUnsends() throws Exception {
        signIn(SARA);
        // createRoom's second and third arguments are the stored mode and topic; see
        // editFormKeepsTheDescriptionAndSavesTheName, where 0 and 3 read back as "Public" and
        // "Politics".
        int room = createRoom("Night owls", 1, 2);
        RoomCreateInvitesActivity activity = open(RoomCreateInvitesActivity.class, room);
        RecyclerView list = activity.findViewById(R.id.recyclerViewFriendsInvite);
        assertEquals(List.of("Omar", "Lina"), texts(list, 2, R.id.textViewUserName));

        // Inviting Omar stores one invite with receiver 2; once the row has switched to its unsend
        // button, unsending removes the invite.
        row(list, R.id.textViewUserName, "Omar").findViewById(R.id.buttonSendInvite).performClick();
        waitUntil(() -> server.list("roomInvites").length() == 1);
        assertEquals(2, server.list("roomInvites").getJSONObject(0).getInt("receiver"));
        waitUntil(() -> rows(list).get(0).findViewById(R.id.buttonUnSendInvite).getVisibility() == View.VISIBLE);
        rows(list).get(0).findViewById(R.id.buttonUnSendInvite).performClick();
        waitUntil(() -> server.list("roomInvites").length() == 0);

        ((TextView) activity.findViewById(R.id.editTextSearchFriends)).setText("li");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Lina"), texts(list, 1, R.id.textViewUserName));

        activity.findViewById(R.id.viewCreateRoom).performClick();
        Intent chat = nextScreen(activity);
        assertEquals(RoomChatActivity.class.getName(), screen(chat));
        assertEquals(room, chat.getIntExtra("Room ID", 0));
        // Back from this step goes to ManageGroupsActivity rather than the form before it.
        activity.onBackPressed();
        assertEquals(ManageGroupsActivity.class.getName(), screen(nextScreen(activity)));
    }

    @Test
    public void editFormKeepsTheDescriptionAndSavesTheName() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 0, 3);
        RoomUpdateActivity activity = open(RoomUpdateActivity.class, room);
        // The edit form fills itself from the server, so the test waits for the name to appear
        // before reading any field.
        waitUntil(() -> text(activity, R.id.editTextRoomName).equals("Night owls"));
        assertEquals("About Night owls", text(activity, R.id.editTextRoomDesc));
        assertEquals("Politics", text(activity, R.id.editTextTopic));
        assertEquals("Public", text(activity, R.id.textViewRoomMode));

        // A second edit screen, for another room, leaves this one on its own room.
        int other = createRoom("Early birds", 0, 3);
        // A second edit screen for another room must not take over the first one's room: the save
        // below still hits the first room, and the other room keeps "Early birds".
        open(RoomUpdateActivity.class, other);
        ((TextView) activity.findViewById(R.id.editTextRoomName)).setText("Night owls club");
        activity.findViewById(R.id.buttonNext).performClick();
        Intent chat = nextScreen(activity);
        assertEquals(RoomChatActivity.class.getName(), screen(chat));
        assertEquals(room, chat.getIntExtra("Room ID", 0));
        JSONObject saved = row("rooms", "id", room);
        assertEquals("Night owls club", saved.getString("title"));
        // Only the name was edited, so the description, topic and mode keep their loaded values:
        // "About Night owls", 3 and 0.
        assertEquals("About Night owls", saved.getString("description"));
        assertEquals(3, saved.getInt("topic"));
        assertEquals(0, saved.getInt("mode"));
        assertEquals("Early birds", row("rooms", "id", other).getString("title"));
    }

    @Test
    public void formsRecreatedAfterANameErrorStillShowIt() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 0, 3);
        for (Class<? extends Activity> screen : List.of(RoomCreateActivity.class, RoomUpdateActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
                    new Intent(app, screen).putExtra("Room ID", room)).setup();
            // The create form loads nothing, so for it the wait passes at once; the update form
            // waits until the name has loaded, so that clearing the name is not overwritten by the
            // load.
            waitUntil(() -> screen == RoomCreateActivity.class || text(c.get(), R.id.editTextRoomName).length() > 0);
            ((TextView) c.get().findViewById(R.id.editTextRoomName)).setText("");
            c.get().findViewById(R.id.buttonNext).performClick();
            // recreate destroys and rebuilds the activity, and the name error must still show on
            // the new instance.
            c.recreate();
            assertEquals(app.getString(R.string.error_invalid_roomname),
                    String.valueOf(((TextView) c.get().findViewById(R.id.editTextRoomName)).getError()));
        }
    }

    @Test
    public void takingAPictureNeedsOnlyTheCameraPermission() {
        signIn(SARA);
        RoomCreateActivity activity = Robolectric.buildActivity(RoomCreateActivity.class).setup().get();
        // Only CAMERA is granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.buttonBrowse).performClick();
        idle();
        clickInDialog(activity, "DialoguePictureBrowser", R.id.itemTakePic);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Newer Android versions deny the storage permissions without asking.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void manageRoomListsPagesAndRemovesMembers() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 0, 2);
        addMembers(room);
        // Ten guests, ids 10 to 19, are written straight into the server as accepted members; with
        // Omar and Lina the room has 12, so the first page of 10 leaves 2 for the next.
        for (int i = 10; i < 20; i++) {
            server.list("users").put(new JSONObject().put("id", i).put("name", "Guest " + i).put("privatekey", "k" + i));
            server.list("roomMembers").put(new JSONObject().put("id", 100 + i).put("room", room).put("user", i).put("status", "ACCEPTED"));
        }
        ManageRoomActivity activity = open(ManageRoomActivity.class, room);
        Toolbar toolbar = activity.findViewById(R.id.toolbarRoomManager);
        waitUntil(() -> "Manage Night owls".contentEquals(toolbar.getTitle()));
        RecyclerView list = activity.findViewById(R.id.recyclerViewMembers);
        assertEquals(10, texts(list, 10, R.id.textViewUserName).size());
        scrollToEnd(list);
        List<String> all = texts(list, 12, R.id.textViewUserName);
        // After the scroll loads page two, all 12 names are distinct, so the pages do not overlap.
        assertEquals(12, new HashSet<>(all).size());

        // Removing Omar (user 2) shrinks the list from 12 to 11 and deletes his membership on the
        // server.
        row(list, R.id.textViewUserName, "Omar").findViewById(R.id.buttonRemove).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        assertFalse(isMember(room, 2));
        // A row click opens ProfileActivity with that member's User in the "user" extra.
        row(list, R.id.textViewUserName, "Lina").performClick();
        Intent profile = nextScreen(activity);
        assertEquals(ProfileActivity.class.getName(), screen(profile));
        assertEquals("Lina", ((User) profile.getSerializableExtra("user")).getName());

        toolbar.getMenu().performIdentifierAction(R.id.action_update_room, 0);
        assertEquals(RoomUpdateActivity.class.getName(), screen(nextScreen(activity)));
    }

    @Test
    public void deleteRoomRemovesItAndReturnsToTheRooms() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 0, 2);
        addMembers(room);
        ManageRoomActivity activity = open(ManageRoomActivity.class, room);
        ((Toolbar) activity.findViewById(R.id.toolbarRoomManager)).getMenu().performIdentifierAction(R.id.action_delete_room, 0);
        idle();
        clickInDialog(activity, DialogueDeleteRoomFragment.TAG, R.id.buttonDelete);
        Intent next = nextScreen(activity);
        assertEquals(ManageGroupsActivity.class.getName(), screen(next));
        // Going back to the room list clears the screens above it through FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(row("rooms", "id", room));
        // Deleting the room also leaves no member rows on the server.
        assertEquals(0, server.list("roomMembers").length());
    }

    @Test
    public void inviteFriendsToARoomWithSearch() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 0, 2);
        InviteFriendsActivity activity = open(InviteFriendsActivity.class, room);
        Toolbar toolbar = activity.findViewById(R.id.toolbarRoomManager);
        RecyclerView list = activity.findViewById(R.id.recyclerViewInvites);
        assertEquals(List.of("Omar", "Lina"), texts(list, 2, R.id.textViewUserName));
        assertEquals("Invite friends to Night owls", toolbar.getTitle().toString());
        row(list, R.id.textViewUserName, "Lina").findViewById(R.id.buttonSendInvite).performClick();
        waitUntil(() -> server.list("roomInvites").length() == 1);
        // Lina's invite is stored with receiver 3.
        assertEquals(3, server.list("roomInvites").getJSONObject(0).getInt("receiver"));

        ((TextView) activity.findViewById(R.id.editTextSearchFriends)).setText("om");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Omar"), texts(list, 1, R.id.textViewUserName));
    }

    @Test
    public void joinRequestsAreAcceptedAndDeclinedUntilNoneRemain() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 1, 2);
        // Both requests are pending, so both rows appear on the requests screen.
        RoomClient.createJoinRequest(new RoomJoinRequest(room, 1, OMAR, 0));
        RoomClient.createJoinRequest(new RoomJoinRequest(room, 1, LINA, 0));
        RoomRequestsActivity activity = open(RoomRequestsActivity.class, room);
        RecyclerView list = activity.findViewById(R.id.rvRequests);
        assertEquals(List.of("Omar", "Lina"), texts(list, 2, R.id.textViewUserName));

        // With the server stopped, the accept fails and the row shows its buttons again, so the
        // same request can be retried.
        server.stop();
        View omar = row(list, R.id.textViewUserName, "Omar");
        omar.findViewById(R.id.buttonAccept).performClick();
        waitUntil(() -> omar.findViewById(R.id.viewButtons).isShown());
        server.start(Integer.parseInt(ApiClient.baseUrl.replaceAll(".*:(\\d+)/.*", "$1")));
        row(list, R.id.textViewUserName, "Omar").findViewById(R.id.buttonAccept).performClick();
        // The retried accept succeeds, and only Lina's row remains.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(isMember(room, 2));
        row(list, R.id.textViewUserName, "Lina").findViewById(R.id.buttonDecline).performClick();
        // Declining the last request empties the list, and the screen then closes itself.
        waitUntil(activity::isFinishing);
        assertEquals(1, server.list("roomMembers").length());
        // One member row is stored while the room reports a total of 2.
        assertEquals(2, RoomClient.getRoomById(room).getMembersTotal());
    }

    @Test
    public void membersScreenSearchesAndOpensProfiles() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 0, 2);
        addMembers(room);
        // Omar, now a member, views the members screen as a reader and not as the admin.
        signIn(OMAR);
        RoomMembersActivity activity = open(RoomMembersActivity.class, room);
        RecyclerView list = activity.findViewById(R.id.recyclerViewMembers);
        assertEquals(List.of("Omar", "Lina"), texts(list, 2, R.id.textViewUserName));
        ((TextView) activity.findViewById(R.id.editTextSearchFriends)).setText("LIN");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, R.id.textViewUserName, "Lina").performClick();
        assertEquals(ProfileActivity.class.getName(), screen(nextScreen(activity)));
    }

    @Test
    public void answeredRowsLeaveTheirListByIdAfterAReload() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 1, 2);
        RoomClient.createJoinRequest(new RoomJoinRequest(room, 1, OMAR, 0));
        RoomClient.createJoinRequest(new RoomJoinRequest(room, 1, LINA, 0));
        RecyclerView requests = open(RoomRequestsActivity.class, room).findViewById(R.id.rvRequests);
        // a reload done once the server took Omar in lists Lina alone
        var reloaded = RoomClient.getRoomJoinRequests(app, room);
        reloaded.remove(0);
        row(requests, R.id.textViewUserName, "Omar").findViewById(R.id.buttonAccept).performClick();
        ((RoomRequestsAdapter) requests.getAdapter()).load(reloaded);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both the stored status and an idle AsyncTask pool are needed, so that the accept's
        // result has been handled before the list is read.
        waitUntil(() -> row("roomMembers", "user", 2).optString("status").equals("ACCEPTED") && pool.getActiveCount() == 0);
        idle();
        assertEquals(List.of("Lina"), texts(requests, 0, R.id.textViewUserName));

        int club = createRoom("Cafe", 0, 2);
        addMembers(club);
        RecyclerView members = open(ManageRoomActivity.class, club).findViewById(R.id.recyclerViewMembers);
        var reloadedMembers = RoomClient.searchRoomMembers(app, club, "", "");
        // Reversing the reloaded members moves Omar to a different position, so removing him must
        // also work by id and not by position.
        Collections.reverse(reloadedMembers);
        row(members, R.id.textViewUserName, "Omar").findViewById(R.id.buttonRemove).performClick();
        ((RoomManageMembersAdapter) members.getAdapter()).load(reloadedMembers);
        waitUntil(() -> members.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Lina"), texts(members, 1, R.id.textViewUserName));
    }

    @Test
    public void deleteEndingAfterTheDialogClosedStillReturnsToTheRooms() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 0, 2);
        ManageRoomActivity activity = open(ManageRoomActivity.class, room);
        ((Toolbar) activity.findViewById(R.id.toolbarRoomManager)).getMenu().performIdentifierAction(R.id.action_delete_room, 0);
        idle();
        clickInDialog(activity, DialogueDeleteRoomFragment.TAG, R.id.buttonDelete);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogueDeleteRoomFragment.TAG)).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(ManageGroupsActivity.class.getName(), screen(nextScreen(activity)));
        assertNull(row("rooms", "id", room));
    }

    @Test
    public void stoppingTwiceAtTheBottomLoadsTheNextPageOnce() throws Exception {
        signIn(SARA);
        int room = createRoom("Night owls", 0, 2);
        int club = createRoom("Cafe", 0, 2);
        // Fifteen guests, ids 10 to 24, join the first room and become friends of user 1, so every
        // screen has more than one page of ten.
        for (int i = 10; i < 25; i++) {
            server.list("users").put(new JSONObject().put("id", i).put("name", "Guest " + i).put("privatekey", "k" + i));
            server.list("roomMembers").put(new JSONObject().put("id", 100 + i).put("room", room).put("user", i).put("status", "ACCEPTED"));
            server.list("friends").put(new JSONObject().put("user", 1).put("friend", i));
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (Class<? extends Activity> screen : List.of(ManageRoomActivity.class, RoomMembersActivity.class, InviteFriendsActivity.class)) {
            boolean invites = screen == InviteFriendsActivity.class;
            // The invite screen lists friends who are not yet in the room, so it opens the second
            // room, where the guests are not members.
            RecyclerView list = open(screen, invites ? club : room).findViewById(invites ? R.id.recyclerViewInvites : R.id.recyclerViewMembers);
            texts(list, 10, R.id.textViewUserName);
            // Both scrolls happen while this thread holds the server object's lock, so any server
            // work that takes the same lock waits until both have fired.
            synchronized (server) {
                scrollToEnd(list);
                scrollToEnd(list);
            }
            waitUntil(() -> list.getAdapter().getItemCount() > 10 && pool.getActiveCount() == 0);
            idle();
            List<String> names = texts(list, 0, R.id.textViewUserName);
            // The second scroll at the bottom must not load the same page again, so no name
            // appears twice.
            assertEquals(new HashSet<>(names).size(), names.size());
        }
    }
}
