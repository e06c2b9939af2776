/* Stand-in for the Facebook SDK's Profile: the signed-in Facebook user. */
package com.facebook;

public class Profile {

    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Only stored in a field here; the SDK also caches and broadcasts the change.
     */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
