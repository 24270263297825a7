/*
 * Plain JUnit checks of two helpers: FragmentCache keeps at most five entries and evicts the least
 * recently used one, and JSONHelper returns defaults for keys that are absent or null.
 */
package com.zalvanex.lib.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class HelpersTest {

	@Test
	public void fragmentCacheDropsEldestPastFiveAndReadMakesEntryNewest() {
		FragmentCache<String> cache = new FragmentCache<String>();
		for (int i = 0; i != 5; i++) cache.put(i, "page" + i);
		// Reading key 0 makes it the newest entry, so putting key 5 evicts key 1, now the eldest,
		// leaving the order 2, 3, 4, 0, 5.
		assertEquals("page0", cache.get(0));
		cache.put(5, "page5");
		assertEquals(Arrays.asList(2, 3, 4, 0, 5), new ArrayList<Integer>(cache.keySet()));
		assertNull(cache.get(1));
	}

	@Test
	public void jsonHelperGivesDefaultsForMissingOrNullKeys() throws Exception {
		JSONObject json = new JSONObject("{\"n\":null,\"i\":3,\"s\":\"x\",\"b\":true}");
		// A null or missing key gives 0 for getInt, null for getString and false for getBoolean.
		assertEquals(0, JSONHelper.getInt(json, "n"));
		assertNull(JSONHelper.getString(json, "missing"));
		assertFalse(JSONHelper.getBoolean(json, "n"));
		assertEquals(3, JSONHelper.getInt(json, "i"));
		assertEquals("x", JSONHelper.getString(json, "s"));
		assertTrue(JSONHelper.getBoolean(json, "b"));
	}
}
