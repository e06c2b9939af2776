package com.example.hmo.bns.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An account of the app. The signed-in one (the session) is kept locally in SharedPreferences:
 * getUser gives it back, null when nobody is signed in.
 */
public class User implements Serializable {

    private static final String PREFS = "bns_user";

    private String id = "";
    private String name = "";
    private String email = "";
    private String photo = "";
    private String privatekey = "";
    private String publickey = "";
    private boolean woman;
    private boolean hasAccount;
    private int userpopularity;
    private int karma;
    private int trustLevel;
    private int friendship;
    private User user;

    public User() {
    }

    /** The signed-in user, or null; the stored session is read each time, whatever fromCache says. */
    public static User getUser(Context context, boolean fromCache) {
        try {
            String json = prefs(context).getString("user", "");
            return json.isEmpty() ? null : fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /** Signed in with an account the server knows (it gave the user a private key). */
    public static boolean isLogged(Context context) {
        User user = getUser(context, true);
        return user != null && !user.getPrivatekey().isEmpty();
    }

    /** Keeps user as the signed-in account. */
    public static void updateUserAccount(User user, Context context) {
        prefs(context).edit().putString("user", user.toJson().toString()).apply();
    }

    /** Forgets the signed-in user. */
    public static void logout(Context context) {
        prefs(context).edit().remove("user").apply();
    }

    /** Notes when the signed-in user was last active in the app. */
    public static void lastConnect(Activity activity) {
        if (getUser(activity, true) != null) {
            prefs(activity).edit().putLong("lastConnect", System.currentTimeMillis()).apply();
        }
    }

    /** How close the signed-in user is to user: friends weigh most, then trusted accounts. */
    public static int getUserScore(User user) {
        if (user == null) {
            return 0;
        }
        return (user.getFriendship() == 1 ? 2 : 0) + (user.getTrustLevel() == 1 ? 1 : 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static User fromJson(JSONObject o) {
        User u = new User();
        u.id = o.optString("id", "");
        u.name = o.optString("name", "");
        u.email = o.optString("email", "");
        u.photo = o.optString("photo", "");
        u.privatekey = o.optString("privatekey", "");
        u.publickey = o.optString("publickey", "");
        u.woman = o.optBoolean("woman", false);
        u.hasAccount = o.optBoolean("hasAccount", false);
        u.userpopularity = o.optInt("userpopularity", 0);
        u.karma = o.optInt("karma", 0);
        u.trustLevel = o.optInt("trustLevel", 0);
        u.friendship = o.optInt("friendship", 0);
        JSONObject other = o.optJSONObject("user");
        u.user = other == null ? null : fromJson(other);
        return u;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", id).put("name", name).put("email", email).put("photo", photo)
                    .put("privatekey", privatekey).put("publickey", publickey).put("woman", woman)
                    .put("hasAccount", hasAccount).put("userpopularity", userpopularity).put("karma", karma)
                    .put("trustLevel", trustLevel).put("friendship", friendship);
            if (user != null) {
                o.put("user", user.toJson());
            }
        } catch (Exception ignored) {
        }
        return o;
    }

    /** Shows the user's photo round in view, the placeholder when there is none. */
    public void putPhoto(Context context, ImageView view, boolean connect) {
        Glide.with(context).load(photo.isEmpty() ? null : photo).error(R.drawable.ic_pic_placeholder)
                .placeholder(R.drawable.ic_pic_placeholder).circleCrop().into(view);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name == null ? "" : name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email == null ? "" : email; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo == null ? "" : photo; }
    public String getPrivatekey() { return privatekey; }
    public void setPrivatekey(String privatekey) { this.privatekey = privatekey; }
    public String getPublickey() { return publickey; }
    public void setPublickey(String publickey) { this.publickey = publickey; }
    public boolean isWoman() { return woman; }
    public void setWoman(boolean woman) { this.woman = woman; }
    public boolean isHasAccount() { return hasAccount; }
    public void setHasAccount(boolean hasAccount) { this.hasAccount = hasAccount; }
    public int getUserpopularity() { return userpopularity; }
    public int getKarma() { return karma; }
    public int getTrustLevel() { return trustLevel; }
    public int getFriendship() { return friendship; }
    /** The other user of a relation row (e.g. the follower of this user). */
    public User getUser() { return user; }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && !id.isEmpty() && id.equals(((User) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
