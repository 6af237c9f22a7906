/*
 * Robolectric tests of how native analytics events reach the Flurry agent through
 * GluJNICallback.analyticsEvent. On the game screen they are sent at once. While no session is
 * open they wait in GluFlurry's queue and go out in order when the activity starts. They stay
 * queued when the market has no key or analytics is disabled. Each test compares the agent's log
 * only past a count taken at its start.
 */
package com.nordanix.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.flurry.android.FlurryAgent;
import com.nordanix.host.GPU;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AnalyticsTest {

    /**
     * GluFlurry's queue, its destroy and these flags are static, so they are restored after each
     * test to keep one test's state out of the next.
     */
    @After
    public void reset() {
        Settings.FLURRY_DISABLED = false;
        GluFlurry.sm_queuedEvents.clear();
        GluFlurry.destroy();
        GameLet.sm_lastRunDidNotDestroy = false;
    }

    /**
     * The entries the agent logged after the first count; a test takes count before acting, so
     * events from setup do not show.
     */
    private static List<String> since(int count) {
        List<String> all = FlurryAgent.loggedEvents();
        return all.subList(count, all.size());
    }

    @Test
    public void nativeEventsReachTheAgent() {
        TestHost.toGameScreen();
        int before = FlurryAgent.loggedEvents().size();
        GPU.onGLThread(GluView.instance, () -> {
            // A name and a value with either a byte or a char string are logged as "NAME
            // {long=value, string=text}" and answer 1; a null name answers 0 and logs nothing.
            assertEquals(1, GluJNICallback.analyticsEvent("LEVEL_DONE".getBytes(), 3, "forest".getBytes(), null));
            assertEquals(1, GluJNICallback.analyticsEvent("ITEM_BOUGHT".getBytes(), 250, null, "sword".toCharArray()));
            assertEquals(0, GluJNICallback.analyticsEvent(null, 1, "lost".getBytes(), null));
        });
        assertEquals(asList("LEVEL_DONE {long=3, string=forest}", "ITEM_BOUGHT {long=250, string=sword}"), since(before));
    }

    @Test
    public void eventsBeforeTheSessionAreSentInOrderOnStart() {
        ActivityController<GameLet> c = Robolectric.buildActivity(GameLet.class).setup().pause().stop();
        int before = FlurryAgent.loggedEvents().size();
        // Stopped before the dummy surface came: the resource menu's start event and its download's
        // network event wait for a session.
        GPU.surface(c.get().dummyView, GPU.gl(), TestHost.WIDTH, TestHost.HEIGHT);
        TestHost.idle();
        GluJNICallback.analyticsEvent("TUTORIAL".getBytes(), 1, null, null);
        // The activity is stopped, so the event joins the queue and nothing is logged yet.
        assertEquals(0, since(before).size());

        c.start();
        TestHost.idle();
        assertEquals(asList("EVENT_JAVA_START {long=0, string=}", "EVENT_DOWNLOAD_NETWORK {long=0, string=other}",
                "TUTORIAL {long=1, string=}"), since(before));
        assertEquals(0, GluFlurry.sm_queuedEvents.size());
    }

    @Test
    public void withoutAMarketKeyOrWhenDisabledTheStartKeepsTheEventsQueued() throws Exception {
        ActivityController<GameLet> c = Robolectric.buildActivity(GameLet.class).setup().pause().stop();
        GameLet game = c.get();
        int before = FlurryAgent.loggedEvents().size();
        GluJNICallback.analyticsEvent("TUTORIAL".getBytes(), 1, null, null);

        // This market is meant to have no entry in ModuleSettings.FLURRY_KEYS, which is filled
        // only for Settings.MARKET_GOOG and MARKET_AMZN.
        game.m_nativeProperties.put("Glu-Market-Type", "nokia");
        // Should the start go round the queue for good, a session is opened after 5 s to end it.
        CountDownLatch started = new CountDownLatch(1);
        Thread watchdog = TestHost.watchdog(started, 5, () -> GluFlurry.sm_isInit = true);
        c.start();
        started.countDown();
        watchdog.join();
        assertFalse(GluFlurry.sm_isInit);

        c.stop();
        game.m_nativeProperties.put("Glu-Market-Type", "amazon");
        Settings.FLURRY_DISABLED = true;
        c.start();
        assertFalse(GluFlurry.sm_isInit);
        assertEquals(0, since(before).size());
        // Neither start opened a session, so the single TUTORIAL event is still waiting in the
        // queue.
        assertEquals(1, GluFlurry.sm_queuedEvents.size());
    }
}
