package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for one Play Games leaderboard's metadata.
 */
public class Leaderboard {
	private final String m_sId;
	private final String m_sName;

	/**
	 * Only an id and a name are held, while Play Games' leaderboard also has variants and an icon.
	 */
	public Leaderboard(String id, String name) {
		m_sId = id;
		m_sName = name;
	}

	public String getLeaderboardId() { return m_sId; }
	public String getDisplayName() { return m_sName; }
}
