/*
 * Confirmation dialog that deletes one room. The room id travels through the fragment arguments
 * into onCreate, and the delete button starts a background task. That task drops the messaging
 * topic subscription for the room, then asks RoomClient to remove it. On success, the activity
 * kept since the click opens the groups list with CLEAR_TOP; on failure nothing changes on screen.
 */
package com.example.hmo.bns.rooms.presentation.manager.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.util.FirebaseUtil;
import com.google.firebase.messaging.FirebaseMessaging;

public class DialogueDeleteRoomFragment extends DialogFragment {
    //variables
    private int roomId;
    public static final String KEY_ROOM_ID="Room ID";
    public static final String TAG = "DialogueDeleteRoomFragment";

    /**
     * The id goes into the arguments bundle rather than a field, so it survives the system
     * recreating the fragment; onCreate reads it back.
     */
    public static DialogueDeleteRoomFragment newInstance(int roomId){
        DialogueDeleteRoomFragment fragment=new DialogueDeleteRoomFragment();
        Bundle args=new Bundle();
        args.putInt(KEY_ROOM_ID,roomId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the thread pool so both network calls stay off the main thread; each click starts
     * another task.
     */
    private void deleteRoom(View view) {
        new TaskDeleteRoom().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments() is
        // null and this line throws.
        roomId=getArguments().getInt(KEY_ROOM_ID);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Styling dialog transparency
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //dim the backgound
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // 1.0 is the strongest dim, so the screen behind the dialog is fully darkened while the
        // dialog's own window stays transparent.
        params.dimAmount = 1.0f;
        getDialog().getWindow().setAttributes(params);
        return inflater.inflate(R.layout.rooms_fragment_dialogue_delete_room,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Buttons
        Button buttonDelete=view.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(this::deleteRoom);
    }

    //inner classes

    private class TaskDeleteRoom extends AsyncTask<Void,Void,Boolean>{
        // Kept from the click, as the dialog may be dismissed or recreated before the result.
        private final Activity activity = requireActivity();

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The topic name comes from FirebaseUtil.getTopicId for this room. The returned task
            // is not waited on, so the removal request below goes out without knowing whether the
            // unsubscribe finished.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(
                    FirebaseUtil.getTopicId(roomId)
            );
            return RoomClient.removeRoom(activity,roomId);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
            if (response){
                Intent intent=new Intent(activity, ManageGroupsActivity.class);
                // If a groups screen is already in the back stack, CLEAR_TOP finishes every
                // activity above it, including the manage screen this dialog sits on, so back does
                // not return to the deleted room.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
    }
}
