/*
 * Shows a bottom-sheet menu for a text message in a room chat, offering reply, copy, share,
 * transfert and report to everyone, plus delete when the admin flag is set. The arguments carry
 * the message and the flag from newInstance into onCreate. onViewCreated fills the list through
 * SheetMenuAdapter, and onStart expands the sheet. handleMenuItem performs copy, share, report and
 * transfert itself, while reply and delete are handed, with the message id, to listeners the
 * caller sets.
 */
package com.example.hmo.bns.rooms.presentation.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.pop_list_friends;
import com.example.hmo.bns.rooms.common.SheetMenuAdapter;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.MenuItem;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class DialogueMemberTextMessageMenuFragment extends BottomSheetDialogFragment {

    public interface OnReplayMessageListener {
        void onReplay(int id);
    }

    public interface OnDeleteMessageListener {
        void onDelete(int id);
    }

    public static final String TAG = "DialogueMemberTextMessageMenuFragment";
    public static final String KEY_ROOM_ID = "Room ID";

    /**
     * Row ids are local to this menu and only need to be distinct; getItems, not this order, sets
     * the display order.
     */
    private static class id {

        public static final int action_copy     = 1;
        public static final int action_share    = 2;
        public static final int action_report   = 3;
        public static final int action_transfert = 4;
        public static final int action_delete   = 5;
        public static final int action_replay  = 6;


    }

    private RecyclerView recyclerView;
    private GroupMessage message;
    private OnReplayMessageListener onReplayMessageListener ;
    private OnDeleteMessageListener onDeleteMessageListener;
    private boolean isAdmin;

    /**
     * Each handled action ends in dismiss. Delete or reply with no listener set, and any unknown
     * id, return early and keep the sheet open.
     */
    private void handleMenuItem(MenuItem item) {
        // The confirmation toast is shown before RoomClient.ReportRoomMessage is called, so it
        // does not depend on that call's result.
        if (item.getId() == id.action_report) {

            Tools.showToast(getActivity().getResources().getString(R.string.report_ads_recieved), getActivity());
            RoomClient.ReportRoomMessage(getActivity(), message);

        }
        else if (item.getId() == id.action_copy) {
            // copyText shows the success toast itself, once the text is copied.
            copyText(message.getTextMessage());

        }else if (item.getId() == id.action_share) {

            shareMessage(message.getTextMessage());

        }else if (item.getId() == id.action_transfert) {

            // Opens the friends-list popup on the activity's framework fragment manager, with the
            // current user and this message as a room-message item. An exception, for example from
            // User.getUser, silently skips the popup, and the sheet is still dismissed.
            try {
                User user = User.getUser(getActivity(), true);

                pop_list_friends pop = new pop_list_friends();
                pop.user = user;
                pop.type = pop_list_friends.TYPE_ROOM_MESSAGE;
                pop.roommessage = message;
                pop.show(getActivity().getFragmentManager(), "");

            } catch (Exception ex) {

            }

        }else if (item.getId() == id.action_delete) {
            if (onDeleteMessageListener == null) {
                return;
            }
            onDeleteMessageListener.onDelete(message.getId());
        } else if (item.getId() == id.action_replay) {
            if (onReplayMessageListener == null) {
                return;
            }
            onReplayMessageListener.onReplay(message.getId());
        } else {
            return;
        }

        dismiss();
    }

    private List<MenuItem> getItems() {

        // Display order is replay, copy, share, transfert, report, with delete appended last for
        // admins; add needs the list from Utils.of to accept additions.
        List<MenuItem> items = Utils.of(
                new MenuItem(id.action_replay, getString(R.string.text_replay),
                        getString(R.string.text_replay_messagetext), R.drawable.ic_reply),
                new MenuItem(id.action_copy, getString(R.string.text_copy),
                        getString(R.string.text_copy_messagetext), R.drawable.ic_copy),
                new MenuItem(id.action_share, getString(R.string.share),
                        getString(R.string.text_share_messagetext), R.drawable.ic_share_msg),
                new MenuItem(id.action_transfert, getString(R.string.transfert),
                        getString(R.string.text_transfert_message), R.drawable.ic_transfert  ),
                new MenuItem(id.action_report, getString(R.string.report),
                        getString(R.string.text_report_message), R.drawable.ic_report)

        );

        if(isAdmin) {
            items.add(new MenuItem(id.action_delete, getString(R.string.text_delete),
                    getString(R.string.text_delete_messagetext), R.drawable.ic_svg_delete));
        }

        return items;

    }
    public static DialogueMemberTextMessageMenuFragment newInstance(GroupMessage message, boolean isAdmin) {

        DialogueMemberTextMessageMenuFragment fragment = new DialogueMemberTextMessageMenuFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        // The admin flag goes under "adminId" and onCreate reads it with getBoolean, so both sides
        // must share that key.
        bundle.putSerializable("adminId", isAdmin);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requires arguments from newInstance; with none, getArguments returns null and this line
        // throws.
        this.message = (GroupMessage) getArguments().getSerializable("message");
        this.isAdmin = getArguments().getBoolean("adminId");
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rooms_fragment_dialogue_menu_room_chat, container, false);
        this.recyclerView = view.findViewById(R.id.rvMenuChat);

        return view;
    }
    @Override
    public void onStart() {
        super.onStart();

        // Expands the sheet so every row shows without first dragging it up.
        BottomSheetBehavior.from(((View) requireView().getParent())).setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        SheetMenuAdapter adapter = new SheetMenuAdapter(getItems(), this::handleMenuItem);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * Listeners live only in these fields, not in the arguments, and must be set before a row is
     * tapped.
     */
    public void setOnDeleteMessageListener(OnDeleteMessageListener onDeleteMessageListener) {
        this.onDeleteMessageListener = onDeleteMessageListener;
    }
    public void setOnReplayMessageListener(OnReplayMessageListener onReplayMessageListener) {
        this.onReplayMessageListener = onReplayMessageListener;
    }

    /**
     * The success toast follows setPrimaryClip, so it appears only if copying succeeded. Any
     * exception, such as no activity being attached, is swallowed without a message.
     */
    private void copyText(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The label "label" only describes the clip; the pasted content is the text.
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
            Tools.showToast(getActivity().getResources().getString(R.string.success), getActivity());
        } catch (Exception ex) {

        }
    }
    /**
     * Sends the text as plain text through the system chooser. If starting it fails, the error is
     * swallowed and handleMenuItem still dismisses the sheet.
     */
    private void shareMessage(String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            getActivity().startActivity(Intent.createChooser(sendIntent, getActivity().getResources().getString(R.string.share)));
        } catch (Exception ex) {

        }
    }
}
