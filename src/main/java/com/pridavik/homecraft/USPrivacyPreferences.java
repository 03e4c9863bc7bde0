/*
 * Reads and writes consent-related entries in the default SharedPreferences, using the application
 * context from UnityPlayer.currentActivity, so both methods need that activity to be set.
 * readSnapshot keeps only keys starting with IABGPP_ or IABTCF_, plus IABUSPrivacy_String, and
 * returns them as one JSON string. setRestrictedDataProcessing sets or clears the gad_rdp flag.
 */
package com.pridavik.homecraft;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class USPrivacyPreferences {
    private USPrivacyPreferences() {
    }

    public static String readSnapshot() throws Exception {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> values = prefs.getAll();
        JSONArray entries = new JSONArray();

        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("IABGPP_") && !key.equals("IABUSPrivacy_String") && !key.startsWith("IABTCF_")) {
                continue;
            }

            JSONObject item = new JSONObject();
            item.put("Key", key);
            // Any stored type is turned into text, so integers become decimal strings; the result
            // has the form {"Entries":[{"Key":..,"Value":..}]}, with an empty array when nothing
            // matches.
            item.put("Value", String.valueOf(entry.getValue()));
            entries.put(item);
        }

        return new JSONObject().put("Entries", entries).toString();
    }

    public static void setRestrictedDataProcessing(boolean enabled) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (enabled) {
            editor.putInt("gad_rdp", 1);
        } else {
            // Disabling removes the key instead of storing 0, so it is then absent; apply writes
            // to disk in the background.
            editor.remove("gad_rdp");
        }
        editor.apply();
    }
}
