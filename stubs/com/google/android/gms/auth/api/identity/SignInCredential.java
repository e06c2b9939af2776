/* Stand-in for One Tap's SignInCredential: the Google account the user picked. */
package com.google.android.gms.auth.api.identity;

import android.net.Uri;

public class SignInCredential {

    private final String id;
    private final String displayName;

    SignInCredential(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** The account's e-mail address. */
    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getProfilePictureUri() {
        return null;
    }
}
