/*
 * Drives ActSettings: dictionary search with add, ignore and delete, reset, sound toggle,
 * background colour picker, the saved-game guard and the links to scores and help. setUp gives
 * each test a fresh host and screen plus the Registry used to check stored values. search polls
 * because the answer comes from a search thread, and answer clicks a dialog button then runs what
 * it posted. row builds a row through the list's adapter, so clicks on it act on the adapter's
 * data.
 */
package com.brivovo.app.WordScrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovo.Utils.Registry;
import com.brivovo.WordScrambler.R;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActSettings act;
	/**
	 * The same Registry the screen writes to, used to read back words, colour, sound and save
	 * state.
	 */
	private Registry reg;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		act = Robolectric.buildActivity(ActSettings.class).setup().get();
		reg = Registry.getInstance(act);
	}

	/** Types the word, taps the search image and waits for the search thread's answer. */
	private AlertDialog search(String word) throws Exception {
		((EditText) act.findViewById(R.id.editFindWord)).setText(word);
		// The result is posted from another thread, so no dialog exists right after the click.
		act.findViewById(R.id.imgSearch).performClick();
		AlertDialog dlg = null;
		// Waits up to 250 rounds of 20 ms (5 s) while there is no dialog, the latest is the
		// ProgressDialog (itself an AlertDialog) or it is not showing; on timeout it returns
		// whatever is latest, possibly null, and the caller's assertion fails.
		for (int i = 0; i < 250 && (dlg == null || dlg instanceof ProgressDialog || !dlg.isShowing()); i++) {
			TestSupport.idleFor(20);
			dlg = ShadowAlertDialog.getLatestAlertDialog();
		}
		return dlg;
	}

	private void answer(AlertDialog dlg, int which) {
		dlg.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The cast fails if the list's adapter is not a WordListAdapter.
	 */
	private WordListAdapter list(int id) {
		return (WordListAdapter) ((ListView) act.findViewById(id)).getAdapter();
	}

	/** The list's row as its adapter builds it (the word and its delete image). */
	private View row(int id, int position) {
		// With a null convertView the adapter inflates a new row on each call, so each call gives
		// a fresh view for the current data.
		return list(id).getView(position, null, (ListView) act.findViewById(id));
	}

	private String rowText(int id, int position) {
		return ((TextView) row(id, position).findViewById(R.id.textString)).getText().toString();
	}

	/**
	 * An unknown word is stored upper-cased, listed and the field cleared; a second search reports
	 * it as recognized; the row's delete image removes it from both the store and the list.
	 */
	@Test
	public void unknownWordIsAddedThenDeleted() throws Exception {
		AlertDialog dlg = search("zzqx");
		assertEquals("Add Word?", shadowOf(dlg).getTitle().toString());
		answer(dlg, AlertDialog.BUTTON_POSITIVE);
		assertTrue(reg.loadAddedWords().contains("ZZQX"));
		assertEquals(1, list(R.id.listAdded).getCount());
		assertEquals("ZZQX", rowText(R.id.listAdded, 0));
		assertEquals("", ((EditText) act.findViewById(R.id.editFindWord)).getText().toString());

		dlg = search("ZZQX");
		assertEquals("Word Found", shadowOf(dlg).getTitle().toString());
		assertTrue(shadowOf(dlg).getMessage().toString().contains("already recognized"));
		answer(dlg, AlertDialog.BUTTON_POSITIVE);

		row(R.id.listAdded, 0).findViewById(R.id.imgDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reg.loadAddedWords().isEmpty());
		assertEquals(0, list(R.id.listAdded).getCount());
	}

	/**
	 * A listed word can only be ignored: it is stored upper-cased and a repeat search reports it
	 * as ignored without adding a second entry.
	 */
	@Test
	public void listedWordIsIgnored() throws Exception {
		AlertDialog dlg = search("able");
		assertEquals("Ignore Word", shadowOf(dlg).getTitle().toString());
		answer(dlg, AlertDialog.BUTTON_POSITIVE);
		assertTrue(reg.loadIgnoredWords().contains("ABLE"));
		assertEquals(1, list(R.id.listIgnored).getCount());
		assertEquals("ABLE", rowText(R.id.listIgnored, 0));

		dlg = search("ABLE");
		assertEquals("Word Found", shadowOf(dlg).getTitle().toString());
		assertTrue(shadowOf(dlg).getMessage().toString().contains("already ignored"));
		assertEquals(1, reg.loadIgnoredWords().size());
	}

	/**
	 * A two-letter word gets the length notice; once it is closed, searching works again.
	 */
	@Test
	public void twoLettersAnsweredByInvalidLengthThenSearchAgain() throws Exception {
		AlertDialog dlg = search("ab");
		assertEquals("Invalid Word Length", shadowOf(dlg).getTitle().toString());
		answer(dlg, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dlg.isShowing());
		// the notice gave the search back: a valid word is searched now
		assertEquals("Add Word?", shadowOf(search("zzqx")).getTitle().toString());
	}

	/**
	 * The seeds are written after setUp built the screen, so a new screen is built to load them
	 * before reset returns words, colour and hsscore0 to their defaults.
	 */
	@Test
	public void resetRestoresDefaults() throws Exception {
		reg.addAddedWord("ZZQX");
		reg.setBackgroundColor(Color.RED);
		reg.getHandle().edit().putInt("hsscore0", 999).commit();
		act = Robolectric.buildActivity(ActSettings.class).setup().get();
		assertEquals(1, list(R.id.listAdded).getCount());

		act.findViewById(R.id.imgReset).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reset Settings", shadowOf(dlg).getTitle().toString());
		answer(dlg, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Settings have been reset", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.loadAddedWords().isEmpty());
		assertEquals(0, list(R.id.listAdded).getCount());
		assertEquals(Registry.BG_COLOR_DEFAULT, reg.getBackgroundColor());
		assertEquals(100, reg.getHandle().getInt("hsscore0", 0));
	}

	/**
	 * assertNotSame and assertSame compare bitmap identity: muting swaps the icon's bitmap and
	 * unmuting restores the very bitmap shown at start.
	 */
	@Test
	public void soundToggleSwitchesLabelAndIcon() {
		TextView label = (TextView) act.findViewById(R.id.txtMuteAudio);
		ImageView icon = (ImageView) act.findViewById(R.id.imgSound);
		Bitmap on = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		assertEquals("Sound Enabled", label.getText().toString());

		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(reg.isSoundEnabled());
		assertEquals("Sound Muted", label.getText().toString());
		assertNotSame(on, ((BitmapDrawable) icon.getDrawable()).getBitmap());

		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reg.isSoundEnabled());
		assertEquals("Sound Enabled", label.getText().toString());
		assertSame(on, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	/**
	 * The expected value is read back from the picker and ORed with 0xff000000, so the stored
	 * colour has full alpha; the neutral button restores BG_COLOR_DEFAULT.
	 */
	@Test
	public void colourPickerSetStoresColourAndResetTheDefault() {
		act.findViewById(R.id.imgBackground).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Background Color", shadowOf(dlg).getTitle().toString());
		ColorPicker picker = (ColorPicker) dlg.findViewById(R.id.picker);
		picker.setColor(0xff3050c0);
		int chosen = picker.getColor();
		answer(dlg, AlertDialog.BUTTON_POSITIVE);
		assertEquals(chosen | 0xff000000, reg.getBackgroundColor());
		assertTrue(chosen != Registry.BG_COLOR_DEFAULT);

		act.findViewById(R.id.imgBackground).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Registry.BG_COLOR_DEFAULT, reg.getBackgroundColor());
	}

	/**
	 * While a saved game exists, search is answered by a guard dialog: Back keeps the game, which
	 * the menu's Continue then starts in mode 4, and the positive button removes it so the next
	 * search reaches "Add Word?".
	 */
	@Test
	public void savedGameGuardsTheDictionaryUntilRemoved() throws Exception {
		reg.getHandle().edit().putBoolean("save_saved", true).commit();
		AlertDialog dlg = search("zzqx");
		assertEquals("Saved Game Exists", shadowOf(dlg).getTitle().toString());
		dlg.onBackPressed();	// Back keeps the game, and the menu's Continue starts it
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reg.isGameSaved());
		// launch starts ActScrambler without a level extra, runs its splash and drop-in timing and
		// returns the activity in front.
		Activity menu = StartApp.launch(null);
		menu.findViewById(R.id.llContinue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActGame.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, reg.getHandle().getInt("mode", -1));

		dlg = search("zzqx");
		answer(dlg, AlertDialog.BUTTON_POSITIVE);
		assertFalse(reg.isGameSaved());
		assertEquals("Add Word?", shadowOf(search("zzqx")).getTitle().toString());
	}

	/**
	 * Each getNextStartedActivity call consumes one started intent, so the second call sees only
	 * the help screen.
	 */
	@Test
	public void scoreboardAndAboutOpenTheirScreens() {
		act.findViewById(R.id.imgLeaderboard).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActScores.class.getName(), next.getComponent().getClassName());
		act.findViewById(R.id.imgAbout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActHelp.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
