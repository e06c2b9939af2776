/*
 * Robolectric tests of the welcome screen: launching it from the launcher intent, what the Get
 * Started, more-info and publisher buttons lead to, and how location updates end when the screen
 * is left. Every Geocoder lookup is answered from the static list in CityGeocoder, which a test
 * fills before launching and tearDown empties again. A server is started before each test and
 * stopped after it. The location tests first grant the permission and enable the GPS provider on
 * the shadow LocationManager, and only then launch the activity.
 */
package com.example.hmo.bns.welcome;

import static com.example.hmo.bns.Waits.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.example.hmo.bns.R;
import com.example.hmo.bns.WelcomePageActivity;
import com.example.hmo.bns.bnsingup.SignUpActivity;
import com.example.hmo.bns.pops.privacyPolicy;
import com.example.hmo.bns.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.Server;

/**
 * The Config shadow makes every Geocoder created during these tests answer from CityGeocoder
 * instead of the platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WelcomePageActivityTest.CityGeocoder.class)
public class WelcomePageActivityTest {

    /** The host's Geocoder answering with the addresses a test gives. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * The field is static, so it outlives each test instance. It is empty by default, so a
         * lookup finds no address unless a test sets one.
         */
        static List<Address> addresses = Collections.emptyList();

        /**
         * The coordinates and maxResults are ignored; the whole list is returned for any location.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private Application app;
    private Server server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = com.example.hmo.bns.TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset here so a city set by one test cannot leak into the next.
        CityGeocoder.addresses = Collections.emptyList();
    }

    /**
     * Resolves the launcher intent and then builds the activity with it; setup() takes it through
     * create, start and resume.
     */
    private WelcomePageActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Fails if the manifest's first launcher entry is another activity. It throws if the
        // manifest has no launcher entry at all.
        assertEquals(WelcomePageActivity.class.getName(), launchers.get(0).activityInfo.name);
        ActivityController<WelcomePageActivity> c = Robolectric.buildActivity(WelcomePageActivity.class, main).setup();
        return c.get();
    }

    @Test
    public void launcherOpensWelcomeScreen() {
        WelcomePageActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.getstarted));
        assertNotNull(activity.findViewById(R.id.moreinfo));
        assertNotNull(activity.findViewById(R.id.areyouapublisher));
    }

    @Test
    public void getStartedWithLocationStoresTheCityAndMovesOn() throws Exception {
        // The permission must be granted before launch, or the click would request it instead;
        // deniedPermissionMovesOnWithoutCity covers that path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.57);
        fix.setLongitude(-7.59);
        // The fix is stamped with the current time so it reads as recent.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Address address = new Address(Locale.US);
        address.setLocality("Casablanca");
        address.setAdminArea("Casablanca-Settat");
        address.setCountryCode("MA");
        // The geocoder answers with one address, and the test expects its locality "Casablanca" to
        // be stored as the city.
        CityGeocoder.addresses = Collections.singletonList(address);

        WelcomePageActivity activity = launch();
        activity.findViewById(R.id.getstarted).performClick();
        Intent next = nextScreen(activity);

        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Casablanca", Tools.getHereCity(app));
        assertTrue(Tools.prefs(app).getBoolean("consent", false));
    }

    @Test
    public void deniedPermissionMovesOnWithoutCity() throws Exception {
        WelcomePageActivity activity = launch();
        activity.findViewById(R.id.getstarted).performClick();
        // No permission was granted, so the click must end in a request for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records permission requests but never answers them, so the denial is
        // delivered here by hand.
        activity.onRequestPermissionsResult(1234, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = nextScreen(activity);

        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        // After a denial, no city is stored and getHereCity returns an empty string.
        assertEquals("", Tools.getHereCity(app));
    }

    @Test
    public void moreInfoOpensThePrivacyPolicy() {
        WelcomePageActivity activity = launch();
        activity.findViewById(R.id.moreinfo).performClick();
        // Idling runs the work posted to the main looper, so the dialog exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("https://app.example/privacy/", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.areyouapublisher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("https://app.example/disclaimer/", shadowOf(web).getLastLoadedUrl());

        // Worked example: with local 5 and edition 2 stored, the policy page is expected to load
        // with ?country=5&langue=2 appended.
        Tools.prefs(app).edit().putInt("local", 5).putInt("edition", 2).apply();
        privacyPolicy.getInstance().show(activity.getFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("https://app.example/privacy/?country=5&langue=2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void leavingWhileWaitingForAFixStopsTheLocationUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Built without the launcher intent, because this test only needs the activity running.
        ActivityController<WelcomePageActivity> c = Robolectric.buildActivity(WelcomePageActivity.class).setup();
        c.get().findViewById(R.id.getstarted).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the activity waits for a fix, exactly one update listener is registered.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        // The full pause, stop and destroy sequence must leave no listener registered.
        c.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
