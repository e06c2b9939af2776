package com.example.hmo.bns.tools;

import android.app.Activity;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;

/** Keeps the signed-in user's ban state up to date; a banned user can no longer react (Tools.canreact). */
public class Banned {

    /** Asks the server whether the signed-in user is banned and keeps the answer. */
    public static void autoCheck(final Activity activity) {
        final User user = User.getUser(activity, true);
        if (user == null) {
            return;
        }
        new BackgroundTask(activity) {
            boolean banned;
            boolean known;

            @Override
            public void doInBackground() {
                try {
                    banned = DAOG2.isUserBanned(user);
                    known = true;
                } catch (Exception e) {
                }
            }

            @Override
            public void onPostExecute() {
                if (!known) {
                    return;
                }
                boolean wasBanned = !Tools.canreact(activity);
                Tools.prefs(activity).edit().putBoolean("banned", banned).apply();
                if (banned && !wasBanned) {
                    Tools.showToast(activity.getString(R.string.banned_account), activity);
                }
            }
        }.execute();
    }
}
