/*
 * Shows a prompt asking the user to sign up: the toolbar's navigation icon goes back, and the
 * sign-up button opens SignUpActivity with a fade transition.
 */
package com.example.hmo.bns.rooms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.bnsingup.SignUpActivity;

public class PleaseSignupActivity extends MyAppCompatActivity {

    private Toolbar toolbar;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_please_signup);

        this.button = findViewById(R.id.buttonSignUp);
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(this::onBackClicked);
        this.button.setOnClickListener(this::onSignUpClicked);
    }
    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSignUpClicked(View view) {
        goToSigning();
    }
    public void goToSigning(){
        // The "fromrooms" extra marks that sign-up was opened from here. Any exception while
        // launching is swallowed, so the user simply stays on this screen.
        try {
            final Intent intent = new Intent(PleaseSignupActivity.this, SignUpActivity.class);
            intent.putExtra("fromrooms", "ok");
            startActivity(intent);
            // Called right after startActivity so the fade pair replaces the default transition.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } catch (Exception ex) {

        }
    }

}
