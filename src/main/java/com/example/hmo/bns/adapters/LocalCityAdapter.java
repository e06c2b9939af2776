/*
 * Shows City models in a RecyclerView in two row styles and lets the user follow, unfollow and
 * star cities. Type 1 rows use the for-you layout with a text follow button and a pin. Other types
 * use a compact row with an icon follow button and a primary-city star. Follow state is kept in
 * DBS and the primary city in Tools, and both are read again on every bind and every click. Each
 * toggle updates the tapped view, changes the stored follow list through City, then calls
 * notifyadapter so every row is redrawn from the stored state.
 */
package com.example.hmo.bns.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.CityActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

public class LocalCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caller's list read by position; getItemViewType takes each row's type from its City, and
     * onCreateViewHolder maps 1 to the for-you layout and anything else to the compact one.
     */
    private ArrayList<City> mDataset;
    private Context context;

    public LocalCityAdapter(ArrayList<City> mDataset,Context context) {
        this.mDataset= mDataset;
        this.context=context;

    }

    /**
     * Views of the compact row, where both the follow control and the primary-city star are image
     * buttons.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        public View cview;
        public TextView CityName;
        public AppCompatImageButton ic_follow;
        public AppCompatImageButton ic_primary;


        public myViewHolder(View v) {
            super(v);
            cview = v.findViewById(R.id.cview);
            CityName = v.findViewById(R.id.CityName);
            ic_follow = v.findViewById(R.id.ic_follow);
            ic_primary = v.findViewById(R.id.ic_primary);

        }
    }
    /**
     * Views of the type 1 row, where follow is a text Button and pin_local opens the city.
     */
    public static class myViewHolderForYou extends RecyclerView.ViewHolder {
        public View cview;
        public TextView CityName;
        public Button ic_follow;
        public ImageButton pin_local;


        public myViewHolderForYou(View v) {
            super(v);
            cview = v.findViewById(R.id.cview);
            CityName = v.findViewById(R.id.CityName);
            ic_follow = v.findViewById(R.id.ic_follow);
            pin_local=v.findViewById(R.id.pin_local);




        }
    }

    /**
     * Rebinds every row, not just the tapped one, so a change on one row also shows on the others,
     * for example the former primary row losing its filled star.
     */
    private void notifyadapter() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType==1)
        {
             viewHolder = new myViewHolderForYou(inflater.inflate(R.layout.row_localcity_for_you, parent, false));

        }
        else
        {
             viewHolder = new myViewHolder(inflater.inflate(R.layout.row_localcity_new, parent, false));

        }



        return viewHolder;
    }

    @Override
    public int getItemCount()
    {
        return mDataset.size();

    }
    @Override
    public int getItemViewType(int position) {

        return mDataset.get(position).getViewType();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try
        {

            final City city=mDataset.get(position);


            if(viewHolder!=null)
            {

                if(city.getViewType()==1)
                {
                    final myViewHolderForYou holder = (myViewHolderForYou) viewHolder;

                    final TextView CityName = holder.CityName;

                    // Each bind sets new listeners that capture this position's city, replacing
                    // those left from the row's previous use. The city goes into the intent under
                    // the key "city" for CityActivity.
                    CityName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent= new Intent(context,CityActivity.class);
                            intent.putExtra("city",city);
                            context.startActivity(intent);


                        }
                    });

                    holder.pin_local.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try
                            {
                                Intent intent= new Intent(context,CityActivity.class);
                                intent.putExtra("city",city);
                                context.startActivity(intent);
                            }
                            catch (Exception e)
                            {

                            }


                        }
                    });

                    final Button ic_follow= holder.ic_follow;
                    // The button is restyled on every bind because a recycled row otherwise shows
                    // whatever state the last city left on it.
                    if(DBS.isLocalCityFollowed(city.getId()))
                    {


                        ic_follow.setBackground(context.getResources().getDrawable(R.drawable.btn_raduis_user_to_follow_border));
                        ic_follow.setText(context.getResources().getString(R.string.unfollow));
                        ic_follow.setTextColor(context.getResources().getColor(R.color.colorPrimary));

                    }
                    else
                    {
                        ic_follow.setBackground(context.getResources().getDrawable(R.drawable.btn_raduis_user_to_follow));
                        ic_follow.setText(context.getResources().getString(R.string.follow));
                        ic_follow.setTextColor(context.getResources().getColor(R.color.whitecolor));
                    }


                    CityName.setText(city.getName());



                    ic_follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Follow state is read again at tap time instead of being taken from
                            // the bind, so repeated taps alternate between delete and add.
                            if(DBS.isLocalCityFollowed(city.getId()))
                            {

                                ic_follow.setBackground(context.getResources().getDrawable(R.drawable.btn_raduis_user_to_follow));
                                ic_follow.setText(context.getResources().getString(R.string.follow));
                                ic_follow.setTextColor(context.getResources().getColor(R.color.whitecolor));
                                City.deletelocalcity(context,city);
                            }
                            else
                            {
                                ic_follow.setBackground(context.getResources().getDrawable(R.drawable.btn_raduis_user_to_follow_border));
                                ic_follow.setText(context.getResources().getString(R.string.unfollow));
                                ic_follow.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                City.addlocalcity(context,city);
                            }
                            notifyadapter();

                        }
                    });
                }
                else
                {
                    final myViewHolder holder = (myViewHolder) viewHolder;

                    final TextView CityName = holder.CityName;
                    CityName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent= new Intent(context,CityActivity.class);
                            intent.putExtra("city",city);
                            context.startActivity(intent);


                        }
                    });

                    try
                    {
                        // The star is filled when the stored primary city equals this city's id;
                        // if reading it throws, the trace is printed and the star keeps its
                        // previous image.
                        if(Tools.getPrimaryCity(context)==city.getId())
                        {
                            holder.ic_primary.setImageResource(R.drawable.ic_star_local_primary);
                        }
                        else {
                            holder.ic_primary.setImageResource(R.drawable.ic_star_local);

                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // The compact row shows the follow icon for followed cities and the plus icon
                    // otherwise.
                    if(DBS.isLocalCityFollowed(city.getId()))
                    {


                        holder.ic_follow.setImageResource(R.drawable.ic_follow);

                    }
                    else
                    {
                        holder.ic_follow.setImageResource(R.drawable.ic_plus_local);
                    }

                    holder.ic_primary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a followed city can become primary; a tap on the star of an
                            // unfollowed city does nothing. Example: tapping the star of a
                            // followed city stores it as primary, and the rebind fills its star
                            // and empties the star of the former primary.
                            if(DBS.isLocalCityFollowed(city.getId()))
                            {
                               Tools.setPrimaryCity(context,city);
                                notifyadapter();
                            }

                        }
                    });


                    CityName.setText(city.getName());


                    holder.ic_follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same toggle as the type 1 button, using icons instead of text and
                            // colours; the icon is swapped before the stored list changes.
                            if(DBS.isLocalCityFollowed(city.getId()))
                            {
                                holder.ic_follow.setImageResource(R.drawable.ic_plus_local);
                                City.deletelocalcity(context,city);
                            }
                            else
                            {
                                holder.ic_follow.setImageResource(R.drawable.ic_follow);
                                City.addlocalcity(context,city);
                            }
                            notifyadapter();

                        }
                    });

                }

            }




        }
        catch (Exception e)
        {
            // Any bind failure is printed, and the row keeps its previous content and listeners.
            e.printStackTrace();
        }
    }


}
