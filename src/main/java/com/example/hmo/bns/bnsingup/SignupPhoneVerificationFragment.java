/*
 * Verifies a phone number with a Firebase SMS code, then looks up the app account for that number
 * and either opens registration or finishes login. onCreateDialog resets the attempt, binds views,
 * starts sending the code and wires the listeners. Six one-digit boxes feed the inputs map. The
 * code reaches onClickVerify from the sixth box, the verify button, or a pasted or copied code; it
 * then becomes a credential for firebaseSignIn. Firebase may also verify on its own and sign in
 * directly. After a successful sign-in, loadUser runs in the background. The dialog field holds
 * whichever progress or error dialog is current, and each step dismisses it before replacing it.
 * The caller must set phoneNumber and parentDialog before the dialog is created.
 */
package com.example.hmo.bns.bnsingup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.data.PreferencesDataBase;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.DialogUtils;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One shared instance is served by getInstance, and its public fields are filled in by the caller.
 * Per-attempt state lives in fields, so init clears it each time the dialog is built again.
 */
public class SignupPhoneVerificationFragment extends DialogFragment {
    /**
     * This is the number of seconds given to PhoneAuthOptions.setTimeout, which is how long
     * Firebase waits to read the SMS automatically.
     */
    public static final long MAX_TIMEOUT_SMS = 30;
    private final static String TAG = "#SignUpVerification#";
    /**
     * The instance is created lazily once and kept for the life of the process.
     */
    private static DialogFragment dialogFragment;
    /**
     * Maps box index 0 to 5 to the digit typed in that box, and a missing key means the box is
     * empty. A size of 6 is what onClickVerify checks before it builds the code.
     */
    private final Map<Integer, Character> inputs = new HashMap<>();
    public String phoneNumber;
    public SignUpPhoneFragment parentDialog;
    /**
     * Stays empty until onCodeSent stores Firebase's id, and firebaseCodeValidation refuses to
     * build a credential while it is empty.
     */
    public String verificationId = "";
    private FirebaseAuth auth;
    private Button buttonVerify;
    private ClipboardManager clipBoard;
    /**
     * Held in a field so that onDismiss can remove the same listener object that listen
     * registered.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = () -> onClipboardChanged();
    /**
     * The progress or error dialog on screen right now. Every method that shows a new one
     * dismisses this first, so at most one stays visible.
     */
    private Dialog dialog;
    /**
     * Set to true when Firebase completes verification by itself. It keeps the programmatic fill
     * of the sixth box from also calling onClickVerify.
     */
    private boolean isAutoFilled = false;
    /**
     * After sign-in, this user carries the verified phone number in its email field and is used as
     * the lookup key.
     */
    private User mUser = new User();
    /**
     * Written by loadUser on a background thread and read in onPostExecute on the main thread.
     */
    private User userlogin = new User();

    private TextInputLayout textInput1, textInput2, textInput3, textInput4, textInput5, textInput6;
    /**
     * The order matches the keys of inputs, so the same index is used for focus moves, error marks
     * and fillInputs.
     */
    private TextInputLayout[] textInputLayouts;
    private TextView textViewResendSMS, textViewVerificationMsg;
    /**
     * Null until onCodeSent delivers a token, and it is passed to setForceResendingToken when the
     * user asks to resend.
     */
    private ForceResendingToken resendToken;
    private View viewBack, viewPast;

    public static DialogFragment getInstance() {
        if (dialogFragment == null)
            dialogFragment = new SignupPhoneVerificationFragment();

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog fills the window with a transparent background. The title feature is removed
        // before setContentView, because Android rejects requestFeature once content has been
        // added.
        final Dialog dialog = new Dialog(getActivity());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.pop_sign_up_phone_verification);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The back key and outside taps do not close it, so viewBack is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The order matters. init obtains clipBoard, which listen uses. find binds the views that
        // setup and listen need. setup already starts sending the SMS.
        init();
        find(dialog);
        setup();
        listen(dialog);

