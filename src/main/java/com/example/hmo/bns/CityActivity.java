/*
 * Opens a city's page: the city received in the "city" extra becomes the first row of a list,
 * followed by the local cities the user follows.
 */
package com.example.hmo.bns;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.adapters.LocalCityAdapter;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;

import java.util.ArrayList;

/** A city's page: the city itself ("for you" row), then the followed local cities. */
public class CityActivity extends MyAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        // The City arrives as a serializable extra under "city", as DashboardActivity sends it.
        City city = (City) getIntent().getSerializableExtra("city");
        ((TextView) findViewById(R.id.textViewCityTitle)).setText(city.getName());

        ArrayList<City> cities = new ArrayList<>();
        // View type 1 marks the opened city apart from the followed cities added after it.
        city.setViewType(1);
        cities.add(city);
        // The list keeps the order it is built in: the opened city first, then the followed
        // cities.
        cities.addAll(DBS.getAllFollowedLocal(0, this));

        RecyclerView citiesList = findViewById(R.id.citiesList);
        citiesList.setLayoutManager(new LinearLayoutManager(this));
        citiesList.setAdapter(new LocalCityAdapter(cities, this));
    }
}
