/*
 * Shows a full-screen, non-cancellable bottom-sheet dialog where the user set in the public user
 * field enters a username, picks a gender and may choose a photo. Continue starts a chain of
 * AsyncTasks. loaduploadimage uploads the bitmap and stores the returned URL. updateUser then
 * checks and validates the username, and createMyAccount creates the account and, once it is
 * created, passes the user to LoginAppCompatActivity.postLogin and dismisses the dialog. A failed
 * name check or account creation shows the oops toast and keeps the dialog open. The fields
 * urlphoto and checkexistuser carry results from one task's background step into the next step.
 * One instance is kept in a static field by getInstance().
 */
package com.example.hmo.bns.bnsingup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

public class RegisterFragment extends DialogFragment {

    public static final String TAG = "#RegisterActivity";

    private ProgressBar loading;
    private EditText username;
    /**
     * Read by findViews to prefill the form and later filled in and sent to DAOG2.createmyAccount,
     * so it must be set before the dialog is created.
     */
    public User user;
    /**
     * Set only from the picture browser callback; it stays null when no picture was chosen.
     */
    private Bitmap userBitmap;
    /**
     * Stays empty when the upload fails or throws; the user's photo is then left as it was.
     */
    private String urlphoto = "";
    /**
     * Written by updateUser's background step and compared with "1" and "bad" in its post step.
     */
    private String checkexistuser = "";
    private RadioButton radio_male, radio_female;
    private TextInputLayout textInputLayoutUserName;
    private View buttonContinue;
    private ImageView imageViewUserPic;
    private AppCompatImageView buttonMale, buttonFemale;

    private View viewDialog;
    private View viewBack;
    private BottomSheetBehavior<View> bottomSheetBehavior;

    /**
     * Creates the fragment on the first call and returns that same instance afterwards, so field
     * values such as user carry over between shows.
     */
    public static DialogFragment getInstance() {
        if (dialogFragment == null)
            dialogFragment = new RegisterFragment();

        return dialogFragment;
    }

    /**
     * Keeps the radio buttons in step with the icon buttons; exceptions are swallowed, for example
     * when the views have not been found yet.
     */
    private void checkMan() {
        try {
            radio_male.setChecked(true);
            radio_female.setChecked(false);
        } catch (Exception ignored) {
        }
    }

