/*
 * Models a news topic parsed from server JSON. Static helpers read and write its follow state in
 * DBS, and insertTopic also sends that state to the server through DAOG2.followTopic. Equality and
 * hashing use the id only.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;

import org.json.JSONObject;

import java.io.Serializable;

/** A news topic of an edition; the user follows topics (kept in DBS and on the server). */
public class Topic implements Serializable {

    private int id;
    private String title = "";
    private String photo = "";
    private String bgCover = "";
    private int views;
    private int nbrnews;
    private int followers;
    /**
     * The id of the edition this topic belongs to; it is 0 when the server omits it.
     */
    private int edition;

    public Topic() {
    }

    public static Topic fromJson(JSONObject o) {
        Topic t = new Topic();
        t.id = o.optInt("id");
        t.title = o.optString("title");
        t.photo = o.optString("photo");
        t.bgCover = o.optString("bgCover");
        t.views = o.optInt("views");
        t.nbrnews = o.optInt("nbrnews");
        t.followers = o.optInt("followers");
        t.edition = o.optInt("edition");
        return t;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getBgCover() { return bgCover; }
    public void setBgCover(String bgCover) { this.bgCover = bgCover; }
    public int getViews() { return views; }
    public void setViews(int views) { this.views = views; }
    public int getNbrnews() { return nbrnews; }
    public int getFollowers() { return followers; }
    public void setFollowers(int followers) { this.followers = followers; }
    public int getEdition() { return edition; }
    public void setEdition(int edition) { this.edition = edition; }

    /** True when the topic is stored as followed (follow=true) or as unfollowed (follow=false). */
    public static boolean isTopicFollowed(Context context, int id, boolean follow) {
        // getInstance is called before the static DBS query. The follow flag chooses which stored
        // state is checked: for example, passing 7 and false asks whether topic 7 is stored as
        // unfollowed.
        DBS.getInstance(context);
        return DBS.isTopicFollowedOrUnfollowed(id, follow);
    }

    /** Stores the topic as followed or unfollowed, locally and on the server. */
    public static void insertTopic(Context context, Topic topic, boolean follow) {
        DBS.getInstance(context);
        // The local row is written first, then the same follow flag is sent to the server for this
        // topic's id.
        DBS.insertTopic(topic, follow);
        DAOG2.followTopic(context, topic.getId(), follow);
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, and hashCode returns the id, so a topic from a news item and one
        // from a topic list match when their ids match.
        return o instanceof Topic && ((Topic) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
