/*
 * Lists the user's friends for one room so they can be invited, with search and paging. Each
 * resume or pull-to-refresh fetches the room by id. When the room arrives, the toolbar title is
 * set and a first search for the last query runs, replacing the adapter's rows. Typing starts a
 * fresh first search. Scrolling to the final row while no request runs asks for the next page,
 * sending the comma-joined ids already shown. The friendsTask field ties the searches together:
 * each task claims it in onPreExecute, and only the task still holding it applies its answer.
 */
package com.example.hmo.bns.rooms.presentation.manager.invites;

import android.app.Activity;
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
import com.example.hmo.bns.rooms.common.OnTextChangeListener;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.RoomFriendInvite;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

public class InviteFriendsActivity extends AppCompatActivity {
	private static final String KEY_ROOM_ID = "Room ID";
	private Toolbar toolbar;
	private RecyclerView recyclerViewInvites;
	private TextView textViewStateFriendsInvites;
	private ProgressBar progressBarFriendsInvites;
	private int roomId;
	private UserFriendsInviteAdapter adapterFriendsInvites;
	private TextInputEditText editTextSearchFriends;
	private View layoutState;
	private SwipeRefreshLayout swipe;
	private TextView textViewState;
	/**
	 * Comma-separated user ids of every friend shown for the current query, sent with each request
	 * so the next page can follow them; after pages [5,7] and [9] it holds "5,7,9".
	 */
	private StringBuilder lastLoadedIds = new StringBuilder();
	private String lastSearchedQuery = ""; // The last search query user searched.
	// The friends request started last, null once it has answered: an older request's answer is
	// dropped, and no next page is asked for while one runs.
	private AsyncTask<Void, Void, List<RoomFriendInvite>> friendsTask;

	// This task is triggered when the user reaches the bottom of the list to load more friends.
	private class TaskSearchUserFriendsInvitesLoadMore extends AsyncTask<Void, Void, List<RoomFriendInvite>> {
		// The friend search keyword.
		private final String keyword;

		public TaskSearchUserFriendsInvitesLoadMore(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected List<RoomFriendInvite> doInBackground(Void... voids) {
			// Reads lastLoadedIds off the UI thread at request time, so this page is asked for
			// after the ids already shown.
			return RoomClient.searchUserFriendsInvites(getActivity(), roomId, keyword, lastLoadedIds.toString());
		}

		@Override
		protected void onPostExecute(List<RoomFriendInvite> list) {
			super.onPostExecute(list);
			// A search started after this one has taken friendsTask, so this answer is stale and
			// dropped; this keeps a late page for an old query out of a new query's list.
			if (friendsTask != this) return;
			friendsTask = null;
			// An empty or null page changes neither the rows nor lastLoadedIds, and friendsTask is
			// already cleared, so a later scroll to the bottom can ask again.
			if (list == null || list.isEmpty()) return; // nothing to load.

			final StringBuilder ids = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				ids.append(list.get(i).getUser().getId());
				if (i < list.size() - 1) ids.append(",");
			}
			// The separator is added only when ids already exist, so "5,7" plus page [9] gives
			// "5,7,9" while a first page [9] gives "9" with no leading comma.
			if (!lastLoadedIds.toString().isEmpty() && !list.isEmpty()) lastLoadedIds.append(",");
			lastLoadedIds.append(ids);

			adapterFriendsInvites.append(list);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			friendsTask = this;
		}
	}


	private class TaskSearchUserFriendsInvites extends AsyncTask<Void, Void, List<RoomFriendInvite>> {
		// The friend search keyword.
		private final String keyword;

		public TaskSearchUserFriendsInvites(String keyword) {
			// Replaced in the constructor, on the UI thread before the task runs, so a first
			// search always asks with an empty id list.
			lastLoadedIds = new StringBuilder(); // reset
			this.keyword = keyword;
		}

		@Override
		protected List<RoomFriendInvite> doInBackground(Void... voids) {
			return RoomClient.searchUserFriendsInvites(getActivity(), roomId, keyword, lastLoadedIds.toString());
		}

