/*
 * Fills a RecyclerView with CountryModel rows and turns a tap on a country into a full change of
 * the app's country and edition. getItemViewType passes each model's view type to
 * onCreateViewHolder, which gives type 1 an empty photo-block holder and every other type a
 * country row. onBindViewHolder fills only the country rows and highlights the one whose code
 * matches the device country. A tap unsubscribes the current push topic, stores the new country
 * and edition, reloads followed cities, starts saveHereCity in the background and clears the news
 * cache. It then opens the next screen, chosen from the model and sourceActivity.
 */
package com.example.hmo.bns.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SelectLangue;
import com.example.hmo.bns.bnsingup.FollowActivity;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.CountryModel;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class CountryEditionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Backing list held by reference and read by position, so changes to it show only after a notify
   * call.
   */
  private ArrayList<CountryModel> mDataset;
  private Context context;
    /**
     * Name of the opening screen. On the single-language path, the exact value "Setting" leads to
     * DashboardActivity, and anything else or null leads to FollowActivity; for multi-language
     * countries it is passed on to SelectLangue as an extra.
     */
    private String sourceActivity;

    public CountryEditionAdapter(ArrayList<CountryModel> mDataset,Context context,String sourceActivity) {

    this.mDataset= mDataset;
    this.context=context;
    this.sourceActivity=sourceActivity;
  }

  public static class optionsViewHolder extends RecyclerView.ViewHolder {
      public View cview;
      public ImageView flag;
      public RelativeLayout blockflag;
      public TextView countryname,code;
      public LinearLayout setting_desc;
      public optionsViewHolder(View v) {
          super(v);
          cview = v.findViewById(R.id.cview);
          flag = v.findViewById(R.id.flag);
          countryname = v.findViewById(R.id.countryname);
          code = v.findViewById(R.id.code);
          setting_desc=v.findViewById(R.id.setting_desc);
          blockflag=v.findViewById(R.id.blockflag);

      }
  }

    /**
     * Holder for type 1 rows; it keeps no view references because those rows are never filled in.
     */
    public static class blockphotoViewHolder extends RecyclerView.ViewHolder {

        public blockphotoViewHolder(View itemView) {
            super(itemView);
        }
    }

  // Create new views (invoked by the layout manager)
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // create a new view
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      RecyclerView.ViewHolder viewHolder = null;
      // A type 1 row gets the photo-block holder that onBindViewHolder expects for it.
      if (viewType == 1) {
          viewHolder = new blockphotoViewHolder(inflater.inflate(R.layout.row_block_photo_country, parent, false));
      } else {
          viewHolder = new optionsViewHolder(inflater.inflate(R.layout.row_country_edition, parent, false));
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

      // The model chooses its own row type, and the value returned here must agree with the cast
      // in onBindViewHolder: 1 for the photo block, anything else for a country row.
      return mDataset.get(position).getViewType();
  }
  // Replace the contents of a view (invoked by the layout manager)
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    // Any exception while binding is printed, and the row stays as it was last drawn instead of
    // failing the whole list.
    try
    {

      final CountryModel cm=mDataset.get(position);


        if(viewHolder!=null)
        {

            if (cm.getViewType() == 1) {
                // A photo-block row has nothing to bind; the cast only matches the holder created
                // for type 1.
                blockphotoViewHolder holder = ( blockphotoViewHolder ) viewHolder;
            }
            else
            {

                optionsViewHolder holder = (optionsViewHolder)  viewHolder;


                final View cview = holder.cview;
                // Starts empty so that, if the device country lookup throws, the comparison below
                // still has a non-null string.
                String countryCode="";
                try {
                    countryCode= Tools.getmycountrycode(this.context) ;

                } catch (Exception e) {

                }

                try {
                    // Both sides are lower-cased, so "FR" and "fr" count as a match. Each branch
                    // sets the background, flag border and text colour, so a recycled row never
                    // keeps the other branch's look.
                    if(cm.getCode().toLowerCase().equals(countryCode.toLowerCase()))
                    {
                        holder.cview.setBackgroundResource(R.drawable.raduis_bg_country_primary);
                        holder.blockflag.setBackgroundResource(R.drawable.round_border_style);
                        holder.countryname.setTextColor(Color.parseColor("#ffffff"));

                    }
                    else
                    {
                        holder.cview.setBackgroundResource(R.drawable.raduis_bg_country);
                        holder.blockflag.setBackgroundColor(Color.TRANSPARENT);
                        holder.countryname.setTextColor(context.getResources().getColor(R.color.row_edition_country));
                    }
                }
                catch (Exception ex)
                {




                }





                holder.countryname.setText(cm.getTitle());
                holder.code.setText(cm.getCode());
                try {



                    // Glide loads the flag into the ImageView and crops it to a circle; an
                    // exception thrown here is ignored, and the name and code stay bound.
                    Glide.with(context).load(cm.getImagecountry()).apply(new RequestOptions().circleCrop()).into(holder.flag);


                } catch (Exception e) {

                }


                cview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is tracked only while DBS reports tracking 8 as not done, and
                        // the same 8 is passed to trackAction.
                        if (!DBS.isTrackingDone(8)) {

                            Tools.trackAction(Tools.getRandomSignup(context) + "_click_item_country", 1, 8);
                        }

                        try {
                            // Runs before the new country and edition are stored below, so the
                            // topic name is built from the values the two Tools helpers return
                            // before this tap changes them. Each step in this listener has its own
                            // catch, so one failing step does not stop the later ones.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("topic_" + Tools.defaultEdition(context) + "_" + Tools.defaultLocal(context));
                        } catch (Exception Ex) {

                        }
                        try {
                            DBS.clearTopicsGo();
                        } catch (Exception Ex) {

                        }
                        try {
                            Tools.setUserCountry(context, cm);
                        } catch (Exception Ex) {

                        }
                        try {
                            Tools.setEdition(context, cm.getEdition());
                        } catch (Exception Ex) {

                        }

                        try {
                            Tools.setOKedition(context, true);
                        } catch (Exception Ex) {

                        }
                        // Stays empty when no user or key can be read, and downloadFollowedCities
                        // is still called with it.
                        String privatekey = "";
                        try {
                            privatekey = User.getUser(context, true).getPrivatekey();
                        } catch (Exception Ex) {

                        }
                        try {
                            com.example.hmo.bns.data.DAOG2.downloadFollowedCities(privatekey, context);
                        } catch (Exception Ex) {
                            Ex.printStackTrace();
                        }
                        // The task gets the remembered local city name and state plus the newly
                        // chosen country code. execute returns at once, so navigation goes on
                        // while the GPS lookup runs.
                        saveHereCity hereTask = new saveHereCity();
                        hereTask.city = new com.example.hmo.bns.models.City();
                        hereTask.city.setName(Tools.getHereCity(context));
                        hereTask.city.setState(Tools.prefs(context).getString("hereCityState", ""));
                        hereTask.city.setCountryShortName(cm.getCode());
                        hereTask.context = context;
                        hereTask.execute();

                        try
                        {
                            News.clearNewsCache(context);
                        }
                        catch(Exception Ex)
                        {

                        }

                        Intent intent;
                        // Countries with several languages go to SelectLangue, which is started by
                        // the shared call at the end. The other path starts its own screen and
                        // returns, so that call is skipped and only one activity opens.
                        if (cm.isHasmanylangues()) {
                            intent = new Intent(context, SelectLangue.class);
                            intent.putExtra("sourceActivity",sourceActivity);


                        } else {
                            try {
                                if(sourceActivity!=null && sourceActivity.equals("Setting")){
                                    intent = new Intent(context, DashboardActivity.class);
                                    context.startActivity(intent);
                                }else{

                                    intent = new Intent(context, FollowActivity.class);
                                    context.startActivity(intent);
                                }
                                return;

                            } catch (Exception Ex) {


                                // If starting the chosen screen throws, the final call opens the
                                // dashboard instead.
                                intent = new Intent(context, DashboardActivity.class);
                            }


                        }
                        context.startActivity(intent);
                    }
                });


            }

        }




    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Static nested task, so it holds no reference to the adapter; the adapter sets city and context
   * directly before execute. doInBackground runs DAOG2.getCityUsingGPS off the main thread, and
   * onPostExecute stores the result as a local city on the main thread.
   */
  private static class saveHereCity extends AsyncTask<String, Integer, String> {

        private com.example.hmo.bns.models.City city;
        private Context context;
        private com.example.hmo.bns.models.City herecity;
        @Override
        protected String doInBackground(String... params) {
            try {
               herecity= DAOG2.getCityUsingGPS(city,context);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            try {
                // A failed lookup leaves herecity null, so getName throws, the catch absorbs it
                // and no city is added; a city with an empty name is skipped too.
                if(!herecity.getName().isEmpty()) {
                    com.example.hmo.bns.models.City.addlocalcity(context, herecity);

                }

            } catch (Exception e) {

            }

        }
    }

}
