/*
 * Searches rooms as the user types and shows them in a list that grows page by page when scrolled
 * to its end. Each text change stores the trimmed query and starts TaskGetRooms, which empties
 * loadedRoomIds, fetches the first page and fills the list. When scrolling stops on the last row,
 * TaskGetRoomsLoadMore sends the ids already loaded and appends the next page. Both tasks share
 * query and loadedRoomIds, change them only on the UI thread, and drop answers that no longer
 * match the current search. Tapping a row opens the admin or member chat screen, depending on who
 * administers the room.
 */
package com.example.hmo.bns.rooms.presentation.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Locale;

public class RoomsSearchActivity extends AppCompatActivity {

    /**
     * Extra key under which openRoom hands the room id to either chat screen.
     */
    private static final String KEY_ROOM_ID = "Room ID";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContent;
    private SwipeRefreshLayout swipeState;
    private ProgressBar progressBar;
    private View layoutState;
    private View reload;
    private Toolbar toolbar;
    private TextInputLayout textInputLayout;
    private TextView textViewState;
    /**
     * Trimmed text of the search field in its typed case; it starts empty, so the first load
     * searches with an empty keyword.
     */
    private String query = "";
    private RoomsManagementAdapter adapter;
    // Comma-separated ids of the rooms already loaded, sent with each search request
    private StringBuilder loadedRoomIds = new StringBuilder();
    /**
     * Id of the user returned by User.getUser, compared in openRoom with each room's admin to
     * choose the chat screen.
     */
    private String currentUserId;

    private void onReloadClick(View view) {
        load();
    }

