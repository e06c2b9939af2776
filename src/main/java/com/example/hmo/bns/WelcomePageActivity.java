/*
 * Welcome screen that records consent, tries to resolve the device's city from its location, and
 * then leaves for the dashboard or the sign-up screen. Tapping get started calls displayLocation,
 * which asks for fine-location permission once; with permission granted and a provider enabled it
 * shows a loading dialog, connects the API client and reads the fused client's last location, or
 * starts location updates when that is null. Every fix goes through doWorkWithPermission, which
 * keeps the first one and runs cityTask to geocode it in the background, store the city and then
 * call gotoLangues. The flags acceptClicked, permissionAsked and gotolangueStarted make a repeated
 * tap or a late callback move on to the next screen instead of repeating the location steps. At
 * startup loadEditionTask may sync server preferences in the background.
 */
package com.example.hmo.bns;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.hmo.bns.bnsingup.SignUpActivity;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.pops.privacyPolicy;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class WelcomePageActivity extends MyAppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    /**
     * Background task that pushes the user's server preferences while topic notifications are
     * unconfirmed (topicNotifsConfirmed returns 0), then records the static appVersion as a user
     * property; showHidden is accepted but not used.
     */
    public class loadEditionTask extends AsyncTask<String, Integer, String> {
        Context context;
        public loadEditionTask(Context context, Boolean showHidden) {
            this.context=context;
        }

        protected String doInBackground(String... arg0) {
            // Any failure is swallowed, so the welcome screen goes on whether or not the sync
            // worked.
            try {
                if (Tools.topicNotifsConfirmed(context)==0){
                    DAOG2.updateUserServerPreferences(context);
                }
                Tools.firebaseUserProperty(context,"app_local", String.valueOf(appVersion));
            } catch (Exception e) {
            }
            return null;
        }

        @Override

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    private static int TIME_OUT = 4000;

    FusedLocationProviderClient fusedLocationClient;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * First non-null fix received; once set, doWorkWithPermission never replaces it, so later
     * fixes only geocode this same point again.
     */
    private Location mLastLocation;
    private TextView areyouapublisher;
    private Boolean getStartedTapped = false;
    /**
     * Null until showLoadingDialog first runs; calls made on it while null throw and are caught in
     * both dialog helpers.
     */
    ProgressDialog loadingDialog;

    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;

    /**
     * Static, so it is shared by every instance of this screen and read by loadEditionTask on a
     * worker thread.
     */
    private static int appVersion=0;

    private LocationRequest mLocationRequest;
    private TextView moreinfo;
    private final int REQUEST_FINE_LOCATION = 1234;
    /**
     * Alternates while the permission stays denied: the first displayLocation call shows the
     * prompt and sets it, the next one clears it and moves on without location.
     */
    private Boolean permissionAsked = false;
    /**
     * The first tap tries to get a location; every later tap goes straight to gotoLangues.
     */
    private boolean acceptClicked = false;
    private boolean displayLocationCalled = false;
    /**
     * Set once gotoLangues has run, so cityTask results that arrive afterwards do not start the
     * next screen a second time.
     */
    private boolean gotolangueStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_page);

        try {
            setupWindow();
         }catch (Exception e) {}

        moreinfo= findViewById(R.id.moreinfo);

        // The sync runs only when no topics are followed yet and the installed app version is
        // above 10.
        if(DBS.getInstance(getActivity()).followedTopics().size()==0 && Tools.appVersion(WelcomePageActivity.this)>10)
            new WelcomePageActivity.loadEditionTask(WelcomePageActivity.this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        appVersion = Tools.appVersion(getActivity());

        // Used only when the fused client has no last known location and live updates must be
        // requested.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        fusedLocationClient=LocationServices.getFusedLocationProviderClient(WelcomePageActivity.this);

        // First we need to check availability of play services
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        // When services are available the client is rebuilt with the same API and callbacks;
        // otherwise the client built above stays in mGoogleApiClient.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }

        findViewById(R.id.getstarted).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        getStartedTapped= true;
                        // Consent is recorded on every tap, before any location work.
                        Tools.acceptConsent(getActivity());
                        if(!acceptClicked) {
                            acceptClicked = true;
                            // displayLocation catches its own errors; this catch covers anything
                            // that still escapes by moving on without location.
                            try {
                                displayLocation();
                            } catch (Exception e) {
                                gotoLangues();
                            }
                        }else {
                            gotoLangues();
                        }
                    }
                });


        moreinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing a dialog on a finishing activity can throw, so the tap is ignored; a
                // later failure such as state already saved falls to the toast.
                if(isFinishing()) {
                    return;
                }
                try {
                    privacyPolicy policyDialog = new privacyPolicy();
                    // The same dialog class serves the privacy and disclaimer buttons; only the
                    // link differs.
                    policyDialog.link = "https://app.example/privacy/";
                    if (!isFinishing()) {
                        policyDialog.show(getFragmentManager(), "");
                    }
                }catch (Exception e) {
                    Tools.showToast(getResources().getString(R.string.wait_plz),
                            getActivity());
                }
            }
        });
        findViewById(R.id.areyouapublisher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isFinishing()) {
                    return;
                }

                try {
                    privacyPolicy policyDialog = new privacyPolicy();
                    policyDialog.link = "https://app.example/disclaimer/";
                    if (!isFinishing()) {
                        policyDialog.show(getFragmentManager(), "");
                    }
                }catch (Exception e) {
                    Tools.showToast(getResources().getString(R.string.wait_plz),
                            getActivity());
                }
            }
        });
    }


    /**
     * Lays the content out behind the status bar: before Lollipop through the translucent-status
     * flag, from Lollipop on by clearing that flag and painting the status bar transparent.
     */
    private void setupWindow() {
        int sdkVersion= Build.VERSION.SDK_INT;
        if(sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if(sdkVersion>=Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }


    // True when the GPS or the network location provider is enabled
    private boolean checkLocationEnabled() {
        LocationManager lm = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_enabled || network_enabled;
    }

    /**
     * Three outcomes: show the permission prompt and wait, start the asynchronous location lookup
     * that later leads to cityTask, or go to the next screen at once.
     */
    private void displayLocation() {

        try {

            if (ContextCompat.checkSelfPermission(WelcomePageActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                if (!permissionAsked) {
                    ActivityCompat.requestPermissions(WelcomePageActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_FINE_LOCATION);
                    permissionAsked = true;
                    return;
                }
                // Reached on the call after the prompt while still denied; clearing the flag and
                // falling through to gotoLangues lets a refusal proceed without location.
                permissionAsked = false;
            } else if (checkLocationEnabled()) {

                showLoadingDialog();

                if (mGoogleApiClient != null) {
                    // A successful connect fires onConnected, which calls displayLocation again,
                    // so doWorkWithPermission can run twice and start two cityTasks;
                    // gotolangueStarted keeps the second from navigating.
                    mGoogleApiClient.connect();
                }

                // The listener is bound to this activity, so Play services drops it when the
                // activity stops.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                try {

                                    // Without a cached fix, the screen stays put: with no location
                                    // permission it only hides the dialog; otherwise it waits for
                                    // locationCallback to deliver a fix.
                                    if (location == null) {
                                        if (ContextCompat.checkSelfPermission(WelcomePageActivity.this,
                                                Manifest.permission.ACCESS_FINE_LOCATION)
                                                != PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(WelcomePageActivity.this,
                                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                                        != PackageManager.PERMISSION_GRANTED) {
                                            hideLoadingDialog();
                                            return;
                                        }

                                        // This success listener runs on the main thread, so
                                        // updates are delivered on the main looper.
                                        fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback,
                                                Looper.myLooper());
                                        hideLoadingDialog();
                                    } else {
                                        doWorkWithPermission(location);
                                    }
                                }catch (Exception e) {}
                            }
                        });
                // Navigation for this path happens later in cityTask, so gotoLangues below must be
                // skipped.
                return;
            }

            // Reached when permission was refused on the second pass or when neither GPS nor
            // network location is enabled.
            gotoLangues();
        }
        catch (Exception e) {
            // No navigation here; a further tap goes to gotoLangues because acceptClicked is
            // already true.
            hideLoadingDialog();
        }
    }

    /**
     * Keeps the first non-null location; a null one with no earlier fix only hides the dialog, and
     * any call once mLastLocation is set starts a new cityTask.
     */
    private void doWorkWithPermission(Location location) {
        if(mLastLocation ==null) {
            // Assign the new location
            if(location!=null) {
                mLastLocation = location;
            }else{
                hideLoadingDialog();
            }
        }

        if (mLastLocation != null ) {
            // Resolve the city for the location
            new cityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Whatever the result, displayLocation runs again: if granted it takes the location path, if
     * refused permissionAsked is already true so it resets and navigates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }catch (Exception e) { }

        try {
            displayLocation();
        }catch (Exception e) {}
    }

    /**
     * Blocking geocoder lookup for a single address, run from cityTask's worker thread; returns
     * null when no address is found or the lookup throws IOException.
     */
    private City getCityName(Location mLastLocation)  {

        City city = null;
        Address address;

        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = gcd.getFromLocation( mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);

            if (addresses != null && addresses.size() > 0) {

                address=addresses.get(0);

                city = new City();
                city.setName(address.getLocality());
                city.setState(address.getAdminArea());
                city.setCountryLongName(address.getCountryName());
                city.setCountryShortName(address.getCountryCode());
                city.setRegion(address.getSubAdminArea());

                try{
                    // Coordinates come from the device fix, not the address, and are kept as
                    // strings.
                    city.setLatitude(String.valueOf(mLastLocation.getLatitude()));
                    city.setLongitude(String.valueOf(mLastLocation.getLongitude()));
                }catch (Exception e){}
            }
        } catch (IOException e) {}

        return city;
    }



    /**
     * Creating google api client object
     * */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();


    }

    /**
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices() {
        // On any non-success code a recoverable error shows the resolution dialog (request code
        // 1000), an unrecoverable one finishes the screen, and either way the result is false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                if(!isFinishing())
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }


    @Override
    public void onConnected(Bundle arg0) {
        // Displaying the current location
        // once the connection to the Google API client is established
        try {
            displayLocation();
        }catch (Exception e) {}
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnecting leads to onConnected, which reruns displayLocation.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onDestroy() {
        // The pending location updates and the API client both hold this screen; release them
        // when it goes.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Goes to the dashboard when login can be skipped, else to sign-up, and finishes this screen
     * so Back does not return to it.
     */
    private void gotoLangues() {
                Intent i;
                if (Tools.canSkipLogin(getActivity()))
                    i = new Intent(getActivity(), DashboardActivity.class);
                else
                    i = new Intent(getActivity(), SignUpActivity.class);
                startActivity(i);
                finish();
        // Set after startActivity; cityTask reads it on the main thread to avoid a second
        // navigation.
        gotolangueStarted=true;
    }

    /**
     * Geocodes mLastLocation off the main thread, then on the main thread stores the city, hides
     * the dialog and navigates unless that already happened.
     */
    private class cityTask extends AsyncTask<String, Integer, String> {

        City city = null;

        @Override

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... arg0) {
            city=getCityName(mLastLocation);
            return null;
        }

        @Override

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                // city may be null when geocoding failed; it is passed on as is and any exception
                // is ignored.
                Tools.setHereCity(getActivity(), city);
            }catch (Exception e) {}

            hideLoadingDialog();
            if(!gotolangueStarted)
            gotoLangues();
        }
    }

    public Context getActivity() {
        return this;
    }

    /**
     * On the first call loadingDialog is null, isShowing throws and the catch creates the dialog;
     * later calls create a new one only when the old one is not showing.
     */
    private void showLoadingDialog(){
        // Loading spinner
        if(isFinishing())
            return;
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog = ProgressDialog.show(WelcomePageActivity.this, "", getResources().
                        getString(R.string.loading), true);
            }
        }catch (Exception e) {
            try {
                loadingDialog = ProgressDialog.show(WelcomePageActivity.this, "", getResources().
                        getString(R.string.loading), true);
            }catch (Exception ex) {}
        }
    }

    private void hideLoadingDialog() {
        try {
            loadingDialog.dismiss();
        }catch (Exception e) {}
    }

    /**
     * Takes the first location of each batch; an empty batch throws and is ignored. Updates keep
     * arriving until onDestroy removes them, and each one that reaches doWorkWithPermission starts
     * another cityTask.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            try {
                List<Location> locationList = locationResult.getLocations();
                Location currentLocation = locationList.get(0);
                doWorkWithPermission(currentLocation);
            }catch (Exception e) {}
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // Routes listener fixes into the same first-fix handling as the fused client callbacks.
        doWorkWithPermission(location);
    }

    /**
     * On KitKat exactly, makes the status and navigation bars translucent over a no-limits layout;
     * from Lollipop on, paints the navigation bar black and the status bar transparent with the
     * same full-screen layout flags.
     */
    public void settingStatusBarTransparent() {
        try {
            final int build = Build.VERSION.SDK_INT;
            if (build == Build.VERSION_CODES.KITKAT) {
                Window w = getWindow();
                w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            if (build >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.BLACK);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );

                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }catch (Exception e) {}
    }
}
