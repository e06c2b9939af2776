/*
 * Opens the room that a "splashDeepLink" extra points to. When no link is given, or
 * ShareRoom.openSharedRoom returns no intent for it, a plain screen shows the app name and the
 * link text.
 */
package com.example.hmo.bns;

import android.os.Bundle;
import android.widget.TextView;

/** Opens a deep link the app was started with ("splashDeepLink"). */
public class DeepActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra("splashDeepLink");
        // A missing link skips parsing and leaves room null.
        android.content.Intent room = link == null ? null
                : com.example.hmo.bns.rooms.presentation.chat.ShareRoom.openSharedRoom(this, android.net.Uri.parse(link));
        if (room != null) {
            startActivity(room);
            // The screen finishes once the room opens, so Back does not return to it.
            finish();
            return;
        }
        // This is reached when the link is absent or not a shared room.
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.plainTitle)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.plainText)).setText(getIntent().getStringExtra("splashDeepLink"));
    }
}
