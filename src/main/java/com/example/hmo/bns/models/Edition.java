/*
 * Models a news edition read from server JSON; it has getters only, so its values are fixed once
 * fromJson has filled them.
 */
package com.example.hmo.bns.models;

import org.json.JSONObject;

import java.io.Serializable;

/** A news edition (a language/region version of the news). */
public class Edition implements Serializable {

    private int id;
    private String name = "";
    private String description = "";
    private String icon = "";
    /**
     * Nothing in this class assigns viewType, so getViewType returns 0.
     */
    private int viewType;

    public static Edition fromJson(JSONObject o) {
        Edition e = new Edition();
        e.id = o.optInt("id");
        e.name = o.optString("name");
        e.description = o.optString("description");
        e.icon = o.optString("icon");
        return e;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getIcon() { return icon; }
    public int getViewType() { return viewType; }
}
