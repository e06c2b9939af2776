/*
 * Lists the invites returned by RoomClient.geUserInvites and fetches them again each time the
 * screen comes to the foreground and on pull to refresh. Each TaskGetGroupJoinRequests run hides
 * the list and the message, shows the progress bar, and fetches off the main thread. It then shows
 * either the list or a no-pending-requests message. An adapter observer hides the list whenever a
 * full data change leaves it empty.
 */
package com.example.hmo.bns.rooms.presentation.invites;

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
import com.example.hmo.bns.rooms.model.InviteRequest;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

public class UserJoinInviteActivity extends MyAppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerViewRequests;
    private UserJoinInviteAdapter roomRequestsAdapter;
    private ProgressBar progressBar;
    private TextView textViewState;
    private SwipeRefreshLayout swipe;

    private Activity getActivity() {
        return this;
    }

    private void load() {
        new TaskGetGroupJoinRequests().executeOnExecutor(AsyncTask
                .THREAD_POOL_EXECUTOR);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * The pull spinner stops at once; the progress bar shown by the task reports the load instead.
     */
    private void onRefresh() {
        load();
        swipe.setRefreshing(false);

    }

    private void setUpListeners() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        swipe.setOnRefreshListener(this::onRefresh);
    }


    private void setUpRecyclerView() {
        roomRequestsAdapter = new UserJoinInviteAdapter(this);
        recyclerViewRequests.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewRequests.setAdapter(roomRequestsAdapter);
        // Only onChanged is overridden, so just a full data-set change that leaves zero rows hides
        // the list; the no-requests message is not shown in that case.
        roomRequestsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (roomRequestsAdapter.getItemCount() == 0)
                    ViewUtils.hideView(recyclerViewRequests);

            }
        });
    }

    private void setUpViews() {
        toolbar = findViewById(R.id.toolbarRoomRequests);
        recyclerViewRequests = findViewById(R.id.rvRequests);
        progressBar = findViewById(R.id.progressBar);
        textViewState = findViewById(R.id.textViewState);
        swipe = findViewById(R.id.swipe);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_user_join_invites);
        setUpViews();
        setUpListeners();
        // The first load is left to onResume, which follows onCreate, so it does not start twice.
        setUpRecyclerView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list is fetched again after any other screen
        // was on top.
        load();
    }

    private class TaskGetGroupJoinRequests extends AsyncTask<Void, Void, List<InviteRequest>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both result views are hidden while loading, so an earlier list or message does not
            // stay visible beside the progress bar.
            ViewUtils.hideView(textViewState, recyclerViewRequests);
            ViewUtils.showView(progressBar);
        }

        @Override
        protected List<InviteRequest> doInBackground(Void... voids) {

            return RoomClient.geUserInvites(getActivity());
        }

        @Override
        protected void onPostExecute(List<InviteRequest> requests) {
            super.onPostExecute(requests);
            if (requests.isEmpty()) {
                ViewUtils.hideView(progressBar, recyclerViewRequests);
                ViewUtils.showView(textViewState);
                textViewState.setText(R.string.text_no_pending_requests);
            } else {
                ViewUtils.hideView(progressBar, textViewState);
                roomRequestsAdapter.load(requests);
                ViewUtils.showView(recyclerViewRequests);
            }
        }
    }

}
