package com.example.hmo.bns.rooms.presentation.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.GroupJoinRequest;
import com.example.hmo.bns.rooms.model.GroupStatus;
import com.example.hmo.bns.rooms.model.RoomJoinRequest;
import com.example.hmo.bns.rooms.model.RoomJoinRequestStatus;
import com.example.hmo.bns.rooms.model.RoomJoinResponse;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.section.adapter.MemberDemoAdapter;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rooms the user may join, each with a few member avatars: a public room is joined at once and its
 * chat opens; for a private one the request is sent, and can be withdrawn (or the room left).
 */
public class ExploreRoomsAdapter extends RecyclerView.Adapter<ExploreRoomsAdapter.ViewHolder> {

    private static final String KEY_ROOM_ID = "Room ID";
    private final List<GroupJoinRequest> requests = new ArrayList<>();
    private final Activity activity;
    private final String currentUserPrivateKey;

    public ExploreRoomsAdapter(Activity activity) {
        this.activity = activity;
        this.currentUserPrivateKey = User.getUser(activity, true).getPrivatekey();
    }

    public void load(List<GroupJoinRequest> list) {
        requests.clear();
        requests.addAll(list);
        notifyDataSetChanged();
    }

    public void append(List<GroupJoinRequest> list) {
        int size = requests.size();
        requests.addAll(list);
        notifyItemRangeInserted(size, list.size());
    }

    public List<GroupJoinRequest> getRequests() {
        return requests;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_rooms_embedded_room));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(requests.get(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageViewRoomImg;
        private final TextView textViewRoomName, textViewRoomInfo;
        private final Button buttonSend, buttonUnSend;
        private final ProgressBar progressBar;
        private final RecyclerView rvRoomMembers;
        private final MemberDemoAdapter membersAdapter = new MemberDemoAdapter();

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewRoomImg = itemView.findViewById(R.id.imageViewIcCreateRoom);
            textViewRoomName = itemView.findViewById(R.id.textViewRoomName);
            textViewRoomInfo = itemView.findViewById(R.id.textViewRoomInfo);
            buttonSend = itemView.findViewById(R.id.buttonSendJoinRequest);
            buttonUnSend = itemView.findViewById(R.id.buttonUnSendJoinRequest);
            progressBar = itemView.findViewById(R.id.progressBar);
            rvRoomMembers = itemView.findViewById(R.id.rvRoomMembers);
            rvRoomMembers.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            rvRoomMembers.setAdapter(membersAdapter);
        }

        void bind(GroupJoinRequest request) {
            Group group = request.getGroup();
            new TaskGetRoomMembers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, group.getId());
            ViewUtils.hideView(progressBar);
            if (request.isSent()) {
                ViewUtils.hideView(buttonSend);
                buttonUnSend.setText(request.isAccepted() ? R.string.text_leave : R.string.text_unsend);
                ViewUtils.showView(buttonUnSend);
            } else {
                ViewUtils.hideView(buttonUnSend);
                ViewUtils.showView(buttonSend);
            }
            textViewRoomName.setText(group.getTitle());
            textViewRoomInfo.setText(Utils.showNumber(activity, group.getMembersTotal()));
            Glide.with(activity).load(group.getPhoto()).circleCrop().placeholder(R.drawable.ic_svg_group)
                    .into(imageViewRoomImg);
            buttonSend.setOnClickListener(v -> new TaskCreateJoinRequest(request).execute(new RoomJoinRequest(
                    group.getId(), group.getAdmin(), currentUserPrivateKey, group.getGroupStatus() == GroupStatus.PRIVATE ? 0 : 1)));
            buttonUnSend.setOnClickListener(v -> new TaskRemoveJoinRequest(request).execute(request.getRequestId()));
        }

        private void redraw(GroupJoinRequest request) {
            int position = requests.indexOf(request);
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }

        private class TaskGetRoomMembers extends AsyncTask<Integer, Void, List<User>> {
            @Override
            protected List<User> doInBackground(Integer... roomIds) {
                return RoomClient.getRoomDemoMembers(activity, roomIds[0]);
            }

            @Override
            protected void onPostExecute(List<User> users) {
                rvRoomMembers.setVisibility(ViewUtils.setVisible(!users.isEmpty()));
                membersAdapter.load(users);
            }
        }

        private class TaskCreateJoinRequest extends AsyncTask<RoomJoinRequest, Void, RoomJoinResponse> {

            private final GroupJoinRequest request;

            TaskCreateJoinRequest(GroupJoinRequest request) {
                this.request = request;
            }

            @Override
            protected void onPreExecute() {
                ViewUtils.hideView(buttonSend, buttonUnSend);
                ViewUtils.showView(progressBar);
            }

            @Override
            protected RoomJoinResponse doInBackground(RoomJoinRequest... joinRequests) {
                return RoomClient.createJoinRequest(joinRequests[0]);
            }

            @Override
            protected void onPostExecute(RoomJoinResponse response) {
                if (response != null && request.getGroup().getGroupStatus() == GroupStatus.PUBLIC) {
                    Intent intent = new Intent(activity, RoomChatMemberActivity.class);
                    intent.putExtra(KEY_ROOM_ID, response.getGroupId());
                    activity.startActivity(intent);
                }
                if (response != null) {
                    request.setSent(true);
                    request.setAccepted(response.getReqStatus() == RoomJoinRequestStatus.ACCEPTED);
                    request.setRequestId(response.getReqId());
                }
                redraw(request);
            }
        }

        private class TaskRemoveJoinRequest extends AsyncTask<Integer, Void, Boolean> {

            private final GroupJoinRequest request;

            TaskRemoveJoinRequest(GroupJoinRequest request) {
                this.request = request;
            }

            @Override
            protected void onPreExecute() {
                ViewUtils.hideView(buttonSend, buttonUnSend);
                ViewUtils.showView(progressBar);
            }

            @Override
            protected Boolean doInBackground(Integer... requestIds) {
                return RoomClient.removeJoinRequest(requestIds[0]);
            }

            @Override
            protected void onPostExecute(Boolean removed) {
                if (removed) {
                    request.setSent(false);
                    request.setAccepted(false);
                }
                redraw(request);
            }
        }
    }
}
