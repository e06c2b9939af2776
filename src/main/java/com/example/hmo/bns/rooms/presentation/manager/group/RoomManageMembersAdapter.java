/*
 * RecyclerView adapter for one room's member list, tied to the room id given at construction. The
 * activity fills it through load, which replaces every row, or append, which adds a page at the
 * end. Each row shows the member's name and circular photo and opens the profile on tap. Its
 * remove button starts a background removal by the member's public key, with a progress bar in the
 * button's place until the answer comes.
 */
package com.example.hmo.bns.rooms.presentation.manager.group;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomManageMembersAdapter extends RecyclerView.Adapter<RoomManageMembersAdapter.ViewHolder> {

    /**
     * The adapter owns this list; addAll copies callers' elements in, so later changes to their
     * lists don't reach the rows.
     */
    private final List<User> users = new ArrayList<>();
    private final int roomId;

    public RoomManageMembersAdapter(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Insertion is notified from the old size: for example, 10 rows plus a page of 5 inserts
     * positions 10 to 14.
     */
    public void append(List<User> users) {
        int lastIndex = this.users.size();
        this.users.addAll(users);
        notifyItemRangeInserted(lastIndex, users.size());
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    /**
     * Used for a fresh first page; notifyDataSetChanged redraws every row, since none keep their
     * positions.
     */
    public void load(List<User> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(users.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_subscriber));
    }


    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewUserName;
        private final Button buttonRemove;
        private final ImageView imageViewUserImg;
        private final ProgressBar progressBar;
        private final Context context;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            imageViewUserImg = itemView.findViewById(R.id.imageViewUserImg);
            buttonRemove = itemView.findViewById(R.id.buttonRemove);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        private void openUserProfile(User user, View view) {
            com.example.hmo.bns.rooms.Utils.onUserImageClick(user, context);
        }

        private void removeUser(User user, View view) {
            // The public key identifies the member both to RoomClient.removeMember and to the row
            // lookup when the task finishes.
            new TaskRemoveUser(user.getPublickey()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void bind(User user, int position) {
            // Holders are recycled, and a removal on an earlier row may have hidden this button,
            // so it is shown again on every bind.
            ViewUtils.showView(buttonRemove);
            textViewUserName.setText(user.getName());

            Glide.with(context)
                    .load(user.getPhoto())
                    .circleCrop()
                    .placeholder(R.drawable.ic_pic_placeholder)
                    .into(imageViewUserImg);

            // Listeners are set on each bind so they capture the user shown now, not the one a
            // recycled holder showed before.
            itemView.setOnClickListener(v -> openUserProfile(user,v));
            buttonRemove.setOnClickListener(v -> removeUser(user,v));
        }


        private class TaskRemoveUser extends AsyncTask<Void, Void, Boolean> {
            private final String userToken;

            public TaskRemoveUser(String userToken) {
                this.userToken = userToken;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A hidden button takes no clicks, so the row cannot start a second removal while
                // this one runs.
                ViewUtils.hideView(buttonRemove);
                ViewUtils.showView(progressBar);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return RoomClient.removeMember(roomId,userToken);
            }

            @Override
            protected void onPostExecute(Boolean response) {
                super.onPostExecute(response);
                // The progress bar is hidden for both outcomes; on failure the button comes back
                // so the removal can be tried again.
                ViewUtils.hideView(progressBar);
                if(response){
                    // The row is looked up by key when the task finishes, so a list reloaded or a
                    // row rebound since the click loses only the removed member.
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getPublickey().equals(userToken)) {
                            users.remove(i);
                            notifyItemRemoved(i);
                            break;
                        }
                    }
                }else
                    ViewUtils.showView(buttonRemove);
            }
        }
    }

}
