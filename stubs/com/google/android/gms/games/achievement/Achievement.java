package com.google.android.gms.games.achievement;

/**
 * Stand-in for one Play Games achievement and the player's progress on it.
 */
public class Achievement {
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String m_sId;
	private final String m_sName;
	private final int m_nType;
	private final int m_nTotalSteps;
	private int m_nCurrentSteps = 0;
	private int m_nState = STATE_REVEALED;

	public Achievement(String id, String name, int type, int totalSteps) {
		m_sId = id;
		m_sName = name;
		m_nType = type;
		m_nTotalSteps = totalSteps;
	}

	public String getAchievementId() { return m_sId; }
	public String getName() { return m_sName; }
	public int getType() { return m_nType; }
	public int getState() { return m_nState; }
	public int getTotalSteps() { return m_nTotalSteps; }
	public int getCurrentSteps() { return m_nCurrentSteps; }

	public void unlock() {
		m_nState = STATE_UNLOCKED;
	}

	/**
	 * Adds steps up to the total, unlocking at the total; returns whether it is unlocked.
	 */
	public boolean increment(int numSteps) {
		m_nCurrentSteps = Math.min(m_nTotalSteps, m_nCurrentSteps + numSteps);
		if (m_nCurrentSteps == m_nTotalSteps)
			unlock();
		return m_nState == STATE_UNLOCKED;
	}
}
