/*
 * Tests drive word submission and word definitions the way a user does: through Settings' New Word
 * dialog, the stats screen's word rows and a wrong guess in a game. Each then waits for the dialog
 * whose title marks the outcome and compares its message. Requests run off the main thread, so the
 * helpers at the bottom alternate TestSupport.idleFor with moving the main looper's clock until a
 * condition holds or the step budget runs out. ShadowAlertDialog.reset before an action makes
 * getLatestAlertDialog return only dialogs opened after it. SubmitWordRequest is also called
 * directly to check its result codes.
 */
package com.brivovo.app.WordScrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovo.Utils.Registry;
import com.brivovo.WordScrambler.R;
import com.brivovo.lib.dictionary.SubmitWordRequest;

import java.time.Duration;
import java.util.Random;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings "New Word" and the stats definitions against the stand-in servers, and SubmitWordRequest.
 * The submission server remembers words for the whole JVM, so new words are random 7-letter ones.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
	/**
	 * One generator, both for new random words and for picking a dictionary word.
	 */
	private static final Random RND = new Random();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so the host is up before any request is made.
		TestSupport.startHost();
	}

	@Test
	public void newWordIsSubmittedOnceThenDuplicate() throws Exception {
		ActSettings act = Robolectric.buildActivity(ActSettings.class).setup().get();
		String word = newWord();
		assertEquals(word + ": New word has been sumbitted.This will be processed and added to the dictionary if valid.\n\nThank you for your support.",
				submit(act, word, "Submit Message"));
		assertEquals("Duplicate word " + word + " requested. This will be ignored.", submit(act, word, "Error Message"));
	}

	@Test
	public void newWordInDictionaryOrTooShortIsNotSent() throws Exception {
		ActSettings act = Robolectric.buildActivity(ActSettings.class).setup().get();
		// A five-letter word from the game's own list, which the Settings dialog turns down
		// without sending it.
		String word = Words5.words[RND.nextInt(Words5.words.length)];
		assertEquals(word + ": Word is already in the dictionary. Submission not required.",
				submit(act, word.toLowerCase(), "Error Message"));
		// the server never saw it: a request now is its first
		assertEquals(5558, new SubmitWordRequest().sendWordRequest(word).result);
		// Two letters is under the three-letter minimum; the dialog's message adds "Please try
		// again." to the one SubmitWordRequest gives.
		assertEquals("New word submission must be between 3 and 7 letters in length. Please try again.",
				submit(act, "AB", "Error Message"));
	}

	@Test
	public void statsWordTapShowsItsDefinitions() throws Exception {
		// TIDE is the only word given, so it is row 0 of the stats list.
		ActStat act = openStats("TIDE");
		LinearLayout defs = tapForDefinitions(act, 0);
		// WordNet has 3 noun and 3 verb senses of "tide"
		assertEquals(6, defs.getChildCount());
		// The first row holds the first definition, with part of speech, text and attribution each
		// in its own view.
		View row = defs.getChildAt(0);
		assertEquals("noun.", text(row, R.id.txtPos));
		assertEquals("the periodic rise and fall of the sea level under the gravitational pull of the moon",
				text(row, R.id.txtDefinitionMessage));
		assertEquals("[from WordNet 3.0]", text(row, R.id.txtAttrib));
	}

	@Test
	public void statsUnknownWordAndFailingRequest() throws Exception {
		// a word with a space (Settings lets one be added) makes no valid address: the request fails
		ActStat act = openStats("ZQXV", "AB CD");
		// ZQXV has no definitions, so the list gets a single message row.
		LinearLayout defs = tapForDefinitions(act, 0);
		assertEquals(1, defs.getChildCount());
		assertEquals("No definition found.", text(defs.getChildAt(0), R.id.txtDefinitionMessage));
		// Closes the definitions dialog and clears the latest-dialog record, so the next wait can
		// only match the error dialog.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowAlertDialog.reset();
		((LinearLayout) act.findViewById(R.id.llWrongsList)).getChildAt(1).performClick();
		// Row 1 is "AB CD"; its failed request is answered by a dialog titled Request Error.
		assertTrue(awaitDialog("Request Error").startsWith("There was an error returned from the word definition request."));
		// the progress dialog closes with the error
		int progress = 0;
		// Every shown dialog that holds the progress bar must be closed, and at least one must
		// exist, so the check cannot pass with none.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.progDefinition) != null) {
				progress++;
				assertFalse(d.isShowing());
			}
		assertTrue(progress > 0);
	}

	@Test
	public void wrongGuessInGameStatsIsRequestedOnce() throws Exception {
		// Timed mode, written under the key ActGame reads when it starts, as GameTest's start
		// does.
		Registry.getInstance(RuntimeEnvironment.getApplication()).getHandle().edit().putInt("mode", 0).commit();
		ActGame game = Robolectric.buildActivity(ActGame.class).setup().get();
		waitUntil(() -> game.bGameStarted);
		// GameTest's helpers build and enter a three-letter guess that is not a listed word, so it
		// is counted as incorrect.
		String wrong = GameTest.unlisted(game.gm);
		GameTest.play(game, wrong);
		game.findViewById(R.id.btnStats).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The Stats button only starts an intent. ActStat is built from that intent, and its
		// controller is kept to drive its lifecycle later.
		ActivityController<ActStat> stats = Robolectric.buildActivity(ActStat.class, shadowOf(game).getNextStartedActivity()).setup();
		ActStat act = stats.get();
		game.stopGameTimer();
		// the words not found, then the wrong guess
		LinearLayout rows = act.findViewById(R.id.llWrongsList);
		// No word was found, so the rows are all of vWords and then the wrong guess. With 20
		// words, for example, the guess is row 20.
		assertEquals(game.gm.vWords.size() + 1, rows.getChildCount());
		TextView row = (TextView) rows.getChildAt(game.gm.vWords.size());
		assertEquals(wrong, row.getText().toString());
		// The first request for the guess succeeds; a second one for the same row is refused.
		assertEquals("The request has has been successfully submitted online.", request(row, "Request Complete"));
		assertEquals("The word has already been requested.", request(row, "Error Message"));

		// cancelled, or still running when the screen closes, a request shows no answer
		AlertDialog progress = confirm(row);
		// A cancelled request shows a toast. After settle, the latest alert dialog must still be
		// the progress one, so no answer dialog appeared.
		progress.cancel();
		settle();
		assertEquals("Request cancelled.", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
		progress = confirm(row);
		// Destroying the screen while a request is running must likewise leave no answer dialog.
		stats.pause().stop().destroy();
		settle();
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void submitWordRequestResults() {
		String word = newWord();
		SubmitWordRequest req = new SubmitWordRequest();
		// The codes are SubmitWordRequest's constants: RESULT_REQUESTED for a fresh word,
		// RESULT_DUPLICATE for the second try, and RESULT_NOT_ALLOWED for two letters, which is
		// decided before any network call.
		assertEquals(5558, req.sendWordRequest(word).result);
		assertEquals(5559, req.sendWordRequest(word).result);
		SubmitWordRequest.SubmitWordResult res = req.sendWordRequest("AB");
		assertEquals(5556, res.result);
		assertEquals("New word submission must be between 3 and 7 letters in length.", res.message);
	}

	private static String newWord() {
		// "ZQ" plus five random letters gives 26^5 = 11,881,376 possible words, so a repeat within
		// one JVM is unlikely.
		StringBuilder sb = new StringBuilder("ZQ");
		while (sb.length() < 7)
			sb.append((char) ('A' + RND.nextInt(26)));
		return sb.toString();
	}

	// Settings, New Word, types word, Submit: the message of the dialog that answers
	private static String submit(ActSettings act, String word, String title) throws Exception {
		act.findViewById(R.id.imgNewWord).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.editWord)).setText(word);
		// Reset after the entry dialog has opened, so awaitDialog can only match a dialog opened
		// by Submit.
		ShadowAlertDialog.reset();
		dlg.findViewById(R.id.btnSubmitWord).performClick();
		return awaitDialog(title);
	}

	// taps the stats row, answers "Request" in the Confirmation: the message of the dialog that answers
	private static String request(View row, String title) throws Exception {
		confirm(row);
		return awaitDialog(title);
	}

	// taps the stats row and answers "Request": the progress dialog
	private static AlertDialog confirm(View row) {
		ShadowAlertDialog.reset();
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the row asks for confirmation. Its positive button starts the request, whose
		// progress dialog then becomes the latest alert dialog.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirmation", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// as ActGame.showGameStats: the level's words into GameStats, then ActStat
	private static ActStat openStats(String... words) {
		// A bare Activity serves only as the Context for building WordContainers.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Vector<WordContainer> list = new Vector<WordContainer>();
		for (String w : words)
			list.add(new WordContainer(game, w, null, 0));
		// ActStat reads the words from the GameStats singleton, so they must be set before it is
		// built.
		GameStats.getInstance().setCurrentWords(list);
		return Robolectric.buildActivity(ActStat.class).setup().get();
	}

	private static LinearLayout tapForDefinitions(ActStat act, int idx) throws Exception {
		ShadowAlertDialog.reset();
		((LinearLayout) act.findViewById(R.id.llWrongsList)).getChildAt(idx).performClick();
		final LinearLayout[] defs = new LinearLayout[1];
		// The lambda can only assign to an element of an effectively final array, so defs carries
		// the found layout out of it. A word with no definitions still gets one message row, so
		// this wait ends for it too.
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			defs[0] = d == null ? null : (LinearLayout) d.findViewById(R.id.llDefinitions);
			return defs[0] != null && defs[0].getChildCount() > 0;
		});
		return defs[0];
	}

	private static String awaitDialog(final String title) throws Exception {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null title into "null", so an untitled dialog never matches.
			return d != null && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void waitUntil(BooleanSupplier done) throws Exception {
		// the clock moves too, for answers posted with a delay
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			step();
		// After 250 steps of 20 ms, about five seconds of main-looper time, this fails the test if
		// the condition still does not hold.
		assertTrue(done.getAsBoolean());
	}

	// two seconds, for a request to end and its answer to be posted
	private static void settle() throws Exception {
		for (int i = 0; i < 100; i++)
			step();
	}

	private static void step() throws Exception {
		// Gives background work 20 ms, the same wait GameTest uses between checks, then moves the
		// main looper 20 ms so delayed posts on it run.
		TestSupport.idleFor(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
