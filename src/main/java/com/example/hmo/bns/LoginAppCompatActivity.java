package com.example.hmo.bns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.example.hmo.bns.models.User;

/**
 * Base of the screens where a user can sign in. A screen that lays itself out in
 * setcontentviewlayout() gets it called from onCreate; photo results from the camera (1001) and
 * the gallery (1) are handed to putcameraphoto() and selectimg(uri).
 */
public class LoginAppCompatActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setcontentviewlayout();
    }

    /** Lays the screen out; screens that lay themselves out in onCreate leave it empty. */
    public void setcontentviewlayout() {
    }

    /** Keeps the signed-in user. */
    public void postLogin(User user) {
        User.updateUserAccount(user, this);
    }

    public void startLogin() {
    }

    /** A photo was taken by the camera (request 1001). */
    public void putcameraphoto() {
    }

    /** An image was picked from the gallery (request 1). */
    public void selectimg(Uri uri) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1001) {
            putcameraphoto();
        } else if (requestCode == 1 && data != null) {
            selectimg(data.getData());
        }
    }
}
