/*
 * Models a news publisher from server JSON, with its revenue-share flag and three ad-unit strings
 * (interstitial, native, and native for related news). fromJson accepts a null object and returns
 * a Source with id 0 and empty strings; News.fromJson relies on this when "source" is absent.
 */
package com.example.hmo.bns.models;

import org.json.JSONObject;

import java.io.Serializable;

/** The publisher of a news item, with its ad units. */
public class Source implements Serializable {

    private int id;
    private String name = "";
    private String photo = "";
    private boolean revenuShare = false;
    private String interstitialadunit = "";
    private String nativeadsadunit = "";
    private String nativeadsRelatedadunit = "";

    public static Source fromJson(JSONObject o) {
        Source s = new Source();
        // An absent source gives a usable empty object instead of a null that callers would have
        // to check.
        if (o == null) return s;
        s.id = o.optInt("id");
        s.name = o.optString("name");
        s.photo = o.optString("photo");
        s.revenuShare = o.optBoolean("revenuShare");
        s.interstitialadunit = o.optString("interstitialadunit");
        // A missing ad unit becomes "" through optString, not null.
        s.nativeadsadunit = o.optString("nativeadsadunit");
        s.nativeadsRelatedadunit = o.optString("nativeadsRelatedadunit");
        return s;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhoto() { return photo; }
    public boolean isRevenuShare() { return revenuShare; }
    public String getInterstitialadunit() { return interstitialadunit; }
    public String getNativeadsadunit() { return nativeadsadunit; }
    public String getNativeadsRelatedadunit() { return nativeadsRelatedadunit; }
}
