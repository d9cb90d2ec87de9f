/*
 * Checks the high-score screen ActScores: its per-mode columns, the export to Games.Leaderboards
 * and the leaderboards intent. setUp empties the recorded submissions, raises one seeded Survival
 * score so that column differs from the others, then builds the screen and idles. column reads a
 * column's entries as strings, skipping its heading.
 */
package com.brivovo.app.WordScrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovo.Utils.Registry;
import com.brivovo.WordScrambler.R;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	/**
	 * Rebuilt by setUp for every test.
	 */
	private ActScores act;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		// submitted is a static list that outlives a test; clearing it makes the export count only
		// this test's posts.
		Games.Leaderboards.submitted.clear();
		// one seeded Survival entry (mode 1, ids 5-9) raised, so the columns differ
		Registry.getInstance(RuntimeEnvironment.getApplication()).getHandle().edit()
				.putInt("hsscore7", 275).putString("hsname7", "Ann").commit();
		act = Robolectric.buildActivity(ActScores.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts under a column's heading, top to bottom. */
	private List<String> column(int id) {
		LinearLayout ll = (LinearLayout) act.findViewById(id);
		List<String> ret = new ArrayList<String>();
		// Starts at 1 to skip the heading child; a child that is not a TextView would throw on the
		// cast.
		for (int i = 1; i < ll.getChildCount(); i++)
			ret.add(((TextView) ll.getChildAt(i)).getText().toString());
		return ret;
	}

	/**
	 * Timed and Sharp keep the defaults 300 to 100; in Survival hsscore7 is the third entry, so
	 * its default 200 becomes 275 and sorts second, giving 300, 275, 250, 150, 100, with "Ann" at
	 * index 1.
	 */
	@Test
	public void eachModeListsItsScoresHighestFirst() {
		String[] seeded = {"300", "250", "200", "150", "100"};
		assertEquals(Arrays.asList(seeded), column(R.id.colTimedScore));
		assertEquals(Arrays.asList(seeded), column(R.id.colSharpScore));
		assertEquals(Arrays.asList("300", "275", "250", "150", "100"), column(R.id.colSurvivalScore));
		assertEquals("Ann", column(R.id.colSurvivalName).get(1));
		assertEquals("Anonymous", column(R.id.colTimedName).get(1));
		assertEquals(5, column(R.id.colSharpLevel).size());
		assertTrue(act.findViewById(R.id.txtExport).isEnabled());
	}

	@Test
	public void exportPostsEveryScoreAndReportsIt() throws Exception {
		act.findViewById(R.id.txtExport).performClick();
		TestSupport.idleFor(300);
		assertEquals(15, Games.Leaderboards.submitted.size());
		int survival = 0;
		for (Games.Score s : Games.Leaderboards.submitted) {
			if (s.leaderboardId.equals(act.getString(R.string.leaderboard_survival_mode)))
				survival += s.score;
		}
		assertEquals(300 + 275 + 250 + 150 + 100, survival);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Export Score", shadowOf(dlg).getTitle().toString());
		assertTrue(shadowOf(dlg).getMessage().toString().startsWith("Scoreboard has been posted online"));
		assertTrue(act.findViewById(R.id.txtExport).isEnabled());
	}

	/**
	 * Only the intent's action is checked, since no games activity runs here.
	 */
	@Test
	public void leadersStartsTheLeaderboardsIntent() {
		act.findViewById(R.id.txtLeaders).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", next.getAction());
	}
}
