/*
 * Bottom-sheet menu opened from the rooms section, with three entries built from string and
 * drawable resources. onCreateView inflates the layout and keeps its RecyclerView. onViewCreated
 * then fills that list with a SheetMenuAdapter whose click callback is onMenuItemSelected, and
 * onStart opens the sheet fully. Choosing the create or the manage entry starts the matching
 * activity from the host activity.
 */
package com.example.hmo.bns.rooms.presentation.section;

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
import com.example.hmo.bns.rooms.model.MenuItem;
import com.example.hmo.bns.rooms.presentation.form.create.RoomCreateActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class SheetMenuTopicsFragment extends BottomSheetDialogFragment {


    public static final String TAG = "SheetEmbeddedRoomExploreFragment";
    private RecyclerView recyclerView;


    /**
     * Local ids that tie each MenuItem to its branch in onMenuItemSelected; each must be distinct.
     */
    private static class id {
        public static final int action_create = 0x01;
        public static final int action_rooms = 0x02;
        public static final int action_hide = 0x03;
    }


    /**
     * Built on each call because getString needs the fragment to be attached, which is true by the
     * time onViewCreated calls this.
     */
    private List<MenuItem> getItems() {

        return Utils.of(new MenuItem[]{
            new MenuItem(
                id.action_create,
                getString(R.string.text_menu_title_addnewroom),
                getString(R.string.text_menu_desc_addnewroom),
                R.drawable.ic_svg_add),

            new MenuItem(
                id.action_rooms,
                getString(R.string.text_menu_title_managerooms),
                getString(R.string.text_menu_desc_managerooms),
                R.drawable.ic_svg_rooms),

            new MenuItem(
                id.action_hide,
                getString(R.string.text_menu_title_hidesection),
                getString(R.string.text_menu_desc_hidesection),
                R.drawable.ic_svg_hide)
        });

    }


    public static SheetMenuTopicsFragment newInstance() {
        return new SheetMenuTopicsFragment();
    }


    private void onMenuItemSelected(MenuItem item) {

        // Matches the id that the adapter passes back with the tapped item; an id with no case
        // here does nothing.
        switch (item.getId()) {

            case id.action_create:
                startActivity(new Intent(requireActivity(), RoomCreateActivity.class));
                break;

            case id.action_rooms:
                startActivity(new Intent(requireActivity(), ManageGroupsActivity.class));
                break;

        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(
            R.layout.rooms_fragment_dialogue_menu_explore_rooms, container, false);
        recyclerView = view.findViewById(R.id.rvMenuRoomEmbedded);
        return view;

    }


    @Override
    public void onStart() {

        super.onStart();
        // The sheet's container is the parent of this fragment's view. Setting it to expanded
        // shows all entries at once instead of the partial peek height. This runs in onStart, once
        // the dialog has placed the view in that container.
        BottomSheetBehavior.from((View) requireView().getParent())
                .setState(BottomSheetBehavior.STATE_EXPANDED);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // recyclerView was assigned in onCreateView, which always runs before this method.
        SheetMenuAdapter sheetMenuAdapter = new SheetMenuAdapter(getItems(), this::onMenuItemSelected);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(sheetMenuAdapter);

    }



}
