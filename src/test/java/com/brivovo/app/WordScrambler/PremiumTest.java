/*
 * Drives the game, stats, settings, main and own-ad screens under Robolectric to check how stored
 * counters and the premium flag decide which features open. Each test calls TestSupport.startHost,
 * or passes PaidBilling to it so the purchase list holds one item. It then seeds preferences
 * through Registry or EncryptedRegistry, builds an activity and advances the main looper so posted
 * work and dialogs exist before asserting. startGame and quit reproduce a timed game's start and
 * its exit through the Back dialog, and tests that start a game tear the controller down through
 * pause, stop and destroy.
 */
package com.brivovo.app.WordScrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.vending.billing.BillingStandIn;
import com.brivovo.Utils.Registry;
import com.brivovo.WordScrambler.R;
import com.brivovo.lib.EncryptedRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Premium previews, the purchase check and the own-ad screen, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	/** Test-only billing service: the user owns the premium upgrade. */
	static class PaidBilling extends BillingStandIn {
		/**
		 * Takes the bundle from the base getPurchases and appends one product id to its
		 * INAPP_PURCHASE_ITEM_LIST, so the app's purchase check finds an owned item; it relies on
		 * that list already being present and mutable in the base bundle.
		 */
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle b = super.getPurchases(apiVersion, packageName, type, continuationToken);
			b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("premium_noads_1268264505");
			return b;
		}
	}

	/**
	 * Every seeded or checked value goes through this one SharedPreferences handle, whether read
	 * directly or passed to the EncryptedRegistry helpers, so the activities see exactly what a
	 * test writes here.
	 */
	private static SharedPreferences prefs() {
		return Registry.getInstance(RuntimeEnvironment.getApplication()).getHandle();
	}

	/**
	 * Runs only tasks already due on the main looper without moving the clock; delayed work needs
	 * TestSupport.idleFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails with a NullPointerException when no alert dialog has been shown yet.
	 */
	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A timed game with its words loaded. */
	private static ActivityController<ActGame> startGame() throws Exception {
		// commit is synchronous, so the mode is stored before setup reads it.
		prefs().edit().putInt("mode", 0).commit();
		ActivityController<ActGame> c = Robolectric.buildActivity(ActGame.class).setup();
		// The 1500 ms let the game load its words before tests read gm.vWords.
		TestSupport.idleFor(1500);
		return c;
	}

	/** Back, then "Quit" in the exit dialog. */
	private static void quit(ActGame game) {
		// onKeyDown is called directly, which opens the exit dialog whose neutral button is the
		// quit choice.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs what the quit click posted, such as starting the own-ad screen or resetting the
		// usage count.
		idle();
	}

	/**
	 * Counter 9 before the tap becomes 10 and the stats still open; a second tap at 10 opens
	 * nothing, shows the expired notice and leaves the counter at 10.
	 */
	@Test
	public void statsPreviewOpensStatsUpToTenThenExpires() throws Exception {
		TestSupport.startHost();
		EncryptedRegistry.setShowStatCounter(prefs(), 9);
		ActivityController<ActGame> c = startGame();
		ActGame act = c.get();
		act.findViewById(R.id.btnStats).performClick();
		idle();
		// getNextStartedActivity removes the intent it returns, so the later assertNull sees only
		// a start caused by the second tap.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(10, EncryptedRegistry.getShowStatCounter(prefs()));
		ActStat stat = Robolectric.buildActivity(ActStat.class, next).setup().get();
		assertFalse(stat.isFinishing());
		// The wrongs list gets one row for each word the game loaded.
		assertEquals(act.gm.vWords.size(), ((LinearLayout) stat.findViewById(R.id.llWrongsList)).getChildCount());

		act.findViewById(R.id.btnStats).performClick();
		idle();
		assertNull(shadowOf(act).getNextStartedActivity());
		assertTrue(latestMessage().startsWith("Game stats preview has expired"));
		assertEquals(10, EncryptedRegistry.getShowStatCounter(prefs()));
		c.pause().stop().destroy();
	}

	/**
	 * ActStat checks the counter itself: at 10 it stays open, at 11 it finishes at once.
	 */
	@Test
	public void statsScreenClosesWhenOpenedPastTheLimit() throws Exception {
		TestSupport.startHost();
		EncryptedRegistry.setShowStatCounter(prefs(), 10);
		ActStat open = Robolectric.buildActivity(ActStat.class).setup().get();
		idle();
		assertFalse(open.isFinishing());

		EncryptedRegistry.setShowStatCounter(prefs(), 11);
		ActStat closed = Robolectric.buildActivity(ActStat.class).setup().get();
		idle();
		assertTrue(closed.isFinishing());
	}

	/**
	 * Each submission of a different word raises the counter by one (1, 2, 3); the fourth tap gets
	 * the expired notice instead of the entry dialog.
	 */
	@Test
	public void newWordPreviewAllowsThreeSubmissions() throws Exception {
		TestSupport.startHost();
		ActSettings act = Robolectric.buildActivity(ActSettings.class).setup().get();
		String[] words = { "QZXJVKA", "QZXJVKB", "QZXJVKC" };
		for (int i = 0; i < words.length; i++) {
			act.findViewById(R.id.imgNewWord).performClick();
			idle();
			Dialog entry = ShadowDialog.getLatestDialog();
			((EditText) entry.findViewById(R.id.editWord)).setText(words[i]);
			entry.findViewById(R.id.btnSubmitWord).performClick();
			// The submission's answer arrives later, so the clock is advanced before reading the
			// "Submit Message" dialog.
			TestSupport.idleFor(1500);
			assertEquals("Submit Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertEquals(i + 1, EncryptedRegistry.getSubmitNewWordCounter(prefs()));
		}
		act.findViewById(R.id.imgNewWord).performClick();
		idle();
		assertTrue(latestMessage().startsWith("Submit new word preview has expired"));
	}

	/**
	 * With the default billing setup the upgrade ends in "Billing Error", premium stays off and
	 * the banner stays visible.
	 */
	@Test
	public void upgradeInSettingsUnpaidShowsBillingError() throws Exception {
		TestSupport.startHost();
		ActSettings act = Robolectric.buildActivity(ActSettings.class).setup().get();
		act.findViewById(R.id.imgUpgrade).performClick();
		TestSupport.idleFor(1000);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Billing Error", shadowOf(dlg).getTitle().toString());
		assertFalse(EncryptedRegistry.isPremiumEnabled(prefs()));
		assertEquals(View.VISIBLE, act.findViewById(R.id.adView).getVisibility());
	}

	/**
	 * With PaidBilling the purchase check run when ActScrambler starts turns premium on and hides
	 * the banner.
	 */
	@Test
	public void paidPurchaseCheckTurnsPremiumOnAndHidesBanner() throws Exception {
		TestSupport.startHost(new PaidBilling());
		ActivityController<ActScrambler> c = Robolectric.buildActivity(ActScrambler.class).setup();
		TestSupport.idleFor(1000);
		assertTrue(EncryptedRegistry.isPremiumEnabled(prefs()));
		assertEquals(View.GONE, c.get().findViewById(R.id.adView).getVisibility());
		c.pause().stop().destroy();
	}

	/**
	 * A stored premium flag alone is not kept: the empty purchase list clears it, shows
	 * "Validation Error" and leaves the banner visible.
	 */
	@Test
	public void emptyPurchaseListTurnsPremiumOffWithValidationError() throws Exception {
		TestSupport.startHost();
		EncryptedRegistry.setPremiumEnabled(prefs(), true);
		ActivityController<ActScrambler> c = Robolectric.buildActivity(ActScrambler.class).setup();
		TestSupport.idleFor(1000);
		assertFalse(EncryptedRegistry.isPremiumEnabled(prefs()));
		assertEquals("Validation Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.adView).getVisibility());
		c.pause().stop().destroy();
	}

	/**
	 * With the own-ad counter at 10, quitting starts ActShowMyAd and sets the counter to 0; two
	 * screens are built from the same intent to test both exits.
	 */
	@Test
	public void quittingTheTenthGameOpensOwnAdWhichClosesOrOpensStore() throws Exception {
		TestSupport.startHost();
		Registry reg = Registry.getInstance(RuntimeEnvironment.getApplication());
		reg.setMyAdCounter(10);
		reg.incrementGameUsageCount();
		reg.incrementGameUsageCount();
		ActivityController<ActGame> c = startGame();
		ActGame game = c.get();
		quit(game);
		Intent ad = shadowOf(game).getNextStartedActivity();
		assertEquals(ActShowMyAd.class.getName(), ad.getComponent().getClassName());
		assertEquals(0, reg.getMyAdCounter());

		ActShowMyAd closed = Robolectric.buildActivity(ActShowMyAd.class, ad).setup().get();
		closed.findViewById(R.id.imgCloseMyAd).performClick();
		assertTrue(closed.isFinishing());

		ActShowMyAd tapped = Robolectric.buildActivity(ActShowMyAd.class, ad).setup().get();
		tapped.findViewById(R.id.rlMyAd).performClick();
		// Tapping the ad starts an ACTION_VIEW intent with a market-scheme URI and finishes the ad
		// screen.
		Intent store = shadowOf(tapped).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
		assertTrue(tapped.isFinishing());
		c.pause().stop().destroy();
	}

	/**
	 * Two usages then quit without premium reset the count to 0; the same steps with premium leave
	 * it at 2, so the reset there is skipped.
	 */
	@Test
	public void leavingAGameShowsTheLoadedInterstitialOnlyWithoutPremium() throws Exception {
		TestSupport.startHost();
		Registry reg = Registry.getInstance(RuntimeEnvironment.getApplication());
		reg.incrementGameUsageCount();
		reg.incrementGameUsageCount();
		ActivityController<ActGame> c = startGame();
		ActGame game = c.get();
		quit(game);
		// shown: the usage count starts again
		assertEquals(0, reg.getGameUsageCount());
		c.pause().stop().destroy();

		// Preferences outlive the first controller, so this flag applies to the second game.
		EncryptedRegistry.setPremiumEnabled(prefs(), true);
		reg.incrementGameUsageCount();
		reg.incrementGameUsageCount();
		c = startGame();
		quit(c.get());
		assertEquals(2, reg.getGameUsageCount());
		c.pause().stop().destroy();
	}
}