        // The open event is reported only while DBS says tracking step 16 is not yet done.
        if (!DBS.isTrackingDone(16))
            Tools.trackAction(
                    Tools.getRandomSignup(getActivity()) + "_open_sign_up_phone_verification",
                    1,
                    16);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The listener is removed first so clipboard changes stop reaching a dialog that is
        // closing.
        clipBoard.removePrimaryClipChangedListener(clipListener);
        super.onDismiss(dialogInterface);
    }

    /**
     * Everything here runs before any view exists, so it must not touch the views.
     */
    private void init() {
        // A shown-again instance starts a new attempt: no digits, code id, token or auto-fill.
        inputs.clear();
        verificationId = "";
        resendToken = null;
        isAutoFilled = false;
        auth = FirebaseAuth.getInstance();
        PreferencesDataBase.getInstance(getActivity());
        clipBoard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void find(Dialog dialog) {
        viewBack = dialog.findViewById(R.id.viewBack);
        buttonVerify = dialog.findViewById(R.id.buttonVerify);
        textViewVerificationMsg= dialog.findViewById(R.id.textViewVerificationMsg);
        textInput1= dialog.findViewById(R.id.textInputLayout1);
        textInput2= dialog.findViewById(R.id.textInputLayout2);
        textInput3= dialog.findViewById(R.id.textInputLayout3);
        textInput4= dialog.findViewById(R.id.textInputLayout4);
        textInput5= dialog.findViewById(R.id.textInputLayout5);
        textInput6= dialog.findViewById(R.id.textInputLayout6);
        textViewResendSMS= dialog.findViewById(R.id.textViewResendSMS);
        viewPast = dialog.findViewById(R.id.viewPast);
    }

    private void listen(Dialog dialog) {
        viewBack.setOnClickListener(v -> dialog.dismiss());
        buttonVerify.setOnClickListener(v -> onVerifyButtonClick(v));
        textViewResendSMS.setOnClickListener(v -> onResendButtonClick(v));
        clipBoard.addPrimaryClipChangedListener(clipListener);
        viewPast.setOnClickListener(v -> onPasteButtonClick(v));
    }

    @SuppressLint("StringFormatInvalid")
    private void setup() {
        // phoneNumber is read here for the message and for sending, so it must be set before the
        // dialog is created.
        textViewVerificationMsg.setText(getActivity().getResources().getString(R.string.pl_verification_otp_message, phoneNumber));
        textInputLayouts = new TextInputLayout[]{textInput1, textInput2, textInput3, textInput4, textInput5, textInput6};

        // Each box gets its own index, which it uses to write into inputs and to find its
        // neighbours for focus.
        setupNumberInput(textInput1, 0);
        setupNumberInput(textInput2, 1);
        setupNumberInput(textInput3, 2);
        setupNumberInput(textInput4, 3);
        setupNumberInput(textInput5, 4);
        setupNumberInput(textInput6, 5);

        // The first SMS is requested as soon as the dialog is built. Its outcome arrives later
        // through the callbacks from createPhoneOptions.
        firebaseSendVerificationCode(phoneNumber);
    }

    private void setupNumberInput(final TextInputLayout number, int inputIndex) {
        EditText editText = number.getEditText();
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    try {
                        // The box already holds a digit that is about to be replaced or deleted,
                        // so it goes back to the neutral white style first.
                        if (editText.getText().length() == 1) {
                            number.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                            editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                            number.setBoxStrokeWidth(2);
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // A single character is recorded and focus moves to the next box. For
                        // example, typing 4 in box 2 stores 2→'4' and focuses box 3, while typing
                        // in box 5 starts verification unless the boxes were auto-filled.
                        if (s.length() == 1) {
                            number.setError(null);
                            inputs.put(inputIndex, s.charAt(0));
                            int nextInputIndex = inputIndex + 1;
                            if (nextInputIndex >= 6) {
                                if (!isAutoFilled)
                                    onClickVerify();
                            } else {
                                ViewUtils.requestFocus(textInputLayouts[nextInputIndex], getActivity());
                            }
                        } else {
                            // Any other length, such as after a delete, drops the box's entry and
                            // moves focus back one box. Clearing box 0 has no box before it, so
                            // focus stays where it is.
                            inputs.remove(inputIndex);
                            int prevInputIndex = inputIndex - 1;
                            if (prevInputIndex >= 0) {
                                ViewUtils.requestFocus(textInputLayouts[prevInputIndex], getActivity());
                            }
                        }

                        // A filled box that has lost focus is shown as done, with the primary
                        // colour, white text and no stroke. An empty box, or one still focused,
                        // keeps the neutral style.
                        if (s.length() == 1 && !number.isFocused()) {
                            number.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            number.setBoxStrokeWidth(0);
                            editText.setTextColor(getActivity().getResources().getColor(R.color.white));
                        } else {
                            number.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                            number.setBoxStrokeWidth(2);
                            editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }

                        if (s.length() == 1 && number.isFocused()) {
                            number.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                            number.setBoxStrokeWidth(2);
                            editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Focus changes restyle the box through updateFocusStyle, which covers the case where
            // the text stays the same but focus moves.
            editText.setOnFocusChangeListener((v, hasFocus) -> updateFocusStyle(number, editText, v, hasFocus));
        }
    }

    /**
     * Builds the options used both by the first send and by resend, and the caller adds a resend
     * token if needed and calls build. retry is handed to the error dialog when Firebase reports a
     * failure, so the same kind of request is repeated.
     */
    private PhoneAuthOptions.Builder createPhoneOptions(String phoneNumber, Runnable retry) {
        return PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phoneNumber)
                .setTimeout(MAX_TIMEOUT_SMS, TimeUnit.SECONDS)
                .setActivity(getActivity())
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(@NonNull String sentVerificationId, @NonNull ForceResendingToken token) {
                        super.onCodeSent(sentVerificationId, token);
                        // Callbacks that arrive after the host activity is finishing are ignored.
                        // Otherwise the current dialog, such as the resending progress, is closed
                        // and the id and token are kept for validation and resend.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            DialogUtils.dismissDialogue(dialog);
                            verificationId = sentVerificationId;
                            resendToken = token;
                            ViewUtils.showToastShort(getActivity(), getActivity().getResources().getString(R.string.codesend_success));
                        }
                    }

                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                        // Firebase can finish verification without the user typing anything. In
                        // that case the credential is used directly and the typed boxes are
                        // bypassed.
                        if (!getActivity().isFinishing()) {
                            isAutoFilled = true;
                            DialogUtils.dismissDialogue(dialog);
                            ViewUtils.showToastShort(getActivity(), getActivity().getResources().getString(R.string.autoverification_success));
                            // The SMS code shown in the boxes comes from the credential.
                            // isAutoFilled is already true here, so filling the sixth box does not
                            // call onClickVerify.
                            fillInputs(credential.getSmsCode());
                            // This progress dialog stays up until onSignInComplete dismisses it.
                            dialog = DialogUtils.createProgressDialogue(getActivity(), getActivity().getResources().getString(R.string.label_verification));
                            DialogUtils.showDialogue(dialog);
                            firebaseSignIn(credential);
                        }
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException ex) {
                        try {
                            // A send or resend failed, so the current progress is closed and the
                            // message chosen by exception type offers the given retry.
                            DialogUtils.dismissDialogue(dialog);
                            handleExceptions(ex, retry);
                        } catch (Exception ignore) {
                        }
                    }
                });
    }

    private void onVerifyButtonClick(View v) {
        onClickVerify();
    }

    private void onResendButtonClick(View v) {
        // The resending progress can be cancelled, and cancelling only closes the dialog. The
        // resend uses whatever token the last onCodeSent stored.
        DialogUtils.dismissDialogue(dialog);
        dialog = DialogUtils.createProgressDialogue(getActivity(), getActivity().getResources().getString(R.string.label_resending), true, () -> dismissDialog());
        DialogUtils.showDialogue(dialog);
        firebaseResendVerificationCode(phoneNumber, resendToken);
    }

    private void dismissDialog() {
        DialogUtils.dismissDialogue(dialog);
    }

    /**
     * Runs on every clipboard change while the dialog is open. Text that Utils.isValidSmsCode
     * accepts fills the boxes, and anything else shows the invalid-code toast.
     */
    private void onClipboardChanged() {
        // An empty clipboard or a clip with no items does nothing.
        if (clipBoard.getPrimaryClip() == null || clipBoard.getPrimaryClip().getItemCount() < 1)
            return;
        CharSequence text = clipBoard.getPrimaryClip().getItemAt(0).getText();
        // An item without text is validated as an empty string rather than as null.
        if (text == null)
            text = "";
        String code = text.toString();

        if (Utils.isValidSmsCode(code)) {
            fillInputs(code);
        } else {
            ViewUtils.showToastShort(getActivity(), getActivity().getResources().getString(R.string.error_verification_invalidcode));
        }
    }

    /**
     * Applies the same checks as onClipboardChanged, but only when the paste view is tapped.
     */
    private void onPasteButtonClick(View v) {
        if (clipBoard.getPrimaryClip() == null || clipBoard.getPrimaryClip().getItemCount() < 1)
            return;
        CharSequence text = clipBoard.getPrimaryClip().getItemAt(0).getText();
        if (text == null)
            text = "";
        String code = text.toString();

        if (Utils.isValidSmsCode(code)) {
            fillInputs(code);
        } else {
            ViewUtils.showToastShort(getActivity(), getActivity().getResources().getString(R.string.error_verification_invalidcode));
        }
    }

    /**
     * Three cases change the look. An unfocused filled box gets the primary fill, a focused empty
     * box gets the stroke colour list, and a focused filled box gets a primary stroke. An
     * unfocused empty box is left as it is.
     */
    private void updateFocusStyle(TextInputLayout number, EditText editText, View v, boolean hasFocus) {
        try {
            number.setError(null);
            int length = editText.getText().length();
            // For example, when focus leaves a box holding 7, the box turns primary with white
            // text and no stroke.
            if (!hasFocus && length == 1) {
                number.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
                editText.setTextColor(getActivity().getResources().getColor(R.color.white));
                number.setBoxStrokeWidth(0);
            } else if (hasFocus && length == 0) {
                number.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                number.setBoxStrokeColorStateList(AppCompatResources.getColorStateList(getActivity(), R.color.color_list_input_stroke_number));
                editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                number.setBoxStrokeWidth(2);
            } else if (hasFocus && length == 1) {
                number.setBoxBackgroundColor(getActivity().getResources().getColor(R.color.color_bg_white_clear));
                number.setBoxStrokeColor(getActivity().getResources().getColor(R.color.colorPrimary));
                editText.setTextColor(getActivity().getResources().getColor(R.color.black));
                number.setBoxStrokeWidth(2);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Each setText fires that box's TextWatcher, so inputs and focus update as if the digits were
     * typed. Filling box 5 therefore starts verification unless isAutoFilled is set.
     */
    private void fillInputs(String code) {
        for (int position = 0; position < 6; position++) {
            try {
                textInputLayouts[position].getEditText().setText(new SpannableStringBuilder(String.valueOf(code.charAt(position))));
            } catch (Exception ignore) {
                // A code shorter than six characters makes charAt throw, which stops the loop. For
                // example, 123 fills boxes 0 to 2 only, and a null code fills none.
                break;
            }
        }
    }

    private void firebaseSignIn(PhoneAuthCredential credential) {
        // The completion listener is tied to the activity, so it runs on the main thread, and
        // nothing is started once the activity is finishing.
        if (!getActivity().isFinishing())
            auth.signInWithCredential(credential).addOnCompleteListener(getActivity(), task -> onSignInComplete(task));
    }

    /**
     * Exceptions thrown while starting the request show an unknown-error dialog whose retry sends
     * again. Failures reported later go through onVerificationFailed with retrySendAfterFailure.
     */
    private void firebaseSendVerificationCode(String phoneNumber) {
        try {
            PhoneAuthProvider.verifyPhoneNumber(createPhoneOptions(phoneNumber, () -> retrySendAfterFailure(phoneNumber)).build());
        } catch (Exception ex) {
            DialogUtils.dismissDialogue(dialog);
            dialog = DialogUtils.createErrorDialogue(getActivity(), getActivity().getResources().getString(R.string.error_signup_unknown), () -> retrySendAfterError(phoneNumber));
            DialogUtils.showDialogue(dialog);
        }
    }

    private void retrySendAfterError(String phoneNumber) {
        firebaseSendVerificationCode(phoneNumber);
    }

    private void retrySendAfterFailure(String phoneNumber) {
        firebaseSendVerificationCode(phoneNumber);
    }

    /**
     * Passing the token asks Firebase to send a new SMS for the same number. Both retry paths
     * reuse the same token.
     */
    private void firebaseResendVerificationCode(String phoneNumber, ForceResendingToken token) {
        try {
            PhoneAuthProvider.verifyPhoneNumber(createPhoneOptions(phoneNumber, () -> retryResendAfterFailure(phoneNumber, token)).setForceResendingToken(token).build());
        } catch (Exception ex) {
            DialogUtils.dismissDialogue(dialog);
            dialog = DialogUtils.createErrorDialogue(getActivity(), getActivity().getResources().getString(R.string.error_smscode_send), () -> retryResendAfterError(phoneNumber, token));
            DialogUtils.showDialogue(dialog);
        }
    }

    private void retryResendAfterError(String phoneNumber, ForceResendingToken token) {
        firebaseResendVerificationCode(phoneNumber, token);
    }

    private void retryResendAfterFailure(String phoneNumber, ForceResendingToken token) {
        firebaseResendVerificationCode(phoneNumber, token);
    }

    private void firebaseCodeValidation(String verificationID, String code) {
        // No verification id means no code has been sent yet. The retry reads the id anew, so it
        // goes through once onCodeSent has delivered one.
        if (verificationID.isEmpty()) {
            DialogUtils.dismissDialogue(dialog);
            String missingVerificationId = getActivity().getResources().getString(R.string.error_smscode_send);
            dialog = DialogUtils.createErrorDialogue(getActivity(), missingVerificationId, () -> retryCodeValidation(this.verificationId, code));
            DialogUtils.showDialogue(dialog);
        } else {
            // The credential pairs Firebase's id with the six typed digits, and whether they match
            // is decided by signInWithCredential.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationID, code);
            firebaseSignIn(credential);
        }
    }

    private void retryCodeValidation(String verificationID, String code) {
        firebaseCodeValidation(verificationID, code);
    }

    /**
     * The progress dialog is shown before the input check, so the check itself must dismiss it on
     * failure.
     */
    private void onClickVerify() {
        DialogUtils.dismissDialogue(dialog);
        dialog = DialogUtils.createProgressDialogue(getActivity(), getActivity().getResources().getString(R.string.label_verification));
        DialogUtils.showDialogue(dialog);

        // For example, with boxes 0 to 4 filled and box 5 empty, size is 5, so only box 5 gets the
        // blank error mark and nothing is sent.
        if (inputs.size() < 6) {
            ViewUtils.showToastShort(getActivity(), getActivity().getResources().getString(R.string.invalid_verification_code));
            for (int i = 0; i < 6; i++) {
                // Boxes holding a non-digit are marked too, but this loop only runs when at least
                // one box is empty.
                if (inputs.get(i) == null || !Character.isDigit((inputs.get(i))))
                {
                    textInputLayouts[i].setErrorIconDrawable(null);
                    textInputLayouts[i].setErrorEnabled(true);
                    textInputLayouts[i].setError(" ");
                }
            }
            DialogUtils.dismissDialogue(dialog);
            return;
        }

        StringBuilder codeBuilder = new StringBuilder();
        // Digits are joined in box order, so entries 0→'1' through 5→'6' give 123456.
        for (int j = 0; j < 6; j++)
            codeBuilder.append(inputs.get(j));
        String code = codeBuilder.toString();

        // check if the code is valid
        firebaseCodeValidation(this.verificationId, code);
    }

    /**
     * On success, the Firebase user's phone number goes into mUser's email field, and loadUser
     * looks the account up by it. The verifying progress is closed while loadUser shows its own.
     */
    private void onSignInComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser firebaseCurrentUser = task.getResult().getUser();
            mUser.setEmail(firebaseCurrentUser.getPhoneNumber());

            loadUser loadUserTask = new loadUser(mUser);
            loadUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            DialogUtils.dismissDialogue(dialog);

        } else {
            DialogUtils.dismissDialogue(dialog);
            Exception ex = task.getException();
            // The checks run in order: network, wrong code, too many requests, Play services API
            // not available, then a generic message. For example, a mistyped code raises
            // FirebaseAuthInvalidCredentialsException and shows the invalid-code text.
            String alertMessage = ex instanceof FirebaseNetworkException ? getActivity().getResources().getString(R.string.error_noconnection) : ex instanceof FirebaseAuthInvalidCredentialsException ? getActivity().getResources().getString(R.string.error_verification_invalidcode) : ex instanceof FirebaseTooManyRequestsException ? getActivity().getResources().getString(R.string.error_verification_quota_expired) : ex instanceof FirebaseApiNotAvailableException ? getActivity().getResources().getString(R.string.error_verification_messing_playstore) : getActivity().getResources().getString(R.string.error_verification_failed);
            // The retry runs onClickVerify again with whatever digits the boxes hold at that
            // moment.
            dialog = DialogUtils.createErrorDialogue(getActivity(), alertMessage, () -> onClickVerify());
            DialogUtils.showDialogue(dialog);
        }
    }

    /**
     * Uses the same mapping as sign-in, except that invalid credentials here mean a bad phone
     * number, because this path comes from sending. Failures while building the dialog are
     * swallowed.
     */
    private void handleExceptions(Exception ex, Runnable retry) {
        try {
            String alertMessage = ex instanceof FirebaseNetworkException ? getActivity().getResources().getString(R.string.error_noconnection) : ex instanceof FirebaseAuthInvalidCredentialsException ? getActivity().getResources().getString(R.string.error_verification_invalid_phone) : ex instanceof FirebaseTooManyRequestsException ? getActivity().getResources().getString(R.string.error_verification_quota_expired) : ex instanceof FirebaseApiNotAvailableException ? getActivity().getResources().getString(R.string.error_verification_messing_playstore) : getActivity().getResources().getString(R.string.error_verification_failed);
            DialogUtils.dismissDialogue(dialog);
            dialog = DialogUtils.createErrorDialogue(getActivity(), alertMessage, retry);
            DialogUtils.showDialogue(dialog);
        } catch (Exception ignore) {
        }
    }

    private void serverSignIn() {
        onSignUpSuccess();
    }

    private void onSignUpSuccess() {
    }

    private void setupWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(getActivity(), WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setWindowFlag(getActivity(), WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }



    /**
     * Fetches the account for the verified phone, then either opens RegisterFragment for a new
     * user or finishes login for an existing one. Both this dialog and parentDialog are dismissed
     * afterwards, unless the lookup failed.
     */
    private class loadUser extends AsyncTask<String, Integer, String> {

        /**
         * This progress dialog belongs to the task and hides the fragment's dialog field, which is
         * reached through SignupPhoneVerificationFragment.this.dialog.
         */
        private ProgressDialog dialog;
        private User verifiedUser;

        loadUser(User user) {
            verifiedUser = user;
            // The ProgressDialog is created in the constructor, which onSignInComplete calls on
            // the main thread.
            dialog = new ProgressDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... ignored) {
            // The only result that matters is null for success or non-null for failure, and the
            // account itself goes into userlogin.
            try {
                // If the lookup throws, onPostExecute gets a non-null result and neither saves
                // nor registers anything.
                userlogin = DAOG2.getUserLoging(verifiedUser);
            } catch (Exception ex) {
                return "error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the main thread after doInBackground, so it may touch views and
            // dialogs.
            super.onPostExecute(result);
            // The lookup failed: this dialog stays open and the error dialog's retry looks the
            // verified user up again.
            if (result != null) {
                dialog.dismiss();
                SignupPhoneVerificationFragment.this.dialog = DialogUtils.createErrorDialogue(getActivity(), getActivity().getResources().getString(R.string.error_noconnection), () -> new loadUser(verifiedUser).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                DialogUtils.showDialogue(SignupPhoneVerificationFragment.this.dialog);
                return;
            }
            // This is called with the looked-up user before the new-or-existing decision is made.
            DAOG2.createAccount(getActivity(), userlogin);
            // The local account is updated only when the lookup returned a non-empty email.
            if (!userlogin.getEmail().isEmpty()) {
                User.updateUserAccount(userlogin, getActivity());
            }

            try {
                // A looked-up email that differs from the verified phone number means there is no
                // account yet, so RegisterFragment opens with the verified user. A match means the
                // account exists, and login is completed here.
                if (!userlogin.getEmail().equals(verifiedUser.getEmail())) {
                    Tools.trackFirebase(getActivity(), "sign_up", "phone");
                    RegisterFragment dialog = new RegisterFragment();
                    dialog.user = verifiedUser;
                    dialog.show(getFragmentManager(), "");
                } else {
                    userlogin.setHasAccount(true);

                    // A failure while saving the install source is swallowed, so login still goes
                    // on.
                    try {
                        if (Tools.getInstallSource(getActivity()) != null)
                            DAOG2.saveSourceInstall(getActivity(), Tools.getInstallSource(getActivity()).getUserInstallSource(), 0);
                    } catch (Exception ex) {
                    }

                    if (!DBS.isTrackingDone(17))
                        Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_login_success_already_has_account_phone", 1, 17);

                    // The host must be a LoginAppCompatActivity. Otherwise the cast throws, the
                    // error is swallowed and postLogin is skipped.
                    try {
                        ((LoginAppCompatActivity) getActivity()).postLogin(userlogin);
                    } catch (Exception ex) {
                    }
                }

                try {
                    // At this point dialog means the task's loading ProgressDialog, because the
                    // RegisterFragment local is scoped to the branch above.
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception ex) {
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Counted once the lookup worked, whether the user was new or already had an
            // account.
            if (!DBS.isTrackingDone(18))
                Tools.trackAction(Tools.getRandomSignup(getActivity()) + "_success_sign_up_phone", 1, 18);

            try {
                // Each dismiss has its own try, so a failure closing this dialog does not stop
                // parentDialog from closing, and a null parentDialog is swallowed.
                SignupPhoneVerificationFragment.this.dismiss();
            } catch (Exception ex) {
            }
            try {
                parentDialog.dismiss();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getActivity().getResources().getString(R.string.loading));
            dialog.show();
        }
    }
}
