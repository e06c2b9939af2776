package com.example.hmo.bns.rooms.presentation.invites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupStatus;
import com.example.hmo.bns.rooms.model.InviteRequest;
import com.example.hmo.bns.rooms.model.RoomJoinRequest;
import com.example.hmo.bns.rooms.model.RoomJoinResponse;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists pending room invites for the signed-in user and lets each one be accepted or declined in
 * place; every network call runs on AsyncTask.THREAD_POOL_EXECUTOR, so several rows can be working
 * at once.
 */
public class UserJoinInviteAdapter extends RecyclerView.Adapter<UserJoinInviteAdapter.ViewHolder> {
    /**
     * Extra key under which the accepted room's id is handed to RoomChatMemberActivity; the
     * receiving side must read the same key.
     */
    private static final String KEY_ROOM_ID = "Room ID";
    private final List<InviteRequest> requests = new ArrayList<>();
    private final Activity activity;
    private String currentUserPrivateKey;

    public UserJoinInviteAdapter(Activity activity){
        this.activity = activity;
        // If loading the user throws or returns null, the key stays null and a private-room join
        // request is built with a null key.
        try {
            User user = User.getUser(activity, true);
            if(user != null){
                currentUserPrivateKey = user.getPrivatekey();
            }
        }catch (Exception ignored){

        }
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Replaces the whole list; the existing entries are cleared and the new ones reported as
     * inserted from position 0.
     */
    public void load(List<InviteRequest> requests){
        this.requests.clear();
        notifyDataSetChanged();
        this.requests.addAll(requests);
        notifyItemRangeInserted(0, this.requests.size());
    }

    /**
     * Where the invite of this id sits now, or -1 when a reload has dropped it; a finished task
     * looks its row up here, as its holder may have been rebound to another invite meanwhile.
     */
    private int positionOf(int id) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(requests.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_invite));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView textViewUserName, textViewInfo;
        private final ImageView imageViewUserPic;
        private final Button buttonAccept, buttonDecline;
        private final ProgressBar progressBar;
        private final View viewButtons;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            imageViewUserPic = itemView.findViewById(R.id.imageViewUserImg);
            textViewInfo = itemView.findViewById(R.id.textViewInfo);
            buttonAccept = itemView.findViewById(R.id.buttonAccept);
            buttonDecline = itemView.findViewById(R.id.buttonDecline);
            progressBar = itemView.findViewById(R.id.progressBar);
            viewButtons = itemView.findViewById(R.id.viewButtons);
        }

        /**
         * The v parameter is not read.
         */
        private void acceptInvite(InviteRequest request, View v){
            // In a private room only an invite from the admin is accepted directly; otherwise a join request goes to the admin
            if(request.getGroup().getGroupStatus()==GroupStatus.PRIVATE){
                // The sender id is a String while the admin is compared by its String.valueOf
                // form, so an admin value of 42 matches only a sender id of exactly "42".
                if(Objects.equals(request.getUserSender().getId(), String.valueOf(request.getGroup().getAdmin()))){
                    new TaskAcceptJoinRequest(request.getId(), request.getUserSender().getPublickey(), request.getGroup().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    // Sends a join request to the room's admin with the current user's private
                    // key, instead of accepting the invite itself.
                    RoomJoinRequest roomJoinRequest = new RoomJoinRequest(request.getGroup().getId(), request.getGroup().getAdmin(), currentUserPrivateKey, 1);
                    new TaskAcceptJoinPrivateRequest(roomJoinRequest, request.getGroup().getTitle(), request.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                new TaskAcceptJoinRequest(request.getId(), request.getUserSender().getPublickey(), request.getGroup().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        private void declineInvite(InviteRequest request, View v){
            if(request.getGroup().getGroupStatus()==GroupStatus.PRIVATE){
                new TaskDeclineJoinPrivateRequest(request.getId(), request.getUserSender().getPublickey(), request.getGroup().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                new TaskDeclineJoinRequest(request.getId(), request.getUserSender().getPublickey(), request.getGroup().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * Buttons and spinner are reset on every bind because a recycled holder may still show the
         * state left by a finished task on another row.
         */
        public void bind(InviteRequest request){
            ViewUtils.showView(viewButtons, buttonAccept, buttonDecline);
            ViewUtils.hideView(progressBar);
            textViewUserName.setText(context.getString(R.string.user_invite_title, request.getUserSender().getName(), request.getGroup().getTitle()));
            textViewInfo.setText(TimeUtils.ago(request.getTimeReq(), activity, true));
            // Image load failures are swallowed so one bad photo does not stop the row from
            // binding.
            try {
                Glide
                        .with(context)
                        .load(request.getUserSender().getPhoto())
                        .placeholder(R.drawable.ic_pic_placeholder)
                        .error(R.drawable.ic_pic_placeholder)
                        .circleCrop()
                        .into(imageViewUserPic);
            }catch (Exception ignored){

            }
            // The listeners capture this request, so each rebind must replace them or a recycled
            // row would act on the old invite.
            buttonAccept.setOnClickListener(v -> acceptInvite(request, v));
            buttonDecline.setOnClickListener(v -> declineInvite(request, v));
        }

        /**
         * Declines an invite to a public room and removes the row when the server returns true.
         */
        private class TaskDeclineJoinRequest extends AsyncTask<Void, Void, Boolean> {
            private final int reqId, room;
            private final String sender;

            public TaskDeclineJoinRequest(int reqId, String userPublicKey, int reqRoom) {
                this.reqId = reqId;
                sender = userPublicKey;
                room = reqRoom;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return RoomClient.declinePublicRoomInvite(reqId, activity, sender, room);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ViewUtils.hideView(progressBar);
                // On false the spinner is hidden and the buttons shown again, so the invite can be
                // answered once more.
                if(result){
                    // The invite is looked up when the task finishes, so the row removed is this
                    // invite's, wherever it sits then, and none once a reload has dropped it.
                    int position = positionOf(reqId);
                    if(position >= 0){
                        requests.remove(position);
                        notifyItemRemoved(position);
                    }
                    // Leaving the screen once the last invite is gone avoids showing an empty
                    // list.
                    if(getItemCount()==0){
                        activity.onBackPressed();
                    }
                }else {
                    ViewUtils.showView(viewButtons);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }
        }

        /**
         * Same flow as the public decline but calls the private-room endpoint; declineInvite starts
         * it for an invite to a private room.
         */
        private class TaskDeclineJoinPrivateRequest extends AsyncTask<Void, Void, Boolean>{

            private final int reqId, room;
            private final String sender;

            public TaskDeclineJoinPrivateRequest(int reqId, String userPublicKey, int reqRoom) {
                this.reqId = reqId;
                sender = userPublicKey;
                room = reqRoom;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return RoomClient.declinePrivateRoomInvite(reqId, activity, sender, room);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ViewUtils.hideView(progressBar);
                if(result){
                    int position = positionOf(reqId);
                    if(position >= 0){
                        requests.remove(position);
                        notifyItemRemoved(position);
                    }
                    if(getItemCount()==0){
                        activity.onBackPressed();
                    }
                }else {
                    ViewUtils.showView(viewButtons);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }
        }

        /**
         * Accepts a direct invite and, on success, removes the row and opens the room's chat.
         */
        private class TaskAcceptJoinRequest extends AsyncTask<Void, Void, Boolean> {

            private final int reqId, roomId;
            private final String sender;

            public TaskAcceptJoinRequest(int reqId, String userPublicKey, int reqRoom) {
                this.reqId = reqId;
                sender = userPublicKey;
                roomId = reqRoom;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return RoomClient.acceptPublicRoomInvite(activity, reqId, sender, roomId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ViewUtils.hideView(progressBar);
                // Unlike the decline path, an empty list here does not close the screen, because
                // the user is sent on to the room.
                if(result){
                    int position = positionOf(reqId);
                    if(position >= 0){
                        requests.remove(position);
                        notifyItemRemoved(position);
                    }
                    Intent intent = new Intent(activity, RoomChatMemberActivity.class);
                    intent.putExtra(KEY_ROOM_ID, roomId);
                    activity.startActivity(intent);
                }else {
                    ViewUtils.showView(viewButtons);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }
        }

        /**
         * Sends a join request to a private room's admin; success means the request was filed, not
         * that the user has joined, so no chat is opened.
         */
        private class TaskAcceptJoinPrivateRequest extends AsyncTask<Void, Void, RoomJoinResponse> {

            private final RoomJoinRequest groupJoinRequest;
            private final String groupName;
            private final int reqId;

            TaskAcceptJoinPrivateRequest(RoomJoinRequest request, String name, int reqId){
                groupJoinRequest = request;
                groupName = name;
                this.reqId = reqId;
            }

            @Override
            protected RoomJoinResponse doInBackground(Void... voids) {
                return RoomClient.createJoinRequest(groupJoinRequest);
            }

            @Override
            protected void onPostExecute(RoomJoinResponse response) {
                super.onPostExecute(response);
                // A null response counts as failure and keeps the row; the spinner stays visible
                // either way because this task never hides it.
                if(response!=null){
                    Toast.makeText(activity, activity.getString(R.string.label_toast_accept_private_invite, groupName), Toast.LENGTH_SHORT).show();
                    // The invite is looked up once here and used for both the removal and the
                    // notification; a second tap's answer finds it gone and removes nothing.
                    int position = positionOf(reqId);
                    if(position >= 0){
                        requests.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The buttons stay visible while this request runs, so it can be tapped again.
                ViewUtils.showView(progressBar);
            }
        }
    }
}
