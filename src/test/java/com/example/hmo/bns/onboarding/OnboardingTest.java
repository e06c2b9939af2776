/*
 * Drives the onboarding screens through Robolectric against a TestServer that is started fresh for
 * each test. The screens covered are the edition list, the country list, the language choice, the
 * follow screen, the city screen and the welcome page. Each test checks what the screens save
 * through Tools and DBS and which records the server holds afterwards. setUp empties the followed
 * topics and local cities so no test sees another's follows, and setCountry seeds a saved country
 * before an activity is built. rows waits for a list to fill and lays it out so every row exists,
 * row picks one by its label, and follow searches the server's follows.
 */
package com.example.hmo.bns.onboarding;

import static com.example.hmo.bns.Waits.nextScreen;
import static com.example.hmo.bns.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.CityActivity;
import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.MoreActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.SelectCountryActivity;
import com.example.hmo.bns.SelectEditionActivity;
import com.example.hmo.bns.SelectLangue;
import com.example.hmo.bns.TestServer;
import com.example.hmo.bns.WelcomePageActivity;
import com.example.hmo.bns.bnsingup.FollowActivity;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.CountryModel;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.Server;

/** Choosing edition, country, topics and cities against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Shared Robolectric application; choices made on the screens are read back from it through
     * Tools.
     */
    private Application app;
    /**
     * Started in each setUp and stopped in tearDown; tests both seed and read its named lists.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        // Binds DBS to this application before the two clears, which take no context of their own.
        DBS.getInstance(app);
        // Without these clears, a topic or city followed in an earlier test would break checks
        // such as followedTopics().isEmpty().
        DBS.clearTopicsGo();
        DBS.clearLocalCities();
    }

    @After
    public void tearDown() {
        // serverDownShowsTheConnectionError stops the server early, so for that test stop runs a
        // second time here.
        server.stop();
    }

    /** The laid-out rows of a list, once it shows at least min of them. */
    private static List<View> rows(RecyclerView list, int min) throws InterruptedException {
        // Rows are filled once the server answers, so this polls until the adapter holds at least
        // min items; reading earlier would find an empty list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min);
        // Measures the list exactly 1080 wide and 20000 tall so every row is bound. With a shorter
        // height, RecyclerView would only create holders for the visible rows, and
        // findViewHolderForAdapterPosition would return null for the others.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // Walks the full item count, which may be above min, so callers can assert the exact size.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /**
     * Returns the first row whose view with textId shows exactly text; rows without that view are
     * skipped, and a missing label fails the test with its name.
     */
    private static View row(List<View> rows, int textId, String text) {
        for (View row : rows) {
            TextView t = row.findViewById(textId);
            if (t != null && t.getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Saves the user's country with its id, code, edition and count of editions, and stores the
     * edition separately, as the screens read both.
     */
    private void setCountry(int id, String code, int edition, int editions) {
        CountryModel c = new CountryModel();
        c.setId(id);
        c.setCode(code);
        c.setEdition(edition);
        c.setEditionsCount(editions);
        Tools.setUserCountry(app, c);
        Tools.setEdition(app, edition);
    }

    /**
     * Gives the first follows record matching both type and id, or null. Tests use it to check
     * presence as well as removal.
     */
    private JSONObject follow(String type, int id) throws Exception {
        JSONArray follows = server.list("follows");
        for (int i = 0; i < follows.length(); i++) {
            JSONObject f = follows.getJSONObject(i);
            if (f.getString("type").equals(type) && f.getInt("id") == id) return f;
        }
        return null;
    }

    @Test
    public void welcomeSendsThePreferences() throws Exception {
        // France, country id 3, with edition 2 as its only edition.
        setCountry(3, "FR", 2, 1);
        // The installed versionCode is set to 11 before the welcome page is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 11;
        Robolectric.buildActivity(WelcomePageActivity.class).setup();
        // topicNotifsConfirmed turning to 1 marks the end of the welcome flow. Only after that are
        // the stored preferences read.
        waitUntil(() -> Tools.topicNotifsConfirmed(app) == 1);
        JSONObject prefs = server.find("serverPreferences", "privatekey", "");
        // The server got the saved edition 2 and the country id 3 as local.
        assertEquals(2, prefs.getInt("edition"));
        assertEquals(3, prefs.getInt("local"));
    }

    @Test
    public void pickAnEditionOpensItsCountries() throws Exception {
        SelectEditionActivity activity = Robolectric.buildActivity(SelectEditionActivity.class).setup().get();
        // No country is saved here, so all four editions are listed.
        List<View> rows = rows(activity.findViewById(R.id.editionsList), 4);
        assertEquals(4, rows.size());
        // The click goes to the cview inside the row, not to the row itself.
        row(rows, R.id.edition_title, "Français").findViewById(R.id.cview).performClick();
        Intent next = nextScreen(activity);
        assertEquals(SelectCountryActivity.class.getName(), next.getComponent().getClassName());
        // The chosen edition 2 travels in the intent only. defaultEdition stays 0 until a country
        // is picked on the next screen.
        assertEquals(2, next.getIntExtra("edition", 0));
        assertEquals(0, Tools.defaultEdition(app));
    }

    @Test
    public void countryWithManyEditionsPicksOneOfThem() throws Exception {
        // Canada, id 2, has two editions, so only those two are listed.
        setCountry(2, "CA", 1, 2);
        SelectEditionActivity activity = Robolectric.buildActivity(SelectEditionActivity.class).setup().get();
        List<View> rows = rows(activity.findViewById(R.id.editionsList), 2);
        assertEquals(2, rows.size());
        row(rows, R.id.edition_title, "Français").findViewById(R.id.cview).performClick();
        assertEquals(FollowActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        // For a country with several editions, the pick is saved at once as edition 2. The flow
        // then skips the country list and goes straight to FollowActivity.
        assertEquals(2, Tools.defaultEdition(app));
        assertTrue(Tools.isokedition(app));
    }

    @Test
    public void pickACountrySwitchesTheApp() throws Exception {
        setCountry(1, "US", 1, 1);
        Topic old = new Topic();
        old.setId(1);
        // Topic 1 is followed under the old country, so the test can show that switching country
        // drops it.
        DBS.insertTopic(old, true);
        // With edition 2 in the intent, only its three countries are offered.
        Intent intent = new Intent(app, SelectCountryActivity.class).putExtra("edition", 2);
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class, intent).setup().get();
        List<View> rows = rows(activity.findViewById(R.id.countriesList), 3);
        assertEquals(3, rows.size());
        row(rows, R.id.countryname, "France").performClick();
        assertEquals(FollowActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        // France sets local 3, edition 2 and code FR, and the old follow is cleared.
        assertEquals(3, Tools.defaultLocal(app));
        assertEquals(2, Tools.defaultEdition(app));
        assertEquals("FR", Tools.getmycountrycode(app));
        assertTrue(DBS.followedTopics().isEmpty());
    }

    @Test
    public void pickedCountryFollowsTheLocatedCity() throws Exception {
        // Lyon, id 10, is saved as the located city. The country list opened without an edition
        // then shows five countries.
        Tools.setHereCity(app, city(10, "Lyon"));
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        row(rows(activity.findViewById(R.id.countriesList), 5), R.id.countryname, "France").performClick();
        // Waits for the local follow of city 10, then checks that a matching follow record reached
        // the server.
        waitUntil(() -> DBS.isLocalCityFollowed(10));
        assertNotNull(follow("city", 10));
    }

    @Test
    public void moreTabChangesTheCountryThenReturnsToTheDashboard() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.btn_change_country).performClick();
        // Built from the intent the More screen started, so the country screen receives whatever
        // More put in it.
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class, nextScreen(more)).setup().get();
        row(rows(activity.findViewById(R.id.countriesList), 5), R.id.countryname, "Spain").performClick();
        // Coming from More, picking Spain returns to the dashboard instead of FollowActivity and
        // saves local 5.
        assertEquals(DashboardActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertEquals(5, Tools.defaultLocal(app));
    }

    @Test
    public void countryWithManyLanguagesAsksTheLanguage() throws Exception {
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        // Morocco leads to SelectLangue, which lists two languages with Arabic first.
        row(rows(activity.findViewById(R.id.countriesList), 5), R.id.countryname, "Morocco").performClick();
        Intent next = nextScreen(activity);
        assertEquals(SelectLangue.class.getName(), next.getComponent().getClassName());
        SelectLangue langue = Robolectric.buildActivity(SelectLangue.class, next).setup().get();
        List<View> rows = rows(langue.findViewById(R.id.editionsList), 2);
        assertEquals(2, rows.size());
        assertEquals("العربية", ((TextView) rows.get(0).findViewById(R.id.edition_title)).getText().toString());
    }

    @Test
    public void followTwoTopicsAndACity() throws Exception {
        setCountry(1, "US", 1, 1);
        FollowActivity activity = Robolectric.buildActivity(FollowActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.followList);
        // Eleven entries are expected for the US before any city search.
        List<View> rows = rows(list, 11);
        row(rows, R.id.textViewTopic, "Politics").performClick();
        row(rows, R.id.textViewTopic, "Sports").performClick();
        ((EditText) activity.findViewById(R.id.editTextSearchCity)).setText("Bos");
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        row(rows(list, 7), R.id.textViewTopic, "Boston").performClick();
        activity.findViewById(R.id.buttonContinue).performClick();
        assertEquals(DashboardActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        // Two topics and Boston, city 5, are followed locally. Each follow also has a server
        // record, and the follow screen is marked as displayed.
        assertEquals(2, DBS.followedTopics().size());
        assertTrue(DBS.isLocalCityFollowed(5));
        assertNotNull(follow("topic", 1));
        assertNotNull(follow("topic", 2));
        assertNotNull(follow("city", 5));
        assertTrue(Tools.isFollowActivityDisplayed(app));
    }

    /**
     * Builds a City with only an id and a name, enough for DBS inserts and intent extras.
     */
    private static City city(int id, String name) {
        City c = new City();
        c.setId(id);
        c.setName(name);
        return c;
    }

    @Test
    public void starSetsThePrimaryCity() throws Exception {
        DBS.insertLocalCity(city(1, "New York"));
        DBS.insertLocalCity(city(5, "Boston"));
        Intent intent = new Intent(app, CityActivity.class).putExtra("city", city(1, "New York"));
        CityActivity activity = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
        List<View> rows = rows(activity.findViewById(R.id.citiesList), 3);
        // The city passed in the intent, New York, is listed first.
        assertEquals("New York", ((TextView) rows.get(0).findViewById(R.id.CityName)).getText().toString());
        // Row 1 is Boston, so its star makes city 5 the primary city.
        rows.get(1).findViewById(R.id.ic_primary).performClick();
        assertEquals(5, Tools.getPrimaryCity(app));
    }

    @Test
    public void unfollowedCityCannotBecomePrimary() throws Exception {
        DBS.insertLocalCity(city(5, "Boston"));
        // Seeds the server follow for Boston so the unfollow click has a record to remove.
        server.list("follows").put(new JSONObject().put("type", "city").put("id", 5).put("key", ""));
        Intent intent = new Intent(app, CityActivity.class).putExtra("city", city(1, "New York"));
        CityActivity activity = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
        View boston = rows(activity.findViewById(R.id.citiesList), 2).get(1);
        // Unfollowing clears both the local follow and the server record.
        boston.findViewById(R.id.ic_follow).performClick();
        assertFalse(DBS.isLocalCityFollowed(5));
        assertEquals(null, follow("city", 5));
        // After the unfollow, the star is ignored and the primary city stays 0.
        boston.findViewById(R.id.ic_primary).performClick();
        assertEquals(0, Tools.getPrimaryCity(app));
    }

    @Test
    public void serverDownShowsTheConnectionError() throws Exception {
        // The server is stopped before the screen is built, so its first request fails and the
        // error dialog appears.
        server.stop();
        Robolectric.buildActivity(SelectCountryActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.error_noconnection),
                ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
    }
}
