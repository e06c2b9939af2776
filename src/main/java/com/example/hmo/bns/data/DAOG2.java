package com.example.hmo.bns.data;

import android.content.Context;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.CountryModel;
import com.example.hmo.bns.models.Edition;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import org.json.JSONArray;
import java.util.ArrayList;
import java.util.List;

import com.example.hmo.bns.commons.ApiClient;
import com.example.hmo.bns.commons.NotConnectedException;

import org.json.JSONObject;

/** The app's calls to its server (commons.ApiClient carries them). */
public class DAOG2 {

    /** The signed-in user's private key, "" without one. */
    private static String userKey(Context context) {
        try {
            return User.getUser(context, true).getPrivatekey();
        } catch (Exception e) {
            return "";
        }
    }

    /** Sends the user's edition, country, followed topics and cities; the server keeps them. */
    public static void updateUserServerPreferences(Context context) throws NotConnectedException {
        DBS.getInstance(context);
        JSONArray topics = new JSONArray();
        for (Topic t : DBS.followedTopics()) {
            topics.put(t.getId());
        }
        JSONArray cities = new JSONArray();
        for (City c : DBS.getAllFollowedLocal(0, context)) {
            cities.put(c.getId());
        }
        ApiClient.call("updateUserServerPreferences", params("privatekey", userKey(context),
                "edition", Tools.defaultEdition(context), "local", Tools.defaultLocal(context), "topics", topics, "cities", cities));
        Tools.setTopicNotifsConfirmed(context, 1);
    }

    /** Replaces the local cities by those the user follows in the current country on the server. */
    public static void downloadFollowedCities(String privatekey, Context context) throws NotConnectedException {
        JSONArray a = (JSONArray) ApiClient.call("getFollowedCities",
                params("privatekey", privatekey, "local", Tools.defaultLocal(context)));
        DBS.getInstance(context);
        DBS.clearLocalCities();
        for (int i = 0; i < a.length(); i++) {
            DBS.insertLocalCity(City.fromJson(a.optJSONObject(i)));
        }
    }

    /** The server's city matching a located one (name, country), or an empty City. */
    public static City getCityUsingGPS(City city, Context context) throws NotConnectedException {
        Object o = ApiClient.call("getCityByName", params("name", city.getName(), "country", city.getCountryShortName()));
        return o instanceof JSONObject ? City.fromJson((JSONObject) o) : new City();
    }

