/*
 * Lists the signed-in user's friends by name. When type is TYPE_ROOM_MESSAGE and roommessage is
 * set, tapping a friend forwards that message to them; any tap closes the dialog. TaskGetFriends
 * fetches the friends on the thread pool when the view is built. Its result fills friends and the
 * adapter in the same order, so a row position indexes friends directly.
 */
package com.example.hmo.bns.pops;

import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupMessage;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends; type 8 sends the room message roommessage to the friend tapped.
 */
public class pop_list_friends extends DialogFragment {

    public static final int TYPE_ROOM_MESSAGE = 8;

    public User user;
    public int type;
    public GroupMessage roommessage;

    /**
     * Kept parallel to the adapter's names: the row at position i is friends.get(i).
     */
    private final List<User> friends = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView textViewEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_list_friends, container, false);
        ListView listView = view.findViewById(R.id.listFriends);
        textViewEmpty = view.findViewById(R.id.textViewNoFriends);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> send(friends.get(position)));
        // THREAD_POOL_EXECUTOR runs the fetch alongside other AsyncTasks instead of queueing it
        // behind them on the default serial executor.
        new TaskGetFriends(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    private void send(User friend) {
        if (type == TYPE_ROOM_MESSAGE && roommessage != null) {
            // The forward is sent without waiting for an answer, so the toast appears before the
            // server replies.
            RoomClient.forwardRoomMessage(getActivity(), friend, roommessage);
            Tools.showToast(getString(R.string.text_forwarded), getActivity());
        }
        dismiss();
    }

    private class TaskGetFriends extends AsyncTask<Void, Void, List<User>> {
        private final Context context;

        TaskGetFriends(Context context) {
            this.context = context;
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            return RoomClient.getFriends(context);
        }

        @Override
        protected void onPostExecute(List<User> users) {
            // A result that arrives after the fragment detaches is dropped.
            if (getActivity() == null) {
                return;
            }
            friends.clear();
            // users is never null, because getFriends returns an empty list on failure; in that
            // case the empty-state text is shown.
            friends.addAll(users);
            adapter.clear();
            for (User u : users) {
                adapter.add(u.getName());
            }
            textViewEmpty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
