/*
 * Binds a list of User objects to strip rows, each showing the user's name and a photo. The list
 * is held by reference, and filling the photo is left to User.putPhoto with the activity as
 * context. Row count follows the list size, so an empty list shows nothing.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;

import java.util.ArrayList;

/** A strip of users (photo and name), such as the latest commenters of a news item. */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    private final ArrayList<User> users;
    private final Activity activity;

    /** The read-news screen passes its commenters with style 1 and no further options. */
    public UserListAdapter(ArrayList<User> users, Activity activity, Object owner, int style, Object... options) {
        this.users = users;
        this.activity = activity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;

        ViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.stripUserPhoto);
            name = v.findViewById(R.id.stripUserName);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity rather than the parent's context, so rows take on the
        // activity's theme.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_user_strip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        User u = users.get(position);
        h.name.setText(u.getName());
        // The ImageView is handed to User, which chooses how the photo loads.
        u.putPhoto(activity, h.photo, true);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
