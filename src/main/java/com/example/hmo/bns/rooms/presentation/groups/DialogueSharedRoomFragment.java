/*
 * Shows a shared room in a bottom sheet and lets the current user ask to join it. newInstance puts
 * the room id in the arguments, and onCreate reads it back together with the user's private key.
 * onViewCreated starts TaskGetRoomData, whose result fills the photo, name and status line and
 * wires the join button. A click starts TaskCreateJoinRequest, whose answer either opens the
 * member chat or closes the sheet. Both tasks check isAdded() before touching the views, because
 * the sheet can close while a request is still running.
 */
package com.example.hmo.bns.rooms.presentation.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.rooms.model.GroupStatus;
import com.example.hmo.bns.rooms.model.RoomJoinRequest;
import com.example.hmo.bns.rooms.model.RoomJoinResponse;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DialogueSharedRoomFragment extends BottomSheetDialogFragment {

    private int roomId;
    /**
     * Stays empty until onCreate runs; it is then sent inside every join request this sheet
     * builds.
     */
    private String currentUserPrivateKey = "";

    public static final String TAG = DialogueSharedRoomFragment.class.getSimpleName();
    /**
     * Used both as the argument key and as the extra key for RoomChatMemberActivity.
     * ManageGroupsActivity uses the same "Room ID" string, so the chat screens read one key.
     */
    public static final String KEY_ROOM_ID = "Room ID";

    private ImageView imageViewRoomPic;
    private TextView textViewRoomName;
    private TextView textViewGroupInfo;
    private Button buttonJoin;

    /**
     * Creating the fragment any other way leaves getArguments() null, and the getInt call in
     * onCreate then throws a NullPointerException.
     */
    public static DialogueSharedRoomFragment newInstance(int roomId) {
        DialogueSharedRoomFragment fragment = new DialogueSharedRoomFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roomId = getArguments().getInt(KEY_ROOM_ID);
        currentUserPrivateKey = User.getUser(requireContext(), true).getPrivatekey();


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rooms_fragment_room_shared_page, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        View view = requireView();
        // The sheet's container is the parent of the inflated view, and it exists only once the
        // view is attached. That is why this runs in onStart, so the sheet opens fully expanded
        // instead of at its peek height.
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewRoomName = view.findViewById(R.id.textViewRoomName);
        imageViewRoomPic = view.findViewById(R.id.imageViewRoomPic);
        buttonJoin = view.findViewById(R.id.buttonJoin);
        textViewGroupInfo = view.findViewById(R.id.textViewRoomInfo);

        // Running on the thread pool keeps this fetch from queuing behind other AsyncTasks on the
        // default serial executor.
        new TaskGetRoomData(roomId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class TaskCreateJoinRequest extends AsyncTask<RoomJoinRequest, Void, RoomJoinResponse> {

        /**
         * Kept so onPostExecute can choose what to do from the group's status after the request
         * returns.
         */
        private final Group group;

        TaskCreateJoinRequest(Group group) {
            this.group = group;
        }

        @Override
        protected RoomJoinResponse doInBackground(RoomJoinRequest... args) {
            // Only the first request passed to execute is sent.
            return RoomClient.createJoinRequest(args[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(RoomJoinResponse response) {
            super.onPostExecute(response);

            // A sheet closed before the answer came has nothing left to open or close.
            if (response != null && isAdded()) {
                if (group.getGroupStatus() == GroupStatus.PUBLIC) {
                    Intent intent = new Intent(getActivity(), RoomChatMemberActivity.class);
                    // The chat is opened with the group id from the response, not with the roomId
                    // this sheet was created for.
                    intent.putExtra(KEY_ROOM_ID, response.getGroupId());
                    requireActivity().startActivity(intent);
                } else {
                    // For any status other than PUBLIC, the sheet simply closes and no screen
                    // opens.
                    dismiss();
                }
            }
        }
    }

    private class TaskGetRoomData extends AsyncTask<Void, Void, Group> {

        private final int roomId;

        public TaskGetRoomData(int roomId) {
            this.roomId = roomId;
        }

        private void sendJoinRequest(Group group, View view) {
            RoomJoinRequest request;

            // The fourth argument is 0 for PRIVATE groups and 1 for every other status.
            if (group.getGroupStatus() == GroupStatus.PRIVATE) {
                request = new RoomJoinRequest(group.getId(), group.getAdmin(), currentUserPrivateKey, 0);
            } else {
                request = new RoomJoinRequest(group.getId(), group.getAdmin(), currentUserPrivateKey, 1);
            }
            // Uses the default serial executor, and each click on the button builds and sends
            // another request.
            new TaskCreateJoinRequest(group).execute(request);
        }

        @Override
        protected Group doInBackground(Void... args) {
            return RoomClient.getRoomById(roomId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);

            // The sheet may have been closed while the room was fetched; then nothing is shown.
            if (!isAdded()) {
                return;
            }
            if (group != null) {
                ViewUtils.showView(buttonJoin);
                // The button is shown and wired only after the room has loaded, and the lambda
                // captures that loaded group.
                buttonJoin.setOnClickListener(view -> sendJoinRequest(group, view));

                // A Glide failure is swallowed and the image keeps its layout default.
                try {
                    Glide.with(requireContext())
                            .load(group.getPhoto())
                            .circleCrop()
                            .placeholder(R.drawable.ic_svg_group)
                            .error(R.drawable.ic_svg_group)
                            .into(imageViewRoomPic);
                } catch (Exception ignore) {
                }

                textViewRoomName.setText(group.getTitle());
                // Produces "<status text> - <member count>", where the count is formatted by
                // Utils.showNumber and the status text comes from GroupStatus.toString.
                String groupInfo = String.format("%s - %s",
                        group.getGroupStatus().toString(getActivity()),
                        Utils.showNumber(requireActivity(), group.getMembersTotal())
                );
                textViewGroupInfo.setText(groupInfo);
            } else {
                // A null group is treated as a failed fetch, and the name, photo and info views
                // are left untouched.
                Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
