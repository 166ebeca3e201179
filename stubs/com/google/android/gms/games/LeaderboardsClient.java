package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Play Games leaderboards, kept in memory for the one signed-in player. A leaderboard
 * exists once defineLeaderboard has been called for it; a request on any other id fails. The
 * player's best score is kept, and as the only player on the board it ranks first.
 */
public class LeaderboardsClient {
	private static final Map<String, Leaderboard> m_leaderboards = new LinkedHashMap<String, Leaderboard>();
	private static final Map<String, Long> m_bestScores = new HashMap<String, Long>();

	public static void defineLeaderboard(String id, String name) {
		m_leaderboards.put(id, new Leaderboard(id, name));
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
	}

	public Task<ScoreSubmissionData> submitScoreImmediate(String id, long score) {
		if (!m_leaderboards.containsKey(id))
			return Task.forFailure();
		Long best = m_bestScores.get(id);
		if (best == null || score > best)
			m_bestScores.put(id, score);
		return Task.forResult(new ScoreSubmissionData());
	}

	public Task<AnnotatedData<LeaderboardBuffer>> loadLeaderboardMetadata(boolean forceReload) {
		return Task.forResult(new AnnotatedData<LeaderboardBuffer>(new LeaderboardBuffer(new ArrayList<Leaderboard>(m_leaderboards.values()))));
	}

	/**
	 * With one player, every time span and collection holds the same score.
	 */
	public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String id, int timeSpan, int collection) {
		if (!m_leaderboards.containsKey(id))
			return Task.forFailure();
		Long best = m_bestScores.get(id);
		return Task.forResult(new AnnotatedData<LeaderboardScore>(best == null ? null : new LeaderboardScore(best, 1)));
	}
}
