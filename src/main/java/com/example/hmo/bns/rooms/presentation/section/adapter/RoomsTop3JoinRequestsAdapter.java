/*
 * Shows at most three room join requests and, when there are more, a trailing "show more" row that
 * opens the explore screen. loadAll keeps the whole list in full, and load copies the first three
 * into requests, adding a null entry as the button row that getItemViewType turns into the button
 * type. Each request row loads sample members, and its send or unsend button runs a background
 * RoomClient task. That task, back on the main thread, updates the shared GroupJoinRequest and
 * redraws its row through redrawRow. The activity and the current user's key are shared by all
 * rows.
 */
package com.example.hmo.bns.rooms.presentation.section.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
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
import com.example.hmo.bns.rooms.presentation.explore.ExploreRoomsActivity;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomsTop3JoinRequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every request passed to loadAll, kept so the show-more button can count how many are hidden.
     */
    private final List<GroupJoinRequest> full = new ArrayList<>();
    /**
     * Rows actually shown: up to three requests, plus a null that marks the button row when more
     * than three were loaded.
     */
    private final List<GroupJoinRequest> requests = new ArrayList<>();

    public static final String TAG = "RoomsRequestsAdapter";

    private static final int INDEX_ITEM = 0;
    private static final int INDEX_BUTTON = 1;
    private static final String KEY_ROOM_ID = "Room ID";

    private final Activity activity;
    /**
     * Starts at -1 and is set to 3 by loadAll.
     */
    private int nextToShow = -1;
    /**
     * Read once in the constructor and sent with every join request this adapter creates.
     */
    private final String currentUserPrivateKey;

    public RoomsTop3JoinRequestsAdapter(Activity activity) {
        this.activity = activity;
        this.currentUserPrivateKey = User.getUser(activity, true).getPrivatekey();
    }

    /**
     * Replaces the shown rows. For example, 5 requests give rows 0 to 2 for the first three and
     * row 3 as the null button entry, so getItemCount returns 4, while 2 requests give 2 rows and
     * no button.
     */
    private void load(List<GroupJoinRequest> roomList) {
        requests.clear();

        notifyDataSetChanged();

        if (roomList.size() > 3) {
            requests.addAll(roomList.subList(0, 3));
            // null entry stands for the "show more" button
            requests.add(null);
        } else {
            requests.addAll(roomList);
        }

        notifyDataSetChanged();
    }

    /** Redraws the row of request where it sits now; none once a reload has replaced the list. */
    private void redrawRow(GroupJoinRequest request) {
        int position = requests.indexOf(request);
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the button row, and every other entry is a request row.
        return requests.get(position) == null ? INDEX_BUTTON : INDEX_ITEM;
    }

    public void loadAll(List<GroupJoinRequest> joinedList) {
        full.clear();
        full.addAll(joinedList);

        // full is filled before load runs because the button row reads full.size() when it binds.
        load(full);
        nextToShow = 3;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.bind(requests.get(position));
        } else if (holder instanceof ButtonViewHolder) {
            ButtonViewHolder viewHolder = (ButtonViewHolder) holder;
            viewHolder.bind();
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == INDEX_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rooms_embedded_room, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == INDEX_BUTTON) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rooms_embedded_button_explore, parent, false);
            return new ButtonViewHolder(view);
        }

        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    /**
     * Row for one join request: room image, title, member count, a horizontal strip of sample
     * members, and send or unsend buttons with a progress bar shown while a call is running.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final ImageView imageViewRoomImg;
        private final TextView textViewRoomName;
        private final TextView textViewRoomInfo;
        private final Button buttonSendJoinRequest;
        private final Button buttonUnSendJoinRequest;
        private final ProgressBar progressBar;
        private final RecyclerView rvRoomMembers;
        /**
         * Created once per holder and reused across binds; it is filled when TaskGetRoomMembers
         * finishes.
         */
        private final MemberDemoAdapter adapter;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.imageViewRoomImg = itemView.findViewById(R.id.imageViewIcCreateRoom);
            this.textViewRoomName = itemView.findViewById(R.id.textViewRoomName);
            this.textViewRoomInfo = itemView.findViewById(R.id.textViewRoomInfo);
            this.buttonSendJoinRequest = itemView.findViewById(R.id.buttonSendJoinRequest);
            this.buttonUnSendJoinRequest = itemView.findViewById(R.id.buttonUnSendJoinRequest);
            this.progressBar = itemView.findViewById(R.id.progressBar);
            this.rvRoomMembers = itemView.findViewById(R.id.rvRoomMembers);

            this.rvRoomMembers.setLayoutManager(new LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false));
            this.adapter = new MemberDemoAdapter();
            this.rvRoomMembers.setAdapter(adapter);
        }

        /**
         * Removes the request by its request id, which is why a sent request must carry the id set
         * after creation.
         */
        private void unsendJoinRequest(GroupJoinRequest groupJoinRequest, View view) {
            new TaskRemoveJoinRequest(groupJoinRequest)
                    .execute(groupJoinRequest.getRequestId());
        }

        private void sendJoinRequest(Group group, GroupJoinRequest groupJoinRequest, View view) {

            // Private rooms get 0 as the last RoomJoinRequest argument and every other status gets
            // 1; group id, admin and the current user's key are passed unchanged.
            final RoomJoinRequest request = (group.getGroupStatus() == GroupStatus.PRIVATE)
                    ? new RoomJoinRequest(group.getId(), group.getAdmin(), currentUserPrivateKey, 0)
                    : new RoomJoinRequest(group.getId(), group.getAdmin(), currentUserPrivateKey, 1);
            // execute() uses AsyncTask's default serial executor, so create and remove tasks from
            // all rows run one after another.
            new TaskCreateJoinRequest(groupJoinRequest).execute(request);
        }

        public void bind(GroupJoinRequest groupJoinRequest) {

            final Group group = groupJoinRequest.getGroup();

            // Members are fetched again on every bind, on the thread pool so the fetch runs
            // alongside the serial join tasks.
            new TaskGetRoomMembers(group.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            ViewUtils.hideView(progressBar);
            // Sent and accepted shows leave, sent but not accepted shows unsend, and not sent
            // shows send. Both sent cases reuse the unsend button, and only its text changes.
            if (groupJoinRequest.isSent()) {
                if (groupJoinRequest.isAccepted()) {
                    ViewUtils.hideView(buttonSendJoinRequest);
                    buttonUnSendJoinRequest.setText(context.getString(R.string.text_leave));
                    ViewUtils.showView(buttonUnSendJoinRequest);
                } else {
                    ViewUtils.hideView(buttonSendJoinRequest);
                    buttonUnSendJoinRequest.setText(context.getString(R.string.text_unsend));
                    ViewUtils.showView(buttonUnSendJoinRequest);
                }
            } else {
                ViewUtils.hideView(buttonUnSendJoinRequest);
                ViewUtils.showView(buttonSendJoinRequest);
            }

            textViewRoomName.setText(group.getTitle());
            textViewRoomInfo.setText(Utils.showNumber(context, group.getMembersTotal()));

            Glide.with(this.context)
                    .load(group.getPhoto())
                    .circleCrop()
                    .placeholder(R.drawable.ic_svg_group)
                    .into(this.imageViewRoomImg);

            // Listeners are set on every bind so the lambdas capture the request this holder now
            // shows, not one from an earlier bind.
            buttonUnSendJoinRequest.setOnClickListener(btnClicked -> unsendJoinRequest(groupJoinRequest, btnClicked));
            buttonSendJoinRequest.setOnClickListener(btnClicked -> sendJoinRequest(group, groupJoinRequest, btnClicked));
        }

        /**
         * Loads sample room members off the main thread, using the roomId field and ignoring any
         * execute arguments.
         */
        private class TaskGetRoomMembers extends AsyncTask<Integer, Void, List<User>> {

            private final int roomId;

            public TaskGetRoomMembers(int roomId) {
                this.roomId = roomId;
            }

            @Override
            protected List<User> doInBackground(Integer... params) {
                return RoomClient.getRoomDemoMembers(context, roomId);
            }

            @Override
            protected void onPostExecute(List<User> users) {
                super.onPostExecute(users);
                // users must be non-null here. An empty list hides the member strip instead of
                // showing an empty one.
                if (users.isEmpty()) {
                    ViewUtils.hideView(rvRoomMembers);
                } else {
                    ViewUtils.showView(rvRoomMembers);
                    adapter.load(users);
                }
            }
        }

        /**
         * Sends a join request off the main thread and applies the server's answer to this row's
         * request.
         */
        private class TaskCreateJoinRequest extends AsyncTask<RoomJoinRequest, Void, RoomJoinResponse> {

            private final GroupJoinRequest groupJoinRequest;

            TaskCreateJoinRequest(GroupJoinRequest groupJoinRequest) {
                this.groupJoinRequest = groupJoinRequest;
            }

            @Override
            protected RoomJoinResponse doInBackground(RoomJoinRequest... requests) {
                return RoomClient.createJoinRequest(requests[0]);
            }

            @Override
            protected void onPostExecute(RoomJoinResponse response) {
                super.onPostExecute(response);

                ViewUtils.hideView(progressBar);
                // A null response counts as failure: the progress bar is hidden and the send
                // button shown again, so the request can be retried.
                if (response != null) {
                    // For a public room the chat screen opens with the response's group id under
                    // KEY_ROOM_ID, and the request object is not updated.
                    if (groupJoinRequest.getGroup().getGroupStatus() == GroupStatus.PUBLIC) {
                        Intent intent = new Intent(activity, RoomChatMemberActivity.class);
                        intent.putExtra(KEY_ROOM_ID, response.getGroupId());
                        activity.startActivity(intent);
                    } else {
                        // Sent is true for a pending or accepted status and accepted is true only
                        // for accepted, so any other status shows the send button again after the
                        // redraw. The request id is stored so a later unsend can target it.
                        groupJoinRequest.setSent(response.getReqStatus() == RoomJoinRequestStatus.PENDING
                                || response.getReqStatus() == RoomJoinRequestStatus.ACCEPTED);
                        groupJoinRequest.setAccepted(response.getReqStatus() == RoomJoinRequestStatus.ACCEPTED);
                        groupJoinRequest.setRequestId(response.getReqId());

                        if (groupJoinRequest.getGroup().getGroupStatus() == GroupStatus.PUBLIC) {
                            Group group = groupJoinRequest.getGroup();
                            group.setMembersNumber(group.getMembersTotal() + 1);
                            groupJoinRequest.setGroup(group);
                        }

                        redrawRow(groupJoinRequest);
                    }
                } else {
                    ViewUtils.showView(buttonSendJoinRequest);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both buttons stay hidden while the call runs, so a second tap cannot start a
                // second task for the same row.
                ViewUtils.hideView(buttonSendJoinRequest, buttonUnSendJoinRequest);
                ViewUtils.showView(progressBar);
            }
        }

        /**
         * Removes a join request off the main thread; doInBackground uses only the first id
         * passed.
         */
        private class TaskRemoveJoinRequest extends AsyncTask<Integer, Void, Boolean> {

            private final GroupJoinRequest groupJoinRequest;

            TaskRemoveJoinRequest(GroupJoinRequest groupJoinRequest) {
                this.groupJoinRequest = groupJoinRequest;
            }

            @Override
            protected Boolean doInBackground(Integer... requestIds) {
                return RoomClient.removeJoinRequest(requestIds[0]);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                ViewUtils.hideView(progressBar);
                // Unboxes the result, so removeJoinRequest must not return null. On failure the
                // unsend button is shown again.
                if (success) {
                    // Clearing both flags makes the redraw show the send button again.
                    groupJoinRequest.setSent(false);
                    groupJoinRequest.setAccepted(false);

                    // Only public rooms lower their member count; for example, a total of 10
                    // becomes 9, and the changed group is stored back on the request.
                    if (groupJoinRequest.getGroup().getGroupStatus() == GroupStatus.PUBLIC) {
                        Group group = groupJoinRequest.getGroup();
                        group.setMembersNumber(group.getMembersTotal() - 1);
                        groupJoinRequest.setGroup(group);
                    }

                    redrawRow(groupJoinRequest);
                } else {
                    ViewUtils.showView(buttonUnSendJoinRequest);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(buttonSendJoinRequest, buttonUnSendJoinRequest);
                ViewUtils.showView(progressBar);
            }
        }
    }

    /**
     * Trailing row whose button opens the explore screen and reports how many requests are not
     * shown.
     */
    protected class ButtonViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final Button buttonExplore;

        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.buttonExplore = itemView.findViewById(R.id.buttonExplore);
            buttonExplore.setOnClickListener(btnClicked -> openExploreRooms(btnClicked));
        }

        private void openExploreRooms(View view) {
            activity.startActivity(new Intent(activity, ExploreRoomsActivity.class));
        }

        public void bind() {

            // The button shows only when requests holds more than three entries, which load
            // produces only by adding the null entry. For example, loadAll with 7 requests gives 4
            // rows and a button text built from 7 - 3 = 4.
            if (requests.isEmpty()) {
                ViewUtils.hideView(buttonExplore);
            } else {
                if (requests.size() <= 3) {
                    ViewUtils.hideView(buttonExplore);
                } else {
                    ViewUtils.showView(buttonExplore);
                    buttonExplore.setText(activity.getResources()
                            .getString(R.string.text_show_more, full.size() - 3));
                }
            }
        }
    }
}
