package org.fenrenex.gamestore.client;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.fenrenex.util.PreferenceStore;
import org.junit.Test;

public class LoginManagerTest {

    /** A PreferenceStore kept in a map. */
    static class MapStore implements PreferenceStore {
        final Map<String, Object> map = new HashMap<>();

        public void startEdit() {}

        public void commitEdit() {}

        public void putString(String key, String value) {
            // A null value removes the key, so later reads get the default.
            if (value == null) map.remove(key); else map.put(key, value);
        }

        public void putInt(String key, int value) { map.put(key, value); }

        public void remove(String key) { map.remove(key); }

        public String getString(String key, String defaultValue) { return map.containsKey(key) ? (String) map.get(key) : defaultValue; }

        public int getInt(String key, int defaultValue) { return map.containsKey(key) ? (Integer) map.get(key) : defaultValue; }

        public Map<String, ?> getAll() { return map; }
    }

    @Test
    public void playCountGrowsOncePerDay() {
        MapStore store = new MapStore();
        LoginManager manager = new LoginManager("device", store);
        // The first manager on an empty store counts one play and stores today.
        assertEquals(1, manager.getPlayCount());
        // This counts days since the epoch in UTC, with 86,400,000 ms per day.
        int today = (int) (System.currentTimeMillis() / 86400000L);
        assertEquals(today, store.getInt("last-day", 0));

        manager.load();
        // Loading again on the same day counts no further play.
        assertEquals(1, manager.getPlayCount());

        // a last day before today stands for a load on an earlier day
        store.putInt("last-day", today - 1);
        assertEquals(2, new LoginManager("device", store).getPlayCount());
        // The first of these stored today, so the second counts no further play.
        assertEquals(2, new LoginManager("device", store).getPlayCount());
    }
}
