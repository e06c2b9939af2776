package com.example.hmo.bns.rooms.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A topic that rooms are filed under. */
public class Topic implements Serializable {

    private int topicId;
    private String topicName = "";
    private String topicImgUrl = "";

    public static Topic fromJson(JSONObject o) {
        Topic t = new Topic();
        t.topicId = o.optInt("id");
        t.topicName = o.optString("name");
        t.topicImgUrl = o.optString("image");
        return t;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicImgUrl() {
        return topicImgUrl;
    }
}
