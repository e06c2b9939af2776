/*
 * Shows a fixed menu of four rows built from three arrays indexed by adapter position: titles
 * gives each row's string resource, counts its badge number and screens the activity it opens. The
 * constructor reorders its count arguments so they line up with titles. Binding sets the title and
 * badge and hides the badge for a count of zero. A click either starts the row's activity or, when
 * the screen is null, hands the click to the host's topicsBarClick.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NotificationActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.presentation.invites.UserJoinInviteActivity;
import com.example.hmo.bns.rooms.presentation.section.RoomsSectionActivity;
import com.example.hmo.bns.tools.BottomBarAppCompatActivity;

/** The dashboard's side menu: a row per section with its count; a row opens its screen. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    private final Activity activity;
    private final int[] titles = {R.string.menu_notifications, R.string.menu_messages, R.string.menu_tickets, R.string.menu_rooms};
    /**
     * Indexed like titles (notifications, unread messages, tickets, rooms). It must keep the same
     * length as titles and screens, because getItemCount counts titles.
     */
    private final int[] counts;
    /** The screen of each row; messages (null) go the way of the rooms tab (sign-up gate when signed out). */
    private final Class<?>[] screens = {NotificationActivity.class, null, UserJoinInviteActivity.class, RoomsSectionActivity.class};

    /** friends is not shown in this menu. */
    public MenuAdapter(Activity activity, int unreadMessages, int notifications, int friends, int tickets, int rooms) {
        this.activity = activity;
        // The order here must match titles. For example, position 1 is R.string.menu_messages and
        // shows unreadMessages, not the first argument.
        this.counts = new int[]{notifications, unreadMessages, tickets, rooms};
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, count;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.menuTitle);
            count = v.findViewById(R.id.menuCount);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(titles[position]);
        holder.count.setText(String.valueOf(counts[position]));
        // A count of 0 or below hides the badge, so a section with nothing pending shows only its
        // title.
        holder.count.setVisibility(counts[position] > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // A null screen routes through the host activity. The cast below throws
            // ClassCastException unless the adapter was built with a BottomBarAppCompatActivity.
            if (screens[position] == null) {
                ((BottomBarAppCompatActivity) activity).topicsBarClick(v);
            } else {
                activity.startActivity(new Intent(activity, screens[position]));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always 4, the length of titles.
        return titles.length;
    }
}
