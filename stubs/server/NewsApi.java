/*
 * Stand-in backend: news ("news" {id, title, url, image, temps (ms), topic, source, edition, video,
 * keywords, likes, dislikes}, "sources"), the topics' news and data, the dashboard (counts of the
 * user's unread "notifications" {user, type notification|message|ticket|room, read} and pending
 * "friendRequests" {from, to}, and the video news), follows of users ("follows" type user), likes
 * of posts ("postLikes") and news tracking ("newsTracking").
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class NewsApi {

    static final int PAGE = 10;

    static void register(Server s) {
        s.on("dashboardData", p -> {
            JSONObject me = user(s, p, false);
            JSONObject out = new JSONObject();
            for (String type : new String[]{"notification", "message", "ticket", "room"}) {
                int n = 0;
                for (JSONObject o : s.all("notifications")) {
                    if (me != null && o.optInt("user") == me.getInt("id") && type.equals(o.optString("type")) && !o.optBoolean("read")) n++;
                }
                out.put(type.equals("room") ? "unreadroommsg" : type + "s", n);
            }
            int requests = 0;
            for (JSONObject r : s.all("friendRequests")) {
                if (me != null && r.optInt("to") == me.getInt("id")) requests++;
            }
            out.put("friends", requests);
            JSONArray videos = new JSONArray();
            for (JSONObject n : newest(s, p.optInt("edition"))) {
                if (n.optBoolean("video") && videos.length() < PAGE) videos.put(news(s, n));
            }
            return out.put("videos", videos);
        });
        // a page of a topic's news, newest first, whose title holds search
        s.on("getNewsTopic", p -> {
            List<JSONObject> found = new ArrayList<>();
            String search = p.optString("search").toLowerCase();
            for (JSONObject n : newest(s, 0)) {
                if (n.optInt("topic") == p.getInt("topic") && n.optString("title").toLowerCase().contains(search)) found.add(n);
            }
            // the page starts after the news with id "after" (0: at the start)
            int start = 0;
            for (int i = 0; i < found.size(); i++) {
                if (found.get(i).optInt("id") == p.optInt("after")) start = i + 1;
            }
            JSONArray page = new JSONArray();
            for (int i = start; i < found.size() && page.length() < PAGE; i++) {
                page.put(news(s, found.get(i)));
            }
            return page;
        });
        // a topic with its news count, followers and views (its own plus its news' views)
        s.on("getTopicData", p -> {
            JSONObject topic = s.find("topics", "id", p.getInt("topic"));
            if (topic == null) throw new IllegalArgumentException("unknown topic");
            int nbrnews = 0, views = topic.optInt("views"), followers = 0;
            for (JSONObject n : s.all("news")) {
                if (n.optInt("topic") != topic.getInt("id")) continue;
                nbrnews++;
                views += n.optInt("views");
            }
            for (JSONObject f : s.all("follows")) {
                if ("topic".equals(f.optString("type")) && f.optInt("id") == topic.getInt("id")) followers++;
            }
            return new JSONObject(topic.toString()).put("nbrnews", nbrnews).put("views", views).put("followers", followers);
        });
        s.on("getLatestNews", p -> {
            JSONArray out = new JSONArray();
            for (JSONObject n : newest(s, p.optInt("edition"))) {
                if (out.length() < PAGE) out.put(news(s, n));
            }
            return out;
        });
        // adds or removes the follow of a user; gives the user's followers count
        s.on("followUser", p -> {
            user(s, p, true);
            int id = Integer.parseInt(p.getString("user"));
            if (s.find("users", "id", id) == null) throw new IllegalArgumentException("unknown user");
            String key = p.getString("privatekey");
            JSONArray follows = s.list("follows");
            int count = 0;
            for (int i = follows.length() - 1; i >= 0; i--) {
                JSONObject f = follows.getJSONObject(i);
                if (!"user".equals(f.optString("type")) || f.optInt("id") != id) continue;
                if (f.optString("key").equals(key)) follows.remove(i);
                else count++;
            }
            if (p.optBoolean("follow")) {
                follows.put(new JSONObject().put("type", "user").put("id", id).put("key", key));
                count++;
            }
            return count;
        });
        // a pending request from the caller to a user who is not yet a friend; once only
        s.on("sendFriendRequest", p -> {
            JSONObject me = user(s, p, true);
            int to = Integer.parseInt(p.getString("user"));
            if (s.find("users", "id", to) == null || to == me.getInt("id")) throw new IllegalArgumentException("unknown user");
            for (JSONObject f : s.all("friends")) {
                if ((f.optInt("user") == to && f.optInt("friend") == me.getInt("id")) || (f.optInt("friend") == to && f.optInt("user") == me.getInt("id"))) {
                    throw new IllegalArgumentException("already friends");
                }
            }
            for (JSONObject r : s.all("friendRequests")) {
                if (r.optInt("from") == me.getInt("id") && r.optInt("to") == to) return true;
            }
            s.list("friendRequests").put(new JSONObject().put("from", me.getInt("id")).put("to", to));
            return true;
        });
        // like 1 adds the caller's like of a post, 0 removes it; gives the post's likes
        s.on("likePost", p -> {
            String key = user(s, p, true).getString("privatekey");
            JSONArray likes = s.list("postLikes");
            int count = 0;
            for (int i = likes.length() - 1; i >= 0; i--) {
                JSONObject l = likes.getJSONObject(i);
                if (l.optInt("post") != p.getInt("post")) continue;
                if (l.optString("key").equals(key)) likes.remove(i);
                else count++;
            }
            if (p.optInt("like") == 1) {
                likes.put(new JSONObject().put("post", p.getInt("post")).put("key", key));
                count++;
            }
            return count;
        });
        s.on("trackNews", p -> {
            if (s.find("news", "id", p.getInt("news")) == null) throw new IllegalArgumentException("unknown news");
            s.list("newsTracking").put(new JSONObject().put("news", p.getInt("news")).put("action", p.getInt("action"))
                    .put("key", p.optString("privatekey")));
            return true;
        });
        // ---- read-news screen: reactions (type 1 like, 0 dislike), shares, views and reads are counted on the news ----
        s.on("likeNews", p -> countNews(s, p, p.optInt("type") == 1 ? "likes" : "dislikes", 1));
        s.on("unlikeNews", p -> countNews(s, p, p.optInt("type") == 1 ? "likes" : "dislikes", -1));
        s.on("partageNews", p -> countNews(s, p, "shares", 1));
        s.on("trackuserNews", p -> countNews(s, p, "views", 1));
        s.on("trackClickContinueReading", p -> countNews(s, p, "sourceClicks", 1));
        s.on("userReadNews", p -> {
            JSONObject me = user(s, p, false);
            s.list("newsReads").put(new JSONObject().put("news", p.getInt("news")).put("user", me == null ? 0 : me.getInt("id")));
            return countNews(s, p, "reads", 1);
        });
        // who watches a (live) news now: the caller's last heartbeat time
        s.on("saveWatchingNow", p -> {
            JSONObject me = user(s, p, true);
            JSONObject w = null;
            for (JSONObject o : s.all("watchingNow")) {
                if (o.optInt("news") == p.getInt("news") && o.optInt("user") == me.getInt("id")) w = o;
            }
            if (w == null) {
                w = new JSONObject().put("news", p.getInt("news")).put("user", me.getInt("id"));
                s.list("watchingNow").put(w);
            }
            w.put("time", System.currentTimeMillis());
            return true;
        });
        // the other news of the source, newest first
        s.on("getRelatedNewsList", p -> {
            JSONArray out = new JSONArray();
            for (JSONObject n : newest(s, 0)) {
                if (n.optInt("source") == p.optInt("source") && n.optInt("id") != p.getInt("news") && out.length() < PAGE) out.put(news(s, n));
            }
            return out;
        });
    }

    /** Adds by to the news' counter field (never below 0); gives the new value. */
    private static int countNews(Server s, JSONObject p, String field, int by) throws Exception {
        user(s, p, false);
        JSONObject n = s.find("news", "id", p.getInt("news"));
        if (n == null) throw new IllegalArgumentException("unknown news");
        n.put(field, Math.max(0, n.optInt(field) + by));
        return n.getInt(field);
    }

    /** The caller (by privatekey); null without a key unless required. */
    private static JSONObject user(Server s, JSONObject p, boolean required) {
        return required || !p.optString("privatekey").isEmpty() ? s.requireCaller(p) : null;
    }

    /** The news of an edition (every edition for 0), newest first. */
    private static List<JSONObject> newest(Server s, int edition) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : s.all("news")) {
            if (edition == 0 || n.optInt("edition") == edition) out.add(n);
        }
        out.sort((a, b) -> Long.compare(b.optLong("temps"), a.optLong("temps")));
        return out;
    }

    /** A news item as the app reads it: its topic and source written out. */
    private static JSONObject news(Server s, JSONObject n) throws Exception {
        JSONObject out = new JSONObject(n.toString()).put("temps", String.valueOf(n.optLong("temps")));
        JSONObject topic = s.find("topics", "id", n.optInt("topic"));
        out.put("topic", new JSONObject().put("id", n.optInt("topic")).put("title", topic == null ? "" : topic.optString("title")));
        JSONObject source = s.find("sources", "id", n.optInt("source"));
        out.put("source", source == null ? new JSONObject().put("id", n.optInt("source")) : source);
        return out;
    }

}
