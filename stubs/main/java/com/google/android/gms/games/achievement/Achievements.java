// Stand-in for Google Play Games' achievements service (not on these machines): a run or test defines the
// game's achievements as the games console would (define); each player's steps are kept here. Unlocking
// reaches the total, setting steps never lowers them, and an achievement is unlocked at its total. Like
// every Games call, these need a client connected to Games.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Achievements {
	/** The action of the achievements screen's intent. */
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	private static final int UNKNOWN_ACHIEVEMENT = 1;
	private static final int NOT_INCREMENTAL = 2;

	private static final class Definition {
		String name;
		String description;
		int totalSteps;
		boolean hidden;
		final Map<String, Integer> steps = new HashMap<String, Integer>();

		int steps(String player) {
			Integer steps = this.steps.get(player);
			return steps == null ? 0 : steps;
		}
	}

	private static final Map<String, Definition> s_console = new LinkedHashMap<String, Definition>();

	/**
	 * The games console: defines an achievement, incremental when totalSteps is above 1. Defining it
	 * again clears every player's steps.
	 */
	public static synchronized void define(String id, String name, String description, int totalSteps, boolean hidden) {
		Definition definition = new Definition();
		definition.name = name;
		definition.description = description;
		definition.totalSteps = Math.max(totalSteps, 1);
		definition.hidden = hidden;
		s_console.put(id, definition);
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		return update(client, id, -1);
	}

	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		return update(client, id, numSteps);
	}

	/** Sets the player's steps, or unlocks when steps is -1. */
	private static synchronized PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int steps) {
		String player = Games.getCurrentAccountName(client);
		Definition definition = s_console.get(id);
		int status = 0;
		if (definition == null) {
			status = UNKNOWN_ACHIEVEMENT;
		} else if (steps >= 0 && definition.totalSteps == 1) {
			status = NOT_INCREMENTAL;
		} else {
			int reached = steps < 0 ? definition.totalSteps : Math.min(steps, definition.totalSteps);
			definition.steps.put(player, Math.max(definition.steps(player), reached));
		}
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(new Status(status)));
	}

	/** The player's achievements in the order they were defined. */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		String player = Games.getCurrentAccountName(client);
		List<Achievement> entries = new ArrayList<Achievement>();
		synchronized (Achievements.class) {
			for (Map.Entry<String, Definition> entry : s_console.entrySet()) {
				Definition definition = entry.getValue();
				int steps = definition.steps(player);
				int state = steps >= definition.totalSteps ? Achievement.STATE_UNLOCKED
						: definition.hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED;
				int type = definition.totalSteps > 1 ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD;
				entries.add(new Achievement(entry.getKey(), definition.name, definition.description, type, steps, definition.totalSteps, state));
			}
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(0), new AchievementBuffer(entries)));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public static final class UpdateAchievementResult {
		private final Status m_status;

		UpdateAchievementResult(Status status) {
			m_status = status;
		}

		public Status getStatus() {
			return m_status;
		}
	}

	public static final class LoadAchievementsResult {
		private final Status m_status;
		private final AchievementBuffer m_achievements;

		LoadAchievementsResult(Status status, AchievementBuffer achievements) {
			m_status = status;
			m_achievements = achievements;
		}

		public Status getStatus() {
			return m_status;
		}

		public AchievementBuffer getAchievements() {
			return m_achievements;
		}
	}
}
