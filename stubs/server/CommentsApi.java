/*
 * Stand-in backend: comments of news ("comments" {id, news, subcomment (the comment replied to, 0
 * for none), realSubComment, user, text, image, temps (ms), likes, dislikes}), the users writing
 * one now ("typing" {id, news, subcomment, user, time}), reactions to comments
 * ("commentReactions" {comment, user, type}), comment photos ("commentImages") and bans (a user's
 * "banned" flag).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

class CommentsApi {

    /** A user counts as typing for this long after the last keystroke news. */
    static final long TYPING_MS = 15000;

    static void register(Server s) {
        // every comment and reply of a news item, oldest first
        s.on("getNewsComments", p -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : s.all("comments")) {
                if (c.optInt("news") == p.getInt("news")) out.put(comment(s, c));
            }
            return out;
        });
        // the comments of a news item not in "loaded", and who is writing one now
        s.on("getTypingNewsComments", p -> {
            Set<Integer> loaded = new HashSet<>();
            JSONArray ids = p.optJSONArray("loaded");
            for (int i = 0; ids != null && i < ids.length(); i++) loaded.add(ids.getInt(i));
            JSONArray comments = new JSONArray();
            for (JSONObject c : s.all("comments")) {
                if (c.optInt("news") == p.getInt("news") && !loaded.contains(c.getInt("id"))) comments.put(comment(s, c));
            }
            JSONArray typing = new JSONArray();
            long now = System.currentTimeMillis();
            for (JSONObject t : s.all("typing")) {
                if (t.optInt("news") == p.getInt("news") && now - t.optLong("time") < TYPING_MS) {
                    typing.put(new JSONObject().put("id", t.getInt("id")).put("tmp", true).put("news", t.getInt("news"))
                            .put("subcomment", t.optInt("subcomment")).put("user", author(s, t.optInt("user"))));
                }
            }
            return new JSONObject().put("comments", comments).put("typing", typing);
        });
        // the caller starts (typing true) or stops writing on a news item
        s.on("setTyping", p -> {
            JSONObject me = s.requireCaller(p);
            JSONArray typing = s.list("typing");
            for (int i = typing.length() - 1; i >= 0; i--) {
                JSONObject t = typing.getJSONObject(i);
                if (t.optInt("news") == p.getInt("news") && t.optInt("user") == me.getInt("id")) typing.remove(i);
            }
            if (p.optBoolean("typing")) {
                typing.put(new JSONObject().put("id", s.newId()).put("news", p.getInt("news")).put("subcomment", p.optInt("subcomment"))
                        .put("user", me.getInt("id")).put("time", System.currentTimeMillis()));
            }
            return true;
        });
        // stores a comment, or a reply to a comment of the same news; the writer stops typing
        s.on("addComment", p -> {
            JSONObject me = s.requireCaller(p);
            if (me.optBoolean("banned")) throw new IllegalArgumentException("banned");
            if (s.find("news", "id", p.getInt("newsId")) == null) throw new IllegalArgumentException("unknown news");
            String text = p.optString("text").trim();
            if (text.isEmpty() && p.optString("image").isEmpty()) throw new IllegalArgumentException("empty comment");
            int parent = p.optInt("subcomment");
            if (parent != 0) {
                JSONObject c = s.find("comments", "id", parent);
                if (c == null || c.optInt("news") != p.getInt("newsId") || c.optInt("subcomment") != 0) {
                    throw new IllegalArgumentException("unknown comment");
                }
            }
            JSONObject c = new JSONObject().put("id", s.newId()).put("news", p.getInt("newsId")).put("subcomment", parent)
                    .put("realSubComment", p.optInt("realSubComment")).put("user", me.getInt("id")).put("text", text)
                    .put("image", p.optString("image")).put("temps", System.currentTimeMillis()).put("likes", 0).put("dislikes", 0);
            s.list("comments").put(c);
            JSONArray typing = s.list("typing");
            for (int i = typing.length() - 1; i >= 0; i--) {
                if (typing.getJSONObject(i).optInt("user") == me.getInt("id")) typing.remove(i);
            }
            return comment(s, c);
        });
        // the caller's like (type 1) or dislike (0) of a comment replaces their previous one
        s.on("likeComment", p -> {
            JSONObject me = s.requireCaller(p);
            JSONObject c = s.find("comments", "id", p.getInt("comment"));
            if (c == null) throw new IllegalArgumentException("unknown comment");
            JSONArray reactions = s.list("commentReactions");
            for (int i = reactions.length() - 1; i >= 0; i--) {
                JSONObject r = reactions.getJSONObject(i);
                if (r.optInt("comment") == c.getInt("id") && r.optInt("user") == me.getInt("id")) {
                    String field = r.optInt("type") == 1 ? "likes" : "dislikes";
                    c.put(field, Math.max(0, c.optInt(field) - 1));
                    reactions.remove(i);
                }
            }
            int type = p.getInt("type");
            reactions.put(new JSONObject().put("comment", c.getInt("id")).put("user", me.getInt("id")).put("type", type));
            String field = type == 1 ? "likes" : "dislikes";
            c.put(field, c.optInt(field) + 1);
            return comment(s, c);
        });
        // keeps a base64 comment photo; gives the URL it is served under
        s.on("uploadimage", p -> s.storeImage("commentImages", p.optString("image"), "comments"));
        s.on("isUserBanned", p -> s.requireCaller(p).optBoolean("banned"));
    }

    /** A comment as the app reads it, its author written out. */
    private static JSONObject comment(Server s, JSONObject c) throws Exception {
        JSONObject out = new JSONObject(c.toString());
        out.put("newsId", c.optInt("news")).put("temps", String.valueOf(c.optLong("temps"))).put("user", author(s, c.optInt("user")));
        return out;
    }

    /** A user as others see them (no keys). */
    private static JSONObject author(Server s, int id) throws Exception {
        JSONObject u = s.find("users", "id", id);
        JSONObject out = new JSONObject().put("id", id);
        if (u != null) {
            for (String k : new String[]{"name", "photo", "email", "userpopularity", "karma", "trustLevel"}) {
                if (u.has(k)) out.put(k, u.get(k));
            }
        }
        return out;
    }


}