    /** The editions of a country, or every edition when country is 0. */
    public static ArrayList<Edition> getEditions(Context context, int country) throws NotConnectedException {
        JSONArray a = (JSONArray) ApiClient.call("getEditions", params("country", country));
        ArrayList<Edition> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(Edition.fromJson(a.optJSONObject(i)));
        }
        return list;
    }

    /** The countries having an edition, or every country when edition is 0. */
    public static ArrayList<CountryModel> getCountries(Context context, int edition) throws NotConnectedException {
        JSONArray a = (JSONArray) ApiClient.call("getCountries", params("edition", edition));
        ArrayList<CountryModel> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(CountryModel.fromJson(a.optJSONObject(i)));
        }
        return list;
    }

    /** The topics of the user's edition. */
    public static List<Topic> getTopics(Context context) throws NotConnectedException {
        JSONArray a = (JSONArray) ApiClient.call("getTopics", params("edition", Tools.defaultEdition(context)));
        List<Topic> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(Topic.fromJson(a.optJSONObject(i)));
        }
        return list;
    }

    /** The cities of the user's country whose name starts with search. */
    public static List<City> searchCities(Context context, String search) throws NotConnectedException {
        JSONArray a = (JSONArray) ApiClient.call("searchCities",
                params("local", Tools.defaultLocal(context), "search", search));
        List<City> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(City.fromJson(a.optJSONObject(i)));
        }
        return list;
    }

    /** Follows or unfollows a topic on the server; false when that failed. */
    public static boolean followTopic(Context context, int topicId, boolean follow) {
        return callDropped("followTopic", params("privatekey", userKey(context), "topic", topicId, "follow", follow));
    }

    /** Follows or unfollows a local city on the server; false when that failed. */
    public static boolean followCity(Context context, int cityId, boolean follow) {
        return callDropped("followCity", params("privatekey", userKey(context), "city", cityId, "follow", follow));
    }

    /**
     * The signed-in user's dashboard: the counts notifications, messages, friends, tickets and
     * unreadroommsg (Integer each) and "videos", a News whose getVideos() holds the video news.
     */
    public static java.util.HashMap<String, Object> dashboardData(Context context) throws NotConnectedException {
        JSONObject o = (JSONObject) ApiClient.call("dashboardData", params("privatekey", userKey(context), "edition", Tools.defaultEdition(context)));
        java.util.HashMap<String, Object> data = new java.util.HashMap<>();
        for (String key : new String[]{"notifications", "messages", "friends", "tickets", "unreadroommsg"}) {
            if (o.has(key)) data.put(key, o.optInt(key));
        }
        com.example.hmo.bns.models.News videos = new com.example.hmo.bns.models.News();
        videos.getVideos().addAll(com.example.hmo.bns.models.News.fromJson(o.optJSONArray("videos")));
        data.put("videos", videos);
        return data;
    }

    /**
     * A page of a topic's news, newest first: the first page, or the page after the last news
     * in shown (ad slots there have id 0 and don't count), so a row taken out of shown moves no
     * news into the next page. Empty when there is no more news.
     */
    public static ArrayList<com.example.hmo.bns.models.News> getnewslisttopic(android.app.Activity activity, ArrayList<com.example.hmo.bns.models.News> shown, String search, int topicId, boolean firstPage) throws NotConnectedException {
        int after = 0;
        if (!firstPage) {
            for (com.example.hmo.bns.models.News n : new ArrayList<>(shown)) {
                if (n.getId() != 0) after = n.getId();
            }
        }
        JSONArray a = (JSONArray) ApiClient.call("getNewsTopic", params("topic", topicId, "search", search, "after", after));
        return com.example.hmo.bns.models.News.fromJson(a);
    }

    /** A topic with its views, news count and followers. */
    public static Topic getTopicData(android.app.Activity activity, int topicId) throws NotConnectedException {
        return Topic.fromJson((JSONObject) ApiClient.call("getTopicData", params("topic", topicId)));
    }

    /** The latest news of the user's edition (the home-screen widget's rows). */
    public static ArrayList<com.example.hmo.bns.models.News> getLatestNews(Context context) throws NotConnectedException {
        return com.example.hmo.bns.models.News.fromJson((JSONArray) ApiClient.call("getLatestNews", params("edition", Tools.defaultEdition(context))));
    }

    /** Follows (or unfollows) another user. */
    public static void followUser(Context context, User user, boolean follow) throws NotConnectedException {
        ApiClient.call("followUser", params("privatekey", userKey(context), "user", user.getId(), "follow", follow));
    }

    /** Asks another user to be friends. */
    public static void sendFriendRequest(Context context, User user) throws NotConnectedException {
        ApiClient.call("sendFriendRequest", params("privatekey", userKey(context), "user", user.getId()));
    }

    /** Likes (1) or unlikes (0) a post; a failed call is dropped (the like is kept locally). */
    public static void likePost(Context context, com.example.hmo.bns.models.UserContent post, int like) {
        callDropped("likePost", params("privatekey", userKey(context), "post", post.getId(), "like", like));
    }

    /** Counts an action (1 open, 7 share, 8 widget, 10 list ...) on a news item; failures are dropped. */
    public static void trackNews(Context context, com.example.hmo.bns.models.News news, int action) {
        callDropped("trackNews", params("privatekey", userKey(context), "news", news.getId(), "action", action));
    }

    /** The server's account whose e-mail (for phone sign-in: the phone number) is user's; one with an empty e-mail when none. */
    public static User getUserLoging(User user) throws NotConnectedException {
        Object o = ApiClient.call("getUserLoging", params("email", user.getEmail()));
        return o instanceof JSONObject ? User.fromJson((JSONObject) o) : new User();
    }

    /** Keeps an account the server found (it has an e-mail) as this device's signed-in account. */
    public static void createAccount(Context context, User user) {
        if (user != null && !user.getEmail().isEmpty()) {
            User.updateUserAccount(user, context);
        }
    }

    /** Tells the server where the app was installed from (referrer), for the signed-in user. */
    public static void saveSourceInstall(Context context, String source, int type) throws NotConnectedException {
        ApiClient.call("saveSourceInstall", params("privatekey", userKey(context), "source", source, "type", type));
    }

    /** Stores a base64 image as a user photo; gives its URL. */
    public static String uploadimageUser(String imageBase64) throws NotConnectedException {
        return String.valueOf(ApiClient.call("uploadimageUser", params("image", imageBase64)));
    }

    /** The server's verdict on a user name: "1" taken by another account, "bad" holds a bad word, "0" free. */
    public static String checkExistusername(String name, String privatekey) throws NotConnectedException {
        return String.valueOf(ApiClient.call("checkExistusername", params("name", name, "privatekey", privatekey)));
    }

    /** Creates (or updates) the account of user on the server; user gets the id and keys the server gave. */
    public static void createmyAccount(Context context, User user) throws NotConnectedException {
        JSONObject o = (JSONObject) ApiClient.call("createmyAccount", params("email", user.getEmail(),
                "name", user.getName(), "photo", user.getPhoto(), "woman", user.isWoman()));
        user.setId(o.optString("id"));
        user.setPrivatekey(o.optString("privatekey"));
        user.setPublickey(o.optString("publickey"));
    }

    /** Counts an action of the app on the server (name, count). */
    public static void trackAction(String name, int count) {
        callDropped("trackAction", params("name", name, "count", count));
    }

    // ---- Read-news screen: the news' reactions, shares and tracking (failures dropped), related news ----

    /** Adds the user's like (type 1) or dislike (type 0) to the news' counts. */
    public static void likeNews(int type, int newsId, android.app.Activity activity) {
        callDropped("likeNews", params("privatekey", userKey(activity), "news", newsId, "type", type));
    }

    /** Takes the user's like (type 1) or dislike (type 0) back from the news' counts. */
    public static void unlikeNews(int type, int newsId, android.app.Activity activity) {
        callDropped("unlikeNews", params("privatekey", userKey(activity), "news", newsId, "type", type));
    }

    /** Counts a share of the news. */
    public static void partageNews(int newsId, android.app.Activity activity) {
        callDropped("partageNews", params("privatekey", userKey(activity), "news", newsId));
    }

    /** Counts a view of the news. */
    public static void trackuserNews(com.example.hmo.bns.models.News news, android.app.Activity activity) {
        callDropped("trackuserNews", params("privatekey", userKey(activity), "news", news.getId()));
    }

    /** Counts a "continue reading" (read at the source) of the news. */
    public static void trackClickContinueReading(android.app.Activity activity, com.example.hmo.bns.models.News news) {
        callDropped("trackClickContinueReading", params("privatekey", userKey(activity), "news", news.getId()));
    }

    /** Records that the user read the news. */
    public static void userReadNews(android.app.Activity activity, com.example.hmo.bns.models.News news) {
        callDropped("userReadNews", params("privatekey", userKey(activity), "news", news.getId()));
    }

    /** The user is watching the (live) news now. */
    public static void saveWatchingNow(android.app.Activity activity, com.example.hmo.bns.models.News news) {
        callDropped("saveWatchingNow", params("privatekey", userKey(activity), "news", news.getId()));
    }

    /** Other news of the same source, newest first. */
    public static ArrayList<com.example.hmo.bns.models.News> getRelatedNewsList(android.app.Activity activity, int newsId, int sourceId) throws NotConnectedException {
        return com.example.hmo.bns.models.News.fromJson((JSONArray) ApiClient.call("getRelatedNewsList", params("news", newsId, "source", sourceId)));
    }

    // ---- Comments ----

    /** Every comment and reply of the news, one flat list (a reply's getSubcomment() is its comment's id). */
    public static ArrayList<com.example.hmo.bns.models.Comment> getNewsComments(int newsId, android.app.Activity activity, boolean fromNotif, boolean fromDeep) throws NotConnectedException {
        return com.example.hmo.bns.models.Comment.fromJson((JSONArray) ApiClient.call("getNewsComments",
                params("privatekey", userKey(activity), "news", newsId, "fromNotif", fromNotif, "fromDeep", fromDeep)));
    }

    /**
     * What changed since loaded: "comments", the news' comments and replies not in loaded, and
     * "typing", a tmp comment for each user writing one now (under the comment replied to).
     */
    public static java.util.HashMap<String, Object> getTypingNewsComments(com.example.hmo.bns.models.News news, android.app.Activity activity, ArrayList<com.example.hmo.bns.models.Comment> loaded) throws NotConnectedException {
        JSONArray ids = new JSONArray();
        for (com.example.hmo.bns.models.Comment c : new ArrayList<>(loaded)) {
            ids.put(c.getId());
        }
        JSONObject o = (JSONObject) ApiClient.call("getTypingNewsComments", params("privatekey", userKey(activity), "news", news.getId(), "loaded", ids));
        java.util.HashMap<String, Object> result = new java.util.HashMap<>();
        result.put("comments", com.example.hmo.bns.models.Comment.fromJson(o.optJSONArray("comments")));
        result.put("typing", com.example.hmo.bns.models.Comment.fromJson(o.optJSONArray("typing")));
        return result;
    }

    /** The user starts (typing) or stops writing a comment on the news, or a reply to comment parent. */
    public static void setTyping(Context context, com.example.hmo.bns.models.News news, User user, int parent, boolean typing) throws NotConnectedException {
        ApiClient.call("setTyping", params("privatekey", user.getPrivatekey(), "news", news.getId(), "subcomment", parent, "typing", typing));
    }

    /** Stores a comment or a reply; gives it as stored. */
    public static com.example.hmo.bns.models.Comment addComment(Context context, com.example.hmo.bns.models.AddComment comment) throws Exception {
        return com.example.hmo.bns.models.Comment.fromJson((JSONObject) ApiClient.call("addComment", comment.toJson()));
    }

    /** Likes (type 1) or dislikes (0) a comment, replacing the user's previous reaction (-1 none). */
    public static void likeComment(Context context, com.example.hmo.bns.models.Comment comment, int type, int previous) throws NotConnectedException {
        ApiClient.call("likeComment", params("privatekey", userKey(context), "comment", comment.getId(), "type", type, "previous", previous));
    }

    /** Stores a base64 image of a comment; gives its URL. */
    public static String uploadimage(String imageBase64) throws NotConnectedException {
        return String.valueOf(ApiClient.call("uploadimage", params("image", imageBase64)));
    }

    /** True when the user may no longer comment or react. */
    public static boolean isUserBanned(User user) throws NotConnectedException {
        return Boolean.TRUE.equals(ApiClient.call("isUserBanned", params("privatekey", user.getPrivatekey())));
    }

    /** Makes a call whose failure is dropped; false when it failed. */
    private static boolean callDropped(String name, JSONObject params) {
        try {
            ApiClient.call(name, params);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A call's parameters from key, value pairs. */
    private static JSONObject params(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                o.put((String) keyValues[i], keyValues[i + 1]);
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return o;
    }
}
