/*
 * Checks USPrivacyPreferences against the default SharedPreferences of the activity stored in
 * UnityPlayer.currentActivity. The snapshot is expected to be JSON holding a single Entries array
 * of Key and Value objects, one for each consent key present, with integer values turned into
 * text. The restricted data processing flag is expected to be stored as int 1 and removed when
 * cleared.
 */
package com.pridavik.homecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class USPrivacyPreferencesTest {
    private SharedPreferences m_prefs;

    @Before
    public void startPlayerActivity() {
        // Set before any call, since the preferences under test belong to this activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        m_prefs = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity);
    }

    @Test
    public void snapshotHoldsExactlyTheConsentEntriesAsText() throws Exception {
        // IABUSPrivacy_StringOld and gad_rdp are near matches that must be left out; the int 1
        // must come back as the text "1".
        m_prefs.edit()
            .putString("IABTCF_TCString", "CPX")
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABGPP_HDR_GppString", "DBA")
            .putString("IABUSPrivacy_String", "1YNN")
            .putString("IABUSPrivacy_StringOld", "1NNN")
            .putInt("gad_rdp", 1)
            .commit();

        JSONObject snapshot = new JSONObject(USPrivacyPreferences.readSnapshot());
        JSONArray entries = snapshot.getJSONArray("Entries");
        // Entry order is not asserted, so each entry is compared as its JSON text inside a set.
        Set<String> items = new TreeSet<>();
        for (int i = 0; i < entries.length(); i++) {
            items.add(entries.getJSONObject(i).toString());
        }

        // Entries must be the only top-level key.
        assertEquals(1, snapshot.length());
        assertEquals(4, entries.length());
        assertEquals(Set.of(
            "{\"Key\":\"IABGPP_HDR_GppString\",\"Value\":\"DBA\"}",
            "{\"Key\":\"IABTCF_TCString\",\"Value\":\"CPX\"}",
            "{\"Key\":\"IABTCF_gdprApplies\",\"Value\":\"1\"}",
            "{\"Key\":\"IABUSPrivacy_String\",\"Value\":\"1YNN\"}"), items);
    }

    @Test
    public void snapshotWithoutConsentEntriesIsEmpty() throws Exception {
        m_prefs.edit().putString("other", "x").commit();

        // Keys outside the consent set are ignored, which leaves an empty array rather than
        // dropping the key.
        assertEquals("{\"Entries\":[]}", USPrivacyPreferences.readSnapshot());
    }

    @Test
    public void restrictedDataProcessingStoresOneThenRemovesTheFlag() {
        USPrivacyPreferences.setRestrictedDataProcessing(true);
        assertEquals(1, m_prefs.getInt("gad_rdp", 0));

        USPrivacyPreferences.setRestrictedDataProcessing(false);
        assertFalse(m_prefs.contains("gad_rdp"));
    }
}
