/*
 * Shows the phone sign-up step as a full-window, non-cancelable dialog that holds an expanded
 * bottom sheet. onCreateDialog builds the window, resolves the views and wires the clicks, then
 * fills the country dialing code through showCode, which also sets codePlus. On Continue, the
 * typed number must be non-empty and valid for the selected region. It is then prefixed with
 * codePlus and, when the device is online, handed to SignupPhoneVerificationFragment along with a
 * reference to this dialog. After a choice in the code picker, showCode runs again.
 */
package com.example.hmo.bns.bnsingup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.hmo.bns.R;
import com.example.hmo.bns.commons.ConnectionDetector;
import com.example.hmo.bns.commons.NotConnectedException;
import com.example.hmo.bns.data.PreferencesDataBase;
import com.example.hmo.bns.models.PhoneCode;
import com.example.hmo.bns.phones.PhoneCodesDialogFragment;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class SignUpPhoneFragment extends DialogFragment {

    public static final String TAG = "#SignUpPhoneActivity#";
    /**
     * Created lazily by getInstance and kept in a static field, so every call returns the same
     * fragment instance.
     */
    private static DialogFragment dialogFragment;
    private View viewBack;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private TextInputLayout textInputLayoutPhone;
    private TextView textViewPhoneCode;
    private PhoneCode phoneCode;
    private ImageView imageViewCountryFlag;
    private View viewCode;
    private View viewContinue;
    private View rootView;
    private View viewDialog;
    /**
     * Dialing code shown to the user; empty until showCode runs, and read by getPhoneNumber to
     * build the number that is sent on.
     */
    private String codePlus = "";
    private PreferencesDataBase preferencesDataBase;

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener =
            this::onKeyboardLayoutChanged;

    @SuppressWarnings("unused")
    private void onBackClicked(View view) {
        dismiss();
    }

    /**
     * Only closes the picker; the chosen code is not used here, and showCode rebuilds phoneCode
     * and codePlus from the values stored in preferences.
     */
    private void onPhoneCodeSelected(PhoneCodesDialogFragment dialog, PhoneCode code) {
        dialog.dismiss();
        showCode();
    }

    /**
     * Set once the layout listener is registered, so attachKeyboardListener adds it at most once.
     */
    private boolean keyboardListenersAttached = false;

    private void findViews(Dialog dialog) {
        viewBack = dialog.findViewById(R.id.viewBack);
        rootView = dialog.findViewById(R.id.rootView);
        viewContinue = dialog.findViewById(R.id.viewContinue);
        textInputLayoutPhone = dialog.findViewById(R.id.textInputLayoutPhone);
        textViewPhoneCode = dialog.findViewById(R.id.textViewPhoneCode);
        imageViewCountryFlag = dialog.findViewById(R.id.imageViewCountryFlag);
        viewCode = dialog.findViewById(R.id.viewCode);
        viewDialog = dialog.findViewById(R.id.standardBottomSheet);
        // Focuses the phone field and asks for the soft keyboard. SHOW_IMPLICIT makes this a hint
        // that the system may decline, and any exception, such as a null activity, is swallowed.
        try {
            textInputLayoutPhone.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textInputLayoutPhone, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {

        }
    }

    private void onCodeClicked(View view) {
        PhoneCodesDialogFragment fragment = PhoneCodesDialogFragment.newInstance();
        // The picker goes through the AppCompat support fragment manager, so the hosting activity
        // must be an AppCompatActivity or the cast throws.
        fragment.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(),
                "PhoneCodesDialogFragment");
        // The listener is set right after show, which only schedules the fragment transaction, so
        // it is in place before the user can pick.
        fragment.setListener(code -> onPhoneCodeSelected(fragment, code));
    }

    public static DialogFragment getInstance() {
        if (dialogFragment == null) {
            dialogFragment = new SignUpPhoneFragment();
        }
        return dialogFragment;
    }

    // Prefixes the dialing code when it is missing and drops a leading zero.
    private String getPhoneNumber(String number) {
        // The number must be non-empty, since charAt(0) is read. For example, with code "+212",
        // "0612345678" becomes "+212612345678", and "+2120612345678" loses the zero after the code
        // to give "+212612345678"; the code alone, "+212", stays as it is.
        return (!number.startsWith(codePlus)) ?
                codePlus +
                        ((number.charAt(0) == '0') ? number.replaceFirst("0", "") : number) :
                (number.replace(codePlus, "").startsWith("0")) ? codePlus + number.substring(codePlus.length() + 1)
                        : number;
    }

    @SuppressWarnings("unused")
    private void handleExceptions(Exception exception, final Runnable retry) {
        String error = (exception instanceof NotConnectedException)
                ? getString(R.string.error_noconnection)
                : getString(R.string.error_unknown);
    }

    private void onContinueClicked(View view) {
        onLoginClick();
    }

    private void init() {
        preferencesDataBase = PreferencesDataBase.getInstance(getActivity());
    }

    private void onKeyboardLayoutChanged() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
    }

    private void listener() {
        viewBack.setOnClickListener(view -> onBackClicked(view));
        viewCode.setOnClickListener(view -> onCodeClicked(view));
        viewContinue.setOnClickListener(view -> onContinueClicked(view));
    }

    /**
     * Clears the field's error as soon as it holds at least one character; the position and count
     * arguments are not used.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        clearErrorOnInput(s, start, before, count);
    }

    private void clearErrorOnInput(CharSequence s, int start, int before, int count) {
        if (s.length() >= 1)
            textInputLayoutPhone.setError(null);
    }

    /**
     * The trimmed input must be non-empty and pass Utils.isValidPhoneNumber for the selected ISO
     * region. Validity is checked on the typed number, while the number sent on is the one built
     * by getPhoneNumber. When offline nothing happens and no error is shown; exceptions go to
     * handleExceptions with a retry of this method.
     */
    private void onLoginClick() {
        // getEditText is null when the layout has no EditText child, and in that case the tap does
        // nothing.
        EditText editTextPhone = textInputLayoutPhone.getEditText();
        if (editTextPhone != null) {
            editTextPhone.addTextChangedListener(new SignUpPhoneFragmentTextWatcher(this));
            String number = editTextPhone.getText().toString().trim();
            if (number.isEmpty()) {
                textInputLayoutPhone.setError(getString(R.string.error_required));
            } else {
                String phoneNumber = getPhoneNumber(number);
                if (Utils.isValidPhoneNumber(number, phoneCode.getIso())) {
                    textInputLayoutPhone.setError(null);
                    try {
                        if (ConnectionDetector.isConnectedToInternet(getActivity())) {
                            sendToVerificationPage(phoneNumber);
                        }

                    } catch (Exception e) {
                        handleExceptions(e, () -> onLoginClick());
                    }
                } else {
                    textInputLayoutPhone.setError(getString(R.string.error_verification_invalid_phone));
                }
            }
        }
    }

    private void sendToVerificationPage(String phoneNumber) {
        // Passes the number and a reference to this dialog by setting fields directly, then shows
        // the verification dialog through the platform fragment manager.
        SignupPhoneVerificationFragment signupPhoneVerificationFragment = new SignupPhoneVerificationFragment();
        signupPhoneVerificationFragment.phoneNumber=phoneNumber;
        signupPhoneVerificationFragment.parentDialog=this;
        signupPhoneVerificationFragment.show(getFragmentManager(),"");
    }

    /**
     * BottomSheetBehavior.from requires viewDialog to be a direct child of a CoordinatorLayout
     * with a bottom-sheet behavior, or it throws; the sheet opens fully expanded.
     */
    private void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(viewDialog);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void setupWindows() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(getActivity(), WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(getActivity(), WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Builds phoneCode from preferences, or from the network when none is stored, then shows its
     * code and flag and sets codePlus. It needs preferencesDataBase from init and the views from
     * findViews.
     */
    private void showCode() {
        Locale locale;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String phoneCodeBasedOnISOPhone;


        phoneCodeBasedOnISOPhone = preferencesDataBase.getUserPhoneCode();
        String iso=preferencesDataBase.getUserPhoneIso();
        // With no stored code, the region comes from the mobile network country. For example,
        // network ISO "fr" becomes region "FR", and libphonenumber returns 33 as its calling code.
        if(phoneCodeBasedOnISOPhone.isEmpty()){
            // getNetworkCountryIso gives a lower-case ISO code and can be empty without a network;
            // for an unknown region, getCountryCodeForRegion returns 0.
            String countryCodeValue = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            // getDisplayCountry names the country in the device's default display language, not in
            // the language passed to this Locale.
            locale = new Locale(preferencesDataBase.getLanguage().toString(), countryCodeValue);
            String phoneCodeRegion = countryCodeValue.toUpperCase();
            phoneCode = new PhoneCode();
            phoneCode.setCountry(locale.getDisplayCountry());
            phoneCode.setIso(phoneCodeRegion);
            phoneCode.setCode(String.valueOf(phoneUtil.getCountryCodeForRegion(phoneCodeRegion)));
            phoneCode.setFlag("https://raw.githubusercontent.com/yammadev/flag-icons/master/png/" + phoneCodeRegion + ".png");

        }else{
            // A stored code is used as it is, with its stored ISO for the country name and flag.
            locale = new Locale(preferencesDataBase.getLanguage().toString(), iso);
            phoneCode = new PhoneCode();
            phoneCode.setCountry(locale.getDisplayCountry());
            phoneCode.setIso(iso);
            phoneCode.setCode(phoneCodeBasedOnISOPhone);
            phoneCode.setFlag("https://raw.githubusercontent.com/yammadev/flag-icons/master/png/" + iso + ".png");
        }


        if (this.phoneCode != null) {
            textViewPhoneCode.setText(phoneCode.getCodePlus());
            Glide.with(this).load(this.phoneCode.getFlag())
                    .centerCrop().apply(new RequestOptions().transform(new RoundedCorners(18))).into(imageViewCountryFlag);
            // codePlus comes from the same PhoneCode shown in the label, so the displayed code and
            // the prefix added by getPhoneNumber match.
            codePlus = this.phoneCode.getCodePlus();
        }
    }

    /**
     * Order matters here. requestFeature must come before setContentView, init must come before
     * showCode, and findViews must come before setupBottomSheet, listener and
     * attachKeyboardListener, which use the found views.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.pop_sign_up_phone);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Neither the back key nor an outside touch dismisses the dialog; the back view's click
        // handler closes it through dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        init();
        findViews(dialog);
        setupBottomSheet();
        listener();
        attachKeyboardListener();
        showCode();
        return dialog;
    }

    /**
     * Registers the keyboard layout listener on the root view's tree observer once; later calls
     * stop at the guard.
     */
    protected void attachKeyboardListener() {
        if (keyboardListenersAttached) {
            return;
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }
}
