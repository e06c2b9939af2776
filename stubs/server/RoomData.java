/*
 * Stand-in backend: reads of the rooms' data ("rooms", "roomMembers", "friends"; see RoomsApi)
 * shared by the rooms' and the chat's calls.
 */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class RoomData {

    static boolean isAdmin(Server s, int roomId, int userId) {
        JSONObject room = s.find("rooms", "id", roomId);
        return room != null && room.optInt("admin") == userId;
    }

    /** The room's admin, then its members. */
    static List<Integer> members(Server s, int roomId) {
        List<Integer> ids = new ArrayList<>();
        JSONObject room = s.find("rooms", "id", roomId);
        if (room != null) {
            ids.add(room.optInt("admin"));
            for (JSONObject m : s.all("roomMembers")) {
                if (m.optInt("room") == roomId && "ACCEPTED".equals(m.optString("status"))) {
                    ids.add(m.optInt("user"));
                }
            }
        }
        return ids;
    }

    static boolean isMember(Server s, int roomId, int userId) {
        return members(s, roomId).contains(userId);
    }

    static int pendingRequests(Server s, int roomId) {
        int n = 0;
        for (JSONObject m : s.all("roomMembers")) {
            n += m.optInt("room") == roomId && "PENDING".equals(m.optString("status")) ? 1 : 0;
        }
        return n;
    }

    /** A member (not the admin) leaves the room. */
    static boolean leave(Server s, int roomId, int userId) {
        for (int i = s.list("roomMembers").length() - 1; i >= 0; i--) {
            JSONObject m = s.list("roomMembers").optJSONObject(i);
            if (m.optInt("room") == roomId && m.optInt("user") == userId && "ACCEPTED".equals(m.optString("status"))) {
                s.list("roomMembers").remove(i);
                return true;
            }
        }
        return false;
    }

    static List<Integer> friends(Server s, int userId) {
        List<Integer> friends = new ArrayList<>();
        for (JSONObject f : s.all("friends")) {
            if (f.optInt("user") == userId) {
                friends.add(f.optInt("friend"));
            } else if (f.optInt("friend") == userId) {
                friends.add(f.optInt("user"));
            }
        }
        return friends;
    }
}
