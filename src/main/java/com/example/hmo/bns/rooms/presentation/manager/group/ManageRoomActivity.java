/*
 * Screen for managing one room's members. onCreate wires the views, then load fetches the room by
 * id, sets the toolbar title and starts the first members search. Search text changes, pull to
 * refresh and scrolling to the last row all feed the same members requests. Those requests share
 * latestQuery, the comma-separated list of loaded member ids and the membersTask guard. A
 * first-page request clears the id list and replaces the adapter's rows, while a load-more request
 * sends the list and appends. The toolbar menu opens the delete dialog or the room update screen.
 */
package com.example.hmo.bns.rooms.presentation.manager.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.presentation.form.update.RoomUpdateActivity;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

public class ManageRoomActivity extends MyAppCompatActivity {

    /**
     * Same text as DialogueDeleteRoomFragment.KEY_ROOM_ID; it reads this screen's extra and also
     * passes the id to RoomUpdateActivity.
     */
    private static final String KEY_ROOM_ID = "Room ID";
    private int roomId;
    //Views
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View layoutState;
    private Toolbar toolbar;
    private TextView textViewState;
    private TextInputEditText editTextSearch;
    private SwipeRefreshLayout swipe;
    //Variables
    private RoomManageMembersAdapter adapter;
    /**
     * Trimmed text of the last search; the room-data load and paging both reuse it, so they ask
     * for the same filter the user typed.
     */
    private String latestQuery = "";
    /**
     * Comma-separated ids of every member shown for the current query, sent with each members
     * request. Example: after a first page with ids 4 and 7 it reads "4,7", and a next page of 9
     * and 12 makes it "4,7,9,12". It is replaced by an empty builder in load and whenever a
     * TaskGetMembers is built.
     */
    private StringBuilder lastLoadedMembersIds = new StringBuilder();
    /**
     * The members request started last, null once it has answered. An older request's answer is
     * dropped, and no next page is asked for while one runs.
     */
    private AsyncTask<Void, Void, List<User>> membersTask;


    /**
     * Returns the activity itself, because inside the inner AsyncTasks this refers to the task,
     * and RoomClient needs the activity.
     */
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
        setContentView(R.layout.rooms_activity_room_manage);
        // Falls back to -1 when the extra is missing, and that id is then used for every request.
        roomId = getIntent().getIntExtra(KEY_ROOM_ID,-1);
        setViews();
        setListeners();
        setupRecyclerView();
        load();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void load() {
        // Reset here so a refresh starts paging over; TaskGetMembers clears it again when built.
        lastLoadedMembersIds =new StringBuilder();
        // Uses execute, so this task runs on AsyncTask's serial executor, unlike the members
        // tasks, which go to the thread pool.
        new TaskGetRoomData().execute(roomId);
    }

    private void onNavigateUp(View view) {
        onBackPressed();
    }

    private void setListeners() {
        toolbar.setNavigationOnClickListener(this::onNavigateUp);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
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
        adapter = new RoomManageMembersAdapter(roomId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Paging: when scrolling stops with the last row visible and no members request runs, the
        // next page for the current query is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        // On an empty list both sides are -1 (no visible row, zero items), so an
                        // idle scroll there also asks for a next page.
                        if (membersTask == null && linearLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                            new TaskGetMembersLoadMore(latestQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        });
    }

    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (item.getItemId() == R.id.action_delete_room) {
            DialogueDeleteRoomFragment.newInstance(roomId).show(getSupportFragmentManager(),DialogueDeleteRoomFragment.TAG);
            return true;
        } else if (itemId == R.id.action_update_room) {
            Intent intent = new Intent(this, RoomUpdateActivity.class);
            intent.putExtra(KEY_ROOM_ID,roomId);
            startActivity(intent);
            return true;
        }
        return false;
    }

