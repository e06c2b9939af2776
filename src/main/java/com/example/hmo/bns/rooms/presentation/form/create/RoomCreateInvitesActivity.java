/*
 * Shows the friends who can be invited to a room and lets the user filter them by name. onCreate
 * reads the room id and wires the views, and onResume starts the full-list load. Each edit of the
 * search box arrives through SearchTextWatcher and starts either a search task or another
 * full-list load. Both tasks share the progress bar, state text and list: they hide the list while
 * a request runs and hand the returned rows to RoomCreateInviteAdapter. The toolbar's create
 * action opens RoomChatActivity for the same room id, and back opens ManageGroupsActivity.
 */
package com.example.hmo.bns.rooms.presentation.form.create;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.RoomFriendInvite;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

public class RoomCreateInvitesActivity extends MyAppCompatActivity {

    /**
     * The same key string is read from the incoming intent and written into the intent for
     * RoomChatActivity, so the room id passes through unchanged.
     */
    private static final String KEY_ROOM_ID = "Room ID";

    private MaterialToolbar toolbar;

    private RecyclerView recyclerViewFriendsInvite;

    private RoomCreateInviteAdapter adapterUserFriendsInvites;

    private TextView viewCreateRoom;

    private TextInputEditText editTextSearchFriends;

    private ProgressBar progressBar;

    private TextView textViewState;

    /**
     * Passed to the adapter and to both RoomClient calls.
     */
    private int roomId;

    private String currentUserId;

    /**
     * Gives the inner AsyncTasks a Context for RoomClient, since inside them this refers to the
     * task.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Runs on the thread pool, so it can overlap with other loads and searches.
     */
    private void load() {
        new TaskGetUserFriendsInvites().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the room id this screen received; no request is made before leaving.
     */
    private void navigateToRoom() {
        Intent intent = new Intent(this, RoomChatActivity.class);
        intent.putExtra(KEY_ROOM_ID, roomId);
        startActivity(intent);
    }

    private void goBack(View view) {
        onBackPressed();
    }

    private void onCreateRoomClicked(View view) {
        navigateToRoom();
    }

    /**
     * Blank or whitespace-only text reloads the full friends list; any other text runs a search.
     * Every keystroke starts a new task and nothing cancels the earlier ones, so results may
     * arrive out of order; a search result for text no longer in the box is dropped.
     */
    private void searchFriends(CharSequence text, int start, int before, int count) {
        String keywords = text.toString().trim();
        if (keywords.isEmpty()) {
            new TaskGetUserFriendsInvites().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // execute() uses AsyncTask's serial executor, so searches run one after another, while
            // full-list loads use the thread pool and can run beside them.
            new TaskSearchUserFriendsInvites().execute(keywords);
        }
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(this::goBack);
        viewCreateRoom.setOnClickListener(this::onCreateRoomClicked);
        editTextSearchFriends.addTextChangedListener(new SearchTextWatcher(this));
    }

    private void setupRecyclerViewInvites() {
        adapterUserFriendsInvites = new RoomCreateInviteAdapter(this, roomId);
        recyclerViewFriendsInvite.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewFriendsInvite.setAdapter(adapterUserFriendsInvites);
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbarRoomFormInvites);
        recyclerViewFriendsInvite = findViewById(R.id.recyclerViewFriendsInvite);
        // The create action sits inside the toolbar, so it is looked up there.
        viewCreateRoom = toolbar.findViewById(R.id.viewCreateRoom);
        editTextSearchFriends = findViewById(R.id.editTextSearchFriends);
        progressBar = findViewById(R.id.progressBar);
        textViewState = findViewById(R.id.textViewState);
        recyclerViewFriendsInvite.setNestedScrollingEnabled(false);
    }

    /**
     * super is not called, so back does not finish this screen; ManageGroupsActivity is started on
     * top of it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ManageGroupsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_room_create_invites);

        currentUserId = User.getUser(this, true).getId();
        // -1 when the extra is missing.
        roomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);

        // Views must be found before listeners and the adapter use them, and roomId is read first
        // because the adapter takes it.
        setupViews();
        setupListeners();
        setupRecyclerViewInvites();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the full list replaces any search results shown,
        // even with text still in the box.
        load();
    }

    /**
     * Entry point for SearchTextWatcher; all four arguments are forwarded unchanged.
     */
    public void onSearchTextChanged(CharSequence text, int start, int before, int count) {
        searchFriends(text, start, before, count);
    }

    private class TaskSearchUserFriendsInvites extends AsyncTask<String, Void, List<RoomFriendInvite>> {
        /**
         * Set on the background thread in doInBackground and read in onPostExecute, which
         * AsyncTask runs after it on the main thread.
         */
        private String keywords;

        @Override
        protected List<RoomFriendInvite> doInBackground(String... strings) {
            keywords = strings[0];
            return RoomClient.searchUserFriendsInvites(getActivity(), roomId, strings[0], "0");
        }

        @Override
        protected void onPostExecute(List<RoomFriendInvite> roomFriendInvites) {
            super.onPostExecute(roomFriendInvites);
            // Both sides are trimmed, so a search for "ann" still applies while the box holds "ann
            // ".
            if (!keywords.equals(editTextSearchFriends.getText().toString().trim())) return;
            // An empty search result shows an empty list rather than the state text.
            ViewUtils.hideView(textViewState, progressBar);
            ViewUtils.showView(recyclerViewFriendsInvite);
            adapterUserFriendsInvites.load(roomFriendInvites);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.hideView(textViewState, recyclerViewFriendsInvite);
            ViewUtils.showView(progressBar);
        }
    }

    private class TaskGetUserFriendsInvites extends AsyncTask<Void, Void, List<RoomFriendInvite>> {
        @Override
        protected List<RoomFriendInvite> doInBackground(Void... voids) {
            return RoomClient.getUserFriendsInvites(getActivity(), roomId);
        }

        @Override
        protected void onPostExecute(List<RoomFriendInvite> roomFriendInvites) {
            super.onPostExecute(roomFriendInvites);
            ViewUtils.hideView(progressBar);

            // An empty list shows only the state text; the list stays hidden from onPreExecute and
            // the adapter keeps its previous rows.
            if (roomFriendInvites.isEmpty()) {
                ViewUtils.showView(textViewState);
            } else {
                ViewUtils.hideView(textViewState, progressBar);
                ViewUtils.showView(recyclerViewFriendsInvite);
                adapterUserFriendsInvites.load(roomFriendInvites);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.hideView(textViewState, recyclerViewFriendsInvite);
            ViewUtils.showView(progressBar);
        }
    }
}
