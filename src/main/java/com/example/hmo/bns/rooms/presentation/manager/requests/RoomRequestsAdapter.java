package com.example.hmo.bns.rooms.presentation.manager.requests;

import android.app.Activity;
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
import com.example.hmo.bns.rooms.model.GroupPendingJoinRequest;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pending join requests with accept and decline buttons. Each handled request is removed
 * from the list, and the activity is closed once none remain.
 */
public class RoomRequestsAdapter extends RecyclerView.Adapter<RoomRequestsAdapter.ViewHolder> {
    private final List<GroupPendingJoinRequest> requests;
    private final Activity activity;
    private final String currentId;

    public RoomRequestsAdapter(Activity activity) {
        this.requests = new ArrayList<>();
        this.activity = activity;
        // The current user's id is read once, at construction, and kept for the adapter's
        // lifetime.
        currentId = User.getUser(activity, true).getId();
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Clearing and notifying before adding keeps the change and insert notifications consistent
     * with the list size at each step. For example, 3 old rows and 5 new ones give a full change
     * on an empty list, then an insert of 5 at position 0.
     */
    public void load(List<GroupPendingJoinRequest> requestList) {
        this.requests.clear();
        notifyDataSetChanged();
        this.requests.addAll(requestList);
        notifyItemRangeInserted(0, this.requests.size());
    }

    /**
     * Removes the request with this id wherever it is now, so a list reloaded or a row rebound
     * since the click loses only that request, or nothing when it is no longer listed.
     */
    private void remove(int requestId) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getRequest().getIdReq() == requestId) {
                requests.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(requests.get(position));
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_request));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView textViewUserName;
        private final ImageView imageViewUserPic;
        private final TextView textViewInfo;
        private final Button buttonAccept;
        private final Button buttonDecline;
        private final ProgressBar progressBar;
        private final View viewButtons;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            imageViewUserPic = itemView.findViewById(R.id.imageViewUserImg);
            textViewInfo = itemView.findViewById(R.id.textViewInfo);
            buttonAccept = itemView.findViewById(R.id.buttonAccept);
            buttonDecline = itemView.findViewById(R.id.buttonDecline);
            progressBar = itemView.findViewById(R.id.progressBar);
            viewButtons = itemView.findViewById(R.id.viewButtons);
        }

        private void acceptRequest(GroupPendingJoinRequest request, View view) {
            new TaskAcceptJoinRequest(request.getRequest().getIdReq(),
                    request.getUser().getPublickey(), request.getRequest().getIdGroup()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void declineRequest(GroupPendingJoinRequest request, View view) {
            new TaskDeclineJoinRequest(request.getRequest().getIdReq(),
                    request.getUser().getPublickey(), request.getRequest().getIdGroup()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * The listeners capture this request, so a recycled holder always acts on the row it was
         * last bound to.
         */
        public void bind(GroupPendingJoinRequest request) {
            ViewUtils.showView(viewButtons);
            ViewUtils.hideView(progressBar);
            textViewUserName.setText(request.getUser().getName());
            textViewInfo.setText(TimeUtils.ago(request.getRequest().getTimeReq(), activity, true));

            // Any exception from the image load is dropped, so the name and time still show
            // without a picture.
            try {
                Glide.with(context)
                        .load(request.getUser().getPhoto())
                        .placeholder(R.drawable.ic_pic_placeholder)
                        .circleCrop()
                        .into(imageViewUserPic);
            } catch (Exception e) {
            }
            buttonAccept.setOnClickListener(view -> acceptRequest(request, view));
            buttonDecline.setOnClickListener(view -> declineRequest(request, view));
        }


        /**
         * Sends an accept for one request. It captures the ids and the sender key at click time,
         * not when the task runs.
         */
        private class TaskAcceptJoinRequest extends AsyncTask<Void, Void, Boolean> {
            private final int reqId;
            private final String sender;
            private final int room;

            public TaskAcceptJoinRequest(int requestId, String userPublicKey, int groupRoomId) {
                reqId = requestId;
                sender = userPublicKey;
                room = groupRoomId;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return RoomClient.acceptJoinRequest(reqId, activity, sender, room);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ViewUtils.hideView(progressBar);
                // A false result shows the buttons again, so the request can be answered again.
                if (result) {
                    remove(reqId);
                    // Removing the last request closes the screen instead of leaving an empty
                    // list.
                    if (getItemCount() == 0) {
                        activity.onBackPressed();
                    }
                } else ViewUtils.showView(viewButtons);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }
        }

        /**
         * Mirrors the accept task but calls decline. The Integer parameter type is never used,
         * because execute passes no arguments.
         */
        private class TaskDeclineJoinRequest extends AsyncTask<Integer, Void, Boolean> {
            private final int reqId;
            private final String sender;
            private final int room;


            public TaskDeclineJoinRequest(int requestId, String userPublicKey, int groupRoomId) {
                reqId = requestId;
                sender = userPublicKey;
                room = groupRoomId;
            }

            @Override
            protected Boolean doInBackground(Integer... integers) {
                return RoomClient.declineJoinRequest(activity, reqId, sender, room);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ViewUtils.hideView(progressBar);
                if (result) {
                    remove(reqId);
                    if (getItemCount() == 0) {
                        activity.onBackPressed();
                    }
                } else ViewUtils.showView(viewButtons);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ViewUtils.hideView(viewButtons);
                ViewUtils.showView(progressBar);
            }
        }
    }


}
