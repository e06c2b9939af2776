/*
 * Runs the sign-up screen, offering phone, Google and Facebook sign-in or skipping ahead. onCreate
 * reads the fromrooms extra, builds the Google One Tap request in init and shows One Tap at once,
 * while the buttons offer the same routes by hand. After a login, postLogin starts one of two
 * background tasks chosen by app version. Their onPostExecute methods pick the next screen:
 * country or edition selection, FollowActivity, ManageGroupsActivity or DashboardActivity. The
 * fromrooms flag, fixed in onCreate, lets a logged-in user coming from rooms land on group
 * management.
 */
package com.example.hmo.bns.bnsingup;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.DeepActivity;
import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SelectCountryActivity;
import com.example.hmo.bns.SelectEditionActivity;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.CountryModel;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.firebase.auth.FirebaseAuth;

public class SignUpActivity extends LoginAppCompatActivity {
    private static final String TAG = "#SignUpActivity#";
    private View skipButton;
    private View viewSignUpFacebook;
    private View viewSignUpGoogle;
    private View viewSignUpPhone;
    private TextView textViewTerms;
    /**
     * True only when the launching intent has the extra fromrooms equal to "ok"; when true, the
     * post-login tasks send a logged-in user to ManageGroupsActivity instead of the dashboard.
     */
    private boolean fromrooms = false;

    private void onFacebookClicked(View view) {
        // Each tracked event has its own id, 11 to 15 here. The action is sent only while
        // DBS.isTrackingDone reports that id as not done, and the same id is passed to
        // trackAction. The event name is the getRandomSignup prefix joined to a fixed suffix.
        if (!DBS.isTrackingDone(14)) {
            Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_click_continue_with_facebook", 1, 14);
        }
        Tools.trackFirebase(getActivity(),"login_click","Facebook");
        loginwithfacebook();
    }

    private void onSkipClicked(View view) {
        if (!DBS.isTrackingDone(15)) {
            Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_click_skip_from_sign_up", 1, 15);
        }
        skipSignup();
    }

