/*
 * Holds one user post with its author, location, text, link preview, like, share and comment
 * counts, loaded comments and review flags, and is Serializable so it can be passed whole. Most
 * members are plain accessors. The methods that do work (isLiked, isNotifPostDisabled, like,
 * unlike) first call DBS.getInstance(context) and then DBS's static methods. like and unlike also
 * report the change through DAOG2.likePost, with flag 1 or 0. postsListToString turns a list of
 * News into a comma-separated string of the ids of the posts they wrap.
 */
package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;

import java.io.Serializable;
import java.util.ArrayList;

public class UserContent implements Serializable {

    /**
     * Fixed value that Java serialization checks when reading an object back; changing it makes
     * previously written instances fail to deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = 455232637L;

    private User user;
    private City location;
    private String text;
    private int id;
    /**
     * These string fields start as "" so their getters return an empty string rather than null
     * when nothing was set; text has no default, so getText can return null.
     */
    private String linkUrl = "";
    private String linkTitle = "";
    private String linkPhoto = "";
    private String time = "";
    private int likes = 0;
    private int shares = 0;
    private int totalComments = 0;
    private boolean showingMore = false;
    /**
     * Starts as an empty list, never null; getComments returns this same list, so a caller that
     * adds to it changes this post's comments.
     */
    private ArrayList<PostComment> comments = new ArrayList<>();
    private String userContent = "";

    /**
     * Unlike the other string fields, this one defaults to the string "0" rather than "".
     */
    private String tempsContent = "0";
    private String PhotouserContent = "";
    private int typeContent = 0;
    private String photo = "";
    private String linkDescription = "";
    private int contentToPing = 0;
    private boolean hasHistory = false;
    private boolean approveFirst = false;
    private boolean inReview = false;
    private User userContentProfile;


    /**
     * Appends the numeric id to a fixed base address, so id 42 gives a link ending in
     * "/PostPreview/42"; before setId runs the id is 0.
     */
    public String sharingLink() {
        return "https://www.newsapp.example/PostPreview/" + getId();
    }

    public ArrayList<PostComment> getComments() {
        return comments;
    }

    public int getContentToPing() {
        return contentToPing;
    }

    public int getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public String getLinkDescription() {
        return linkDescription;
    }

    public String getLinkPhoto() {
        return linkPhoto;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public City getLocation() {
        return location;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhotouserContent() {
        return PhotouserContent;
    }

    /**
     * Joins the ids of the non-null contents in list order with commas only between them. For news
     * with content ids 5, a null content, then 9, the result is "5,9"; an empty list gives "". Any
     * exception while reading one News is swallowed and that entry is skipped.
     */
    public static String postsListToString(ArrayList<News> newsList) {
        String ids = "";
        for (News news : newsList) {
            try {
                if (news.getContent() != null) {
                    if (ids.isEmpty()) {
                        ids = ids + news.getContent().getId();
                    } else {
                        ids = ids + "," + news.getContent().getId();
                    }
                }
            } catch (Exception ignored) {

            }
        }
        return ids;
    }

    public int getShares() {
        return shares;
    }

    public String getTempsContent() {
        return tempsContent;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public int getTypeContent() {
        return typeContent;
    }

    public User getUser() {
        return user;
    }

    public String getUserContent() {
        return userContent;
    }

    public User getUserContentProfile() {
        return userContentProfile;
    }

    public boolean isApproveFirst() {
        return approveFirst;
    }

    public boolean isHasHistory() {
        return hasHistory;
    }

    public boolean isInReview() {
        return inReview;
    }

    /**
     * Returns the boxed result of DBS.isPostLiked. Unlike isNotifPostDisabled, exceptions here are
     * not caught and reach the caller.
     */
    public Boolean isLiked(Context context) {
        DBS.getInstance(context);
        return DBS.isPostLiked(this);
    }

    /**
     * Any exception, including one from getInstance, makes this report false, that is,
     * notifications enabled.
     */
    public boolean isNotifPostDisabled(Context context) {
        try {
            DBS.getInstance(context);
            return DBS.isDisabledPostNotif(this);
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isShowingMore() {
        return showingMore;
    }

    /**
     * Records the like through DBS first, then calls DAOG2 with flag 1; the likes counter field is
     * not changed here.
     */
    public void like(Context context) {
        DBS.getInstance(context);
        DBS.likePost(this);
        DAOG2.likePost(context, this, 1);
    }

    public void setApproveFirst(boolean approveFirst) {
        this.approveFirst = approveFirst;
    }

    public void setContentToPing(int contentToPing) {
        this.contentToPing = contentToPing;
    }

    public void setHasHistory(boolean hasHistory) {
        this.hasHistory = hasHistory;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInReview(boolean inReview) {
        this.inReview = inReview;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setLinkDescription(String linkDescription) {
        this.linkDescription = linkDescription;
    }

    public void setLinkPhoto(String linkPhoto) {
        this.linkPhoto = linkPhoto;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLocation(City location) {
        this.location = location;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotouserContent(String photouserContent) {
        PhotouserContent = photouserContent;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public void setShowingMore(boolean showingMore) {
        this.showingMore = showingMore;
    }

    public void setTempsContent(String tempsContent) {
        this.tempsContent = tempsContent;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public void setTypeContent(int typeContent) {
        this.typeContent = typeContent;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserContent(String userContent) {
        this.userContent = userContent;
    }

    public void setUserContentProfile(User userContentProfile) {
        this.userContentProfile = userContentProfile;
    }

    /**
     * Mirrors like: removes the local record, then calls the same DAOG2.likePost method with flag
     * 0 instead of a separate unlike call.
     */
    public void unlike(Context context) {
        DBS.getInstance(context);
        DBS.unlikePost(this);
        DAOG2.likePost(context, this, 0);
    }
}
