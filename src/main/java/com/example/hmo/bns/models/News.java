/*
 * Models one row of the news lists, filled from server JSON by fromJson. fromJson calls itself for
 * each entry of "videos" and hands source, topic and the attached user to their own parsers. The
 * static helpers pass the item to other parts: clearNewsCache empties the widget's in-memory list,
 * TrackNews reports an action through DAOG2, and DbLikeNews stores a reaction in DBS. Because the
 * advert fields are transient, a News passed between screens by serialization arrives with advert
 * null and advertLoading false.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.CollectionWidget;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A row of the news lists: a news item, or a feed item (a post, a follow/friendship, a warning
 * card) or an ad slot, told apart by its view type. Passed between screens under "news".
 */
public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title = "";
    private String url = "";
    private String image = "";
    /**
     * Both times default to "0"; fromJson makes tempContent fall back to temps.
     */
    private String temps = "0";
    private String tempContent = "0";
    private boolean video = false;
    private boolean live = false;
    private String keywords = "";
    private String description = "";
    private int ttcomments = 0;
    private int external_browser_level = 0;
    private int likes = 0;
    private int dislikes = 0;
    private int viewType = 0;
    private int warningblocktype = 0;
    /**
     * source, local and topic start as empty objects, so their getters return non-null after
     * construction and after fromJson.
     */
    private Source source = new Source();
    private City local = new City();
    private Topic topic = new Topic();
    private UserContent content;
    /**
     * Typed as Object: fromJson stores a User here when "attached" is present and leaves null
     * otherwise, so readers must check for null and cast.
     */
    private Object attached;
    /**
     * fromJson fills only videos; comments and related start empty and are not filled in this
     * class.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private ArrayList<News> related = new ArrayList<>();
    private ArrayList<News> videos = new ArrayList<>();
    /** The loaded native ad of an ad slot (102/103); never serialized. */
    private transient Object advert;
    private transient boolean advertLoading = false;

    public News() {
    }

    /** A news item as the server sends it. */
    public static News fromJson(JSONObject o) {
        News n = new News();
        n.id = o.optInt("id");
        n.title = o.optString("title");
        n.url = o.optString("url");
        n.image = o.optString("image");
        n.temps = o.optString("temps", "0");
        // When "tempContent" is missing, temps is used. For example, {"temps":"12"} gives "12" for
        // both.
        n.tempContent = o.optString("tempContent", n.temps);
        n.video = o.optBoolean("video");
        n.live = o.optBoolean("live");
        n.keywords = o.optString("keywords");
        n.description = o.optString("description");
        n.ttcomments = o.optInt("ttcomments");
        n.external_browser_level = o.optInt("external_browser_level");
        n.likes = o.optInt("likes");
        n.dislikes = o.optInt("dislikes");
        n.viewType = o.optInt("viewType");
        n.warningblocktype = o.optInt("warningblocktype");
        // Source.fromJson accepts null and returns an empty Source, so a news item without
        // "source" still has one.
        n.source = Source.fromJson(o.optJSONObject("source"));
        JSONObject local = o.optJSONObject("local");
        // Only the id and name are copied into the existing City; the other City fields keep their
        // "" defaults.
        if (local != null) {
            n.local.setId(local.optInt("id"));
            n.local.setName(local.optString("name"));
        }
        JSONObject topic = o.optJSONObject("topic");
        if (topic != null) n.topic = Topic.fromJson(topic);
        JSONObject attached = o.optJSONObject("attached");
        if (attached != null) n.attached = User.fromJson(attached);
        JSONArray videos = o.optJSONArray("videos");
        // Each video is parsed as a full News, so any videos nested inside a video are parsed as
        // well.
        for (int i = 0; videos != null && i < videos.length(); i++) {
            n.videos.add(fromJson(videos.optJSONObject(i)));
        }
        return n;
    }

    public static ArrayList<News> fromJson(JSONArray a) {
        ArrayList<News> list = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(fromJson(a.optJSONObject(i)));
        }
        return list;
    }

    /** Forgets the news kept in memory (the widget's latest news), e.g. after an edition change. */
    public static void clearNewsCache(Context context) {
        // Empties the static list that the widget reads; it affects the whole process, not just
        // one screen.
        CollectionWidget.allNews.clear();
    }

    /** Counts an action on a news item (open, share ...) on the server. */
    public static void TrackNews(Context context, News news, int action) {
        DAOG2.trackNews(context, news, action);
    }

    public String sharingLink(Context context) {
        // The link is built from the item's id alone.
        return "https://www.newsapp.example/News/" + getId();
    }

    public void likeNews() {
        // Raises only the in-memory count; nothing is stored or sent. DbLikeNews records the
        // reaction separately.
        likes++;
    }

    /** Keeps the reaction (1 like, 6 dislike) in the local store. */
    public void DbLikeNews(Context context, int code) {
        // getInstance is called before the static DBS.likeNews, which stores the code for this
        // item's id.
        DBS.getInstance(context);
        DBS.likeNews(id, code);
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getTemps() { return temps; }
    public void setTemps(String temps) { this.temps = temps; }
    public String getTempContent() { return tempContent; }
    public boolean isVideo() { return video; }
    public boolean isLive() { return live; }
    public String getKeywords() { return keywords; }
    /** The news text shown on the read-news screen. */
    public String getDescription() { return description; }
    public int getTtcomments() { return ttcomments; }
    public int getExternal_browser_level() { return external_browser_level; }
    public int getLikes() { return likes; }
    public void setLikes(int likes) { this.likes = likes; }
    public int getDislikes() { return dislikes; }
    public void setDislikes(int dislikes) { this.dislikes = dislikes; }
    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
    public int getWarningblocktype() { return warningblocktype; }
    public Source getSource() { return source; }
    public City getLocal() { return local; }
    public Topic getTopic() { return topic; }
    public UserContent getContent() { return content; }
    public Object getAttached() { return attached; }
    public ArrayList<Comment> getComments() { return comments; }
    public ArrayList<News> getRelated() { return related; }
    public ArrayList<News> getVideos() { return videos; }
    public Object getAdvert() { return advert; }
    public void setAdvert(Object advert) { this.advert = advert; }
    public boolean isAdvertLoading() { return advertLoading; }
    public void setAdvertLoading(boolean advertLoading) { this.advertLoading = advertLoading; }
}
