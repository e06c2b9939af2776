/*
 * Models a news comment parsed from server JSON, with a list of replies built up through
 * addSubcomment. addSubcomment skips a reply whose id is already in the list, because equals
 * compares ids only. The array form of fromJson maps each element through the object form. The
 * three score fields are never read from JSON and only change through their setters.
 */
package com.example.hmo.bns.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment on a news item, or a reply to one (subcomment = the parent's id, 0 for a top-level
 * comment). A tmp comment is the placeholder of a user who is typing. Two comments are equal when
 * their ids are.
 */
public class Comment implements Serializable {

    /**
     * Serialized comments keep this fixed version number, so they stay readable as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int subcomment = 0;
    private User user = new User();
    private String text = "";
    private String image = "";
    /**
     * The time stays "0" until fromJson or setTemps sets it; fromJson also falls back to "0" when
     * the key is absent.
     */
    private String temps = "0";
    private int likecomment = 0;
    private int dislikecomment = 0;
    private boolean tmpComment = false;
    /**
     * fromJson never fills the replies, so this list starts empty and grows only through
     * addSubcomment.
     */
    private ArrayList<Comment> subComments = new ArrayList<>();
    private int scoreReactions = 0;
    private int scoreRelations = 0;
    private int score = 0;

    public Comment() {
    }

    /** A comment as the server sends it. */
    public static Comment fromJson(JSONObject o) {
        Comment c = new Comment();
        c.id = o.optInt("id");
        c.subcomment = o.optInt("subcomment");
        c.text = o.optString("text");
        c.image = o.optString("image");
        c.temps = o.optString("temps", "0");
        c.likecomment = o.optInt("likes");
        c.dislikecomment = o.optInt("dislikes");
        c.tmpComment = o.optBoolean("tmp");
        // When "user" is absent, the comment keeps the empty User it was created with, so getUser
        // returns non-null after parsing unless setUser(null) is called later.
        JSONObject u = o.optJSONObject("user");
        if (u != null) {
            c.user = User.fromJson(u);
        }
        return c;
    }

    public static ArrayList<Comment> fromJson(JSONArray a) {
        ArrayList<Comment> list = new ArrayList<>();
        // A null array gives an empty list. Every element is expected to be a JSON object, because
        // the object form of fromJson reads from what optJSONObject returns.
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(fromJson(a.optJSONObject(i)));
        }
        return list;
    }

    public void addSubcomment(Comment c) {
        // contains matches by id through equals, with a linear scan. For example, adding two
        // replies that both have id 5 keeps only the first one.
        if (!subComments.contains(c)) {
            subComments.add(c);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the id, and hashCode returns that id, so two comments with the
        // same id but different text count as the same comment.
        return o instanceof Comment && ((Comment) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getSubcomment() { return subcomment; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getTemps() { return temps; }
    public void setTemps(String temps) { this.temps = temps; }
    public int getLikecomment() { return likecomment; }
    public void setLikecomment(int likecomment) { this.likecomment = likecomment; }
    public int getDislikecomment() { return dislikecomment; }
    public void setDislikecomment(int dislikecomment) { this.dislikecomment = dislikecomment; }
    public boolean isTmpComment() { return tmpComment; }
    public ArrayList<Comment> getSubComments() { return subComments; }
    public int getScoreReactions() { return scoreReactions; }
    public void setScoreReactions(int scoreReactions) { this.scoreReactions = scoreReactions; }
    public int getScoreRelations() { return scoreRelations; }
    public void setScoreRelations(int scoreRelations) { this.scoreRelations = scoreRelations; }
    public void setScore(int score) { this.score = score; }
    /** The ranking score written by setScore. */
    public int getComScore() { return score; }
}
