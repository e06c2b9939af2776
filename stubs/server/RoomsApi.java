/*
 * Stand-in backend: the rooms' calls (rooms, topics of rooms, members, invites, join requests).
 * Its data: "roomTopics" {id, name, image}; "rooms" {id, title, description, photo, admin (user
 * id), topic, mode (1 private, 0 public), created}; "roomMembers" {id, room, user, status PENDING
 * (a join request) or ACCEPTED (a member), time}, the admin being no row of it; "roomInvites" {id,
 * room, sender, receiver, time}; "friends" {user, friend}, one row a friendship. The caller is the
 * user of the "privatekey" parameter.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class RoomsApi {

    static final int PAGE = 10;

    static void register(Server s) {
        s.on("getRoomTopics", p -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : s.all("roomTopics")) {
                a.put(t);
            }
            return a;
        });
        // the topics with the most rooms first
        s.on("getRoomTopicsSorted", p -> {
            List<JSONObject> topics = s.all("roomTopics");
            topics.sort(Comparator.comparingInt((JSONObject t) -> -count(s, "rooms", "topic", t.optInt("id")))
                    .thenComparing(t -> t.optString("name")));
            return new JSONArray(topics);
        });
        // a name of 3 to 40 characters without a word of the "badwords" list
        s.on("groupNameValidation", p -> validName(s, p.optString("name")));
        s.on("createRoom", p -> {
            JSONObject user = s.caller(p);
            if (user == null || !validName(s, p.optString("name"))
                    || !String.valueOf(user.optInt("id")).equals(p.optString("userId"))) {
                return "-1";
            }
            JSONObject room = new JSONObject().put("id", s.newId()).put("admin", user.optInt("id"))
                    .put("created", System.currentTimeMillis());
            s.list("rooms").put(room);
            save(s, room, p, "");
            return String.valueOf(room.getInt("id"));
        });
        // an empty photo keeps the current one
        s.on("updateRoom", p -> {
            JSONObject room = s.find("rooms", "id", p.optInt("room"));
            if (room == null || !isAdmin(s, p, room) || !validName(s, p.optString("name"))) {
                return "-1";
            }
            save(s, room, p, p.optString("currentPhoto"));
            return String.valueOf(room.getInt("id"));
        });
        s.on("getRoomById", p -> {
            JSONObject room = s.find("rooms", "id", p.optInt("room"));
            return room == null ? null : room(s, room);
        });
        s.on("removeRoom", p -> {
            JSONObject room = s.find("rooms", "id", p.optInt("room"));
            if (room == null || !isAdmin(s, p, room)) {
                return false;
            }
            int id = room.getInt("id");
            removeWhere(s, "rooms", o -> o.optInt("id") == id);
            removeWhere(s, "roomMembers", o -> o.optInt("room") == id);
            removeWhere(s, "roomInvites", o -> o.optInt("room") == id);
            return true;
        });
        s.on("getRooms", p -> rooms(s, s.caller(p), "", p.optString("excluded")));
        s.on("searchRooms", p -> rooms(s, s.caller(p), p.optString("keyword"), p.optString("excluded")));

        // the rooms the caller is not in (the caller's requests to them with them)
        s.on("getUserExploreRooms", p -> {
            JSONObject user = s.caller(p);
            JSONArray a = new JSONArray();
            for (JSONObject room : newest(s)) {
                JSONObject member = membership(s, room.optInt("id"), user);
                if (user != null && room.optInt("admin") != user.optInt("id")
                        && (member == null || "PENDING".equals(member.optString("status")))) {
                    a.put(joinState(s, room, member));
                }
            }
            return a;
        });
        // a page of the topic's rooms not the caller's, with the caller's join state
        s.on("getUserJoinRequestsByTopic", p -> {
            JSONObject user = s.caller(p);
            Set<Integer> excluded = ids(p.optString("excluded"));
            JSONArray a = new JSONArray();
            for (JSONObject room : newest(s)) {
                if (a.length() < PAGE && user != null && room.optInt("topic") == p.optInt("topic")
                        && room.optInt("admin") != user.optInt("id") && !excluded.contains(room.optInt("id"))) {
                    a.put(joinState(s, room, membership(s, room.optInt("id"), user)));
                }
            }
            return a;
        });
        // a public room is joined at once, a private one gets a pending request; invites to it are answered
        s.on("createJoinRequest", p -> {
            JSONObject user = s.caller(p);
            JSONObject room = s.find("rooms", "id", p.optInt("room"));
            if (user == null || room == null || room.optInt("admin") == user.optInt("id")) {
                throw new IllegalArgumentException("no such room to join");
            }
            JSONObject member = membership(s, room.getInt("id"), user);
            if (member == null) {
                member = new JSONObject().put("id", s.newId()).put("room", room.getInt("id"))
                        .put("user", user.getInt("id")).put("time", System.currentTimeMillis())
                        .put("status", room.optInt("mode") == 0 ? "ACCEPTED" : "PENDING");
                s.list("roomMembers").put(member);
            }
            int roomId = room.getInt("id");
            int userId = user.getInt("id");
            removeWhere(s, "roomInvites", o -> o.optInt("room") == roomId && o.optInt("receiver") == userId);
            return new JSONObject().put("id", member.getInt("id")).put("room", roomId).put("status", member.getString("status"));
        });
        // cancels a join request or leaves the room
        s.on("removeJoinRequest", p -> removeWhere(s, "roomMembers", o -> o.optInt("id") == p.optInt("id")) > 0);
        s.on("getRoomJoinRequests", p -> {
            JSONObject room = s.find("rooms", "id", p.optInt("room"));
            JSONArray a = new JSONArray();
            if (room != null && isAdmin(s, p, room)) {
                for (JSONObject m : s.all("roomMembers")) {
                    if (m.optInt("room") == room.optInt("id") && "PENDING".equals(m.optString("status"))) {
                        a.put(new JSONObject().put("id", m.getInt("id")).put("room", m.getInt("room"))
                                .put("time", m.optLong("time")).put("user", user(s, m.optInt("user"))));
                    }
                }
            }
            return a;
        });
        s.on("acceptJoinRequest", p -> {
            JSONObject request = pendingRequest(s, p);
            if (request == null) {
                return false;
            }
            request.put("status", "ACCEPTED");
            return true;
        });
        s.on("declineJoinRequest", p -> {
            JSONObject request = pendingRequest(s, p);
            return request != null && removeWhere(s, "roomMembers", o -> o == request) > 0;
        });

        s.on("searchRoomMembers", p -> {
            String keyword = p.optString("keyword").trim().toLowerCase(Locale.ROOT);
            Set<Integer> excluded = ids(p.optString("excluded"));
            JSONArray a = new JSONArray();
            for (JSONObject m : s.all("roomMembers")) {
                JSONObject user = s.find("users", "id", m.optInt("user"));
                if (a.length() < PAGE && user != null && m.optInt("room") == p.optInt("room")
                        && "ACCEPTED".equals(m.optString("status")) && !excluded.contains(user.optInt("id"))
                        && user.optString("name").toLowerCase(Locale.ROOT).contains(keyword)) {
                    a.put(user(s, user.optInt("id")));
                }
            }
            return a;
        });
        s.on("removeMember", p -> {
            JSONObject user = s.find("users", "publickey", p.optString("member"));
            return user != null && removeWhere(s, "roomMembers", o -> o.optInt("room") == p.optInt("room")
                    && o.optInt("user") == user.optInt("id") && "ACCEPTED".equals(o.optString("status"))) > 0;
        });
        // the admin, then the first members
        s.on("getRoomDemoMembers", p -> {
            JSONObject room = s.find("rooms", "id", p.optInt("room"));
            JSONArray a = new JSONArray();
            if (room != null) {
                a.put(user(s, room.optInt("admin")));
                for (JSONObject m : s.all("roomMembers")) {
                    if (a.length() < 5 && m.optInt("room") == room.optInt("id") && "ACCEPTED".equals(m.optString("status"))) {
                        a.put(user(s, m.optInt("user")));
                    }
                }
            }
            return a;
        });

        // the caller's friends not in the room, with whether the caller invited them; paged when asked
        s.on("searchUserFriendsInvites", p -> {
            JSONObject user = s.caller(p);
            JSONObject room = s.find("rooms", "id", p.optInt("room"));
            String keyword = p.optString("keyword").trim().toLowerCase(Locale.ROOT);
            Set<Integer> excluded = ids(p.optString("excluded"));
            JSONArray a = new JSONArray();
            if (user == null || room == null) {
                return a;
            }
            for (int friendId : RoomData.friends(s, user.getInt("id"))) {
                JSONObject friend = s.find("users", "id", friendId);
                JSONObject member = membership(s, room.getInt("id"), friend);
                if ((!p.optBoolean("paged") || a.length() < PAGE) && friend != null && !excluded.contains(friendId)
                        && friendId != room.optInt("admin") && (member == null || !"ACCEPTED".equals(member.optString("status")))
                        && friend.optString("name").toLowerCase(Locale.ROOT).contains(keyword)) {
                    a.put(new JSONObject().put("user", user(s, friendId)).put("owner", room.optInt("admin"))
                            .put("sent", invite(s, room.getInt("id"), user.getInt("id"), friendId) != null));
                }
            }
            return a;
        });
        s.on("sendFriendInvite", p -> {
            JSONObject user = s.caller(p);
            JSONObject friend = s.find("users", "publickey", p.optString("friend"));
            JSONObject room = s.find("rooms", "id", p.optInt("room"));
            if (user == null || friend == null || room == null || !RoomData.friends(s, user.getInt("id")).contains(friend.getInt("id"))) {
                throw new IllegalArgumentException("no such friend or room");
            }
            JSONObject invite = invite(s, room.getInt("id"), user.getInt("id"), friend.getInt("id"));
            if (invite == null) {
                invite = new JSONObject().put("id", s.newId()).put("room", room.getInt("id")).put("sender", user.getInt("id"))
                        .put("receiver", friend.getInt("id")).put("time", System.currentTimeMillis());
                s.list("roomInvites").put(invite);
            }
            return invite(s, invite);
        });
        s.on("unSendFriendInvite", p -> {
            JSONObject user = s.caller(p);
            JSONObject friend = s.find("users", "publickey", p.optString("friend"));
            return user != null && friend != null && removeWhere(s, "roomInvites", o -> o.optInt("room") == p.optInt("room")
                    && o.optInt("sender") == user.optInt("id") && o.optInt("receiver") == friend.optInt("id")) > 0;
        });
        s.on("getUserInvites", p -> {
            JSONObject user = s.caller(p);
            JSONArray a = new JSONArray();
            for (JSONObject invite : s.all("roomInvites")) {
                if (user != null && invite.optInt("receiver") == user.optInt("id")) {
                    a.put(invite(s, invite));
                }
            }
            return a;
        });
        // the caller, receiver of the invite, becomes a member
        s.on("acceptRoomInvite", p -> {
            JSONObject invite = myInvite(s, p);
            if (invite == null) {
                return false;
            }
            removeWhere(s, "roomInvites", o -> o == invite);
            JSONObject user = s.caller(p);
            JSONObject member = membership(s, invite.getInt("room"), user);
            if (member == null) {
                member = new JSONObject().put("id", s.newId()).put("room", invite.getInt("room"))
                        .put("user", user.getInt("id")).put("time", System.currentTimeMillis());
                s.list("roomMembers").put(member);
            }
            member.put("status", "ACCEPTED");
            return true;
        });
        s.on("declineRoomInvite", p -> {
            JSONObject invite = myInvite(s, p);
            return invite != null && removeWhere(s, "roomInvites", o -> o == invite) > 0;
        });
    }

    private interface Test {
        boolean test(JSONObject o);
    }


    private static int removeWhere(Server s, String key, Test test) {
        JSONArray a = s.list(key);
        int removed = 0;
        for (int i = a.length() - 1; i >= 0; i--) {
            if (test.test(a.optJSONObject(i))) {
                a.remove(i);
                removed++;
            }
        }
        return removed;
    }

    private static int count(Server s, String key, String field, int value) {
        int n = 0;
        for (JSONObject o : s.all(key)) {
            n += o.optInt(field) == value ? 1 : 0;
        }
        return n;
    }

    private static Set<Integer> ids(String csv) {
        Set<Integer> ids = new HashSet<>();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    private static boolean isAdmin(Server s, JSONObject p, JSONObject room) {
        JSONObject user = s.caller(p);
        return user != null && user.optInt("id") == room.optInt("admin");
    }

    private static boolean validName(Server s, String name) {
        String n = name.trim().toLowerCase(Locale.ROOT);
        if (n.length() < 3 || n.length() > 40) {
            return false;
        }
        for (int i = 0; i < s.list("badwords").length(); i++) {
            if (n.contains(s.list("badwords").optString(i).toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    /** Stores the form's fields on room; a base64 photo is kept and served under a URL. */
    private static void save(Server s, JSONObject room, JSONObject p, String currentPhoto) throws Exception {
        String photo = currentPhoto;
        if (!p.optString("photo").trim().isEmpty()) {
            photo = s.storeImage("roomImages", p.optString("photo"), "rooms");
        }
        room.put("title", p.optString("name").trim()).put("description", p.optString("desc"))
                .put("topic", p.optInt("topic", -1)).put("mode", p.optInt("mode", 1)).put("photo", photo);
    }

    /** A user as others see it, without the private key. */
    static JSONObject user(Server s, int id) throws Exception {
        JSONObject u = s.find("users", "id", id);
        JSONObject o = new JSONObject().put("id", String.valueOf(id));
        if (u != null) {
            o.put("name", u.optString("name")).put("photo", u.optString("photo")).put("publickey", u.optString("publickey"));
        }
        return o;
    }

    static JSONObject room(Server s, JSONObject room) throws Exception {
        int members = 1;
        for (JSONObject m : s.all("roomMembers")) {
            members += m.optInt("room") == room.optInt("id") && "ACCEPTED".equals(m.optString("status")) ? 1 : 0;
        }
        return new JSONObject(room.toString()).put("members", members);
    }

    /** The rooms, the newest first. */
    private static List<JSONObject> newest(Server s) {
        List<JSONObject> rooms = s.all("rooms");
        rooms.sort(Comparator.comparingInt((JSONObject r) -> -r.optInt("id")));
        return rooms;
    }

    /** The user's request to join the room or membership of it, or null. */
    private static JSONObject membership(Server s, int roomId, JSONObject user) {
        for (JSONObject m : s.all("roomMembers")) {
            if (user != null && m.optInt("room") == roomId && m.optInt("user") == user.optInt("id")) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject joinState(Server s, JSONObject room, JSONObject member) throws Exception {
        return new JSONObject().put("group", room(s, room)).put("sent", member != null)
                .put("accepted", member != null && "ACCEPTED".equals(member.optString("status")))
                .put("request", member == null ? 0 : member.optInt("id"));
    }

    /**
     * A page of the user's rooms (MY), the rooms the user is a member of (JOIN) and the others
     * (EXPLORE) whose title holds keyword, leaving out the excluded room ids; a section's title row
     * comes before the section's first room.
     */
    private static JSONArray rooms(Server s, JSONObject user, String keyword, String excludedCsv) throws Exception {
        if (user == null) {
            throw new IllegalArgumentException("not signed in");
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        Set<Integer> excluded = ids(excludedCsv);
        String[] types = {"MY", "JOIN", "EXPLORE"};
        JSONArray page = new JSONArray();
        int shown = 0;
        for (String type : types) {
            boolean first = true;
            for (JSONObject room : newest(s)) {
                JSONObject member = membership(s, room.optInt("id"), user);
                String roomType = room.optInt("admin") == user.optInt("id") ? "MY"
                        : member != null && "ACCEPTED".equals(member.optString("status")) ? "JOIN" : "EXPLORE";
                if (!roomType.equals(type) || !room.optString("title").toLowerCase(Locale.ROOT).contains(k)) {
                    continue;
                }
                if (shown < PAGE && !excluded.contains(room.optInt("id"))) {
                    if (first) {
                        page.put(new JSONObject().put("type", "TITLE_" + type));
                    }
                    page.put(new JSONObject().put("type", type).put("group", room(s, room)));
                    shown++;
                }
                first = false;
            }
        }
        return page;
    }

    private static JSONObject invite(Server s, int roomId, int senderId, int receiverId) {
        for (JSONObject invite : s.all("roomInvites")) {
            if (invite.optInt("room") == roomId && invite.optInt("sender") == senderId && invite.optInt("receiver") == receiverId) {
                return invite;
            }
        }
        return null;
    }

    private static JSONObject invite(Server s, JSONObject invite) throws Exception {
        return new JSONObject().put("id", invite.getInt("id")).put("group", room(s, s.find("rooms", "id", invite.getInt("room"))))
                .put("sender", user(s, invite.getInt("sender"))).put("time", invite.optLong("time")).put("status", "PENDING");
    }

    /** The caller's invite of the "id" parameter, or null. */
    private static JSONObject myInvite(Server s, JSONObject p) {
        JSONObject user = s.caller(p);
        JSONObject invite = s.find("roomInvites", "id", p.optInt("id"));
        return user == null || invite == null || invite.optInt("receiver") != user.optInt("id") ? null : invite;
    }

    /** The pending request of the "id" parameter in a room of the caller, or null. */
    private static JSONObject pendingRequest(Server s, JSONObject p) {
        JSONObject request = s.find("roomMembers", "id", p.optInt("id"));
        JSONObject room = request == null ? null : s.find("rooms", "id", request.optInt("room"));
        return room == null || !isAdmin(s, p, room) || !"PENDING".equals(request.optString("status")) ? null : request;
    }
}
