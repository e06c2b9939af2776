/*
 * Wraps a private SharedPreferences file for room settings; each getInstance call makes a new
 * wrapper over the same file, and saveLastVisitedRoom stores one room id there.
 */
package com.example.hmo.bns.rooms.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The rooms' settings on the device. */
public class RoomsPreference {

    private static final String NAME = "rooms_preferences";
    private static final String KEY_LAST_VISITED_ROOM = "last_visited_room";
    private final SharedPreferences preferences;

    private RoomsPreference(Context context) {
        // The application context keeps the wrapper from holding on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static RoomsPreference getInstance(Context context) {
        return new RoomsPreference(context);
    }

    public void saveLastVisitedRoom(int roomId) {
        preferences.edit().putInt(KEY_LAST_VISITED_ROOM, roomId).apply();
    }
}
