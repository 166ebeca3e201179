package com.google.android.gms.games.leaderboard;

import java.util.List;

/**
 * Stand-in for Play Games' buffer of loaded leaderboards.
 */
public class LeaderboardBuffer {
	private List<Leaderboard> m_leaderboards;

	public LeaderboardBuffer(List<Leaderboard> leaderboards) {
		m_leaderboards = leaderboards;
	}

	public int getCount() { return m_leaderboards.size(); }
	/**
	 * Gives back the stored Leaderboard itself, which stays usable after release, unlike Play
	 * Games' buffer-backed entries.
	 */
	public Leaderboard get(int index) { return m_leaderboards.get(index); }

	public void release() {
		m_leaderboards = null;
	}
}
