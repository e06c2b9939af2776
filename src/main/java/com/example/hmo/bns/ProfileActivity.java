/*
 * Shows the name and photo of the User passed in the "user" extra on the plain screen layout.
 */
package com.example.hmo.bns;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hmo.bns.models.User;

/** A user's profile ("user"). */
public class ProfileActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        User user = (User) getIntent().getSerializableExtra("user");
        // Without a "user" extra the screen stays as the layout has it, with nothing filled in.
        if (user != null) {
            ((TextView) findViewById(R.id.plainTitle)).setText(user.getName());
            user.putPhoto(this, (ImageView) findViewById(R.id.plainImage), false);
        }
    }
}