		@Override
		protected void onPostExecute(List<RoomFriendInvite> list) {
			super.onPostExecute(list);
			if (friendsTask != this) return;
			friendsTask = null;
			// An empty result hides the list and the spinner and shows the state text instead.
			if (list.isEmpty()) {
				ViewUtils.hideView(recyclerViewInvites, progressBarFriendsInvites);
				ViewUtils.showView(textViewStateFriendsInvites);
			} else {
				ViewUtils.hideView(textViewStateFriendsInvites, progressBarFriendsInvites);
				ViewUtils.showView(recyclerViewInvites);

				final StringBuilder ids = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					ids.append(list.get(i).getUser().getId());
					if (i < list.size() - 1) ids.append(",");
				}
				if (!lastLoadedIds.toString().isEmpty() && !list.isEmpty()) lastLoadedIds.append(",");
				lastLoadedIds.append(ids);

				// load replaces the adapter's rows, whereas later pages use append.
				adapterFriendsInvites.load(list);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			friendsTask = this;
		}
	}

	/**
	 * Called from onResume and from pull-to-refresh; the friends search only starts once this room
	 * fetch answers.
	 */
	private void load() {
		new TaskGetRoomData().execute(roomId);
	}

	private class TaskGetRoomData extends AsyncTask<Integer, Void, Group> {

		@Override
		protected Group doInBackground(Integer... ints) {
			return RoomClient.getRoomById(ints[0]);
		}

		@Override
		protected void onPostExecute(Group group) {
			super.onPostExecute(group);

			// A null room leaves the title and list untouched and starts no search, so the spinner
			// shown in onCreate stays visible.
			if (group != null) {
				toolbar.setTitle(getString(R.string.pl_invite_friends_title, group.getTitle()));
				// Reuses lastSearchedQuery so a resume or refresh keeps the current filter;
				// searches run in parallel on the pool, and friendsTask discards all but the
				// newest.
				new TaskSearchUserFriendsInvites(lastSearchedQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	private void navigateBack(View view) {
		onBackPressed();
	}

	private void setListeners() {
		toolbar.setNavigationOnClickListener(this::navigateBack);
		swipe.setOnRefreshListener(this::refreshFriends);
		editTextSearchFriends.addTextChangedListener((OnTextChangeListener) this::onSearchTextChanged);
	}

	private void setViews() {
		toolbar = findViewById(R.id.toolbarRoomManager);
		recyclerViewInvites = findViewById(R.id.recyclerViewInvites);
		textViewStateFriendsInvites = findViewById(R.id.textViewState);
		progressBarFriendsInvites = findViewById(R.id.progressBar);
		editTextSearchFriends = findViewById(R.id.editTextSearchFriends);
		layoutState = findViewById(R.id.layoutState);
		swipe = findViewById(R.id.swipe);
	}

	private void setupRecyclerViewInvites() {
		adapterFriendsInvites = new UserFriendsInviteAdapter(this, roomId);
		recyclerViewInvites.setLayoutManager(new LinearLayoutManager(this));
		recyclerViewInvites.setAdapter(adapterFriendsInvites);
		recyclerViewInvites.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					/*
					 * when reached the bottom we need to get the last visible view,
					 * if it is the last we load more data from API.
					 * */
					final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					// Loads more only when scrolling has stopped, the final adapter item is
					// visible and no search or page request is pending.
					if (friendsTask == null && linearLayoutManager != null
							&& linearLayoutManager.findLastVisibleItemPosition() == adapterFriendsInvites.getItemCount() - 1)
						new TaskSearchUserFriendsInvitesLoadMore(lastSearchedQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	private void refreshFriends() {
		load();
		// The swipe spinner is hidden at once rather than when the reload finishes.
		swipe.setRefreshing(false);
	}

	private void onSearchTextChanged(CharSequence s, int start, int before, int count) {
		final String query = s.toString().trim();
		// Stored so later pages, resumes and refreshes use the same filter; every change,
		// including one that leaves the field empty, starts a new first search.
		lastSearchedQuery = query;
		new TaskSearchUserFriendsInvites(query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rooms_activity_invite_friends);
		// Falls back to -1 when the intent has no room id; the value is used as is by the adapter
		// and every request.
		roomId = getIntent().getIntExtra(KEY_ROOM_ID, -1);
		setViews();
		setListeners();
		// Must follow setViews, which finds the RecyclerView, and the roomId read, since the
		// adapter keeps that id for its invite requests.
		setupRecyclerViewInvites();
		ViewUtils.showView(progressBarFriendsInvites);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the room and its friends are reloaded on the first
		// start and each return to the foreground.
		load();
	}
}
