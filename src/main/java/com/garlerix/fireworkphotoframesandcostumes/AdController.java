/*
 * Drives one banner slot and three interstitial sources for a single Activity, plus Chartboost. A
 * MobFox banner goes into the container first. When MobFox finds no ad, an AdMob smart banner
 * replaces it, and after a second AdMob failure an Appnext banner takes over, then a t view if
 * Appnext errors. initAds loads the AdMob, Appnext and AppBrain interstitials, and
 * showInterstitial shows them in that priority order. Network callbacks set flags for readiness
 * and for whether an ad was opened. The host Activity must forward onStart, onResume, onPause,
 * onStop and destroy so the banner and Chartboost follow its lifecycle.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.appbrain.n;
import com.appbrain.t;
import com.appbrain.v;
import com.appbrain.w;
import com.appbrain.x;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.banners.BaseBannerView;
import com.appnext.base.Appnext;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The Context must be an Activity, because the constructor and every lifecycle method cast it for
 * Chartboost.
 */
public class AdController {

    private Context context = null;
    private RelativeLayout adContainer = null;
    private com.adsdk.sdk.banner.AdView mobfoxBanner = null;
    private AdView admobBanner = null;
    private InterstitialAd admobInterstitial = null;
    LocationListener locationListener = null;
    Location lastLocation = null;
    LocationManager locationManager = null;
    /**
     * Counts AdMob banner failures since the last successful banner load, from either MobFox or
     * AdMob. It allows exactly one AdMob retry before the slot switches network.
     */
    int adLoadFailCount=0;
    boolean admobInterstitialLoaded;
    /**
     * When true at the moment the AdMob interstitial finishes loading, the ad is shown at once
     * instead of being kept cached.
     */
    boolean adShowPending=false;
    /**
     * Set true by the open callbacks of AdMob, Appnext and AppBrain. It is cleared only through
     * setAdShown.
     */
    private boolean adShown = false;

    AsyncTask<Integer, Integer, Long> pendingTask = null;

    /**
     * When true, a loaded AdMob interstitial also empties the banner container.
     */
    private boolean removeBannersOnLoad = false;

    private Interstitial appnextInterstitial = null;
    /**
     * True between Appnext's opened and closed callbacks. While it is true, handleBackPress
     * destroys the popup instead of showing another ad.
     */
    private boolean appnextPopupOpen = false;
    /**
     * Set by Appnext's loaded callback and cleared each time an Appnext ad is shown, so a cached
     * ad is shown at most once.
     */
    private boolean appnextInterstitialReady = false;

    private boolean appBrainInterstitialReady = false;
    private w appBrainAd;
    private boolean chartboostInterstitialCached;

    /**
     * Builds the banner before Chartboost starts. The delegate is registered before onCreate and
     * onStart so that callbacks caused by those calls reach chartboostDelegate.
     */
    public AdController(Context appContext, View adContainerView) {
        this.context = appContext;

        Appnext.init(this.context);

        adContainer = (RelativeLayout) adContainerView;
        initMobfoxBanner();

        if(!appnextInterstitialReady) {
            initAppnextInterstitial();
        }

        context.getSharedPreferences("ADS_PARAM", Context.MODE_PRIVATE).getInt("ADS_ROUND", 0);

        // Throws ClassCastException here if the context is not an Activity.
        Activity activity=(Activity)context;

        Chartboost.startWithAppId(activity,
                "YOUR_CHARTBOOST_APP_ID",
                "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.setDelegate(chartboostDelegate);
        Chartboost.onCreate(activity);
        Chartboost.onStart(activity);
    }


    AdListener mobfoxListener = new AdListener() {

        @Override
        public void adShown(Ad ad, boolean succeeded) {
        }

        @Override
        public void adLoadSucceeded(Ad ad) {
            // If making the banner visible throws, the catch asks MobFox for another ad rather
            // than leaving the slot as it is.
            try {
                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE); // display container
                }
                if (mobfoxBanner != null) {
                    mobfoxBanner.setVisibility(View.VISIBLE);
                }
                adLoadFailCount = 0;
            } catch (Exception e) {
                if (mobfoxBanner != null) {
                    mobfoxBanner.loadNextAd();
                }
            }
        }

