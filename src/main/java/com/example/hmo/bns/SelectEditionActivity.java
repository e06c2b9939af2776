/*
 * Loads the editions in a background task. With a saved country it asks for that country's
 * editions; with none it asks with 0. LanguesAdapter gets mode 0 or 1 to match, and
 * "sourceActivity". The heading comes from titleRes, so a subclass can retitle the screen. A
 * failed load shows a retry dialog.
 */
package com.example.hmo.bns;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.LanguesAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.CountryModel;
import com.example.hmo.bns.models.Edition;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.DialogUtils;

import java.util.ArrayList;

/**
 * Lists the editions of the user's country (a tap saves one), or every edition when no country is
 * chosen yet (a tap goes on to the countries of that edition).
 */
public class SelectEditionActivity extends MyAppCompatActivity {

    private RecyclerView editionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_edition);
        ((TextView) findViewById(R.id.textViewEditionsTitle)).setText(titleRes());
        editionsList = findViewById(R.id.editionsList);
        editionsList.setLayoutManager(new LinearLayoutManager(this));
        loadEditions();
    }

    /**
     * onCreate calls this before loading; SelectLangue overrides it to show its own heading on the
     * same list.
     */
    protected int titleRes() {
        return R.string.select_edition;
    }

    private void loadEditions() {
        // Each load, including every retry, builds a new task, because an AsyncTask runs only
        // once.
        new TaskGetEditions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class TaskGetEditions extends AsyncTask<Void, Void, ArrayList<Edition>> {

        /**
         * The country is read when the task is built, on the calling thread. The same value then
         * serves both the query and the adapter mode, so both agree even if the saved country
         * changes during the load.
         */
        private final CountryModel country = Tools.getUserCountry(SelectEditionActivity.this);

        @Override
        protected ArrayList<Edition> doInBackground(Void... voids) {
            try {
                // With no country, 0 is sent instead of an id.
                return DAOG2.getEditions(SelectEditionActivity.this, country == null ? 0 : country.getId());
            } catch (Exception e) {
                // null marks the failure, and onPostExecute shows the retry dialog for it.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Edition> editions) {
            // A result for a finishing screen is ignored.
            if (isFinishing()) {
                return;
            }
            if (editions == null) {
                DialogUtils.createErrorDialogue(SelectEditionActivity.this, getString(R.string.error_noconnection),
                        SelectEditionActivity.this::loadEditions).show();
                return;
            }
            // The mode is 1 when no country is saved and 0 when one is. It follows the same
            // country the query used.
            editionsList.setAdapter(new LanguesAdapter(editions, SelectEditionActivity.this, country == null ? 1 : 0,
                    getIntent().getStringExtra("sourceActivity")));
        }
    }
}
