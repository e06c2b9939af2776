/*
 * Keeps the app's per-device state in one SQLite file: room notification flags, news reactions,
 * post likes, followed users, topics and cities, usage counters and share-button clicks.
 * getInstance builds a single helper, and every static accessor reaches the database through db(),
 * which reads that helper, so getInstance must have run before any other static method is called.
 * Counters and flags use the same two steps: insert a default row if the key is missing, then
 * update it, so a first change starts from zero.
 */
package com.example.hmo.bns.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local SQLite store; its static members use the instance made by getInstance. */
public class DBS extends SQLiteOpenHelper {

    /**
     * onCreate runs only when the database file does not exist yet, so a schema change for
     * existing installs needs this number raised and matching code in onUpgrade.
     */
    private static final int VERSION = 1;
    /**
     * Shared by every static method through db(); replaced when getInstance is given a different
     * application context.
     */
    private static DBS instance;
    private final Context context;

    private DBS(Context context) {
        super(context, "bns.db", null, VERSION);
        this.context = context;
    }

    public static synchronized DBS getInstance(Context context) {
        // Compares application contexts by identity, so within one process the helper is normally
        // built once and then reused.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBS(context.getApplicationContext());
        }
        return instance;
    }

    private static SQLiteDatabase db() {
        // SQLiteOpenHelper opens or creates the file on the first call, running onCreate for a new
        // file, and hands back the same open connection on later calls.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tracking (id INTEGER PRIMARY KEY)");
        // Both flags hold 0 or 1 and default to 0, so a room without a row reads as neither muted
        // nor disabled.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_notifications (room INTEGER PRIMARY KEY, muted INTEGER DEFAULT 0, disabled INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS topics (id INTEGER PRIMARY KEY, title TEXT, photo TEXT, bgcover TEXT, edition INTEGER, follow INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS local_cities (id INTEGER PRIMARY KEY, name TEXT, state TEXT, country TEXT, latitude TEXT, longitude TEXT)");
        // The composite key gives one counter per (type, item) pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS ratio (type INTEGER, item INTEGER, count INTEGER, PRIMARY KEY (type, item))");
        db.execSQL("CREATE TABLE IF NOT EXISTS followed_users (id TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE IF NOT EXISTS posts (id INTEGER PRIMARY KEY, liked INTEGER, notif_disabled INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS news_reactions (news INTEGER PRIMARY KEY, code INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS news_tracking (news INTEGER, action INTEGER, type INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS shares (platform INTEGER PRIMARY KEY, name TEXT, clicks INTEGER DEFAULT 0)");
        // Seeds the share targets with zero clicks; OR IGNORE leaves existing rows and their click
        // counts untouched. Platform 0 is the entry that getShareOrdered places after the others
        // when click counts tie.
        db.execSQL("INSERT OR IGNORE INTO shares (platform, name) VALUES (1, 'Facebook'), (2, 'Twitter'), (3, 'Telegram'), (4, 'WhatsApp'), (5, 'Instagram'), (6, 'Messenger'), (0, '…')");
        db.execSQL("CREATE TABLE IF NOT EXISTS city_ratio (city INTEGER, local INTEGER, edition INTEGER, count INTEGER, PRIMARY KEY (city, local, edition))");
        db.execSQL("CREATE TABLE IF NOT EXISTS keyword_ratio (keyword TEXT PRIMARY KEY, count INTEGER)");
    }

    private static boolean roomFlag(int roomId, String flag) {
        // flag is spliced in as a column name; the callers here pass only the constants "muted"
        // and "disabled". A missing row makes moveToFirst false, so the result is false.
        try (android.database.Cursor c = db().rawQuery("SELECT " + flag + " FROM room_notifications WHERE room = ?", new String[]{String.valueOf(roomId)})) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    private static void toggleRoomFlag(int roomId, String flag) {
        // Creates the room's row with both flags at 0, so the following UPDATE always has a row to
        // change.
        db().execSQL("INSERT OR IGNORE INTO room_notifications (room) VALUES (?)", new Object[]{roomId});
        // 1 - flag flips the stored value: 0 becomes 1 and 1 becomes 0, so each call reverses the
        // previous state.
        db().execSQL("UPDATE room_notifications SET " + flag + " = 1 - " + flag + " WHERE room = ?", new Object[]{roomId});
    }

    /** True when the room's notifications come without sound. */
    public static boolean isRoomNotificationsMuted(int roomId) {
        return roomFlag(roomId, "muted");
    }

    /** True when the room sends no notifications. */
    public static boolean isRoomNotificationsDisabled(int roomId) {
        return roomFlag(roomId, "disabled");
    }

    public static void toggleRoomsMessagesNotificationsSound(int roomId) {
        toggleRoomFlag(roomId, "muted");
    }

    public static void toggleRoomsMessagesNotifications(int roomId) {
        toggleRoomFlag(roomId, "disabled");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Counts one use of a part of the app (a Ratio kind; item -1 for the part as a whole); down uncounts it. */
    public static void incrementRatio(int type, int item, boolean down) {
        // Starts a missing counter at 0. For example, two calls with down false and one with down
        // true leave 1, while a single down call on a new pair leaves -1.
        db().execSQL("INSERT OR IGNORE INTO ratio (type, item, count) VALUES (?, ?, 0)", new Object[]{type, item});
        db().execSQL("UPDATE ratio SET count = count + ? WHERE type = ? AND item = ?", new Object[]{down ? -1 : 1, type, item});
    }

    /** Keeps the user's reaction to a news item (1 like, 6 dislike); one reaction per news. */
    public static void likeNews(int newsId, int code) {
        // news is the primary key, so REPLACE overwrites any earlier code; storing 6 after 1
        // leaves only the dislike.
        db().execSQL("INSERT OR REPLACE INTO news_reactions (news, code) VALUES (?, ?)", new Object[]{newsId, code});
    }

    /** True when the stored reaction to the news is code (1 like, 6 dislike). */
    public static boolean isNewsLiked(int newsId, int code) {
        // Matches only the given code, so asking for 1 while 6 is stored returns false.
        try (android.database.Cursor c = db().rawQuery("SELECT 1 FROM news_reactions WHERE news = ? AND code = ?",
                new String[]{String.valueOf(newsId), String.valueOf(code)})) {
            return c.moveToFirst();
        }
    }

    /** Forgets the reaction to the news, whichever it was. */
    public static void unlikeNews(int newsId) {
        db().execSQL("DELETE FROM news_reactions WHERE news = ?", new Object[]{newsId});
    }

    /** Notes what the user did with a news item (action 1 open, 7 share ...; type 1 view, 3 share). */
    public static void addTrackNewsuser(Context context, com.example.hmo.bns.models.News news, int action, int type) {
        // Makes sure the helper exists before db() is used. The table has no key, so every call
        // adds a new row stamped with the current epoch time in milliseconds.
        getInstance(context);
        db().execSQL("INSERT INTO news_tracking (news, action, type, time) VALUES (?, ?, ?, ?)",
                new Object[]{news.getId(), action, type, System.currentTimeMillis()});
    }

    /** The share targets of the read-news screen, most used first. */
    public static java.util.List<com.example.hmo.bns.models.ShareItem> getShareOrdered() {
        java.util.List<com.example.hmo.bns.models.ShareItem> list = new java.util.ArrayList<>();
        // platform = 0 evaluates to 0 or 1, so among equal click counts platform 0 sorts after the
        // others, and the rest follow by id. With all counts at zero the order is 1 to 6, then 0;
        // if platform 0 has 3 clicks and the rest have none, it comes first.
        try (android.database.Cursor c = db().rawQuery("SELECT platform, name, clicks FROM shares ORDER BY clicks DESC, platform = 0, platform", null)) {
            while (c.moveToNext()) {
                list.add(new com.example.hmo.bns.models.ShareItem(c.getInt(0), c.getString(1), c.getInt(2)));
            }
        }
        return list;
    }

    public static void addShareClick(int platform) {
        // An unknown platform id matches no row and nothing is added.
        db().execSQL("UPDATE shares SET clicks = clicks + 1 WHERE platform = ?", new Object[]{platform});
    }

    /** Raises (boost) or lowers the reader's interest in a city of the given country and edition. */
    public static void incrementCityRatio(int cityId, int newsId, int local, int edition, boolean boost) {
        // A counter is kept per (city, local, edition) triple and starts at 0 before the first
        // change.
        db().execSQL("INSERT OR IGNORE INTO city_ratio (city, local, edition, count) VALUES (?, ?, ?, 0)", new Object[]{cityId, local, edition});
        db().execSQL("UPDATE city_ratio SET count = count + ? WHERE city = ? AND local = ? AND edition = ?",
                new Object[]{boost ? 1 : -1, cityId, local, edition});
    }

    /** Raises (boost) or lowers the reader's interest in a keyword. */
    public static void incrementKeywordRatio(String keyword, com.example.hmo.bns.models.News news, boolean boost) {
        // Trims and lowercases the keyword, so " Sport" and "sport" update the same row; keyword
        // must not be null.
        String k = keyword.trim().toLowerCase();
        db().execSQL("INSERT OR IGNORE INTO keyword_ratio (keyword, count) VALUES (?, 0)", new Object[]{k});
        db().execSQL("UPDATE keyword_ratio SET count = count + ? WHERE keyword = ?", new Object[]{boost ? 1 : -1, k});
    }

    /** True when the news' topic is one of the stored topics. */
    public static boolean isTopicExist(com.example.hmo.bns.models.News news) {
        // Checks only that the topic id is stored, whether followed or not; the news must have a
        // topic.
        try (android.database.Cursor c = db().rawQuery("SELECT 1 FROM topics WHERE id = ?", new String[]{String.valueOf(news.getTopic().getId())})) {
            return c.moveToFirst();
        }
    }

    /** True when the signed-in user follows user. */
    public static boolean isUserfollowed(com.example.hmo.bns.models.User user) {
        // User ids are stored as text, matching the TEXT key of followed_users.
        try (android.database.Cursor c = db().rawQuery("SELECT 1 FROM followed_users WHERE id = ?", new String[]{user.getId()})) {
            return c.moveToFirst();
        }
    }

    public static void followUser(com.example.hmo.bns.models.User user, boolean follow) {
        // Following twice keeps one row; unfollowing a user who is not followed changes nothing.
        if (follow) db().execSQL("INSERT OR IGNORE INTO followed_users (id) VALUES (?)", new Object[]{user.getId()});
        else db().execSQL("DELETE FROM followed_users WHERE id = ?", new Object[]{user.getId()});
    }

    public static Boolean isPostLiked(com.example.hmo.bns.models.UserContent post) {
        // A post with no row and a post with liked 0 both give false.
        try (android.database.Cursor c = db().rawQuery("SELECT 1 FROM posts WHERE id = ? AND liked = 1", new String[]{String.valueOf(post.getId())})) {
            return c.moveToFirst();
        }
    }

    public static void likePost(com.example.hmo.bns.models.UserContent post) {
        // INSERT OR IGNORE followed by UPDATE, rather than INSERT OR REPLACE, keeps an existing
        // notif_disabled value when the post is liked.
        db().execSQL("INSERT OR IGNORE INTO posts (id, liked, notif_disabled) VALUES (?, 0, 0)", new Object[]{post.getId()});
        db().execSQL("UPDATE posts SET liked = 1 WHERE id = ?", new Object[]{post.getId()});
    }

    public static void unlikePost(com.example.hmo.bns.models.UserContent post) {
        // A post with no row is left without one, and it still reads as unliked.
        db().execSQL("UPDATE posts SET liked = 0 WHERE id = ?", new Object[]{post.getId()});
    }

    public static boolean isDisabledPostNotif(com.example.hmo.bns.models.UserContent post) {
        // A post with no row reads as notifications enabled.
        try (android.database.Cursor c = db().rawQuery("SELECT 1 FROM posts WHERE id = ? AND notif_disabled = 1", new String[]{String.valueOf(post.getId())})) {
            return c.moveToFirst();
        }
    }

    /** The topics stored as followed. */
    public static java.util.List<com.example.hmo.bns.models.Topic> followedTopics() {
        java.util.List<com.example.hmo.bns.models.Topic> list = new java.util.ArrayList<>();
        // Only rows with follow = 1 are returned, sorted by title; topics stored with follow 0 are
        // left out.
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
        // A topic that was never stored gives false for both values of follow.
        try (android.database.Cursor c = db().rawQuery("SELECT 1 FROM topics WHERE id = ? AND follow = ?",
                new String[]{String.valueOf(topicId), follow ? "1" : "0"})) {
            return c.moveToFirst();
        }
    }

    /** Stores the topic with its follow state. */
    public static void insertTopic(com.example.hmo.bns.models.Topic topic, boolean follow) {
        // REPLACE rewrites the whole row, so every field and the follow state come from this call.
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
        // SQLite treats LIMIT -1 as no limit, so limit 0 or below returns every city; limit 3
        // returns the first three by name.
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
        // A city is followed exactly when it has a row in local_cities, since unfollowing deletes
        // it.
        try (android.database.Cursor c = db().rawQuery("SELECT 1 FROM local_cities WHERE id = ?", new String[]{String.valueOf(cityId)})) {
            return c.moveToFirst();
        }
    }

    public static void insertLocalCity(com.example.hmo.bns.models.City city) {
        // REPLACE on id updates a city that is already followed instead of adding a second row.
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

    /** Whether the action with this tracking id was already counted. */
    public static boolean isTrackingDone(int id) {
        // The id is counted as done exactly when setTrackingDone has stored it.
        try (android.database.Cursor c = db().rawQuery("SELECT id FROM tracking WHERE id = ?", new String[]{String.valueOf(id)})) {
            return c.moveToFirst();
        }
    }

    public static void setTrackingDone(int id) {
        // OR IGNORE means calling this twice for the same id still leaves one row.
        db().execSQL("INSERT OR IGNORE INTO tracking (id) VALUES (?)", new Object[]{id});
    }
}
