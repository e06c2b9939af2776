package com.example.hmo.bns.models;

import java.io.Serializable;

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
}