    /**
     * Launches the One Tap account chooser from the pending intent, and its outcome comes back to
     * this activity under request code REQUEST_ONE_TAP. If the intent cannot be sent, the error is
     * only logged and the user stays on the button screen.
     */
    private void onOneTapResult(BeginSignInResult result) {
        try {
            startIntentSenderForResult(
                    result.getPendingIntent().getIntentSender(), REQUEST_ONE_TAP,
                    null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
        }
    }

    /**
     * Resolves the views that listener() later dereferences, so it must run first. The Facebook
     * control is the login_button view, and it is removed from the layout, not just hidden, when
     * canShowFbLogin is false.
     */
    private void findViews() {
        skipButton = findViewById(R.id.skipButton);
        viewSignUpPhone = findViewById(R.id.viewSignUpPhone);
        viewSignUpGoogle = findViewById(R.id.viewSignUpGoogle);
        viewSignUpFacebook = findViewById(R.id.login_button);
        textViewTerms = findViewById(R.id.textViewTerms);
        // LinkMovementMethod lets the links inside the privacy-policy text respond to taps.
        textViewTerms.setMovementMethod(LinkMovementMethod.getInstance());
        textViewTerms.setText(R.string.signup_text_privacypolicy);
        if (!Tools.canShowFbLogin(getActivity()))
            viewSignUpFacebook.setVisibility(View.GONE);
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * Runs after the inherited login flow. Below app version 10 the user's country is fetched from
     * the server; from 10 up the locally chosen language and edition are saved instead. Both tasks
     * use THREAD_POOL_EXECUTOR, so they run in parallel with other AsyncTasks instead of queuing
     * on the default serial executor.
     */
    @Override
    public void postLogin(User user) {
        super.postLogin(user);
        Tools.trackFirebase(getActivity(),"login_ok","login_successfull");
        if (Tools.appVersion(getActivity()) < 10)
            new TaskGetUserLanguagueCountry(user).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new TaskSaveUserLanguagueCountry(user).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void goToDashboard(Context context) {
        if(User.getUser(getActivity(), true)!=null){
            if(!fromrooms) {
                if (!Tools.getDeepLink(getActivity()).isEmpty()) {
                    Intent deepLinkIntent = new Intent(getActivity(), DeepActivity.class);
                    deepLinkIntent.putExtra("splashDeepLink", Tools.getDeepLink(getActivity()));
                    startActivity(deepLinkIntent);
                } else {
                    try {
                        Intent dashboardActivity = new Intent(getActivity(), DashboardActivity.class);
                        startActivity(dashboardActivity);
                        finish();
                    } catch (Exception e) {

                    }
                }
            }else{
                boolean onlineGroupEnabled = User.isLogged(getActivity());
                try {
                    if (onlineGroupEnabled) {
                        Intent intent = new Intent(context, ManageGroupsActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent dashboardActivity = new Intent(context, DashboardActivity.class);
                        context.startActivity(dashboardActivity);
                    }

                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                    }

                } catch (Exception e) {
                    //Do nothing.
                }
            }
        }else{
            try {
                Intent dashboardActivity = new Intent(context, DashboardActivity.class);
                context.startActivity(dashboardActivity);

                try {
                    ((Activity) context).finish();
                } catch (Exception e) {
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * Prepares the One Tap client and request that showOneTapSignUp reads, so it must run before
     * that call. The request asks for a Google ID token for the web client id. With account
     * filtering off, every Google account on the device is offered, and auto-select lets a single
     * eligible credential sign in without a chooser.
     */
    private void init() {
        oneTapClient = Identity.getSignInClient(this);

        signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(getString(R.string.default_web_client_id))
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true).build();
    }

    /**
     * Stores the FirebaseAuth instance in the inherited field; any failure is swallowed and leaves
     * the field unchanged.
     */
    @Override
    public void startLogin() {
        try{
            firebaseAuth = FirebaseAuth.getInstance();
        }catch (Exception e){}
    }

    private void listener() {
        textViewTerms.setOnClickListener(view -> onPrivacyLinkClicked(view));
        viewSignUpPhone.setOnClickListener(view -> onPhoneSignUpClicked(view));
        viewSignUpGoogle.setOnClickListener(view -> onGoogleSignUpClicked(view));
        viewSignUpFacebook.setOnClickListener(view -> onFacebookClicked(view));
        skipButton.setOnClickListener(view -> onSkipClicked(view));
    }

    /**
     * Lets the layout draw behind the status bar. Below Lollipop this relies on the translucent
     * status flag. From Lollipop the flag is cleared so that setStatusBarColor can take effect and
     * paint the bar transparent.
     */
    private void setupWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Failures, for example when no account is available, are ignored, so the screen simply stays
     * on its buttons.
     */
    private void showOneTapSignUp() {
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(SignUpActivity.this, result -> onOneTapResult(result))
                .addOnFailureListener(SignUpActivity.this, e -> {});
    }

    /**
     * Chooses where skipping leads without finishing this screen. Below version 10, a user with no
     * stored country and default edition 0 goes to SelectCountryActivity. From version 10, a
     * country with several editions and no confirmed edition has the flag set through setOKedition
     * before SelectEditionActivity opens; otherwise DashboardActivity opens.
     */
    private void skipSignup() {
        Intent intent;
        if(Tools.appVersion(getActivity())<10){
            if(Tools.getUserCountry(getActivity())==null && Tools.defaultEdition(getActivity())==0){
                intent = new Intent(getActivity(),SelectCountryActivity.class);
            }else{
                intent = new Intent(getActivity(),DashboardActivity.class);
            }
        }else{
            if(Tools.isCountryhasmanyEditions(getActivity()) && !Tools.isokedition(getActivity())){
                Tools.setOKedition(getActivity(),true);
                intent = new Intent(getActivity(),SelectEditionActivity.class);
            }else{
                intent = new Intent(getActivity(),DashboardActivity.class);
            }
        }
        startActivity(intent);
    }

    private void onPrivacyLinkClicked(View view) {
        Tools.openLink(getActivity(), "https://www.app.example/privacy",0);
    }

    private void onPhoneSignUpClicked(View view) {
        if (!DBS.isTrackingDone(12)) {
            Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_click_continue_with_phone", 1, 12);
        }
        // SignUpPhoneFragment is a platform DialogFragment, so it is shown through the platform
        // getFragmentManager and not a support manager.
        DialogFragment newFragment = new SignUpPhoneFragment();
        newFragment.show(getFragmentManager(),"");
    }

    private void onGoogleSignUpClicked(View view) {
        Tools.trackFirebase(getActivity(),"login_click","Google");
        googleSignIn(null);
        if (!DBS.isTrackingDone(13)) {
            Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_click_continue_with_google", 1, 13);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // getStringExtra returns null when the extra is absent, so equals throws; the catch turns
        // that case into fromrooms staying false.
        try {
            if (getIntent().getStringExtra("fromrooms").equals("ok")) {
                fromrooms = true;
            }
        } catch (Exception e) {
        }
        if (!DBS.isTrackingDone(11)) {
            Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_open_SignupACtivity", 1, 11);
        }
        // Order matters here. init must come before showOneTapSignUp, which uses its client and
        // request, and findViews must come before listener, which sets handlers on the found
        // views.
        startLogin();
        setupWindow();
        init();
        findViews();
        listener();
        Tools.acceptConsent(getActivity());
        Tools.setDisplaySignup(getActivity(), true);
        showOneTapSignUp();
    }

    /**
     * Fetches the user's stored country from SignUpClient on a worker thread and routes on the
     * main thread in onPostExecute. It keeps the user only to hand it to
     * TaskSaveUserLanguagueCountry.
     */
    private class TaskGetUserLanguagueCountry extends AsyncTask<Void, Void, CountryModel> {

        private User user;

        public TaskGetUserLanguagueCountry(User user) {
            this.user = user;
        }

        @Override
        protected CountryModel doInBackground(Void... voids) {
            return SignUpClient.getUserCountryLanguage(getApplicationContext(), user);
        }

        @Override
        protected void onPostExecute(CountryModel country) {
            super.onPostExecute(country);
            // A country counts as missing when it is null or its id or edition is 0. In that case,
            // if both local defaults are non-zero they are saved through
            // TaskSaveUserLanguagueCountry, which routes by itself; otherwise a selection screen
            // is chosen here. For example, at version 12 with a multi-edition country not yet
            // confirmed, event 4 is tracked once, the flag is set and SelectEditionActivity opens
            // with CLEAR_TOP.
            if (country == null || country.getId() == 0 || country.getEdition() == 0) {
                if (Tools.defaultLocal(getActivity()) != 0 && Tools.defaultEdition(getActivity()) != 0)
                    new TaskSaveUserLanguagueCountry(user).executeOnExecutor(THREAD_POOL_EXECUTOR);
                else {
                    Intent intent;
                    if (Tools.appVersion(getActivity()) < 10)
                        intent = new Intent(getActivity(), SelectCountryActivity.class);
                    else {
                        if (Tools.isCountryhasmanyEditions(getActivity()) && !Tools.isokedition(getActivity())) {
                            if (!DBS.isTrackingDone(4)) {
                                Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_open_manyEdition_Activity", 1, 4);
                            }
                            Tools.setOKedition(getActivity(), true);
                            intent = new Intent(getActivity(), SelectEditionActivity.class);
                        }else
                            intent = new Intent(getActivity(), DashboardActivity.class);
                    }
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target to the
                    // front and closes the activities above it, so no second copy is stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                Tools.setUserCountry(getActivity(), country);
                Tools.setEdition(getActivity(), country.getEdition());
                // Coming from rooms, a logged-in user goes to group management and anyone else to
                // the dashboard; a failure to start either is swallowed.
                if (fromrooms) {
                    boolean onlineGroupEnabled = User.isLogged(getActivity());
                    try {
                        if (onlineGroupEnabled) {
                            Intent intent = new Intent(getActivity(), ManageGroupsActivity.class);
                            startActivity(intent);
                        } else {
                            Intent dashboardActivity = new Intent(getActivity(), DashboardActivity.class);
                            startActivity(dashboardActivity);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Intent intent = new Intent(getActivity(), DashboardActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Sends the local default language and edition to the server on a worker thread, then routes
     * on the main thread without checking the call's outcome.
     */
    private class TaskSaveUserLanguagueCountry extends AsyncTask<Void, Void, Void> {

        private User user;

        public TaskSaveUserLanguagueCountry(User user) {
            this.user = user;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SignUpClient.updateUserCountryLanguage(getApplicationContext(), Tools.defaultLocal(getActivity()), Tools.defaultEdition(getActivity()));
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            Intent intent;
            // Edition selection comes first: a multi-edition country with no confirmed edition
            // goes to SelectEditionActivity, tracking event 4 once and setting the confirmation
            // flag.
            if (Tools.isCountryhasmanyEditions(getActivity()) && !Tools.isokedition(getActivity())) {
                if (!DBS.isTrackingDone(4)) {
                    Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_open_manyEdition_Activity", 1, 4);
                }
                Tools.setOKedition(getActivity(), true);
                intent = new Intent(getActivity(), SelectEditionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                // When FollowActivity has already been displayed, a user coming from rooms is
                // routed as in the fetch task. The method then returns early and skips the shared
                // startActivity at the end.
                if (Tools.isFollowActivityDisplayed(getActivity())) {
                    if (fromrooms) {
                        boolean onlineGroupEnabled = User.isLogged(getActivity());
                        try {
                            if (onlineGroupEnabled) {
                                Intent roomsIntent = new Intent(getActivity(), ManageGroupsActivity.class);
                                startActivity(roomsIntent);
                            } else {
                                Intent dashboardActivity = new Intent(getActivity(), DashboardActivity.class);
                                startActivity(dashboardActivity);
                            }
                        } catch (Exception e) {

                        }
                        return;
                    } else
                        intent = new Intent(getActivity(), DashboardActivity.class);
                } else {
                    // The follow screen has not been shown yet. Users whose isHasAccount is true
                    // get the same rooms or dashboard routing, and the rest are sent to
                    // FollowActivity with CLEAR_TOP.
                    if (user.isHasAccount()) {
                        if (fromrooms) {
                            boolean onlineGroupEnabled = User.isLogged(getActivity());
                            try {
                                Intent roomsIntent;
                                if (onlineGroupEnabled) {
                                    roomsIntent = new Intent(getActivity(), ManageGroupsActivity.class);
                                    startActivity(roomsIntent);
                                } else {
                                    roomsIntent = new Intent(getActivity(), DashboardActivity.class);
                                    startActivity(roomsIntent);
                                }
                            } catch (Exception e) {

                            }
                            return;
                        } else
                            intent = new Intent(getActivity(), DashboardActivity.class);
                    } else {
                        intent = new Intent(getActivity(), FollowActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            }
            // Single launch point for every branch that set intent and did not return.
            startActivity(intent);
        }
    }
}
