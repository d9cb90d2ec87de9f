package com.brivovo.app.WordScrambler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;
import com.brivovo.Utils.Registry;
import com.brivovo.billing.BillingHelper;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.stubs.Servers;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What the host does before the app starts, shared by the tests: fresh singletons (Robolectric keeps
 * static fields between tests), the billing service bound for BillingHelper's intent, and the
 * stand-in servers running.
 */
public class TestSupport {

	public static void startHost() throws Exception {
		startHost(new BillingStandIn());
	}

	public static void startHost(IBinder billing) throws Exception {
		clear(Registry.class, "myself");
		clear(BillingHelper.class, "myself");
		clear(AdMobHelper.class, "myself");
		clear(GameStats.class, "myself");
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", BillingStandIn.class.getName()), billing);
		Servers.startAll();
	}

	/** Runs what other threads posted to the main looper, waiting up to ms for it. */
	public static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
