/*
 * Lists the rooms tied to the current user, with pending join invites above them, and pages more
 * rooms in as the list is scrolled. onCreate reads the user id, binds the views and listeners, and
 * builds both adapters, in that order, because the later steps use the fields the earlier ones
 * set. Every onResume calls load(), which clears loadedRoomIds and starts the invites task and the
 * first-page task side by side. Scrolling to the last row starts TaskGetRoomsLoadMore.
 * loadedRoomIds is the shared state: a comma-separated list of the group ids already shown, which
 * each page request sends so the server can leave those rooms out. onResume can also open
 * DialogueSharedRoomFragment when the intent carries a shared room.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.InviteRequest;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.form.create.RoomCreateActivity;
import com.example.hmo.bns.rooms.presentation.invites.UserJoinInviteAdapter;
import com.example.hmo.bns.tools.BottomBarAppCompatActivity;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

public class ManageGroupsActivity extends BottomBarAppCompatActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContent;
    private View buttonNewRoom;
    private View viewSearch;
    private TextView textViewState;
    private SwipeRefreshLayout swipeState;
    private ProgressBar progressBar;
    private View layoutState;
    private View reload;
    private RoomsManagementAdapter adapter;
    /**
     * Holds ids such as "3,5,7". It is changed only in the tasks' onPreExecute and onPostExecute,
     * which run on the UI thread, and load() replaces it with a fresh, empty builder.
     */
    private StringBuilder loadedRoomIds = new StringBuilder();
    public static final String TAG = "#ManageGroupsActivity";
    /**
     * Keeps "0" if init cannot read the user. openRoomChat compares it as a string with each
     * group's admin id.
     */
    private String currentUserId = "0";

    private Toolbar toolbar;

    private View invitesSection;
    private RecyclerView recyclerViewRequests;
    private UserJoinInviteAdapter roomRequestsAdapter;
    private TextView textViewPendingRequests;

    private int roomId;
    /**
     * Holds the same string as DialogueSharedRoomFragment.KEY_ROOM_ID, so the shared-room extra
     * and the chat extras use one key.
     */
    private static final String KEY_ROOM_ID = "Room ID";

    private View viewNotification;

    private void openRoomChat(RoomManageGroup group) {
        Intent intent;

        // The admin id is turned into a string before the comparison. For example, admin 42 and
        // currentUserId "42" open RoomChatActivity, and any other admin opens the member chat.
        if (String.valueOf(group.getAdminGroup()).equals(currentUserId)) {
            intent = new Intent(this, RoomChatActivity.class);
        } else {
            intent = new Intent(this, RoomChatMemberActivity.class);
        }

        intent.putExtra(KEY_ROOM_ID, group.getIdGroup());
        startActivity(intent);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void onStateRefresh() {
        load();
        // The swipe spinner is stopped right away, not when the data arrives; progressBar shows
        // the loading state instead.
        swipeState.setRefreshing(false);
    }

    private void onContentRefresh() {
        load();
        swipeContent.setRefreshing(false);
    }

    private void onReloadClick(View v) {
        load();
    }

    private void onNewRoomClick(View v) {
        startActivity(new Intent(this, RoomCreateActivity.class));
    }

    private void onSearchClick(View v) {
        startActivity(new Intent(this, RoomsSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_groups_manage);

        init();
        findViews();
        setupListener();
        setUpRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions raised by the notification task are ignored so the list still loads.
        try {
            executenotiftask(null);
        } catch (Exception e) {
        }
        // Runs on every resume, so the list is fetched again after returning from the create or
        // search screens.
        load();
        getIntentData();
    }

    private void findViews() {
        recyclerView = findViewById(R.id.rv);
        swipeContent = findViewById(R.id.swipeContent);
        swipeState = findViewById(R.id.swipeState);
        progressBar = findViewById(R.id.progressBar);
        buttonNewRoom = findViewById(R.id.buttonNewRoom);
        layoutState = findViewById(R.id.layoutState);
        reload = findViewById(R.id.viewReload);
        toolbar = findViewById(R.id.toolbar);
        invitesSection = findViewById(R.id.invitesSection);
        viewSearch = findViewById(R.id.viewSearch);
        textViewState = findViewById(R.id.textViewState);
        viewNotification = findViewById(R.id.viewNotification);
        textViewPendingRequests = findViewById(R.id.textViewPendingRequests);
        recyclerViewRequests = findViewById(R.id.rvRequests);
    }

    private Activity getActivity() {
        return ManageGroupsActivity.this;
    }

    private void getIntentData() {
        Intent intent = getIntent();

        boolean isRoomShared = intent.getBooleanExtra("com.example.hmo.KEY_ISROOMSHARE", false);

        if (isRoomShared) {
            // A value of 0 is also what getIntExtra returns when the extra is missing, so 0 means
            // no room is shown.
            roomId = intent.getIntExtra(KEY_ROOM_ID, 0);
            
            if (roomId != 0) {
                DialogueSharedRoomFragment fragment = DialogueSharedRoomFragment.newInstance(roomId);
                fragment.show(getSupportFragmentManager(), DialogueSharedRoomFragment.TAG);
                // getIntent() returns the same Intent object each time. Removing the flag
                // therefore stops later onResume calls from opening the sheet again.
                intent.removeExtra("com.example.hmo.KEY_ISROOMSHARE");
            }

        }
    }

    private void init() {
        try {
            // If reading the user throws, currentUserId stays "0", and rooms then open the member
            // chat unless their admin id is 0.
            currentUserId = User.getUser(getActivity(), true).getId();
        } catch (Exception ignore) {
        }
    }

    private void load() {
        // Resetting the ids before the tasks start makes TaskGetRooms request the first page with
        // no exclusions. It also makes any load-more still in flight find the ids changed and drop
        // its page.
        loadedRoomIds = new StringBuilder();

        // Both tasks run at the same time on the thread pool and both show and hide the same
        // progressBar.
        new TaskGetGroupJoinRequests().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new TaskGetRooms().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setUpRecyclerView() {
        roomRequestsAdapter = new UserJoinInviteAdapter(this);
        recyclerViewRequests.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewRequests.setAdapter(roomRequestsAdapter);
        recyclerViewRequests.setNestedScrollingEnabled(false);

        adapter = new RoomsManagementAdapter(
                this,
                this::openRoomChat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Each time scrolling stops with the last row visible, another page task starts.
                // Duplicate pages are caught by the excludedIds check in that task's
                // onPostExecute.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null)
                        if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1)
                            new TaskGetRoomsLoadMore().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    private void setupListener() {
        toolbar.setNavigationOnClickListener(this::onBackClick);
        swipeState.setOnRefreshListener(this::onStateRefresh);
        swipeContent.setOnRefreshListener(this::onContentRefresh);
        reload.setOnClickListener(this::onReloadClick);
        buttonNewRoom.setOnClickListener(this::onNewRoomClick);
        viewSearch.setOnClickListener(this::onSearchClick);
    }

    private class TaskGetGroupJoinRequests extends AsyncTask<Void, Void, List<InviteRequest>> {

        @Override
        protected List<InviteRequest> doInBackground(Void... args) {
            return RoomClient.geUserInvites(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ViewUtils.hideView(textViewPendingRequests, invitesSection);
            ViewUtils.showView(progressBar);
        }

        @Override
        protected void onPostExecute(List<InviteRequest> requests) {
            super.onPostExecute(requests);
            if (requests.isEmpty()) {
                ViewUtils.hideView(progressBar, invitesSection);
                ViewUtils.showView(textViewPendingRequests);
                textViewPendingRequests.setText(R.string.text_no_pending_requests);
            } else {
                ViewUtils.hideView(progressBar, textViewPendingRequests);
                ViewUtils.showView(invitesSection);
                roomRequestsAdapter.load(requests);
            }
        }
    }

    private class TaskGetRoomsLoadMore extends AsyncTask<Void, Void, List<RoomManage>> {

        /**
         * The ids sent, read on the UI thread, which alone changes loadedRoomIds.
         */
        private String excludedIds;

        @Override
        protected List<RoomManage> doInBackground(Void... args) {
            return RoomClient.getRooms(getActivity(), excludedIds);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Removes a trailing comma left by a skipped last row. For example, "3,5," becomes
            // "3,5" before being sent. A lone "," is left as it is because its length is 1.
            if (loadedRoomIds.length() > 1 && loadedRoomIds.charAt(loadedRoomIds.length() - 1) == ',') {
                loadedRoomIds.deleteCharAt(loadedRoomIds.length() - 1);
            }
            excludedIds = loadedRoomIds.toString();
        }

        @Override
        protected void onPostExecute(List<RoomManage> rooms) {
            super.onPostExecute(rooms);

            // A page is dropped when the ids changed since it was asked for: another page or a
            // reload came first, and this one would repeat rows.
            if (rooms != null && excludedIds.equals(loadedRoomIds.toString())) {
                if (!rooms.isEmpty()) {
                    StringBuilder pageRoomIds = new StringBuilder();
                    for (int i = 0; i < rooms.size(); i++) {
                        // Only EXPLORE, MY and JOIN rows carry a group id; other row types are
                        // skipped, which can leave a trailing comma when the last row is skipped,
                        // later trimmed in onPreExecute.
                        if (rooms.get(i).getType() == RoomManageType.EXPLORE
                                || rooms.get(i).getType() == RoomManageType.MY
                                || rooms.get(i).getType() == RoomManageType.JOIN
                        ) {
                            pageRoomIds.append(rooms.get(i).getGroup().getIdGroup());
                            if (i < rooms.size() - 1)
                                pageRoomIds.append(",");
                        }
                    }
                    // A separator is added only when both the old ids and the page's ids are
                    // non-empty. For example, "3,5" plus "7,9" gives "3,5,7,9".
                    if (!loadedRoomIds.toString().isEmpty() && !rooms.isEmpty() && !pageRoomIds.toString().isEmpty())
                        loadedRoomIds.append(",");
                    loadedRoomIds.append(pageRoomIds);


                    // Rows are added to the adapter even when none of them carried a group id.
                    adapter.append(rooms);
                }
            }
        }
    }

    private class TaskGetRooms extends AsyncTask<Void, Void, List<RoomManage>> {

        private String excludedIds;

        @Override
        protected List<RoomManage> doInBackground(Void... args) {
            // The same server call as load-more. On a fresh load, excludedIds is empty because
            // load() has just reset the builder.
            return RoomClient.getRooms(getActivity(), excludedIds);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both the content and the state layouts are hidden while the first page loads, so
            // only progressBar is visible.
            ViewUtils.hideView(swipeContent, swipeState);
            ViewUtils.showView(progressBar);
            if (loadedRoomIds.length() > 1 && loadedRoomIds.charAt(loadedRoomIds.length() - 1) == ',') {
                loadedRoomIds.deleteCharAt(loadedRoomIds.length() - 1);
            }
            excludedIds = loadedRoomIds.toString();
        }

        @Override
        protected void onPostExecute(List<RoomManage> rooms) {
            super.onPostExecute(rooms);

            ViewUtils.hideView(progressBar);
            // A null list means the request failed and shows a connection error, while an empty
            // list shows the no-result state.
            if (rooms == null) {
                ViewUtils.showView(swipeState, layoutState);
                ViewUtils.hideView(swipeContent, recyclerView);
                textViewState.setText(getString(R.string.connection_error));
            } else if (!rooms.isEmpty()) {
                ViewUtils.showView(swipeContent, recyclerView);
                ViewUtils.hideView(swipeState, layoutState);

                StringBuilder pageRoomIds = new StringBuilder();
                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).getType() == RoomManageType.EXPLORE
                            || rooms.get(i).getType() == RoomManageType.MY
                            || rooms.get(i).getType() == RoomManageType.JOIN
                    ) {
                        // Example: rows [MY 3, another type, JOIN 5] give "3," and then "3,5". The
                        // skipped middle row adds nothing, and no comma follows 5 because it is
                        // the last row.
                        pageRoomIds.append(rooms.get(i).getGroup().getIdGroup());
                        if (i < rooms.size() - 1)
                            pageRoomIds.append(",");
                    }
                }
                if (!loadedRoomIds.toString().isEmpty() && !rooms.isEmpty() && !pageRoomIds.toString().isEmpty())
                    loadedRoomIds.append(",");
                loadedRoomIds.append(pageRoomIds);
                // load is used here and append is used for later pages, matching loadedRoomIds,
                // which at this point holds only this page's ids.
                adapter.load(rooms);
            } else {
                ViewUtils.showView(swipeState, layoutState);
                ViewUtils.hideView(swipeContent, recyclerView);
                textViewState.setText(getString(R.string.no_result));
            }
        }
    }
}
