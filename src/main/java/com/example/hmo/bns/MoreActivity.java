/*
 * Lays out the "more" tab on the layout shared by the tabs. It shows two entries, one for sharing
 * the app and one for changing the country, and refreshes the counts on each resume.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.hmo.bns.pops.shareApp;
import com.example.hmo.bns.tools.BottomBarAppCompatActivity;

/** The "more" tab; its entries share the app (the shareApp dialog) and change the country. */
public class MoreActivity extends BottomBarAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_tab);
        ((TextView) findViewById(R.id.tabTitle)).setText(R.string.tab_more);
        View share = findViewById(R.id.btn_share_app);
        // Both buttons are set visible here, because the tab layout is shared with the other tabs.
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(v -> shareApp.getInstance().show(getFragmentManager(), ""));
        View country = findViewById(R.id.btn_change_country);
        country.setVisibility(View.VISIBLE);
        // "Setting" goes to SelectCountryActivity, which hands it to its CountryEditionAdapter.
        country.setOnClickListener(v -> startActivity(new Intent(this, SelectCountryActivity.class).putExtra("sourceActivity", "Setting")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // null is passed because this tab has no side menu to hand over.
        executenotiftask(null);
    }
}
