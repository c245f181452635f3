/*
 * Checks the app's ad handling through a MainActivity started by ArticlesTest.start. It covers the
 * AdMob banner's place above the fragment container, the interstitial when an article opens,
 * BannersHelper's skip counting, parsing of the server's ad settings and the npa extra that GDPR
 * adds for non-personalized consent. The h2000dp qualifier gives a screen tall enough for the
 * banner and the whole list to be laid out. Each test that changes the consent status sets it back
 * to UNKNOWN in finally, so later tests don't start with the status it set.
 */
package com.syradex.travoved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AdsTest {

    @Test
    public void bannerShowsAboveTheContent() {
        MainActivity activity = ArticlesTest.start();
        View banner = activity.findViewById(R.id.reservedNamedId);
        assertTrue(banner instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getHeight() > 0);
        // Equal edges mean the banner sits directly above the container with no gap.
        assertEquals(banner.getBottom(), activity.findViewById(R.id.container).getTop());
    }

    @Test
    public void openingAnArticleShowsTheInterstitial() {
        MainActivity activity = ArticlesTest.start();
        ArticlesTest.openArticle(activity, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        // After the article opens, the progress dialog has been closed and the interstitial no
        // longer reports itself as loaded.
        assertFalse(dialog.isShowing());
        assertFalse(activity.bannersHelper.mInterstitialAd.isLoaded());
    }

    @Test
    public void countSkipTwoShowsOnEveryThirdCall() {
        MainActivity activity = ArticlesTest.start();
        BannersHelper bannersHelper = activity.bannersHelper;
        // With countSkip 2 and currentShow 0, calls 1 and 2 are skipped and call 3 shows; the
        // count then starts over, so the next show is call 6, giving [3, 6].
        bannersHelper.countSkip = 2;
        bannersHelper.currentShow = 0;
        List<Integer> shownAt = new ArrayList<>();
        for (int call = 1; call <= 6; call++) {
            // Comparing the dialog count before and after each call tells whether that call showed
            // the ad.
            int shown = ShadowDialog.getShownDialogs().size();
            bannersHelper.showAllBanners();
            Wait.settle(0);
            if (ShadowDialog.getShownDialogs().size() > shown) {
                shownAt.add(call);
                // the next ad is ready before its turn
                bannersHelper.mInterstitialAd.loadAd(null);
                Wait.settle(0);
            }
        }
        assertEquals(Arrays.asList(3, 6), shownAt);
    }

    @Test
    public void parseJsonReadsTheAdSettingsAndRefusesOtherText() {
        ResultFromServer result = ResultFromServer.ParseJSON(
                "{\"banner\":\"b1\",\"interstitial\":\"i1\",\"id\":\"2\",\"provider\":\"1\"}");
        assertEquals(Arrays.asList("b1", "i1", "2", "1"),
                Arrays.asList(result.banner, result.interstitial, result.id, result.provider));
        assertNull(ResultFromServer.ParseJSON("no settings"));
        // With only "banner" present, getString("interstitial") throws JSONException, which
        // ParseJSON catches before returning null.
        assertNull(ResultFromServer.ParseJSON("{\"banner\":\"b1\"}"));
    }

    @Test
    public void requestsAskForNonPersonalizedAdsOnlyWhenSoConsented() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        try {
            consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            // NON_PERSONALIZED puts npa "1" in the bundle, and PERSONALIZED leaves the key out
            // entirely.
            assertEquals("1", GDPR.getBundleAd(activity).getString("npa"));
            consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
            assertNull(GDPR.getBundleAd(activity).getString("npa"));
        } finally {
            consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
        }
    }

    @Test
    public void retriedBannerRequestKeepsTheConsentExtras() {
        MainActivity activity = ArticlesTest.start();
        BannersHelper bannersHelper = activity.bannersHelper;
        List<AdRequest> requests = new ArrayList<>();
        // This AdView records each request instead of sending it, so the test can inspect the
        // extras.
        bannersHelper.mAdView = new AdView(activity) {
            @Override public void loadAd(AdRequest adRequest) { requests.add(adRequest); }
        };
        // Marks the banner load as failed so that showAllBanners issues a new request, which is
        // the one that must carry the consent extras.
        bannersHelper.isFailedLoadAdmob = true;
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        try {
            consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            bannersHelper.showAllBanners();
            assertEquals("1", requests.get(0).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        } finally {
            consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
        }
    }
}
