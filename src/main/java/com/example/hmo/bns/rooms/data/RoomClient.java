package com.example.hmo.bns.rooms.data;

import android.content.Context;

import com.example.hmo.bns.commons.ApiClient;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.model.BnEmoji;
import com.example.hmo.bns.rooms.model.CreateRoomRequestBody;
import com.example.hmo.bns.rooms.model.FriendInvite;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.GroupChatRealTime;
import com.example.hmo.bns.rooms.model.GroupJoinRequest;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.GroupPendingJoinRequest;
import com.example.hmo.bns.rooms.model.InviteRequest;
import com.example.hmo.bns.rooms.model.MessageRequestBody;
import com.example.hmo.bns.rooms.model.RoomFriendInvite;
import com.example.hmo.bns.rooms.model.RoomInviteRequest;
import com.example.hmo.bns.rooms.model.RoomInviteStatus;
import com.example.hmo.bns.rooms.model.RoomJoinRequest;
import com.example.hmo.bns.rooms.model.RoomJoinResponse;
import com.example.hmo.bns.rooms.model.Topic;
import com.example.hmo.bns.rooms.presentation.groups.RoomManage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms' server calls. The screens call them in the background and catch nothing: a failed
 * call gives null, an empty list, false or "-1" as each method says. Calls made for the signed-in
 * user send its private key.
 */
public class RoomClient {

    private interface Parser<T> {
        T parse(JSONObject o) throws JSONException;
    }

    /** The signed-in user's key, "" when nobody is signed in. */
    private static String key(Context context) {
        User user = context == null ? null : User.getUser(context, true);
        return user == null ? "" : user.getPrivatekey();
    }

    /** Parameters of a call made for the signed-in user. */
    private static JSONObject me(Context context) throws JSONException {
        return new JSONObject().put("privatekey", key(context));
    }

    private static <T> List<T> list(Object result, Parser<T> parser) throws JSONException {
        List<T> items = new ArrayList<>();
        if (result instanceof JSONArray) {
            JSONArray a = (JSONArray) result;
            for (int i = 0; i < a.length(); i++) {
                items.add(parser.parse(a.getJSONObject(i)));
            }
        }
        return items;
    }

