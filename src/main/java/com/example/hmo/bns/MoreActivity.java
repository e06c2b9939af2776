package com.example.hmo.bns;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.hmo.bns.pops.shareApp;
import com.example.hmo.bns.tools.BottomBarAppCompatActivity;

/** The "more" tab; its entry shares the app (the shareApp dialog). */
public class MoreActivity extends BottomBarAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_tab);
        ((TextView) findViewById(R.id.tabTitle)).setText(R.string.tab_more);
        View share = findViewById(R.id.btn_share_app);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(v -> shareApp.getInstance().show(getFragmentManager(), ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        executenotiftask(null);
    }
}
