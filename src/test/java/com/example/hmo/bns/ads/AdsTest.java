/*
 * Tests the ad manager's loading paths under Robolectric against the in-process server: native ads
 * in a topic list, fallback when units are refused, the Facebook path for revenue-share sources,
 * hiding an advertiser, reporting paid impressions and interstitial capping. Every test starts the
 * server and a plain host activity. The MobileAds set of refused units is emptied before and after
 * each test, so refusals never carry over between tests. Ad unit ids are read through
 * FirebaseValues, so the expected headlines and ids follow whatever values it returns.
 */
package com.example.hmo.bns.ads;

import static com.example.hmo.bns.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.NewsTopicActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.FirebaseValues;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.tools.adsManager;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Application app;
    private Server server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = com.example.hmo.bns.TestServer.start();
        // A plain activity hosts the ad views. Each container() call replaces its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileAds.REFUSED_UNITS.clear();
    }

    @After
    public void tearDown() {
        MobileAds.REFUSED_UNITS.clear();
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves a key through FirebaseValues with the application context. The tests use the result
     * both as an ad unit id and inside expected texts.
     */
    private String remote(String key) {
        return FirebaseValues.getValue(key, app);
    }

    /**
     * Each call makes a fresh layout the activity's whole content, which drops any earlier ad
     * views.
     */
    private LinearLayout container() {
        LinearLayout box = new LinearLayout(activity);
        activity.setContentView(box);
        return box;
    }

    /**
     * Collects the text of every TextView in the tree, depth first, whether visible or not.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Builds a News from JSON whose source is marked revenue-share and carries unit as its native
     * ad unit.
     */
    private static News newsWithSourceUnit(String unit) throws Exception {
        return News.fromJson(new JSONObject().put("id", 1).put("url", "https://news.example/1")
                .put("source", new JSONObject().put("id", 3).put("revenuShare", true).put("nativeadsadunit", unit)));
    }

    /** A topic's news list shows the stand-in's native ad of the list unit in its ad row. */
    @Test
    public void topicListAdRowShowsTheNativeAd() throws Exception {
        Topic topic = new Topic();
        topic.setId(1);
        NewsTopicActivity a = Robolectric.buildActivity(NewsTopicActivity.class,
                new Intent(app, NewsTopicActivity.class).putExtra("topic", topic)).setup().get();
        RecyclerView list = a.findViewById(R.id.newsListRecyclerView);
        // The headline expected is "Ad " followed by the list unit's id, the same form the backup
        // assertion below checks.
        String headline = "Ad " + remote(Tools.listRowAdvancedNative(app, ""));
        waitUntil(() -> {
            // Each try scrolls further down, so that an ad row lying below the first screen gets
            // laid out and bound. The wait throws when its time limit passes.
            list.scrollBy(0, 1000);
            List<String> shown = new ArrayList<>();
            texts(list, shown);
            return shown.contains(headline);
        });
    }

    /** A list slot gets its ad from the list unit; when that and the backup unit refuse, a banner. */
    @Test
    public void refusedListUnitFallsBackToBackupThenBanner() {
        String unit = remote(Tools.listRowAdvancedNative(app, ""));
        String backup = remote(Tools.listRowAdvancedNative(app, "backup"));
        int[] notified = {0};
        // An empty adapter whose only use here is to count the data-change notices the manager
        // sends.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0]++;
            }
        });

        // With the list unit refused, the first slot must be filled from the backup unit's native
        // ad.
        MobileAds.REFUSED_UNITS.add(unit);
        News slot = new News();
        new adsManager().getNextAds("", unit, slot, activity, adapter);
        idle();
        assertTrue(slot.getAdvert() instanceof com.google.android.gms.ads.nativead.NativeAd);
        assertEquals("Ad " + backup, ((com.google.android.gms.ads.nativead.NativeAd) slot.getAdvert()).getHeadline());

        // With both native units refused, the second slot gets a banner whose unit is the list-row
        // banner unit.
        MobileAds.REFUSED_UNITS.add(backup);
        News slot2 = new News();
        new adsManager().getNextAds("", unit, slot2, activity, adapter);
        idle();
        assertTrue(slot2.getAdvert() instanceof AdView);
        assertEquals(remote(Tools.banner_news_list_row(app)), ((AdView) slot2.getAdvert()).getAdUnitId());
        // One change notice per filled slot, so the two loads give a count of 2.
        assertEquals(2, notified[0]);
    }

    /** A revenue-share source's Facebook unit is shown through the Facebook stand-in. */
    @Test
    public void facebookUnitShowsThroughFacebookAds() throws Exception {
        LinearLayout box = container();
        // The source unit starts with fb_. The expected title and body carry the part after that
        // prefix.
        adsManager.RevenuSharenativeAds(false, newsWithSourceUnit("fb_111_222"), activity, box, R.layout.fb_unified_native_ads);
        idle();
        // The inflated Facebook layout is added as the box's first child.
        assertTrue(box.getChildAt(0) instanceof NativeAdLayout);
        assertEquals("Advertiser 111_222", ((TextView) box.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Sponsored message of 111_222", ((TextView) box.findViewById(R.id.native_ad_body)).getText().toString());
    }

    /** "Hide ads from this advertiser" in the ad's menu keeps its next ads out. */
    @Test
    public void hiddenAdvertiserIsNotShownAgain() {
        String key = Tools.ads_readnews_v2_ad1(app);
        LinearLayout box = container();
        adsManager.nativeAds(new News(), activity, key, box, R.layout.ad_native_unified_readnews);
        idle();
        assertEquals("Advertiser " + remote(key), ((TextView) box.findViewById(R.id.contentad_advertiser)).getText().toString());

        // Opens the ad's menu, then picks the hide-advertiser option in the dialog it shows.
        box.findViewById(R.id.ic_more).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.hide_advertiser).performClick();
        idle();

        LinearLayout again = container();
        adsManager.nativeAds(new News(), activity, key, again, R.layout.ad_native_unified_readnews);
        idle();
        // A second load of the same unit adds nothing to a fresh container once its advertiser is
        // hidden.
        assertEquals(0, again.getChildCount());
    }

    /** A loaded Google ad reports its value as "paid_ad_impression" to analytics. */
    @Test
    public void paidEventReachesAnalytics() {
        Tools.prefs(app).edit().putInt("local", 5).apply();
        // The log is cleared first, so only this load's analytics events are checked.
        ShadowLog.clear();
        adsManager.nativeAds(new News(), activity, Tools.ads_readnews_v2_ad2(app), container(), R.layout.ad_native_unified_readnews);
        idle();
        List<String> events = new ArrayList<>();
        // Analytics events are read from the log under the FirebaseAnalytics tag. The assertion
        // message prints them all on failure.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) events.add(item.msg);
        assertTrue(events.toString(), events.toString().contains("paid_ad_impression"));
        assertTrue(events.toString(), events.toString().contains(Tools.ads_readnews_v2_ad2(app)));
    }

    /** After an interstitial was shown no other may show until the capping time has passed. */
    @Test
    public void interstitialIsCappedAfterShowing() {
        // A fresh app may show an interstitial. Recording a show at the current time blocks the
        // next one until the capping interval passes.
        assertTrue(Tools.canDisplayInterstitial(app));
        Tools.updateInterstitialTimeStamp(app);
        assertFalse(Tools.canDisplayInterstitial(app));
    }
}
