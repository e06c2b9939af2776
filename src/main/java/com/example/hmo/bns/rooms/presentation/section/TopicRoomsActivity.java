/*
 * Lists the rooms for one topic, which arrives as a Topic extra, and loads more pages as the user
 * scrolls to the bottom. Each resume or swipe-to-refresh clears loadedRoomIds and runs
 * TaskGetExploreRooms, which swaps in the first page and records its group ids. When scrolling
 * stops on the last row, TaskGetExploreRoomsLoadMore sends those ids so they are left out of the
 * result, appends the new page, and records its ids in turn. loadedRoomIds is the state the two
 * tasks share, and they touch it only in onPreExecute and onPostExecute on the UI thread.
 */
package com.example.hmo.bns.rooms.presentation.section;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupJoinRequest;
import com.example.hmo.bns.rooms.model.Topic;
import com.example.hmo.bns.rooms.presentation.explore.ExploreRoomsAdapter;
import com.example.hmo.bns.rooms.presentation.form.create.RoomCreateActivity;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

public class TopicRoomsActivity extends MyAppCompatActivity {


    private Toolbar toolbar;
    private ImageView imageViewTopicImg;
    private RecyclerView rvTopicRooms;
    private TextView textViewTopicName;
    private Button buttonAddRoom;

    private Topic topic;
    private TextView textViewState;
    private ProgressBar progressBar;

    private ExploreRoomsAdapter exploreRoomsAdapter;
    private SwipeRefreshLayout swipe;


    private String currentUserId;
    /**
     * Comma-joined group ids of every row loaded so far, for example "4,9,12"; cleared on each
     * first-page load.
     */
    private StringBuilder loadedRoomIds = new StringBuilder();


    /**
     * Same key that RoomsSectionActivity uses for the Topic extra; here it is also used to pass
     * only the topic id to the room form.
     */
    private static final String KEY_TOPIC_ID = "Topic ID";



    private Activity getActivity() {
        return this;
    }


