/* Stand-in backend: editions, countries, cities and topics, and what the user follows of them. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class OnboardingApi {

    static void register(Server s) {
        // every edition, or those of a country in the country's order
        s.on("getEditions", p -> {
            JSONObject country = s.find("countries", "id", p.optInt("country"));
            if (country == null) {
                return s.list("editions");
            }
            JSONArray out = new JSONArray();
            JSONArray ids = country.getJSONArray("editions");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject e = s.find("editions", "id", ids.getInt(i));
                if (e != null) {
                    out.put(e);
                }
            }
            return out;
        });
        // every country, or those having an edition (listed with that edition)
        s.on("getCountries", p -> {
            int edition = p.optInt("edition");
            JSONArray out = new JSONArray();
            for (JSONObject c : s.all("countries")) {
                if (edition == 0) {
                    out.put(c);
                } else if (contains(c.getJSONArray("editions"), edition)) {
                    out.put(new JSONObject(c.toString()).put("edition", edition));
                }
            }
            return out;
        });
        // an edition's topics, each with its followers counted
        s.on("getTopics", p -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : s.all("topics")) {
                if (t.optInt("edition") == p.optInt("edition")) {
                    out.put(new JSONObject(t.toString()).put("followers", follows(s, "topic", t.getInt("id")).size()));
                }
            }
            return out;
        });
        // a country's cities whose name starts with search, by name, at most 20
        s.on("searchCities", p -> {
            String search = p.optString("search").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : s.all("cities")) {
                if (c.optInt("local") == p.optInt("local") && c.getString("name").toLowerCase(Locale.ROOT).startsWith(search)) {
                    found.add(c);
                }
            }
            found.sort((a, b) -> a.optString("name").compareToIgnoreCase(b.optString("name")));
            return new JSONArray(found.subList(0, Math.min(20, found.size())));
        });
        s.on("getCityByName", p -> {
            for (JSONObject c : s.all("cities")) {
                if (c.getString("name").equalsIgnoreCase(p.optString("name")) && c.optString("country").equalsIgnoreCase(p.optString("country"))) {
                    return c;
                }
            }
            return null;
        });
        s.on("followTopic", p -> follow(s, "topic", "topics", p.getInt("topic"), p));
        s.on("followCity", p -> follow(s, "city", "cities", p.getInt("city"), p));
        // the cities a user follows in a country
        s.on("getFollowedCities", p -> {
            JSONArray out = new JSONArray();
            String key = p.optString("privatekey");
            if (key.isEmpty()) {
                return out;
            }
            for (JSONObject f : s.all("follows")) {
                JSONObject city = s.find("cities", "id", f.optInt("id"));
                if (f.optString("type").equals("city") && f.optString("key").equals(key)
                        && city != null && city.optInt("local") == p.optInt("local")) {
                    out.put(city);
                }
            }
            return out;
        });
        // the user's edition, country, followed topics and cities, one record per key
        s.on("updateUserServerPreferences", p -> {
            if (s.find("editions", "id", p.optInt("edition")) == null) {
                throw new IllegalArgumentException("unknown edition");
            }
            JSONObject prefs = s.find("serverPreferences", "privatekey", p.optString("privatekey"));
            if (prefs == null) {
                prefs = new JSONObject().put("privatekey", p.optString("privatekey"));
                s.list("serverPreferences").put(prefs);
            }
            prefs.put("edition", p.optInt("edition")).put("local", p.optInt("local"))
                    .put("topics", p.optJSONArray("topics") == null ? new JSONArray() : p.getJSONArray("topics"))
                    .put("cities", p.optJSONArray("cities") == null ? new JSONArray() : p.getJSONArray("cities"));
            return true;
        });
    }

    /** Adds or removes the key's follow of an existing topic or city; gives its followers count. */
    private static int follow(Server s, String type, String list, int id, JSONObject p) throws Exception {
        if (s.find(list, "id", id) == null) {
            throw new IllegalArgumentException("unknown " + type);
        }
        String key = p.optString("privatekey");
        JSONArray follows = s.list("follows");
        for (int i = follows.length() - 1; i >= 0; i--) {
            JSONObject f = follows.getJSONObject(i);
            if (f.optString("type").equals(type) && f.optInt("id") == id && f.optString("key").equals(key)) {
                follows.remove(i);
            }
        }
        if (p.optBoolean("follow")) {
            follows.put(new JSONObject().put("type", type).put("id", id).put("key", key));
        }
        return follows(s, type, id).size();
    }

    private static List<JSONObject> follows(Server s, String type, int id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : s.all("follows")) {
            if (f.optString("type").equals(type) && f.optInt("id") == id) {
                out.add(f);
            }
        }
        return out;
    }


    private static boolean contains(JSONArray a, int value) {
        for (int i = 0; i < a.length(); i++) {
            if (a.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }
}
