/*
 * Runs the home screen. onCreate wires the video list and the menu, rooms and invite buttons. Each
 * onResume rebuilds the followed topics and local cities as tappable rows and starts
 * executenotiftask with the side menu. When that fetch ends, putUserInfos refreshes the video
 * list.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.pop_menu;
import com.example.hmo.bns.rooms.PleaseSignupActivity;
import com.example.hmo.bns.rooms.presentation.invites.UserJoinInviteActivity;
import com.example.hmo.bns.rooms.presentation.section.RoomsSectionActivity;
import com.example.hmo.bns.tools.BottomBarAppCompatActivity;
import com.example.hmo.bns.tools.myStaggeredGridLayoutManager;

import java.util.HashMap;

/**
 * The home screen: the dashboard's video news, the followed topics and local cities, the rooms
 * entries and the side menu, over the bottom bar; the counts come from executenotiftask.
 */
public class DashboardActivity extends BottomBarAppCompatActivity {

    /**
     * A single menu dialog is kept for the screen, so each tap shows the same instance and
     * executenotiftask can be handed it.
     */
    private final pop_menu popMenu = new pop_menu();
    private NewsAdapter videosAdapter;
    private LinearLayout followedTopics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        RecyclerView videosList = findViewById(R.id.videosListRecyclerView);
        videosList.setLayoutManager(new myStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // videos is not declared here and comes from the base class; this adapter draws it, and
        // putUserInfos only notifies this adapter.
        videosAdapter = new NewsAdapter(this, videos, false, 0, 0, null);
        videosList.setAdapter(videosAdapter);

        followedTopics = findViewById(R.id.followedTopics);
        // The dialog is a framework fragment, so it is shown with getFragmentManager, not the
        // support manager.
        findViewById(R.id.btn_menu).setOnClickListener(v -> popMenu.show(getFragmentManager(), ""));
        // The user is looked up at tap time, so signing in or out after onCreate still picks the
        // right screen: rooms when signed in, the signup prompt when not.
        findViewById(R.id.btn_rooms_section).setOnClickListener(v -> startActivity(new Intent(this, User.getUser(this, true) != null ? RoomsSectionActivity.class : PleaseSignupActivity.class)));
        findViewById(R.id.btn_join_invites).setOnClickListener(v -> startActivity(new Intent(this, UserJoinInviteActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rows are rebuilt on every resume, so follows changed on other screens show on
        // return.
        showFollowedTopics();
        // The side menu is passed so the count fetch can reach it.
        executenotiftask(popMenu);
    }

    private void showFollowedTopics() {
        // Clearing first keeps each resume from appending a second copy of every row.
        followedTopics.removeAllViews();
        for (Topic topic : DBS.followedTopics()) {
            // The row is inflated unattached (false) because it is added by hand below, once its
            // text and click are set.
            TextView row = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, followedTopics, false);
            row.setText(topic.getTitle());
            row.setOnClickListener(v -> {
                Intent intent = new Intent(this, NewsTopicActivity.class);
                // The Topic goes by value under "topic" for NewsTopicActivity to read.
                intent.putExtra("topic", topic);
                startActivity(intent);
            });
            followedTopics.addView(row);
        }
        // The followed cities share the topics' container and come after them; 0 is passed to the
        // store as it stands.
        for (City city : DBS.getAllFollowedLocal(0, this)) {
            TextView row = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, followedTopics, false);
            row.setText(city.getName());
            // A tap opens CityActivity with the City under "city", the key that screen reads.
            row.setOnClickListener(v -> startActivity(new Intent(this, CityActivity.class).putExtra("city", city)));
            followedTopics.addView(row);
        }
    }

    /** The fetch is done: the videos list shows the dashboard's videos. */
    @Override
    protected void putUserInfos(HashMap<String, Object> data) {
        // The adapter only needs a refresh, because it draws the base class's videos list.
        videosAdapter.notifyDataSetChanged();
    }
}
