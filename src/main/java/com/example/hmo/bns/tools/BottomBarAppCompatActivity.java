/*
 * Base activity for screens with a bottom bar. Its click handlers open tab activities with a fade
 * transition. executenotiftask runs a background task that fetches dashboard data through DAOG2
 * and copies its counters into the public fields. Back on the UI thread, the task updates the
 * badge views, rebuilds the menu RecyclerView, pushes the counts into a pop_menu, sets the app
 * icon badge and finally passes the data map to putUserInfos. Subclasses react through the empty
 * hooks onMenuUpdated, setLoading, putUserInfos and onBottomBarReady. Their layout must provide
 * the view ids that onPreExecute looks up.
 */
package com.example.hmo.bns.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.MoreActivity;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.NotificationActivity;
import com.example.hmo.bns.PostsActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.MenuAdapter;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.pops.pop_menu;
import com.example.hmo.bns.rooms.PleaseSignupActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BottomBarAppCompatActivity extends MyAppCompatActivity{

    private MenuAdapter menuAdapter;
    public int unredMessagesCount = 0;
    public int notificationsCount = 0;



    public int friendsCount = 0;

    public int ticketcount = 0;

    /**
     * Created empty in the constructor so the map is never null before the first fetch. A failed
     * fetch keeps whatever map was there before.
     */
    protected HashMap<String,Object> dashboardData;


    /**
     * Cleared and refilled on every dashboard refresh, so a failed read leaves it empty.
     */
    protected ArrayList<News> videos = new ArrayList<>();

    private TextView numberOfmsg,nbrunreadmsg;
    private TextView numberOfnotifs;

    private View blocknotif,thewall,btnsocial,newsdashtext;

    protected boolean dataLoaded = false;

    protected News currentNews = new News();

    private RippleBackground rippleBackground;

    protected int pendingCount = 0;

    protected int rowCount = 0;

    public int roomscount = 0;


    public BottomBarAppCompatActivity(){

        dashboardData = new HashMap<>();

    }

    /**
     * Called after the counters are read and before the badges are updated, so overrides see the
     * new count values.
     */
    protected void onMenuUpdated(){

    }

    public Activity getThisActivity(){

        return this;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    public void notificationsBarClick(View view){

        goToTab(NotificationActivity.class);

    }

    /**
     * Signed-in users go to group management and everyone else goes to the signup screen. Any
     * exception is swallowed, so no screen opens.
     */
    public void topicsBarClick(View view){

        try{

            Class<?> tabClass;

            User user = null;

            user = User.getUser(getThisActivity(),true);

            if(user!=null){
                tabClass = ManageGroupsActivity.class;
            } else{
                tabClass = PleaseSignupActivity.class;
            }

            goToTab(tabClass);

        }catch (Exception ignored){

        }

    }

    public void newsBarClick(View view){

        goToTab(PostsActivity.class);

    }

    public void followingBarClick(View view){

    }

    public void moreBarClick(View view){

        goToTab(MoreActivity.class);

    }

    protected void onBottomBarReady(){}

    /**
     * Every tab switch carries the extra "app"="ok". The fade transition is applied after
     * startActivity so it covers that launch.
     */
    private void goToTab(Class<?> tabClass){

        Intent intent = new Intent(getThisActivity(),tabClass);

        intent.putExtra("app","ok");

        startActivity(intent);
        getThisActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);


    }

    protected void putUserInfos(HashMap<String,Object> data){

    }


    /**
     * Each call creates a new task. The thread pool executor lets it run alongside other
     * AsyncTasks instead of waiting behind them on the serial default executor.
     */
    public void executenotiftask(pop_menu popmenu){


        notificationsNumberTask notificationsNumberTask = new notificationsNumberTask(popmenu);
        notificationsNumberTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Hook that onPostExecute calls with true once the data is back.
     */
    protected void setLoading(boolean bool){

    }


    /**
     * Inner class, so it writes the outer activity's fields from the background thread;
     * onPostExecute then reads them on the UI thread.
     */
    private class notificationsNumberTask extends AsyncTask<String,Integer,String>{

        pop_menu menu;

        public notificationsNumberTask(pop_menu popmenu){

            this.menu = popmenu;

        }

        @Override
        protected String doInBackground(String... arg0) {

            try{

                // If the fetch throws, dashboardData keeps its previous map and the reads below
                // use the old values.
                dashboardData = DAOG2.dashboardData(getThisActivity());

            }catch (Exception ignored){

            }


            try{

                // Each counter has its own try, so a missing key or a non-Integer value (a null
                // unboxing to int throws) leaves only that counter at its previous value.
                notificationsCount = (int) dashboardData.get("notifications");

            }catch (Exception ignored){

            }

            try{

                unredMessagesCount = (int) dashboardData.get("messages");

            }catch (Exception ignored){

            }


            try{

                friendsCount = (int) dashboardData.get("friends");

            }catch (Exception ignored){

            }

            try{

                ticketcount = (int) dashboardData.get("tickets");

            }catch (Exception ignored){

            }


            try{

                roomscount = (int) dashboardData.get("unreadroommsg");

            }catch (Exception ignored){

            }


            return null;


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            setLoading(true);

            onMenuUpdated();

            try {
                // Clearing first means a missing "videos" entry leaves the list empty rather than
                // stale.
                videos.clear();

                News videosNews = (News) dashboardData.get("videos");

                videos.addAll(videosNews.getVideos());
            }
            catch (Exception e){

            }


            int total = 0;

            // A failure in the total or the notification badge skips the remaining counters
            counters:
            {

                try {

                    total  = unredMessagesCount + notificationsCount + ticketcount;

                    // Caps the combined badge, so 80 messages, 30 notifications and 0 tickets give
                    // 110, shown as 99.
                    if(total > 99) total = 99;

                }
                catch (Exception e){
                    break counters;
                }



                try {

                    // This badge shows the combined total, not only unread messages.
                    numberOfmsg.setText(String.valueOf(total));

                }
                catch (Exception ignored){
                }

                try {

                    numberOfnotifs.setText(String.valueOf(notificationsCount));

                    if(notificationsCount > 0){

                        numberOfnotifs.setVisibility(View.VISIBLE);
                    }
                    else {
                        numberOfnotifs.setVisibility(View.GONE);
                    }
                }
                catch (Exception e){
                    break counters;
                }

                try{

                    if(total > 0){

                        numberOfmsg.setVisibility(View.VISIBLE);
                    }
                    else {
                        numberOfmsg.setVisibility(View.GONE);
                    }
                }catch (Exception ignored){}

                try{

                    // Reads the room count straight from the map rather than from roomscount.
                    // Values above 99 show "+99", so 150 is displayed as "+99".
                    nbrunreadmsg.setText((int) dashboardData.get("unreadroommsg") + "");

                    if((int) dashboardData.get("unreadroommsg") > 99){

                        nbrunreadmsg.setText("+99");

                    }

                }catch (Exception ignored){}

                try{

                    // Hidden when the room count is zero, shown otherwise.
                    if((int) dashboardData.get("unreadroommsg") > 0){

                        nbrunreadmsg.setVisibility(View.VISIBLE);
                    }
                    else {
                        nbrunreadmsg.setVisibility(View.GONE);
                    }

                }catch (Exception ignored){}

            }


            try{

                // A new adapter is built on every refresh. Its third count argument is passed as 0
                // rather than friendsCount.
                RecyclerView menuRV = findViewById(R.id.menuListRecyclerView);
                menuRV.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                menuAdapter = new MenuAdapter(getThisActivity(), unredMessagesCount, notificationsCount, 0,ticketcount,roomscount);
                menuRV.setAdapter(menuAdapter);


            }catch (Exception ignored){

            }

            try{

                // A null popmenu throws here and is swallowed, so the app badge and putUserInfos
                // still run. roomscount is not passed to the menu.
                menu.notificationsCount = notificationsCount;
                menu.unredMessagesCount = unredMessagesCount;
                menu.countfriends = friendsCount;
                menu.counttickets = ticketcount;

                menu.notifyChanges();

            }catch (Exception ignored){ }

            // Sits outside the labeled block, so it runs even when that block was left early, and
            // it uses the capped total.
            Tools.setAppBadge(total,getThisActivity());

            // Runs last, so overrides get the freshly fetched map after all badges are set.
            putUserInfos(dashboardData);



        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the fetch starts. btnsocial, newsdashtext and rippel
            // are used without null checks, so the subclass layout must contain them.
            numberOfmsg = findViewById( R.id.numberOfmsg);
            numberOfnotifs = findViewById(R.id.numberOfnotifs);
            nbrunreadmsg = findViewById(R.id.nbrunreadmsg);


            ImageButton btnnotif = findViewById(R.id.btnnotif);

            thewall = findViewById(R.id.thewall);
            btnsocial = findViewById(R.id.btnsocial);

            newsdashtext = findViewById(R.id.newsdashtext);
            blocknotif = findViewById(R.id.blocknotif);

            rippleBackground = findViewById(R.id.rippel);

            btnsocial.setClickable(true);

            btnsocial.setOnClickListener(this::onSocialClick);

            newsdashtext.setOnClickListener(this::onNewsDashClick);

        }

        /**
         * Both click handlers start the ripple and open the dashboard with tabid -1.
         */
        private void onSocialClick(View view){

            rippleBackground.startRippleAnimation();

            goToDashboardTab(-1);

        }

        private void onNewsDashClick(View view){

            rippleBackground.startRippleAnimation();

            goToDashboardTab(-1);
        }

    }

    /**
     * Passes "tab"="ok" and the tab id as extras. Any exception is swallowed, so a failed launch
     * does nothing.
     */
    private void goToDashboardTab(int tabid){

        try{

            Intent intent = new Intent(getThisActivity(), DashboardActivity.class);

            intent.putExtra("tab","ok");
            intent.putExtra("tabid",tabid);

            startActivity(intent);
            getThisActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        }catch (Exception ignored){}



    }


}
