/*
 * Acts as the Unity host for one run. It sets the current activity and installs a listener that
 * prints each state change. It then writes sample consent preferences plus one unrelated key and
 * prints the snapshot. Next it toggles the restricted processing flag and prints what is stored.
 * Finally it stops the activity, so the listener prints background.
 */
package com.pridavik.homecraft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/*
 * The start: plays the Unity game's part, with Robolectric as Android, and prints what the plug-in
 * does. Not a test (its name keeps it out of the test run): mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        ActivityController<Activity> player = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = player.get();
        AppForegroundTracker.setListener(new AppForegroundTracker.Listener() {
            @Override
            public void onAppForeground() {
                System.out.println("listener: onAppForeground");
            }

            @Override
            public void onAppBackground() {
                System.out.println("listener: onAppBackground");
            }
        });
        // Running the main looper lets the listener hear the current foreground state before the
        // rest of the output.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(player.get());
        // game_level is not a consent key, so the printed snapshot should leave it out.
        prefs.edit()
            .putString("IABTCF_TCString", "CPXxRfAPXxRfA")
            .putInt("IABTCF_gdprApplies", 0)
            .putString("IABGPP_HDR_GppString", "DBABMA~1YNN")
            .putString("IABUSPrivacy_String", "1YNN")
            .putString("game_level", "7")
            .commit();
        System.out.println("readSnapshot: " + USPrivacyPreferences.readSnapshot());

        for (boolean enabled : new boolean[] {true, false}) {
            USPrivacyPreferences.setRestrictedDataProcessing(enabled);
            System.out.println("gad_rdp after " + enabled + ": "
                + (prefs.contains("gad_rdp") ? prefs.getInt("gad_rdp", 0) : "absent"));
        }

        player.pause().stop();
    }
}
