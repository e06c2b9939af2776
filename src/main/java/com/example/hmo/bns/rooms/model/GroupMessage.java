/*
 * Models one chat row, built either from server JSON or on the phone by the factories. Local
 * messages go to the server through toJson, which sends only the kind, text, media and reply id;
 * user, link data and createdAt are filled only from server JSON or the factories. Negative ids
 * mark rows that exist only in the list: -1 for the header and -2 for the typing indicator.
 */
package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A message of a room chat. Rows made on the phone before the server has them (the factories)
 * have id 0; the list's header row has id -1.
 */
public class GroupMessage implements Serializable {
    private int id;
    private int idUser;
    private User user;
    private MessageType messageType;
    private String textMessage = "";
    private String mediaMessage = "";
    private String linkTitle;
    private String linkImage;
    private String linkDomain;
    private String linkFavicon;
    private long createdAt;
    /**
     * The message this one replies to, or null; a reply holds a whole GroupMessage, not just its
     * id.
     */
    private GroupMessage replay;

    /**
     * Shared by the three factories: it stamps createdAt with the phone's clock and picks the
     * reply type when replayTo is set, so createMessage(7, "hi", null) is a MESSAGE while passing
     * a reply target makes it a REPLAY_MESSAGE.
     */
    private static GroupMessage create(int idUser, MessageType type, MessageType replayType, GroupMessage replayTo) {
        GroupMessage m = new GroupMessage();
        m.idUser = idUser;
        m.createdAt = System.currentTimeMillis();
        m.replay = replayTo;
        m.messageType = replayTo == null ? type : replayType;
        return m;
    }

    /** Own rows show the signed-in user; kept for replies to them. */
    private GroupMessage withCurrentUser() {
        // The User carries only the id, turned from int to string; its other fields keep whatever
        // defaults User gives them.
        user = new User();
        user.setId(String.valueOf(idUser));
        return this;
    }

    public static GroupMessage createMessage(int idUser, String text, GroupMessage replayTo) {
        GroupMessage m = create(idUser, MessageType.MESSAGE, MessageType.REPLAY_MESSAGE, replayTo);
        m.textMessage = text;
        return m.withCurrentUser();
    }

    public static GroupMessage createLink(int idUser, String text, GroupMessage replayTo) {
        GroupMessage m = create(idUser, MessageType.LINK, MessageType.REPLAY_LINK, replayTo);
        m.textMessage = text;
        return m.withCurrentUser();
    }

    public static GroupMessage createMediaMessage(int idUser, String url, GroupMessage replayTo) {
        GroupMessage m = create(idUser, MessageType.PHOTO, MessageType.REPLAY_PHOTO, replayTo);
        m.mediaMessage = url;
        return m.withCurrentUser();
    }

    public static GroupMessage createHeader() {
        GroupMessage m = new GroupMessage();
        m.id = -1;
        m.idUser = -1;
        m.messageType = MessageType.HEADER;
        return m;
    }

    public static GroupMessage createIsTypingMessage() {
        GroupMessage m = new GroupMessage();
        m.id = -2;
        m.idUser = -2;
        m.messageType = MessageType.ISTYPING;
        return m;
    }

    public static GroupMessage fromJson(JSONObject o) {
        GroupMessage m = new GroupMessage();
        m.id = o.optInt("id");
        m.idUser = o.optInt("idUser");
        JSONObject user = o.optJSONObject("user");
        m.user = user == null ? null : User.fromJson(user);
        m.messageType = MessageType.of(o.optString("type"));
        // Text and media fall back to the empty string when missing.
        m.textMessage = o.optString("text", "");
        m.mediaMessage = o.optString("media", "");
        // isNull is true for a missing key as well as a JSON null, so absent link fields stay null
        // rather than becoming the string "null".
        m.linkTitle = o.isNull("linkTitle") ? null : o.optString("linkTitle");
        m.linkImage = o.isNull("linkImage") ? null : o.optString("linkImage");
        m.linkDomain = o.isNull("linkDomain") ? null : o.optString("linkDomain");
        m.linkFavicon = o.isNull("linkFavicon") ? null : o.optString("linkFavicon");
        m.createdAt = o.optLong("createdAt");
        JSONObject replay = o.optJSONObject("replay");
        // A nested reply is parsed by this same method, so a reply inside a reply is read to any
        // depth.
        m.replay = replay == null ? null : fromJson(replay);
        return m;
    }

    /** What the phone sends: the kind, the text or media and the id of the message replied to. */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            // Sends the enum constant's name as the type and 0 as replayTo when there is no reply;
            // for a reply to message 42 it sends replayTo 42.
            o.put("type", messageType.name()).put("text", textMessage).put("media", mediaMessage)
                    .put("replayTo", replay == null ? 0 : replay.getId());
        } catch (Exception ignored) {
        }
        // If a put throws, the exception is dropped and the object filled so far is returned.
        return o;
    }

    public int getId() {
        return id;
    }

    public int getIdUser() {
        return idUser;
    }

    public User getUser() {
        return user;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public String getMediaMessage() {
        return mediaMessage;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public String getLinkDomain() {
        return linkDomain;
    }

    public String getLinkFavicon() {
        return linkFavicon;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public GroupMessage getReplay() {
        return replay;
    }
}
