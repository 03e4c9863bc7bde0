/*
 * Reports whether the app has any started activity, sending foreground and background transitions
 * to one static listener. Instance lifecycle callbacks keep a set of started activities, and only
 * the first start and the last stop (other than a configuration change) update the shared static
 * state under s_gate. Each setListener call increments a generation, so queued deliveries for a
 * replaced listener are dropped. Repeat deliveries of the same state in one generation are
 * skipped. Callbacks run outside the lock, and runtime exceptions are logged.
 */
package com.pridavik.homecraft;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        void onAppForeground();

        void onAppBackground();
    }

    private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());
    private static final Object s_gate = new Object();
    private static boolean s_hasState;
    private static boolean s_foreground;
    private static Listener s_listener;
    /**
     * Incremented on every setListener call, and a delivery whose generation differs from it is
     * ignored.
     */
    private static long s_listenerGeneration;
    /**
     * -1 never equals a real generation, so the first delivery to any listener always passes the
     * repeat check.
     */
    private static long s_notifiedGeneration = -1L;
    private static boolean s_notifiedForeground;
    /**
     * Identity-based, so activities are compared by reference rather than by equals.
     */
    private final Set<Activity> m_started =
        Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());

    private static void setForeground(boolean foreground) {
        long generation;
        synchronized (s_gate) {
            s_hasState = true;
            s_foreground = foreground;
            generation = s_listenerGeneration;
        }
        notifyListener(generation);
    }

    public static void setListener(Listener listener) {
        long generation;
        synchronized (s_gate) {
            s_listener = listener;
            generation = ++s_listenerGeneration;
        }
        // Deliver the current state to the new listener from the main thread.
        s_mainHandler.post(() -> notifyListener(generation));
    }

    private static void notifyListener(long generation) {
        final Listener listener;
        final boolean foreground;
        synchronized (s_gate) {
            if (generation != s_listenerGeneration || s_listener == null || !s_hasState) return;
            // Example: a posted initial delivery and a start event in the same generation both
            // report true, so only the first reaches the listener.
            if (s_notifiedGeneration == generation && s_notifiedForeground == s_foreground) {
                return;
            }

            listener = s_listener;
            foreground = s_foreground;
            s_notifiedGeneration = generation;
            s_notifiedForeground = foreground;
        }
        // Invoked after releasing s_gate, so other threads are not blocked on it while the
        // listener runs.
        try {
            if (foreground) {
                listener.onAppForeground();
            } else {
                listener.onAppBackground();
            }
        } catch (RuntimeException e) {
            Log.w("AppForegroundTracker", "Foreground listener failed", e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // add returns false for a repeated start, so the same activity is never counted twice.
        if (m_started.add(activity) && m_started.size() == 1) {
            setForeground(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // After a configuration-change stop the set is empty but no background is sent; the next
        // start sees size 1 and calls setForeground(true), which the repeat check suppresses.
        if (m_started.remove(activity) && m_started.isEmpty() && !activity.isChangingConfigurations()) {
            setForeground(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
