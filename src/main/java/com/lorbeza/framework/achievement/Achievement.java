/*
 * Backs the achievement interface with Google Play Games through the client returned by native
 * getGoogleClient. Updates choose between unlocking and setting steps, loads are serialized to a
 * JSON array before reaching native onAchievementLoaded, and the achievements screen is launched
 * for a result so a sign-out there disconnects the client. Resets obtain an OAuth token on a
 * background task, post to the Games management endpoint and report the outcome through
 * onAchievementUpdated on the UI thread. Update and show do nothing, and load reports failure,
 * when the API client is not connected.
 */
package com.lorbeza.framework.achievement;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.JsonWriter;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.IActivityResultCallback;
import com.lorbeza.framework.googleplayservices.GoogleClient;
import com.lorbeza.framework.network.RestCallback;
import com.lorbeza.framework.network.RestRequest;
import com.lorbeza.framework.network.RestResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class Achievement extends AchievementBase {

	/**
	 * Request code for the achievements screen; the constructor registers its result callback
	 * under the same value.
	 */
	static final int GPACHIEVEMENT_ACTIVITY_INTENT_CODE = 9010;
	
	public Achievement() {
				
		// The result callback is registered with whichever activity is current when this object is
		// built.
		ActivityManager.getActivity().addActivityResultCallback(GPACHIEVEMENT_ACTIVITY_INTENT_CODE, new IActivityResultCallback() {
			@Override
			public void onActivityResult(int requestCode, int responseCode, Intent data) {
				Application.trace("GoogleAchievement intent onActivityResult. ResultCode : " +responseCode);
				// Only a sign-out from the achievements screen is acted on; other codes are just
				// traced.
				if(responseCode == GamesActivityResultCodes.RESULT_SIGN_OUT)
				{
					Application.trace("GoogleAchievement has disconnected the Google client");
					getGoogleClient().disconnect();
				}
			}
		});
	}	
	@Override
	public void updateAchievement(final String achievementKey, final int currentProgress, final int desiredProgress, final int maxProgress) {
		
		final GoogleApiClient apiClient = getGoogleClient().getGoogleApiClient();
		// With a disconnected client the update is dropped and no callback is made.
		if (!apiClient.isConnected()) {
			return;
		}
		
		// Increment event or unlock event ?
		if(desiredProgress == maxProgress && maxProgress == 1)
		{
			// Unlock
			Application.runInUiThread(new Runnable() {
				public void run() {
					// Unlock applies when the goal is a single step being reached, for example
					// desired 1 and max 1; anything else, such as desired 3 of max 10, takes the
					// setSteps branch. Results are only traced.
					Games.Achievements.unlockImmediate(getGoogleClient().getGoogleApiClient(), achievementKey).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
							@Override
							public void onResult(Achievements.UpdateAchievementResult result) {
								int statusCode = result.getStatus().getStatusCode();
								Application.trace("GoogleAchievement unlock onAchievementUpdated : " + achievementKey + ", statusCode : " + statusCode);
							}
						});
				}
			});
		}
		else
		{
			// Increment
			Application.runInUiThread(new Runnable() {
				public void run() {
					// Asks the service to set the completed steps to desiredProgress, an absolute
					// count rather than an increment; for desired 3 it targets 3 steps whatever
					// was reached before.
					Games.Achievements.setStepsImmediate(getGoogleClient().getGoogleApiClient(), achievementKey, desiredProgress).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
						@Override
						public void onResult(Achievements.UpdateAchievementResult result) {
							int statusCode = result.getStatus().getStatusCode();
							Application.trace("GoogleAchievement increment onAchievementUpdated : " + achievementKey + ", statusCode : " + statusCode);
						}
					});
				}
			});
		}
	}

	@Override
	public void loadAchievements() {

		Application.runInUiThread(new Runnable() {
			public void run() {
				// A disconnected client or a failed load reports false with no data. false allows
				// cached data to be returned.
				if (!getGoogleClient().getGoogleApiClient().isConnected()) {
					onAchievementLoaded(false, "");
					return;
				}
				Games.Achievements.load(getGoogleClient().getGoogleApiClient(), false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
								@Override
								public void onResult(Achievements.LoadAchievementsResult result) {

									boolean success = result.getStatus().isSuccess();
									// On failure native code receives an empty string rather than
									// JSON.
									String jsonAchievements = success ? writeJsonAchievements(result.getAchievements()) : "";

									Application.trace("GoogleAchievement loadAchievements : " + jsonAchievements);
									onAchievementLoaded(success, jsonAchievements);
								}
								});
			}
		});
	}

	@Override
	public void showAchievements() {
		
		final GoogleApiClient apiClient = getGoogleClient().getGoogleApiClient();
		if (apiClient.isConnected()) {
			// Launched for a result so the callback registered in the constructor sees the exit
			// code.
			ActivityManager.getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(getGoogleClient().getGoogleApiClient()), GPACHIEVEMENT_ACTIVITY_INTENT_CODE);
		}
	}

    /**
     * Implemented in native code; every Games call here goes through the client it returns.
     */
    native public GoogleClient getGoogleClient();

	@Override
    public void resetAchievements(final String requestKey) {

		// The blocking token fetch runs on an AsyncTask. Success means HTTP 200 only, and each
		// outcome is posted to the UI thread.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// Get access token
				try {
					String accountName = Games.getCurrentAccountName(getGoogleClient().getGoogleApiClient());
					// Blocking call, which is why this runs in doInBackground; the requested
					// scopes cover profile and Games access.
					String accessToken = GoogleAuthUtil.getToken(
							ActivityManager.getActivity(),
							accountName,
							"oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/games");

					// The token is sent as a query parameter to the management reset endpoint.
					String url = "https://www.googleapis.com/games/v1management/achievements/reset?access_token=" + accessToken;

					// Post reset achievements request
					RestRequest.httpPost(url, new RestCallback() {

						@Override
						public void onFinished(RestResult result) {
							// Only exactly 200 counts; a 204 reply, for example, is reported as
							// failure.
							final boolean success = result.httpStatus == 200;
							Application.runInUiThread(new Runnable() {
								public void run() {
									onAchievementUpdated(requestKey, success);
								}
							});
						}
					});
				}
				catch (IOException | GoogleAuthException | IllegalStateException e) {
					// A disconnected client or a token failure is reported as false on the UI thread.
					Application.runInUiThread(new Runnable() {
						public void run() {
							onAchievementUpdated(requestKey, false);
						}
					});
					e.printStackTrace();
				}
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Serializes the buffer to a JSON array with one object per achievement, holding id, title,
	 * description, an incremental flag, step counts and hidden and unlocked flags, and closes the
	 * buffer after the array is written.
	 */
	private String writeJsonAchievements(AchievementBuffer achievements)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.beginArray();
			for (int i = 0; i < achievements.getCount(); i++) {
				com.google.android.gms.games.achievement.Achievement entry = achievements.get(i);
				writer.beginObject();
				writer.name("id").value(entry.getAchievementId());
				writer.name("title").value(entry.getName());
				writer.name("description").value(entry.getDescription());
				int achievementType = entry.getType();
				writer.name("isIncremental").value((achievementType == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL));
				int currentSteps = 0;
				// Non-incremental achievements are reported as 0 of 1 steps even when unlocked, so
				// callers read completion from isUnlocked.
				int totalSteps = 1;

				// Check type
				if(achievementType == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL)
				{
					// Incremental
					currentSteps = entry.getCurrentSteps();
					totalSteps = entry.getTotalSteps();
				}
				else
				{
					// Standard
					currentSteps = 0;
					totalSteps = 1;
				}
				writer.name("currentSteps").value(currentSteps);
				writer.name("totalSteps").value(totalSteps);
				int achievementState = entry.getState();
				writer.name("isHidden").value(achievementState == com.google.android.gms.games.achievement.Achievement.STATE_HIDDEN);
				writer.name("isUnlocked").value(achievementState == com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED);
				writer.endObject();
			}
			writer.endArray();
			writer.close();
			achievements.close();
		} catch (UnsupportedEncodingException e) {
			Application.trace("GoogleAchievement writeJsonAchievements UnsupportedEncodingException. Error : " + e.getMessage());
		} catch (IOException e) {
			Application.trace("GoogleAchievement writeJsonAchievements IOException. Error : " + e.getMessage());
		}
		// If writing fails partway, whatever reached the stream is returned, possibly an empty
		// string.
		return out.toString();
	}
}