    /**
     * Clears the excluded ids before fetching the first page, so paging starts again from the top.
     * currentUserId must parse as an int, or this throws NumberFormatException.
     */
    private void load () {
        loadedRoomIds = new StringBuilder();

        new TaskGetExploreRooms(topic.getTopicId(), Integer.parseInt(currentUserId))
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    private void openRoomCreateForTopic (View v) {

        Intent intent = new Intent(this, RoomCreateActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topic.getTopicId());
        this.startActivity(intent);

    }


    private void setupListeners() {
        buttonAddRoom.setOnClickListener(v -> openRoomCreateForTopic(v));
        toolbar.setNavigationOnClickListener(v -> goBack(v));
        swipe.setOnRefreshListener(() -> onRefreshRooms());
    }


    private void setupRecyclerView() {

        exploreRoomsAdapter = new ExploreRoomsAdapter(this);
        rvTopicRooms.setLayoutManager(new LinearLayoutManager(this));
        rvTopicRooms.setAdapter(exploreRoomsAdapter);

        rvTopicRooms.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {

                super.onScrollStateChanged(rv, newState);

                // Checked only when scrolling comes to rest, so a load starts once per stop rather
                // than on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    // True when the final row is visible; for example, with 10 rows loaded,
                    // visible position 9 equals 10 - 1.
                    if (lastVisibleItemPosition == exploreRoomsAdapter.getItemCount() - 1) {
                        // No next page is requested while the adapter's final slot holds null.
                        if (exploreRoomsAdapter.getRequests()
                                .get(exploreRoomsAdapter.getItemCount() - 1) != null) {
                            new TaskGetExploreRoomsLoadMore(topic.getTopicId(),
                                    Integer.parseInt(currentUserId))
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                }
            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

    }



    private void setupViews() {

        toolbar = findViewById(R.id.toolbarTopicRooms);
        rvTopicRooms = findViewById(R.id.rvTopicRooms);
        imageViewTopicImg = findViewById(R.id.imageViewTopicImg);
        textViewTopicName = findViewById(R.id.textViewTopicName);
        buttonAddRoom = findViewById(R.id.buttonAddRoom);
        progressBar = findViewById(R.id.progressBar);
        textViewState = findViewById(R.id.textViewState);
        swipe = findViewById(R.id.swipe);

    }


    /**
     * The toolbar's navigation icon behaves like the system back button.
     */
    private void goBack(View v) {
        this.onBackPressed();
    }


    private void onRefreshRooms() {
        loadedRoomIds = new StringBuilder();
        this.load();
        // The swipe spinner stops at once; the task's own progress bar shows while the page loads.
        swipe.setRefreshing(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rooms_activity_topic_rooms);

        currentUserId = User.getUser(this, true).getId();
        // Cast back from the Serializable extra that RoomsSectionActivity puts in; without that
        // extra, topic is null and the lines below throw.
        topic = (Topic) this.getIntent().getSerializableExtra(KEY_TOPIC_ID);

        this.setupViews();
        this.setupListeners();
        this.setupRecyclerView();

        textViewTopicName.setText(topic.getTopicName());

        // Exceptions thrown while starting the image load are ignored, so the screen still opens
        // with the topic name shown.
        try {
            Glide.with(this)
                .load(topic.getTopicImgUrl())
                .circleCrop()
                .placeholder(R.drawable.ic_svg_group)
                .into(imageViewTopicImg);
        } catch (Exception ex) {  /* -- NO-OP -- */ }

    }


    @Override
    protected void onResume() {

        super.onResume();
        // Reloads the first page on every return, which drops any pages appended earlier.
        this.load();

    }




    private class TaskGetExploreRooms extends AsyncTask<Void, Void, List<GroupJoinRequest>> {


        private final int topicId;
        private final int userId;


        private TaskGetExploreRooms(int topicId, int userId) {

            this.topicId = topicId;
            this.userId = userId;

        }


        @Override
        protected List<GroupJoinRequest> doInBackground(Void... v) {

            // Called without an excluded-id list, unlike the load-more task; the user id is read
            // again here instead of using the userId field.
            return RoomClient.getUserJoinRequestsByTopic(
                    getActivity(),
                    User.getUser(getActivity(), true).getId(),
                    topicId);

        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Hides the list, the empty-state text and the add button while loading, so old rows
            // do not show beside the spinner.
            ViewUtils.hideView(rvTopicRooms, textViewState, buttonAddRoom);
            ViewUtils.showView(progressBar);

        }


        @Override
        protected void onPostExecute(List<GroupJoinRequest> joinRequests) {

            super.onPostExecute(joinRequests);

            ViewUtils.hideView(progressBar);

            // An empty result shows the empty-state text with the add-room button in place of the
            // list.
            if (joinRequests.isEmpty()) {

                ViewUtils.hideView(progressBar, rvTopicRooms);
                ViewUtils.showView(textViewState, buttonAddRoom);

            } else {

                ViewUtils.hideView(progressBar, textViewState, buttonAddRoom);
                ViewUtils.showView(rvTopicRooms);

                // Joins this page's group ids with no trailing comma; for example, groups 4, 9 and
                // 12 give "4,9,12".
                StringBuilder pageRoomIds = new StringBuilder();
                for (int i = 0; i < joinRequests.size(); i++) {

                    pageRoomIds.append(joinRequests.get(i).getGroup().getId());
                    if (i < joinRequests.size() - 1) pageRoomIds.append(",");

                }

                // A comma goes in only when ids are already stored. Appending "15,20" to "4,9,12"
                // gives "4,9,12,15,20", and an empty buffer gets no leading comma.
                if (!loadedRoomIds.toString().isEmpty() && !joinRequests.isEmpty())
                    loadedRoomIds.append(",");

                loadedRoomIds.append(pageRoomIds);


                // load replaces the adapter's rows, unlike append in the load-more task.
                exploreRoomsAdapter.load(joinRequests);

            }

        }

    }




    private class TaskGetExploreRoomsLoadMore extends AsyncTask<Void, Void, List<GroupJoinRequest>> {


        private final int topicId;
        private final int userId;
        /**
         * The ids sent, read on the UI thread, which alone changes loadedRoomIds.
         */
        private String excludedIds;


        private TaskGetExploreRoomsLoadMore(int topicId, int userId) {

            this.topicId = topicId;
            this.userId = userId;

        }


        @Override
        protected List<GroupJoinRequest> doInBackground(Void... v) {

            // Leaves out the rooms already shown, so the rows added to the end are the next page.
            return RoomClient.getUserJoinRequestsByTopic(
                    getActivity(),
                    User.getUser(getActivity(), true).getId(),
                    topicId, excludedIds);

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The snapshot is taken on the UI thread before the request; onPostExecute compares it
            // with the current ids to detect a newer load.
            excludedIds = loadedRoomIds.toString();
        }


        @Override
        protected void onPostExecute(List<GroupJoinRequest> joinRequests) {

            super.onPostExecute(joinRequests);

            // An empty page changes nothing, so reaching the end of the list just leaves the rows
            // as they are. A page is dropped when the ids changed since it was asked for: another
            // page or a reload came first, and this one would repeat rows.
            if (!joinRequests.isEmpty() && excludedIds.equals(loadedRoomIds.toString())) {

                StringBuilder pageRoomIds = new StringBuilder();
                for (int i = 0; i < joinRequests.size(); i++) {

                    pageRoomIds.append(joinRequests.get(i).getGroup().getId());
                    if (i < joinRequests.size() - 1) pageRoomIds.append(",");

                }

                if (!loadedRoomIds.toString().isEmpty() && !joinRequests.isEmpty())
                    loadedRoomIds.append(",");

                loadedRoomIds.append(pageRoomIds);


                // Adds the page after the existing rows; its ids were recorded just above, so the
                // next request also leaves these rows out.
                exploreRoomsAdapter.append(joinRequests);

            }

        }

    }



}
