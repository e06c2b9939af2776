/*
 * Models a country parsed from server JSON. fromJson copies its id, code, title, image, default
 * edition and many-languages flag, and derives editionsCount from the length of the "editions"
 * array.
 */
package com.example.hmo.bns.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/** A country (a "local"): its default edition, how many editions it has and whether it has many languages. */
public class CountryModel implements Serializable {

    private int id;
    private String code = "";
    private String title = "";
    private String imagecountry = "";
    private int edition;
    private int editionsCount;
    private boolean hasmanylangues;
    /**
     * Nothing in this class assigns viewType, so getViewType returns 0.
     */
    private int viewType;

    public CountryModel() {
    }

    public static CountryModel fromJson(JSONObject o) {
        CountryModel c = new CountryModel();
        c.id = o.optInt("id");
        c.code = o.optString("code");
        c.title = o.optString("title");
        // The server's "image" key fills imagecountry.
        c.imagecountry = o.optString("image");
        c.edition = o.optInt("edition");
        JSONArray editions = o.optJSONArray("editions");
        // A missing "editions" key counts as one edition; otherwise the array length is used. For
        // example, an array of three gives 3, and an empty array gives 0.
        c.editionsCount = editions == null ? 1 : editions.length();
        c.hasmanylangues = o.optBoolean("hasmanylangues");
        return c;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImagecountry() { return imagecountry; }
    public void setImagecountry(String imagecountry) { this.imagecountry = imagecountry; }
    public int getEdition() { return edition; }
    public void setEdition(int edition) { this.edition = edition; }
    public int getEditionsCount() { return editionsCount; }
    public void setEditionsCount(int editionsCount) { this.editionsCount = editionsCount; }
    public boolean isHasmanylangues() { return hasmanylangues; }
    public void setHasmanylangues(boolean hasmanylangues) { this.hasmanylangues = hasmanylangues; }
    public int getViewType() { return viewType; }
}
