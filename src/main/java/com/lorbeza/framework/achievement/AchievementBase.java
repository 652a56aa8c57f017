/*
 * Defines the achievement operations a platform backend implements and the native callbacks
 * through which results return: onAchievementLoaded for loads and onAchievementUpdated for
 * requests carrying a requestKey.
 */
package com.lorbeza.framework.achievement;

public abstract class AchievementBase {

	public abstract void loadAchievements();
	public abstract void updateAchievement(String achievementKey, int currentProgress, int desiredProgress, int maxProgress);
	public abstract void showAchievements();
    public abstract void resetAchievements(final String requestKey);
				
	public native void onAchievementLoaded(boolean success, String jsonAchievements);
	public native void onAchievementUpdated(String requestKey, boolean success);
	public native void onAuthentificationComplete(boolean success, String playerName);
}
