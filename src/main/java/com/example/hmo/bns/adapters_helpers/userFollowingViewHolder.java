/*
 * Binds a feed row announcing that one user started following another. bind reads the User
 * attached to the News item and that user's nested getUser() person, then fills in the sentence,
 * both photos, the trust badge and a relative time. It then shows a follow or an unfollow button,
 * based on who is signed in and what DBS records. Button clicks hand the attached user and this
 * holder to NewsAdapter, and tapping the first photo opens that user's profile.
 */
package com.example.hmo.bns.adapters_helpers;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.ProfileActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.TimeUtils;

/**
 * The views are looked up once in the constructor, so bind can run again on a recycled row without
 * new lookups.
 */
public class userFollowingViewHolder extends RecyclerView.ViewHolder {

    public TextView username,timecontent,usernametofollow;
    public Button btn_follow,btn_unfollow;
    public ImageView userPhoto,userPhoto2,trusted;

    public userFollowingViewHolder(View view) {
        super(view);
        username = view.findViewById(R.id.username);
        timecontent = view.findViewById(R.id.timecontent);
        usernametofollow = view.findViewById(R.id.usernametofollow);
        btn_follow = view.findViewById(R.id.btn_follow);
        userPhoto2 = view.findViewById(R.id.userPhoto2);
        userPhoto = view.findViewById(R.id.userPhoto);
        btn_unfollow = view.findViewById(R.id.btn_unfollow);
        trusted = view.findViewById(R.id.trusted);
    }

    public static void bind(final NewsAdapter newsAdapter, RecyclerView.ViewHolder holder, News data, final int position, int listSize) {
        final userFollowingViewHolder vh = (userFollowingViewHolder) holder;

        // Stays null when reading the signed-in user throws, and that later hides both buttons as
        // if no one were signed in.
        User user = null;
        try {
            user = User.getUser(newsAdapter.context,true);
        } catch (Exception e) {}

        try {
            String strUserName = null;
            // The item's attachment must be a User; any other type or a null sends control to the
            // outer catch and skips the whole binding.
            final User userfollow = (User) data.getAttached();

            strUserName = userfollow.getUser().getName();

            // The nested user's name comes first in bold red, followed by the localized
            // started_following text, and Html.fromHtml turns the markup into styled text.
            String strDesc = "<b style='color:#ff0000'>"+strUserName+"</b> "+newsAdapter.context.getResources().getString(R.string.started_following);

            vh.username.setText(Html.fromHtml(strDesc));
            vh.usernametofollow.setText(userfollow.getName());

            // Each photo load has its own catch, so a failure on one still leaves the other photo,
            // the badge and the buttons bound.
            try {
                userfollow.putPhoto(newsAdapter.context,vh.userPhoto,false);
            } catch (Exception e) {}

            try {
                userfollow.getUser().putPhoto(newsAdapter.context,vh.userPhoto2,false);
            } catch (Exception e) {}

            try {

                // Only a trust level of exactly 1 shows the badge. Every other value hides it,
                // which also clears a badge left over on a recycled row.
                if(userfollow.getTrustLevel() == 1){
                    vh.trusted.setVisibility(View.VISIBLE);
                }else {
                    vh.trusted.setVisibility(View.GONE);
                }


            } catch (Exception e) {}

            // The item's temp content holds the event time in milliseconds. A non-numeric value
            // throws here, and the outer catch then skips the buttons and listeners below.
            long millisecond = Long.parseLong(data.getTempContent());
            String dateString = TimeUtils.ago(millisecond,newsAdapter.context,Boolean.FALSE);

            vh.timecontent.setText(dateString);


            //logged in and looking at another user
            if(user != null && !user.getEmail().equals(userfollow.getEmail())){
                // Exactly one of the two buttons is shown, chosen by whether DBS records the
                // attached user as followed.
                if(DBS.isUserfollowed(userfollow)){
                    vh.btn_follow.setVisibility(View.GONE);
                    vh.btn_unfollow.setVisibility(View.VISIBLE);
                }else {
                    vh.btn_follow.setVisibility(View.VISIBLE);
                    vh.btn_unfollow.setVisibility(View.GONE);
                }
            }else { //not logged in or this is yourself
                vh.btn_follow.setVisibility(View.GONE);
                vh.btn_unfollow.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, so a recycled holder acts on its current
            // row's user and not on an earlier one.
            vh.btn_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newsAdapter.followtoo(newsAdapter.context,userfollow,vh);
                }
            });

            vh.btn_unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newsAdapter.unfollow(userfollow,vh);
                }
            });

            vh.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The attached user goes to the profile screen under the key "user". The
                    // transition call casts the adapter's context to Activity.
                    Intent intent = new Intent(newsAdapter.context, ProfileActivity.class);
                    intent.putExtra("user", userfollow);
                    newsAdapter.context.startActivity(intent);
                    ((Activity) newsAdapter.context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
