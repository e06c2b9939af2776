/*
 * Shows a menu dialog whose four rows each display a title followed by a count in parentheses, for
 * example a title then " (3)". The caller sets the count fields and calls notifyChanges to redraw.
 * Before the dialog exists that call does nothing, and onCreateDialog draws the rows once itself.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TextView;

import com.example.hmo.bns.R;

/** The dashboard's menu popup with the user's counts; notifyChanges shows new counts. */
public class pop_menu extends DialogFragment {

    public int notificationsCount = 0;
    public int unredMessagesCount = 0;
    public int countfriends = 0;
    public int counttickets = 0;

    private Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.pop_menu);
        notifyChanges();
        return dialog;
    }

    public void notifyChanges() {
        // dialog is null until onCreateDialog runs, so early count updates are held in the fields
        // and drawn at creation.
        if (dialog == null) return;
        setRow(R.id.menuNotifications, R.string.menu_notifications, notificationsCount);
        setRow(R.id.menuMessages, R.string.menu_messages, unredMessagesCount);
        setRow(R.id.menuFriends, R.string.menu_friends, countfriends);
        setRow(R.id.menuTickets, R.string.menu_tickets, counttickets);
    }

    private void setRow(int id, int title, int count) {
        ((TextView) dialog.findViewById(id)).setText(dialog.getContext().getString(title) + " (" + count + ")");
    }
}
