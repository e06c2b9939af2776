package com.example.hmo.bns;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.example.hmo.bns.bnsingup.RegisterFragment;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

/**
 * Base of the screens where a user can sign in. A screen that lays itself out in
 * setcontentviewlayout() gets it called from onCreate; photo results from the camera (1001) and
 * the gallery (1) are handed to putcameraphoto() and selectimg(uri).
 */
public class LoginAppCompatActivity extends MyAppCompatActivity {

    /** Google One Tap: the client and request a subclass builds, and the request code of its result. */
    public SignInClient oneTapClient;
    public BeginSignInRequest signInRequest;
    public static final int REQUEST_ONE_TAP = 1111;
    public FirebaseAuth firebaseAuth;
    private CallbackManager callbackManager;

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

    /** Google sign-in: One Tap's account picker; its result (REQUEST_ONE_TAP) signs the account in. */
    public void googleSignIn(View view) {
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(this, result -> {
                    try {
                        startIntentSenderForResult(result.getPendingIntent().getIntentSender(),
                                REQUEST_ONE_TAP, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("LoginAppCompatActivity", "One Tap: " + e);
                    }
                })
                .addOnFailureListener(this, e -> Log.e("LoginAppCompatActivity", "One Tap: " + e));
    }

    /** Facebook sign-in: the account Facebook signs in is then signed in on the server. */
    public void loginwithfacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                User user = new User();
                user.setEmail(result.getAccessToken().getUserId());
                if (Profile.getCurrentProfile() != null) {
                    user.setName(Profile.getCurrentProfile().getName());
                }
                serverLogin(user);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Tools.showToast(getString(R.string.error_unknown), LoginAppCompatActivity.this);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Signs an account from Google or Facebook in on the server (its e-mail field holds the
     * identity): a known account goes to postLogin, a new one to the profile sheet, which creates it.
     */
    public void serverLogin(User user) {
        new TaskServerLogin(user).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class TaskServerLogin extends AsyncTask<Void, Void, User> {

        private final User user;

        TaskServerLogin(User user) {
            this.user = user;
        }

        @Override
        protected User doInBackground(Void... voids) {
            try {
                return DAOG2.getUserLoging(user);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(User found) {
            if (isFinishing()) {
                return;
            }
            if (found == null) {
                Tools.showToast(getString(R.string.error_noconnection), LoginAppCompatActivity.this);
            } else if (found.getEmail().equals(user.getEmail())) {
                found.setHasAccount(true);
                postLogin(found);
            } else {
                RegisterFragment dialog = new RegisterFragment();
                dialog.user = user;
                dialog.show(getFragmentManager(), "");
            }
        }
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
        if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_ONE_TAP && resultCode == Activity.RESULT_OK && oneTapClient != null) {
            try {
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                User user = new User();
                user.setEmail(credential.getId());
                user.setName(credential.getDisplayName());
                if (credential.getProfilePictureUri() != null) {
                    user.setPhoto(credential.getProfilePictureUri().toString());
                }
                serverLogin(user);
            } catch (Exception e) {
                Log.e("LoginAppCompatActivity", "One Tap: " + e);
            }
            return;
        }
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
