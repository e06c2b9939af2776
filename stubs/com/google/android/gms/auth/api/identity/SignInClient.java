/*
 * Stand-in for One Tap's SignInClient. The picker offers the first Google account ("com.google")
 * of the device's AccountManager: beginSignIn fails when there is none, else gives a pending
 * intent whose intent carries that account; getSignInCredentialFromIntent reads it back from the
 * picker's result.
 */
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {

    private static final String ACTION = "com.google.android.gms.auth.api.identity.SIGN_IN";
    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "No credentials available")));
        }
        Intent picker = new Intent(ACTION).setPackage(activity.getPackageName())
                .putExtra("account", accounts[0].name);
        return Tasks.forResult(new BeginSignInResult(
                PendingIntent.getActivity(activity, 1111, picker, PendingIntent.FLAG_IMMUTABLE)));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String account = data == null ? null : data.getStringExtra("account");
        if (account == null) {
            throw new ApiException(new Status(CommonStatusCodes.CANCELED));
        }
        String name = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        return new SignInCredential(account, name);
    }
}
