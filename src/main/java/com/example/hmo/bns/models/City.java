/*
 * Models a city the user can follow. fromJson builds one from a server object, and addlocalcity
 * and deletelocalcity keep the follow state in the local store DBS and also send it to the server
 * through DAOG2.followCity. Equality and hashing use the id alone, so lists and sets treat two
 * City objects with the same id as one city.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;

import org.json.JSONObject;

import java.io.Serializable;

/** A local city; the user follows cities of the country (kept in DBS and on the server). */
public class City implements Serializable {

    private int id;
    private String name = "";
    private String state = "";
    private String countryLongName = "";
    private String countryShortName = "";
    private String region = "";
    private String latitude = "";
    private String longitude = "";
    private int viewType;

    public City() {
    }

    /**
     * Reads only id, name, state, the short country code (under the key "country") and the
     * coordinates; countryLongName and region stay "". A missing key gives 0 or "" through optInt
     * and optString.
     */
    public static City fromJson(JSONObject o) {
        City c = new City();
        c.id = o.optInt("id");
        c.name = o.optString("name");
        c.state = o.optString("state");
        c.countryShortName = o.optString("country");
        // Latitude and longitude stay the strings the server sent; they are never parsed to
        // numbers here.
        c.latitude = o.optString("latitude");
        c.longitude = o.optString("longitude");
        return c;
    }

    /** Follows the city: stored in DBS and sent to the server. */
    public static void addlocalcity(Context context, City city) {
        // getInstance is called before the static DBS methods are used; its return value is not
        // kept.
        DBS.getInstance(context);
        DBS.insertLocalCity(city);
        // The server is told after the local store is written, with true for a follow and false
        // (in deletelocalcity) for an unfollow.
        DAOG2.followCity(context, city.getId(), true);
    }

    /** Unfollows the city, locally and on the server. */
    public static void deletelocalcity(Context context, City city) {
        DBS.getInstance(context);
        DBS.deleteLocalCity(city.getId());
        DAOG2.followCity(context, city.getId(), false);
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountryLongName() { return countryLongName; }
    public void setCountryLongName(String countryLongName) { this.countryLongName = countryLongName; }
    public String getCountryShortName() { return countryShortName; }
    public void setCountryShortName(String countryShortName) { this.countryShortName = countryShortName; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so a city parsed without an "id" key has id 0 and equals every
        // other id-0 city; hashCode returns the same id, which keeps it consistent with equals.
        return o instanceof City && ((City) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
