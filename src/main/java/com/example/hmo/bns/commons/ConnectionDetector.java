/*
 * Checks that the device has an active network that is connected. It throws
 * NotConnectedException("offline") when there is none, when it is not connected, or when no
 * ConnectivityManager is available, so it never returns false.
 */
package com.example.hmo.bns.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    public static boolean isConnectedToInternet(Context context) throws NotConnectedException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new NotConnectedException("offline");
        }
        return true;
    }
}
