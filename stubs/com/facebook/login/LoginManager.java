/*
 * Stand-in for the Facebook SDK's LoginManager. The login screen offers the device's Facebook
 * account (AccountManager type "com.facebook.auth.login"): logInWithReadPermissions starts it for
 * result (request 64206); its result, handed to the CallbackManager, signs that account in
 * (onSuccess, with Profile.getCurrentProfile() set), or ends in onCancel / onError.
 */
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("account") == null) {
                callback.onError(new FacebookException("No Facebook account"));
            } else {
                String account = data.getStringExtra("account");
                String id = String.valueOf(Math.abs((long) account.hashCode()));
                Profile.setCurrentProfile(new Profile(id,
                        account.contains("@") ? account.substring(0, account.indexOf('@')) : account));
                callback.onSuccess(new LoginResult(new AccessToken("token:" + id, id)));
            }
            return true;
        });
    }

    /**
     * Unlike the SDK, which opens Facebook's own login screen or browser, this stub starts an
     * activity of this app with action com.facebook.LOGIN, carrying the first device account of
     * type com.facebook.auth.login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.facebook.auth.login");
        Intent login = new Intent("com.facebook.LOGIN").setPackage(activity.getPackageName());
        if (accounts.length > 0) {
            login.putExtra("account", accounts[0].name);
        }
        activity.startActivityForResult(login, REQUEST_CODE);
    }
}
