/*
 * Shows the rooms section: a horizontal strip of topics, a list of the user's join requests below
 * it, and a menu button. onCreate binds the views, wires the menu button and builds both lists
 * with their adapters. Each onResume refills the lists by running two background tasks on the
 * shared thread pool, so both fetches run side by side and each fills its own adapter on the UI
 * thread. Tapping a topic opens TopicRoomsActivity with the whole Topic, the strip's create cell
 * opens room creation, and the menu button opens SheetMenuTopicsFragment.
 */
package com.example.hmo.bns.rooms.presentation.section;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupJoinRequest;
import com.example.hmo.bns.rooms.model.Topic;
import com.example.hmo.bns.rooms.presentation.form.create.RoomCreateActivity;
import com.example.hmo.bns.rooms.presentation.section.adapter.RoomsTop3JoinRequestsAdapter;
import com.example.hmo.bns.rooms.presentation.section.adapter.TopicsAdapter;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

public class RoomsSectionActivity extends MyAppCompatActivity {


    private RecyclerView rvTopics;
    private TopicsAdapter adapterTopics;

    private RecyclerView recyclerViewEmbedded;
    private ImageView imageViewMenu;

    private RoomsTop3JoinRequestsAdapter adapterRoomsExplore;

    private String currentUserId;


    /**
     * Intent extra key for the selected Topic; TopicRoomsActivity reads the same string, so the
     * two values must stay equal.
     */
    private static final String KEY_TOPIC_ID = "Topic ID";


    /**
     * Lets the inner tasks pass this activity as the Context that RoomClient calls take.
     */
    private Activity getActivity () {
        return this;
    }


    /**
     * Passes the Topic object itself, so TopicRoomsActivity can cast it back with
     * getSerializableExtra without fetching it again.
     */
    private void openTopic (Topic topic) {

        Intent intent = new Intent(this, TopicRoomsActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topic);
        this.startActivity(intent);

    }


    private void openRoomCreate (View v) {

        Intent intent = new Intent(this, RoomCreateActivity.class);
        this.startActivity(intent);

    }


    private void showMenuSheet (View v) {

        SheetMenuTopicsFragment bottomSheetDialogFragment =
                SheetMenuTopicsFragment.newInstance();

        bottomSheetDialogFragment.show(
                this.getSupportFragmentManager(),
                SheetMenuTopicsFragment.TAG);

    }


    private void setUpEmbeddedRoomsList () {
        adapterRoomsExplore = new RoomsTop3JoinRequestsAdapter(this);
        // Turned off so the embedded list scrolls with its enclosing layout instead of on its own.
        recyclerViewEmbedded.setNestedScrollingEnabled(false);
        recyclerViewEmbedded.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewEmbedded.setAdapter(adapterRoomsExplore);
    }


    private void setUpTopicsList () {
        // The first callback gets the tapped Topic; the second gets the view of the tapped create
        // cell and opens the room form.
        adapterTopics = new TopicsAdapter(
            topic -> openTopic(topic),
            cell -> openRoomCreate(cell)
        );

        rvTopics.setLayoutManager(
                new LinearLayoutManager(
                        this,
                        LinearLayoutManager.HORIZONTAL,
                        false));

        rvTopics.setAdapter(adapterTopics);
    }


    private void setupListeners() {
        imageViewMenu.setOnClickListener(view -> showMenuSheet(view));
    }


    private void setupViews () {
        recyclerViewEmbedded = findViewById(R.id.rvExploreRooms);
        rvTopics = findViewById(R.id.rvTopics);
        imageViewMenu = findViewById(R.id.imageViewMenu);
    }


    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rooms_activity_section);

        currentUserId = User.getUser(this, true).getId();

        // Views are bound first because the listener and list setup below dereference these
        // fields.
        this.setupViews();
        this.setupListeners();
        this.setUpTopicsList();
        this.setUpEmbeddedRoomsList();

    }


    @Override
    protected void onResume() {

        super.onResume();
        // Both lists are refetched on every resume, so rooms created or joined elsewhere appear
        // when the user comes back.
        new TaskGetTopics().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new TaskGetUserJoinRequests().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }





    private class TaskGetTopics extends AsyncTask<Void, Void, List<Topic>> {

        @Override
        protected List<Topic> doInBackground(Void... v) {

            // Runs off the UI thread; the list it returns is handed to onPostExecute on the UI
            // thread.
            return RoomClient.getTopicsSorted(getActivity());

        }


        @Override
        protected void onPostExecute (List<Topic> topics) {

            super.onPostExecute(topics);

            adapterTopics.load(topics);

        }

    }


    private class TaskGetUserJoinRequests extends AsyncTask<Void, Void, List<GroupJoinRequest>> {


        @Override
        protected List<GroupJoinRequest> doInBackground(Void... v) {

            return RoomClient.getUserExploreRoomsNumber(getActivity());

        }


        @Override
        protected void onPostExecute(List<GroupJoinRequest> joinRequests) {

            super.onPostExecute(joinRequests);

            // With no join requests the embedded list is hidden rather than left as blank space;
            // any other count shows it and hands the whole list to the adapter.
            if (joinRequests.isEmpty()) ViewUtils.hideView(recyclerViewEmbedded);
            else {

                if (joinRequests.size() <= 3) {
                    ViewUtils.showView(recyclerViewEmbedded);
                } else {
                    ViewUtils.showView(recyclerViewEmbedded);
                }

                adapterRoomsExplore.loadAll(joinRequests);

            }

        }

    }


}
