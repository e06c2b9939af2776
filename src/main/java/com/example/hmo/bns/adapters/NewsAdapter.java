/*
 * Renders one mixed list in which each News item's getViewType picks both the layout and the
 * holder. Types 20 to 22 use holders from adapters_helpers, whose static bind methods receive this
 * adapter, the position and the list size. Types 102 and 103 become ad slots, 4 uses the compact
 * related layout, and any other value gets a standard news row. The list is held by reference, so
 * a caller's changes show once it notifies the adapter, and removerow edits that same list. The
 * public follow, unfollow and friend-request methods call the server, then the local store, then
 * swap the row's buttons, and show a no-connection toast on failure.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.NewsVideoActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters_helpers.userFollowingViewHolder;
import com.example.hmo.bns.adapters_helpers.userFriendsViewHolder;
import com.example.hmo.bns.adapters_helpers.warningBlockViewHolder;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

/**
 * The news lists (topic news, related news, the dashboard): one row per News by its view type:
 * news rows, ad slots (102/103), related rows (4) and the feed rows of adapters_helpers.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_RELATED = 4;
    public static final int TYPE_FOLLOWING = 20;
    public static final int TYPE_FRIENDS = 21;
    public static final int TYPE_WARNING = 22;
    public static final int TYPE_ADS = 102;
    public static final int TYPE_ADS_SELF = 103;

    /**
     * The Activity given to the constructor. It is used for Glide, for time formatting and for
     * starting the news screen.
     */
    public Context context;
    /**
     * The caller's own list, not a copy. View type lookup, binding, counting and removerow all
     * index into it.
     */
    private final ArrayList<News> mDataset;

    /** related, sourceId, topicId and header are what the callers pass (false/true, 0, 0, null). */
    public NewsAdapter(Activity context, ArrayList<News> list, boolean related, int sourceId, int topicId, View header) {
        this.context = context;
        this.mDataset = list;
    }

    static class newsViewHolder extends RecyclerView.ViewHolder {
        TextView title, sourceName, timeAgo;
        ImageView imageNews;

        newsViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title_news);
            sourceName = v.findViewById(R.id.sourceName);
            timeAgo = v.findViewById(R.id.timeAgo);
            imageNews = v.findViewById(R.id.imageNews);
        }
    }

    static class adsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView headline;

        adsViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.ads_container);
            headline = v.findViewById(R.id.contentad_headline);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The kind comes from each item, so one list can hold news, ads and user rows side by
        // side.
        return mDataset.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // For example, type 103 inflates row_news_ads with an adsViewHolder, type 4 inflates
        // row_news_related, and an unknown type such as 0 falls through to row_news.
        switch (viewType) {
            case TYPE_FOLLOWING:
                return new userFollowingViewHolder(inflater.inflate(R.layout.row_user_following, parent, false));
            case TYPE_FRIENDS:
                return new userFriendsViewHolder(inflater.inflate(R.layout.row_user_friends, parent, false));
            case TYPE_WARNING:
                return new warningBlockViewHolder(inflater.inflate(R.layout.row_warning_block, parent, false));
            case TYPE_ADS:
            case TYPE_ADS_SELF:
                return new adsViewHolder(inflater.inflate(R.layout.row_news_ads, parent, false));
            case TYPE_RELATED:
                return new newsViewHolder(inflater.inflate(R.layout.row_news_related, parent, false));
            default:
                return new newsViewHolder(inflater.inflate(R.layout.row_news, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        News data = mDataset.get(position);
        // Binding dispatches on the holder's class, not the view type. The final else therefore
        // covers both the related and the default news layouts.
        if (holder instanceof userFollowingViewHolder) {
            userFollowingViewHolder.bind(this, holder, data, position, mDataset.size());
        } else if (holder instanceof userFriendsViewHolder) {
            userFriendsViewHolder.bind(this, holder, data, position, mDataset.size());
        } else if (holder instanceof warningBlockViewHolder) {
            warningBlockViewHolder.binder(this, holder, data, position, mDataset.size());
        } else if (holder instanceof adsViewHolder) {
            bindAds((adsViewHolder) holder, data);
        } else {
            bindNews((newsViewHolder) holder, data);
        }
    }

    private void bindNews(newsViewHolder vh, final News news) {
        vh.title.setText(news.getTitle());
        vh.sourceName.setText(news.getSource().getName());
        // getTemps is a numeric timestamp stored as text. A null or non-numeric value makes
        // parseLong throw, and the label is then cleared so a recycled row doesn't keep an old
        // time.
        try {
            vh.timeAgo.setText(TimeUtils.ago(Long.parseLong(news.getTemps()), context, false));
        } catch (Exception e) {
            vh.timeAgo.setText("");
        }
        // Glide.with throws for a destroyed activity, and image errors are swallowed so the rest
        // of the row still binds.
        try {
            Glide.with(context).load(news.getImage()).centerCrop().into(vh.imageNews);
        } catch (Exception ignored) {
        }
        vh.itemView.setOnClickListener(v -> openNews(news));
    }

    /** An ad slot shows the loaded ad once adsManager has put it on the News; empty until then. */
    private void bindAds(adsViewHolder vh, News data) {
        Object ad = data.getAdvert();
        // Holders are recycled, so the container is emptied first; otherwise an earlier row's ad
        // would remain inside it.
        vh.container.removeAllViews();
        if (ad instanceof View) {
            View adView = (View) ad;
            // A View can have only one parent, and addView throws IllegalStateException otherwise.
            // An ad view still attached to a previously used container is detached first.
            if (adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
            vh.container.addView(adView);
        } else if (ad instanceof com.google.android.gms.ads.nativead.NativeAd) {
            vh.headline.setText(((com.google.android.gms.ads.nativead.NativeAd) ad).getHeadline());
            vh.container.addView(vh.headline);
        } else if (ad instanceof com.facebook.ads.NativeAd) {
            vh.headline.setText(((com.facebook.ads.NativeAd) ad).getAdvertiserName());
            vh.container.addView(vh.headline);
        }
        // Only a null ad hides the slot. An ad of an unlisted type leaves the row visible and
        // empty.
        vh.itemView.setVisibility(ad == null ? View.GONE : View.VISIBLE);
    }

    private void openNews(News news) {
        Intent intent = new Intent(context, NewsVideoActivity.class);
        // The whole News object travels as an Intent extra, which needs News to be Serializable or
        // Parcelable.
        intent.putExtra("news", news);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * A bad position is silently ignored. On success, only that row is animated out instead of
     * reloading the whole list.
     */
    public void removerow(int position) {
        try {
            mDataset.remove(position);
            notifyItemRemoved(position);
        } catch (Exception ignored) {
        }
    }

    /** Follows the user on the server and locally; the row then offers unfollow. */
    public void followtoo(Context ctx, User user, userFollowingViewHolder vh) {
        // The server call runs first. If it throws, the local store and buttons stay as they were
        // and a toast is shown instead.
        try {
            DAOG2.followUser(ctx, user, true);
            DBS.followUser(user, true);
            vh.btn_follow.setVisibility(View.GONE);
            vh.btn_unfollow.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Tools.showToast(ctx.getString(R.string.error_noconnection), ctx);
        }
    }

    /**
     * This is the reverse of followtoo, but it uses the adapter's own context instead of a passed
     * one.
     */
    public void unfollow(User user, userFollowingViewHolder vh) {
        try {
            DAOG2.followUser(context, user, false);
            DBS.followUser(user, false);
            vh.btn_unfollow.setVisibility(View.GONE);
            vh.btn_follow.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Tools.showToast(context.getString(R.string.error_noconnection), context);
        }
    }

    /** Sends a friend request; the button goes once the server took it. */
    public void sendrequestfriends(Context ctx, User user, userFriendsViewHolder vh) {
        // Only the send button is hidden; nothing is recorded locally.
        try {
            DAOG2.sendFriendRequest(ctx, user);
            vh.btn_send_friend.setVisibility(View.GONE);
        } catch (Exception e) {
            Tools.showToast(ctx.getString(R.string.error_noconnection), ctx);
        }
    }
}
