package org.fenrenex.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class ExpiringCacheTest {

    @Test
    public void entriesLeaveOnceTheirTimeHasPassed() {
        long now = System.currentTimeMillis();
        ExpiringCache<String, Integer> cache = new ExpiringCache<>();
        cache.put("past", 1, now - 1000);
        cache.put("soon", 2, new Date(now - 500));
        cache.put("later", 3, now + 60000);
        cache.put("soon", 4, now + 60000); // replaced, with its new time
        // The refresh moves "later" into the past, so removeExpired drops it too.
        cache.refresh("later", now - 10);
        // With auto-expiry off, an expired entry is still returned until removeExpired runs.
        assertEquals(Integer.valueOf(1), cache.get("past"));

        cache.removeExpired();
        assertNull(cache.get("past"));
        assertNull(cache.get("later"));
        assertEquals(Integer.valueOf(4), cache.get("soon"));

        cache.setAutoExpire(true);
        cache.put("gone", 5, now - 1);
        // With auto-expiry on, get itself drops an entry whose time has passed.
        assertNull(cache.get("gone"));
        assertEquals(Integer.valueOf(4), cache.get("soon"));
    }
}
