/* Stand-in backend: the users' calls (accounts, sign-in, preferences). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class UsersApi {

    static void register(Server s) {
        // the account whose e-mail (a phone number for phone sign-in) is given; email "" when none
        s.on("getUserLoging", p -> {
            String email = p.optString("email");
            JSONObject user = email.isEmpty() ? null : s.find("users", "email", email);
            return user == null ? new JSONObject().put("email", "") : new JSONObject(user.toString());
        });
        // creates the account of an e-mail, or updates its profile; gives the account with its keys
        s.on("createmyAccount", p -> {
            String email = p.optString("email");
            if (email.isEmpty()) {
                throw new IllegalArgumentException("email required");
            }
            JSONObject user = s.find("users", "email", email);
            if (user == null) {
                user = new JSONObject().put("id", s.newId()).put("email", email)
                        .put("privatekey", UUID.randomUUID().toString()).put("publickey", UUID.randomUUID().toString());
                s.list("users").put(user);
            }
            user.put("name", p.optString("name")).put("photo", p.optString("photo")).put("woman", p.optBoolean("woman"));
            return new JSONObject(user.toString());
        });
        // "1": another account has the name, "bad": it holds a word of the "badwords" list, else "0"
        s.on("checkExistusername", p -> {
            String name = p.optString("name").trim().toLowerCase();
            JSONArray users = s.list("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.optString("name").trim().toLowerCase().equals(name)
                        && !u.optString("privatekey").equals(p.optString("privatekey"))) {
                    return "1";
                }
            }
            JSONArray bad = s.list("badwords");
            for (int i = 0; i < bad.length(); i++) {
                if (name.contains(bad.getString(i).toLowerCase())) {
                    return "bad";
                }
            }
            return "0";
        });
        // keeps a base64 image; gives the URL it is served under
        s.on("uploadimageUser", p -> s.storeImage("userImages", p.optString("image"), "users"));
        s.on("saveSourceInstall", p -> {
            s.list("installSources").put(new JSONObject().put("privatekey", p.optString("privatekey"))
                    .put("source", p.optString("source")).put("type", p.optInt("type")));
            return true;
        });
        // the country (local) saved for the key, with the user's edition; null when none
        s.on("getUserCountryLanguage", p -> {
            JSONObject prefs = s.find("serverPreferences", "privatekey", p.optString("privatekey"));
            JSONObject country = prefs == null ? null : s.find("countries", "id", prefs.optInt("local"));
            return country == null ? null : new JSONObject(country.toString()).put("edition", prefs.optInt("edition"));
        });
        s.on("updateUserCountryLanguage", p -> {
            if (s.find("users", "privatekey", p.optString("privatekey")) == null) {
                return false;
            }
            JSONObject prefs = s.find("serverPreferences", "privatekey", p.optString("privatekey"));
            if (prefs == null) {
                prefs = new JSONObject().put("privatekey", p.optString("privatekey"));
                s.list("serverPreferences").put(prefs);
            }
            prefs.put("local", p.optInt("local")).put("edition", p.optInt("edition"));
            return true;
        });
        // counts the app's actions by name; gives the name's total
        s.on("trackAction", p -> {
            JSONObject counts = s.data.optJSONObject("trackedActions");
            if (counts == null) {
                counts = new JSONObject();
                s.data.put("trackedActions", counts);
            }
            String name = p.optString("name");
            counts.put(name, counts.optInt(name) + p.optInt("count", 1));
            return counts.getInt(name);
        });
    }
}