    private void onRefresh() {
        load();
        // The spinner stops at once; progress for the reload shows through progressBar once the
        // members task starts.
        swipe.setRefreshing(false);
    }

    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        search(s, start, before, count);
    }

    private void search(CharSequence s, int start, int before, int count) {
        String text = s.toString().trim();
        // latestQuery is set before the task starts so that a later page request uses this text.
        latestQuery = text;
        // A new search starts on every text change, each as its own task on the pool; only the
        // last one's answer is shown.
        new TaskGetMembers(text).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private class TaskGetRoomData extends AsyncTask<Integer, Void, Group> {
        @Override
        protected Group doInBackground(Integer... groupId) {
            return RoomClient.getRoomById(groupId[0]);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);
            // A null group ends the chain here: the title stays and no members request starts, so
            // the previous list or state stays on screen.
            if (group != null) {
                toolbar.setTitle(getString(R.string.pl_manage_room, group.getTitle()));
                //proceeding with loading the room members
                new TaskGetMembers(latestQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private class TaskGetMembersLoadMore extends AsyncTask<Void, Void, List<User>> {

        private final String keyword;

        private TaskGetMembersLoadMore(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Claims the guard so the scroll listener asks for no other page until this one
            // answers; a newer TaskGetMembers taking the guard makes this answer be dropped.
            membersTask = this;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            return RoomClient.searchRoomMembers(getActivity(), roomId, keyword, lastLoadedMembersIds.toString());
        }

        @Override
        protected void onPostExecute(List<User> response) {
            super.onPostExecute(response);
            if (membersTask != this) return;
            membersTask = null;
            // A page answer only appends. An empty or failed page adds nothing and shows no error
            // state, leaving the rows already shown.
            ViewUtils.hideView(progressBar, layoutState);
            if (response != null && !response.isEmpty()) {
                StringBuilder members = new StringBuilder();
                for (int i = 0; i< response.size(); i++) {
                    members.append(response.get(i).getId());
                    if(i< response.size()-1)
                        members.append(",");
                }
                // A comma is added only when ids already exist, so the list never starts with a
                // separator.
                if (!lastLoadedMembersIds.toString().isEmpty() && !response.isEmpty())
                    lastLoadedMembersIds.append(",");
                lastLoadedMembersIds.append(members);
                adapter.append(response);
            }
        }
    }

    private class TaskGetMembers extends AsyncTask<Void, Void, List<User>> {
        private final String keyword;

        private TaskGetMembers(String keyword) {
            // This runs on the main thread when the task is created, so this request carries the
            // id list cleared here and paging restarts for this keyword.
            lastLoadedMembersIds =new StringBuilder();
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            membersTask = this;
            // Old rows are hidden while the request runs; they stay in the adapter until load
            // replaces them.
            ViewUtils.hideView(recyclerView, layoutState);
            ViewUtils.showView(progressBar);
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            return RoomClient.searchRoomMembers(getActivity(), roomId, keyword, lastLoadedMembersIds.toString());
        }

        @Override
        protected void onPostExecute(List<User> response) {
            super.onPostExecute(response);
            if (membersTask != this) return;
            membersTask = null;
            ViewUtils.hideView(progressBar);
            // Three outcomes: null means the request failed and shows the connection error, an
            // empty list shows the no-result text, and anything else replaces the rows and records
            // their ids.
            if (response == null) {
                ViewUtils.hideView(recyclerView);
                ViewUtils.showView(layoutState);
                textViewState.setText(getString(R.string.connection_error));
            } else if (response.isEmpty()) {
                ViewUtils.hideView(recyclerView);
                ViewUtils.showView(layoutState);
                textViewState.setText(getString(R.string.no_result));
            } else {
                ViewUtils.hideView(layoutState);
                ViewUtils.showView(recyclerView);

                StringBuilder members = new StringBuilder();
                for (int i = 0; i< response.size(); i++) {
                    members.append(response.get(i).getId());
                    if(i< response.size()-1)
                        members.append(",");
                }
                if (!lastLoadedMembersIds.toString().isEmpty() && !response.isEmpty())
                    lastLoadedMembersIds.append(",");
                lastLoadedMembersIds.append(members);
                adapter.load(response);
            }
        }
    }

}
