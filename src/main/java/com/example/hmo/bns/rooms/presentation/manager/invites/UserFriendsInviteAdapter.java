/*
 * Holds the friend rows for the invite screen and gives each row a button to send or withdraw a
 * room invite. load replaces the rows for a first search and append adds later pages. Each button
 * starts an AsyncTask that calls RoomClient with the room id, the current user's private key and
 * the friend's public key. On return, the friend is found again by user id in the current list,
 * its sent flag is updated and the row is notified. Rebinding then picks which button shows.
 */
package com.example.hmo.bns.rooms.presentation.manager.invites;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.FriendInvite;
import com.example.hmo.bns.rooms.model.InviteRequest;
import com.example.hmo.bns.rooms.model.RoomFriendInvite;
import com.example.hmo.bns.rooms.model.RoomInviteRequest;
import com.example.hmo.bns.rooms.model.RoomInviteStatus;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class UserFriendsInviteAdapter extends RecyclerView.Adapter<UserFriendsInviteAdapter.ViewHolder> {
	private final List<RoomFriendInvite> friends = new ArrayList<>();
	private final int roomId;
	private final String currentUserPrivateKey;

	public UserFriendsInviteAdapter(Context context, int roomId) {
		this.roomId = roomId;
		// Read once when the adapter is built and reused in every invite and withdrawal request
		// the rows build.
		currentUserPrivateKey = User.getUser(context, true).getPrivatekey();
	}

	/**
	 * Linear scan by user id returning the first match, or -1 when absent, for example after a new
	 * search replaced the rows while a request ran.
	 */
	private int findByUserId(List<RoomFriendInvite> list, String key) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUser().getId().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	public void append(List<RoomFriendInvite> list) {
		final int size = friends.size();
		friends.addAll(list);
		// Notifies from the old size onward; 10 existing rows plus 5 new ones announces positions
		// 10 to 14.
		notifyItemRangeInserted(size, list.size());
	}

	@Override
	public int getItemCount() {
		return friends.size();
	}

	public void load(List<RoomFriendInvite> list) {
		friends.clear();
		// The clear is announced before the new rows are added, then those rows are announced as
		// inserted from position 0.
		notifyDataSetChanged();
		friends.addAll(list);
		notifyItemRangeInserted(0, friends.size());
	}

	protected class ViewHolder extends RecyclerView.ViewHolder {
		private final TextView textViewUserName;
		private final Button buttonSend;
		private final Button buttonUnSend;
		private final ProgressBar progressBar;
		private final Context context;
		private final ImageView imageViewUser;

		private class TaskSendFriendInvite extends AsyncTask<Void, Void, InviteRequest> {
			private final User user;
			private final FriendInvite friendInvite;

			public TaskSendFriendInvite(User user, FriendInvite friendInvite) {
				this.user = user;
				this.friendInvite = friendInvite;
			}

			@Override
			protected InviteRequest doInBackground(Void... voids) {
				return RoomClient.sendFriendInvite(friendInvite);
			}

			@Override
			protected void onPostExecute(InviteRequest inviteRequest) {
				super.onPostExecute(inviteRequest);
				ViewUtils.hideView(progressBar);
				// The row is looked up again by user id rather than using a bound position, since
				// the list may have been replaced or the holder rebound while the request ran.
				final int indexOfUser = findByUserId(friends, user.getId());
				// On a null answer or a friend no longer listed, only the send button is restored
				// and the friend's sent flag is left as it was.
				if (inviteRequest == null || indexOfUser == -1)
					ViewUtils.showView(buttonSend);
				else {
					// Only a PENDING status marks the friend as sent; the row is then notified,
					// and the rebind shows the unsend button.
					if (inviteRequest.getStatus() == RoomInviteStatus.PENDING) {
						final RoomFriendInvite roomFriendInvite = friends.get(indexOfUser);
						roomFriendInvite.setSent(true);
						friends.set(indexOfUser, roomFriendInvite);
						notifyItemChanged(indexOfUser);
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ViewUtils.hideView(buttonSend);
				ViewUtils.showView(progressBar);
			}
		}

		private class TaskRemoveRoomInvite extends AsyncTask<RoomInviteRequest, Void, Boolean> {
			private final User user;

			public TaskRemoveRoomInvite(User user) {
				this.user = user;
			}

			@Override
			protected Boolean doInBackground(RoomInviteRequest... roomInviteRequests) {
				return RoomClient.unSendFriendInvite(roomInviteRequests[0]);
			}

			@Override
			protected void onPostExecute(Boolean status) {
				ViewUtils.hideView(progressBar);
				final int indexOfUser = findByUserId(friends, user.getId());
				// A false result or a friend no longer listed brings back the unsend button
				// without changing the sent flag.
				if (!status || indexOfUser == -1)
					ViewUtils.showView(buttonUnSend);
				else {
					final RoomFriendInvite roomFriendInvite = friends.get(indexOfUser);
					roomFriendInvite.setSent(false);
					friends.set(indexOfUser, roomFriendInvite);
					notifyItemChanged(indexOfUser);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Both buttons are hidden so neither can be tapped while the withdrawal runs.
				ViewUtils.hideView(buttonSend, buttonUnSend);
				ViewUtils.showView(progressBar);
			}
		}

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			context = itemView.getContext();
			textViewUserName = itemView.findViewById(R.id.textViewUserName);
			imageViewUser = itemView.findViewById(R.id.imageViewUser);
			buttonSend = itemView.findViewById(R.id.buttonSendInvite);
			buttonUnSend = itemView.findViewById(R.id.buttonUnSendInvite);
			progressBar = itemView.findViewById(R.id.progressBar);
		}

		private void cancelInvite(RoomFriendInvite roomFriendInvite, View view) {
			// The withdrawal request also carries the invite's owner id; it runs through execute
			// on the serial executor, unlike sendInvite, which uses the thread pool.
			new TaskRemoveRoomInvite(roomFriendInvite.getUser())
					.execute(new RoomInviteRequest(roomId, roomFriendInvite.getOwnerId(), currentUserPrivateKey, roomFriendInvite.getUser().getPublickey()));
		}

		private void sendInvite(RoomFriendInvite roomFriendInvite, View view) {
			final FriendInvite friendInvite = new FriendInvite(roomId, currentUserPrivateKey, roomFriendInvite.getUser().getPublickey());
			new TaskSendFriendInvite(roomFriendInvite.getUser(), friendInvite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		public void bind(RoomFriendInvite data, int position) {
			// bind data
			if (data.isSent()) {
				buttonUnSend.setEnabled(true);
				buttonSend.setEnabled(false);
				ViewUtils.hideView(buttonSend);
				ViewUtils.showView(buttonUnSend);
			} else {
				buttonUnSend.setEnabled(false);
				buttonSend.setEnabled(true);
				ViewUtils.hideView(buttonUnSend);
				ViewUtils.showView(buttonSend);
			}


			// Listeners are replaced on each bind so that a recycled holder acts on the friend it
			// now shows, not an earlier one.
			buttonUnSend.setOnClickListener(view -> cancelInvite(data, view));
			buttonSend.setOnClickListener(view -> sendInvite(data, view));

			textViewUserName.setText(data.getUser().getName());
			// The placeholder shows until the friend's photo loads, and the photo is cropped to a
			// circle.
			Glide.with(context)
					.load(data.getUser().getPhoto())
					.circleCrop()
					.placeholder(R.drawable.ic_pic_placeholder)
					.into(imageViewUser);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		holder.bind(friends.get(position), position);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Each row is built from the item_user_friend_invite layout, whose button and progress ids
		// the holder looks up.
		return new ViewHolder(Utils.getView(parent, R.layout.item_user_friend_invite));
	}
}
