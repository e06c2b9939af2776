package com.example.hmo.bns.rooms.model;

import androidx.annotation.DrawableRes;

/** One entry of a bottom-sheet menu. */
public class MenuItem {

    private final int id;
    private final String title;
    private final String subtitle;
    private final int icon;

    public MenuItem(int id, String title, String subtitle, @DrawableRes int icon) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIcon() {
        return icon;
    }
}
