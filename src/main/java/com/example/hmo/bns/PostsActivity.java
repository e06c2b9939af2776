/*
 * Shows the news tab on the shared tab layout and refreshes the counts on each resume.
 */
package com.example.hmo.bns;

import android.os.Bundle;
import android.widget.TextView;

import com.example.hmo.bns.tools.BottomBarAppCompatActivity;

/** The news tab. */
public class PostsActivity extends BottomBarAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_tab);
        ((TextView) findViewById(R.id.tabTitle)).setText(R.string.tab_news);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // null means this tab hands no side menu to the count fetch.
        executenotiftask(null);
    }
}
