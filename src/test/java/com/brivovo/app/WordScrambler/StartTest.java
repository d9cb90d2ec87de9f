/*
 * Robolectric tests of the app's start path. A launch with no argument lands on the menu with a
 * What's New dialog, and choosing Timed opens the game in mode 0. A launch with an argument opens
 * the game in mode 2. Preset counters make start-up ask for a rating and offer an upgrade.
 */
package com.brivovo.app.WordScrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ViewFlipper;

import com.brivovo.Utils.Registry;
import com.brivovo.WordScrambler.R;
import com.brivovo.lib.EncryptedRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsMenuWithWhatsNewAndTimedStartsTheGame() throws Exception {
		Activity act = StartApp.launch(null);
		assertTrue(act instanceof ActScrambler);
		// Child 1 of the flipper is the page expected at first start; each menu item must then
		// appear as a whole line in the describe text.
		assertEquals(1, ((ViewFlipper) act.findViewById(R.id.myFlipper)).getDisplayedChild());
		String screen = StartApp.describe(act);
		for (String item : new String[] { "llContinue", "llTimed", "llSurvival", "llWizard", "llLeisure", "llScores" })
			assertTrue(item, screen.contains("Menu item: " + item + "\n"));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What's New", shadowOf(dlg).getTitle().toString());
		assertEquals(act.getString(R.string.whats_new), shadowOf(dlg).getMessage().toString());
		assertFalse(EncryptedRegistry.isPremiumEnabled(Registry.getInstance(act).getHandle()));

		act.findViewById(R.id.llTimed).performClick();
		// The click's work is posted to the main looper, so it runs here before the started
		// activity is fetched.
		shadowOf(act.getMainLooper()).idle();
		Activity game = StartApp.bringUpStarted(act);
		assertTrue(game instanceof ActGame);
		assertEquals(0, Registry.getInstance(act).getHandle().getInt("mode", -1));
	}

	@Test
	public void levelExtraStartsSharpShooter() throws Exception {
		Activity game = StartApp.launch("f8o");
		assertTrue(game instanceof ActGame);
		assertEquals(2, Registry.getInstance(game).getHandle().getInt("mode", -1));
		assertEquals("Sharp Shooter", ((android.widget.TextView) game.findViewById(R.id.txtMode)).getText().toString());
	}

	@Test
	public void tenthStartAsksToRateAndFourthConnectionOffersTheUpgrade() throws Exception {
		TestSupport.startHost();
		Registry reg = Registry.getInstance(RuntimeEnvironment.getApplication());
		// Counters are set one short of the tenth start and the fourth connection the test name
		// refers to; whatsnew_shown keeps the What's New dialog from appearing.
		reg.getHandle().edit().putBoolean("whatsnew_shown", true).putInt("usage_count", 9).putInt("askPremium", 3).commit();
		Activity act = StartApp.launch(null);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Word Scrambler", shadowOf(rate).getTitle().toString());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(act.getMainLooper()).idle();
		assertEquals("market://details?id=com.brivovo.WordScrambler", shadowOf(act).getNextStartedActivity().getDataString());
		// Rating replaces the usage count with the Registry.APP_RATED marker.
		assertEquals(Registry.APP_RATED, reg.getUsageCount());

		AlertDialog offer = null;
		// The offer is searched for by title among all shown dialogs; the last match wins, and
		// with no match offer stays null and the click below throws.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "Premium Upgrade".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				offer = (AlertDialog) d;
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the stand-in answers "billing unavailable"; the worker waits on itself for a second
		TestSupport.idleFor(2500);
		// Buying is refused, so an error dialog appears and premium stays off.
		assertEquals("Error Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(EncryptedRegistry.isPremiumEnabled(reg.getHandle()));
	}
}
