package com.example.hmo.bns.util;

import android.app.NotificationManager;
import android.content.Context;

/** App-wide helpers around system services. */
public class ApplicationUtil {

    /** Removes the shown notification of a room's conversation (posted with the room id as its id). */
    public static void cancelNotification(Context context, int roomId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(roomId);
        }
    }
}