    private void checkWomen() {
        try {
            radio_male.setChecked(false);
            radio_female.setChecked(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Changes only the background. Padding set earlier by enableMode stays in place.
     */
    private void disableMode(AppCompatImageView mode) {
        mode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_stroke));
    }

    private void enableMode(AppCompatImageView mode) {
        mode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_stroke_red));
        // Converts 6 dp to pixels for the current display density.
        int padding = (int) ViewUtils.toPx(getResources(), 6);
        mode.setPadding(padding, padding, padding, padding);
    }

    private static DialogFragment dialogFragment;

    /**
     * Must run after setContentView, because it looks the views up in the dialog. Name and photo
     * are prefilled only when the user's values are non-empty, so getName and getPhoto are
     * expected to be non-null.
     */
    private void findViews(Dialog dialog) {

        viewDialog = dialog.findViewById(R.id.standardBottomSheet);
        viewBack = dialog.findViewById(R.id.viewBack);
        radio_male = dialog.findViewById(R.id.radio_male);
        radio_female = dialog.findViewById(R.id.radio_female);
        username = dialog.findViewById(R.id.username);
        loading = dialog.findViewById(R.id.loading);
        buttonMale = dialog.findViewById(R.id.buttonMale);
        buttonFemale = dialog.findViewById(R.id.buttonFemale);
        buttonContinue = dialog.findViewById(R.id.viewContinue);
        textInputLayoutUserName = dialog.findViewById(R.id.textInputLayoutUserName);
        imageViewUserPic = dialog.findViewById(R.id.imageViewUserPic);

        if (user != null) {
            if (!user.getName().isEmpty())
                textInputLayoutUserName.getEditText().setText(user.getName());

            if (!user.getPhoto().isEmpty()) {
                try {
                    Glide.with(this)
                            .load(user.getPhoto())
                            .error(R.drawable.ic_pic_placeholder)
                            .circleCrop()
                            .into(imageViewUserPic);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * First step of the Continue chain. Any exception leaves urlphoto at its previous value, and
     * onPostExecute always moves on to updateUser whether or not the upload worked.
     */
    private class loaduploadimage extends AsyncTask<String, Integer, String> {


        protected String doInBackground(String... params) {
            try {

                urlphoto = DAOG2.uploadimageUser(Tools.imagetoString(userBitmap));


            } catch (Exception e) {
            }
            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the thread pool executor, so it does not wait behind other serial
            // AsyncTasks.
            new updateUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }


        protected void onPreExecute() {
            super.onPreExecute();

        }

    }


    private void dismissDialog(View v) {
        dismiss();
    }

    /**
     * Handler for Continue. It starts the chain even when no picture was chosen.
     */
    private void uploadPhoto(View v) {
        new loaduploadimage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Wires every clickable view. It needs findViews to have run first, or these fields are null.
     */
    private void listeners() {
        viewBack.setOnClickListener(this::dismissDialog);

        buttonContinue.setOnClickListener(this::uploadPhoto);

        buttonMale.setOnClickListener(this::selectMale);

        buttonFemale.setOnClickListener(this::selectFemale);

        imageViewUserPic.setOnClickListener(this::openPictureBrowser);
    }

    private void selectMale(View v) {
        checkMan();
        enableMode(buttonMale);
        disableMode(buttonFemale);
    }

    private void selectFemale(View v) {
        checkWomen();
        enableMode(buttonFemale);
        disableMode(buttonMale);
    }

    /**
     * Callback from the picture browser; a null bitmap is ignored, so the previous picture stays.
     */
    private void showUserBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                userBitmap = bitmap;
                Glide.with(this)
                        .load(userBitmap)
                        .error(R.drawable.ic_pic_placeholder)
                        .circleCrop()
                        .into(imageViewUserPic);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the sheet fully expanded; skipCollapsed makes hiding skip the collapsed state.
     */
    private void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(viewDialog);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setSkipCollapsed(true);
    }

    /**
     * Below API 21 it sets the translucent status flag. From 21 it clears that flag and makes the
     * status bar transparent, while the layout flags let content draw behind it.
     */
    private void setupWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(getActivity(), WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(getActivity(), WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Hides the keyboard before opening the picker and passes showUserBitmap as the callback that
     * receives the chosen image.
     */
    private void openPictureBrowser(View v) {
        hideKeyboard(username);

        DialogSignUpPictureBrowserFragment
                .newInstance(this::showUserBitmap)
                .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(),
                        "DialogSignUpPictureBrowserFragment");
    }

    /**
     * Gives the nested task a short way to reach the enclosing fragment so it can dismiss it.
     */
    private RegisterFragment thisFragment() {
        return this;
    }

    /**
     * Final step of the chain, started only after the username passes every check in updateUser.
     */
    private class createMyAccount extends AsyncTask<String, Integer, String> {

        private Activity activity;

        createMyAccount(Activity activity) {
            this.activity = activity;
        }

        protected String doInBackground(String... params) {
            try {

                // Uses getActivity() rather than the stored activity; a failure is handed to
                // onPostExecute as a non-null result.
                DAOG2.createmyAccount(getActivity(), user);

            } catch (Exception e) {
                return "error";
            }
            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Tools.firstLogin(getActivity(), true);

            try {
                loading.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }

            // No account was created: the sheet stays open, so Continue can try again.
            if (result != null) {
                Tools.showToast(getResources().getString(R.string.oops), getActivity());
                return;
            }

            // The stored activity is cast to LoginAppCompatActivity; any other host activity
            // throws here and the login hand-off is skipped silently.
            try {
                ((LoginAppCompatActivity) activity).postLogin(user);
            } catch (Exception e) {
            }

            // Tracking id 10 marks the sign-up success event, so it is sent only while DBS reports
            // it not yet done.
            if (!DBS.isTrackingDone(10))
                Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_success_sign_up_register",
                        1, 10);

            try {
                thisFragment().dismiss();
            } catch (Exception e) {
            }
        }


        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Second step: asks DAOG2 about the typed username, then validates the result on the main
     * thread.
     */
    private class updateUser extends AsyncTask<String, Integer, String> {


        protected String doInBackground(String... params) {
            try {

                // A failure leaves checkexistuser unchecked, so it is handed to onPostExecute
                // as a non-null result, which stops before the checks below.
                checkexistuser = DAOG2.checkExistusername(username.getText().toString(), user.getPrivatekey());


            } catch (Exception ignored) {
                return "error";
            }
            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Tools.firstLogin(getActivity(), true);
            try {
                // The name could not be checked, so no account is created with it.
                if (result != null) {
                    Tools.showToast(getResources().getString(R.string.oops), getActivity());
                    return;
                }

                // The checks run in order: non-empty, longer than 2 characters, not "1" (name
                // already exists), not "bad" (contains a bad word). Example: "ab" has length 2 and
                // gets the atleast2 error. Only input that passes all four reaches
                // createMyAccount.
                if (!username.getText().toString().isEmpty()) {
                    if (username.getText().toString().length() > 2) {
                            if (!checkexistuser.equals("1")) {
                                if (!checkexistuser.equals("bad")) {

                                    user.setName(username.getText().toString());
                                    if (!urlphoto.isEmpty())
                                        user.setPhoto(urlphoto);


                                    // Only ever sets woman to true; choosing male leaves whatever
                                    // value the user already had.
                                    if (radio_female.isChecked()) {
                                        user.setWoman(true);
                                    }

                                    new createMyAccount(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                                } else {
                                    username.setError(getResources().getString(R.string.username_containts_badword));
                                    ViewUtils.showToastShort(getActivity(), getResources().getString(R.string.username_containts_badword));

                                }
                            } else {
                                username.setError(getResources().getString(R.string.username_already_exists));
                                ViewUtils.showToastShort(getActivity(), getResources().getString(R.string.username_already_exists));

                            }

                    } else {
                        username.setError(getResources().getString(R.string.atleast2));

                    }
                } else
                    Tools.showToast(getString(R.string.signup_fill_fields), getActivity());


            } catch (Exception e) {
                // Any exception, for example a null user, ends with the generic oops toast instead
                // of crashing.
                e.printStackTrace();
                try {
                    Tools.showToast(getResources().getString(R.string.oops), getActivity());
                } catch (Exception ignored) {

                }
            }
        }


        protected void onPreExecute() {
            super.onPreExecute();

        }

    }

    /**
     * Uses the given view's window token, so the view must be attached to a window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog instead of inflating a fragment view, so all setup happens here.
        Dialog dialog = new Dialog(getActivity());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(layoutParams);
        // The title feature has to be requested before setContentView, which comes next.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.pop_register);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Neither the back button nor an outside touch closes it; only viewBack or a successful
        // sign-up dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        findViews(dialog);
        setupBottomSheet();
        listeners();
        // Male is the default gender highlight, matching the radio state expected by updateUser,
        // which checks only radio_female.
        enableMode(buttonMale);
        disableMode(buttonFemale);

        // Tracking id 9 marks the open event and is sent at most once per DBS record.
        if (!DBS.isTrackingDone(9))
            Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_open_sign_up_register",
                    1, 9);

        return dialog;
    }

}
