/*
 * Shows the name and photo of the Source passed in the "source" extra on the plain screen layout.
 */
package com.example.hmo.bns;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.models.Source;

/** A news source's profile ("source"). */
public class SourceProfileActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        Source source = (Source) getIntent().getSerializableExtra("source");
        // With no "source" extra the layout is left unfilled.
        if (source != null) {
            ((TextView) findViewById(R.id.plainTitle)).setText(source.getName());
            // Glide fetches the photo off the main thread and sets it into the image view when it
            // arrives.
            Glide.with(this).load(source.getPhoto()).into((ImageView) findViewById(R.id.plainImage));
        }
    }
}
