package com.example.hmo.bns.readnews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NewsTopicActivity;
import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.TestServer;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Server;

/** Opens the read-news screen the way the app does (a row of a topic's news) against the server stand-in. */
abstract class ReadNewsBase {

    Server server;
    ActivityController<NewsVideoActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopAll() {
        try {
            controller.get().stopThread();
        } catch (Exception ignored) {
        }
        try {
            server.stop();
        } catch (Exception ignored) {
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background work run until done holds (at most 20 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(done.getAsBoolean());
    }

    /** Taps the news' row in the list of its topic and opens the screen it starts. */
    NewsVideoActivity open(int topicId, int newsId) throws Exception {
        return read(row(topicId, newsId));
    }

    NewsVideoActivity read(Intent intent) {
        controller = Robolectric.buildActivity(NewsVideoActivity.class, intent).setup();
        return controller.get();
    }

    /** The intent that tapping the news' row in the list of its topic starts. */
    Intent row(int topicId, int newsId) throws Exception {
        Topic topic = new Topic();
        topic.setId(topicId);
        NewsTopicActivity list = Robolectric.buildActivity(NewsTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsTopicActivity.class).putExtra("topic", topic)).setup().get();
        RecyclerView rows = list.findViewById(R.id.newsListRecyclerView);
        waitFor(() -> rows.getAdapter() != null && rowOf(rows, newsId) != null);
        rowOf(rows, newsId).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private View rowOf(RecyclerView rows, int newsId) {
        String title = server.find("news", "id", newsId).optString("title");
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 20000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.title_news);
            if (t != null && t.getText().toString().equals(title)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The comments the screen shows, in order. */
    static List<Comment> shown(NewsVideoActivity a) {
        return ((CommentAdapter) ((RecyclerView) a.findViewById(R.id.commentsRecycler)).getAdapter()).mDataset;
    }

    /** Signs user (of data.json) in on this device. */
    void signIn(int userId) throws Exception {
        User.updateUserAccount(User.fromJson(server.find("users", "id", userId)), RuntimeEnvironment.getApplication());
    }
}
