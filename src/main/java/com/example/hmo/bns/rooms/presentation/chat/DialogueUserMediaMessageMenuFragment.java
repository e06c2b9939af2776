/*
 * Shows a bottom-sheet menu for a media message with a single delete row, shown to every caller
 * because newInstance takes no admin flag. newInstance stores the message in the arguments and
 * onCreate reads it. onViewCreated fills the list through SheetMenuAdapter, and onStart expands
 * the sheet. Tapping delete passes the message id to the listener set by
 * setOnDeleteMessageListener and then dismisses the sheet.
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

public class DialogueUserMediaMessageMenuFragment extends BottomSheetDialogFragment {

    public interface OnDeleteMessageListener {
        void onDelete(int id);
    }

    public static final String TAG = "DialogueUserMediaMessageMenuFragment";
    public static final String KEY_ID_MESSAGE   = "KEY ID MESSAGE";

    private static class id {

        /**
         * The only row id here; handleMenuItem ignores any other.
         */
        public static final int action_delete = 1;
    }

    private RecyclerView recyclerView;
    private GroupMessage message;
    private OnDeleteMessageListener onDeleteMessageListener;

    /**
     * dismiss is reached only after the delete listener has been called. With no listener, or any
     * other id, the tap is ignored and the sheet stays open.
     */
    private void handleMenuItem(MenuItem item) {

         if (item.getId() == id.action_delete) {
            if (onDeleteMessageListener == null) {
                return;
            }
            onDeleteMessageListener.onDelete(message.getId());
            dismiss();
        }

    }
    private List<MenuItem> getItems() {

        // One-element list holding the delete row with its title, subtitle and icon.
        List<MenuItem> items = Utils.of(
                new MenuItem(id.action_delete, getString(R.string.text_delete),
                        getString(R.string.text_delete_messagetext), R.drawable.ic_svg_delete));


        return items;

    }
    public static DialogueUserMediaMessageMenuFragment newInstance(GroupMessage message) {

        DialogueUserMediaMessageMenuFragment fragment = new DialogueUserMediaMessageMenuFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requires arguments from newInstance; with none, getArguments returns null and this line
        // throws.
        this.message = (GroupMessage) getArguments().getSerializable("message");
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

        // Expands the bottom-sheet container, the parent of this fragment's view, so the row shows
        // without dragging.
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
     * Held only in a field, so the caller must set it after creation; until then, taps on delete
     * do nothing.
     */
    public void setOnDeleteMessageListener(OnDeleteMessageListener onDeleteListener) {
        this.onDeleteMessageListener = onDeleteListener;
    }
    
}
