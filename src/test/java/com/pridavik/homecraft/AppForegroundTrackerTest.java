/*
 * Checks under Robolectric that the app-wide tracker reports foreground once when the first
 * activity starts and background once when the last one stops. Overlapping activities and
 * recreation must send nothing. A Recorder listener logs each callback and marks any that arrive
 * off the main looper. The tests also expect a listener set from another thread to be called on
 * the main thread, to replace earlier listeners, and to keep hearing changes after it throws.
 */
package com.pridavik.homecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/*
 * The application comes from src/main/AndroidManifest.xml, so its own tracker reports here. The
 * tracker's state is static: each test starts from background with a fresh listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AppForegroundTrackerTest {
    private static final class Recorder implements AppForegroundTracker.Listener {
        final List<String> heard = new ArrayList<>();
        /**
         * When set, onAppForeground throws after recording, so a test can see the tracker survive
         * a failing listener.
         */
        boolean failing;

        @Override
        public void onAppForeground() {
            record("foreground");
            if (failing) throw new IllegalStateException("listener failed");
        }

        @Override
        public void onAppBackground() {
            record("background");
        }

        private void record(String state) {
            // Tags callbacks delivered off the main looper, so comparing against plain names also
            // proves main-thread delivery.
            heard.add(Looper.myLooper() == Looper.getMainLooper() ? state : state + " off main");
        }
    }

    private final Recorder m_recorder = new Recorder();

    @Before
    public void handInRecorder() {
        // One full start and stop leaves the static tracker in background before the listener is
        // handed in.
        start().pause().stop();
        AppForegroundTracker.setListener(m_recorder);
        // Draining the looper delivers what the tracker queued for the new listener; the clear
        // then drops it, so each test sees only its own changes.
        shadowOf(Looper.getMainLooper()).idle();
        m_recorder.heard.clear();
    }

    private static ActivityController<Activity> start() {
        return Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void listenerHearsForegroundOnStartAndBackgroundOnStop() {
        ActivityController<Activity> activity = start();
        assertEquals(List.of("foreground"), m_recorder.heard);

        activity.pause().stop();
        assertEquals(List.of("foreground", "background"), m_recorder.heard);
    }

    @Test
    public void onlyFirstStartAndLastStopOutsideConfigurationChangesAreSent() {
        ActivityController<Activity> first = start();
        // A second activity starting and stopping while the first is still started must send
        // nothing.
        start().pause().stop();
        // Recreation is a configuration change and must not count as leaving the foreground.
        first.recreate();
        assertEquals(List.of("foreground"), m_recorder.heard);

        first.pause().stop();
        assertEquals(List.of("foreground", "background"), m_recorder.heard);
    }

    @Test
    public void laterListenerGetsCurrentStateOnMainThreadAndReplacesEarlierOnes() throws Exception {
        ActivityController<Activity> activity = start();
        Recorder late = new Recorder();
        Thread game = new Thread(() -> {
            AppForegroundTracker.setListener(new Recorder());
            AppForegroundTracker.setListener(late);
        });
        game.start();
        game.join();
        // Nothing has been delivered yet, because the current state only reaches the listener when
        // the main looper runs.
        assertTrue(late.heard.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        activity.pause().stop();
        // late hears the replayed foreground and then the real stop, while the replaced m_recorder
        // keeps only its first foreground.
        assertEquals(List.of("foreground", "background"), late.heard);
        assertEquals(List.of("foreground"), m_recorder.heard);
    }

    @Test
    public void failingListenerIsLoggedAndStillHearsTheNextChange() {
        m_recorder.failing = true;
        start().pause().stop();

        assertEquals(List.of("foreground", "background"), m_recorder.heard);
        // The first log entry under the tracker's tag carries the listener's exception.
        assertTrue(ShadowLog.getLogsForTag("AppForegroundTracker").get(0).throwable
            instanceof IllegalStateException);
    }
}
