package com.example.hmo.bns;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hmo.bns.commons.ApiClient;
import com.example.hmo.bns.data.DBS;

/** Base of the app's screens: opens the local store and the server client for them. */
public class MyAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClient.init(this);
        DBS.getInstance(this);
    }
}
