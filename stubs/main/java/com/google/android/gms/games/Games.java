// Stand-in for Google Play Games (its service is not on these machines): the player is the Google account
// a client connected with, given a player id made once and kept; a server auth code is made from that
// player and the asking client id. Asking for the account name needs a connected client.
package com.google.android.gms.games;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Games {
	public static final Api API = new Api(true);
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final Achievements Achievements = new Achievements();

	private static final Map<String, String> s_playerIds = new HashMap<String, String>();

	public static String getCurrentAccountName(GoogleApiClient client) {
		String account = client.getAccountName();
		if (account == null) {
			throw new IllegalStateException("GoogleApiClient is not connected to Games");
		}
		return account;
	}

	public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String clientId) {
		String playerId = Players.getCurrentPlayerId(client);
		if (playerId == null) {
			return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult(new Status(ConnectionResult.SIGN_IN_REQUIRED), null));
		}
		String code = UUID.nameUUIDFromBytes((playerId + "/" + clientId).getBytes(StandardCharsets.UTF_8)).toString();
		return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult(new Status(0), code));
	}

	public static final class GetServerAuthCodeResult {
		private final Status m_status;
		private final String m_code;

		GetServerAuthCodeResult(Status status, String code) {
			m_status = status;
			m_code = code;
		}

		public Status getStatus() {
			return m_status;
		}

		public String getCode() {
			return m_code;
		}
	}

	public static final class Players {
		/** The connected account's player id, null when the client has no account. */
		public static String getCurrentPlayerId(GoogleApiClient client) {
			String account = client.getAccountName();
			if (account == null) {
				return null;
			}
			synchronized (s_playerIds) {
				String playerId = s_playerIds.get(account);
				if (playerId == null) {
					playerId = UUID.randomUUID().toString();
					s_playerIds.put(account, playerId);
				}
				return playerId;
			}
		}
	}
}
