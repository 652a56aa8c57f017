// Stand-in for Google Play Games' achievement buffer: the loaded achievements, empty once closed.
package com.google.android.gms.games.achievement;

import java.util.Collections;
import java.util.List;

public final class AchievementBuffer {
	private List<Achievement> m_entries;

	AchievementBuffer(List<Achievement> entries) {
		m_entries = entries;
	}

	public int getCount() {
		return m_entries.size();
	}

	public Achievement get(int position) {
		return m_entries.get(position);
	}

	public void close() {
		m_entries = Collections.emptyList();
	}
}
