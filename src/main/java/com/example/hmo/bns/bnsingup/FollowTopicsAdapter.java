/*
 * Drives a RecyclerView that shows topic rows, then one city header row, then city rows, and
 * records which topics and cities the user has picked. load() replaces the list with a batch and
 * appends the header, remembering its position in lastTopicsIndex. append() and removeAndAppend()
 * then add city rows after that position, skipping any city id already shown. Each view holder
 * paints its row red when it is in the shared selection lists or followed according to DBS. A
 * click toggles membership in those lists and then reports the row to OnClickListener.
 */
package com.example.hmo.bns.bnsingup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.util.Utils;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

public class FollowTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "#Follow#";

    /**
     * View type codes handed to RecyclerView; 0 is left for an unknown follow type and ends up as
     * an EmptyViewHolder.
     */
    private static final int INDEX_TOPIC = 1;
    private static final int INDEX_CITY = 2;
    private static final int INDEX_CITY_HEADER = 3;
    /**
     * Position of the header row that load() appends; it stays -1 until load() runs, which makes
     * removeStartingAt(lastTopicsIndex + 1) remove nothing.
     */
    private int lastTopicsIndex = -1;
    /**
     * Called after every topic or city toggle, once the selection list has already been updated.
     */
    private final OnClickListener onClickListener;
    private final List<FollowData> currentList = new ArrayList<>();
    /**
     * Shared by every TopicViewHolder and filled both by clicks and by bind() when DBS reports a
     * topic as followed.
     */
    private final List<Topic> selectedTopics = new ArrayList<>();
    /**
     * Cities are matched by id here, not by object equality, wherever getCityListOfIds or
     * removeCityFromSelected is used.
     */
    private final List<City> selectedCities = new ArrayList<>();
    private final Context context;

    /**
     * Turns cities into a list of ids so membership can be tested by id rather than by City
     * equality.
     */
    private List<Integer> getCityListOfIds(List<City> list) {
        List<Integer> ids = new ArrayList<>();
        for (City city : list) ids.add(city.getId());
        return ids;
    }

    /**
     * Only CITY rows contribute, so topic and header rows never block a city from being added.
     */
    private List<Integer> getFollowDataListOfIds(List<FollowData> list) {
        List<Integer> ids = new ArrayList<>();
        for (FollowData data : list)
            if (data.getFollowType() == FollowType.CITY)
                ids.add(data.getCity().getId());
        return ids;
    }

    /**
     * Removes only the first entry with a matching id and stops there, so a duplicate id would
     * leave one copy behind.
     */
    private void removeCityFromSelected(int cityId) {
        for (int i = 0; i < selectedCities.size(); i++) {
            if (selectedCities.get(i).getId() == cityId) {
                selectedCities.remove(i);
                break;
            }
        }
    }

    public FollowTopicsAdapter(OnClickListener onClickListener, Context context) {
        this.onClickListener = onClickListener;
        this.context = context;
    }

    /**
     * The ids are rebuilt on every pass, so a city repeated inside set is added only once. TOPIC
     * entries in set are never added here.
     */
    public void append(List<FollowData> set) {
        for (FollowData fd : set) {

            List<Integer> ids = getFollowDataListOfIds(currentList);

            // HEADER entries are always added, even when the list already holds one.
            if ((fd.getFollowType() == FollowType.CITY && !ids.contains(fd.getCity().getId())) ||
                fd.getFollowType() == FollowType.HEADER) {
                currentList.add(fd);
                // Each row is announced as a single insertion at the end, so existing rows keep
                // their positions.
                notifyItemInserted(currentList.size() - 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        return currentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the row's follow type to a view type code; a type outside the three cases keeps 0.
        FollowData fd = currentList.get(position);
        int index = 0;
        switch (fd.getFollowType()) {
            case TOPIC:
                index = INDEX_TOPIC;
                break;
            case CITY:
                index = INDEX_CITY;
                break;
            case HEADER:
                index = INDEX_CITY_HEADER;
                break;
        }
        return index;
    }

    /**
     * Returns the live list, not a copy, so callers see later toggles and can change the
     * selection.
     */
    public List<City> getSelectedCities() {
        return selectedCities;
    }

    public List<Topic> getSelectedTopics() {
        return selectedTopics;
    }

    /**
     * Example: a set of 5 topics gives rows 0–4, the header at row 5, and lastTopicsIndex 5. The
     * header is added after notifyDataSetChanged() within the same call.
     */
    public void load(List<FollowData> set) {
        currentList.clear();
        currentList.addAll(set);
        notifyDataSetChanged();
        currentList.add(new FollowData(FollowType.HEADER));
        lastTopicsIndex = currentList.size() - 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header text is always the city string resource, whatever the row holds.
        if (holder instanceof TopicViewHolder) {
            ((TopicViewHolder) holder).bind(currentList.get(position));
        } else if (holder instanceof CityViewHolder) {
            ((CityViewHolder) holder).bind(currentList.get(position));
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(context.getResources().getString(R.string.city));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any code other than the three known ones falls through to an empty placeholder view.
        switch (viewType) {
            case INDEX_TOPIC:
                return new TopicViewHolder(Utils.getView(parent, R.layout.item_follow_topic));
            case INDEX_CITY:
                return new CityViewHolder(Utils.getView(parent, R.layout.item_follow_city));
            case INDEX_CITY_HEADER:
                return new HeaderViewHolder(Utils.getView(parent, R.layout.item_follow_header));
        }
        return new EmptyViewHolder(Utils.getView(parent, R.layout.view_empty));
    }

    /**
     * Replaces everything after the header with city rows. It first merges locally followed cities
     * from DBS into selectedCities, then places the selected cities at the front of set, then
     * appends every city from set that is not already shown.
     */
    public void removeAndAppend(List<FollowData> set, String filter) {
        // Drops the old city rows so the rebuild starts from the topics plus the header.
        removeStartingAt(lastTopicsIndex + 1);

        List<City> citiesFromDb = DBS.getAllFollowedLocal(0, context);

        for (int i = 0; i < citiesFromDb.size(); i++) {
            City city = citiesFromDb.get(i);  // Get city from db
            // Ids are rebuilt on each pass, so a city already selected by a click is not added a
            // second time from the database.
            List<Integer> ids = getCityListOfIds(selectedCities);
            if (!ids.contains(city.getId())) {
                selectedCities.add(city);
            }
        }



        // Example: set holds 3 rows and 2 cities are selected. City 0 is inserted at index 0 and
        // city 1 at index 1, so selected cities lead the list. If set is empty, they are appended
        // in selection order instead.
        for (int i =0; i< selectedCities.size(); i++) {
            City city = selectedCities.get(i);
            FollowData fd = new FollowData(city, FollowType.CITY);
            // currentList does not change inside this loop. After the removal above it holds no
            // city rows, so every selected city is inserted into set.
            List<Integer> ids = getFollowDataListOfIds(currentList);
            if (!ids.contains(city.getId())) {
                if (!set.isEmpty() && i<=set.size()) {
                    set.add(i, fd);  // Insert city at its selection index
                } else {
                    set.add(fd);
                }
            }
        }

        // Only CITY rows are appended. Recomputing ids each time keeps a city that the caller's
        // set and the selection both contain from appearing twice.
        for (FollowData fd : set) {
            List<Integer> ids = getFollowDataListOfIds(currentList);
            if (fd.getFollowType() == FollowType.CITY && !ids.contains(fd.getCity().getId())) {
                currentList.add(fd);
                notifyItemInserted(currentList.size() - 1);
            }
        }
    }

    /**
     * A start of -1 or one at or past the end leaves the list alone. Example: with 8 rows and
     * start 6, rows 6 and 7 are cleared and announced as 2 removed items starting at 6.
     */
    public void removeStartingAt(int start) {
        if (start != -1 && currentList.size() > start) {
            int removedCount = currentList.size() - start;
            currentList.subList(start, currentList.size()).clear();
            notifyItemRangeRemoved(start, removedCount);
        }
    }

    public interface OnClickListener {
        void onClick(FollowData data);
    }

    /**
     * Row for one topic; its colours mirror whether the topic is in selectedTopics.
     */
    protected class TopicViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewTopic;
        private final Context context;
        private final MaterialCardView root;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            textViewTopic = itemView.findViewById(R.id.textViewTopic);
            root = itemView.findViewById(R.id.root);
        }

        /**
         * Membership uses Topic equality through contains/remove, unlike cities, which are removed
         * by id. The row is repainted before the listener hears of the click.
         */
        private void toggleTopic(Topic topic, FollowData fd, View view) {
            if (!selectedTopics.contains(topic)) {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.white));
                root.setCardBackgroundColor(context.getResources().getColor(R.color.red));
                root.setStrokeColor(context.getResources().getColor(R.color.transparent));
                selectedTopics.add(topic);
            } else {
                root.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                root.setStrokeColor(context.getResources().getColor(R.color.red));
                textViewTopic.setTextColor(context.getResources().getColor(R.color.black));
                selectedTopics.remove(topic);
            }
            onClickListener.onClick(fd);
        }

        /**
         * A topic counts as selected if it is already in the list or DBS reports it as followed.
         * In the second case it is added, so the next click unselects it.
         */
        public void bind(FollowData fd) {
            Topic topic = fd.getTopic();

            if (selectedTopics.contains(topic) || DBS.isTopicFollowedOrUnfollowed(topic.getId(), true)) {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.white));
                root.setCardBackgroundColor(context.getResources().getColor(R.color.red));
                root.setStrokeColor(context.getResources().getColor(R.color.transparent));
                if (!selectedTopics.contains(topic)) selectedTopics.add(topic);
            } else {
                root.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                root.setStrokeColor(context.getResources().getColor(R.color.red));
                textViewTopic.setTextColor(context.getResources().getColor(R.color.black));
            }

            // The listener is set on every bind because recycled holders are reused for other
            // rows.
            itemView.setOnClickListener(v -> toggleTopic(topic, fd, v));
            textViewTopic.setText(topic.getTitle());
        }
    }

    /**
     * Row for one city, showing its name and state plus a place icon whose variant tracks
     * selection.
     */
    protected class CityViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewTopic;
        private final TextView textViewState;
        private final ImageView icon;
        private final MaterialCardView root;
        private final Context context;

        public CityViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            textViewTopic = itemView.findViewById(R.id.textViewTopic);
            textViewState = itemView.findViewById(R.id.textViewState);
            icon = itemView.findViewById(R.id.ic);
            root = itemView.findViewById(R.id.root);
        }

        /**
         * The selected check uses City equality, but removal goes through removeCityFromSelected,
         * which matches by id.
         */
        private void toggleCity(City city, FollowData fd, View v) {

            if (!selectedCities.contains(city)) {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.white));
                textViewState.setTextColor(context.getResources().getColor(R.color.white));
                root.setCardBackgroundColor(context.getResources().getColor(R.color.red));
                root.setStrokeColor(context.getResources().getColor(R.color.transparent));
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_place));
                selectedCities.add(city);
            } else {
                root.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                root.setStrokeColor(context.getResources().getColor(R.color.red));
                textViewTopic.setTextColor(context.getResources().getColor(R.color.black));
                textViewState.setTextColor(context.getResources().getColor(R.color.black));
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_place_black));
                removeCityFromSelected(city.getId());
            }

            onClickListener.onClick(fd);
        }

        /**
         * Same rule as topics: the row shows as selected when its id is in selectedCities or DBS
         * reports it followed locally, and the city is then added by id so toggling off works.
         */
        public void bind(FollowData fd) {
            City city = fd.getCity();

            textViewTopic.setText(city.getName());
            textViewState.setText(city.getState());
            List<Integer> ids = getCityListOfIds(selectedCities);

            if (ids.contains(city.getId()) || DBS.isLocalCityFollowed(city.getId())) {
                textViewTopic.setTextColor(context.getResources().getColor(R.color.white));
                textViewState.setTextColor(context.getResources().getColor(R.color.white));
                root.setCardBackgroundColor(context.getResources().getColor(R.color.red));
                root.setStrokeColor(context.getResources().getColor(R.color.transparent));
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_place));
                if (!getCityListOfIds(selectedCities).contains(city.getId())) selectedCities.add(city);
            } else {
                root.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                root.setStrokeColor(context.getResources().getColor(R.color.red));
                textViewTopic.setTextColor(context.getResources().getColor(R.color.black));
                textViewState.setTextColor(context.getResources().getColor(R.color.black));
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_place_black));
            }

            itemView.setOnClickListener(v -> toggleCity(city, fd, v));
        }
    }

    /**
     * Header row; bind only sets its title text.
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewHeader;
        private final Context context;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            textViewHeader = itemView.findViewById(R.id.textViewHaeder);
        }

        public void bind(String headerName) {
            textViewHeader.setText(headerName);
        }
    }

    /**
     * Placeholder for unknown view types; it has no content and bind does nothing.
     */
    protected class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind() {
        }
    }
}