    private void onQueryChanged(CharSequence s, int start, int before, int count) {
        // Trimmed but not lowercased here; TaskGetRooms lowercases it again with the same
        // Locale.ROOT, so "Cafe " and "cafe" count as one query in its stale check.
        query = s.toString().trim();
        // A task starts on every keystroke and they run in parallel on the pool; typing "ab"
        // starts one for "a" and one for "ab", and only the "ab" answer is shown.
        new TaskGetRooms(query.toLowerCase(Locale.ROOT)).executeOnExecutor(AsyncTask
                .THREAD_POOL_EXECUTOR);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.rv);
        swipeContent = findViewById(R.id.swipeContent);
        swipeState = findViewById(R.id.swipeState);
        progressBar = findViewById(R.id.progressBar);
        layoutState = findViewById(R.id.layoutState);
        reload = findViewById(R.id.viewReload);
        toolbar = findViewById(R.id.toolbar);
        textInputLayout = findViewById(R.id.textInputLayoutSearch);
        textViewState = findViewById(R.id.textViewState);
    }

    private Activity getActivity() {
        return this;
    }

    private void init() {
        loadedRoomIds = new StringBuilder();
        currentUserId = User.getUser(getActivity(), true).getId();
    }

    /**
     * Reruns the search for the current query from the first page; used at startup, from the
     * reload view and on both pull-to-refresh layouts.
     */
    private void load() {
        new TaskGetRooms(query.toLowerCase(Locale.ROOT)).executeOnExecutor(AsyncTask
                .THREAD_POOL_EXECUTOR);
    }

    private void setUpRecyclerView() {
        adapter = new RoomsManagementAdapter(this, this::openRoom);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);


        // Paging is checked only when scrolling comes to rest, not on every scrolled pixel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                            recyclerView
                            .getLayoutManager();
                    if (linearLayoutManager != null) {
                        // True when the final adapter row is on screen, which is when the next
                        // page is asked for.
                        if (linearLayoutManager.findLastVisibleItemPosition() ==
                                adapter.getItemCount() - 1) {


                            // Passes query as typed, without the lowercasing the first-page search
                            // applies. Nothing stops a second task starting while one is pending;
                            // the id check in onPostExecute drops whichever page comes back
                            // second.
                            new TaskGetRoomsLoadMore(query).executeOnExecutor(AsyncTask
                                    .THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        });

    }

    private void setupListener() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        swipeState.setOnRefreshListener(this::onSwipeStateRefresh);
        swipeContent.setOnRefreshListener(this::onSwipeContentRefresh);
        reload.setOnClickListener(this::onReloadClick);
        textInputLayout.getEditText()
                .addTextChangedListener(new RoomsSearchTextWatcher(RoomsSearchActivity.this));
    }

    private void openRoom(RoomManageGroup group) {


        Intent intent;
        // The admin id is turned into text so it can be compared with currentUserId; a match opens
        // the admin chat, anything else opens the member chat.
        if (String.valueOf(group.getAdminGroup()).equals(currentUserId))
            intent = new Intent(this, RoomChatActivity.class);
        else
            intent = new Intent(this, RoomChatMemberActivity.class);
        intent.putExtra(KEY_ROOM_ID, group.getIdGroup());
        startActivity(intent);

    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * The swipe spinner stops at once; the progress bar that TaskGetRooms shows reports the load
     * instead.
     */
    private void onSwipeStateRefresh() {
        load();
        swipeState.setRefreshing(false);
    }

    private void onSwipeContentRefresh() {
        load();
        swipeContent.setRefreshing(false);
    }

    /**
     * Called by RoomsSearchTextWatcher on each change of the search field.
     */
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        onQueryChanged(s, start, before, count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_rooms_search);
        // init runs first so currentUserId is set before any row can be tapped; findViews must
        // come before setupListener and setUpRecyclerView, which use the fields it fills.
        init();
        findViews();
        setupListener();
        setUpRecyclerView();
        load();
    }

    /**
     * Fetches the next page for the current list, sending the ids of the rooms already loaded so
     * the server can leave them out, and appends the result.
     */
    private class TaskGetRoomsLoadMore extends AsyncTask<Void, Void, List<RoomManage>> {

        String keyword;
        // The ids sent, read on the UI thread, which alone changes loadedRoomIds
        private String excludedIds;

        private TaskGetRoomsLoadMore(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Drop a trailing separator before sending the ids
            if (!(loadedRoomIds.length() <= 1) && loadedRoomIds.charAt(loadedRoomIds.length() - 1) ==
                    ',') {
                loadedRoomIds.deleteCharAt(loadedRoomIds.length() - 1);
            }
            // This snapshot is sent to the server and kept so onPostExecute can tell whether the
            // list changed in the meantime.
            excludedIds = loadedRoomIds.toString();
        }

        @Override
        protected List<RoomManage> doInBackground(Void... voids) {

            return RoomClient.searchRooms(getActivity(), keyword, excludedIds);
        }

        @Override
        protected void onPostExecute(List<RoomManage> rooms) {
            super.onPostExecute(rooms);
            // A null or empty page changes nothing, so scrolling again simply asks once more. A
            // page is dropped when the ids changed since it was asked for: another page or a new
            // search came first, and this one would repeat rows or belong to an older query.
            if (rooms != null && !rooms.isEmpty() && excludedIds.equals(loadedRoomIds.toString())) {
                StringBuilder pageRoomIds = new StringBuilder();
                for (int i = 0; i < rooms.size(); i++) {
                    RoomManage room = rooms.get(i);


                    // Only these three types add ids to exclude; rows of other types are still
                    // appended but their ids are never sent back.
                    if (room.getType() == RoomManageType.EXPLORE ||
                            room.getType() == RoomManageType.MY || room.getType() == RoomManageType.JOIN) {
                        pageRoomIds.append(room.getGroup().getIdGroup());
                        // The comma depends on the position in the whole list, not on the last
                        // recorded entry, so skipped trailing types can leave a trailing comma;
                        // onPreExecute strips it before the next request.
                        if (i < rooms.size() - 1) {
                            pageRoomIds.append(",");
                        }
                    }
                }

                // The separator goes in only when both the old and the new ids are present, e.g.
                // "3,4" plus "5,7" gives "3,4,5,7".
                if (!(loadedRoomIds.toString().isEmpty()) && !(rooms.isEmpty()) && !(pageRoomIds.toString().isEmpty()))
                    loadedRoomIds.append(",");
                loadedRoomIds.append(pageRoomIds);
                // All rows go to the adapter in server order, including types that added no id.
                adapter.append(rooms);
            }
        }
    }

    /**
     * Fetches the first page for a keyword and fills the list, or shows an error or empty-result
     * state.
     */
    private class TaskGetRooms extends AsyncTask<Void, Void, List<RoomManage>> {

        String keyword;
        // The ids sent, read on the UI thread, which alone changes loadedRoomIds
        private String excludedIds;

        private TaskGetRooms(String keyword) {
            // Runs on the calling UI thread before onPreExecute, so each new search starts with no
            // ids to exclude, and a pending load-more whose snapshot held ids no longer matches
            // and drops its page.
            loadedRoomIds = new StringBuilder();
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.hideView(swipeContent, swipeState);
            ViewUtils.showView(progressBar);

            // Drop a trailing separator before sending the ids
            if (!(loadedRoomIds.length() <= 1) && loadedRoomIds.charAt(loadedRoomIds.length() - 1) ==
                    ',') {
                loadedRoomIds.deleteCharAt(loadedRoomIds.length() - 1);
            }
            // The constructor has just emptied loadedRoomIds and executeOnExecutor runs
            // onPreExecute at once, so the first page is requested with an empty id list.
            excludedIds = loadedRoomIds.toString();
        }

        @Override
        protected List<RoomManage> doInBackground(Void... voids) {

            return RoomClient.searchRooms(getActivity(), keyword, excludedIds);
        }

        @Override
        protected void onPostExecute(List<RoomManage> rooms) {
            super.onPostExecute(rooms);
            // The answer to an older query is dropped; the newest search shows its own.
            if (!keyword.equals(query.toLowerCase(Locale.ROOT))) {
                return;
            }
            ViewUtils.hideView(progressBar);
            // A null list is reported as a connection error; pulling swipeState or tapping the
            // reload view tries again.
            if (rooms == null) {
                ViewUtils.showView(swipeState, layoutState);
                ViewUtils.hideView(swipeContent, recyclerView);
                textViewState.setText(getString(R.string.connection_error));
            } else if (!rooms.isEmpty()) {
                ViewUtils.showView(swipeContent, recyclerView);
                ViewUtils.hideView(swipeState, layoutState);
                StringBuilder pageRoomIds = new StringBuilder();
                for (int i = 0; i < rooms.size(); i++) {
                    RoomManage room = rooms.get(i);
                    if (room.getType() == RoomManageType.EXPLORE ||
                            room.getType() == RoomManageType.MY ||
                            room.getType() == RoomManageType.JOIN) {
                        pageRoomIds.append(room.getGroup().getIdGroup());

                        // With rows EXPLORE 5, MY 7 and a last row of another type, the ids come
                        // out as "5,7,"; the next request's onPreExecute removes the trailing
                        // comma.
                        if (i < rooms.size() - 1) {
                            pageRoomIds.append(",");
                        }
                    }
                }

                if (!(loadedRoomIds.toString().isEmpty()) && !(rooms.isEmpty()) && !(pageRoomIds.toString().isEmpty()))
                    loadedRoomIds.append(",");
                loadedRoomIds.append(pageRoomIds);
                adapter.load(rooms);
            } else {
                ViewUtils.showView(swipeState, layoutState);
                ViewUtils.hideView(swipeContent, recyclerView);
                textViewState.setText(getString(R.string.no_result));
            }
        }
    }
}
