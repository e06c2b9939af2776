package com.example.hmo.bns;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** The start screen shown on the way back from a deep link; it goes on to the dashboard. */
public class SplashActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.plainTitle)).setText(R.string.app_name);
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
