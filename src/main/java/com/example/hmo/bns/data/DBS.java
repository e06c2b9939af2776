package com.example.hmo.bns.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local SQLite store; its static members use the instance made by getInstance. */
public class DBS extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static DBS instance;

    private DBS(Context context) {
        super(context, "bns.db", null, VERSION);
    }

    public static synchronized DBS getInstance(Context context) {
        if (instance == null) {
            instance = new DBS(context.getApplicationContext());
        }
        return instance;
    }

    private static SQLiteDatabase db() {
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS topics (id INTEGER PRIMARY KEY, title TEXT, photo TEXT, bgcover TEXT, edition INTEGER, follow INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS local_cities (id INTEGER PRIMARY KEY, name TEXT, state TEXT, country TEXT, latitude TEXT, longitude TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The topics stored as followed. */
    public static java.util.List<com.example.hmo.bns.models.Topic> followedTopics() {
        java.util.List<com.example.hmo.bns.models.Topic> list = new java.util.ArrayList<>();
        try (android.database.Cursor c = db().rawQuery("SELECT id, title, photo, bgcover, edition FROM topics WHERE follow = 1 ORDER BY title", null)) {
            while (c.moveToNext()) {
                com.example.hmo.bns.models.Topic t = new com.example.hmo.bns.models.Topic();
                t.setId(c.getInt(0));
                t.setTitle(c.getString(1));
                t.setPhoto(c.getString(2));
                t.setBgCover(c.getString(3));
                t.setEdition(c.getInt(4));
                list.add(t);
            }
        }
        return list;
    }

    /** True when the topic is stored as followed (follow true) or as unfollowed (follow false). */
    public static boolean isTopicFollowedOrUnfollowed(int topicId, boolean follow) {
        try (android.database.Cursor c = db().rawQuery("SELECT 1 FROM topics WHERE id = ? AND follow = ?",
                new String[]{String.valueOf(topicId), follow ? "1" : "0"})) {
            return c.moveToFirst();
        }
    }

    /** Stores the topic with its follow state. */
    public static void insertTopic(com.example.hmo.bns.models.Topic topic, boolean follow) {
        db().execSQL("INSERT OR REPLACE INTO topics (id, title, photo, bgcover, edition, follow) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{topic.getId(), topic.getTitle(), topic.getPhoto(), topic.getBgCover(), topic.getEdition(), follow ? 1 : 0});
    }

    /** Forgets every stored topic (the edition changed). */
    public static void clearTopicsGo() {
        db().execSQL("DELETE FROM topics");
    }

    /** The followed local cities; limit 0 gives all of them. */
    public static java.util.List<com.example.hmo.bns.models.City> getAllFollowedLocal(int limit, Context context) {
        getInstance(context);
        java.util.List<com.example.hmo.bns.models.City> list = new java.util.ArrayList<>();
        try (android.database.Cursor c = db().rawQuery("SELECT id, name, state, country, latitude, longitude FROM local_cities ORDER BY name LIMIT ?",
                new String[]{String.valueOf(limit > 0 ? limit : -1)})) {
            while (c.moveToNext()) {
                com.example.hmo.bns.models.City city = new com.example.hmo.bns.models.City();
                city.setId(c.getInt(0));
                city.setName(c.getString(1));
                city.setState(c.getString(2));
                city.setCountryShortName(c.getString(3));
                city.setLatitude(c.getString(4));
                city.setLongitude(c.getString(5));
                list.add(city);
            }
        }
        return list;
    }

    public static boolean isLocalCityFollowed(int cityId) {
        try (android.database.Cursor c = db().rawQuery("SELECT 1 FROM local_cities WHERE id = ?", new String[]{String.valueOf(cityId)})) {
            return c.moveToFirst();
        }
    }

    public static void insertLocalCity(com.example.hmo.bns.models.City city) {
        db().execSQL("INSERT OR REPLACE INTO local_cities (id, name, state, country, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{city.getId(), city.getName(), city.getState(), city.getCountryShortName(), city.getLatitude(), city.getLongitude()});
    }

    public static void deleteLocalCity(int cityId) {
        db().execSQL("DELETE FROM local_cities WHERE id = ?", new Object[]{cityId});
    }

    /** Forgets every followed local city (they belong to the previous country). */
    public static void clearLocalCities() {
        db().execSQL("DELETE FROM local_cities");
    }
}
