/*
 * Loads the country list in a background task and shows it with CountryEditionAdapter. An
 * "edition" extra narrows the list to that edition's countries. A failed load shows an error
 * dialog whose retry starts a fresh load. The "sourceActivity" extra is passed through to the
 * adapter.
 */
package com.example.hmo.bns;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.CountryEditionAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.CountryModel;
import com.example.hmo.bns.util.DialogUtils;

import java.util.ArrayList;

/** Lists the countries (those of the "edition" extra when given); a tap switches the app to that country. */
public class SelectCountryActivity extends MyAppCompatActivity {

    private RecyclerView countriesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        // The list is kept in a field because onPostExecute sets its adapter later.
        countriesList = findViewById(R.id.countriesList);
        countriesList.setLayoutManager(new LinearLayoutManager(this));
        loadCountries();
    }

    private void loadCountries() {
        // The thread pool lets the load run beside other AsyncTasks instead of waiting in the
        // serial queue. A new task is made each time, because an AsyncTask runs only once.
        new TaskGetCountries().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class TaskGetCountries extends AsyncTask<Void, Void, ArrayList<CountryModel>> {

        @Override
        protected ArrayList<CountryModel> doInBackground(Void... voids) {
            try {
                // A missing "edition" extra gives 0, which asks for the countries without an
                // edition filter.
                return DAOG2.getCountries(SelectCountryActivity.this, getIntent().getIntExtra("edition", 0));
            } catch (Exception e) {
                // null stands for any failure, network or parsing, and onPostExecute turns it into
                // the error dialog.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<CountryModel> countries) {
            // A result that arrives after the screen began finishing is dropped, so no dialog or
            // adapter is set on a closing activity.
            if (isFinishing()) {
                return;
            }
            if (countries == null) {
                DialogUtils.createErrorDialogue(SelectCountryActivity.this, getString(R.string.error_noconnection),
                        SelectCountryActivity.this::loadCountries).show();
                return;
            }
            // "sourceActivity", for example "Setting" from MoreActivity, goes to the adapter
            // unchanged.
            countriesList.setAdapter(new CountryEditionAdapter(countries, SelectCountryActivity.this,
                    getIntent().getStringExtra("sourceActivity")));
        }
    }
}
