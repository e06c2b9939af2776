/*
 * Shows one news item taken from the launching intent, together with its comments, related news,
 * like and dislike reactions, share actions, and native and interstitial ads. setcontentviewlayout
 * reads the news and the entry flags, binds the views and starts ad loading. loadingCommentsTask
 * then fetches the comments, ranks them through addSubcommentCounter and addAllCommentsSmartly,
 * reveals them in pages into displayedComments through CommentsRefresh, and finally starts
 * loadingRelatedNewsTask. A Timer started by startCommentsLoading calls loadTypingComments every 5
 * seconds to merge new comments and typing state from other users, and stopThread halts it on
 * resume, on stop and on back. onBackPressed may first show an interstitial, and that ad's dismiss
 * callback calls onBackPressed a second time to leave the screen.
 */
package com.example.hmo.bns;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.hmo.bns.adapters.CommentAdapter;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.adapters.ShareIconsAdapter;
import com.example.hmo.bns.adapters.UserListAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.AddComment;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.Learner;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.ShareItem;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.Pop_WebPageLoader;
import com.example.hmo.bns.pops.commentSubComsPop;
import com.example.hmo.bns.pops.formsignin;
import com.example.hmo.bns.pops.pop_addComment;
import com.example.hmo.bns.pops.pop_imagezoom;
import com.example.hmo.bns.pops.reactionnews;
import com.example.hmo.bns.tools.AnalyticsHelper;
import com.example.hmo.bns.tools.BackgroundTask;
import com.example.hmo.bns.tools.Banned;
import com.example.hmo.bns.tools.FirebaseValues;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.adsManager;
import com.example.hmo.bns.tools.myStaggeredGridLayoutManager;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends LoginAppCompatActivity and overrides its postLogin, selectimg and putcameraphoto hooks
 * so their results reach the add-comment popup. Most state lives in fields that UI callbacks,
 * AsyncTask bodies and Timer tasks all read and write with no locking, so any change to the
 * comment lists must account for every one of those callers.
 */
public class NewsVideoActivity extends LoginAppCompatActivity
{
    /**
     * Request code that takephoto passes to requestPermissions. onRequestPermissionsResult shows a
     * toast when this request is denied and does nothing more when it is granted, so the camera
     * opens only when the user triggers the action again.
     */
    public static final int PERMISSION_CODE = 1000;
    /**
     * Request code sent with the capture intent in openCamera.
     */
    public static final int IMAGE_CAPTURE_CODE = 1001;
    /**
     * Request code for the gallery chooser in openGallery. selectimagefromgallery passes the
     * literal 1 to requestPermissions, which equals this value and is handled by case 1 in
     * onRequestPermissionsResult.
     */
    public static final int IMAGE_SELECT_CODE = 1;
    /**
     * The news being shown, replaced by the intent's serialized News in setcontentviewlayout. Its
     * comments list holds the full ranked set, its related list feeds relatedAdapter, and the
     * loading tasks rebuild both lists in place rather than replacing them.
     */
    public News news = new News();
    public int subComment = 0;
    public int realSubComment = 0;
    public CommentAdapter subComAdapter;
    public boolean dismissinterstitial = false;
    /**
     * Supplies the native ad placed into the related-news list by loadingRelatedNewsTask.
     */
    adsManager adsLoader = new adsManager();
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    Uri cameraImageUri;
    /**
     * Top-level comments written by the current user. loadingCommentsTask fills this list, and
     * addAllCommentsSmartly places its items ahead of the ranked rest and then clears it.
     */
    ArrayList<Comment> myComments = new ArrayList<>();
    /**
     * Top-level comments whose author DBS reports as followed. They are ranked after the user's
     * own comments and after replied-to comments.
     */
    ArrayList<Comment> followedComments = new ArrayList<>();
    /**
     * Parent comments that carry a reply from the current user, collected by addSubcommentCounter.
     */
    ArrayList<Comment> repliedComments = new ArrayList<>();
    /**
     * Decides whether loadingCommentsTask fetches comments at all; when it is false that task uses
     * an empty list. It is set in that task's onPreExecute and in hidecomment.
     */
    protected Boolean showComments = Boolean.TRUE;
    /**
     * Base value handed to Tools.getTextsSize in setcontentviewlayout, which returns the size that
     * is actually used.
     */
    protected int textSize = 21;
    /**
     * Set after the first counted share. fbshare, msshare, case 6 and the WhatsApp paths skip the
     * stats calls once it is true, so repeat shares through them on this screen count once.
     */
    protected Boolean sharedFlag = Boolean.FALSE;
    /**
     * Text sent as EXTRA_TEXT by the chooser share and by the com.facebook.orca share. It starts
     * empty.
     */
    protected String sharingMessage = "";
    /**
     * Entry flags parsed from intent extras in setcontentviewlayout. They decide which tracking
     * runs, which screen navigateHome opens and which branch onBackPressed takes.
     */
    protected boolean fromNotification = false;
    protected boolean fromWidget = false;
    protected boolean fromDeepLink = false;
    protected boolean fromDeferredDeepLink = false;
    /**
     * Top-level comments currently bound to commentAdapter. getCommentsToN grows it from
     * news.getComments(), and loadTypingComments adds live items and typing placeholders to it.
     * The add-comment popup is handed this same list object.
     */
    protected ArrayList<Comment> displayedComments = new ArrayList<>();
    /**
     * Last keyboard state seen by the global-layout listener. It starts FALSE, meaning a keyboard
     * is assumed to be shown, so the first layout pass without a keyboard runs the close branch
     * and calls keyboardClosed.
     */
    protected Boolean keyboardHidden = Boolean.FALSE;
    /**
     * Size of loadedComments, so replies are included in the count. It is shown in the comment
     * labels and passed to the web page popup, which falls back to news.getTtcomments() while this
     * value is still zero.
     */
    protected int totalComments = 0;
    protected String sharingLinkText = "";
    /**
     * Reused by displaypopaddcomment and replaced by a new instance in gotopopaddcomment.
     * postLogin, selectimg and putcameraphoto all forward their results to whichever instance is
     * current.
     */
    protected pop_addComment addCommentPop = new pop_addComment();
    protected Boolean sourceInfoVisible = Boolean.FALSE;
    /**
     * Id of the comment to bring to the top, read from the pingComment extra. When it names a
     * reply, addSubcommentCounter moves it to the parent's id and keeps the reply's id in
     * pingSubCommentId, which is later used to open the replies popup.
     */
    protected int pingCommentId = 0;
    protected int pingSubCommentId = 0;
    /**
     * Lets hidecomment trigger a comment fetch on a show only while no fetch has loaded them.
     */
    protected boolean firstCommentsLoad = true;
    /**
     * Target length in pixels of the longer side in resizeImageForImageView.
     */
    protected int maxImageSize = 1024;
    protected String uploadedImageUrl = "";
    /**
     * Remote-config value. On YouTube news, ads are loaded and shown only when it equals the
     * string true.
     */
    protected String youtubeAds = "";
    protected ArrayList<User> typingUsers = new ArrayList<>();
    /**
     * Cached answer of isnativeoradmobinstertialloaded. For non-Facebook units it can only change
     * from false to true.
     */
    protected boolean interstitialReady = false;
    /**
     * Map returned by DAOG2.getTypingNewsComments under the keys typing and comments, read in the
     * onPostExecute of loadTypingComments.
     */
    protected HashMap<String, Object> typingResult = new HashMap<>();
    protected ArrayList<Comment> typingComments = new ArrayList<>();
    protected ArrayList<Comment> newComments = new ArrayList<>();
    protected Boolean loadingStarted;
    protected boolean commentsLoading;
    /**
     * Flat list from the last comment fetch, with parents and replies mixed. It is passed to the
     * typing poll and to the add-comment popup.
     */
    protected ArrayList<Comment> loadedComments;
    /**
     * Comment matching pingCommentId, found while loading. addAllCommentsSmartly places it first
     * and then clears this field.
     */
    protected Comment pingedComment;
    /**
     * Signed-in user, or null. When it is null the email comparisons throw inside their try
     * blocks, so every comment is then treated as written by someone else.
     */
    protected User currentUser;
    /**
     * Image that loaduploadimage encodes and uploads.
     */
    protected Bitmap selectedBitmap;
    protected InterstitialAd admobInterstitialAd;
    /**
     * Facebook Ads
     */
    protected com.facebook.ads.InterstitialAd fbInterstitialAd;
    protected CommentAdapter commentAdapter;
    protected Pop_WebPageLoader webPageLoader;
    protected NewsAdapter relatedAdapter;
    protected myStaggeredGridLayoutManager relatedLayoutManager;
    protected ShareIconsAdapter shareIconsAdapter;
    protected Animation bounceVisibilityAnimation;
    protected Animation bounceBackAnimation;
    protected NestedScrollView scrollView;
    protected AppBarLayout appBarLayout;
    protected TextView titleView;
    protected ImageView newsImage;
    protected TextView timeAgo;
    protected TextView sourceName;
    protected TextView sourceName2;
    protected ImageView sourceIcon;
    protected ImageView sourceIcon2;
    protected ImageView sourceLogo;
    protected TextView detailsText;
    protected LinearLayout readFromSourceBlock;
    protected TextView likesLabel;
    protected TextView dislikesLabel;
    protected TextView commentsLabel;
    protected TextView commentsCount;
    protected ImageButton likeButton;
    protected ImageButton dislikeButton;
    protected ImageButton likeButtonSmall;
    protected ImageButton dislikeButtonSmall;
    protected RecyclerView commentsList;
    protected RecyclerView relatedNewsList;
    protected RecyclerView shareIconsList;
    protected RelativeLayout commentTextBlock;
    protected TextView commentText;
    protected View loadingCommentsView;
    protected ImageView listenIcon;
    protected ImageButton hideCommentButton;
    protected LinearLayout commentListBlock;
    protected ImageView userPhoto;
    protected Button loadMoreButton;
    protected LinearLayout loadMoreCommentsZone;
    protected LinearLayout loadButtonsBlock;
    protected ImageView paidIcon;
    protected ImageView trustedIcon;
    protected ImageView stopReadingIcon;
    protected TextView likesCount;
    protected TextView dislikesCount;
    protected TextView facebookCount;
    protected TextView twitterCount;
    protected TextView googleCount;
    protected TextView callToAction;
    protected TextView sourceDomain;
    protected ImageView closeIcon;
    protected View contentView;
    protected ProgressBar commentsProgress;
    protected RelativeLayout respectUsersBlock;
    protected View overlayBlock;
    protected ImageView closeButton;
    protected RelativeLayout sourceInfo;
    protected ImageView topicIcon;
    protected LinearLayout addCommentZone;
    protected TextView sourceFollowers;
    protected RelativeLayout commentsContainer;
    protected LinearLayout bottomBannerContainer;
    protected LinearLayout relatedBannerContainer;
    protected LinearLayout relatedBannerContainerV2;
    protected RelativeLayout commentsBlock;
    protected LinearLayout relatedBlock;
    protected RelativeLayout sourceRectBlock;
    private View blockTyping;
    private LinearLayout blockfollow;
    private CardView cardViewDislike;
    private CardView cardViewLike;
    private ImageButton ic_hot;
    private ImageView imageViewDislike;
    private ImageView imageViewLike;
    private ImageView img_istyping;
    private TextView join_debate;
    /**
     * Set by onBackPressed when no interstitial may be shown. Nothing resets it, so once it is
     * true every later back press reaches super.onBackPressed directly.
     */
    private boolean notloaded;
    private commentSubComsPop popSubComment;
    /**
     * Flags read by the two Timer tasks: stopThread skips the typing poll and stopThread2 skips
     * the watching-now ping.
     */
    private boolean stopThread;
    private boolean stopThread2;
    private Thread thread;
    private Timer timer;
    private Timer timer2;
    private TimerTask timertask;
    private TimerTask timertask2;
    private UserListAdapter uAdapter;
    private RecyclerView userlist;
    /**
     * Set from the iwanttocomment extra. After the comments load, the screen scrolls down to them.
     */
    private boolean iWantToComment = false;
    /**
     * Set when either ad network reports a loaded interstitial. showInterstitial checks it for
     * AdMob units.
     */
    private boolean isInterstitialloaded = false;
    /**
     * Ad unit ids read from remote config at the start of setcontentviewlayout. They stay empty if
     * that read throws.
     */
    private String interstitialadunit = "";
    private String nativeadunit = "";
    /**
     * True while a loadTypingComments request is pending, so a Timer tick that arrives in the
     * meantime does not start a second request.
     */
    private boolean typingloading = false;

    public NewsVideoActivity()
    {
        new AddComment();
    }

