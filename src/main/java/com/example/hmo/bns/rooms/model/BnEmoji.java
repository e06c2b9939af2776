/*
 * Builds catalogue items from server JSON and exposes their id and url.
 */
package com.example.hmo.bns.rooms.model;

import org.json.JSONObject;

import java.io.Serializable;

/** One GIF, sticker or big emoji of the server's catalogue. */
public class BnEmoji implements Serializable {
    private int id;
    private int type;
    private String url;

    /**
     * A missing id or type reads as 0, and a missing url reads as the empty string.
     */
    public static BnEmoji fromJson(JSONObject o) {
        BnEmoji e = new BnEmoji();
        e.id = o.optInt("id");
        e.type = o.optInt("type");
        e.url = o.optString("url", "");
        return e;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
