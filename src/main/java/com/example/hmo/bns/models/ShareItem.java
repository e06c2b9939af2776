package com.example.hmo.bns.models;

/** A share target of the read-news screen (see NewsVideoActivity.shareToApp) and how often it was used. */
public class ShareItem {

    private final int platform;
    private final String name;
    private final int clicks;

    public ShareItem(int platform, String name, int clicks) {
        this.platform = platform;
        this.name = name;
        this.clicks = clicks;
    }

    public int getPlatform() { return platform; }
    public String getName() { return name; }
    public int getClicks() { return clicks; }
}
