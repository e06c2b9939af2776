package com.example.hmo.bns.models;

import org.json.JSONObject;

/**
 * A comment being sent: the text and photo the user wrote for a news item, and, for a reply, the
 * comment replied to (subComment) and the reply answered inside it (realSubComment).
 */
public class AddComment {

    public int newsId;
    public int subComment = 0;
    public int realSubComment = 0;
    public String text = "";
    public String image = "";
    public User user;

    public AddComment() {
    }

    public JSONObject toJson() throws Exception {
        JSONObject o = new JSONObject();
        o.put("newsId", newsId);
        o.put("subcomment", subComment);
        o.put("realSubComment", realSubComment);
        o.put("text", text);
        o.put("image", image);
        o.put("privatekey", user.getPrivatekey());
        return o;
    }
}