    /**
     * @param bitmap
     * @param rotation
     * @return
     */
    public static Bitmap Bitmalrotate(Bitmap bitmap, int rotation)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Rotates by the given number of degrees. createBitmap with a matrix sizes the output to
        // the rotated bounds, so 90 or 270 degrees swap the dimensions, for example 400x300
        // becomes 300x400. The true flag turns on bilinear filtering.
        Matrix mtx = new Matrix();
        mtx.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * @param context
     * @param photoUri
     * @return
     */
    private static int getOrientation(Context context, Uri photoUri)
    {
        // Reads the ORIENTATION column for the image Uri. Any row count other than exactly one
        // returns -1, so a caller must treat -1 as unknown rather than as an angle.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor.getCount() != 1)
        {
            cursor.close();
            return -1;
        }
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * @param contentUri
     * @param context
     * @return
     */
    public static String getRealPathFromUri(Context context, Uri contentUri)
    {
        Cursor cursor = null;
        try
        {
            // Queries the DATA column. getColumnIndexOrThrow throws when the provider lacks that
            // column, and with zero rows moveToFirst returns false and getString throws; the
            // finally block closes the cursor on every path.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * @param bitmap
     */
    private String imagetoString(Bitmap bitmap)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 100 and then Base64-encodes the bytes. Base64.DEFAULT
        // inserts line breaks into the output, and DAOG2.uploadimage receives that text exactly as
        // produced.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Orders the comments: pinged, own, replied and followed comments first, then the rest by score
     */
    private void addAllCommentsSmartly()
    {
        // The final order is built in orderedComments: the pinged comment first, then the user's own,
        // replied-to and followed comments collected during loading, then every comment in
        // news.getComments() sorted by score.
        ArrayList<Comment> orderedComments = new ArrayList<>();
        if (pingedComment != null)
        {
            orderedComments.add(pingedComment);
        }
        orderedComments.addAll(myComments);
        orderedComments.addAll(repliedComments);
        orderedComments.addAll(followedComments);
        ArrayList<Comment> allComments = news.getComments();
        // Both maxima start at 1, so the divisions in the second pass never divide by zero even
        // when every comment has zero reactions and zero relation score.
        int maxreaction = 1;
        int reaction;
        int maxrelation = 1;
        int relation;
        // First pass. The reaction score is likes plus dislikes plus twice the reply count, so 4
        // likes, 2 dislikes and 3 replies give 12. The relation score is User.getUserScore of the
        // author. Both are stored on the comment, and the largest value of each is kept for
        // scaling.
        for (Comment comment : allComments)
        {
            /**
             * Process reaction
             */
            reaction = comment.getLikecomment() + comment.getDislikecomment() + comment.getSubComments().size() * 2;
            /**
             * Process Relation
             */
            relation = User.getUserScore(comment.getUser());
            if (maxreaction < reaction)
                maxreaction = reaction;
            if (maxrelation < relation)
            {
                maxrelation = relation;
            }
            comment.setScoreReactions(reaction);
            comment.setScoreRelations(relation);
        }
        // Second pass, which weights each part. Author popularity times 3000 and reactions times
        // 1000 are both divided by maxreaction, and relation times 5000 is divided by maxrelation.
        // Example with maxreaction 12 and maxrelation 6: popularity 2, reaction 12 and relation 3
        // give 500 + 1000 + 2500 = 4000. Integer division truncates each term separately.
        for (Comment comment : allComments)
        {
            int reactioncs = comment.getScoreReactions();
            int relationcs = comment.getScoreRelations();
            int popularity = comment.getUser().getUserpopularity() * 3000 / maxreaction;
            reactioncs = reactioncs * 1000 / maxreaction;
            relationcs = relationcs * 5000 / maxrelation;
            comment.setScore(popularity + reactioncs + relationcs);
        }
        // Sorts by getComScore from high to low, breaks ties by author karma from high to low, and
        // breaks remaining ties by id from low to high. The subtraction form needs each difference
        // to fit in an int.
        Collections.sort(allComments, new Comparator<Comment>()
        {
            @Override
            public int compare(Comment t1, Comment t2)
            {
                /**
                 * Sort By Comment Score
                 */
                if (t1.getComScore() != t2.getComScore())
                {
                    try
                    {
                        /**
                         * Sort From Big Score To Low Score
                         */
                        return t2.getComScore() - t1.getComScore();
                    }
                    catch (Exception e)
                    {
                    }
                }
                /**
                 * Sort By Karma Score
                 */
                if (t1.getUser().getKarma() != t2.getUser().getKarma())
                {
                    try
                    {
                        /**
                         * Sort From Big Score To Low Score
                         */
                        return t2.getUser().getKarma() - t1.getUser().getKarma();
                    }
                    catch (Exception e)
                    {
                    }
                }
                /**
                 * Sort by comment id, lowest first
                 */
                try
                {
                    return t1.getId() - t2.getId();
                }
                catch (Exception e)
                {
                }
                return 0;
            }
        });
        // Ranked comments come after the priority groups, so a priority comment appears twice in
        // orderedComments. The contains check in the loop below keeps its first, higher position and
        // drops the second.
        orderedComments.addAll(allComments);
        // allComments is the same list object as news.getComments(), so it may be cleared only after
        // orderedComments has copied its items.
        news.getComments().clear();
        for (Comment comment : orderedComments)
        {
            try
            {
                if (!news.getComments().contains(comment))
                    news.getComments().add(comment);
            }
            catch (Exception e)
            {
            }
        }
        try
        {
            // The priority groups are emptied so that the next ranking starts fresh.
            // loadingCommentsTask also clears them before it refills them.
            pingedComment = null;
            myComments.clear();
            repliedComments.clear();
            followedComments.clear();
            orderedComments.clear();
        }
        catch (Exception e)
        {
        }
    }

    /**
     *
     * @param c
     */
    private void addSubcommentCounter(Comment c)
    {
        // Attaches reply c to every comment already in news.getComments() whose id equals
        // c.getSubcomment(). A reply that comes before its parent in the fetched list finds no
        // parent yet and is not attached.
        ArrayList<Comment> comments = news.getComments();
        for (Comment parent : comments)
        {
            if (parent.getId() == c.getSubcomment())
            {
                try
                {
                    // A reply written by the current user marks its parent as replied-to for
                    // ranking. When currentUser is null the comparison throws, and the catch still
                    // attaches the reply.
                    if (currentUser.getEmail().equals(c.getUser().getEmail()))
                    {
                        parent.addSubcomment(c);
                        repliedComments.add(parent);
                    }
                    else
                    {
                        parent.addSubcomment(c);
                    }
                }
                catch (Exception e)
                {
                    parent.addSubcomment(c);
                }
                try
                {
                    // When the ping targets this reply, the ping moves to the parent. For example,
                    // pingCommentId 52 on a reply to comment 40 becomes pingCommentId 40 and
                    // pingSubCommentId 52, and comment 40 becomes pingedComment.
                    if (pingCommentId == c.getId())
                    {
                        pingSubCommentId = pingCommentId;
                        pingCommentId = parent.getId();
                        pingedComment = parent;
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     *
     * @param n
     * @param likes
     */
    private void adddislike(News n, TextView dislikes)
    {
        try
        {
            // A zero count means the label may show a word instead of a number, so the label is
            // reset to 0 before it is parsed. Example: a label reading 3 becomes 4, and the
            // model's dislikes rise by one. If parsing fails, the catch leaves the label and the
            // model unchanged.
            if (n.getDislikes() == 0)
                dislikes.setText("0");
            int ndislikes = Integer.parseInt(dislikes.getText().toString()) + 1;
            dislikes.setText("" + ndislikes);
            n.setDislikes(n.getDislikes() + 1);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Add new like
     */
    private void addlikeUi(News n, TextView likes)
    {
        try
        {
            // Same increment as adddislike, applied to likes: a zero count resets the label to 0
            // first, then both the label and the model's likes rise by one.
            if (n.getLikes() == 0)
                likes.setText("0");
            int nlikes = Integer.parseInt(likes.getText().toString()) + 1;
            likes.setText("" + nlikes);
            n.setLikes(n.getLikes() + 1);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Load Admob Ads
     */
    private void admobInterstitial(String adunit, Boolean isretry)
    {
        try
        {
            // Loads only when Tools.showAds and Tools.canDisplayInterstitial both allow it. On a
            // load failure it retries once with interstitialadunit and isretry set to true. A
            // failing revenue-share unit therefore falls back to the default unit, and a second
            // failure ends the attempts.
            if (Tools.showAds(getActivity()) && Tools.canDisplayInterstitial(getActivity()))
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(getActivity(), adunit, adRequest,
                        new InterstitialAdLoadCallback()
                        {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                            {
                                Log.i("#####", loadAdError.getMessage());
                                admobInterstitialAd = null;
                                if (!isretry)
                                    admobInterstitial(interstitialadunit, true);
                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                            {
                                try
                                {
                                    /**
                                     * Track Admob Revenue
                                     */
                                    interstitialAd.setOnPaidEventListener(new OnPaidEventListener()
                                    {
                                        @Override
                                        public void onPaidEvent(@NonNull AdValue adValue)
                                        {
                                            // Reports each paid impression with its value in
                                            // micros, currency, precision type, the unit id that
                                            // was loaded and the mediation adapter class name.
                                            AnalyticsHelper.sendPaidEvent(getActivity(), adValue.getValueMicros(),
                                                    adValue.getCurrencyCode(), adValue.getPrecisionType(),
                                                    adunit, interstitialAd.getResponseInfo().getMediationAdapterClassName());
                                        }
                                    });
                                }
                                catch (Exception e)
                                {
                                }
                                // The loaded flag and the ad reference are both set before the
                                // callbacks are attached, so a back press from this point on finds
                                // the ad ready.
                                isInterstitialloaded = true;
                                admobInterstitialAd = interstitialAd;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                                {
                                    @Override
                                    public void onAdDismissedFullScreenContent()
                                    {
                                        // Dismissing the ad calls onBackPressed again. That second
                                        // call is what leaves the screen, because the first call
                                        // skipped super.onBackPressed while an ad was ready.
                                        onBackPressed();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError)
                                    {
                                    }

                                    @Override
                                    public void onAdImpression()
                                    {
                                        super.onAdImpression();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent()
                                    {
                                        // The reference is dropped once the ad is shown, because
                                        // an AdMob interstitial can be shown only once.
                                        // isInterstitialloaded stays true after this.
                                        admobInterstitialAd = null;
                                    }
                                });
                            }
                        });
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Share With normal way
     */
    private void defaultShare(String sharingTxt)
    {
        // Sends plain text through the system chooser. No stats are recorded on this path.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharingTxt);
        startActivity(Intent.createChooser(shareIntent, "Share This News In Social Media"));
    }

    /**
     * Diasble dislike Ui
     */
    private void disableDiLike()
    {
        // Greys the dislike card and disables its image. newsLiked pairs this call with enableLike
        // so that only the active reaction is coloured.
        cardViewDislike.setCardBackgroundColor(getResources().getColor(R.color.color_ic_dislike_disabled));
        dislikesLabel.setTextColor(getResources().getColor(R.color.black));
        imageViewDislike.setEnabled(false);
        imageViewDislike.setImageResource(R.drawable.ic_dislike_share_red);
    }

    /**
     * Disable like UI
     */
    private void disableLike()
    {
        // Greys the like card and disables its image. newsDisLiked pairs this call with
        // enableDiLike.
        cardViewLike.setCardBackgroundColor(getResources().getColor(R.color.color_ic_like_disabled));
        likesLabel.setTextColor(getResources().getColor(R.color.black));
        imageViewLike.setEnabled(false);
        imageViewLike.setImageResource(R.drawable.ic_like_share_green);
    }

    /**
     * Check if the comment author is followed
     */
    final boolean doIFollowHem(Comment c)
    {
        try
        {
            // DBS.getInstance is called first and its return value is ignored; the static
            // isUserfollowed check then decides the result. Any exception counts as not followed.
            DBS.getInstance(getActivity());
            if (DBS.isUserfollowed(c.getUser()))
            {
                return true;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Enable dislike UI
     */
    private void enableDiLike()
    {
        // Restores the dislike card's colour, white label, enabled image and active icon.
        cardViewDislike.setCardBackgroundColor(getResources().getColor(R.color.color_ic_dislike));
        dislikesLabel.setTextColor(getResources().getColor(R.color.white));
        imageViewDislike.setEnabled(true);
        imageViewDislike.setImageResource(R.drawable.ic_dislike_share);
    }

    /**
     * Enable like UI
     */
    private void enableLike()
    {
        // Restores the like card's colour, white label, enabled image and active icon.
        cardViewLike.setCardBackgroundColor(getResources().getColor(R.color.color_ic_like));
        likesLabel.setTextColor(getResources().getColor(R.color.white));
        imageViewLike.setEnabled(true);
        imageViewLike.setImageResource(R.drawable.ic_like_share);
    }

    /**
     * Load Facebook Ads
     */
    private void fbInterstitial(String placement_id)
    {
        // Creates and loads a Facebook interstitial. Only two callbacks act: onAdLoaded sets
        // isInterstitialloaded, and onInterstitialDismissed calls onBackPressed to complete the
        // pending back navigation.
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(getActivity(), placement_id);
        InterstitialAdListener listener = new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                // Interstitial dismissed callback
                onBackPressed();
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError)
            {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // Interstitial ad is loaded and ready to be displayed
                isInterstitialloaded = true;
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                // Ad impression logged callback
            }
        };
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbInterstitialAd.buildLoadAdConfig()
                .withAdListener(listener)
                .build();
        fbInterstitialAd.loadAd(loadAdConfig);
    }

    private void getCommentsToN(final int n, final boolean forceLoad)
    {
        // Reveals up to n more top-level comments from news.getComments(), or all of them when n
        // is 0, by rebuilding displayedComments. The progress toggles here run on the caller's
        // thread, and the list work is posted to the UI thread.
        commentsProgress.setVisibility(View.VISIBLE);
        loadButtonsBlock.setVisibility(View.GONE);
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                ArrayList<Comment> comments = news.getComments();
                // zero means all remaining comments
                int commentsToAdd = n > 0 ? n : comments.size();
                // The insert position is taken before the list grows and is one less than the
                // adapter's current item count.
                int dataSetStartIndex = commentAdapter.getItemCount() - 1;
                int notIncluded = 0;
                ArrayList<Comment> localComments = new ArrayList<Comment>();
                localComments.addAll(displayedComments);
                // Each comment not yet displayed uses up one unit of commentsToAdd, but only
                // top-level comments, those with getSubcomment 0, are added. Example: with n 7, 3
                // comments shown and 20 loaded, the next 7 unseen entries use up the quota, and
                // the top-level ones among them join displayedComments.
                for (int i = 0; i < comments.size(); i++)
                {
                    if (notIncluded < commentsToAdd)
                    {
                        if (!localComments.contains(comments.get(i)))
                        {
                            notIncluded++;
                            if (comments.get(i).getSubcomment() == 0)
                            {
                                localComments.add(comments.get(i));
                            }
                        }
                    }
                }
                displayedComments.clear();
                displayedComments.addAll(localComments);
                // forceLoad redraws the whole list and is used after a full reload. Otherwise the
                // adapter is told about notIncluded plus one items inserted at dataSetStartIndex.
                if (forceLoad)
                {
                    commentAdapter.notifyDataSetChanged();
                }
                else
                {
                    commentAdapter.notifyItemRangeInserted(dataSetStartIndex, notIncluded + 1);
                }
                loadButtonsBlock.setVisibility(View.VISIBLE);
                commentsProgress.setVisibility(View.GONE);
                // The load-more zone hides once remainComments reports exactly zero comments left
                // to show.
                if (remainComments() == 0)
                {
                    loadMoreCommentsZone.setVisibility(View.GONE);
                }
                if (Tools.isHideComment(getActivity()))
                {
                    commentsList.setVisibility(View.GONE);
                }
            }
        });
    }

    final boolean isItMyComment(User user, Comment c)
    {
        // Compares by email. A null user, a null comment author or a null email throws, and the
        // catch treats the comment as not the user's.
        try
        {
            if (user.getEmail().equals(c.getUser().getEmail()))
            {
                return true;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Check whether the interstitial of the given ad unit is ready
     */
    private boolean isnativeoradmobinstertialloaded(String adunit)
    {
        try
        {
            // For non-Facebook units the isInterstitialloaded flag is copied into
            // interstitialReady and returned. For Facebook units the ad object is asked directly;
            // if fbInterstitialAd is null that call throws and the previously cached value is
            // returned.
            if (!Tools.isFbAds(adunit))
            {
                try
                {
                    if (isInterstitialloaded)
                    {
                        interstitialReady = isInterstitialloaded;
                    }
                }
                catch (Exception e)
                {
                }
                return interstitialReady;
            }
            interstitialReady = fbInterstitialAd.isAdLoaded();
        }
        catch (Exception e)
        {
        }
        return interstitialReady;
    }

    private void keyboardClosed()
    {
        // Called by the layout listener when the keyboard closes, to show the button row again.
        findViewById(R.id.blockbtns).setVisibility(View.VISIBLE);
    }

    private void loadInterstitial(String adunit)
    {
        // Units that Tools.isFbAds recognises are converted to a placement id by
        // Tools.reelFacebookAdUnit. All other units go through loadadmobinterstial, which may use
        // the source's own unit instead of adunit.
        if (Tools.isFbAds(adunit))
        {
            fbInterstitial(Tools.reelFacebookAdUnit(adunit));
        }
        else
        {
            loadadmobinterstial();
        }
    }

    /**
     * Refresh comments and typing state posted by other users
     */
    private void loadTypingComments()
    {
        // Polls the server for comments added by others and comments being typed, then merges both
        // into displayedComments and into the reply popup's adapter. It runs every 5 seconds from
        // the Timer created in startThread.
        try
        {
            typingComments.clear();
        }
        catch (Exception e)
        {
        }
        // The flag is set before the request and cleared at the very end of onPostExecute, so
        // Timer ticks that arrive while a request is pending are skipped.
        typingloading = true;
        new BackgroundTask(getActivity())
        {
            @Override
            public void doInBackground()
            {
                try
                {
                    // If the request fails, typingResult keeps the map from the previous poll and
                    // the merge runs on that data again. The contains checks then skip items that
                    // are already shown.
                    typingResult = DAOG2.getTypingNewsComments(news, NewsVideoActivity.this.getActivity(), loadedComments);
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public void onPostExecute()
            {
                // A missing key yields a null list. The loop over that list then throws inside its
                // try block, and that part of the merge is skipped.
                typingComments = (ArrayList<Comment>) typingResult.get("typing");
                newComments = (ArrayList<Comment>) typingResult.get("comments");
                boolean changed = false;
                /**
                 * New comments from other users
                 */
                try
                {
                    // Merges comments that are not yet shown and not written by the current user.
                    // The whole loop sits inside one try block, so any exception stops the
                    // remaining comments from being merged on this poll.
                    for (Comment comment : newComments)
                    {
                        if (!displayedComments.contains(comment) && !isItMyComment(currentUser, comment))
                        {
                            if (comment.getSubcomment() > 0)
                            {
                                // The parent is found with indexOf on a key Comment that carries
                                // only the parent's id. If the parent is not displayed, indexOf
                                // returns -1 and the get call that follows throws.
                                Comment parentKey = new Comment();
                                parentKey.setId(comment.getSubcomment());
                                int parentIndex = displayedComments.indexOf(parentKey);
                                if (displayedComments.get(parentIndex).getSubComments().contains(comment))
                                {
                                    continue;
                                }
                                displayedComments.get(parentIndex).getSubComments().add(comment);
                                try
                                {
                                    subComAdapter.mDataset.add(comment);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else
                            {
                                try
                                {
                                    displayedComments.add(comment);
                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    // A new top-level comment is also inserted into the full list
                                    // two positions before the displayed count, for example at
                                    // index 8 once displayedComments has grown to 10. An index
                                    // outside the list is caught.
                                    news.getComments().add(displayedComments.size() - 2, comment);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            changed = true;
                        }
                    }
                }
                catch (Exception e)
                {
                }
                /**
                 * Remove temporary comments that are no longer being typed
                 */
                try
                {
                    // Placeholder comments, those where isTmpComment is true, are removed once
                    // they no longer appear in the typing list. Top-level placeholders are removed
                    // here, and reply placeholders in the loop below, where they are also removed
                    // from the reply adapter's data.
                    for (int i = 0; i < displayedComments.size(); i++)
                    {
                        Comment comment = displayedComments.get(i);
                        if (!typingComments.contains(comment) && comment.isTmpComment())
                        {
                            displayedComments.remove(comment);
                            i--;
                            changed = true;
                        }
                    }
                }
                catch (Exception e)
                {
                }
                try
                {
                    for (int i = 0; i < displayedComments.size(); i++)
                    {
                        Comment comment = displayedComments.get(i);
                        for (int j = 0; j < comment.getSubComments().size(); j++)
                        {
                            Comment sub = comment.getSubComments().get(j);
                            if (!typingComments.contains(comment.getSubComments().get(j))
                                    && comment.getSubComments().get(j).isTmpComment())
                            {
                                comment.getSubComments().remove(sub);
                                j--;
                                try
                                {
                                    subComAdapter.mDataset.remove(sub);
                                }
                                catch (Exception e)
                                {
                                }
                                changed = true;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }
                /**
                 * Typing indicator
                 */
                try
                {
                    // othersTyping counts entries not written by the current user, and
                    // topLevelTyping counts entries that have no parent, the user's own included.
                    // The main indicator starts only when both counts are above zero. The reply
                    // popup's indicator starts whenever another user is typing, and an empty list
                    // stops both indicators.
                    if (typingComments.size() > 0)
                    {
                        int othersTyping = 0;
                        int topLevelTyping = 0;
                        for (Comment comment : typingComments)
                        {
                            if (!isItMyComment(currentUser, comment))
                            {
                                othersTyping++;
                            }
                            if (comment.getSubcomment() == 0)
                            {
                                topLevelTyping++;
                            }
                        }
                        if (othersTyping > 0)
                        {
                            if (topLevelTyping > 0)
                            {
                                startisTyping();
                            }
                            // If no reply popup has registered through getThisDialog,
                            // popSubComment is null and this call throws into the catch, after the
                            // main indicator has already started.
                            popSubComment.startisTyping();
                        }
                    }
                    else
                    {
                        stopisTyping();
                        popSubComment.stopisTyping();
                    }
                }
                catch (Exception e)
                {
                }
                /**
                 * Show the comments being typed
                 */
                try
                {
                    // Placeholders typed by others are added in the same way as new comments. An
                    // entry that is already shown, or one of the user's own, is removed and
                    // appended again, which moves it to the end of displayedComments. Every entry
                    // sets changed.
                    for (Comment comment : typingComments)
                    {
                        if (!displayedComments.contains(comment) && !isItMyComment(currentUser, comment))
                        {
                            if (comment.getSubcomment() > 0)
                            {
                                Comment parentKey = new Comment();
                                parentKey.setId(comment.getSubcomment());
                                int parentIndex = displayedComments.indexOf(parentKey);
                                if (displayedComments.get(parentIndex).getSubComments().contains(comment))
                                {
                                    continue;
                                }
                                displayedComments.get(parentIndex).getSubComments().add(comment);
                                try
                                {
                                    subComAdapter.mDataset.add(comment);
                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    subComAdapter.notifyDataSetChanged();
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else
                            {
                                displayedComments.add(comment);
                            }
                        }
                        else
                        {
                            displayedComments.remove(comment);
                            displayedComments.add(comment);
                        }
                        changed = true;
                    }
                }
                catch (Exception e)
                {
                }
                // Both adapters are refreshed only when something changed, so an idle poll causes
                // no redraw.
                if (changed)
                {
                    try
                    {
                        commentAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        subComAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                    }
                }
                typingloading = false;
            }
        }.execute();
    }

    private void loadadmobinterstial()
    {
        try
        {
            // Uses the source's own interstitial unit when the source is revenue-share and that
            // unit is not empty, and interstitialadunit otherwise. If the source is null the check
            // throws and the catch falls back to interstitialadunit.
            admobInterstitial(news.getSource().isRevenuShare() && !news.getSource().getInterstitialadunit().isEmpty()
                    ? news.getSource().getInterstitialadunit() : interstitialadunit, false);
        }
        catch (Exception e)
        {
            try
            {
                admobInterstitial(interstitialadunit, false);
            }
            catch (Exception exc)
            {
            }
        }
    }

    private void loadnativeads(String adunitKey, LinearLayout container, int admobLayout, int fbLayout)
    {
        // The key is resolved through remote config only to choose the layout;
        // adsManager.nativeAds receives the key itself.
        if (Tools.isFbAds(FirebaseValues.getValue(adunitKey, getActivity())))
        {
            adsManager.nativeAds(news, getActivity(), adunitKey, container, fbLayout);
        }
        else
        {
            adsManager.nativeAds(news, getActivity(), adunitKey, container, admobLayout);
        }
    }

    private void loadrevenuSareNativeads(boolean related, String adunit, News n, LinearLayout container, int admobLayout, int fbLayout)
    {
        try
        {
            // Chooses fbLayout for unit ids that Tools.isFbAds recognises and admobLayout
            // otherwise. adunit is not passed on; adsManager receives the news n and the related
            // flag instead.
            if (Tools.isFbAds(adunit))
            {
                adsManager.RevenuSharenativeAds(related, n, getActivity(), container, fbLayout);
            }
            else
            {
                adsManager.RevenuSharenativeAds(related, n, getActivity(), container, admobLayout);
            }
        }
        catch (Exception e)
        {
        }
    }

    private void openCamera()
    {
        try
        {
            // Inserting an empty MediaStore row yields a Uri, and EXTRA_OUTPUT tells the camera
            // app to write the full-size photo there. cameraImageUri keeps that Uri for
            // putcameraphoto. Any failure, such as there being no camera app, is swallowed.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera");
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(cameraIntent, IMAGE_CAPTURE_CODE);
        }
        catch (Exception e)
        {
        }
    }

    private void openGallery()
    {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(galleryIntent,
                getResources().getString(R.string.select_image)), IMAGE_SELECT_CODE);
        hideKeyboard(getActivity());
    }

    /**
     * Calculate remained comments
     */
    int remainComments()
    {
        try
        {
            // Can be negative when displayedComments holds merged live items or placeholders
            // beyond the loaded list. getCommentsToN hides the load-more zone only when this
            // returns exactly 0.
            return news.getComments().size() - displayedComments.size();
        }
        catch (Exception e)
        {
        }
        return 0;
    }

    /**
     * Remove a dislike from the UI
     */
    private void removedislike(News n, TextView dislikes)
    {
        try
        {
            // Keeps the shown number at zero or above. Once the model's count reaches 0, the label
            // switches back to the dislike word. Example: a label of 1 with 1 dislike shows 0 and
            // then R.string.dislike.
            if (n.getDislikes() == 0)
                dislikes.setText("0");
            int ndislikes = Integer.parseInt(dislikes.getText().toString()) - 1;
            if (ndislikes < 0)
            {
                dislikes.setText("0");
            }
            else
            {
                dislikes.setText("" + ndislikes);
            }
            n.setDislikes(n.getDislikes() - 1);
            if (n.getDislikes() == 0)
            {
                dislikes.setText(getResources().getString(R.string.dislike));
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Remove a like from the UI
     */
    private void removelikeUi(News n, TextView likes)
    {
        try
        {
            // Mirror of removedislike for likes: the shown number stays at zero or above, and once
            // the model reaches 0 the label switches back to R.string.like.
            if (n.getLikes() == 0)
            {
                likes.setText("0");
            }
            int nlikes = Integer.parseInt(likes.getText().toString()) - 1;
            if (nlikes < 0)
            {
                likes.setText("0");
            }
            else
            {
                likes.setText("" + nlikes);
            }
            n.setLikes(n.getLikes() - 1);
            if (n.getLikes() == 0)
            {
                likes.setText(getResources().getString(R.string.like));
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Boost news city and keywords
     */
    private void savekeywords(News news)
    {
        try
        {
            // Raises the ratio for the news's city under the default local and edition. Each step
            // has its own try block, so a missing city does not stop the keyword updates.
            DBS.incrementCityRatio(news.getLocal().getId(), news.getId(), Tools.defaultLocal(getActivity()),
                    Tools.defaultEdition(getActivity()), true);
        }
        catch (Exception e)
        {
        }
        try
        {
            // Keywords are split on commas and empty pieces are skipped, so "a,,b" updates a and
            // b. Each update is guarded separately, so one failing keyword does not stop the
            // others.
            String[] keywords = news.getKeywords().split(",");
            for (String keyword : keywords)
            {
                if (!keyword.isEmpty())
                {
                    try
                    {
                        DBS.incrementKeywordRatio(keyword, news, true);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Display the loaded interstitial
     */
    private void showInterstitial(String nadunit)
    {
        // Shows only an ad that is ready: a Facebook ad when isAdLoaded is true, and an AdMob ad
        // when isInterstitialloaded is true. Once an AdMob ad has been shown its reference is null
        // while the flag stays true, so a later call throws into the catch and nothing appears.
        boolean isfb = Tools.isFbAds(nadunit);
        try
        {
            if (isfb)
            {
                if (fbInterstitialAd.isAdLoaded())
                {
                    fbInterstitialAd.show();
                }
            }
            else
            {
                if (isInterstitialloaded)
                {
                    admobInterstitialAd.show(getActivity());
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private void signInwithGoogle()
    {
        startLogin();
    }

    private void startCommentsLoading()
    {
        // The Timer's first run has no delay and may still see stopThread as true from an earlier
        // stop, which skips that one poll. The flag is cleared right after, so the 5-second runs
        // that follow go ahead.
        startThread();
        stopThread = false;
    }

    private void startThread()
    {
        // Each call cancels the previous Timer and creates a new one whose task calls
        // loadTypingComments every 5000 ms, as long as stopThread is false and no poll is pending.
        // The Timer thread only launches the BackgroundTask.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timertask = new TimerTask()
        {
            public void run()
            {
                if (stopThread == false)
                {
                    if (typingloading == false)
                    {
                        loadTypingComments();
                    }
                }
            }
        };
        timer.schedule(timertask, 0, 5000);
    }

    private void startThread2()
    {
        // Reports the user as watching this news every 5 seconds through DAOG2.saveWatchingNow
        // until stopThread2 is set. onCreate starts it only for a signed-in user on live news.
        timer2 = new Timer();
        timertask2 = new TimerTask()
        {
            public void run()
            {
                try
                {
                    if (stopThread2 == false)
                    {
                        DAOG2.saveWatchingNow(getActivity(), news);
                    }
                }
                catch (Exception e)
                {
                }
            }
        };
        timer2.schedule(timertask2, 0, 5000);
    }

    private void startisTyping()
    {
        // Loads the animated typing image with disk caching turned off, then shows the typing
        // block in place of the follow block.
        Glide.with(getActivity())
                .load("https://lh3.googleusercontent.com/-1TyL9wMjdDk/YTnP_HhmGVI/AAAAAAAAWOw/V5BKtB45-mIXd_bk8B-NuEx2mpdtBK-kQCLcBGAsYHQ/s16000/loading.gif")
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(img_istyping);
        blockTyping.setVisibility(View.VISIBLE);
        blockfollow.setVisibility(View.GONE);
    }

    private void stopCommentsLoading()
    {
        // Sets the flag only; the Timer keeps ticking until stopThread cancels it.
        stopThread = true;
    }

    private void stopisTyping()
    {
        blockTyping.setVisibility(View.GONE);
        blockfollow.setVisibility(View.VISIBLE);
    }

    private void uploadimage()
    {
        // Runs on the thread pool, so the upload does not wait behind other tasks on AsyncTask's
        // default serial executor.
        new loaduploadimage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Dislike News
     */
    public void DislikeNews(View v)
    {
        try
        {
            // Acts only when DBS has no record with code 6 for this news, which is the code this
            // method stores for a dislike. An existing code-1 like is first undone locally,
            // remotely and in both like counters. The dislike is then stored locally as 6 and sent
            // remotely as 0, and both dislike counters go up.
            if (!DBS.isNewsLiked(news.getId(), 6))
            {
                if (DBS.isNewsLiked(news.getId(), 1))
                {
                    newsNotLiked();
                    DBS.unlikeNews(news.getId());
                    DAOG2.unlikeNews(1, news.getId(), getActivity());
                    removelikeUi(news, likesLabel);
                    likesCount.setText("" + news.getLikes());
                }
                DBS.likeNews(news.getId(), 6);
                DAOG2.likeNews(0, news.getId(), getActivity());
                adddislike(news, dislikesLabel);
                dislikesCount.setText("" + news.getDislikes());
                newsDisLiked();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Track Action
     */
    public void TrackNews(News news, int action)
    {
        News.TrackNews(getActivity(), news, action);
    }

    /**
     * @return ArrayList<ShareItem>
     */
    protected List<ShareItem> getShareItems()
    {
        return DBS.getShareOrdered();
    }

    protected void navigateHome()
    {
        try
        {
            // Clears the YouTube detail text, then opens a start screen for external entries only.
            // Deferred deep links go to DashboardActivity, other deep links go to SplashActivity
            // with deepLink set to yes, and notification or widget entries go to
            // DashboardActivity. Normal entries open nothing, and this activity is not finished
            // here.
            emptyText();
            if (fromDeepLink)
            {
                Intent intent = null;
                if (fromDeferredDeepLink)
                {
                    intent = new Intent(getActivity(), DashboardActivity.class);
                }
                else
                {
                    intent = new Intent(getActivity(), SplashActivity.class);
                }
                intent.putExtra("deepLink", "yes");
                startActivity(intent);
            }
            else if (fromNotification || fromWidget)
            {
                startActivity(new Intent(getActivity(), DashboardActivity.class));
            }
        }
        catch (Exception e)
        {
            startActivity(new Intent(getActivity(), DashboardActivity.class));
        }
    }

    /**
     * @param platformType
     */
    protected void shareToApp(int platformType, String link)
    {
        // Maps a platform number to a target: 1 calls fbshare, 2 calls twShare, 3 opens a t.me
        // share URL, 4 opens WhatsApp, 5 opens Instagram with the link argument, 6 sends to the
        // com.facebook.orca package, and any other number opens the system chooser.
        switch (platformType)
        {
            case 1:
                try
                {
                    fbshare(null);
                }
                catch (Exception e)
                {
                }
                break;
            case 2:
                try
                {
                    twShare(null);
                }
                catch (Exception e)
                {
                }
                break;
            case 3:
                try
                {
                    // Telegram and WhatsApp receive news.sharingLink, while case 5 uses the link
                    // argument. The link is appended to the URL as is, without encoding.
                    Uri uri = Uri.parse("https://t.me/share/url?url=" + news.sharingLink(getActivity()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                catch (Exception e)
                {

                }
                break;
            case 4:
                try
                {
                    Uri uri = Uri.parse("whatsapp://send?text=" + news.sharingLink(getActivity()));
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(whatsappIntent);
                    // Stats are sent only on the first counted share on this screen, as guarded by
                    // sharedFlag.
                    if (!sharedFlag)
                    {
                        DAOG2.partageNews(news.getId(), getActivity());
                        Learner.engage(getActivity(), news, 3);
                        sharedFlag = true;
                        TrackNews(news, 7);
                    }
                }
                catch (Exception e)
                {
                }
                break;
            case 5:
                try
                {
                    Uri uri = Uri.parse("https://www.instagram.com/?url=" + link);
                    Intent instaIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(instaIntent);
                }
                catch (Exception e)
                {
                }
                break;
            case 6:
                try
                {
                    String message = sharingMessage;
                    Intent facebookIntent = new Intent();
                    facebookIntent.setAction(Intent.ACTION_SEND);
                    facebookIntent.putExtra(Intent.EXTRA_TEXT, message);
                    facebookIntent.setType("text/plain");
                    facebookIntent.setPackage("com.facebook.orca");
                    try
                    {
                        startActivity(facebookIntent);
                        // After a successful start, stats run once per screen. For entries from a
                        // notification, the click tracking below is skipped.
                        if (sharedFlag)
                        {
                            return;
                        }
                        DAOG2.partageNews(news.getId(), getActivity());
                        Learner.engage(getActivity(), news, 3);
                        sharedFlag = true;
                        TrackNews(news, 7);
                        if (fromNotification)
                        {
                            return;
                        }
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        // No app handles that package: a toast is shown unless the activity is
                        // finishing.
                        if (!isFinishing())
                            Tools.showToast(getResources().getString(R.string.installmessenger), getActivity());
                        return;
                    }
                    try
                    {
                        Tools.trackclicknews(getActivity(), news);
                    }
                    catch (Exception e)
                    {
                    }
                    DBS.addTrackNewsuser(getActivity(), news, 7, 3);
                }
                catch (Exception e)
                {
                }
                break;
            default:
                try
                {
                    // The chooser share records stats every time, without checking sharedFlag. It
                    // then records click tracking unless the screen was opened from a
                    // notification, and it always logs share_normal.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_news)));
                    // updating stats
                    DAOG2.partageNews(news.getId(), getActivity());
                    Learner.engage(getActivity(), news, 3);
                    TrackNews(news, 7);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                if (!fromNotification)
                {
                    try
                    {
                        Tools.trackclicknews(getActivity(), news);
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        DBS.addTrackNewsuser(getActivity(), news, 7, 3);
                    }
                    catch (Exception e)
                    {
                    }
                }
                try
                {
                    DAOG2.trackAction("share_normal", 1);
                }
                catch (Exception e)
                {
                }
                break;
        }
    }

    public void closewebpageloader()
    {
        try
        {
            // webPageLoader stays null until readFromSource creates a popup; the catch absorbs a
            // call made before that.
            webPageLoader.dismiss();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * continue reading
     */
    public void continueReading(View v)
    {
        readFromSource();
    }

    /**
     * @param n
     */
    public void deleteNews(News n)
    {
        // Removes the item from the list the related adapter displays, then redraws the whole
        // list.
        news.getRelated().remove(n);
        relatedAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On a move or up event while an EditText has focus, y converts the touch into the field's
        // parent coordinates: rawY plus the field's top minus its screen y. Example: a field at
        // screen y 800 with top 50, touched at rawY 600, gives 600 + 50 - 800 = -150, which is
        // below 50, so the keyboard hides. Fields whose class is in android.webkit are skipped.
        View v = getCurrentFocus();
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE))
        {
            if (v instanceof EditText && !v.getClass().getName().startsWith("android.webkit."))
            {
                int scrcoords[] = new int[2];
                v.getLocationOnScreen(scrcoords);
                float y = ev.getRawY() + v.getTop() - scrcoords[1];
                // touch above the focused field hides the keyboard
                if (y < v.getTop())
                    hideKeyboard(NewsVideoActivity.this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void displaypopaddcomment()
    {
        try
        {
            // Keyword tracking runs in the background. The single popup instance is dismissed
            // before it is shown again, and it receives the same loadedComments, commentAdapter
            // and displayedComments objects that this screen uses.
            new TaskUpdateTracking().execute(news);
        }
        catch (Exception e)
        {
        }
        try
        {
            addCommentPop.dismiss();
        }
        catch (Exception e)
        {
        }
        if (news != null)
        {
            addCommentPop.setNews(news);
            addCommentPop.loadedCommets = loadedComments;
            addCommentPop.cmAdapter = commentAdapter;
            addCommentPop.comments = displayedComments;
            addCommentPop.isFromNotif = fromNotification;
            if (!isFinishing())
                addCommentPop.show(getFragmentManager(), "");
        }
    }

    public void emptyText()
    {
        try
        {
            // Blanks the detail text for YouTube news. navigateHome and onBackPressed call it.
            if (Tools.isYoutubeUrl(news.getUrl()))
            {
                detailsText.setText("");
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Facebook Share
     *
     * @param v
     */
    public void fbshare(View v)
    {
        try
        {
            // The share link comes from news.sharingLink. If that throws, the text from the
            // previous share is reused, which starts out empty.
            sharingLinkText = news.sharingLink(getActivity());
        }
        catch (Exception e)
        {
        }
        Intent facebookIntent = new Intent();
        facebookIntent.setAction(Intent.ACTION_SEND);
        facebookIntent.putExtra(Intent.EXTRA_TEXT, sharingLinkText);
        facebookIntent.setType("text/plain");
        facebookIntent.setPackage("com.facebook.katana");
        try
        {
            // Start order: the com.facebook.katana app first; if starting it throws, the
            // com.facebook.lite app; if that throws too, the web sharer URL in a browser. Every
            // fallback returns without recording stats.
            startActivity(facebookIntent);
            if (sharedFlag)
            {
                return;
            }
            DAOG2.partageNews(news.getId(), getActivity());
            Learner.engage(getActivity(), news, 3);
            sharedFlag = true;
            TrackNews(news, 7);
            if (fromNotification)
            {
                return;
            }
        }
        catch (Exception e)
        {
            try
            {
                Intent liteIntent = new Intent(Intent.ACTION_SEND);
                liteIntent.setType("text/plain");
                liteIntent.putExtra(Intent.EXTRA_TEXT, sharingLinkText);
                liteIntent.setPackage("com.facebook.lite");
                getActivity().startActivity(liteIntent);
            }
            catch (Exception exc)
            {
                // Posting to Facebook Lite failed. Use a generic share-dialog.
                try
                {
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + sharingLinkText;
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(sharerUrl)));
                }
                catch (Exception except)
                {

                }
            }
            return;
        }
        // Click tracking runs only after a successful share through the main app that is counted
        // for the first time and was not opened from a notification.
        try
        {
            Tools.trackclicknews(getActivity(), news);
        }
        catch (Exception e)
        {
        }
        try
        {
            DBS.addTrackNewsuser(getActivity(), news, 7, 3);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * @param v
     */
    public void fixedNewsLikeClick(View v)
    {
        xnewsLikeClick(v);
    }

    /**
     * @return Activity
     */
    protected Activity getActivity()
    {
        return NewsVideoActivity.this;
    }

    /**
     * get link to Dialog
     */
    public void getThisDialog(commentSubComsPop pop)
    {
        try
        {
            // The reply popup registers itself here so the typing poll can start and stop its
            // indicator.
            popSubComment = pop;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * go to popup
     *
     * @param scomment
     * @param rsubcomment
     */
    public void gotopopaddcomment(int scomment, int rsubcomment, String subcommenttext, User replyuser)
    {
        // Unlike displaypopaddcomment, this builds a fresh popup that carries the reply target:
        // scomment, rsubcomment, the quoted text and the user being replied to. The old popup is
        // dismissed first, and addCommentPop stays null if news is null.
        try
        {
            addCommentPop.dismiss();
        }
        catch (Exception e)
        {
        }
        addCommentPop = null;
        if (news != null)
        {
            addCommentPop = new pop_addComment();
            addCommentPop.setNews(news);
            addCommentPop.loadedCommets = loadedComments;
            addCommentPop.cmAdapter = commentAdapter;
            addCommentPop.comments = displayedComments;
            addCommentPop.subComment = scomment;
            addCommentPop.realSubComment = rsubcomment;
            addCommentPop.subcommenttext = subcommenttext;
            addCommentPop.userreply = replyuser;
            if (!isFinishing())
            {
                addCommentPop.show(getFragmentManager(), "");
            }
        }
    }

    /**
     * Hide Key Board
     */
    public void hideKeyboard(Activity activity)
    {
        try
        {
            // Uses the decor view's window token, so the keyboard hides no matter which view has
            // focus.
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    public void hidecomment(View v)
    {
        // Toggles the stored hide-comments preference. Showing comments for the first time fetches
        // them once with showComments set to true, guarded by firstCommentsLoad; later shows only
        // reveal the block that is already loaded.
        if (!Tools.isHideComment(getActivity()))
        {
            commentListBlock.setVisibility(View.GONE);
            Tools.hidecomment(getActivity());
            hideCommentButton.setImageResource(R.drawable.ic_show_comment);
            Tools.animation_fadout(getActivity(), hideCommentButton);
            Tools.animation_fadout(getActivity(), commentListBlock);
        }
        else
        {
            Tools.displayComment(getActivity());
            if (firstCommentsLoad)
            {
                showComments = true;
                new loadingCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                this.firstCommentsLoad = false;
            }
            commentListBlock.setVisibility(View.VISIBLE);
            hideCommentButton.setImageResource(R.drawable.ic_hide_comment);
            Tools.animation_fadein(getActivity(), hideCommentButton);
            Tools.animation_fadein(getActivity(), commentListBlock);
        }
    }

    /**
     *
     * @param v
     */
    public void instaShare(View v)
    {
        try
        {
            // Opens the raw news URL through an Instagram web address. No stats are recorded.
            String link = "https://www.instagram.com/?url=" + news.getUrl();
            Intent instaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(instaIntent);
        }
        catch (Exception e)
        {
        }
    }

    public void likeNews()
    {
        try
        {
            // Likes without any checks: it updates the model, the local database and the server,
            // then the liked UI. Unlike likeNews(View), it does not undo a dislike or change the
            // counters.
            news.likeNews();
            news.DbLikeNews(getActivity(), 1);
            DAOG2.likeNews(1, news.getId(), getActivity());
            newsLiked();
        }
        catch (Exception e)
        {
        }
    }

    public void likeNews(View v)
    {
        try
        {
            // Keyword tracking runs in the background first.
            new TaskUpdateTracking().execute(news);
        }
        catch (Exception e)
        {
        }
        try
        {
            // Acts only when there is no code-1 record. An existing code-6 dislike is first undone
            // locally, remotely and in both dislike counters. The like is then stored as 1 both
            // locally and remotely, and both like counters go up.
            if (!DBS.isNewsLiked(news.getId(), 1))
            {
                if (DBS.isNewsLiked(news.getId(), 6))
                {
                    newsNotDisLiked();
                    DBS.unlikeNews(news.getId());
                    DAOG2.unlikeNews(0, news.getId(), getActivity());
                    removedislike(news, dislikesLabel);
                    dislikesCount.setText("" + news.getDislikes());
                }
                DBS.likeNews(news.getId(), 1);
                DAOG2.likeNews(1, news.getId(), getActivity());
                addlikeUi(news, likesLabel);
                likesCount.setText("" + news.getLikes());
                newsLiked();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     *
     * @param v
     */
    public void loadAllComments(View v)
    {
        // Zero means every remaining comment.
        loadMoreOrAllComments(0, false);
    }

    /**
     *
     * @param v
     */
    public void loadMoreComments(View v)
    {
        // Reveals the next seven comments.
        loadMoreOrAllComments(7, false);

    }

    public void loadMoreOrAllComments(int to, boolean all)
    {
        try
        {
            // The adapter fields anon and dz are reset to 0 before paging. If paging fails, the
            // load-more zone is hidden.
            commentAdapter.anon = 0;
            commentAdapter.dz = 0;
            new CommentsRefresh(this, to, false).run();
        }
        catch (Exception e)
        {
            loadMoreCommentsZone.setVisibility(View.GONE);
        }
    }

    public void loadallcomments()
    {
        // Refetches and reranks every comment through loadingCommentsTask on the thread pool.
        new loadingCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @param v
     */
    public void msshare(View v)
    {
        // Same flow as case 6 of shareToApp: sends sharingMessage to the com.facebook.orca
        // package, shows a toast when it is not installed, and counts stats once per screen.
        Intent facebookIntent = new Intent();
        facebookIntent.setAction(Intent.ACTION_SEND);
        facebookIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
        facebookIntent.setType("text/plain");
        facebookIntent.setPackage("com.facebook.orca");
        try
        {
            startActivity(facebookIntent);
            if (sharedFlag)
            {
                return;
            }
            DAOG2.partageNews(news.getId(), getActivity());
            Learner.engage(getActivity(), news, 3);
            sharedFlag = true;
            TrackNews(news, 7);
            if (fromNotification)
            {
                return;
            }
        }
        catch (ActivityNotFoundException ex)
        {
            if (!isFinishing())
                Tools.showToast(getResources().getString(R.string.installmessenger), getActivity());
            return;
        }
        try
        {
            Tools.trackclicknews(getActivity(), news);
        }
        catch (Exception e)
        {
        }
        try
        {
            DBS.addTrackNewsuser(getActivity(), news, 7, 3);
        }
        catch (Exception e)
        {
        }
    }

    public void newsDisLiked()
    {
        try
        {
            // Switches both dislike buttons to the active icon with an animation, then greys the
            // like card and colours the dislike card.
            dislikeButton.setImageResource(R.drawable.ic_dislike_news_red_fixed);
            dislikeButtonSmall.setImageResource(R.drawable.ic_disliked);
            Tools.animationlike(getActivity(), dislikeButton, false);
        }
        catch (Exception e)
        {

        }
        disableLike();
        enableDiLike();
    }

    /**
     * @param v
     */
    public void newsLikeClick(View v)
    {
        xnewsLikeClick(v);
    }

    /**
     * News liked
     */
    public void newsLiked()
    {
        try
        {
            // Switches both like buttons to the active icon with an animation, then colours the
            // like card and greys the dislike card.
            likeButton.setImageResource(R.drawable.ic_like_news_red_fixed);
            likeButtonSmall.setImageResource(R.drawable.ic_liked);
            Tools.animationlike(getActivity(), likeButton, false);
        }
        catch (Exception e)
        {
        }
        enableLike();
        disableDiLike();
    }

    public void newsNotDisLiked()
    {
        try
        {
            // Restores only the dislike button icons; the card colours are left for newsLiked to
            // set.
            dislikeButton.setImageResource(R.drawable.ic_dislike);
            dislikeButtonSmall.setImageResource(R.drawable.ic_dislike);
        }
        catch (Exception e)
        {
        }
    }

    public void newsNotLiked()
    {
        try
        {
            // Restores only the like button icons; the card colours are left for newsDisLiked to
            // set.
            likeButton.setImageResource(R.drawable.ic_like);
            likeButtonSmall.setImageResource(R.drawable.ic_like);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // Both Timers stop first, whichever branch follows.
            stopThread();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // External entries: a ready and allowed interstitial is shown, on YouTube news only
            // when youtubeAds is true. In every other case, and whenever an exception occurs,
            // navigateHome opens the start screen instead.
            if (fromNotification || fromWidget || fromDeepLink)
            {
                try
                {
                    /**
                     * Show the interstitial first when it is ready
                     */
                    if (isnativeoradmobinstertialloaded(interstitialadunit) && Tools.canDisplayInterstitial(getActivity()) && Tools.showAds(getActivity()))
                    {
                        if (!Tools.isYoutubeUrl(news.getUrl()))
                        {
                            showInterstitial(interstitialadunit);
                            Tools.updateInterstitialTimeStamp(getActivity());
                        }
                        else
                        {
                            if (youtubeAds.equals("true"))
                            {
                                showInterstitial(interstitialadunit);
                                Tools.updateInterstitialTimeStamp(getActivity());
                            }
                            else
                            {
                                navigateHome();
                            }
                        }
                    }
                    else
                    {
                        navigateHome();
                    }
                }
                catch (Exception e)
                {
                    navigateHome();
                }

            }
            else
            {
                /**
                 * Ads on Youtube news only when enabled
                 */
                try
                {
                    // Normal entries: a ready and allowed interstitial is shown, except on YouTube
                    // news without youtubeAds, which closes at once. When no ad may be shown,
                    // notloaded is set.
                    if (isnativeoradmobinstertialloaded(interstitialadunit) && Tools.canDisplayInterstitial(getActivity()) && Tools.showAds(getActivity()))
                    {
                        if (Tools.isYoutubeUrl(news.getUrl()))
                        {
                            if (youtubeAds.equals("true"))
                            {
                                showInterstitial(interstitialadunit);
                                Tools.updateInterstitialTimeStamp(getActivity());
                            }
                            else
                            {
                                super.onBackPressed();
                            }
                        }
                        else
                        {
                            showInterstitial(interstitialadunit);
                            Tools.updateInterstitialTimeStamp(getActivity());
                        }
                    }
                    else
                        notloaded = true;
                }
                catch (Exception e)
                {

                }
                // Closes now unless an interstitial is ready and notloaded is false. In that case
                // the ad's dismiss callback calls this method again to close the screen.
                try
                {
                    emptyText();
                    // the interstitial's dismiss callback closes the screen
                    if (!(isnativeoradmobinstertialloaded(interstitialadunit) && !notloaded))
                    {
                        super.onBackPressed();
                    }
                }
                catch (Exception e)
                {
                    navigateHome();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            startActivity(new Intent(getActivity(), DashboardActivity.class));
        }
        // The slide transition is applied on every path, including the one where the screen stays
        // open while the ad shows.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // youtubeAds is read here, before any ad decision that compares it with true.
            youtubeAds = FirebaseValues.getValue("youtubeads", getActivity());
        }
        catch (Exception e)
        {

        }
        try
        {
            FirebaseValues.getValue("mode_native_interstitial", getActivity());
        }
        catch (Exception e)
        {
        }
        // The watching-now Timer starts only for a signed-in user viewing live news.
        if (User.getUser(getActivity(), true) != null && news.isLive())
        {
            startThread2();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case PERMISSION_CODE:
            {
                // Only the first result, CAMERA, is checked. A grant does nothing more, so the
                // user has to start the camera action again.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    Tools.showToast(getResources().getString(R.string.permession_denied), NewsVideoActivity.this);
                }
            }
            break;

            case 1:
                // Code 1 comes from selectimagefromgallery. On a grant it calls that method again,
                // which rechecks both permissions and opens the gallery when both are granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    //if permission granted open gallery
                    selectimagefromgallery();
                }
                else
                {
                    Tools.showToast("Permission denied...", NewsVideoActivity.this);
                }

                break;

        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Stops any running Timer and starts a new polling Timer. On the first resume timer is
            // still null, so stopThread throws before startCommentsLoading runs, and polling then
            // depends on loadingCommentsTask calling startCommentsLoading.
            stopThread();
            startCommentsLoading();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // Stops both Timers while the screen is not visible.
            stopThread();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Open Image PopUp
     *
     * @param v
     */
    public void openpopup(View v)
    {
        try
        {
            // Opens the zoom popup for the news image unless the activity is finishing.
            pop_imagezoom pop = new pop_imagezoom();
            pop.news = news;
            if (!isFinishing())
                pop.show(getFragmentManager(), "");
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void postLogin(User user)
    {
        super.postLogin(user);
        currentUser = user;
        try
        {
            // After sign-in, the popup publishes the comment the user was writing.
            addCommentPop.publishcomment();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void putcameraphoto()
    {
        super.putcameraphoto();
        // Passes the photo the camera wrote to cameraImageUri, set in openCamera, on to the popup.
        addCommentPop.selectcameraphoto(cameraImageUri);
    }

    /**
     * Continue Read Article To Source
     */
    public void readFromSource()
    {
        try
        {
            // Records keyword tracking in the background and the continue-reading click before the
            // page opens.
            new TaskUpdateTracking().execute(news);
        }
        catch (Exception e)
        {
        }
        try
        {
            DAOG2.trackClickContinueReading(getActivity(), news);
        }
        catch (Exception e)
        {
        }
        // The effective mode is the larger of the remote browser preference and the news's own
        // level; for example, remote 1 and news 2 give 2. If reading the news level throws,
        // externalPref stays 0 and the in-app popup is used.
        int firebasepreference = Tools.getdefautBrowser(getActivity());
        int externalPref = 0;
        try
        {
            externalPref = news.getExternal_browser_level();
            if (firebasepreference > externalPref)
                externalPref = firebasepreference;
        }
        catch (Exception e)
        {
        }
        // Mode 2 opens the system browser. Mode 1 tries openLinkChromeTabs, then the web page
        // popup, then the browser. Mode 3 tries openLinkChromeTabs, then the browser. Any other
        // value shows the popup.
        if (externalPref == 2)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl()));
            startActivity(intent);
        }
        else if (externalPref == 1)
        {
            try
            {
                Tools.openLinkChromeTabs(getActivity(), news.getUrl());
            }
            catch (Exception e)
            {
                try
                {
                    webPageLoader = new Pop_WebPageLoader();
                    webPageLoader.news = news;
                    webPageLoader.fromNotification = fromNotification;
                    webPageLoader.pagelink = news.getUrl();
                    webPageLoader.scroll = scrollView;
                    webPageLoader.targetView = commentsContainer;
                    webPageLoader.sharingmessage = sharingMessage;
                    // The popup receives the scroll view and the comments container, and a comment
                    // total that falls back to the news's own count while comments have not
                    // loaded.
                    webPageLoader.totalcomments = totalComments == 0 ? news.getTtcomments() : totalComments;
                    webPageLoader.show(getFragmentManager(), "");
                }
                catch (Exception exc)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl()));
                    startActivity(intent);
                }
            }
        }
        else if (externalPref == 3)
        {
            try
            {
                Tools.openLinkChromeTabs(getActivity(), news.getUrl());
            }
            catch (Exception e)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl()));
                startActivity(intent);
            }
        }
        else
        {
            try
            {
                webPageLoader = new Pop_WebPageLoader();
                webPageLoader.news = news;
                webPageLoader.fromNotification = fromNotification;
                webPageLoader.pagelink = news.getUrl();
                webPageLoader.scroll = scrollView;
                webPageLoader.targetView = commentsContainer;
                webPageLoader.sharingmessage = sharingMessage;
                webPageLoader.totalcomments = totalComments == 0 ? news.getTtcomments() : totalComments;
                webPageLoader.show(getFragmentManager(), "");
            }
            catch (Exception exc)
            {
            }
        }
    }

    /**
     * Hide or display block comments
     */
    public void refreshBlockCommentsHeader(int comsize)
    {
        try
        {
            // The header hides only when there are no comments while comments are enabled; in
            // every other case it stays visible.
            if (comsize <= 0 && showComments)
            {
                commentsBlock.setVisibility(View.GONE);
            }
            else
            {
                commentsBlock.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Hide or display block related news
     */
    public void refreshBlockRelatedHeader(News n)
    {
        try
        {
            // Shows the related block when the news has at least one related item; a null news or
            // list throws into the catch.
            if (n.getRelated().size() > 0)
            {
                relatedBlock.setVisibility(View.VISIBLE);
            }
            else
            {
                relatedBlock.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(@NonNull Application.ActivityLifecycleCallbacks callback)
    {
        super.registerActivityLifecycleCallbacks(callback);
    }

    /**
     *
     *
     * @param originalBitmap
     * @return
     */
    public Bitmap resizeImageForImageView(Bitmap originalBitmap)
    {

        /**
         * Get the original image's width and height
         */
        int originalWidth = originalBitmap.getWidth();
        // The longer side becomes maxImageSize and the other side keeps the ratio. Example:
        // 2000x1000 becomes 1024x512, 1000x3000 becomes 341x1024 after truncation, and a square
        // becomes 1024x1024.
        int originalHeight = originalBitmap.getHeight();
        int newWidth = -1;
        int newHeight = -1;

        if (originalHeight > originalWidth)
        {
            newHeight = maxImageSize;
            float multFactor = ((float) originalWidth) / ((float) originalHeight);
            newWidth = (int) (newHeight * multFactor);
        }
        else if (originalWidth > originalHeight)
        {
            newWidth = maxImageSize;
            float multFactor = ((float) originalHeight) / ((float) originalWidth);
            newHeight = (int) (newWidth * multFactor);
        }
        else if (originalHeight == originalWidth)
        {
            newHeight = maxImageSize;
            newWidth = maxImageSize;
        }
        // With filter false the scaling uses no bilinear filtering. Images smaller than
        // maxImageSize are scaled up too, so 500x250 becomes 1024x512.
        return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
    }

    public void scrollToView(final NestedScrollView scroll, final View targetView)
    {
        // The animation is posted to a Handler on the current thread, so it starts after the
        // current callback finishes. It animates scrollY to targetView.getTop() over 1500 ms.
        Rect childOffset = new Rect();
        scroll.getHitRect(childOffset);
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                ObjectAnimator scrollAnimation =
                        ObjectAnimator.ofInt(scroll, "scrollY", targetView.getTop());
                scrollAnimation.setDuration(1500);
                scrollAnimation.start();
            }
        });
    }

    public void selectimagefromgallery()
    {
        // runtime permissions from Android M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED))
        {
            // Requests both permissions with code 1 when either is denied; the outcome comes back
            // through onRequestPermissionsResult.
            String[] permission = new String[]
                    {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
            requestPermissions(permission, 1);
        }
        else
        {
            openGallery();
        }
    }

    @Override
    public void selectimg(Uri perm)
    {
        super.selectimg(perm);
        // Passes the picked image Uri on to the add-comment popup after the parent class has
        // handled it.
        addCommentPop.selectimage(perm);
    }

    public void setSubComAdapter(CommentAdapter adapter)
    {
        try
        {
            // The reply popup's adapter. loadTypingComments edits its mDataset directly, and while
            // this is null those edits throw into their catch blocks.
            subComAdapter = adapter;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Initializing content view layout for items id
     */
    public void setcontentviewlayout()
    {
        setContentView(R.layout.activity_read_news);
        try
        {
            // Ad unit ids come from remote config keys chosen by Tools, each with an error
            // fallback. They must be set before loadInterstitial runs at the end of this method.
            interstitialadunit = FirebaseValues.getValue(Tools.interstitialProgCapping(getActivity()), getActivity(), Tools.interstitialError(getActivity()));
            nativeadunit = FirebaseValues.getValue(Tools.ads_readnews_v2_related(getActivity()), getActivity(), Tools.nativeAdUnitError(getActivity()));
        }
        catch (Exception e)
        {
        }
        /**
         * get the news from intent
         */
        try
        {
            // The News arrives as a Serializable extra named news; when the extra is missing,
            // getSerializableExtra returns null.
            news = (News) getIntent().getSerializableExtra("news");
        }
        catch (Exception e)
        {
        }
        // Tracking
        try
        {
            DBS.addTrackNewsuser(getActivity(), news, 1, 1);
        }
        catch (Exception e)
        {
        }
        /**
         * update news stats
         */
        try
        {
            DAOG2.trackuserNews(news, getActivity());
        }
        catch (Exception e)
        {
        }
        if (!fromNotification)
        {
            savekeywords(news);
        }
        Intent intent = getIntent();
        try
        {
            // A missing or non-numeric pingComment extra leaves pingCommentId at 0.
            this.pingCommentId = Integer.parseInt(intent.getStringExtra("pingComment"));
        }
        catch (Exception e)
        {
        }
        try
        {
            // Each entry flag becomes true only when its extra equals ok. A missing extra makes
            // equals throw, and the flag stays false.
            String check = intent.getStringExtra("notification");
            if (check.equals("ok"))
            {
                fromNotification = true;
                Tools.trackFirebase(getActivity(), "Open the app", "notification");
                if (DBS.isTopicExist(news))
                    TrackNews(news, 1);
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            String check = intent.getStringExtra("widget");
            if (check.equals("ok"))
            {
                fromWidget = true;
                Tools.trackFirebase(getActivity(), "Open the app", "widget");
                if (DBS.isTopicExist(news))
                    TrackNews(news, 8);
            }
        }
        catch (Exception e)
        {
        }
        /**
         * incoming from deep
         */
        try
        {
            String check = intent.getStringExtra("deep");
            if (check.equals("ok"))
            {
                fromDeepLink = true;
                TrackNews(news, 1);
                int cityid = 0;
                // The deep link's city id falls back to 0 when the city extra is missing or not a
                // number.
                try
                {
                    cityid = Integer.parseInt(intent.getStringExtra("city"));
                }
                catch (Exception e)
                {
                }
                Tools.setLocalCityFromDeep(cityid, getActivity());
            }
        }
        catch (Exception e)
        {
        }
        /**
         * Deferred Deep Linking
         */
        try
        {
            String check = intent.getStringExtra("deferredDeepLink");
            if (check.equals("ok"))
            {
                fromDeferredDeepLink = true;
            }
        }
        catch (Exception e)
        {
        }
        // External entries set night mode, language and Tools.initMopub here. Normal entries only
        // record tracking action 10 for news whose topic DBS knows.
        if (fromNotification || fromWidget || fromDeepLink)
        {
            Setting.nightModeManager(this);
            Tools.setLangue(this);
            Tools.initMopub(this);
        }
        else
        {
            if (DBS.isTopicExist(news))
                TrackNews(news, 10);
        }
        try
        {
            String check = intent.getStringExtra("iwanttocomment");
            if (check.equals("ok"))
            {
                iWantToComment = true;
            }
        }
        catch (Exception e)
        {
        }
        /**
         * Subscribe to the edition and city topic once
         */
        if (!Tools.isTopicGoFirebaseFollowed(getActivity()))
        {
            try
            {
                // Subscribes once to the topic topic_<edition>_<local>, for example topic_3_12 for
                // edition 3 and local 12, then records the subscription so later screens skip this
                // step.
                FirebaseMessaging.getInstance().subscribeToTopic(
                        "topic_" +
                                Tools.defaultEdition(getActivity()) +
                                "_" +
                                Tools.defaultLocal(getActivity()));
                Tools.startfollowtopicgofirebase(getActivity(), true);
            }
            catch (Exception e)
            {

            }
        }
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                Math.abs(verticalOffset);
                appBarLayout.getTotalScrollRange();
            }
        });

        userlist = findViewById(R.id.userlist);
        //Get Texts Size for global project
        textSize = Tools.getTextsSize(textSize, getActivity());
        /**
         * Get Block add comment
         */
        addCommentZone = findViewById(R.id.addCommentZone);
        /**
         * Get btn show or hide
         */
        final LinearLayout hideDisplayComment = findViewById(R.id.hideanddisplaycomment);
        /**
         * Get Block Button
         */
        LinearLayout blockBtns = findViewById(R.id.btnblockcmd);
        /**
         * Get Container News Comments
         */
        commentsContainer = findViewById(R.id.listcomments);
        /**
         * Get Sources Details
         */
        sourceDomain = findViewById(R.id.news_source_domaine);
        /**
         * get container native ads
         */
        bottomBannerContainer = findViewById(R.id.banner_container_bottom);
        /**
         * get container native ads related
         */
        relatedBannerContainer = findViewById(R.id.banner_container_bottom_related);
        /**
         * get container native ads 2.0 related
         */
        relatedBannerContainerV2 = findViewById(R.id.banner_container_bottom_related_v2);
        /**
         * get comments block header
         */
        commentsBlock = findViewById(R.id.commentsblock);
        /**
         * get the block rect source
         */
        sourceRectBlock = findViewById(R.id.blockrectsource);
        /**
         * get the overlay block
         */
        overlayBlock = findViewById(R.id.overlayblock);
        /**
         * get related news block header
         */
        relatedBlock = findViewById(R.id.related);
        /**
         * get recycler view of related news
         */
        relatedNewsList = findViewById(R.id.relatedNewsList);
        /**
         * Block Comment Text
         */
        commentTextBlock = findViewById(R.id.blcokcommenttext);
        commentText = findViewById(R.id.commenttext);
        join_debate  = findViewById(R.id.join_debate);

        /**
         * Loading Comments View
         */
        loadingCommentsView = findViewById(R.id.loadingComments);
        /**
         * Show Hide Comments
         */
        hideCommentButton = findViewById(R.id.ic_hide_comment);
        /**
         * List Comments Block
         */
        commentListBlock = findViewById(R.id.commentlistblock);
        /**
         * get paid icon
         */
        paidIcon = findViewById(R.id.paid);
        /**
         * get trusted icon
         */
        trustedIcon = findViewById(R.id.trusted);
        /**
         * get source icon
         */
        sourceLogo = findViewById(R.id.sourceicon);
        /**
         * get view likes
         */
        likesCount = findViewById(R.id.count_likes);
        /**
         * get view dislikes
         */
        dislikesCount = findViewById(R.id.count_dislikes);
        /**
         * get view Facebook
         */
        facebookCount = findViewById(R.id.count_fb);
        /**
         * get view Twitter
         */
        twitterCount = findViewById(R.id.count_tw);
        /**
         * get view GooglePlus
         */
        googleCount = findViewById(R.id.count_gl);

        /** get like buttons */
        likeButtonSmall = findViewById(R.id.btn_like_1);
        /**
         * get buttons
         */
        dislikeButtonSmall = findViewById(R.id.btn_dislike_1);

        blockTyping = findViewById(R.id.blockTyping);
        img_istyping = findViewById(R.id.img_istyping);
        blockfollow = findViewById(R.id.blockfollow);

        cardViewLike = findViewById(R.id.cardViewLike);
        cardViewDislike = findViewById(R.id.cardViewDislike);
        imageViewLike = findViewById(R.id.imageViewLike);
        imageViewDislike = findViewById(R.id.imageViewDislike);
        topicIcon = findViewById(R.id.topicIcon);
        sourceFollowers = findViewById(R.id.sourceFollowers);

        /**
         * Users who can not react get no comment zone
         */
        if (!Tools.canreact(getActivity()))
        {
            // Users for whom Tools.canreact is false get no add-comment zone.
            addCommentZone.setVisibility(View.GONE);
        }
        /**
         * Is hide comments Zone
         */
        if (Tools.isHideComment(getActivity()))
        {
            // showComments and the toggle icon follow the stored hide preference.
            showComments = false;
            hideCommentButton.setImageResource(R.drawable.ic_show_comment);
            commentListBlock.setVisibility(View.GONE);
        }
        else
        {
            showComments = true;
            hideCommentButton.setImageResource(R.drawable.ic_hide_comment);
        }
        refreshBlockRelatedHeader(news);
        /**
         * Native ad layout style
         */
        int adlayout = R.layout.ad_native_unified_readnews;
        // An ads_style_readnews value of 1, 2 or 3 picks a styled layout; any other value, or a
        // failed read, keeps the default layout.
        try
        {
            if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("1"))
            {
                adlayout = R.layout.row_go_regular_ads_style_1;
            }
            else
            {
                if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("2"))
                {
                    adlayout = R.layout.row_go_regular_ads_style_2;
                }
                else
                {
                    if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("3"))
                    {
                        adlayout = R.layout.row_go_regular_ads_style_3;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        // Bottom native ad, loaded on YouTube news only when youtubeAds is true. A revenue-share
        // source with its own native unit goes through loadrevenuSareNativeads. Otherwise, or when
        // the source is null, the global key from Tools.ads_readnews_v2_ad1 is used.
        try
        {
            if (Tools.isYoutubeUrl(news.getUrl()))
            {
                if (youtubeAds.equals("true"))
                {
                    try
                    {
                        if (news.getSource().isRevenuShare() && !news.getSource().getNativeadsadunit().isEmpty())
                        {
                            loadrevenuSareNativeads(false, news.getSource().getNativeadsadunit(), news, bottomBannerContainer, adlayout, R.layout.fb_unified_native_ads);
                        }
                        else
                        {
                            loadnativeads(Tools.ads_readnews_v2_ad1(getActivity()), bottomBannerContainer, adlayout, R.layout.fb_unified_native_ads);
                        }
                    }
                    catch (Exception e)
                    {
                        loadnativeads(Tools.ads_readnews_v2_ad1(getActivity()), bottomBannerContainer, adlayout, R.layout.fb_unified_native_ads);
                    }
                }
            }
            else
            {
                try
                {
                    if (news.getSource().isRevenuShare() && !news.getSource().getNativeadsadunit().isEmpty())
                    {
                        loadrevenuSareNativeads(false, news.getSource().getNativeadsadunit(), news, bottomBannerContainer, adlayout, R.layout.fb_unified_native_ads);
                    }
                    else
                    {
                        loadnativeads(Tools.ads_readnews_v2_ad1(getActivity()), bottomBannerContainer, adlayout, R.layout.fb_unified_native_ads);
                    }
                }
                catch (Exception e)
                {
                    loadnativeads(Tools.ads_readnews_v2_ad1(getActivity()), bottomBannerContainer, adlayout, R.layout.fb_unified_native_ads);
                }
            }
        }
        catch (Exception e)
        {

        }
        /**
         * Get The Scroll Layout
         */
        scrollView = findViewById(R.id.scroll);
        /**
         * Get Source Details
         */
        sourceInfo = findViewById(R.id.sourceInfo);

        /**
         * Get User Photo
         */
        userPhoto = findViewById(R.id.userPhoto);
        /**
         * Get Current User Login
         */
        currentUser = User.getUser(getActivity(), true);
        // The signed-in user's photo and name fill the comment prompts. Each optional view is
        // tried separately, so a missing view does not block the others.
        if (currentUser != null)
        {
            currentUser.putPhoto(getActivity(), userPhoto, true);
            try
            {
                currentUser.putPhoto(getActivity(), findViewById(R.id.userPhoto2), true);
            }
            catch (Exception e)
            {
            }
            try
            {
                currentUser.putPhoto(getActivity(), findViewById(R.id.userPhoto3), true);
            }
            catch (Exception e)
            {
            }
            try
            {
                TextView userName = findViewById(R.id.commentUserName2);
                userName.setText(currentUser.getName());
            }
            catch (Exception e)
            {
            }
            try
            {
                TextView userName = findViewById(R.id.commentUserName);
                userName.setText(currentUser.getName());
            }
            catch (Exception e)
            {
            }
        }
        // Animations shared by the close button and the keyboard listener when the respect-users
        // block is hidden or shown.
        bounceVisibilityAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bouncevisibility);
        bounceBackAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounceback);
        /**
         * Get Close Button
         */
        closeButton = findViewById(R.id.closebtn);
        // Tapping the domain opens the source profile, passing the Source object as an extra.
        sourceDomain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent intent = new Intent(getActivity(), SourceProfileActivity.class);
                    intent.putExtra("source", news.getSource());
                    startActivity(intent);
                }
                catch (Exception e)
                {
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                respectUsersBlock.setAnimation(bounceBackAnimation);
            }
        });
        // The prompt block, the join text and the prompt text all open the same add-comment popup.
        commentTextBlock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                displaypopaddcomment();
            }
        });
        join_debate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                displaypopaddcomment();
            }
        });

        commentText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                displaypopaddcomment();
            }
        });


        /**
         * Get Comment Progress
         */
        commentsProgress = findViewById(R.id.loadingcomment);

        /**
         * get listen icon
         */
        listenIcon = findViewById(R.id.listen);
        titleView = findViewById(R.id.title_news);
        newsImage = findViewById(R.id.imageNews);

        final TextView tooltip = findViewById(R.id.tooltiphidecommenttext);

        respectUsersBlock = findViewById(R.id.blockrespectusers);
        closeIcon = findViewById(R.id.icclose);
        contentView = findViewById(R.id.containt);
        stopReadingIcon = findViewById(R.id.stopreading);
        timeAgo = findViewById(R.id.timeAgo);
        sourceName = findViewById(R.id.sourceName);
        sourceName2 = findViewById(R.id.sourceName2);
        sourceIcon = findViewById(R.id.sourceIcon);
        sourceIcon2 = findViewById(R.id.sourceIcon2);
        detailsText = findViewById(R.id.text_details);
        readFromSourceBlock = findViewById(R.id.readFromSource);
        likesLabel = findViewById(R.id.tLikes);
        dislikesLabel = findViewById(R.id.tdisLikes);
        LinearLayout blockemoji = findViewById(R.id.blockemoji);
        TextView tshares = findViewById(R.id.tShares);
        commentsLabel = findViewById(R.id.tComments);
        commentsCount = findViewById(R.id.count_comments);

        /** fire icon */
        ic_hot = findViewById(R.id.ic_hot);
        loadMoreButton = findViewById(R.id.loadMoreComments);
        final Button loadAll = findViewById(R.id.loadAllComments);

        loadMoreCommentsZone = findViewById(R.id.loadMoreCommentsZone);
        loadButtonsBlock = findViewById(R.id.blocklosdbtn);

        final TextView commentYouToo = findViewById(R.id.CommentYouTooBtn);
        final TextView beTheFirst = findViewById(R.id.beTheFirstToCommentBtn);
        final ImageButton share = findViewById(R.id.shareBdn);
        /** get news like btn */
        likeButton = findViewById(R.id.newsLikeBtn);
        /** get news dislikeBtn */
        dislikeButton = findViewById(R.id.newsdisLikeBtn);
        callToAction = findViewById(R.id.contentad_call_to_action);

        /**
         * Hide load more comments zone
         */
        try
        {
            loadMoreCommentsZone.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
        }
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        /**
         * Listener Key Board
         */
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        //r will be populated with the coordinates of your view that area still visible.
                        Rect r = new Rect();
                        // A keyboard is assumed when more than 15% of the root height lies below
                        // the visible frame; for example, root 2000 with a visible bottom of 1400
                        // leaves 600, which is over 300. Only state changes act, tracked by
                        // keyboardHidden. Both changes hide the respect-users block and the
                        // overlay, and a close also calls keyboardClosed.
                        contentView.getWindowVisibleDisplayFrame(r);
                        int height = contentView.getRootView().getHeight();
                        boolean hidden = keyboardHidden;
                        if (height - r.bottom > height * 0.15)
                        { // more than 15% of the screen covered, it's probably a keyboard...
                            if (hidden)
                            {
                                respectUsersBlock.setVisibility(View.GONE);
                                overlayBlock.setVisibility(View.GONE);
                                respectUsersBlock.setAnimation(bounceVisibilityAnimation);
                                keyboardHidden = false;
                            }
                        }
                        else
                        {
                            if (!hidden)
                            {
                                respectUsersBlock.setVisibility(View.GONE);
                                respectUsersBlock.setAnimation(bounceBackAnimation);
                                overlayBlock.setVisibility(View.GONE);
                                keyboardHidden = true;
                                keyboardClosed();
                            }
                        }
                    }
                }
        );

        FirebaseValues.getValue(Tools.read_news_show_only_bottom_name(getActivity()), getActivity()).equals("yes");

        /**
         * Back To Home View
         */
        findViewById(R.id.goBackBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        /**
         * Edition 3 uses the app font for the title
         */
        int edition = Tools.defaultEdition(this);
        // Edition 3 uses Tools.getFont for the title; every other edition loads FjallaOne from
        // assets.
        try
        {
            if (edition == 3)
            {
                titleView.setTypeface(Tools.getFont(this));
            }
            else
            {
                titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/FjallaOne.ttf"));
            }
        }
        catch (Exception e)
        {
        }
        User.lastConnect(this);
        if (scrollView != null)
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
            {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                {
                    /**
                     * Show the source details once the source block scrolls out
                     */
                    try
                    {
                        // The floating source bar appears once the source block has scrolled near
                        // the top. A block at screen y 400 that is 120 high gives 280, which is at
                        // least 5, so the bar stays hidden. At y 100 the result is -20, so the bar
                        // shows. Nothing happens for news with an empty topic title.
                        int array[] = new int[2];
                        sourceRectBlock.getLocationOnScreen(array);
                        int top = array[1];
                        if (news.getTopic().getTitle().isEmpty() || news.getTopic().getTitle().equals(null))
                        {

                        }
                        else
                        {
                            if (top - sourceRectBlock.getHeight() >= 5)
                            {
                                slideToBottom(sourceInfo);
                                sourceInfoVisible = false;
                            }
                            else
                            {
                                slideToTop(sourceInfo);
                                sourceInfoVisible = true;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        // The news, its counts and reaction, the comments list, the share row and the first fetch.
        titleView.setText(news.getTitle());
        detailsText.setText(news.getDescription());
        Glide.with(this).load(news.getImage()).into(newsImage);
        Glide.with(this).load(news.getSource().getPhoto()).into(sourceLogo);
        sourceName.setText(news.getSource().getName());
        sourceDomain.setText(news.getSource().getName());
        timeAgo.setText(TimeUtils.ago(Long.parseLong(news.getTemps()), this, false));
        likesCount.setText("" + news.getLikes());
        dislikesCount.setText("" + news.getDislikes());
        likesLabel.setText(news.getLikes() == 0 ? getString(R.string.like) : "" + news.getLikes());
        dislikesLabel.setText(news.getDislikes() == 0 ? getString(R.string.dislike) : "" + news.getDislikes());
        if (DBS.isNewsLiked(news.getId(), 1)) newsLiked(); else if (DBS.isNewsLiked(news.getId(), 6)) newsDisLiked();
        sharingMessage = news.getTitle() + " " + news.sharingLink(this);
        commentAdapter = new CommentAdapter(this, displayedComments, commentsList = findViewById(R.id.commentsRecycler));
        shareIconsAdapter = new ShareIconsAdapter(shareIconsList = findViewById(R.id.shareIconsList), getShareItems(), news.sharingLink(this), this::shareToApp);
        loadallcomments();
        // The ban check and interstitial preload run last, after news and the ad unit fields have
        // been set.
        Banned.autoCheck(this);
        loadInterstitial(interstitialadunit);
    }

    /**
     * @param size
     */
    public void setfontsize(int size)
    {
        // The size is applied in scaled pixels, so it follows the user's font scale.
        detailsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void shareNews(View view)
    {
        xshareNews(view);
    }

    /**
     * @param v
     */
    public void shareNewsFixed(View v)
    {
        xshareNews(v);
    }

    /**
     * Share Twitter
     */
    public void shareTwitter(Activity cnx, String message, String link, String via, String hashtags)
    {
        try
        {
            // Builds a web intent URL. An empty message becomes a single space, so the text
            // parameter always has a value. The link and hashtags are appended URI-encoded when
            // present; for example, message Hi with link x gives ...text=Hi&url=x.
            final StringBuilder tweet = new StringBuilder();
            tweet.append("https://twitter.com/intent/tweet?text=");
            // If on empty Tweet, just send a space for the message
            message = TextUtils.isEmpty(message) ? " " : message;

            tweet.append(Uri.encode(message));
            if (!TextUtils.isEmpty(link))
            {
                tweet.append("&url=");
                tweet.append(Uri.encode(link));
            }
            if (!TextUtils.isEmpty(hashtags))
            {
                tweet.append("&hastags=");
                tweet.append(Uri.encode(hashtags));
            }
            final Intent shareTweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweet.toString()));
            // Among the apps that can open the URL, the last one whose package starts with
            // com.twitter becomes the target. With no such app, the intent is left untargeted.
            for (final ResolveInfo app : cnx.getPackageManager().queryIntentActivities(shareTweetIntent, 0))
            {
                if (app.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
                {
                    shareTweetIntent.setPackage(app.activityInfo.packageName);
                }
            }
            cnx.startActivity(shareTweetIntent);
            // Stats here run on every share, because sharedFlag is set but never checked.
            DAOG2.partageNews(news.getId(), getActivity());
            Learner.engage(getActivity(), news, 3);
            sharedFlag = true;
            TrackNews(news, 7);
            if (!fromNotification)
            {
                try
                {
                    Tools.trackclicknews(getActivity(), news);
                }
                catch (Exception e)
                {
                }
                DBS.addTrackNewsuser(getActivity(), news, 7, 3);
            }
        }
        catch (Exception e)
        {
        }
    }

    public void shareWhatsapp(View v)
    {
        try
        {
            // Uses the raw news URL rather than sharingLink, and counts stats once per screen.
            Uri uri = Uri.parse("whatsapp://send?text=" + news.getUrl());
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(whatsappIntent);
            if (!sharedFlag)
            {
                DAOG2.partageNews(news.getId(), getActivity());
                Learner.engage(getActivity(), news, 3);
                sharedFlag = true;
                TrackNews(news, 7);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * sign in users without information
     */
    public void signInForm(String xname, String xphoto, String xemail)
    {
        // Opens the sign-in popup prefilled with the given name, photo and email unless the
        // activity is finishing.
        formsignin form = new formsignin();
        form.xname = xname;
        form.xphoto = xphoto;
        form.xemail = xemail;
        if (!isFinishing())
            form.show(getFragmentManager(), "");

    }

    /**
     * Slide to bottom a view
     */
    public void slideToBottom(View view)
    {
        // Runs only while the bar is marked visible, so repeated scroll events do not restart the
        // animation. It plays a 100 ms nudge, hides the view at once, and the caller then clears
        // sourceInfoVisible.
        if (sourceInfoVisible)
        {
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    -20,  // fromYDelta
                    10);                // toYDelta
            animate.setDuration(100);
            animate.setFillAfter(false);
            view.startAnimation(animate);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Slide to top a view
     */
    public void slideToTop(View view)
    {
        // Runs only while the bar is hidden. It slides the view up from 100 px below over 200 ms
        // and shows it.
        if (!sourceInfoVisible)
        {
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,                 // toXDelta
                    100,                 // fromYDelta
                    0);                // toYDelta
            animate.setDuration(200);
            animate.setFillAfter(false);
            view.startAnimation(animate);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void stopThread()
    {
        // Sets both flags and cancels the Timers. timer is dereferenced outside a try block, so
        // this throws if startThread has never run, and every caller wraps the call. The
        // watching-now Timer may never have been created, which the inner catch absorbs.
        stopThread = true;
        timer.cancel();
        timertask.cancel();
        try
        {
            stopThread2 = true;
            timer2.cancel();
            timertask2.cancel();
        }
        catch (Exception e)
        {
        }
    }

    public void takephoto()
    {
        // runtime permissions from Android M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED))
        {
            // Requests camera and storage permission with PERMISSION_CODE when either is denied;
            // otherwise it opens the camera directly.
            String[] permission = new String[]
                    {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
            requestPermissions(permission, PERMISSION_CODE);
        }
        else
        {
            openCamera();
        }
    }

    /**
     * telegram Share
     */
    public void telegramShare(View view)
    {
        try
        {
            // Shares the raw news URL through a t.me address. No stats are recorded.
            String link = "https://t.me/share/url?url=" + news.getUrl();
            Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(telegramIntent);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * @param v
     */
    public void twShare(View v)
    {
        try
        {
            // Uses the title as the message and sharingLink as the URL; via and hashtags are left
            // empty.
            shareTwitter(getActivity(), news.getTitle(), news.sharingLink(getActivity()), "", "");
        }
        catch (Exception e)
        {
        }
    }

    public void xnewsLikeClick(View v)
    {
        // Opens the reactions popup for this news unless the activity is finishing.
        final reactionnews pop = new reactionnews();
        pop.news = news;
        if (!isFinishing())
            pop.show(getActivity().getFragmentManager(), "");
    }

    /**
     * OPEN Share Options
     */
    public void xshareNews(View v)
    {
        try
        {
            // Click tracking runs before the chooser opens and, unless the screen came from a
            // notification, again after it. Stats are counted on every share.
            Tools.trackclicknews(getActivity(), news);
        }
        catch (Exception e)
        {
        }

        try
        {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
            sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_news)));
            // updating stats
            DAOG2.partageNews(news.getId(), getActivity());
            Learner.engage(getActivity(), news, 3);
            TrackNews(news, 7);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        if (!fromNotification)
        {
            try
            {
                Tools.trackclicknews(getActivity(), news);
            }
            catch (Exception e)
            {
            }
            try
            {
                DBS.addTrackNewsuser(getActivity(), news, 7, 3);
            }
            catch (Exception e)
            {
            }
        }
        try
        {
            DAOG2.trackAction("share_normal", 1);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs savekeywords on a background thread. execute uses AsyncTask's default serial executor.
     */
    private class TaskUpdateTracking extends AsyncTask<News, Void, Void>
    {

        @Override
        protected Void doInBackground(News... params)
        {
            News n = params[0];
            savekeywords(n);
            return null;
        }
    }

    private class loadingRelatedNewsTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                // Fetches related news only once: a non-empty list means it was already loaded,
                // and a null news ends the task.
                if (news.getRelated().size() != 0)
                {
                    return null;
                }
            }
            catch (Exception e)
            {
                return null;
            }
            try
            {
                ArrayList<News> related = null;
                try
                {
                    // If the fetch fails, related stays null, the loop throws into the outer
                    // catch, and the list stays empty.
                    related = DAOG2.getRelatedNewsList(getActivity(), news.getId(), news.getSource().getId());
                }
                catch (Exception e)
                {
                }
                for (News relatedTmp : related)
                {
                    // Each item is tagged with view type 4 before NewsAdapter receives the list.
                    relatedTmp.setViewType(4);
                    news.getRelated().add(relatedTmp);
                }
            }
            catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            try
            {
                // Uses a one-column staggered layout and a new adapter bound to news.getRelated()
                // itself, so the ad inserted below appears after notifyDataSetChanged.
                relatedLayoutManager = new myStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                relatedNewsList.setLayoutManager(relatedLayoutManager);
                relatedAdapter = new NewsAdapter(getActivity(), news.getRelated(), true, 0, 0, null);
                relatedNewsList.setAdapter(relatedAdapter);
            }
            catch (Exception e)
            {
            }
            try
            {
                // One native ad item with view type 102 goes in at index 1, after the first
                // related item, and on YouTube news only when youtubeAds is true. The first item's
                // URL is passed to getNextAds as placementId together with nativeadunit.
                if (news.getRelated().size() > 0 && Tools.showAds(getActivity()))
                {
                    News ad = null;
                    if (Tools.isYoutubeUrl(news.getUrl()))
                    {
                        if (youtubeAds.equals("true"))
                        {
                            ad = new News();
                            ad.setViewType(102);
                            String placementId = "";
                            try
                            {
                                placementId = news.getRelated().get(0).getUrl();
                            }
                            catch (Exception e)
                            {
                            }
                            ad.setAdvert(adsLoader.getNextAds(placementId, nativeadunit, ad, getActivity(), relatedAdapter));
                            news.getRelated().add(1, ad);
                        }
                    }
                    else
                    {
                        ad = new News();
                        ad.setViewType(102);
                        String placementId = "";
                        try
                        {
                            placementId = news.getRelated().get(0).getUrl();
                        }
                        catch (Exception e)
                        {
                        }
                        ad.setAdvert(adsLoader.getNextAds(placementId, nativeadunit, ad, getActivity(), relatedAdapter));
                        news.getRelated().add(1, ad);
                    }
                }
            }
            catch (Exception e)
            {

            }
            try
            {
                relatedAdapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
            }
            try
            {
                refreshBlockRelatedHeader(news);
            }
            catch (Exception e)
            {
            }
            try
            {
                // Records the read after the related list is in place.
                DAOG2.userReadNews(getActivity(), news);
            }
            catch (Exception e)
            {
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }

    private class loadingCommentsTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                // Fetches every comment, or uses an empty list when showComments is false, then
                // rebuilds news.getComments() in ranked order on this background thread.
                if (showComments)
                {
                    loadedComments = DAOG2.getNewsComments(news.getId(), getActivity(), fromNotification, fromDeepLink);
                    firstCommentsLoad = false;
                }
                else
                {
                    loadedComments = new ArrayList<Comment>();
                }
                totalComments = loadedComments.size();
                pingedComment = null;
                myComments.clear();
                followedComments.clear();
                repliedComments.clear();
                // The counters and priority lists are reset so that a reload keeps no stale
                // entries.
                news.getComments().clear();

                /**
                 * Prepare Typing Information
                 * Add Some Users
                 */
                int j = 0;
                typingUsers.clear();
                // Keeps up to five distinct authors that have an id and a non-empty name, for the
                // user strip shown in onPostExecute.
                for (Comment c : loadedComments)
                {
                    if (j < 5)
                    {
                        try
                        {
                            if (!typingUsers.contains(c.getUser()))
                            {
                                if (c.getUser().getId() != null)
                                {
                                    if (!c.getUser().getName().isEmpty())
                                    {
                                        typingUsers.add(c.getUser());
                                        j++;
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }

                    }
                    // Top-level comments are sorted into groups: the pinged one first, then, for a
                    // signed-in user, the user's own comments or those of followed authors. A null
                    // currentUser throws at getEmail and skips the grouping, but the comment is
                    // still added below.
                    if (c.getSubcomment() == 0)
                    {
                        try
                        {
                            if (c.getId() == pingCommentId)
                            {
                                pingedComment = c;
                            }
                            else
                            {
                                if (!currentUser.getEmail().isEmpty())
                                {
                                    /**
                                     * Own comment
                                     */
                                    if (isItMyComment(currentUser, c))
                                    {
                                        myComments.add(c);
                                    }
                                    else
                                    {
                                        /**
                                         * Comment of a followed user
                                         */
                                        if (doIFollowHem(c))
                                        {
                                            followedComments.add(c);
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {

                        }
                        news.getComments().add(c);
                    }
                    else
                    {
                        /**
                         * This is a sub comment
                         */
                        addSubcommentCounter(c);
                    }
                }
                // Ranking runs after every comment is in place, because the scores are scaled by
                // maxima taken over the whole list.
                addAllCommentsSmartly();
            }
            catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            try
            {
                // When is_typing is no, live polling starts only for signed-in users; any other
                // value polls for everyone. It starts here, on the UI thread, once the comment
                // lists are rebuilt, so a poll never merges into them while they are built.
                if (FirebaseValues.getValue("is_typing", getActivity()).equals("no"))
                {
                    if (currentUser != null)
                    {
                        startCommentsLoading();
                    }
                }
                else
                {
                    startCommentsLoading();
                }
            }
            catch (Exception e)
            {

            }
            try
            {
                // Horizontal strip showing the recent commenters collected in doInBackground.
                userlist.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                userlist.setLayoutManager(linearLayoutManager);
                uAdapter = new UserListAdapter(typingUsers, getActivity(), null, 1,
                        null, null, null, null, null, null);
                userlist.setAdapter(uAdapter);
            }
            catch (Exception e)
            {
            }
            // The related-area native ad goes into relatedBannerContainer when there are comments
            // and into the V2 container otherwise.
            LinearLayout nativeAdsView = relatedBannerContainer;

            try
            {
                /**
                 * Display header Comments
                 */
                refreshBlockCommentsHeader(news.getComments().size());
            }
            catch (Exception e)
            {

            }

            try
            {
                if (news.getComments().size() > 0)
                {
                    commentsLabel.setText(Tools.prettyCount(totalComments));
                    commentsCount.setText(Tools.prettyCount(totalComments));
                    commentsLabel.setVisibility(View.VISIBLE);
                    relatedBannerContainer.setVisibility(View.VISIBLE);
                    relatedBannerContainerV2.setVisibility(View.GONE);
                    // More than 99 top-level comments also show the hot icon and the count. The
                    // displayed numbers come from totalComments, which includes replies.
                    if (news.getComments().size() > 99)
                    {
                        ic_hot.setVisibility(View.VISIBLE);
                        commentsCount.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    commentsLabel.setVisibility(View.GONE);
                    commentsCount.setVisibility(View.GONE);
                    ic_hot.setVisibility(View.GONE);
                    relatedBannerContainer.setVisibility(View.GONE);
                    relatedBannerContainerV2.setVisibility(View.VISIBLE);
                    nativeAdsView = relatedBannerContainerV2;
                }
                /**
                 * Native ad layout style
                 */
                int adlayout = R.layout.ad_native_unified_readnews;
                // Same ad-style choice as in setcontentviewlayout: values 1, 2 or 3 pick a styled
                // layout, and anything else keeps the default.
                try
                {
                    if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("1"))
                    {
                        adlayout = R.layout.row_go_regular_ads_style_1;
                    }
                    else
                    {
                        if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("2"))
                        {
                            adlayout = R.layout.row_go_regular_ads_style_2;
                        }
                        else
                        {
                            if (FirebaseValues.getValue("ads_style_readnews", getActivity()).equals("3"))
                            {
                                adlayout = R.layout.row_go_regular_ads_style_3;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }
                /**
                 * Load the source's revenue share native ads if configured
                 */
                try
                {
                    // Related-area native ad follows the same rules as the bottom ad, but uses the
                    // source's related unit and the ads_readnews_v2_ad2 key.
                    if (Tools.isYoutubeUrl(news.getUrl()))
                    {
                        if (youtubeAds.equals("true"))
                        {
                            try
                            {
                                if (news.getSource().isRevenuShare() && !news.getSource().getNativeadsRelatedadunit().isEmpty())
                                {
                                    loadrevenuSareNativeads(true, news.getSource().getNativeadsRelatedadunit(), news, nativeAdsView, adlayout, R.layout.fb_unified_native_ads);
                                }
                                else
                                {
                                    loadnativeads(Tools.ads_readnews_v2_ad2(getActivity()), nativeAdsView, adlayout, R.layout.fb_unified_native_ads);
                                }
                            }
                            catch (Exception e)
                            {
                                loadnativeads(Tools.ads_readnews_v2_ad2(getActivity()), nativeAdsView, adlayout, R.layout.fb_unified_native_ads);
                            }
                        }

                    }
                    else
                    {
                        try
                        {
                            if (news.getSource().isRevenuShare() && !news.getSource().getNativeadsRelatedadunit().isEmpty())
                            {
                                loadrevenuSareNativeads(true, news.getSource().getNativeadsRelatedadunit(), news, nativeAdsView, adlayout, R.layout.fb_unified_native_ads);
                            }
                            else
                            {
                                loadnativeads(Tools.ads_readnews_v2_ad2(getActivity()), nativeAdsView, adlayout, R.layout.fb_unified_native_ads);
                            }
                        }
                        catch (Exception e)
                        {
                            loadnativeads(Tools.ads_readnews_v2_ad2(getActivity()), nativeAdsView, adlayout, R.layout.fb_unified_native_ads);
                        }
                    }
                }
                catch (Exception e)
                {

                }
            }
            catch (Exception e)
            {
            }
            // Shows the first seven comments with a full redraw, then shows or hides the list
            // according to the stored preference.
            try
            {
                /// show comment
                new CommentsRefresh(NewsVideoActivity.this, 7, false).run();
                commentAdapter.notifyDataSetChanged();
                /**
                 * Now Comments Loaded~
                 */
                commentsLoading = false;
                if (news.getComments().size() > 0)
                {
                    if (Tools.isHideComment(getActivity()))
                    {
                        commentsList.setVisibility(View.GONE);
                        loadMoreCommentsZone.setVisibility(View.GONE);
                    }
                    else
                    {
                        commentsList.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e)
            {
            }
            // When the pinged comment ranked first, the screen scrolls to the comments, and if the
            // ping targeted a reply, that reply's popup opens. An empty list makes get(0) throw
            // before the size check runs, which the catch absorbs.
            try
            {
                /**
                 * Navigate Ping Comment Here
                 */
                if (pingCommentId == news.getComments().get(0).getId())
                {
                    if (news.getComments().size() > 0)
                    {
                        scrollToView(scrollView, commentsContainer);
                        if (pingSubCommentId > 0)
                        {
                            commentAdapter.openSubcommentPop(news.getComments().get(0), pingSubCommentId);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
            /**
             * I Want To Comment~
             */
            try
            {
                if (iWantToComment)
                {
                    if (news.getComments().size() > 0)
                    {
                        scrollToView(scrollView, commentsContainer);
                    }
                }
            }
            catch (Exception e)
            {
            }
            // Related news loading starts only after the comments have been placed.
            try
            {
                /**
                 * Load Related News HERE
                 */
                new loadingRelatedNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (Exception e)
            {
            }
            // Hides the loading view once everything above has run.
            loadingCommentsView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Marks loading as started and shows the loading view before the background fetch.
            loadingCommentsView.setVisibility(View.VISIBLE);
            commentsLoading = true;
            loadingStarted = true;
            /**
             * Comments are not shown for news opened from a notification less than 60 seconds after publishing
             */
            try
            {
                // For news opened from a notification less than 60 seconds after publishing, for
                // example 30 seconds earlier, comments are skipped. Ages of zero or below, and
                // parse failures, count as show.
                long secondsPast = TimeUtils.agoInSeconds(Long.parseLong(news.getTemps()), getActivity());
                if (fromNotification && secondsPast < 60 && secondsPast > 0)
                {
                    showComments = false;
                }
                else
                {
                    showComments = true;
                }
            }
            catch (Exception e)
            {
                showComments = true;
            }
            // The stored hide preference is applied last and assigns showComments in both
            // branches, so this decides the value that doInBackground reads.
            if (Tools.isHideComment(getActivity()))
            {
                /**
                 * comment is hide
                 */
                showComments = false;
            }
            else
            {
                /**
                 * comment is display
                 */
                showComments = true;
            }
        }
    }

    private class loaduploadimage extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                // Encodes selectedBitmap as a Base64 JPEG and keeps the returned URL. A null
                // bitmap or a failed upload leaves uploadedImageUrl unchanged.
                uploadedImageUrl = DAOG2.uploadimage(imagetoString(selectedBitmap));
            }
            catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            try
            {
                uploadedImageUrl.startsWith("http:");
            }
            catch (Exception e)
            {
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }
}
