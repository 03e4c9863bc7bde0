/*
 * Hooks an AppForegroundTracker into every activity's lifecycle callbacks at application start.
 */
package com.pridavik.homecraft;

import android.app.Application;

public final class TrackerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new AppForegroundTracker());
    }
}
