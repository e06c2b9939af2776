/*
 * Runs a follow picker whose rows and selection live in FollowTopicsAdapter. TaskLoad fetches
 * topics once and then cities for the current search text in the background. On success it fills
 * topics and the adapter; on failure it shows an error dialog whose retry reruns the same filter.
 * Continue starts TaskSave, which compares the adapter's selection with what DBS holds, applies
 * only the differences, marks the screen as shown, opens the dashboard and finishes. The topics
 * list also acts as a loaded flag: typing triggers a search only once it is filled.
 */
package com.example.hmo.bns.bnsingup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the topics of the edition and the local cities to follow (the search box narrows the
 * cities); continue follows them and opens the dashboard.
 */
public class FollowActivity extends MyAppCompatActivity implements FollowTopicsAdapter.OnClickListener {

    private FollowTopicsAdapter adapter;
    /**
     * Written only in onPostExecute on the UI thread, and read in TaskSave's background work.
     * While it is empty, the first load has not succeeded.
     */
    private final List<Topic> topics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        adapter = new FollowTopicsAdapter(this, this);
        RecyclerView followList = findViewById(R.id.followList);
        followList.setLayoutManager(new LinearLayoutManager(this));
        followList.setAdapter(adapter);
        ((EditText) findViewById(R.id.editTextSearchCity)).addTextChangedListener(new FollowActivityTextWatcher(this));
        findViewById(R.id.buttonContinue).setOnClickListener(v -> new TaskSave().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        loadTopics();
    }

    private void loadTopics() {
        // An empty filter loads the cities shown before anything is typed.
        new TaskLoad("").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Called by FollowActivityTextWatcher: narrows the city rows to the typed name. */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignoring input until the first load succeeds keeps a search from also fetching topics
        // and adding them a second time.
        if (!topics.isEmpty()) {
            // execute() uses AsyncTask's serial executor, so searches run one after another in
            // typing order. Their results therefore arrive in that same order.
            new TaskLoad(s.toString()).execute();
        }
    }

    @Override
    public void onClick(FollowData data) {
    }

    /**
     * Wraps each City as a CITY row, keeping the server's order.
     */
    private static List<FollowData> cityRows(List<City> cities) {
        List<FollowData> rows = new ArrayList<>();
        for (City city : cities) rows.add(new FollowData(city, FollowType.CITY));
        return rows;
    }

    /** Loads the topics (first time only) and the cities matching filter. */
    private class TaskLoad extends AsyncTask<Void, Void, Boolean> {

        private final String filter;
        /**
         * This initializer runs when the task is built on the UI thread. It decides before the
         * background work starts whether topics are needed; a retry task decides again.
         */
        private final boolean withTopics = topics.isEmpty();
        private List<Topic> loadedTopics;
        private List<City> cities;

        TaskLoad(String filter) {
            this.filter = filter;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (withTopics) loadedTopics = DAOG2.getTopics(FollowActivity.this);
                // Cities are fetched on every load, including the first one with the "" filter.
                cities = DAOG2.searchCities(FollowActivity.this, filter);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // A result arriving after the activity started finishing is dropped without touching
            // views.
            if (isFinishing()) return;
            if (!ok) {
                // The retry builds a fresh TaskLoad for the same filter, since an AsyncTask can
                // run only once.
                DialogUtils.createErrorDialogue(FollowActivity.this, getString(R.string.error_noconnection),
                        () -> new TaskLoad(filter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)).show();
                return;
            }
            if (withTopics) {
                // Filling topics here, only on success, is what lets later searches through
                // onTextChanged's check.
                topics.addAll(loadedTopics);
                List<FollowData> rows = new ArrayList<>();
                for (Topic topic : loadedTopics) rows.add(new FollowData(topic, FollowType.TOPIC));
                adapter.load(rows);
            }
            // Runs on every successful load. On the first one, it runs after the topic rows are
            // loaded.
            adapter.removeAndAppend(cityRows(cities), filter);
        }
    }

    /** Follows the selected topics and cities, unfollows the deselected ones, then opens the dashboard. */
    private class TaskSave extends AsyncTask<Void, Void, Void> {

        /**
         * Copies are taken on the UI thread when the task is built, so doInBackground never reads
         * the adapter's own lists.
         */
        private final List<Topic> selectedTopics = new ArrayList<>(adapter.getSelectedTopics());
        private final List<City> selectedCities = new ArrayList<>(adapter.getSelectedCities());

        @Override
        protected Void doInBackground(Void... voids) {
            for (Topic topic : topics) {
                // A topic changes only when its selection differs from its stored state. For
                // example, a followed topic that was deselected gives insertTopic with false; a
                // selected, already-followed one is left alone.
                boolean followed = DBS.isTopicFollowedOrUnfollowed(topic.getId(), true);
                if (selectedTopics.contains(topic) != followed) {
                    Topic.insertTopic(FollowActivity.this, topic, !followed);
                }
            }
            // Locally followed cities that are no longer selected are removed first. Then selected
            // cities not yet followed are added, and cities both selected and followed stay
            // untouched.
            for (City city : DBS.getAllFollowedLocal(0, FollowActivity.this)) {
                if (!selectedCities.contains(city)) City.deletelocalcity(FollowActivity.this, city);
            }
            for (City city : selectedCities) {
                if (!DBS.isLocalCityFollowed(city.getId())) City.addlocalcity(FollowActivity.this, city);
            }
            // This flag is saved before returning, so it is set even if the dashboard then fails
            // to open.
            Tools.setFollowActivityDisplayed(FollowActivity.this, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // CLEAR_TOP plus finish keeps this picker out of the back stack once the dashboard
            // opens.
            startActivity(new Intent(FollowActivity.this, DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }
}
