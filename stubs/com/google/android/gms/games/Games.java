// Stand-in for the sign-in service SDK: online leaderboards. Submitted scores are kept in
// Games.Leaderboards.submitted so a test can read them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Games {
	public static class Leaderboards {
		public static final List<Score> submitted = Collections.synchronizedList(new ArrayList<Score>());

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			submitted.add(new Score(leaderboardId, score));
		}
	}

	public static class Score {
		public final String leaderboardId;
		public final long score;

		Score(String leaderboardId, long score) {
			this.leaderboardId = leaderboardId;
			this.score = score;
		}
	}
}
