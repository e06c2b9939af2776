/*
 * Lists Edition rows in a RecyclerView and either applies the tapped edition or passes it on. Each
 * model's view type picks the holder: type 1 gets an empty block row, and other types get a row
 * with name, description and icon. The click handler has two modes set by alleditions. At 0 it
 * stores the edition, marks it chosen and opens the dashboard or the follow screen; otherwise it
 * opens SelectCountryActivity with the edition id so a country is picked next. Both modes then
 * clear the news cache.
 */
package com.example.hmo.bns.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SelectCountryActivity;
import com.example.hmo.bns.bnsingup.FollowActivity;
import com.example.hmo.bns.models.Edition;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

public class LanguesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Edition> mDataset;
    private Context context;
    /**
     * Mode switch read on every click: 0 applies the tapped edition here, and any other value
     * passes it on to the country picker.
     */
    private int alleditions=0;
    /**
     * Only the exact value "Setting" leads to DashboardActivity after an edition is applied; null
     * or any other value leads to FollowActivity.
     */
    private String sourceActivity;

    public LanguesAdapter(ArrayList<Edition> mDataset,Context context,int alleditions, String sourceActivity) {
        this.mDataset= mDataset;
        this.context=context;
        this.alleditions=alleditions;
        this.sourceActivity=sourceActivity;
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {
        public View cview;
        public TextView edition_title,edition_description;
        public ImageView edition_icon;
        public LinearLayout setting_desc;

        public myViewHolder(View v) {
            super(v);
            cview = v.findViewById(R.id.cview);
            edition_icon = v.findViewById(R.id.edition_icon);
            edition_title = v.findViewById(R.id.edition_title);
            edition_description = v.findViewById(R.id.edition_description);
            setting_desc=v.findViewById(R.id.setting_desc);

        }
    }

    public static class blockViewHolder extends RecyclerView.ViewHolder {

        public blockViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // A type 1 row gets the block holder that onBindViewHolder expects for it.
        if (viewType == 1) {
            viewHolder = new blockViewHolder(inflater.inflate(R.layout.row_block_photo, parent, false));
        } else {
            viewHolder = new myViewHolder(inflater.inflate(R.layout.row_country_langue, parent, false));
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

        // Each Edition supplies its own row type; 1 must pair with blockViewHolder and any other
        // value with myViewHolder, or the cast below fails.
        return mDataset.get(position).getViewType();
    }
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Every bind error is swallowed, and the row stays as it was last drawn.
        try
        {

            final Edition edition=mDataset.get(position);


            if(viewHolder!=null)
            {

                if(edition.getViewType()==1)
                {
                    // Block rows carry no data, so nothing is bound to them.
                    blockViewHolder holder = (blockViewHolder) viewHolder;
                }
                else
                {
                    myViewHolder holder = (myViewHolder) viewHolder;


                    final View cview = holder.cview;
                    final TextView edition_title = holder.edition_title;
                    final TextView edition_description = holder.edition_description;

                    final ImageView edition_icon = holder.edition_icon;
try {
    // The shape background is set again on each bind; if that throws, the text and icon are still
    // bound.
    holder.setting_desc.setBackground(context.getResources().getDrawable(R.drawable.shape));
}catch (Exception e){}
                    edition_title.setText(edition.getName());
                    edition_description.setText(edition.getDescription());
                    try {
                        Glide.with(context).load(edition.getIcon()).into(holder.edition_icon);
                    } catch (Exception e) {

                    }
                    cview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: with alleditions 0 and sourceActivity "Setting", a tap
                            // stores the edition id, sets the edition flag to true and opens
                            // DashboardActivity.
                            if(alleditions==0)
                            {


                                try {
                                    Tools.setEdition(context,edition.getId());
                                } catch (Exception Ex) {

                                }

                                try
                                {
                                    Tools.setOKedition(context,true);
                                } catch (Exception Ex){}


                                try {
                                    Intent intent;
                                    if(sourceActivity!=null && sourceActivity.equals("Setting")){
                                        intent = new Intent(context, DashboardActivity.class);
                                        context.startActivity(intent);
                                    }else{

                                        intent = new Intent(context, FollowActivity.class);
                                        context.startActivity(intent);
                                    }

                                } catch (Exception Ex) {


                                    // Fallback: if starting the chosen screen throws, the
                                    // dashboard is opened instead.
                                    Intent intent = new Intent(context, DashboardActivity.class);
                                    context.startActivity(intent);
                                }


                            }
                            else
                            {
                                try {
                                    // The edition id travels as the "edition" extra. The slide
                                    // animation needs an Activity context. If the cast fails,
                                    // startActivity has already run, so the catch absorbs the
                                    // error and the screen opens without the custom animation.
                                    Intent intent= new Intent(context,SelectCountryActivity.class);
                                    intent.putExtra("edition",edition.getId());
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition( R.anim.slide_in_right , R.anim.slide_in_left);

                                } catch (Exception Ex) {

                                }

                            }

                            try
                            {
                                // Runs after navigation in both modes, so the cache is cleared
                                // whichever screen opens.
                                News.clearNewsCache(context);
                            }
                            catch(Exception Ex)
                            {

                            }

                        }
                    });





                }


            }




        }
        catch (Exception e){}
    }
}
