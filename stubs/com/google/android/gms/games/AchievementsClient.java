package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Play Games achievements, kept in memory. An achievement exists once
 * defineAchievement has been called for it; a request on any other id fails.
 */
public class AchievementsClient {
	private static final Map<String, Achievement> m_achievements = new LinkedHashMap<String, Achievement>();

	public static void defineAchievement(String id, String name, int type, int totalSteps) {
		m_achievements.put(id, new Achievement(id, name, type, totalSteps));
	}

	public Task<Intent> getAchievementsIntent() {
		return Task.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
	}

	public Task<Void> unlockImmediate(String id) {
		Achievement achievement = m_achievements.get(id);
		if (achievement == null)
			return Task.forFailure();
		achievement.unlock();
		return Task.forResult(null);
	}

	/**
	 * Only an incremental achievement takes steps. The result tells whether it is now unlocked.
	 */
	public Task<Boolean> incrementImmediate(String id, int numSteps) {
		Achievement achievement = m_achievements.get(id);
		if (achievement == null || achievement.getType() != Achievement.TYPE_INCREMENTAL)
			return Task.forFailure();
		return Task.forResult(achievement.increment(numSteps));
	}

	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
		return Task.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(new ArrayList<Achievement>(m_achievements.values()))));
	}
}
