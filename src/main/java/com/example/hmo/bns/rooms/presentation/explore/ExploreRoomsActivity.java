package com.example.hmo.bns.rooms.presentation.explore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.data.RoomClient;
import com.example.hmo.bns.rooms.model.GroupJoinRequest;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

/** All the rooms the user may join, with the user's join state. */
public class ExploreRoomsActivity extends MyAppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textViewState;
    private ExploreRoomsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rooms_activity_explore_rooms);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = findViewById(R.id.rv);
        progressBar = findViewById(R.id.progressBar);
        textViewState = findViewById(R.id.textViewState);
        adapter = new ExploreRoomsAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new TaskGetExploreRooms().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class TaskGetExploreRooms extends AsyncTask<Void, Void, List<GroupJoinRequest>> {

        @Override
        protected void onPreExecute() {
            ViewUtils.hideView(recyclerView, textViewState);
            ViewUtils.showView(progressBar);
        }

        @Override
        protected List<GroupJoinRequest> doInBackground(Void... voids) {
            return RoomClient.getUserExploreRoomsNumber(ExploreRoomsActivity.this);
        }

        @Override
        protected void onPostExecute(List<GroupJoinRequest> rooms) {
            ViewUtils.hideView(progressBar);
            if (rooms.isEmpty()) {
                ViewUtils.showView(textViewState);
            } else {
                ViewUtils.showView(recyclerView);
                adapter.load(rooms);
            }
        }
    }
}
