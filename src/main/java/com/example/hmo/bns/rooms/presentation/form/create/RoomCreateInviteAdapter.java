/*
 * Lists friends who can be invited to a room in a RecyclerView and sends or withdraws each invite
 * through RoomClient on background AsyncTasks. load replaces the whole list, and each row shows
 * either Send or Unsend according to the invite's sent flag. A click hides the row's buttons,
 * shows its progress bar and starts a task. When the task finishes, it finds the friend again by
 * user id, flips the sent flag and calls notifyItemChanged so that bind redraws the buttons; if
 * the call fails, it shows the hidden button again. The room id and the current user's private key
 * are fixed at construction and go into every request.
 */
package com.example.hmo.bns.rooms.presentation.form.create;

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

public class RoomCreateInviteAdapter extends RecyclerView.Adapter<RoomCreateInviteAdapter.ViewHolder> {

    /**
     * The adapter's own list; load clears and refills it, so the caller's list object is not kept.
     */
    private final List<RoomFriendInvite> friendInviteList = new ArrayList<>();

    private final int roomId;
    private final String currentUserPrivateKey;

    public RoomCreateInviteAdapter(Context context, int roomId){
        this.roomId = roomId;
        // Read once at construction and reused for every send and withdraw request from this
        // adapter.
        currentUserPrivateKey = User.getUser(context, true).getPrivatekey();
    }

    /**
     * Linear search comparing user ids with equals; it returns -1 when the friend is no longer in
     * the list, for example after load replaced it while a task was running.
     */
    private int findByUserId(List<RoomFriendInvite> roomFriendInviteList, String userId){

        for(int i=0; i<roomFriendInviteList.size(); i++){
            if(roomFriendInviteList.get(i).getUser().getId().equals(userId)){
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        return friendInviteList.size();
    }

    public void load(List<RoomFriendInvite> friendInviteList){
        this.friendInviteList.clear();
        this.friendInviteList.addAll(friendInviteList);

        // Redraws every row, since the whole content may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(friendInviteList.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_create_invite));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{

        private final Context context;

        private final TextView textViewUserName;

        private final ImageView imageViewUser;

        private final Button buttonSend;
        private final Button buttonUnSend;

        private final ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            context = itemView.getContext();

            textViewUserName = itemView.findViewById(R.id.textViewUserName);

            imageViewUser = itemView.findViewById(R.id.imageViewUser);

            buttonSend = itemView.findViewById(R.id.buttonSendInvite);
            buttonUnSend = itemView.findViewById(R.id.buttonUnSendInvite);

            progressBar = itemView.findViewById(R.id.progressBar);
        }

        public void bind(RoomFriendInvite roomFriendInvite, int position){

            // Both the enabled state and the visibility are set on each bind because holders are
            // recycled and must not keep the previous friend's buttons.
            if(roomFriendInvite.isSent()){
                buttonUnSend.setEnabled(true);
                buttonSend.setEnabled(false);
                ViewUtils.hideView(buttonSend);
                ViewUtils.showView(buttonUnSend);
            }else{
                buttonUnSend.setEnabled(false);
                buttonSend.setEnabled(true);
                ViewUtils.hideView(buttonUnSend);
                ViewUtils.showView(buttonSend);
            }

            // Listeners are reattached on every bind so they capture the invite now shown in this
            // row.
            buttonUnSend.setOnClickListener(view -> onUnSendClick(roomFriendInvite, view));
            buttonSend.setOnClickListener(view -> onSendClick(roomFriendInvite, view));

            textViewUserName.setText(roomFriendInvite.getUser().getName());

            try{
                // Image load failures are swallowed; the placeholder is shown while the photo
                // loads.
                Glide.with(context)
                        .load(roomFriendInvite.getUser().getPhoto())
                        .circleCrop()
                        .placeholder(R.drawable.ic_pic_placeholder)
                        .into(imageViewUser);
            }catch (Exception ignored){}
        }

        private void onUnSendClick(RoomFriendInvite roomFriendInvite, View view) {
            // Runs on AsyncTask's default serial executor, so withdrawals queue one after another,
            // while sends go to the thread pool. The request uses the invite's owner id together
            // with the friend's public key.
            new TaskRemoveRoomInvite(roomFriendInvite.getUser())
                    .execute(new RoomInviteRequest(roomId, roomFriendInvite.getOwnerId(), currentUserPrivateKey, roomFriendInvite.getUser().getPublickey()));
        }

        private void onSendClick(RoomFriendInvite roomFriendInvite, View view) {
            FriendInvite friendInvite = new FriendInvite(roomId, currentUserPrivateKey, roomFriendInvite.getUser().getPublickey());

            new TaskSendFriendInvite(roomFriendInvite.getUser(), friendInvite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Nested inside ViewHolder, so its pre- and post-execute steps change the buttons and
         * progress bar of the holder that started it.
         */
        private class TaskSendFriendInvite extends AsyncTask<Void, Void, InviteRequest>{

            private final User user;
            private final FriendInvite friendInvite;

            public TaskSendFriendInvite(User user, FriendInvite friendInvite){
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

                // The row is looked up again by user id instead of by the bound position, because
                // the list may have changed while the request ran.
                int userIndex = findByUserId(friendInviteList, user.getId());

                // A null response or a friend who is no longer listed brings Send back; a response
                // with a status other than PENDING leaves the sent flag unchanged and brings Send
                // back too.
                if(inviteRequest != null && userIndex != -1) {
                    if(inviteRequest.getStatus() == RoomInviteStatus.PENDING){
                        RoomFriendInvite roomFriendInvite = friendInviteList.get(userIndex);
                        roomFriendInvite.setSent(true);
                        // The same object is put back, and notifyItemChanged makes bind run again,
                        // which now shows Unsend.
                        friendInviteList.set(userIndex, roomFriendInvite);
                        notifyItemChanged(userIndex);
                    }else{
                        ViewUtils.showView(buttonSend);
                    }
                }else{
                    ViewUtils.showView(buttonSend);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Only Send is hidden here, because a row in this state shows Send only.
                ViewUtils.hideView(buttonSend);
                ViewUtils.showView(progressBar);
            }
        }

        private class TaskRemoveRoomInvite extends AsyncTask<RoomInviteRequest, Void, Boolean>{

            private final User user;

            public TaskRemoveRoomInvite(User user){
                this.user = user;
            }

            @Override
            protected Boolean doInBackground(RoomInviteRequest... roomInviteRequests) {
                // Only the first request passed to execute is used.
                return RoomClient.unSendFriendInvite(roomInviteRequests[0]);
            }

            @Override
            protected void onPostExecute(Boolean unSent) {
                ViewUtils.hideView(progressBar);

                int userIndex = findByUserId(friendInviteList, user.getId());

                // When the withdrawal succeeded and the friend is still listed, clearing the flag
                // and rebinding shows Send; otherwise Unsend is shown again.
                if(unSent && userIndex != -1){
                    RoomFriendInvite roomFriendInvite = friendInviteList.get(userIndex);
                    roomFriendInvite.setSent(false);
                    friendInviteList.set(userIndex, roomFriendInvite);
                    notifyItemChanged(userIndex);
                }else{
                    ViewUtils.showView(buttonUnSend);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Both buttons are hidden while the request runs, leaving only the progress bar.
                ViewUtils.hideView(buttonSend, buttonUnSend);
                ViewUtils.showView(progressBar);
            }
        }
    }

}
