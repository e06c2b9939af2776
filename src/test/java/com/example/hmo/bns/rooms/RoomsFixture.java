package com.example.hmo.bns.rooms;

import static com.example.hmo.bns.Waits.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.TestServer;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.CreateRoomRequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Server;

/**
 * The rooms tests' world: the server stand-in with Sara (1) and Omar (2), friends in data.json,
 * and Lina (3), Sara's friend, added here; rooms made through the app's client.
 */
public abstract class RoomsFixture {

    protected static final String SARA = "k-sara-0001";
    protected static final String OMAR = "k-omar-0002";
    protected static final String LINA = "k-lina-0003";

    protected Application app;
    protected Server server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The view-model factory keeps the first test's Application in a static; the form's view
        // model must get this test's one.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        server = TestServer.start();
        server.list("users").put(new JSONObject().put("id", 3).put("name", "Lina").put("photo", "")
                .put("privatekey", LINA).put("publickey", "p-lina-0003"));
        server.list("friends").put(new JSONObject().put("user", 1).put("friend", 3));
    }

    @After
    public void stopServer() {
        server.stop();
        User.logout(app);
    }

    /** Signs in the user of a private key, as the app keeps it. */
    protected void signIn(String privateKey) {
        JSONObject user = server.find("users", "privatekey", privateKey);
        User.updateUserAccount(User.fromJson(user), app);
    }

    /** The signed-in user makes a room through the app's client; gives its id. */
    protected int createRoom(String title, int mode, int topic) {
        User me = User.getUser(app, true);
        return Integer.parseInt(RoomClient.createRoom(app,
                new CreateRoomRequestBody(me.getId(), title, "About " + title, topic, mode, "")));
    }

    protected JSONObject row(String key, String field, Object value) {
        return server.find(key, field, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen an activity started next (a picker asked for by action is passed over). */
    protected static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            while (next[0] == null || next[0].getComponent() == null) {
                if ((next[0] = shadowOf(activity).getNextStartedActivity()) == null) {
                    return false;
                }
            }
            return true;
        });
        return next[0];
    }

    protected static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** All the rows of a list, laid out at once, when it holds at least min of them. */
    protected static List<View> rows(RecyclerView list, int min) throws InterruptedException {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min);
        return rows(list);
    }

    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** The texts of a view id in the rows of a list. */
    protected static List<String> texts(RecyclerView list, int min, int textId) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list, min)) {
            TextView t = row.findViewById(textId);
            if (t != null && t.getVisibility() == View.VISIBLE) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    protected static View row(RecyclerView list, int textId, String text) throws InterruptedException {
        for (View row : rows(list, 1)) {
            TextView t = row.findViewById(textId);
            if (t != null && t.getText().toString().equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Scrolls a list to its last row and lets it come to rest, as a user reaching the end. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        list.smoothScrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps a view of the dialog fragment shown under tag. */
    protected static void clickInDialog(FragmentActivity activity, String tag, int viewId) {
        activity.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(viewId).performClick();
    }

    /** Whether the user is a member (not merely asking to be) of the room on the server. */
    protected boolean isMember(int room, int user) throws Exception {
        for (JSONObject m : all("roomMembers")) {
            if (m.getInt("room") == room && m.getInt("user") == user && m.getString("status").equals("ACCEPTED")) {
                return true;
            }
        }
        return false;
    }

    protected List<JSONObject> all(String key) throws Exception {
        JSONArray a = server.list(key);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            items.add(a.getJSONObject(i));
        }
        return items;
    }
}