        @Override
        public void noAdFound() {
            try {
                // Posts the AdMob load through a Handler instead of calling it inline. The load
                // therefore runs after this callback returns, on the Handler's thread. If the
                // Handler cannot be created, the fallback is skipped and only logged.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        loadAdmobBanner();
                    }
                });
            } catch (Exception e) {
                Log.d("Ads", "NO MOBFOX AD FOUND");
            }
        }

        @Override
        public void adClosed(Ad ad, boolean completed) {
        }

        @Override
        public void adClicked() {
        }
    };

    com.google.android.gms.ads.AdListener admobBannerListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
            adLoadFailCount = 0;
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e("ADS", "Admob error " + errorCode);
            try {
                // Worked case with the count at 0: the first failure reloads the same AdView and
                // the count becomes 1. A second failure with no success in between builds the
                // Appnext banner, and the count becomes 2.
                if (adLoadFailCount < 1) {
                    admobBanner.loadAd(buildAdRequest(false,false));
                } else {
                    // Emptying the container makes the Appnext banner replace the AdMob view
                    // instead of sitting beside it.
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);

                   BaseBannerView appnextBanner = new BannerView(context);
                    appnextBanner.setPlacementId("YOUR_APPNEXT_BANNER_PLACEMENT_ID");
                    appnextBanner.setBannerSize(BannerSize.BANNER);
                    appnextBanner.setBannerListener(new BannerListener() {
                        @Override
                        public void onAdLoaded(String bannerID) {
                            super.onAdLoaded(bannerID);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onError(AppnextError error) {
                            super.onError(error);
                            // When Appnext also fails, the slot is cleared again and handed to a t
                            // view, the last step of the banner chain.
                            t localbanner=new t(context);
                            adContainer.removeAllViews();
                            adContainer.addView(localbanner);
                            localbanner.setBannerListener(new v() {
                                @Override
                                public void onClick() {

                                }

                                @Override
                                public void a(boolean shown) {

                                }
                            });
                            localbanner.b();
                        }
                    });
                    adContainer.addView(appnextBanner);
                    appnextBanner.loadAd(new BannerAdRequest());
                }
                adLoadFailCount++;
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
        }
    };

    private com.google.android.gms.ads.AdListener admobInterstitialListener = new com.google.android.gms.ads.AdListener() {

        @Override
        public void onAdLoaded() {
            Log.d("DBG", "Received Inter ad");

            admobInterstitialLoaded = true;
            // Shows at once only if a show was requested while the ad was loading. Otherwise the
            // ad waits for showInterstitial.
            if (adShowPending) {
                admobInterstitial.show();
            } else {
                Log.d("DBG", "Admob Inter ad cached!");
            }

            if (removeBannersOnLoad) {
                clearAdViews();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d("DBG", "Failed Inter ad");
        }

        @Override
        public void onAdOpened() {
            adShown = true;
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
        }
    };

    private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {

        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.d("DBG", "SHOULD REQUEST INTERSTITIAL '" + (location == null ? "null" : location));
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.d("DBG", "DID CACHE INTERSTITIAL '" + (location == null ? "null" : location));
            chartboostInterstitialCached = true;
        }

        /**
         * Falls back to the other interstitial networks when Chartboost fails to load.
         */
        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.d("DBG", "DID FAIL TO LOAD INTERSTITIAL '" + (location == null ? "null" : location) + " Error: " + error.name());
            showInterstitial(true);
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.d("DBG", "SHOULD DISPLAY INTERSTITIAL '" + (location == null ? "null" : location));
            return true;
        }

        @Override
        public void didDisplayInterstitial(String location) {}

        @Override
        public void didClickInterstitial(String location) {
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.d("DBG", "DID DISMISS INTERSTITIAL: " + (location == null ? "null" : location));
        }

        @Override
        public void didCloseInterstitial(String location) {
            Log.d("DBG", "DID CLOSE INTERSTITIAL: " + (location == null ? "null" : location));
        }
    };

    /**
     * The 320x50 banner starts GONE, so nothing appears until adLoadSucceeded makes it visible. If
     * construction throws, mobfoxBanner stays null, and every later use checks for that.
     */
    private void initMobfoxBanner() {
        try {
            mobfoxBanner = new com.adsdk.sdk.banner.AdView(context, "http://my.mobfox.com/request.php",
                    "YOUR_MOBFOX_PUBLISHER_ID", true, true);
            mobfoxBanner.setAdspaceWidth(320);
            mobfoxBanner.setAdspaceHeight(50);
            mobfoxBanner.setAdspaceStrict(false);
            mobfoxBanner.setAdListener(mobfoxListener);
            mobfoxBanner.setVisibility(View.GONE);
            if (adContainer != null) {
                adContainer.addView(mobfoxBanner);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the container with only the MobFox banner and requests a fresh ad. This drops any
     * AdMob, Appnext or t view left from before, so each resume restarts the banner chain at
     * MobFox.
     */
    public void onResume() {
        try {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (mobfoxBanner != null) {
                if (adContainer != null) {
                    adContainer.addView(mobfoxBanner);
                }
                mobfoxBanner.loadNextAd();
            }

        } catch (Exception e) {
        }

        Chartboost.onResume((Activity) context);
    }

    public void onPause() {
        try {
            if (mobfoxBanner != null) {
                mobfoxBanner.pause();
            }
            System.gc();
        } catch (Exception e) {
        }

        // Chartboost is told about the pause even when the banner calls throw, because those calls
        // are wrapped separately.
        Chartboost.onPause((Activity) context);
    }

    /**
     * Calls Chartboost.onDestroy first, while context still holds the Activity. Once context is
     * set to null at the end, the controller cannot be used again.
     */
    public void destroy() {
        Chartboost.onDestroy((Activity) context);
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        admobBanner = null;
        if (lastLocation != null) {
            lastLocation.reset();
        }
        if (mobfoxBanner != null) {
            mobfoxBanner.pause();
            mobfoxBanner = null;
        }
        lastLocation = null;
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
        locationManager = null;
        context = null;
    }

    public void onStart() {
        Chartboost.onStart((Activity) context);
    }

    public void onStop() {
        Chartboost.onStop((Activity) context);
    }


    /**
     * Returns silently without a container, so noAdFound then changes nothing on screen. Each call
     * replaces the container's contents with a new AdView.
     */
    void loadAdmobBanner() {
        try {
            if (adContainer == null) {
                return;
            }
            adContainer.removeAllViews();
            admobBanner = new AdView(context);
            admobBanner.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
            admobBanner.setAdSize(AdSize.SMART_BANNER);
            adContainer.addView(admobBanner);
            admobBanner.setAdListener(admobBannerListener);
            admobBanner.loadAd(buildAdRequest(true,false));
        } catch (Exception e) {
        }
    }


    /**
     * Wires AppBrain callbacks into appBrainInterstitialReady and adShown, then stores the
     * instance in appBrainAd.
     */
    public void initAppBrain()
    {
        w appBrain = w.b();
        appBrain.a(n.e);
        // This Runnable reads appBrainAd, which is assigned only at the end of this method. It
        // therefore relies on running after initAppBrain returns.
        appBrain.a(new Runnable()
        {
            public void run()
            {
                appBrainAd.a(context);
            }
        });

        appBrain.a(new x(){

            @Override
            public void onAdLoaded() {
                appBrainInterstitialReady = true;
            }

            @Override
            public void a(x.a_2 error) {
                Log.e("ADS", "Appbrain inter ad error: "+error.toString());
                appBrainInterstitialReady = false;
            }

            @Override
            public void onClick() {

            }

            @Override
            public void a() {
                // This callback marks adShown, as the open callbacks of the other networks do.
                adShown = true;
            }

            @Override
            public void a(boolean clicked) {

            }
        });
        appBrain.a(context);
        appBrainAd = appBrain;
    }


    /**
     * Requires initAds or loadAdmobInterstitial to have run first, since admobInterstitial starts
     * null and is used here without a check.
     */
    public boolean hasInterstitialReady() {
        return  admobInterstitial.isLoaded() ||
                appnextInterstitialReady ||
                isAppBrainReady();
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    public boolean isAppBrainReady() {
        return appBrainInterstitialReady;
    }

    /**
     * Pauses and at once resumes the existing MobFox view instead of building a new one. It does
     * nothing when the banner failed to build or was destroyed.
     */
    public void restartBanner() {
        if (mobfoxBanner != null) {
            mobfoxBanner.pause();
            mobfoxBanner.resume();
        }
    }

    /**
     * Reached only from the exit dialog's No button. An open Appnext popup is destroyed. Otherwise
     * Chartboost gets the press first, and only if Chartboost did not consume it is a cached
     * Appnext interstitial shown.
     */
    private void handleBackPress() {
        try {

            if (appnextPopupOpen) {
                appnextInterstitial.destroy();
            } else {
                if (Chartboost.onBackPressed())
                    return;
                if (appnextInterstitial != null && appnextInterstitialReady) {
                    appnextInterstitial.showAd();
                    appnextInterstitialReady = false;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Declining the exit goes through handleBackPress, so pressing No can bring up an
     * interstitial.
     */
    private void showExitDialog(final Activity activity){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage("Are you sure want to exit?").setTitle("Exit");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handleBackPress();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    public void onExitRequested(Activity activity) {
        showExitDialog(activity);
    }

    /**
     * Must run before hasInterstitialReady or showInterstitial. Appnext reuses the Interstitial
     * made in the constructor but registers its callbacks and calls loadAd again.
     */
    public void initAds() {
        initAppnextInterstitial();
        loadAdmobInterstitial();
        initAppBrain();
    }

    /**
     * Creates the Appnext Interstitial only once. Every call still re-registers all callbacks and
     * starts a new load.
     */
    public void initAppnextInterstitial(){
        if (appnextInterstitial == null) {
            appnextInterstitial = new Interstitial(context, "YOUR_APPNEXT_INTERSTITIAL_PLACEMENT_ID");
        }
        appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerID) {
                Log.v("ADS", "appnext on ad cached");
                appnextInterstitialReady = true;
            }
        });
        appnextInterstitial.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                Log.v("ADS", "appnext popup opened");
                appnextPopupOpen = true;
                adShown = true;
            }
        });
        appnextInterstitial.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                Log.v("ADS", "appnext popup clicked");
            }
        });
        appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {

            @Override
            public void onAdClosed() {
                Log.v("ADS", "appnext popup closed");
                appnextPopupOpen = false;
            }
        });
        appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                Log.v("appnext", "error:"+error);

            }
        });

        appnextInterstitial.loadAd();
    }

    public void clearAdViews(){
        try {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the first ready source in a fixed order (AdMob, Appnext, AppBrain) and shows nothing
     * when none is ready. Worked case: AdMob is not loaded and both others are ready. Only Appnext
     * shows and its flag drops to false, so the next call picks AppBrain.
     */
    void showInterstitial(boolean alwaysShow) {
        Log.d("DBG", "admob isloaded=" + (admobInterstitial.isLoaded() ? "yes" : "no"));
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        } else if (appnextInterstitialReady) {
            appnextInterstitialReady = false;
            appnextInterstitial.showAd();
        } else if (isAppBrainReady()) {
            appBrainAd.b(context);
        }
    }

    /**
     * Each call replaces admobInterstitial, discarding any earlier ad. adShowPending is reset so
     * the new load does not auto-show unless a show is requested again.
     */
    public void loadAdmobInterstitial(){
        try {
            admobInterstitial = new InterstitialAd(context);
            admobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
            admobInterstitial.loadAd(buildAdRequest(true, true));
            admobInterstitial.setAdListener(admobInterstitialListener);
            adShowPending = false;
        } catch (Exception e) {
        }
    }


    /**
     * Every request, banner or interstitial, carries the same gender targeting. It returns null
     * only if building throws, and loadAd then receives that null.
     */
    AdRequest buildAdRequest(boolean showProgress, boolean interstitial) {
        try
        {
            return new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build();
        }
        catch(Exception ex)
        {

        }
        return null;
    }


}
