/*
 * Writes entries into a DiskCache and reads them back. Each entry stores an id and a body, here a
 * time in milliseconds and a JSON text, and an unknown key reads as an item with id -1.
 */
package com.obdeno.common.cache;

import static org.junit.Assert.assertEquals;

import com.jalmerio.ansquestion.AppUnderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DiskCacheTest {

    @Test
    public void storedEntrySplitsIntoTimeAndBody() throws Exception {
        DiskCache cache = new DiskCache(AppUnderTest.start());
        cache.writeAsync("getRank?type=1", new ContentItem(1700000000123L, "{\"code\":200,\"data\":[]}"));
        ContentItem item = cache.readEntry("getRank?type=1");
        // writeAsync returns before the entry is stored, so reads retry every 20 ms, up to 100
        // times or about 2 s, until the body is no longer empty.
        for (int i = 0; i < 100 && item.getContent().isEmpty(); i++) {
            Thread.sleep(20);
            item = cache.readEntry("getRank?type=1");
        }
        assertEquals(1700000000123L, item.getId());
        assertEquals("{\"code\":200,\"data\":[]}", item.getContent());
        // An unknown key gives the empty item.
        assertEquals(-1L, cache.readEntry("other").getId());
        // An id shorter than a time in milliseconds still reads back whole.
        cache.writeAsync("small", new ContentItem(42L, "[]"));
        for (int i = 0; i < 100 && cache.readEntry("small").getContent().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(42L, cache.readEntry("small").getId());
        assertEquals("[]", cache.readEntry("small").getContent());
    }
}
