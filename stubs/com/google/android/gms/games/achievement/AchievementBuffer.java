package com.google.android.gms.games.achievement;

import java.util.List;

/**
 * Stand-in for Play Games' buffer of loaded achievements.
 */
public class AchievementBuffer {
	private List<Achievement> m_achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		m_achievements = achievements;
	}

	public int getCount() { return m_achievements.size(); }
	/**
	 * Gives back the stored Achievement itself, which stays usable after release, unlike Play
	 * Games' buffer-backed entries.
	 */
	public Achievement get(int index) { return m_achievements.get(index); }

	public void release() {
		m_achievements = null;
	}
}
