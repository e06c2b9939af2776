/*
 * Bottom-sheet menu of room actions for a member chat screen: share, invite, members list, two
 * notification toggles, report and leave. newInstance puts the room id into the arguments,
 * onCreate reads it, and onViewCreated builds rows with getItems and sends taps to
 * handleMemberMenuItem. Leaving first shows a confirmation dialog whose positive button starts
 * TaskRemoveUser on a background thread. When that call returns true, the hosting activity's
 * onBackPressed is called. Navigation rows and leave keep the sheet open, while toggles, report
 * and share dismiss it.
 */
package com.example.hmo.bns.rooms.presentation.chat.member;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.common.SheetMenuAdapter;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.data.RoomsPreference;
import com.example.hmo.bns.rooms.model.MenuItem;
import com.example.hmo.bns.rooms.presentation.chat.ShareRoom;
import com.example.hmo.bns.rooms.presentation.manager.invites.InviteFriendsActivity;
import com.example.hmo.bns.rooms.presentation.members.RoomMembersActivity;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class DialogueChatMemberMenuFragment extends BottomSheetDialogFragment {

    public static final String TAG = "DialogueChatMemberMenuFragment";
    /**
     * Key for the room id in the fragment arguments and in the Intent extras passed to
     * InviteFriendsActivity and RoomMembersActivity.
     */
    public static final String KEY_ROOM_ID = "Room ID";

    private RecyclerView recyclerView;
    private int roomId;

    /**
     * Local action ids matched by handleMemberMenuItem against item.getId(); each value must stay
     * distinct.
     */
    private static class id {
        public static final int action_report = 1;
        public static final int action_mute = 2;
        public static final int action_disable = 3;
        public static final int action_invite = 4;
        public static final int action_members = 5;
        public static final int action_leave = 6;
        public static final int action_share = 7;
    }

    /**
     * Builds seven rows on each call; only the sound and notification rows change, based on DBS
     * flags for roomId read at this moment.
     */
    private List<MenuItem> getItems() {
        int iconToggleNotificationSound = R.drawable.ic_unmute_24;
        String titleToggleNotificationSound = getString(R.string.text_menu_title_unmuteroom);
        String descToggleNotificationSound = getString(R.string.text_menu_desc_unmuteroom);
        // Unmute strings are the default; a false result from isRoomNotificationsMuted swaps in
        // ic_mute_24 and the mute title and description.
        if (!DBS.isRoomNotificationsMuted(roomId)) {
            iconToggleNotificationSound = R.drawable.ic_mute_24;
            titleToggleNotificationSound = getString(R.string.text_menu_title_muteroom);
            descToggleNotificationSound = getString(R.string.text_menu_desc_muteroom);
        }

        int iconToggleNotifications = R.drawable.ic_bell_slash_24;
        String titleToggleNotifications = getString(R.string.text_menu_title_disableroom);
        String descToggleNotifications = getString(R.string.text_menu_desc_disableroom);
        // The disable strings stay unless isRoomNotificationsDisabled returns true, which switches
        // to ic_bell_24 and the enable strings.
        if (DBS.isRoomNotificationsDisabled(roomId)) {
            iconToggleNotifications = R.drawable.ic_bell_24;
            titleToggleNotifications = getString(R.string.text_menu_title_enableroom);
            descToggleNotifications = getString(R.string.text_menu_desc_enableroom);
        }

        return Utils.of(
                new MenuItem(id.action_share,
                        getString(R.string.share),
                        getString(R.string.share_desc),
                        R.drawable.ic_share_msg),

                new MenuItem(id.action_invite,
                        getString(R.string.text_menu_title_invite),
                        getString(R.string.text_menu_desc_invite),
                        R.drawable.ic_round_person_add),

                new MenuItem(id.action_members,
                        getString(R.string.text_menu_title_members),
                        getString(R.string.text_menu_desc_members),
                        R.drawable.ic_svg_rooms),

                new MenuItem(id.action_mute,
                        titleToggleNotificationSound,
                        descToggleNotificationSound,
                        iconToggleNotificationSound),

                new MenuItem(id.action_disable,
                        titleToggleNotifications,
                        descToggleNotifications,
                        iconToggleNotifications),

                new MenuItem(id.action_report,
                        getString(R.string.report),
                        getString(R.string.report), R.drawable.ic_report),

                new MenuItem(id.action_leave,
                        getString(R.string.text_menu_title_leaveroom),
                        getString(R.string.text_menu_desc_leaveroom), R.drawable.ic_svg_exit)
        );
    }

    /**
     * Creates the fragment with the room id in its arguments, which onCreate needs, since
     * getArguments().getInt throws when arguments are absent.
     */
    public static DialogueChatMemberMenuFragment newInstance(int roomId) {
        Bundle args = new Bundle();
        args.putInt(KEY_ROOM_ID, roomId);

        DialogueChatMemberMenuFragment fragment = new DialogueChatMemberMenuFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Signature matches DialogInterface.OnClickListener so it can be passed as
     * this::removeUserFromRoom. THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks
     * instead of queuing it on the serial default executor. requireActivity() throws if the
     * fragment is detached when the button is pressed.
     */
    private void removeUserFromRoom(DialogInterface dialog, int which) {
        new TaskRemoveUser(requireActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Inner, non-static class, so doInBackground reads roomId from the fragment.
     */
    private class TaskRemoveUser extends AsyncTask<Void, Void, Boolean> {

        /**
         * Captured on the main thread at construction and used for both the user lookup and the
         * back navigation after the call.
         */
        private final Activity activity;

        private TaskRemoveUser( Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs off the main thread; the stored activity is used because getActivity() may be
            // null here once the fragment is detached.
            return RoomClient.leaveRoom(roomId, User.getUser(activity, true).getPrivatekey());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Only a true result goes back; on false the screen stays as it is and no message is
            // shown.
            if (success) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Dispatches a tapped row by id; only the toggle, report and share branches reach the
     * dismiss() at the end.
     */
    private void handleMemberMenuItem(MenuItem item) {
        final int action = item.getId();

        if (action == id.action_leave) {
            // This only opens the confirmation; removal happens in removeUserFromRoom if the
            // positive button is pressed, and the return skips dismiss() so the sheet stays open.
            new MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(getString(R.string.title_leave_confirm))
                    .setMessage(getString(R.string.message_leave_confirm))
                    .setNeutralButton(getString(R.string.text_cancel), (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(getString(R.string.text_leave), this::removeUserFromRoom)
                    .show();

            return;

        } else if (action == id.action_mute) {
            DBS.toggleRoomsMessagesNotificationsSound(roomId);
        } else if (action == id.action_disable) {
            DBS.toggleRoomsMessagesNotifications(roomId);
        } else if(action == id.action_report)
        {
            // The toast is shown before ReportRoom is called, so it appears regardless of what
            // that call does.
            Tools.showToast(getActivity().getResources().getString(R.string.report_ads_recieved), getActivity());
            RoomClient.ReportRoom(getActivity(), roomId);
        }
        else if (action == id.action_invite) {
            Intent intent = new Intent(requireActivity(), InviteFriendsActivity.class);

            intent.putExtra(KEY_ROOM_ID, roomId);
            startActivity(intent);

            // Navigation rows return early and leave the sheet open behind the started activity.
            return;

        }
        else if (action == id.action_share) {
            ShareRoom.shareRoom(requireActivity(), roomId);
        } else if (action == id.action_members) {
            Intent intent = new Intent(requireActivity(), RoomMembersActivity.class);

            intent.putExtra(KEY_ROOM_ID, roomId);
            startActivity(intent);

            return;
        } else {
            // Unknown ids do nothing and keep the sheet open.
            return;
        }

        // Rows are built once in onViewCreated, so dismissing after a toggle avoids leaving an
        // outdated label visible; reopening rebuilds them.
        this.dismiss();
    }

    /**
     * Runs before onCreateView and onViewCreated, so roomId is set before getItems and the menu
     * actions use it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init data

        User.getUser(getContext(), true).getId();
        roomId = getArguments().getInt(KEY_ROOM_ID);
        RoomsPreference.getInstance(requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the RecyclerView reference is kept; onViewCreated fills it after this view is
        // returned.
        View view = inflater.inflate(R.layout.rooms_fragment_dialogue_menu_room_chat, container, false);
        // Init view

        recyclerView = view.findViewById(R.id.rvMenuChat);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireView() throws if no view was created; BottomSheetBehavior.from throws
        // IllegalArgumentException unless the parent's layout params carry a BottomSheetBehavior.
        final View view = requireView();

        // show the whole bottom sheet instead of only half of it
        final BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Items are computed once per view, so toggle labels show the state at creation; taps
        // reach handleMemberMenuItem through the method reference.
        final SheetMenuAdapter adapter = new SheetMenuAdapter(getItems(), this::handleMemberMenuItem);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
    }
}
