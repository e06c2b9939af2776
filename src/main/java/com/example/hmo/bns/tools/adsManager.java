/*
 * Loads ads from the Facebook Audience Network and Google Mobile Ads SDKs into Android views,
 * choosing the SDK for each unit id with Tools.isFbAds. The static helpers request one ad and,
 * once it loads, inflate the caller's layout resource, fill it through populateFbNativeAd or
 * populateUnifiedNativeAdView, and replace the children of the target LinearLayout. An instance
 * keeps adsList, a queue of preloaded feed ads: getNextAds hands out the head and starts another
 * load, or loads straight into the given News and refreshes the RecyclerView adapter when the
 * queue is empty. A failed Google feed request falls back from loadTheNextAds to loadNextAdsBackup
 * and then to a banner. Every Google request path calls testDevices before loadAd.
 */
package com.example.hmo.bns.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.pops.alertAds;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class adsManager {
    /**
     * Mixed queue of loaded ads (Facebook NativeAd, Google NativeAd or Google AdView), appended by
     * load callbacks whenever no News was passed and removed from the front by getNextAds, so
     * consumers must check each element's type.
     */
    private ArrayList<Object> adsList = new ArrayList<>();
    private int tries = 0;

    public adsManager() {
    }

    /**
     * Picks the related or regular native unit from news.getSource(), so news must be non-null,
     * and does nothing when Tools.showAds is false. The Facebook path has no fallback on error;
     * the Google path reports paid events and falls back to a medium-rectangle banner when loading
     * fails.
     */
    public static void RevenuSharenativeAds(final boolean relatedAds, final News news, final Context context, final LinearLayout adLayout, final int layout) {
        if (Tools.showAds(context)) {
            String adUnit;
            if (relatedAds)
                adUnit = news.getSource().getNativeadsRelatedadunit();
            else
                adUnit = news.getSource().getNativeadsadunit();

            if (Tools.isFbAds(adUnit)) {

                // Instantiate a NativeAd object.
                final NativeAd fbAd = new NativeAd(context, Tools.reelFacebookAdUnit(adUnit));
                // Create a listener to receive nativeAd events.

                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The identity check makes sure the callback belongs to this request's ad
                        // before it is rendered.
                        if (fbAd != null && fbAd == ad) {
                            putUnifiedFbNativeAd(context, fbAd, adLayout, layout);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // Request an ad
                fbAd.loadAd(fbAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {

                // Final copy so the paid-event listener below can capture the resolved unit id.
                final String adUnitId = adUnit;
                // The ad unit/configuration ID for the ad.
                AdLoader adLoader = new AdLoader.Builder(context, adUnit)
                        .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(final com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                                // Registering the paid listener is wrapped so that any exception
                                // there still lets the ad be rendered below.
                                try {
                                    nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                                        @Override
                                        public void onPaidEvent(@NonNull AdValue adValue) {
                                            AnalyticsHelper.sendPaidEvent(context, adValue.getValueMicros(), adValue.getCurrencyCode(), adValue.getPrecisionType(), adUnitId, nativeAd.getResponseInfo().getMediationAdapterClassName());
                                        }
                                    });
                                } catch (Exception ignored) {
                                }

                                // Ads rejected by Tools.hasBannedads are dropped, and the layout
                                // keeps whatever it showed before.
                                if (!Tools.hasBannedads(context, nativeAd))
                                    putUnifiedNativeAd(context, nativeAd, adLayout, layout);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError errorCode) {
                                // A failed native request is replaced by a banner in the same
                                // layout, loaded on the UI thread.
                                loadBannerInList(adLayout, 0, context, layout);
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();

                // Resets the global test-device configuration before each request.
                testDevices();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

    }

    /**
     * Finds the container by id in the activity, so context must be an AppCompatActivity;
     * otherwise the cast fails, the exception is swallowed and nothing is shown. size
     * "MEDIUM_RECTANGLE" and "ADAPT" pick those sizes, and any other string gives SMART_BANNER.
     */
    public static void banner(final Context context, String id, String size, int linearLayout) {
        try {


            final LinearLayout ads = ((AppCompatActivity) context).findViewById(linearLayout);

            if (Tools.isFbAds(id)) {

                // The Facebook banner is appended without clearing existing children or hiding the
                // container.
                com.facebook.ads.AdView facebookAdView = new AdView(context, Tools.reelFacebookAdUnit(id), AdSize.BANNER_HEIGHT_50);
                ads.addView(facebookAdView);
                facebookAdView.loadAd();
            } else {
                // The container stays hidden until onAdLoaded makes it visible, so a failed Google
                // load leaves no empty gap.
                ads.setVisibility(View.GONE);


                BaseAdView baseAdView = new com.google.android.gms.ads.AdView(context);
                com.google.android.gms.ads.AdSize adSize;

                if (size.equals("MEDIUM_RECTANGLE"))
                    adSize = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
                else if (size.equals("ADAPT"))
                    adSize = adsManager.getAdSize(context);
                else
                    adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
                baseAdView.setAdSize(adSize);
                baseAdView.setAdUnitId(id);
                final AdRequest adRequest = new AdRequest.Builder().build();


                testDevices();
                if (baseAdView.getAdSize() != null || baseAdView.getAdUnitId() != null)
                    baseAdView.loadAd(adRequest);

                // Old children are removed so repeated calls do not stack banners in the same
                // container.
                ads.removeAllViews();
                ads.addView(baseAdView);
                baseAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        ads.setVisibility(View.VISIBLE);
                    }
                });

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike RevenuSharenativeAds, only the Google path is gated by Tools.showAds. Neither path
     * has a failure fallback, and no paid events are reported.
     */
    public static void bottomnativeAds(final Context context, final String adUnitId, final LinearLayout adLayout, final int layout) {


        if (Tools.isFbAds(adUnitId)) {


            // Instantiate a NativeAd object.
            final NativeAd fbAd = new NativeAd(context, Tools.reelFacebookAdUnit(adUnitId));
            // Create a listener to receive nativeAd events.

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (fbAd != null && fbAd == ad) {
                        putUnifiedFbNativeAd(context, fbAd, adLayout, layout);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // Request an ad
            fbAd.loadAd(fbAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

        } else {
            // One-element array used as a mutable flag the listener can change, so only the first
            // accepted ad is rendered if the loader delivers more than one.
            final boolean[] isLoaded = {false};
            if (Tools.showAds(context)) {
                // The ad unit/configuration ID for the ad.
                AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                        .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(final com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                                if (!Tools.hasBannedads(context, nativeAd)) {
                                    if (!isLoaded[0]) {
                                        isLoaded[0] = true;
                                        putUnifiedNativeAd(context, nativeAd, adLayout, layout);
                                    }

                                }
                            }

                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError errorCode) {
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();

                testDevices();

                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

    }

    /**
     * Builds an inline ad size from the screen width in dp, capped at 400, minus a 40 dp margin,
     * with a 300:250 aspect ratio. Example: 1080 px at density 2.625 gives 411 dp, which is capped
     * to 400, then 360 wide and 360*250/300 = 300 high. At 720 px and density 2.0 the result is
     * 320 by 266 after integer division.
     */
    private static com.google.android.gms.ads.AdSize getAdSize(Context context) {
        try {
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            float adWidthPixels = outMetrics.widthPixels;
            // The cast truncates toward zero, so fractional dp widths round down.
            int adWidth = (int) (adWidthPixels / density);
            if (adWidth > 400)
                adWidth = 400;

            // The margin is subtracted after the cap, so the widest ad is 360 dp.
            adWidth -= 40;

            // Integer division rounds the height down, for example 320*250 = 80000 divided by 300
            // gives 266.
            int adHeight = (adWidth * 250) / 300;

            return new com.google.android.gms.ads.AdSize(adWidth, adHeight);
        } catch (Exception e) {
            // Used when context is not an Activity or any metric lookup throws.
            return new com.google.android.gms.ads.AdSize(300, 250);
        }
    }

    /**
     * The fails argument is unused. The layout is cleared and the banner added only after a load
     * succeeds.
     */
    private static void loadBannerInList(final LinearLayout adLayout, final int fails, final Context context, final int layout) {
        // Everything runs inside runOnUiThread, so context must be an Activity; otherwise the cast
        // throws and the outer catch swallows it. The unit id is looked up through FirebaseValues
        // with the key from Tools.banner_news_list_row.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    try {

                        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
                        adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                        adView.setAdUnitId(FirebaseValues.getValue(Tools.banner_news_list_row(context), context));

                        AdRequest adRequest = new AdRequest.Builder().build();
                        testDevices();
                        if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                            adView.loadAd(adRequest);

                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Code to be executed when an ad finishes loading.
                                try {
                                    // Clearing happens only on success, so on failure the layout
                                    // keeps its previous content.
                                    adLayout.removeAllViews();
                                } catch (Exception ignored) {
                                }
                                try {
                                    adView.setOnPaidEventListener(new OnPaidEventListener() {
                                        @Override
                                        public void onPaidEvent(@NonNull AdValue adValue) {
                                            // The unit id is looked up again at event time rather
                                            // than reusing the value set on the view.
                                            AnalyticsHelper.sendPaidEvent(context, adValue.getValueMicros(), adValue.getCurrencyCode(), adValue.getPrecisionType(), FirebaseValues.getValue(Tools.banner_news_list_row(context), context), adView.getResponseInfo().getMediationAdapterClassName());
                                        }
                                    });
                                } catch (Exception ignored) {
                                }

                                // Made visible in case a caller such as banner hid the container
                                // earlier.
                                adLayout.setVisibility(View.VISIBLE);
                                adLayout.addView(adView);

                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }

    }

    /**
     * Last step of the feed fallback chain. With a News, the loaded banner becomes that item's
     * advert and the adapter is refreshed; without one, it is queued in adsList. If this load
     * fails, the item keeps no advert, and because getNextAds already marked it as loading, it is
     * not requested again.
     */
    private void loadBannerInList(final News news, final Context context, final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {


        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(FirebaseValues.getValue(Tools.banner_news_list_row(context), context));

        testDevices();
        final AdRequest adRequest = new AdRequest.Builder().build();

        if (adView.getAdSize() != null || adView.getAdUnitId() != null)
            adView.loadAd(adRequest);


        // The listener is attached after loadAd is called, so it only sees callbacks dispatched
        // after this point.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

                adView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        AnalyticsHelper.sendPaidEvent(context, adValue.getValueMicros(), adValue.getCurrencyCode(), adValue.getPrecisionType(), FirebaseValues.getValue(Tools.banner_news_list_row(context), context), adView.getResponseInfo().getMediationAdapterClassName());
                    }
                });
                if (news != null) {
                    news.setAdvert(adView);
                    notifyAdsDone(news, adapter);
                } else
                    adsList.add(adView);

            }
        });

    }

    /**
     * Second step of the feed fallback chain, using the unit found through
     * Tools.listRowAdvancedNative(context, "backup"). A failed load goes on to the banner step. A
     * banned ad is simply dropped, with no further fallback and no paid-event listener.
     */
    private void loadNextAdsBackup(final News news, final Context context, final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {


        String id = FirebaseValues.getValue(Tools.listRowAdvancedNative(context, "backup"), context);
        // The ad unit/configuration ID for the ad.
        AdLoader adLoader = new AdLoader.Builder(context, id)
                .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(final com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                        if (!Tools.hasBannedads(context, nativeAd))
                            if (news != null) {
                                news.setAdvert(nativeAd);
                                notifyAdsDone(news, adapter);
                            } else
                                adsList.add(nativeAd);

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        loadBannerInList(news, context, adapter);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        testDevices();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * The unit id comes from remote config, with Tools.nativeAdUnitError as the default.
     */
    public static void nativeAds(final News news, final Context context, final String adsModelAdUnit, final LinearLayout adLayout, final int layout) {
        // adsModelAdUnit is a lookup key, and the resolved value decides the SDK and the request
        // unit.
        String adUnit = FirebaseValues.getValue(adsModelAdUnit, context, Tools.nativeAdUnitError(context));

        // Only the Google path below is gated by Tools.showAds; the Facebook path runs regardless.
        if (Tools.isFbAds(adUnit)) {


            // Instantiate a NativeAd object.
            final NativeAd fbAd = new NativeAd(context, Tools.reelFacebookAdUnit(adUnit));
            // Create a listener to receive nativeAd events.

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (fbAd != null && fbAd == ad) {
                        putUnifiedFbNativeAd(context, fbAd, adLayout, layout);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // Request an ad
            fbAd.loadAd(fbAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

        } else {
            // Same first-ad-only flag as in bottomnativeAds.
            final boolean[] isLoaded = {false};
            if (Tools.showAds(context)) {
                // The ad unit/configuration ID for the ad.
                AdLoader adLoader = new AdLoader.Builder(context, adUnit)
                        .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(final com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                                try {
                                    nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                                        @Override
                                        public void onPaidEvent(@NonNull AdValue adValue) {
                                            // Paid events here report the lookup key
                                            // adsModelAdUnit, not the resolved unit id.
                                            AnalyticsHelper.sendPaidEvent(context, adValue.getValueMicros(), adValue.getCurrencyCode(), adValue.getPrecisionType(), adsModelAdUnit, nativeAd.getResponseInfo().getMediationAdapterClassName());
                                        }
                                    });
                                } catch (Exception ignored) {
                                }
                                if (!Tools.hasBannedads(context, nativeAd))
                                    if (!isLoaded[0]) {
                                        isLoaded[0] = true;
                                        putUnifiedNativeAd(context, nativeAd, adLayout, layout);
                                    }
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError errorCode) {
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();


                testDevices();
                try {


                    AdRequest adRequest;



                    AdRequest.Builder builder;
                    // Content targeting applies only when the value for "dynamic_content_ads" is
                    // "yes" and the article URL is non-empty. A null news makes getUrl throw,
                    // which leaves contentUrl as "" and gives a plain request. If getUrl returns
                    // null, isEmpty throws and the outer catch sends a plain request.
                    if (FirebaseValues.getValue("dynamic_content_ads", context).equals("yes")) {
                        String contentUrl = "";
                        try {
                            contentUrl = news.getUrl();
                        } catch (Exception e) {
                        }
                        if (!contentUrl.isEmpty()) {
                            ArrayList<String> contentUrls = new ArrayList<>();
                            contentUrls.add(contentUrl);
                            builder = new AdRequest.Builder().setNeighboringContentUrls(contentUrls);
                        } else {
                            builder = new AdRequest.Builder();
                        }
                    } else {
                        builder = new AdRequest.Builder();
                    }
                    adRequest = builder.build();

                    adLoader.loadAd(adRequest);
                } catch (Exception e) {

                    // Any exception while building the request still leads to a plain, untargeted
                    // request.
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            }
        }

    }

    public static void nativeAdsInterstitial(final Context context, final String adsModelAdUnit, final LinearLayout adLayout, final int layout) {
        // Gated by Tools.showAds and uses the fixed unit id in adUnit. The loaded ad is only
        // passed to Tools.hasBannedads.
        if (Tools.showAds(context)) {
            String adUnit = "ca-app-pub-3940256099942544/2247696110";

            AdLoader adLoader = new AdLoader.Builder(context, adUnit)
                    .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(final com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                            Tools.hasBannedads(context, nativeAd);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {

                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();
            testDevices();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Refreshes the whole list with notifyDataSetChanged so the row whose News now carries an
     * advert is rebound. Any exception, such as one from a null adapter, is swallowed.
     */
    private void notifyAdsDone(News news, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {

        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }

    }

    /**
     * Fills a Facebook native layout that must contain each of the ids looked up below. A missing
     * view throws out to putUnifiedFbNativeAd's catch, so nothing gets added.
     */
    private static void populateFbNativeAd(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        // Unregister last ad
        nativeAd.unregisterView();

        LinearLayout adInfoContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
        // Clearing before adding keeps repeated calls from stacking AdOptionsViews in the
        // container.
        adInfoContainer.removeAllViews();
        adInfoContainer.addView(adOptionsView, 0);

        MediaView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the button are clickable; the media and icon views are passed to
        // registerViewForInteraction separately.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                nativeAdLayout,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

    }

    private static void populateUnifiedNativeAdView(final Context context, final com.google.android.gms.ads.nativead.NativeAd nativeAd, final NativeAdView adView) {
        // Any exception here skips setNativeAd, but putUnifiedNativeAd still adds the partly
        // filled view.
        try {

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setIconView(adView.findViewById(R.id.contentad_logo));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            try {
                TextView textView = (TextView) adView.getHeadlineView();
                textView.setTypeface(Tools.getFont(context));
            } catch (Exception e) {
            }
            String txtHeadLine = nativeAd.getHeadline();

            String txtAdv = nativeAd.getAdvertiser();
            try {
                // Merges body into headline. With headline "Shoes" and body "Buy Shoes now", the
                // body contains the headline and replaces it. With body "Great sale", the text
                // becomes "Shoes : Great sale". contains is case-sensitive, and a null body throws
                // and keeps the headline.
                if (!nativeAd.getBody().isEmpty())
                    if (nativeAd.getBody().contains(nativeAd.getHeadline()))
                        txtHeadLine = nativeAd.getBody();
                    else
                        txtHeadLine = txtHeadLine + " : " + nativeAd.getBody();
            } catch (Exception e) {
            }
            try {
                // An empty or null advertiser (the null case throws into the catch) falls back to
                // the headline text.
                if (txtAdv.isEmpty())
                    txtAdv = nativeAd.getHeadline();
            } catch (Exception e) {
                txtAdv = nativeAd.getHeadline();
            }

            try {
                ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            } catch (Exception ignored) {
            }


            TextView advView = adView.findViewById(R.id.contentad_advertiser);
            ((TextView) adView.getHeadlineView()).setText(txtHeadLine);

            advView.setText(txtAdv);


            ImageButton animationButton = adView.findViewById(R.id.ic_more);

            com.google.android.gms.ads.nativead.MediaView mediaView = adView.findViewById(R.id.contentad_image);
            // The media view is hidden and never registered with the ad view when
            // Setting.checkSetting(3, context, true) is false or Tools.isModeLowUseActive is true.
            if (!Setting.checkSetting(3, context, true) || Tools.isModeLowUseActive(context))
                mediaView.setVisibility(View.GONE);
            else
                adView.setMediaView(mediaView);

            nativeAd.getIcon();


            // Images the SDK adds into the media view are set to keep bounds and to center-crop,
            // filling the slot.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });
            // The ic_more button opens an alertAds dialog holding this ad, which needs context to
            // be an Activity for its fragment manager.
            animationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertAds dialog = new alertAds();
                    dialog.ad = nativeAd;
                    dialog.show(((Activity) context).getFragmentManager(), "");
                }
            });

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);

        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the layout's content with an already created banner. Each step has its own catch,
     * so a failed clear still attempts the add.
     */
    static void putBanner(com.google.android.gms.ads.AdView adView, LinearLayout adLayout, int layout) {
        try {
            adLayout.removeAllViews();
        } catch (Exception ignored) {
        }


        try {
            adLayout.addView(adView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Inflates the layout with no parent, so its root must be a NativeAdLayout; that cast is
     * outside the try. The container is cleared only after population succeeds, so a failure
     * leaves the previous content in place.
     */
    private static void putUnifiedFbNativeAd(final Context context, final NativeAd nativeAd, final LinearLayout adLayout, final int layout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NativeAdLayout adView = (NativeAdLayout) inflater.inflate(layout, null);

        try {

            // Populate the Ad view with the Ad Data.
            populateFbNativeAd(context, nativeAd, adView);

            adLayout.removeAllViews();
            adLayout.addView(adView);

        } catch (Exception e) {
        }
    }

    /**
     * Like putUnifiedFbNativeAd, but for a Google NativeAdView root. populateUnifiedNativeAdView
     * swallows its own exceptions, so the view is added even when it is only partly filled.
     */
    private static void putUnifiedNativeAd(final Context context, final com.google.android.gms.ads.nativead.NativeAd nativeAd, final LinearLayout adLayout, final int layout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NativeAdView adView = (NativeAdView) inflater.inflate(layout, null);

        try {
            // Populate the Ad view with the Ad Data.
            populateUnifiedNativeAdView(context, nativeAd, adView);


            adLayout.removeAllViews();
            adLayout.addView(adView);

        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the global MobileAds request configuration with a fixed list of test device ids.
     * Every Google request in this class calls it before loadAd.
     */
    public static void testDevices() {
        List<String> testDeviceIds = Arrays.asList("f8af6148-d914-4ec2-a733-a36bb263a724", "D7D60F4B887C3314B570F4FDBE51B548"
                , "26663D1338D1E7C9489BB46D013A2C07", "AE4222C0B34F73B7B6245D4AD6F9ABD8",
                "6A8B87812886025B5F302D18693FF4F7", "CE6F37A2F5B6E857EAD2FDB2BAFC5D6A");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * Returns the live queue itself, so callers see and can change the same list.
     */
    public ArrayList<Object> getAdsList() {
        return adsList;
    }

    /**
     * Returns null while news is already marked as loading. Otherwise it marks news as loading; if
     * the queue has ads, it removes and returns the head and loads a replacement into the queue,
     * with news as null. If the queue is empty, it loads directly for this news and returns null,
     * and the callback later sets the advert and refreshes the adapter. The caller places a
     * returned ad itself.
     */
    public Object getNextAds(String url, String nextAdId, News news, Context context, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {


        if (!news.isAdvertLoading()) {
            news.setAdvertLoading(true);
            try {
                // An empty queue throws on purpose so the catch below takes the direct-load path.
                if (adsList.size() <= 0) {
                    throw new Exception();
                }

                Object ads = adsList.get(0);
                adsList.remove(0);
                loadTheNextAds(url, nextAdId, null, context, adapter);
                return ads;
            } catch (Exception e) {
                // هون نحميل اعلان من الصفر
                loadTheNextAds(url, nextAdId, news, context, adapter);
                return null;
            }
        }

        return null;


    }

    /**
     * Loads one feed ad when Tools.showAds allows it, delivering to news (advert plus adapter
     * refresh) or, when news is null, to adsList. Facebook errors end silently. Google failures go
     * to loadNextAdsBackup and then to loadBannerInList. Paid events report nextAdId.
     */
    public void loadTheNextAds(final String url, String nextAdId, final News news, final Context context, final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        if (Tools.showAds(context)) {
            if (Tools.isFbAds(nextAdId)) {


                // Instantiate a NativeAd object.
                final NativeAd fbAd = new NativeAd(context, Tools.reelFacebookAdUnit(nextAdId));
                // Create a listener to receive nativeAd events.

                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // Facebook ads are screened with Tools.hasBannedFbads, and rejected ads
                        // are dropped without a fallback.
                        if (!Tools.hasBannedFbads(context, fbAd))
                            if (news != null) {
                                news.setAdvert(fbAd);
                                notifyAdsDone(news, adapter);
                            } else
                                adsList.add(fbAd);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // Request an ad
                fbAd.loadAd(fbAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

            } else {

                // The ad unit/configuration ID for the ad.
                AdLoader adLoader = new AdLoader.Builder(context, nextAdId)
                        .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(final com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                                try {
                                    nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                                        @Override
                                        public void onPaidEvent(@NonNull AdValue adValue) {
                                            AnalyticsHelper.sendPaidEvent(context, adValue.getValueMicros(), adValue.getCurrencyCode(), adValue.getPrecisionType(), nextAdId, nativeAd.getResponseInfo().getMediationAdapterClassName());
                                        }
                                    });



                                } catch (Exception ignored) {
                                }


                                if (!Tools.hasBannedads(context, nativeAd))
                                    if (news != null) {
                                        news.setAdvert(nativeAd);
                                        notifyAdsDone(news, adapter);
                                    } else
                                        adsList.add(nativeAd);


                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError errorCode) {

                                loadNextAdsBackup(news, context, adapter);

                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();

                testDevices();

                try {
                    AdRequest adRequest;
                    // A content URL is sent only when url is non-empty and the
                    // "dynamic_content_ads" value is "yes". A null url throws here and the catch
                    // sends a plain request.
                    if (!url.isEmpty() && FirebaseValues.getValue("dynamic_content_ads", context).equals("yes")) {
                        ArrayList<String> contentUrls = new ArrayList<>();
                        contentUrls.add(url);
                        adRequest = new AdRequest.Builder().setNeighboringContentUrls(contentUrls).build();
                    } else {
                        adRequest = new AdRequest.Builder().build();
                    }
                    adLoader.loadAd(adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
            }


        }
    }


}
