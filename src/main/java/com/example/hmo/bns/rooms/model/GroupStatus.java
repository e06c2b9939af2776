package com.example.hmo.bns.rooms.model;

import android.content.Context;

import com.example.hmo.bns.R;

/** A room's mode; its int form is the one the room forms send: 1 private, 0 public. */
public enum GroupStatus {
    PRIVATE(1),
    PUBLIC(0);

    private final int value;

    GroupStatus(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    public static GroupStatus fromInt(int value) {
        return value == 0 ? PUBLIC : PRIVATE;
    }

    public String toString(Context context) {
        return context.getString(this == PRIVATE ? R.string.label_room_mode_private : R.string.label_room_mode_public);
    }
}
