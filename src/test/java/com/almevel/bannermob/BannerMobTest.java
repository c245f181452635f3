/*
 * Tests BannerMob, BannerFull and the bannermob ResultFromServer against a BannerServer that setUp
 * starts on the proxy port and tearDown stops for each test. startBannerMob attaches a BannerMob
 * to the activity's content view, counts its loads in an AtomicInteger and records the thread of
 * each failure in failedOn. The tests then poll with Wait.until or let time pass with Wait.settle.
 * They cover the strip's reload cycle and click, the full-screen banner's activity and image file,
 * unknown ids and the wrong banner type, a failed fetch, and JSON parsing.
 */
package com.almevel.bannermob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.syradex.travoved.R;
import com.syradex.travoved.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import bannerserver.BannerServer;

/** Runs against the banner server stand-in, which the JVM reaches as its http proxy. */
@RunWith(RobolectricTestRunner.class)
public class BannerMobTest {
    private BannerServer server;
    private Activity activity;
    /**
     * Copy-on-write, so a read from the test thread sees additions made by whichever thread runs
     * the listener.
     */
    private final List<Thread> failedOn = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new BannerServer(Integer.getInteger("https.proxyPort"), Paths.get("stubs/server/bannerserver"));
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * The listener is registered before startBanner so that no load or failure callback can be
     * missed.
     */
    private BannerMob startBannerMob(String id, AtomicInteger loaded) {
        BannerMob bannerMob = new BannerMob(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(bannerMob);
        bannerMob.setOnMyBannerListener(new BannerMob.OnMyBannerListener() {
            @Override public void onMyBannerLoaded() { loaded.incrementAndGet(); }
            @Override public void onMyBannerFailedToLoad() { failedOn.add(Thread.currentThread()); }
        });
        bannerMob.startBanner(id);
        return bannerMob;
    }

    @Test
    public void bannerMobShowsItsImageReloadsAndRecordsItsClick() {
        AtomicInteger loaded = new AtomicInteger();
        BannerMob bannerMob = startBannerMob("1", loaded);
        Wait.until(() -> loaded.get() == 1);
        assertTrue(bannerMob.imageView.getDrawable() != null);
        // banner 1 is to be shown 2 seconds, then loaded again, with a new iid
        Wait.until(() -> loaded.get() == 2);
        // detached, it loads no more
        ((FrameLayout) bannerMob.getParent()).removeView(bannerMob);
        // Three seconds is longer than the two-second display time, so a reload would have
        // happened by now if the detached view still reloaded.
        Wait.settle(3000);
        assertEquals(2, loaded.get());
        // The iid is read before the click so that the wait below checks the count for the banner
        // that was actually shown.
        int iid = bannerMob.resultFromServer.iid;
        assertEquals(2, iid);

        bannerMob.performClick();
        // The click starts an activity whose data is the banner's link.
        assertEquals("https://www.example.org/strip-offer", shadowOf(activity).getNextStartedActivity().getDataString());
        Wait.until(() -> server.clicks(iid) == 1);
    }

    @Test
    public void bannerFullOpensItsActivityThatRecordsClicksClosesAndDeletesTheImage() {
        // Id "2" is served as a full-screen banner, so BannerFull saves its image to a file and
        // starts BannerFullActivity with that file's path in the "path" extra.
        new BannerFull().startBanner(activity, "2");
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerFullActivity.class.getName(), intent.getComponent().getClassName());
        File image = new File(intent.getStringExtra("path"));
        assertTrue(image.length() > 0);

        // Built from the captured intent so the activity gets the same path extra; setup takes it
        // through create, start and resume.
        ActivityController<BannerFullActivity> controller = Robolectric.buildActivity(BannerFullActivity.class, intent).setup();
        BannerFullActivity fullActivity = controller.get();
        int iid = fullActivity.resultFromServer.iid;
        fullActivity.findViewById(R.id.ivBannerFull).performClick();
        assertEquals("https://www.example.org/full-offer", shadowOf(fullActivity).getNextStartedActivity().getDataString());
        Wait.until(() -> server.clicks(iid) == 1);

        fullActivity.findViewById(R.id.imageViewExit).performClick();
        assertTrue(fullActivity.isFinishing());
        // Deleting the image is expected on destroy, so the file is checked only after the whole
        // lifecycle has run.
        controller.pause().stop().destroy();
        assertFalse(image.exists());
    }

    @Test
    public void unknownIdsAndTheOtherBannerTypeShowNothing() {
        AtomicInteger loaded = new AtomicInteger();
        // Id "99" is unknown to the server, so no load callback is expected.
        BannerMob bannerMob = startBannerMob("99", loaded);
        BannerFull stripForFull = new BannerFull();
        stripForFull.startBanner(activity, "1");
        // Once resultFromServer is set the response has arrived, and the settle gives any activity
        // that is started by mistake time to show up before the null checks.
        Wait.until(() -> stripForFull.resultFromServer != null);
        Wait.settle(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(bannerMob.resultFromServer);
        assertEquals(0, loaded.get());
    }

    @Test
    public void bannerThatCannotBeFetchedReportsItsFailureOnTheMainThread() throws Exception {
        // With the server stopped the fetch must fail, and the failure callback has to arrive on
        // the main looper's thread.
        server.stop();
        startBannerMob("1", new AtomicInteger());
        Wait.until(() -> !failedOn.isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), failedOn.get(0));
    }

    @Test
    public void parseJsonReadsTheBannerAndRefusesOtherText() {
        ResultFromServer result = ResultFromServer.ParseJSON("{\"time_to_view\":\"60\",\"iid\":7,"
                + "\"url_image\":\"http://h/img/a.png\",\"link\":\"https://l\",\"banner_type\":1}");
        assertEquals(7, result.iid);
        assertEquals(1, result.banner_type);
        assertEquals("60", result.time_to_view);
        assertEquals("http://h/img/a.png", result.url_image);
        assertEquals("https://l", result.link);
        // Text that isn't JSON gives null rather than an exception.
        assertNull(ResultFromServer.ParseJSON("no banner"));
    }
}
