package com.example.hmo.bns.rooms.presentation.members;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.presentation.form.update.RoomUpdateActivity;
import com.example.hmo.bns.rooms.presentation.manager.group.DialogueDeleteRoomFragment;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

/**
 * Member list for one room, with search, paging on scroll and room actions in the toolbar menu.
 */
public class RoomMembersActivity extends AppCompatActivity {
    private String latestQuery = "";
    // comma-separated ids of the members loaded so far, passed along with each search
    private StringBuilder lastLoadedMembersIds = new StringBuilder();
    // the members request started last, null once it has answered: an older request's answer is
    // dropped, and no next page is asked for while one runs
    private AsyncTask<Void, Void, List<User>> membersTask;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextInputEditText editTextSearch;
    private View layoutState;
    private TextView textViewState;
    private SwipeRefreshLayout swipe;
    private RoomSearchMembersAdapter adapter;
    private int roomId;
    private static final String KEY_ROOM_ID = "Room ID";

    /**
     * Resetting the ids restarts paging from the first page before the room is fetched again.
     */
    private void load() {
        lastLoadedMembersIds = new StringBuilder();
        new TaskGetRoomData().execute(roomId);
    }

    private void goBack(View view) {
        super.onBackPressed();
    }

    private void setListeners() {
        toolbar.setNavigationOnClickListener(this::goBack);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        swipe.setOnRefreshListener(this::onRefresh);
        editTextSearch.addTextChangedListener(new SearchTextWatcher(this));
    }

    private void setViews() {
        toolbar = findViewById(R.id.toolbarRoomManager);
        recyclerView = findViewById(R.id.recyclerViewMembers);
        progressBar = findViewById(R.id.progressBarMembers);
        layoutState = findViewById(R.id.layoutState);
        textViewState = findViewById(R.id.textViewState);
        editTextSearch = findViewById(R.id.editTextSearchFriends);
        swipe = findViewById(R.id.swipe);
    }

    private void setupRecyclerView() {
        adapter = new RoomSearchMembersAdapter(roomId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // Paging starts only when scrolling stops with the last row visible and no
                        // members request is in flight.
                        if (membersTask == null && lastVisibleItemPosition == adapter.getItemCount() - 1) {
                            new TaskGetMembersLoadMore(latestQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        });
    }

    /**
     * Delete opens a confirmation dialog. Update opens the edit screen with the same extra key
     * this activity reads.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (menuItem.getItemId() == R.id.action_delete_room) {
            DialogueDeleteRoomFragment.newInstance(roomId)
                    .show(getSupportFragmentManager(), DialogueDeleteRoomFragment.TAG);
            return true;
        } else if (id == R.id.action_update_room) {
            Intent intent = new Intent(this, RoomUpdateActivity.class);
            intent.putExtra(KEY_ROOM_ID, roomId);
            startActivity(intent);
            return true;
        }
        return false;
    }


    private void onRefresh() {
        load();
        swipe.setRefreshing(false);
    }

    /**
     * The trimmed query is stored so that later paging requests use the same keyword. Every
     * keystroke starts a new search; only the last one's answer is shown.
     */
    private void searchMembers(CharSequence newQuery, int start, int before, int count) {
        latestQuery = newQuery.toString().trim();
        new TaskGetMembers(latestQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_room_members);
        roomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);
        setViews();
        setListeners();
        setupRecyclerView();
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onSearchTextChanged(CharSequence newQuery, int start, int before, int count) {
        searchMembers(newQuery, start, before, count);
    }

    private class TaskGetMembers extends AsyncTask<Void, Void, List<User>> {

        private final String keyword;

        /**
         * The id list is reset when the task is constructed, on the UI thread, so a new search
         * never excludes members from a previous query.
         */
        private TaskGetMembers(String keyword) {
            lastLoadedMembersIds = new StringBuilder();
            this.keyword = keyword;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            return RoomClient.searchRoomMembers(getActivity(),
                    roomId, keyword, lastLoadedMembersIds.toString());
        }

        @Override
        protected void onPostExecute(List<User> users) {
            super.onPostExecute(users);
            if (membersTask != this) return;
            membersTask = null;
            ViewUtils.hideView(progressBar);
            // A null result is treated as a connection error, which differs from an empty result.
            if (users == null) {
                ViewUtils.hideView(recyclerView);
                ViewUtils.showView(layoutState);
                textViewState.setText(getString(R.string.connection_error));
            } else if (!users.isEmpty()) {
                ViewUtils.hideView(layoutState);
                ViewUtils.showView(recyclerView);
                // Builds this page's ids joined by commas. For ids 4, 9 and 12 the result is
                // "4,9,12".
                StringBuilder pageMemberIds = new StringBuilder();
                for (int i = 0; i < users.size(); i++) {
                    pageMemberIds.append(users.get(i).getId());
                    if (i < users.size() - 1) {
                        pageMemberIds.append(",");
                    }
                }
                // The comma is added only when ids are already present, so the first page gives
                // "4,9,12" and a later page gives "4,9,12,15,20".
                if (!lastLoadedMembersIds.toString().isEmpty() && !users.isEmpty()) {
                    lastLoadedMembersIds.append(",");
                }
                lastLoadedMembersIds.append(pageMemberIds);
                // The first page replaces the adapter's contents; later pages are appended.
                adapter.load(users);
            } else {
                ViewUtils.hideView(recyclerView);
                ViewUtils.showView(layoutState);
                textViewState.setText(getString(R.string.no_result));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            membersTask = this;
            ViewUtils.hideView(recyclerView, layoutState);
            ViewUtils.showView(progressBar);
        }
    }

    /**
     * Fetches the next page for the same keyword. An empty or null result is ignored silently,
     * leaving the current list unchanged.
     */
    private class TaskGetMembersLoadMore extends AsyncTask<Void, Void, List<User>> {
        private final String keyword;

        private TaskGetMembersLoadMore(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            return RoomClient.searchRoomMembers(getActivity(),
                    roomId, keyword, lastLoadedMembersIds.toString());
        }

        @Override
        protected void onPostExecute(List<User> users) {
            super.onPostExecute(users);
            if (membersTask != this) return;
            membersTask = null;
            // The progress bar is hidden even though this task never shows it, and the state
            // layout is hidden even when nothing was appended.
            ViewUtils.hideView(progressBar, layoutState);
            if (users != null && !users.isEmpty()) {
                StringBuilder pageMemberIds = new StringBuilder();
                for (int i = 0; i < users.size(); i++) {
                    pageMemberIds.append(users.get(i).getId());
                    if (i < users.size() - 1) {
                        pageMemberIds.append(",");
                    }
                }
                if (!lastLoadedMembersIds.toString().isEmpty() && !users.isEmpty()) {
                    lastLoadedMembersIds.append(",");
                }
                lastLoadedMembersIds.append(pageMemberIds);
                adapter.append(users);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            membersTask = this;
        }
    }

    /**
     * Fetches the room first and loads members only if it exists. A null group leaves the screen
     * without results.
     */
    private class TaskGetRoomData extends AsyncTask<Integer, Void, Group> {
        @Override
        protected Group doInBackground(Integer... roomIds) {
            return RoomClient.getRoomById(roomIds[0]);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);
            if (group != null) {
                new TaskGetMembers(latestQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

}
