/*
 * Builds AdRequestClient under different environments with no saved default backend, then reads
 * its private fields by reflection to check the hosts it computed. The second test swaps the
 * backend hosts in the shared, cached settings and restores them in finally, because
 * AppSettingsLoader hands every test the same object.
 */
package com.brirevo.core;

import static org.junit.Assert.assertEquals;

import com.brirevo.core.api.AdRequestClient;
import com.brirevo.core.database.AppSettingsLoader;
import com.brirevo.core.json.entity.AppSettings;
import com.brirevo.core.json.entity.enums.AppSettingsStringArray;
import com.brirevo.core.util.BrirevoSettingsHelper;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** Which hosts AdRequestClient takes: the settings' hosts or adDomains, with the environment's prefix. */
public class AdHostRulesTest extends AdSdkHarness {

	/**
	 * Reads a private field by name, so renaming backendUrls or vastTagUrl breaks these tests at
	 * run time, not at compile time.
	 */
	private Object field(AdRequestClient client, String name) throws Exception {
		Field field = AdRequestClient.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(client);
	}

	private AdRequestClient clientFor(int environment) {
		BrirevoSettingsHelper helper = new BrirevoSettingsHelper(activity);
		// Clearing the saved default backend makes the client fall back to the settings hosts or
		// to adDomains.
		helper.savePreferences("default_backend", (String) null);
		helper.setEnvironment(environment);
		return new AdRequestClient(activity, helper, "test-agent");
	}

	@Test
	public void adDomainsAreTheFallbackWithTheEnvironmentPrefix() throws Exception {
		// Environment 0 prefixes only "ptp.", 1 prefixes "ptp.stage." and 3 prefixes "ptp.int.".
		// The VAST tag URL goes out without a prefix.
		AdRequestClient production = clientFor(0);
		assertEquals(Arrays.asList("http://ptp.adserver.example/"), field(production, "backendUrls"));
		assertEquals("http://adserver.example/", field(production, "vastTagUrl"));

		assertEquals(Arrays.asList("http://ptp.stage.adserver.example/"), field(clientFor(1), "backendUrls"));
		assertEquals(Arrays.asList("http://ptp.int.adserver.example/"), field(clientFor(3), "backendUrls"));

		AdRequestClient withoutSettings = clientFor(0);
		// Even with null settings, the adDomains fallback remains.
		withoutSettings.applySettings(null, new BrirevoSettingsHelper(activity));
		assertEquals(Arrays.asList("http://ptp.adserver.example/"), field(withoutSettings, "backendUrls"));
	}

	@Test
	public void settingsHostsComeBeforeAdDomains() throws Exception {
		AppSettings settings = AppSettingsLoader.getSettings(activity);
		String[] shipped = settings.getStringArraySetting(AppSettingsStringArray.BACKEND_HOSTS);
		settings.setStringArraySetting(AppSettingsStringArray.BACKEND_HOSTS, new String[] { "https://ptp.stage.ads.example" });
		try {
			assertEquals(Arrays.asList("http://ptp.dev.ads.example"), field(clientFor(2), "backendUrls"));
		} finally {
			settings.setStringArraySetting(AppSettingsStringArray.BACKEND_HOSTS, shipped);
		}
	}
}
