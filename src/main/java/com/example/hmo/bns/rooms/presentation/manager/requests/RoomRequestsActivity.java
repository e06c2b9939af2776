package com.example.hmo.bns.rooms.presentation.manager.requests;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupPendingJoinRequest;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

/**
 * Lists the pending join requests for one room. The room id comes from the launching intent; a
 * missing extra leaves it at -1, which is passed to the client unchanged.
 */
public class RoomRequestsActivity extends MyAppCompatActivity {
    private RoomRequestsAdapter roomRequestsAdapter;
    private RecyclerView recyclerViewRequests;
    private int roomId;
    private static final String KEY_ROOM_ID = "Room ID";
    private ProgressBar progressBar;
    private TextView textViewState;
    private SwipeRefreshLayout swipe;
    private Toolbar toolbar;

    /**
     * Runs on the thread pool executor, so a refresh can overlap a load already in flight;
     * whichever finishes last decides what is shown.
     */
    private void load() {
        new TaskGetGroupJoinRequests().
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void goBack(View view) {
        super.onBackPressed();
    }

    private void setUpListeners() {
        toolbar.setNavigationOnClickListener(this::goBack);
        // The spinner is cleared at once rather than when the load ends, because the task shows
        // its own progress bar.
        swipe.setOnRefreshListener(() -> {
            this.load();
            swipe.setRefreshing(false);
        });
    }

    private void setUpRecyclerView() {
        roomRequestsAdapter = new RoomRequestsAdapter(this);
        recyclerViewRequests.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewRequests.setAdapter(roomRequestsAdapter);
    }

    private void setUpViews() {
        recyclerViewRequests = findViewById(R.id.rvRequests);
        progressBar = findViewById(R.id.progressBar);
        textViewState = findViewById(R.id.textViewState);
        swipe = findViewById(R.id.swipe);
        toolbar = findViewById(R.id.toolbarRoomRequests);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_room_requests);
        roomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);
        setUpViews();
        setUpListeners();
        setUpRecyclerView();
    }

    /**
     * Loading here rather than in onCreate makes the list refresh every time the screen returns to
     * the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private Activity getActivity() {
        return this;
    }

    private class TaskGetGroupJoinRequests extends AsyncTask<Void, Void, List<GroupPendingJoinRequest>> {
        @Override
        protected List<GroupPendingJoinRequest> doInBackground(Void... voids) {
            return RoomClient.getRoomJoinRequests(getActivity(), roomId);
        }

        @Override
        protected void onPostExecute(List<GroupPendingJoinRequest> groupPendingJoinRequests) {
            super.onPostExecute(groupPendingJoinRequests);
                // A null result from the client would throw here; only an empty list leads to the
                // "no pending requests" state.
                if(groupPendingJoinRequests.isEmpty()) {
                    ViewUtils.hideView(progressBar, recyclerViewRequests);
                    ViewUtils.showView(textViewState);
                    textViewState.setText(R.string.text_no_pending_requests);
                } else {
                    ViewUtils.hideView(progressBar, textViewState);
                    ViewUtils.showView(recyclerViewRequests);
                    // Hands the whole list to the adapter, which replaces any rows shown before.
                    roomRequestsAdapter.load(groupPendingJoinRequests);
                }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.hideView(textViewState, recyclerViewRequests);
            ViewUtils.showView(progressBar);
        }
    }
}
