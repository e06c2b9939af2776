/*
 * Shows the stored signed-in user's name, e-mail and photo on the plain screen layout.
 */
package com.example.hmo.bns;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hmo.bns.models.User;

/** The signed-in user's own profile details. */
public class Profile_Details_Activity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        // This reads the user stored on the device, not an extra.
        User user = User.getUser(this, true);
        // With nobody signed in, the layout is left unfilled.
        if (user != null) {
            ((TextView) findViewById(R.id.plainTitle)).setText(user.getName());
            ((TextView) findViewById(R.id.plainText)).setText(user.getEmail());
            user.putPhoto(this, (ImageView) findViewById(R.id.plainImage), false);
        }
    }
}
