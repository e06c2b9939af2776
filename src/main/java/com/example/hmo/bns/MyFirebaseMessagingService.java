/*
 * Turns push data into notifications. A "news" key holds the news as JSON, and its notification
 * opens NewsVideoActivity. A "room" key holds a numeric id, and its notification opens
 * ManageGroupsActivity unless that room is already in currentGroupConversations. Each message goes
 * through notify, which builds the channel, the pending intent and the notification.
 */
package com.example.hmo.bns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.example.hmo.bns.models.News;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Push messages: a news item ("news", the news as JSON) is shown as a notification that opens it;
 * a room message ("room", its id) too, unless that room's notification is already up.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /** Ids of the rooms whose notification is up; opening the room's chat clears its id. */
    public static ArrayList<Integer> currentGroupConversations = new ArrayList<>();

    /**
     * The channel id used for every notification posted here.
     */
    private static final String CHANNEL = "news";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Bad JSON or a non-numeric room id throws, and the message is dropped without a
        // notification.
        try {
            if (data.containsKey("news")) {
                News news = News.fromJson(new JSONObject(data.get("news")));
                Intent intent = new Intent(this, NewsVideoActivity.class);
                intent.putExtra("news", news);
                // "notification" tells the read screen it was opened from a push.
                intent.putExtra("notification", "ok");
                // The news id becomes the notification id, so a second push of the same news
                // replaces the first.
                notify(news.getId(), news.getTitle(), data.get("body"), intent);
            } else if (data.containsKey("room")) {
                int room = Integer.parseInt(data.get("room"));
                // A room that already has a notification up gets no second one until its id is
                // removed.
                if (currentGroupConversations.contains(room)) return;
                notify(room, data.get("title"), data.get("body"), new Intent(this, ManageGroupsActivity.class));
                // The id is recorded only after notify returns, so a failed post leaves the room
                // free for the next message.
                currentGroupConversations.add(room);
            }
        } catch (Exception ignored) {
        }
    }

    private void notify(int id, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating an existing channel again leaves it as it is,
        // so calling this on every message is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The intent is started from outside an activity, so it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id is used as the request code, so each notification gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the newest extras for a reused id.
        PendingIntent pending = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With auto-cancel, tapping removes the notification.
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build());
    }
}
