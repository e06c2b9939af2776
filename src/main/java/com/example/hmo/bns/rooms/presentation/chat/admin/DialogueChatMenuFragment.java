/*
 * Bottom-sheet menu of room actions for a room chat screen: edit, manage, share, invite, and two
 * notification toggles. newInstance stores the room id in the arguments and onCreate reads it
 * back. onCreateView finds the list, and onViewCreated fills it from getItems and routes taps to
 * handleRoomMenuItem. The toggle rows take their icon and text from DBS flags for the room, read
 * when the view is built. Navigation rows start an activity with the room id under KEY_ROOM_ID and
 * leave the sheet open, while toggles and share act and then dismiss it.
 */
package com.example.hmo.bns.rooms.presentation.chat.admin;

import android.content.Intent;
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
import com.example.hmo.bns.rooms.common.SheetMenuAdapter;
import com.example.hmo.bns.rooms.data.RoomsPreference;
import com.example.hmo.bns.rooms.model.MenuItem;
import com.example.hmo.bns.rooms.presentation.chat.ShareRoom;
import com.example.hmo.bns.rooms.presentation.form.update.RoomUpdateActivity;
import com.example.hmo.bns.rooms.presentation.manager.group.ManageRoomActivity;
import com.example.hmo.bns.rooms.presentation.manager.invites.InviteFriendsActivity;
import com.example.hmo.bns.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class DialogueChatMenuFragment extends BottomSheetDialogFragment {

    public static final String TAG = "DialogueChatMenuFragment";
    /**
     * Key for the room id in this fragment's arguments and in the Intent extras handed to the
     * activities it starts.
     */
    public static final String KEY_ROOM_ID = "Room ID";

    private RecyclerView recyclerView;
    private RoomsPreference roomsPreference;

    private int roomId;

    /**
     * Local action ids for the rows; handleRoomMenuItem matches item.getId() against them, so each
     * value must stay distinct.
     */
    private static class id {
        public static final int action_edit = 1;
        public static final int action_mute = 2;
        public static final int action_disable = 3;
        public static final int action_manage = 4;
        public static final int action_invite = 5;
        public static final int action_share = 6;
    }

    /**
     * Builds six rows on each call; only the two toggle rows vary, picking icon, title and
     * description from DBS flags for roomId at that moment.
     */
    private List<MenuItem> getItems() {
        // Unmute strings are the default and are replaced when isRoomNotificationsMuted returns
        // false, e.g. false yields ic_mute_24 with the mute title and description.
        int iconToggleNotificationSound = R.drawable.ic_unmute_24;
        String titleToggleNotificationSound = getString(R.string.text_menu_title_unmuteroom);
        String descToggleNotificationSound = getString(R.string.text_menu_desc_unmuteroom);
        if (!DBS.isRoomNotificationsMuted(roomId)) {
            iconToggleNotificationSound = R.drawable.ic_mute_24;
            titleToggleNotificationSound = getString(R.string.text_menu_title_muteroom);
            descToggleNotificationSound = getString(R.string.text_menu_desc_muteroom);
        }

        // Same pattern with the test inverted: the disable strings stay unless
        // isRoomNotificationsDisabled returns true, which switches to ic_bell_24 and the enable
        // strings.
        int iconToggleNotifications = R.drawable.ic_bell_slash_24;
        String titleToggleNotifications = getString(R.string.text_menu_title_disableroom);
        String descToggleNotifications = getString(R.string.text_menu_desc_disableroom);
        if (DBS.isRoomNotificationsDisabled(roomId)) {
            iconToggleNotifications = R.drawable.ic_bell_24;
            titleToggleNotifications = getString(R.string.text_menu_title_enableroom);
            descToggleNotifications = getString(R.string.text_menu_desc_enableroom);
        }

        return Utils.of(
                new MenuItem(id.action_edit,
                        getString(R.string.text_menu_title_editroom),
                        getString(R.string.text_menu_desc_editroom),
                        R.drawable.ic_svg_edit),
                new MenuItem(id.action_manage,
                        getString(R.string.text_menu_title_roommanage),
                        getString(R.string.text_menu_desc_roommanage), R.drawable.ic_svg_rooms),
                new MenuItem(id.action_share, getString(R.string.share), getString(R.string.share_desc), R.drawable.ic_share_msg),
                new MenuItem(id.action_invite,
                        getString(R.string.text_menu_title_invite),
                        getString(R.string.text_menu_desc_invite),
                        R.drawable.ic_round_person_add),
                new MenuItem(id.action_mute,
                        titleToggleNotificationSound,
                        descToggleNotificationSound,
                        iconToggleNotificationSound),
                new MenuItem(id.action_disable,
                        titleToggleNotifications,
                        descToggleNotifications,
                        iconToggleNotifications)
        );
    }

    /**
     * Creates the fragment with the room id in its arguments; onCreate calls
     * getArguments().getInt, which throws if the fragment was built without arguments.
     */
    public static DialogueChatMenuFragment newInstance(int roomId) {
        Bundle args = new Bundle();
        args.putInt(KEY_ROOM_ID, roomId);
        DialogueChatMenuFragment fragment = new DialogueChatMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dispatches a tapped row by id; only the toggle and share branches reach the dismiss() at the
     * end.
     */
    private void handleRoomMenuItem(MenuItem item) {
        final int action = item.getId();

        if (action == id.action_edit) {
            Intent intent = new Intent(requireActivity(), RoomUpdateActivity.class);

            intent.putExtra(KEY_ROOM_ID, roomId);
            startActivity(intent);

            // Navigation rows return before dismiss(), so the sheet stays open behind the started
            // activity.
            return;

        } else if (action == id.action_manage) {
            Intent intent = new Intent(requireActivity(), ManageRoomActivity.class);

            intent.putExtra(KEY_ROOM_ID, roomId);
            startActivity(intent);

            return;

        } else if (action == id.action_invite) {
            Intent intent = new Intent(requireActivity(), InviteFriendsActivity.class);

            intent.putExtra(KEY_ROOM_ID, roomId);
            startActivity(intent);

            return;

        } else if (action == id.action_mute) {
            // Rows are built only once in onViewCreated, so dismissing after a toggle keeps an
            // outdated label from staying on screen; reopening rebuilds it.
            DBS.toggleRoomsMessagesNotificationsSound(roomId);
        } else if (action == id.action_disable) {
            DBS.toggleRoomsMessagesNotifications(roomId);
        } else if (action == id.action_share) {
            ShareRoom.shareRoom(requireActivity(), roomId);
        } else {
            // Unknown ids do nothing and keep the sheet open.
            return;
        }

        this.dismiss();
    }

    /**
     * Runs before onCreateView and onViewCreated, so roomId is already set when getItems reads it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init data

        roomId = getArguments().getInt(KEY_ROOM_ID);
        roomsPreference = RoomsPreference.getInstance(requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the RecyclerView reference is kept here; onViewCreated fills it after this view is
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

        // Items are computed once here, so toggle labels show the state at view creation; taps
        // reach handleRoomMenuItem through the method reference.
        final SheetMenuAdapter adapter = new SheetMenuAdapter(getItems(), this::handleRoomMenuItem);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
    }
}