    /** The list answer of a call, or an empty list when it fails. */
    private static <T> List<T> listOrEmpty(String name, JSONObject params, Parser<T> parser) {
        try {
            return list(ApiClient.call(name, params), parser);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** The list answer of a call, or null when it fails. */
    private static <T> List<T> listOrNull(String name, JSONObject params, Parser<T> parser) {
        try {
            return list(ApiClient.call(name, params), parser);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isTrue(String name, JSONObject params) {
        try {
            return Boolean.TRUE.equals(ApiClient.call(name, params));
        } catch (Exception e) {
            return false;
        }
    }

    private static InviteRequest invite(JSONObject o) {
        return new InviteRequest(o.optInt("id"), Group.fromJson(o.optJSONObject("group")),
                User.fromJson(o.optJSONObject("sender")), o.optLong("time"),
                RoomInviteStatus.valueOf(o.optString("status", "PENDING")));
    }

    public static Boolean groupNameValidation(String name) {
        try {
            return isTrue("groupNameValidation", new JSONObject().put("name", name));
        } catch (JSONException e) {
            return false;
        }
    }

    /** The new room's id as text, "-1" when it could not be made. */
    public static String createRoom(Context context, CreateRoomRequestBody body) {
        try {
            return String.valueOf(ApiClient.call("createRoom", body.toJson().put("privatekey", key(context))));
        } catch (Exception e) {
            return "-1";
        }
    }

    /** The room's id as text, "-1" when it could not be saved; an empty photo keeps currentPhotoUrl. */
    public static String updateRoom(Context context, CreateRoomRequestBody body, String currentPhotoUrl) {
        try {
            return String.valueOf(ApiClient.call("updateRoom", body.toJson()
                    .put("privatekey", key(context)).put("currentPhoto", currentPhotoUrl == null ? "" : currentPhotoUrl)));
        } catch (Exception e) {
            return "-1";
        }
    }

    public static List<Topic> getTopics(Context context) {
        return listOrEmpty("getRoomTopics", new JSONObject(), Topic::fromJson);
    }

    /** The topics, the busiest first. */
    public static List<Topic> getTopicsSorted(Context context) {
        return listOrEmpty("getRoomTopicsSorted", new JSONObject(), Topic::fromJson);
    }

    /** The room, null when there is none or the call fails. */
    public static Group getRoomById(int roomId) {
        try {
            Object result = ApiClient.call("getRoomById", new JSONObject().put("room", roomId));
            return result instanceof JSONObject ? Group.fromJson((JSONObject) result) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A page of the user's rooms, joined rooms and rooms to explore; null when the call fails. */
    public static List<RoomManage> getRooms(Context context, String excludedIds) {
        try {
            return listOrNull("getRooms", me(context).put("excluded", excludedIds), RoomManage::fromJson);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A page of the rooms whose title holds keyword; null when the call fails. */
    public static List<RoomManage> searchRooms(Context context, String keyword, String excludedIds) {
        try {
            return listOrNull("searchRooms", me(context).put("keyword", keyword).put("excluded", excludedIds),
                    RoomManage::fromJson);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The pending invites to the user. */
    public static List<InviteRequest> geUserInvites(Context context) {
        try {
            return listOrEmpty("getUserInvites", me(context), RoomClient::invite);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** Accepts an invite: the user becomes a member of the room. */
    public static Boolean acceptPublicRoomInvite(Context context, int requestId, String senderPublicKey, int roomId) {
        try {
            return isTrue("acceptRoomInvite", me(context).put("id", requestId)
                    .put("sender", senderPublicKey).put("room", roomId));
        } catch (JSONException e) {
            return false;
        }
    }

    public static Boolean declinePublicRoomInvite(int requestId, Context context, String senderPublicKey, int roomId) {
        try {
            return isTrue("declineRoomInvite", me(context).put("id", requestId)
                    .put("sender", senderPublicKey).put("room", roomId));
        } catch (JSONException e) {
            return false;
        }
    }

    public static Boolean declinePrivateRoomInvite(int requestId, Context context, String senderPublicKey, int roomId) {
        return declinePublicRoomInvite(requestId, context, senderPublicKey, roomId);
    }

    /** Joins a public room at once or asks to join a private one; null when the call fails. */
    public static RoomJoinResponse createJoinRequest(RoomJoinRequest request) {
        try {
            Object result = ApiClient.call("createJoinRequest", request.toJson());
            return result instanceof JSONObject ? RoomJoinResponse.fromJson((JSONObject) result) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Cancels a join request, or leaves the room when it was accepted. */
    public static Boolean removeJoinRequest(int requestId) {
        try {
            return isTrue("removeJoinRequest", new JSONObject().put("id", requestId));
        } catch (JSONException e) {
            return false;
        }
    }

    private static RoomFriendInvite friendInvite(JSONObject o) {
        return new RoomFriendInvite(User.fromJson(o.optJSONObject("user")), o.optInt("owner"), o.optBoolean("sent"));
    }

    /** All the user's friends who are not in the room, with whether the user invited them. */
    public static List<RoomFriendInvite> getUserFriendsInvites(Context context, int roomId) {
        return searchUserFriendsInvites(context, roomId, "", "", false);
    }

    /** A page of those friends whose name holds keyword, leaving out the excluded user ids. */
    public static List<RoomFriendInvite> searchUserFriendsInvites(Context context, int roomId, String keyword, String excludedIds) {
        return searchUserFriendsInvites(context, roomId, keyword, excludedIds, true);
    }

    private static List<RoomFriendInvite> searchUserFriendsInvites(Context context, int roomId, String keyword,
                                                                   String excludedIds, boolean paged) {
        try {
            return listOrEmpty("searchUserFriendsInvites", me(context).put("room", roomId).put("keyword", keyword)
                    .put("excluded", excludedIds).put("paged", paged), RoomClient::friendInvite);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** The stored invite, or null when it could not be sent. */
    public static InviteRequest sendFriendInvite(FriendInvite friendInvite) {
        try {
            Object result = ApiClient.call("sendFriendInvite", friendInvite.toJson());
            return result instanceof JSONObject ? invite((JSONObject) result) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Boolean unSendFriendInvite(RoomInviteRequest request) {
        try {
            return isTrue("unSendFriendInvite", request.toJson());
        } catch (JSONException e) {
            return false;
        }
    }

    /** A page of the room's members whose name holds keyword; null when the call fails. */
    public static List<User> searchRoomMembers(Context context, int roomId, String keyword, String excludedIds) {
        try {
            return listOrNull("searchRoomMembers", me(context).put("room", roomId).put("keyword", keyword)
                    .put("excluded", excludedIds), User::fromJson);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Boolean removeMember(int roomId, String memberPublicKey) {
        try {
            return isTrue("removeMember", new JSONObject().put("room", roomId).put("member", memberPublicKey));
        } catch (JSONException e) {
            return false;
        }
    }

    public static Boolean removeRoom(Context context, int roomId) {
        try {
            return isTrue("removeRoom", me(context).put("room", roomId));
        } catch (JSONException e) {
            return false;
        }
    }

    private static GroupPendingJoinRequest pendingRequest(JSONObject o) {
        GroupPendingJoinRequest.Request request = new GroupPendingJoinRequest.Request(o.optInt("id"),
                o.optInt("room"), o.optLong("time"));
        return new GroupPendingJoinRequest(request, User.fromJson(o.optJSONObject("user")));
    }

    /** The room's pending join requests, for its admin. */
    public static List<GroupPendingJoinRequest> getRoomJoinRequests(Context context, int roomId) {
        try {
            return listOrEmpty("getRoomJoinRequests", me(context).put("room", roomId), RoomClient::pendingRequest);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public static Boolean acceptJoinRequest(int requestId, Context context, String userPublicKey, int roomId) {
        try {
            return isTrue("acceptJoinRequest", me(context).put("id", requestId)
                    .put("user", userPublicKey).put("room", roomId));
        } catch (JSONException e) {
            return false;
        }
    }

    public static Boolean declineJoinRequest(Context context, int requestId, String userPublicKey, int roomId) {
        try {
            return isTrue("declineJoinRequest", me(context).put("id", requestId)
                    .put("user", userPublicKey).put("room", roomId));
        } catch (JSONException e) {
            return false;
        }
    }

    /** The rooms the user is not in, with the user's join requests to them. */
    public static List<GroupJoinRequest> getUserExploreRoomsNumber(Context context) {
        try {
            return listOrEmpty("getUserExploreRooms", me(context), GroupJoinRequest::fromJson);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** The first page of a topic's rooms with the user's join state. */
    public static List<GroupJoinRequest> getUserJoinRequestsByTopic(Context context, String userId, int topicId) {
        return getUserJoinRequestsByTopic(context, userId, topicId, "");
    }

    /** A page of a topic's rooms with the user's join state, leaving out the excluded room ids. */
    public static List<GroupJoinRequest> getUserJoinRequestsByTopic(Context context, String userId, int topicId,
                                                                    String excludedIds) {
        try {
            return listOrEmpty("getUserJoinRequestsByTopic", me(context).put("user", userId).put("topic", topicId)
                    .put("excluded", excludedIds), GroupJoinRequest::fromJson);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** A few members of the room to show as avatars. */
    public static List<User> getRoomDemoMembers(Context context, int roomId) {
        try {
            return listOrEmpty("getRoomDemoMembers", new JSONObject().put("room", roomId), User::fromJson);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    // ---- Room chat ----

    /** The signed-in user's key for calls made without a Context. */
    private static String key() {
        return key(ApiClient.getContext());
    }

    private static List<GroupMessage> chatMessages(int roomId, String excludedIds) {
        try {
            return listOrNull("getRoomChatMessages", me(ApiClient.getContext()).put("room", roomId)
                    .put("excluded", excludedIds), GroupMessage::fromJson);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The newest page of the room's messages, newest first; null when the call fails. */
    public static List<GroupMessage> getRoomChatMessages(int roomId, String excludedIds) {
        return chatMessages(roomId, excludedIds);
    }

    /** The next older page: the newest messages not in excludedIds, newest first; empty at the start. */
    public static List<GroupMessage> getRoomChatMessagesLoadMore(int roomId, String excludedIds) {
        return chatMessages(roomId, excludedIds);
    }

    /**
     * What changed after the message last: newer messages (one's own too), deleted ids, the others
     * typing and, for the admin, the pending join requests. Never null: empty when there is no
     * cursor yet (the list isn't loaded) or the call fails.
     */
    public static GroupChatRealTime getRoomChatRealTimeUpdates(Context context, int roomId, GroupMessage last) {
        if (last == null) {
            return GroupChatRealTime.fromJson(null);
        }
        try {
            Object result = ApiClient.call("getRoomChatRealTimeUpdates", me(context).put("room", roomId)
                    .put("last", Math.max(0, last.getId())));
            return GroupChatRealTime.fromJson(result instanceof JSONObject ? (JSONObject) result : null);
        } catch (Exception e) {
            return GroupChatRealTime.fromJson(null);
        }
    }

    public static boolean saveLastSeenMessage(Context context, int roomId, int messageId) {
        try {
            return isTrue("saveLastSeenMessage", me(context).put("room", roomId).put("message", messageId));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Tells the room the user is typing text; the number of members typing, -1 on failure. */
    public static int addUserToTypingMembers(Context context, int roomId, String text) {
        try {
            return ((Number) ApiClient.call("addUserToTypingMembers", me(context).put("room", roomId).put("text", text))).intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    public static int removeUserFromTypingMembers(Context context, int roomId) {
        try {
            return ((Number) ApiClient.call("removeUserFromTypingMembers", me(context).put("room", roomId))).intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The catalogue of one EmojiType (its int); empty when the call fails. */
    public static List<BnEmoji> getEmojisByType(int type) {
        return searchEmoji(type, "");
    }

    public static List<BnEmoji> searchEmoji(int type, String keyword) {
        try {
            return listOrEmpty("searchEmoji", new JSONObject().put("type", type).put("keyword", keyword), BnEmoji::fromJson);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** The stored message (id -1 when the sender may not post), null when the call fails. */
    public static GroupMessage createMessage(MessageRequestBody body) {
        try {
            Object result = ApiClient.call("createMessage", body.toJson());
            return result instanceof JSONObject ? GroupMessage.fromJson((JSONObject) result) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Deletes a message of the room (its author or the room's admin). */
    public static boolean removeMessage(int roomId, int messageId) {
        try {
            return isTrue("removeMessage", new JSONObject().put("privatekey", key()).put("room", roomId).put("message", messageId));
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean leaveRoom(int roomId, String privateKey) {
        try {
            return isTrue("leaveRoom", new JSONObject().put("privatekey", privateKey).put("room", roomId));
        } catch (JSONException e) {
            return false;
        }
    }

    /** A page of the room's members not in excludedIds; empty when the call fails. */
    public static List<User> getRoomMembers(Context context, int roomId, String excludedIds) {
        try {
            return listOrEmpty("getRoomMembers", me(context).put("room", roomId).put("excluded", excludedIds), User::fromJson);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** Sends a call on its own thread, for callers on the main thread that want no answer. */
    private static void fireAndForget(String name, JSONObject params) {
        new Thread(() -> {
            try {
                ApiClient.call(name, params);
            } catch (Exception ignored) {
            }
        }).start();
    }

    public static void ReportRoom(Context context, int roomId) {
        try {
            fireAndForget("reportRoom", me(context).put("room", roomId));
        } catch (JSONException ignored) {
        }
    }

    public static void ReportRoomMessage(Context context, GroupMessage message) {
        try {
            fireAndForget("reportRoomMessage", me(context).put("message", message.getId()));
        } catch (JSONException ignored) {
        }
    }

    /** The signed-in user's friends; empty when the call fails. */
    public static List<User> getFriends(Context context) {
        try {
            return listOrEmpty("getFriends", me(context), User::fromJson);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** Sends a room message on to a friend, without waiting for the answer. */
    public static void forwardRoomMessage(Context context, User friend, GroupMessage message) {
        try {
            fireAndForget("forwardRoomMessage", me(context).put("friend", friend.getId()).put("message", message.getId()));
        } catch (JSONException ignored) {
        }
    }
}
