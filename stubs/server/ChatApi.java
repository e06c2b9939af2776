/* Stand-in backend: the room chat's calls (messages, live updates, typing, media catalogue, reports). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ChatApi {

    static final int PAGE = 20;
    static final long TYPING_MS = 30_000;
    static final Pattern LINK = Pattern.compile("(https?://|www\\.)[^\\s]+|[a-z0-9.-]+\\.[a-z]{2,}(/[^\\s]*)?", Pattern.CASE_INSENSITIVE);

    static void register(Server s) {
        // a page of the room's messages, newest first, leaving out the ids given
        s.on("getRoomChatMessages", p -> {
            Set<Integer> excluded = ids(p.optString("excluded"));
            List<JSONObject> messages = messages(s, p.getInt("room"));
            JSONArray page = new JSONArray();
            for (int i = messages.size() - 1; i >= 0 && page.length() < PAGE; i--) {
                if (!excluded.contains(messages.get(i).getInt("id"))) {
                    page.put(view(s, messages.get(i), true));
                }
            }
            return page;
        });
        // what changed after message "last": newer messages (oldest first), deleted ids, the
        // others typing in the last 30 s, and for the room's admin the pending join requests
        s.on("getRoomChatRealTimeUpdates", p -> {
            JSONObject me = s.requireCaller(p);
            int room = p.getInt("room");
            JSONArray messages = new JSONArray();
            for (JSONObject m : messages(s, room)) {
                if (m.getInt("id") > p.optInt("last")) {
                    messages.put(view(s, m, true));
                }
            }
            JSONArray deleted = new JSONArray();
            for (JSONObject d : rows(s, "roomMessagesDeleted", room)) {
                deleted.put(d.getInt("message"));
            }
            JSONArray typers = new JSONArray();
            for (JSONObject t : typers(s, room)) {
                if (t.getInt("user") != me.getInt("id")) {
                    typers.put(new JSONObject().put("user", publicUser(s, t.getInt("user"))).put("timing", t.getLong("timing")));
                }
            }
            return new JSONObject().put("newMessages", messages).put("deletedMessages", deleted).put("typers", typers)
                    .put("numberOfJoinRequests", RoomData.isAdmin(s, room, me.getInt("id")) ? RoomData.pendingRequests(s, room) : 0);
        });
        s.on("saveLastSeenMessage", p -> {
            JSONObject me = s.requireCaller(p);
            JSONObject row = row(s, "roomLastSeen", p.getInt("room"), me.getInt("id"));
            row.put("message", Math.max(row.optInt("message"), p.getInt("message")));
            return true;
        });
        // the user typed text in the room now; gives how many are typing
        s.on("addUserToTypingMembers", p -> {
            JSONObject me = s.requireCaller(p);
            row(s, "roomTypers", p.getInt("room"), me.getInt("id")).put("timing", System.currentTimeMillis()).put("text", p.optString("text"));
            return typers(s, p.getInt("room")).size();
        });
        s.on("removeUserFromTypingMembers", p -> {
            removeRow(s, "roomTypers", p.getInt("room"), s.requireCaller(p).getInt("id"));
            return typers(s, p.getInt("room")).size();
        });
        // the catalogue items of one type (1 GIF, 2 sticker, 3 emoji) whose keywords hold keyword
        s.on("searchEmoji", p -> {
            String keyword = p.optString("keyword").trim().toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            JSONArray all = s.list("chatEmojis");
            for (int i = 0; i < all.length(); i++) {
                JSONObject e = all.getJSONObject(i);
                if (e.getInt("type") == p.getInt("type") && e.optString("keywords").toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.put(new JSONObject().put("id", e.getInt("id")).put("type", e.getInt("type")).put("url", e.getString("url")));
                }
            }
            return found;
        });
        // stores a member's message; a sender who may not post gets id -1
        s.on("createMessage", p -> {
            JSONObject me = s.caller(p);
            int room = p.getInt("roomId");
            if (me == null || !RoomData.isMember(s, room, me.getInt("id"))) {
                return new JSONObject().put("id", -1);
            }
            JSONObject in = p.getJSONObject("message");
            String type = in.getString("type");
            boolean media = type.endsWith("PHOTO");
            if (!type.matches("(REPLAY_)?(MESSAGE|LINK|PHOTO)") || (media ? in.optString("media") : in.optString("text")).trim().isEmpty()) {
                throw new IllegalArgumentException("empty or unknown message");
            }
            JSONObject m = new JSONObject().put("id", s.newId()).put("room", room).put("idUser", me.getInt("id"))
                    .put("type", type).put("text", media ? "" : in.optString("text")).put("media", media ? in.optString("media") : "")
                    .put("replayTo", in.optInt("replayTo")).put("createdAt", System.currentTimeMillis());
            if (type.endsWith("LINK")) {
                preview(s, m);
            }
            s.list("roomMessages").put(m);
            removeRow(s, "roomTypers", room, me.getInt("id"));
            return view(s, m, true);
        });
        // its author or the room's admin deletes a message; later updates list its id
        s.on("removeMessage", p -> {
            JSONObject me = s.caller(p);
            int room = p.getInt("room");
            JSONArray all = s.list("roomMessages");
            for (int i = 0; me != null && i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.getInt("id") == p.getInt("message") && m.getInt("room") == room
                        && (m.getInt("idUser") == me.getInt("id") || RoomData.isAdmin(s, room, me.getInt("id")))) {
                    all.remove(i);
                    s.list("roomMessagesDeleted").put(new JSONObject().put("room", room).put("message", m.getInt("id")));
                    return true;
                }
            }
            return false;
        });
        s.on("leaveRoom", p -> RoomData.leave(s, p.getInt("room"), s.requireCaller(p).getInt("id")));
        // a page of the room's members, the admin first, leaving out the ids given
        s.on("getRoomMembers", p -> {
            Set<Integer> excluded = ids(p.optString("excluded"));
            JSONArray page = new JSONArray();
            for (int id : RoomData.members(s, p.getInt("room"))) {
                if (!excluded.contains(id) && page.length() < PAGE) {
                    page.put(publicUser(s, id));
                }
            }
            return page;
        });
        s.on("reportRoom", p -> {
            s.list("roomReports").put(new JSONObject().put("room", p.getInt("room")).put("user", s.requireCaller(p).getInt("id"))
                    .put("time", System.currentTimeMillis()));
            return true;
        });
        s.on("reportRoomMessage", p -> {
            s.list("roomMessageReports").put(new JSONObject().put("message", p.getInt("message")).put("user", s.requireCaller(p).getInt("id"))
                    .put("time", System.currentTimeMillis()));
            return true;
        });
        s.on("getFriends", p -> {
            JSONArray friends = new JSONArray();
            for (int id : RoomData.friends(s, s.requireCaller(p).getInt("id"))) {
                friends.put(publicUser(s, id));
            }
            return friends;
        });
        s.on("forwardRoomMessage", p -> {
            JSONObject me = s.requireCaller(p);
            if (!RoomData.friends(s, me.getInt("id")).contains(p.getInt("friend"))) {
                throw new IllegalArgumentException("not a friend");
            }
            s.list("forwardedMessages").put(new JSONObject().put("from", me.getInt("id")).put("to", p.getInt("friend"))
                    .put("message", p.getInt("message")).put("time", System.currentTimeMillis()));
            return true;
        });
    }


    static JSONObject publicUser(Server s, int id) throws Exception {
        JSONObject u = s.find("users", "id", id);
        return new JSONObject().put("id", String.valueOf(id)).put("name", u == null ? "" : u.optString("name"))
                .put("photo", u == null ? "" : u.optString("photo"));
    }

    static Set<Integer> ids(String csv) {
        Set<Integer> ids = new HashSet<>();
        for (String id : csv.split(",")) {
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    /** The room's messages, oldest first. */
    static List<JSONObject> messages(Server s, int room) throws Exception {
        List<JSONObject> messages = rows(s, "roomMessages", room);
        messages.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
        return messages;
    }

    static JSONObject view(Server s, JSONObject m, boolean withReplay) throws Exception {
        JSONObject v = new JSONObject(m.toString()).put("user", publicUser(s, m.getInt("idUser")));
        JSONObject replay = withReplay && m.optInt("replayTo") > 0 ? s.find("roomMessages", "id", m.optInt("replayTo")) : null;
        if (replay != null) {
            v.put("replay", view(s, replay, false));
        }
        return v;
    }

    /** The link's card, computed from its first link: a news item the server has under that URL gives title and image. */
    static void preview(Server s, JSONObject m) throws Exception {
        Matcher matcher = LINK.matcher(m.getString("text"));
        if (!matcher.find()) {
            m.put("type", m.getString("type").replace("LINK", "MESSAGE"));
            return;
        }
        String link = matcher.group();
        URI uri = new URI(link.matches("(?i)https?://.*") ? link : "http://" + link);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        String domain = host.startsWith("www.") ? host.substring(4) : host;
        String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", "");
        String title = path.isEmpty() ? domain : path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.[a-z]+$", "").replaceAll("[-_]+", " ").trim();
        String image = "";
        JSONObject news = s.find("news", "url", link);
        if (news != null) {
            title = news.optString("title", title);
            image = news.optString("image");
        }
        m.put("linkTitle", title).put("linkDomain", domain).put("linkImage", image)
                .put("linkFavicon", uri.getScheme() + "://" + host + "/favicon.ico");
    }

    /** The rows of list key for the room. */
    static List<JSONObject> rows(Server s, String key, int room) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = s.list(key);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("room") == room) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The row of list key for room and user, made when missing. */
    static JSONObject row(Server s, String key, int room, int user) throws Exception {
        for (JSONObject r : rows(s, key, room)) {
            if (r.getInt("user") == user) {
                return r;
            }
        }
        JSONObject r = new JSONObject().put("room", room).put("user", user);
        s.list(key).put(r);
        return r;
    }

    static void removeRow(Server s, String key, int room, int user) throws Exception {
        JSONArray all = s.list(key);
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).optInt("room") == room && all.getJSONObject(i).optInt("user") == user) {
                all.remove(i);
            }
        }
    }

    /** The room's typers of the last 30 s. */
    static List<JSONObject> typers(Server s, int room) throws Exception {
        List<JSONObject> typers = new ArrayList<>();
        for (JSONObject t : rows(s, "roomTypers", room)) {
            if (System.currentTimeMillis() - t.getLong("timing") <= TYPING_MS) {
                typers.add(t);
            }
        }
        return typers;
    }
}
