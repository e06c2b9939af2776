package com.example.hmo.bns.signup;

import static com.example.hmo.bns.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.LoginAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SelectCountryActivity;
import com.example.hmo.bns.TestServer;
import com.example.hmo.bns.bnsingup.FollowActivity;
import com.example.hmo.bns.bnsingup.RegisterFragment;
import com.example.hmo.bns.bnsingup.SignUpActivity;
import com.example.hmo.bns.bnsingup.SignUpPhoneFragment;
import com.example.hmo.bns.bnsingup.SignupPhoneVerificationFragment;
import com.example.hmo.bns.commons.ApiClient;
import com.example.hmo.bns.data.PreferencesDataBase;
import com.example.hmo.bns.models.CountryModel;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.tools.Tools;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * One box per code digit, in order; typeCode writes digit i into box i.
     */
    private static final int[] BOXES = {R.id.textInputLayout1, R.id.textInputLayout2, R.id.textInputLayout3,
            R.id.textInputLayout4, R.id.textInputLayout5, R.id.textInputLayout6};
    private Server server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, which tearDown stops.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ma");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers ----

    private SignUpActivity open(String fromrooms) {
        Intent intent = new Intent(app, SignUpActivity.class);
        // The extra is set only when a value is given, so open(null) starts the screen as if it
        // were not opened from rooms.
        if (fromrooms != null) {
            intent.putExtra("fromrooms", fromrooms);
        }
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // Idling runs the work the activity posted during setup before the test taps anything.
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T fragment(Activity a, Class<T> type) {
        // Looks in the platform fragment manager, where these sign-up sheets are shown, not the
        // support one; gives the first fragment of the type, or null when none is shown.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static Dialog phoneSheet(SignUpActivity a) {
        a.findViewById(R.id.viewSignUpPhone).performClick();
        idle();
        // Gives the sheet's Dialog so tests can find its views.
        return fragment(a, SignUpPhoneFragment.class).getDialog();
    }

    /** Phone button, number, continue: the verification sheet, its SMS sent. */
    private static Dialog enterPhone(SignUpActivity a, String number) {
        Dialog sheet = phoneSheet(a);
        ((TextInputLayout) sheet.findViewById(R.id.textInputLayoutPhone)).getEditText().setText(number);
        sheet.findViewById(R.id.viewContinue).performClick();
        idle();
        return fragment(a, SignupPhoneVerificationFragment.class).getDialog();
    }

    /** The code of the last SMS the phone-auth stand-in sent; count = how many were sent. */
    private static String smsCode(int count) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        assertEquals(count, logs.size());
        // Takes the six digits before " is your verification code" in the last of those lines.
        Matcher m = Pattern.compile("(\\d{6}) is your verification code").matcher(logs.get(count - 1).msg);
        assertTrue(m.find());
        return m.group(1);
    }

    private static void typeCode(Dialog verification, String code) {
        // The tests rely on filling all six boxes, with no tap on verify, to start the check; idle
        // then lets it run.
        for (int i = 0; i < 6; i++) {
            ((TextInputLayout) verification.findViewById(BOXES[i])).getEditText().setText(code.substring(i, i + 1));
        }
        idle();
    }

    /** The next screen the activity opened (the camera and login intents have no component). */
    private static String started(SignUpActivity a) throws InterruptedException {
        ShadowActivity s = shadowOf(a);
        // Each pass waits for an intent, removes it and gives its class name only if it names a
        // component; intents without one, such as the camera or login ones, are dropped and the
        // wait starts again.
        while (true) {
            waitUntil(() -> s.peekNextStartedActivity() != null);
            Intent next = s.getNextStartedActivity();
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
    }

    private JSONObject account(String email) {
        // Accounts are matched on the email field, which holds the phone number for phone
        // sign-ups.
        return server.find("users", "email", email);
    }

    // ---- jobs ----

    @Test
    public void newPhoneNumberSignsUpWithPhotoAndNameThenFollows() throws Exception {
        // The country and edition are set beforehand; with them set, the flow after the profile
        // goes to FollowActivity, as asserted below.
        Tools.setUserCountry(app, CountryModel.fromJson(server.find("countries", "id", 1)));
        Tools.setEdition(app, 1);
        SignUpActivity a = open(null);
        // With the default "+212", "0612345678" loses its local zero: +212 followed by 612345678
        // gives +212612345678.
        Dialog verification = enterPhone(a, "0612345678");
        assertTrue(((TextView) verification.findViewById(R.id.textViewVerificationMsg)).getText().toString().contains("+212612345678"));
        typeCode(verification, smsCode(1));
        waitUntil(() -> fragment(a, RegisterFragment.class) != null);
        Dialog profile = fragment(a, RegisterFragment.class).getDialog();

        // The photo is taken through the picture sheet: the camera permission is granted, then the
        // camera request is answered with a 40x30 bitmap under "data".
        profile.findViewById(R.id.imageViewUserPic).performClick();
        idle();
        Fragment browser = a.getSupportFragmentManager().findFragmentByTag("DialogSignUpPictureBrowserFragment");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        browser.requireView().findViewById(R.id.itemTakePic).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        idle();

        ((EditText) profile.findViewById(R.id.username)).setText("Nadia");
        profile.findViewById(R.id.viewContinue).performClick();
        // The new account carries the typed name, a photo on the image host, the private key the
        // app stored for the user, and a server preference with local 1.
        assertEquals(FollowActivity.class.getName(), started(a));
        JSONObject created = account("+212612345678");
        assertEquals("Nadia", created.getString("name"));
        assertTrue(created.getString("photo").startsWith("https://app.example/images/users/"));
        assertEquals(created.getString("privatekey"), User.getUser(a, true).getPrivatekey());
        assertEquals(1, server.find("serverPreferences", "privatekey", created.getString("privatekey")).getInt("local"));
    }

    /** Nadia has an account on +212612345678, and this device has picked its country and edition. */
    private void knownNadia() throws Exception {
        // The account's email holds the phone number, so a phone sign-in with +212612345678 finds
        // it.
        server.list("users").put(new JSONObject().put("id", 7).put("email", "+212612345678").put("name", "Nadia")
                .put("privatekey", "k-nadia").put("publickey", "p-nadia"));
        Tools.setUserCountry(app, CountryModel.fromJson(server.find("countries", "id", 1)));
        Tools.setEdition(app, 1);
    }

    @Test
    public void samePhoneNumberSignsInAgainWithThePastedCode() throws Exception {
        knownNadia();
        SignUpActivity a = open(null);
        // No leading zero here, yet the number comes out as the same +212612345678 and so finds
        // Nadia's account.
        enterPhone(a, "612345678");
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("sms", smsCode(1)));
        idle();
        assertEquals(DashboardActivity.class.getName(), started(a));
        assertEquals("Nadia", User.getUser(a, true).getName());
        assertEquals(1, server.find("serverPreferences", "privatekey", "k-nadia").getInt("local"));
    }

    @Test
    public void accountLookupFailingAfterTheCodeShowsTheErrorAndItsRetrySignsIn() throws Exception {
        knownNadia();
        SignUpActivity a = open(null);
        Dialog verification = enterPhone(a, "0612345678");
        server.stop();
        typeCode(verification, smsCode(1));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage) != null);
        assertEquals(a.getString(R.string.error_noconnection),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage)).getText().toString());
        // The failure must neither open the profile sheet nor store a user.
        assertEquals(null, fragment(a, RegisterFragment.class));
        assertEquals(null, User.getUser(a, true));

        // Restarts on the port in ApiClient.baseUrl, taken as the digits between its last colon
        // and the slash after them, so the app's address stays valid; a base ending ":8080/api/"
        // gives 8080.
        server.start(Integer.parseInt(ApiClient.baseUrl.replaceAll(".*:(\\d+)/.*", "$1")));
        // Retry repeats the lookup, which now finds Nadia and signs her in.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRetry).performClick();
        assertEquals(DashboardActivity.class.getName(), started(a));
        assertEquals("Nadia", User.getUser(a, true).getName());
    }

    @Test
    public void copyingAfterTheCodeSheetIsClosedIsIgnored() throws Exception {
        SignUpActivity a = open(null);
        // Going back closes the code sheet; a clipboard change after that must do nothing, so the
        // latest toast is still the one shown when the code was sent.
        enterPhone(a, "0612345678").findViewById(R.id.viewBack).performClick();
        idle();
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("chat", "see you at 8"));
        idle();
        assertEquals(a.getString(R.string.codesend_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongOrShortCodeShowsItsError() throws Exception {
        SignUpActivity a = open(null);
        Dialog verification = enterPhone(a, "0612345678");
        // Verifying with empty boxes is refused at once with a toast.
        verification.findViewById(R.id.buttonVerify).performClick();
        assertEquals(a.getString(R.string.invalid_verification_code), ShadowToast.getTextOfLatestToast());

        String code = smsCode(1);
        // Only the first digit changes, by one modulo 10: 482913 becomes 582913, and a leading 9
        // becomes 0, so the code is wrong but still six digits.
        typeCode(verification, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage) != null);
        assertEquals(a.getString(R.string.error_verification_invalidcode),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage)).getText().toString());
        assertEquals(null, User.getUser(a, true));
    }

    @Test
    public void resendSendsANewCodeThatSignsIn() throws Exception {
        SignUpActivity a = open(null);
        Dialog verification = enterPhone(a, "0612345678");
        // Resend makes a second log line, so smsCode(2) reads the newer code.
        verification.findViewById(R.id.textViewResendSMS).performClick();
        idle();
        typeCode(verification, smsCode(2));
        waitUntil(() -> fragment(a, RegisterFragment.class) != null);
    }

    /** The profile sheet of a new account for +212600000001. */
    private RegisterFragment showRegister(SignUpActivity a) throws Exception {
        // Builds the profile sheet directly, skipping the phone steps; its user has only the phone
        // number, set as email.
        RegisterFragment register = new RegisterFragment();
        register.user = new User();
        register.user.setEmail("+212600000001");
        // Shown in the platform fragment manager with an empty tag, where fragment() finds it.
        register.show(a.getFragmentManager(), "");
        idle();
        return register;
    }

    @Test
    public void profileNameMustBeLongFreeAndClean() throws Exception {
        SignUpActivity a = open(null);
        RegisterFragment register = showRegister(a);
        EditText name = register.getDialog().findViewById(R.id.username);
        View go = register.getDialog().findViewById(R.id.viewContinue);
        // Each case pairs a name with the error it must raise: too short, already taken on the
        // server, and containing a listed bad word.
        String[][] cases = {{"ab", a.getString(R.string.atleast2)}, {"sara", a.getString(R.string.username_already_exists)},
                {"stupid fox", a.getString(R.string.username_containts_badword)}};
        for (String[] c : cases) {
            name.setText(c[0]);
            // Clearing the error first makes the wait below see only this case's error.
            name.setError(null);
            go.performClick();
            waitUntil(() -> name.getError() != null);
            assertEquals(c[1], name.getError().toString());
        }
        // No account is created while the name is refused.
        assertEquals(null, account("+212600000001"));
    }

    @Test
    public void failedNameCheckOrAccountCreationKeepsTheProfileOpen() throws Exception {
        SignUpActivity a = open(null);
        RegisterFragment register = showRegister(a);
        ((EditText) register.getDialog().findViewById(R.id.username)).setText("Nadia");
        // server.on replaces the handler for that call, and throwing makes the request fail.
        server.on("checkExistusername", p -> {
            throw new IllegalStateException("down");
        });
        register.getDialog().findViewById(R.id.viewContinue).performClick();
        // Each failure shows one "oops" toast; counting them keeps the second wait from passing on
        // the first toast.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(a.getString(R.string.oops), ShadowToast.getTextOfLatestToast());

        // A name check answering "0" lets the flow go on to account creation, which now fails.
        server.on("checkExistusername", p -> "0");
        server.on("createmyAccount", p -> {
            throw new IllegalStateException("down");
        });
        register.getDialog().findViewById(R.id.viewContinue).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(a.getString(R.string.oops), ShadowToast.getTextOfLatestToast());
        assertEquals(null, account("+212600000001"));
        assertEquals(null, User.getUser(a, true));
        // After both failures the profile sheet stays open, with no account and no stored user.
        assertTrue(register.getDialog().isShowing());
    }

    @Test
    public void phoneEntryRefusesEmptyAndInvalidNumbers() {
        SignUpActivity a = open(null);
        Dialog sheet = phoneSheet(a);
        TextInputLayout phone = sheet.findViewById(R.id.textInputLayoutPhone);
        // An empty number, two digits, and the bare country code are each refused, and no
        // verification sheet opens.
        sheet.findViewById(R.id.viewContinue).performClick();
        assertEquals(a.getString(R.string.error_required), phone.getError().toString());
        phone.getEditText().setText("12");
        sheet.findViewById(R.id.viewContinue).performClick();
        assertEquals(a.getString(R.string.error_verification_invalid_phone), phone.getError().toString());
        phone.getEditText().setText("+212");
        sheet.findViewById(R.id.viewContinue).performClick();
        assertEquals(a.getString(R.string.error_verification_invalid_phone), phone.getError().toString());
        assertEquals(null, fragment(a, SignupPhoneVerificationFragment.class));
    }

    @Test
    public void numberWithTheCodeAndALocalZeroKeepsTheZeroOfTheCode() {
        // With network ISO "pm", "+5080551234" is read as code +508 and local part 0551234, whose
        // leading zero is dropped to give +508551234; the zero inside 508 stays.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("pm");
        Dialog verification = enterPhone(open(null), "+5080551234");
        assertTrue(((TextView) verification.findViewById(R.id.textViewVerificationMsg)).getText().toString().contains("+508551234"));
    }

    @Test
    public void codePickerSearchesRegionsAndKeepsTheTappedCode() throws Exception {
        SignUpActivity a = open(null);
        Dialog sheet = phoneSheet(a);
        TextView code = sheet.findViewById(R.id.textViewPhoneCode);
        // The default code comes from the "ma" network ISO set in setUp.
        assertEquals("+212", code.getText().toString());
        sheet.findViewById(R.id.viewCode).performClick();
        idle();
        View picker = a.getSupportFragmentManager().findFragmentByTag("PhoneCodesDialogFragment").requireView();
        RecyclerView list = picker.findViewById(R.id.rv);
        // The full list holds over 200 entries; searching "france" narrows it to one.
        waitUntil(() -> list.getAdapter().getItemCount() > 200);
        ((TextInputLayout) picker.findViewById(R.id.textInputLayout)).getEditText().setText("france");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list creates its view holder so the row can be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The tap sets the sheet's code to +33 and stores the region ISO "FR" in preferences.
        assertEquals("+33", code.getText().toString());
        assertEquals("FR", PreferencesDataBase.getInstance(a).getUserPhoneIso());
    }

    @Test
    public void codePickerBackArrowClosesIt() {
        SignUpActivity a = open(null);
        phoneSheet(a).findViewById(R.id.viewCode).performClick();
        idle();
        // The picker's back arrow removes it from the fragment manager.
        a.getSupportFragmentManager().findFragmentByTag("PhoneCodesDialogFragment").requireView().findViewById(R.id.imageViewBack).performClick();
        idle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("PhoneCodesDialogFragment"));
    }

    @Test
    public void googleAccountFromRoomsTakesItsServerCountryAndOpensGroups() throws Exception {
        // The device has a Google account, and the server holds preferences for Omar's private key
        // with local 1 and edition 1.
        shadowOf(AccountManager.get(app)).addAccount(new Account("omar@example.com", "com.google"));
        server.list("serverPreferences").put(new JSONObject().put("privatekey", "k-omar-0002").put("local", 1).put("edition", 1));
        SignUpActivity a = open("ok");
        a.findViewById(R.id.viewSignUpGoogle).performClick();
        idle();
        // The Google button starts a One Tap request; the pending intent behind it holds the
        // picked account and is fed back as a successful result.
        ShadowActivity.IntentSenderRequest oneTap = shadowOf(a).getLastIntentSenderRequest();
        assertEquals(LoginAppCompatActivity.REQUEST_ONE_TAP, oneTap.requestCode);
        Intent picked = shadowOf(((RoboIntentSender) oneTap.intentSender).getPendingIntent()).getSavedIntent();
        shadowOf(a).callOnActivityResult(LoginAppCompatActivity.REQUEST_ONE_TAP, Activity.RESULT_OK, picked);
        // Coming from rooms, the existing account goes to the rooms tab and takes local 1 from its
        // server preferences.
        assertEquals(ManageGroupsActivity.class.getName(), started(a));
        assertEquals("Omar", User.getUser(a, true).getName());
        assertEquals(1, Tools.defaultLocal(a));
    }

    @Test
    public void facebookAccountIsNewSoItsProfileIsCompletedFirst() throws Exception {
        // The login button's intent is answered with itself as a successful result.
        shadowOf(AccountManager.get(app)).addAccount(new Account("lina@example.com", "com.facebook.auth.login"));
        SignUpActivity a = open(null);
        a.findViewById(R.id.login_button).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, login);
        waitUntil(() -> fragment(a, RegisterFragment.class) != null);
        Dialog profile = fragment(a, RegisterFragment.class).getDialog();
        // A new account opens the profile sheet with the name filled in; choosing female is saved
        // as woman true, and with no country chosen the next screen is SelectCountryActivity.
        assertEquals("lina", ((EditText) profile.findViewById(R.id.username)).getText().toString());
        profile.findViewById(R.id.buttonFemale).performClick();
        profile.findViewById(R.id.viewContinue).performClick();
        assertEquals(SelectCountryActivity.class.getName(), started(a));
        User user = User.getUser(a, true);
        assertEquals("lina", user.getName());
        assertTrue(account(user.getEmail()).getBoolean("woman"));
    }

    @Test
    public void skipAsksTheCountryUntilOneIsChosen() throws Exception {
        SignUpActivity a = open(null);
        // With no country chosen, skip asks for one; once country 2 is set, skip goes to the
        // dashboard and no user is signed in.
        a.findViewById(R.id.skipButton).performClick();
        assertEquals(SelectCountryActivity.class.getName(), started(a));
        Tools.setUserCountry(app, CountryModel.fromJson(server.find("countries", "id", 2)));
        a.findViewById(R.id.skipButton).performClick();
        assertEquals(DashboardActivity.class.getName(), started(a));
        assertEquals(null, User.getUser(a, true));
    }

    @Test
    public void termsOpenThePrivacyPage() {
        SignUpActivity a = open(null);
        // The terms text opens a VIEW intent on the privacy page, and the login button must still
        // be present and not gone.
        a.findViewById(R.id.textViewTerms).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.app.example/privacy", link.getDataString());
        assertNotNull(a.findViewById(R.id.login_button));
        assertNotEquals(View.GONE, a.findViewById(R.id.login_button).getVisibility());
    }
}
