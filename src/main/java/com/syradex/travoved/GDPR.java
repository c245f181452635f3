/*
 * Ties ad requests to the user's consent as recorded by the Google consent SDK. getBundleAd builds
 * the extras that BannersHelper attaches to every AdMob request: it puts npa=1 only when the
 * stored status is NON_PERSONALIZED and returns an empty bundle otherwise. updateConsentStatus
 * asks the SDK for a fresh status for the id in BannersHelper.admobAppId. When the status comes
 * back UNKNOWN, it builds a GDPRForm, which loads the consent form and shows it once loaded.
 */
package com.syradex.travoved;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class GDPR {

    private static String policyUrl = "http://privacy.example/privacy-policy/";

    public static Bundle getBundleAd(Activity activity){

        Bundle extras = new Bundle();
        ConsentInformation consentInfo = ConsentInformation.getInstance(activity);
        if(consentInfo.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)){
            extras.putString("npa","1");
        }
        return extras;
    }

    private static class GDPRForm {

        private ConsentForm consentForm;
        private Activity activity;

        private GDPRForm(Activity activity){
            this.activity = activity;
        }

        /**
         * The listener reads consentForm when loading finishes, so the field must be assigned
         * before load() is called, as done here. The form offers both personalized and
         * non-personalized ads.
         */
        private void displayConsentForm(){

            ConsentForm.Builder builder = new ConsentForm.Builder(activity,
                    getUrlPrivacyPolicy());
            builder.withPersonalizedAdsOption();
            builder.withNonPersonalizedAdsOption();

            builder.withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormLoaded() {
                    consentForm.show();
                }

                @Override
                public void onConsentFormOpened() { }

                @Override
                public void onConsentFormClosed(ConsentStatus consentStatus,
                                                Boolean userPrefersAdFree) { Log.e("GDPR", "Status : " + consentStatus); }

                @Override
                public void onConsentFormError(String errorDescription) { Log.e("GDPR", errorDescription);}
            });

            consentForm = builder.build();
            consentForm.load();
        }


        /**
         * Returns null if the policy address cannot be parsed; the error is only logged.
         */
        private URL getUrlPrivacyPolicy(){
            URL privacyUrl = null;
            try {
                privacyUrl = new URL(policyUrl);
            } catch (MalformedURLException e) {
                Log.e("GDPR", e.getMessage() );
            }
            return privacyUrl;
        }
    }

    //AdMob GDPR
    public static void updateConsentStatus(final Activity activity){

        ConsentInformation consentInformation = ConsentInformation
                .getInstance(activity);
        String[] publisherIds = {BannersHelper.admobAppId};
        consentInformation.requestConsentInfoUpdate(publisherIds,
                new ConsentInfoUpdateListener() {

                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // Any other status leaves the stored choice as it is, and a failed update
                        // is only logged, so no form appears.
                        if ( consentStatus == ConsentStatus.UNKNOWN){
                            GDPRForm consentForm = new GDPRForm(activity );
                            consentForm.displayConsentForm();
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        Log.e("GDPR", errorDescription );
                    }
                });
    }
}
