/*
 * Runs the bannermob library's usage example under Robolectric against a local BannerServer.
 * ExampleActivity adds a BannerMob strip for id "1" and starts a BannerFull for id "2". The test
 * then waits for the strip's image, then for the intent of the full-screen activity, then clicks
 * the strip and waits until the server has counted that click for the banner's iid, printing each
 * result. The server is stopped in finally so it ends even when a wait times out.
 */
package com.almevel.bannermob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.syradex.travoved.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import bannerserver.BannerServer;

/**
 * The README's example of the bannermob library, against the banner server stand-in:
 * mvn test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    public static class ExampleActivity extends Activity {
        static final String TAG = "BannerExample";
        BannerMob bannerMob;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RelativeLayout layout = new RelativeLayout(this);
            setContentView(layout);

            bannerMob = new BannerMob(this);
            layout.addView(bannerMob);
            bannerMob.setOnMyBannerListener(new BannerMob.OnMyBannerListener() {
                @Override public void onMyBannerLoaded() { Log.i(TAG, "banner loaded"); }
                @Override public void onMyBannerFailedToLoad() { Log.i(TAG, "no banner"); }
            });
            bannerMob.startBanner("1");

            // BannerFull needs no view of its own; it starts an activity, which the test catches
            // as the next started intent.
            new BannerFull().startBanner(this, "2");
        }
    }

    @Test
    public void run() throws Exception {
        BannerServer server = new BannerServer(Integer.getInteger("https.proxyPort"),
                Paths.get("stubs/server/bannerserver"));
        try {
            final ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
            // The image arrives asynchronously, so the test polls until the view has a drawable
            // before reading resultFromServer.
            Wait.until(() -> activity.bannerMob.imageView.getDrawable() != null);
            System.out.println("BannerMob shows " + activity.bannerMob.resultFromServer.url_image);

            // peekNextStartedActivity leaves the intent queued, and getNextStartedActivity on the
            // next line removes it, so the call after the click sees the click's intent and not
            // this one.
            Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("BannerFull opened " + intent.getComponent().getShortClassName()
                    + " with " + intent.getStringExtra("path"));

            activity.bannerMob.performClick();
            // Polls the server's click count for the iid of the banner that was shown, since the
            // click is recorded after performClick returns.
            Wait.until(() -> server.clicks(activity.bannerMob.resultFromServer.iid) == 1);
            System.out.println("The click opened " + shadowOf(activity).getNextStartedActivity().getData());
        } finally {
            server.stop();
        }
    }
}
