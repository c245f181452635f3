/*
 * Places ads in the activity's view with id layout and decides when full-screen ads appear.
 * loadAdmob or showAllBanners take ad ids from the built-in fields or from a configuration that
 * HttpAsyncTaskAdmob fetches in the background, and loadBanners passes them to one of two
 * providers: 1 builds an AdMob AdView and InterstitialAd, 2 builds a BannerMob view and BannerFull
 * screens. Listeners set failure flags, and the next showAllBanners call reads them to retry.
 * countSkip sets how many showAllBanners calls pass between full-screen ads.
 */
package com.syradex.travoved;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.almevel.bannermob.BannerFull;
import com.almevel.bannermob.BannerMob;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BannersHelper {

    public static final String TAG = "admobfree";
    /**
     * GDPR.updateConsentStatus reads this as the publisher id for the consent lookup.
     */
    public static String admobAppId = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";

    Context context;
    Activity activity;
    AdView mAdView;
    protected InterstitialAd mInterstitialAd;
    RelativeLayout relativeLayout;
    boolean isBannerAdd = false;
    /**
     * Set when showBanner starts, not when the ad arrives. While this or isMyBannerLoaded is true,
     * loadAdmob and showAllBanners skip loadBanners, and a failed AdMob banner is retried through
     * isFailedLoadAdmob instead.
     */
    boolean isBannerLoaded = false;
    boolean isBannerBigLoaded = false;
    int currentShow = 0;
    boolean showingAdmobInterstitial = false;
    boolean isFailedLoadAdmob = false;
    boolean isFailedLoadMyBanner = false;
    private boolean admobEnabled = false;
    boolean isMyBannerLoaded = false;
    boolean isMyBannerBigLoaded = false;
    boolean isFirstShow = true;
    boolean isMyBannerAdd = false;
    int myCurrentShow = 0;
    /**
     * Number of calls skipped between full-screen ads. At -1 every call qualifies, because the
     * counter is at least 0 after incrementing. The server configuration overwrites it with its id
     * field.
     */
    int countSkip = -1;
    boolean useBuildInBannerId = true;
    /**
     * 1 selects AdMob and 2 selects BannerMob with BannerFull; for any other value loadBanners
     * does nothing.
     */
    int provider = 1;
    String admobBannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_ID";
    String admobInterstitialId = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_ID";
    BannerMob bannerMob;
    String myBannerId = "10";
    String myBigBannerId = "11";
    ProgressDialog progressDialog;

    public BannersHelper(Context context) {
        this.context = context;
        this.activity = (Activity) context;
        relativeLayout = activity.findViewById(R.id.layout);
    }

    /**
     * Covers the screen while the interstitial is up; the interstitial listener in loadBigBanner
     * cancels it when the ad closes or fails to load.
     */
    private void showProgressDialog(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        if (admobEnabled && !mInterstitialAd.isLoaded()) {
            requestNewInterstitial();
        }
    }

    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void showAllBanners() {

        if(showingAdmobInterstitial) {
            // Example with countSkip 2: the first two calls only count, the third makes
            // currentShow 3, which exceeds 2, so the ad shows and the count restarts at 0.
            currentShow++;
            Log.e(TAG, "currentShow " + currentShow);
            if(currentShow > countSkip) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    showProgressDialog();
                    mInterstitialAd.show();
                    currentShow = 0;
                } else {
                    requestNewInterstitial();
                }
            }
        }

        // Reloads the existing AdView after onAdFailedToLoad set the flag. The new listener
        // handles only success, so the flag stays true and every call retries until an ad loads.
        if (isFailedLoadAdmob && mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(activity))
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility((View.VISIBLE));
                    isFailedLoadAdmob = false;
                }
            });
        }
        if (isFailedLoadMyBanner && bannerMob != null) {

            bannerMob.startBanner(myBannerId);
            bannerMob.setOnMyBannerListener(new BannerMob.OnMyBannerListener() {
                @Override public void onMyBannerLoaded() {
                    bannerMob.setVisibility((View.VISIBLE));
                    isFailedLoadMyBanner = false;
                }

                @Override public void onMyBannerFailedToLoad() {

                }
            });
        }

        // Only true after provider 2 was chosen, so each call counts toward the next BannerFull
        // screen.
        if (isMyBannerBigLoaded) {
            showMyBigBanner();
        }
        // No banner has been started yet, for example because the server reply has not arrived or
        // could not be parsed, so loading is tried again.
        if(!isBannerLoaded & ! isMyBannerLoaded) {
            if(useBuildInBannerId) {
                loadBanners(null);
            }
            else {
                loadJSONObject();
            }
        }
    }

    /**
     * Setting currentShow one past countSkip makes the next showAllBanners show an already loaded
     * interstitial. This only works if provider 1 was chosen before this point; on the server path
     * loadBanners runs later, in onPostExecute.
     */
    public void loadAdmob() {

        if(!isBannerLoaded & !isMyBannerLoaded) {
            if(useBuildInBannerId) {
                loadBanners(null);
            }
            else {
                loadJSONObject();
            }
        }
        if(showingAdmobInterstitial) {
            currentShow = countSkip + 1;
            requestNewInterstitial();
        }
    }

    /**
     * A null result means the built-in ids. With a server result, provider 1 uses its banner and
     * interstitial ids for AdMob, while provider 2 uses its banner id for BannerMob and stores its
     * interstitial id in myBigBannerId.
     */
    private void loadBanners(ResultFromServer resultFromServer) {
        switch (provider) {
            case 1:
                if(resultFromServer == null) {
                    loadBanner(admobBannerId);
                    loadBigBanner(admobInterstitialId);
                }
                else {
                    loadBanner(resultFromServer.banner);
                    loadBigBanner(resultFromServer.interstitial);
                }
               showingAdmobInterstitial = true;
                break;
            case 2:
                // With both flags set, later showAllBanners calls skip loadBanners and count
                // toward the next BannerFull.
                isMyBannerLoaded = true;
                isMyBannerBigLoaded = true;
                if(resultFromServer == null) {
                    showBannerMob(myBannerId);
                }
                else {
                    myBigBannerId = resultFromServer.interstitial;
                    showBannerMob(resultFromServer.banner);
                }
                showMyBigBanner();
              break;
        }

    }

    /**
     * The first call always shows, so provider 2 opens a BannerFull at once. After that, with
     * countSkip 2 every third call shows, and with -1 every call does.
     */
    private void showMyBigBanner() {
        if(isFirstShow) {
            new BannerFull().startBanner(context, myBigBannerId);
            isFirstShow = false;
        }
        else {
            myCurrentShow++;
            if(myCurrentShow > countSkip) {
                new BannerFull().startBanner(context, myBigBannerId);
                myCurrentShow = 0;
            }
        }
    }

    /**
     * Added once, hidden at the top center of the layout, and made visible only when it loads. A
     * failed load sets isFailedLoadMyBanner, which showAllBanners uses to retry.
     */
    private void showBannerMob(String bannerId) {
        if(!isMyBannerAdd) {
            bannerMob = new BannerMob(context);

            RelativeLayout.LayoutParams params  =  new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            bannerMob.setId(R.id.reservedNamedId);
            bannerMob.startBanner(bannerId);
            bannerMob.setVisibility((View.GONE));
            relativeLayout.addView(bannerMob, params);
            isMyBannerAdd = true;
            bannerMob.setOnMyBannerListener(new BannerMob.OnMyBannerListener() {
                @Override
                public void onMyBannerLoaded() {
                    bannerMob.setVisibility((View.VISIBLE));
                }

                @Override
                public void onMyBannerFailedToLoad() {
                    isFailedLoadMyBanner = true;
                }
            });
        }
    }

    /**
     * The fetch runs off the main thread, and its result reaches loadBanners in onPostExecute on
     * the main thread.
     */
    private void loadJSONObject() {
        new HttpAsyncTaskAdmob().execute("http://");
    }

    private void loadBanner(String bannerId) {

        if(!isBannerLoaded) {
            showBanner(bannerId);
        }
    }

    /**
     * Creates the interstitial only once and requests the first load before the listener is
     * attached. The listener cancels the progress dialog from showAllBanners when the ad closes or
     * fails.
     */
    private void loadBigBanner(String bannerId) {
        if(!isBannerBigLoaded) {
            isBannerBigLoaded = true;
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(bannerId);

            requestNewInterstitial();
            Log.e(TAG, "onSuccess");
            mInterstitialAd.setAdListener(new AdListener() {
               @Override public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e(TAG, "onAdLoaded");
                }

                @Override
                public void onAdClosed() {
                    if(progressDialog != null){progressDialog.cancel();}
                    super.onAdClosed();
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if(progressDialog != null){progressDialog.cancel();}
                    Log.d(TAG, String.format("Failed to load add : " + getErrorReason(errorCode)));
                }
            });
        }
    }
    private void requestNewInterstitial() {
        if(mInterstitialAd != null) {
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(activity))
                            .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Adds a SMART_BANNER AdView once, hidden at the top center, and shows it only after
     * onAdLoaded. A failure sets isFailedLoadAdmob so that showAllBanners reloads it.
     */
    private void showBanner(String bannerId) {
        if(!isBannerAdd) {
            isBannerLoaded = true;

            AdRequest adRequest  = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(activity))
                    .build();
            mAdView = new AdView(context);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(bannerId);
            mAdView.setId(R.id.reservedNamedId);
            mAdView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params  =  new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            relativeLayout.addView(mAdView, params);

            mAdView.loadAd(adRequest);
            isBannerAdd = true;
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility((View.VISIBLE));
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isFailedLoadAdmob = true;
                    super.onAdFailedToLoad(errorCode);
                }

            });
        }
    }
    private class HttpAsyncTaskAdmob extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return request(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            // A null parse result changes nothing, and a later showAllBanners fetches again
            // because no banner is marked as started.
            ResultFromServer  resultFromServer = ResultFromServer.ParseJSON(result);
            if(resultFromServer != null) {
                // Both numbers share one try. If the id field is not a number, provider is not
                // parsed either and both keep their values, yet loadBanners still runs with the
                // result's ids.
                try{
                    countSkip = Integer.parseInt(resultFromServer.id);
                    provider = Integer.parseInt(resultFromServer.provider);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, " onPostExecute currentShow " + currentShow);
                loadBanners(resultFromServer);
            }
        }
    }

    /**
     * Joins the response lines without line breaks. On any exception it returns what was read so
     * far, which is an empty string if the connection failed.
     */
    public String request(String address) {
        String line;
        StringBuilder response = new StringBuilder("");
        try{
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            InputStream stream = connection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Turns an AdMob error code into log text; unknown codes give unknown error.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "no fill";
                break;
            default:
                errorReason = "unknown error";
                break;
        }
        return errorReason;
    }

}
