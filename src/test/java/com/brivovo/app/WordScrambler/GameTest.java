package com.brivovo.app.WordScrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovo.Utils.Registry;
import com.brivovo.WordScrambler.R;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The game as a user plays it: ActGame started in a mode the way the menu does (the "mode" key),
 * words entered by tapping the letter buttons and Submit. The main word is random unless a test
 * rebuilds the level for a chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private static final int[] POINTS = { 0, 0, 0, 75, 125, 175, 250 };
	private static final Comparator<String> BY_LENGTH =
			Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder());
	private ActGame game;

	@After
	public void stopTimer() {
		if (game != null) game.stopGameTimer();
	}

	@Test
	public void timedGameScoresListedWordsAndEndsWhenTimeRunsOut() throws Exception {
		ActGame act = start(0);
		GameMaster gm = act.gm;
		List<String> rows = rows(act);
		assertEquals(gm.vWords.size(), rows.size());
		for (String row : rows) assertEquals("", row);

		// a wrong word adds nothing and is counted incorrect
		String wrong = unlisted(gm);
		play(act, wrong);
		assertEquals(0, gm.score);
		assertTrue(GameStats.getInstance().getIncorrectWords().contains(wrong));

		// one word of each length (never the last one, which would end the level with a bonus)
		Set<Integer> lengths = new HashSet<Integer>();
		for (String w : gm.vWords) {
			if (act.wordsLeftToGuess < 2 || !lengths.add(w.length())) continue;
			int before = gm.score;
			play(act, w);
			assertEquals(w, before + POINTS[w.length()], gm.score);
			assertTrue(rows(act).contains(w));
		}
		assertEquals(String.valueOf(gm.score), text(act, R.id.txtScore));

		gm.time = 1;
		waitUntil(() -> act.findViewById(R.id.formGameOver).getVisibility() == View.VISIBLE, 4000);
		assertEquals(gm.score >= gm.passingScore ? "Level Passed" : "Game Over", text(act, R.id.txtLevelDone));
		assertFalse(rows(act).contains(""));	// every word is shown at the end
	}

	@Test
	public void survivalFoundWordAddsTimeUpToFiveMinutes() throws Exception {
		ActGame act = start(1);
		GameMaster gm = act.gm;
		String w = gm.vWords.firstElement();
		int before = gm.time;
		play(act, w);
		assertNear(before + (w.length() - 2) * 5 + 1, gm.time);

		TestSupport.idleFor(300);	// a last word found starts the next level, keeping the time
		gm.time = 290;
		play(act, gm.vWords.lastElement());
		assertNear(ActGame.FIVE_MINUTES, gm.time);
	}

	@Test
	public void sharpShooterListsSixLetterWordsForOneMinuteAt515Each() throws Exception {
		ActGame act = start(2);
		GameMaster gm = act.gm;
		assertEquals("01:00", text(act, R.id.txtTime));
		for (String w : gm.vWords) assertEquals(6, w.length());
		assertEquals(gm.vWords.size(), ((LinearLayout) act.findViewById(R.id.col2)).getChildCount());

		List<String> level1 = new ArrayList<String>(gm.vWords);
		String main = gm.strMainWord;
		play(act, main);
		assertEquals(515, gm.score);
		assertEquals("515", text(act, R.id.txtScore));

		// the level's last word starts level 2, whose column holds only its own empty slots
		for (String w : level1)
			if (!w.equals(main)) play(act, w);
		waitUntil(() -> act.wordsLeftToGuess > 0 && !act.dlgLoading.isShowing(), 6000);
		assertEquals("2", text(act, R.id.txtLevel));
		assertEquals(Collections.nCopies(gm.vWords.size(), ""), rows(act));
	}

	@Test
	public void practiceHasNoCountdownAndBackNextEndsTheLevel() throws Exception {
		ActGame act = start(3);
		TestSupport.idleFor(2200);
		assertEquals("--:--", text(act, R.id.txtTime));
		assertEquals(View.INVISIBLE, act.findViewById(R.id.formGameOver).getVisibility());

		Button next = back(act).getButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Next", next.getText().toString());
		next.performClick();
		idle();
		assertEquals(View.VISIBLE, act.findViewById(R.id.formGameOver).getVisibility());
		assertEquals("Level Passed", text(act, R.id.txtLevelDone));
	}

	@Test
	public void savedGameContinuesWithSameWordScoreLevelAndFoundWords() throws Exception {
		ActGame act = start(0);
		GameMaster gm = act.gm;
		List<String> found = new ArrayList<String>();
		for (String w : gm.vWords.subList(0, Math.min(2, gm.vWords.size()))) {
			if (act.wordsLeftToGuess < 2) break;
			play(act, w);
			found.add(w);
		}
		back(act).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(act::isFinishing, 5000);
		Registry reg = Registry.getInstance(act);
		assertTrue(reg.isGameSaved());

		reg.getHandle().edit().putInt("mode", 4).commit();	// the menu's Continue
		ActGame cont = launch();
		assertEquals(gm.strMainWord, cont.gm.strMainWord);
		assertEquals(gm.score, cont.gm.score);
		assertEquals(String.valueOf(gm.score), text(cont, R.id.txtScore));
		assertEquals("1", text(cont, R.id.txtLevel));
		List<String> shown = rows(cont);
		shown.removeAll(Collections.singleton(""));
		assertEquals(found, shown);
		assertFalse(reg.isGameSaved());
		assertEquals(0, reg.getHandle().getInt("mode", -1));
	}

	@Test
	public void highScoreAtExitIsStoredAsAnonymousListedAndPostedOnline() throws Exception {
		ActGame act = start(1);
		Games.Leaderboards.submitted.clear();
		play(act, act.gm.strMainWord);	// 250, above Survival's lowest seeded 100
		TestSupport.idleFor(300);
		int score = act.gm.score;
		Button quit = back(act).getButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Quit", quit.getText().toString());
		quit.performClick();
		idle();

		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("", ((EditText) dlg.findViewById(R.id.editName)).getText().toString());
		dlg.findViewById(R.id.btnOnline).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(act.isFinishing());
		assertEquals(1, Games.Leaderboards.submitted.size());
		assertEquals(score, Games.Leaderboards.submitted.get(0).score);
		assertEquals(act.getString(R.string.leaderboard_survival_mode), Games.Leaderboards.submitted.get(0).leaderboardId);
		assertEquals("Score posted online.", ShadowToast.getTextOfLatestToast());

		// the lowest seeded Survival score gave way to it, and the scores screen lists it
		List<String> expected = new ArrayList<String>(Arrays.asList("300", "250", "200", "150"));
		expected.add(String.valueOf(score));
		expected.sort(Comparator.comparing(Integer::valueOf, Comparator.reverseOrder()));
		ActScores scores = Robolectric.buildActivity(ActScores.class).setup().get();
		idle();
		assertEquals(expected, column(scores, R.id.colSurvivalScore));
		assertEquals(Collections.nCopies(5, "Anonymous"), column(scores, R.id.colSurvivalName));
	}

	@Test
	public void listHoldsEveryWordOfTheMainWordsLettersEachUsedOnce() throws Exception {
		ActGame act = start(0);
		rebuild(act, "STREAM");
		assertEquals(dictionaryWordsOf("STREAM"), act.gm.vWords);
		assertTrue(act.gm.vWords.containsAll(Arrays.asList("MATES", "TSAR", "MASTER", "STREAM")));
		for (String twice : new String[] { "SEE", "TART", "MEET" })	// one E, one T
			assertFalse(twice, act.gm.vWords.contains(twice));

		// a tapped letter is placed once: tapped again, its emptied button does nothing
		Button b = act.findViewById(R.id.btn1);
		String letter = b.getText().toString();
		b.performClick();
		b.performClick();
		assertEquals("", b.getText().toString());
		assertEquals(letter, text(act, R.id.btnAlpha1));
		assertEquals("", text(act, R.id.btnAlpha2));
	}

	@Test
	public void ignoredWordsLeaveTheListAndAddedOnesJoinIt() throws Exception {
		ActGame act = start(0);
		Registry reg = Registry.getInstance(act);
		reg.addIgnoredWord("tsar");
		reg.addAddedWord("merts");
		reg.addAddedWord("quiz");	// not made of the main word's letters
		rebuild(act, "STREAM");

		List<String> expected = dictionaryWordsOf("STREAM");
		expected.remove("TSAR");
		expected.add("MERTS");
		expected.sort(BY_LENGTH);	// the added word takes its place among the 5-letter words
		assertEquals(expected, act.gm.vWords);
	}

	private ActGame start(int mode) throws Exception {
		TestSupport.startHost();
		SharedPreferences sp = Registry.getInstance(RuntimeEnvironment.getApplication()).getHandle();
		sp.edit().putInt("mode", mode).commit();
		return launch();
	}

	/** Starts ActGame and waits for the worker thread's MSG_LOADING_DONE to start the level. */
	private ActGame launch() throws Exception {
		ActGame act = Robolectric.buildActivity(ActGame.class).setup().get();
		game = act;
		waitUntil(() -> act.bGameStarted, 6000);
		return act;
	}

	/** Has GameMaster rebuild the level for a chosen main word, as a loaded game does. */
	private void rebuild(ActGame act, String word) throws Exception {
		act.bGameStarted = false;
		act.gm.createNewLoadedGame(word, ActGame.MSG_LOADING_DONE, 1, 120, 0, 0, 0);
		waitUntil(() -> act.bGameStarted, 4000);
	}

	private static void waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			TestSupport.idleFor(20);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the letter buttons that spell word, then Submit. */
	static void play(ActGame act, String word) {
		for (char c : word.toCharArray()) {
			for (int id : ActGame.idButtons) {
				Button b = act.findViewById(id);
				if (b.getText().toString().equals(String.valueOf(c))) {
					b.performClick();
					break;
				}
			}
		}
		act.findViewById(R.id.btnSubmit).performClick();
		idle();
	}

	private static AlertDialog back(ActGame act) {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dlg);
		assertTrue(dlg.isShowing());
		return dlg;
	}

	/** The word rows as shown: each row's letters, "" while the word is hidden. */
	private static List<String> rows(ActGame act) {
		List<String> out = new ArrayList<String>();
		for (int col : new int[] { R.id.col1, R.id.col2, R.id.col3 }) {
			LinearLayout ll = act.findViewById(col);
			for (int i = 0; i < ll.getChildCount(); i++) {
				LinearLayout row = (LinearLayout) ll.getChildAt(i);
				StringBuilder s = new StringBuilder();
				for (int j = 0; j < row.getChildCount(); j++)
					s.append(((Button) row.getChildAt(j)).getText());
				out.add(s.toString());
			}
		}
		return out;
	}

	/** The texts under a score column's heading. */
	private static List<String> column(ActScores act, int id) {
		LinearLayout ll = act.findViewById(id);
		List<String> out = new ArrayList<String>();
		for (int i = 1; i < ll.getChildCount(); i++)
			out.add(((TextView) ll.getChildAt(i)).getText().toString());
		return out;
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Three of the main word's letters in an order that is not a listed word. */
	static String unlisted(GameMaster gm) {
		char[] l = gm.strMainWord.toCharArray();
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 6; j++)
				for (int k = 0; k < 6; k++) {
					String s = "" + l[i] + l[j] + l[k];
					if (i != j && j != k && i != k && !gm.vWords.contains(s)) return s;
				}
		throw new AssertionError("every arrangement is a word");
	}

	/** The dictionary words made of the main word's letters, each used once, by length then A-Z. */
	private static List<String> dictionaryWordsOf(String main) {
		List<String> out = new ArrayList<String>();
		for (String[] list : new String[][] { Words34.words, Words5.words, Words6.words })
			for (String w : list) {
				StringBuilder left = new StringBuilder(main);
				boolean fits = true;
				for (char c : w.toCharArray()) {
					int i = left.indexOf(String.valueOf(c));
					if (i < 0) { fits = false; break; }
					left.setCharAt(i, '.');
				}
				if (fits) out.add(w);
			}
		out.sort(BY_LENGTH);
		return out;
	}

	/** The timer thread may tick once while a word is checked. */
	private static void assertNear(int expected, int actual) {
		assertTrue("expected " + expected + " got " + actual, Math.abs(expected - actual) <= 1);
	}
}
