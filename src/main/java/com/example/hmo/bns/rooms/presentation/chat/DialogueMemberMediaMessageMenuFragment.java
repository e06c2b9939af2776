/*
 * Shows a bottom-sheet menu for a media message in a room chat: a reply row for everyone, and a
 * delete row only when the admin flag is set. newInstance puts the message and the flag in the
 * arguments, and onCreate reads them back. onCreateView finds the list, onViewCreated fills it
 * through SheetMenuAdapter, and onStart expands the sheet. A tapped row becomes a call on the
 * matching listener with the message id, after which the sheet dismisses itself. The listeners
 * live only in fields set by the caller, not in the arguments.
 */
package com.example.hmo.bns.rooms.presentation.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.common.SheetMenuAdapter;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.MenuItem;
import com.example.hmo.bns.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class DialogueMemberMediaMessageMenuFragment extends BottomSheetDialogFragment {

    public interface OnReplayMessageListener{
        void onReplay(int id);
    }

    public interface OnDeleteMessageListener {
        void onDelete(int id);
    }

    public static final String TAG = "DialogueMemberMediaMessageMenuFragment";
    public static final String KEY_ROOM_ID   = "Room ID";

    /**
     * Row ids local to this menu; they only need to differ from each other so handleMenuItem can
     * tell the rows apart.
     */
    private static class id {

        public static final int action_replay = 1;
        public static final int action_delete = 2;
    }

    private RecyclerView recyclerView;
    private GroupMessage message;
    private OnReplayMessageListener onReplayMessageListener ;
    private OnDeleteMessageListener onDeleteMessageListener;
    private boolean isAdmin;

    /**
     * A row whose listener has not been set, or an unknown id, returns early and leaves the sheet
     * open; only a delivered call reaches dismiss.
     */
    private void handleMenuItem(MenuItem item) {

        if (item.getId() == id.action_replay) {
            if (onReplayMessageListener == null) {
                return;
            }
            onReplayMessageListener.onReplay(message.getId());
        }
        else if (item.getId() == id.action_delete) {
            if (onDeleteMessageListener == null) {
                return;
            }
            onDeleteMessageListener.onDelete(message.getId());
        }
        else {
            return;
        }

        dismiss();
    }
    private List<MenuItem> getItems() {

        // Reply is always the first row and delete is appended after it, so the list from Utils.of
        // must accept additions.
        List<MenuItem> items = Utils.of(
                new MenuItem(id.action_replay, getString(R.string.text_replay),
                        getString(R.string.text_replay_messagetext), R.drawable.ic_reply)
        );

        if(isAdmin) {
            items.add(new MenuItem(id.action_delete, getString(R.string.text_delete),
                    getString(R.string.text_delete_messagetext), R.drawable.ic_svg_delete));
        }

        return items;

    }
    public static DialogueMemberMediaMessageMenuFragment newInstance(GroupMessage message, boolean isAdmin) {

        DialogueMemberMediaMessageMenuFragment fragment = new DialogueMemberMediaMessageMenuFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        // The flag is stored under the key "adminId" and read back with getBoolean in onCreate, so
        // both sides must use the same key.
        bundle.putSerializable("adminId", isAdmin);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance; without arguments, getArguments returns
        // null and this line throws.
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

        // The fragment view's parent is the bottom-sheet container. Expanding it shows every row
        // at once instead of a partly visible sheet.
        BottomSheetBehavior.from(((View) requireView().getParent())).setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        SheetMenuAdapter adapter = new SheetMenuAdapter(getItems(), this::handleMenuItem);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        this.recyclerView.setAdapter(adapter);
    }

    public void setOnDeleteMessageListener(OnDeleteMessageListener onDeleteMessageListener) {
        this.onDeleteMessageListener = onDeleteMessageListener;
    }
    public void setOnReplayMessageListener(OnReplayMessageListener onReplayMessageListener) {
        this.onReplayMessageListener = onReplayMessageListener;
    }
}
