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
import com.example.hmo.bns.rooms.common.SheetMenuAdapter;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.rooms.model.MenuItem;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom-sheet menu for the user's own text or link message: copy, share and delete.
 */
public class DialogueUserTextMessageMenuFragment extends BottomSheetDialogFragment {

    public interface OnDeleteMessageListener {
        void onDelete(int id);
    }

    private static class id {
        public static final int action_copy = 1;
        public static final int action_share = 2;
        public static final int action_delete = 3;
    }

    private RecyclerView recyclerView;
    private GroupMessage message;
    private OnDeleteMessageListener onDeleteMessageListener;

    public static DialogueUserTextMessageMenuFragment newInstance(GroupMessage message) {
        DialogueUserTextMessageMenuFragment fragment = new DialogueUserTextMessageMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnDeleteMessageListener(OnDeleteMessageListener onDeleteMessageListener) {
        this.onDeleteMessageListener = onDeleteMessageListener;
    }

    private void handleMenuItem(MenuItem item) {
        if (item.getId() == id.action_copy) {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("label", message.getTextMessage()));
            Tools.showToast(getString(R.string.success), requireActivity());
        } else if (item.getId() == id.action_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message.getTextMessage());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        } else if (item.getId() == id.action_delete) {
            if (onDeleteMessageListener == null) {
                return;
            }
            onDeleteMessageListener.onDelete(message.getId());
        }
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        BottomSheetBehavior.from(((View) requireView().getParent())).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SheetMenuAdapter adapter = new SheetMenuAdapter(Utils.of(
                new MenuItem(id.action_copy, getString(R.string.text_copy),
                        getString(R.string.text_copy_messagetext), R.drawable.ic_copy),
                new MenuItem(id.action_share, getString(R.string.share),
                        getString(R.string.text_share_messagetext), R.drawable.ic_share_msg),
                new MenuItem(id.action_delete, getString(R.string.text_delete),
                        getString(R.string.text_delete_messagetext), R.drawable.ic_svg_delete)),
                this::handleMenuItem);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        this.recyclerView.setAdapter(adapter);
    }
}
