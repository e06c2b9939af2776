/*
 * Binds a feed row announcing that one user became friends with another. bind reads the User
 * attached to the News item and its nested getUser() person, then fills in the sentence, the name,
 * a relative time, both photos and the trust badge. A send-friend-request button appears only for
 * a signed-in viewer looking at someone else who is not yet a friend. That button hands the user
 * and this holder to NewsAdapter.sendrequestfriends, and tapping the first photo opens the user's
 * profile.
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
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.TimeUtils;

public class userFriendsViewHolder extends RecyclerView.ViewHolder {

    public TextView username,timecontent,usernametofollow;
    public Button btn_send_friend;
    public ImageView userPhoto,userPhoto2,trusted;

    public userFriendsViewHolder(View view) {
        super(view);
        username = view.findViewById(R.id.username);
        timecontent = view.findViewById(R.id.timecontent);
        usernametofollow = view.findViewById(R.id.usernametofollow);
        btn_send_friend = view.findViewById(R.id.btn_send_friend);
        userPhoto2 = view.findViewById(R.id.userPhoto2);
        userPhoto = view.findViewById(R.id.userPhoto);
        trusted = view.findViewById(R.id.trusted);
    }

    public static void bind(final NewsAdapter newsAdapter, RecyclerView.ViewHolder holder, News data, final int position, int listSize) {
        final userFriendsViewHolder vh = (userFriendsViewHolder) holder;

        // Remains null if reading the signed-in user throws, and in that case the request button
        // is hidden.
        User user = null;
        try {
            user = User.getUser(newsAdapter.context,true);
        } catch (Exception e) {}

        try {
            String strUserName = null;
            // A non-User or null attachment makes the outer catch skip everything below for this
            // row.
            final User userfollow = (User) data.getAttached();

            strUserName = userfollow.getUser().getName();

            // The nested user's name comes first in bold red, then the localized
            // become_friend_with text, rendered through Html.fromHtml.
            String strDesc = "<b style='color:#ff0000'>"+strUserName+"</b> "+newsAdapter.context.getResources().getString(R.string.become_friend_with);

            vh.username.setText(Html.fromHtml(strDesc));
            vh.usernametofollow.setText(userfollow.getName());
            vh.usernametofollow.setText(userfollow.getName());

            // The time is parsed before the photos and badge. A non-numeric time string therefore
            // sends control to the outer catch and leaves the photos, badge, button and listeners
            // unbound for this row.
            long millisecond = Long.parseLong(data.getTempContent());
            String dateString = TimeUtils.ago(millisecond,newsAdapter.context,Boolean.FALSE);

            vh.timecontent.setText(dateString);


            // Separate catches keep a failed photo load from stopping the other photo, the badge
            // or the button.
            try {
                userfollow.putPhoto(newsAdapter.context,vh.userPhoto,false);
            } catch (Exception e) {}

            try {
                userfollow.getUser().putPhoto(newsAdapter.context,vh.userPhoto2,false);
            } catch (Exception e) {}

            try {

                // A trust level of exactly 1 shows the badge; any other value hides it again on a
                // recycled row.
                if(userfollow.getTrustLevel() == 1){
                    vh.trusted.setVisibility(View.VISIBLE);
                }else {
                    vh.trusted.setVisibility(View.GONE);
                }


            } catch (Exception e) {}


            //logged in and looking at another user
            if(user != null && !user.getEmail().equals(userfollow.getEmail())){
                // A friendship value of 1 hides the button, and any other value shows it.
                if(userfollow.getFriendship() != 1){
                    vh.btn_send_friend.setVisibility(View.VISIBLE);
                }else {
                    vh.btn_send_friend.setVisibility(View.GONE);
                }
            }else { //not logged in or this is yourself
                vh.btn_send_friend.setVisibility(View.GONE);
            }

            // Set on each bind, so a recycled holder sends the request for its current row's user.
            vh.btn_send_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newsAdapter.sendrequestfriends(newsAdapter.context,userfollow,vh);
                }
            });

            vh.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole launch sits inside a try, so a context that is not an Activity, or
                    // a failed start, is silently ignored.
                    try {
                        Intent intent = new Intent(newsAdapter.context, ProfileActivity.class);
                        intent.putExtra("user", userfollow);
                        newsAdapter.context.startActivity(intent);
                        ((Activity) newsAdapter.context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                    } catch (Exception e2) {}
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
