package com.lorbeza.engine.application;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the game's network settings, the JSON object in assets/network.json.
 */
public class HconfHelper {
	private static final String NETWORK_FILE = "network.json";
	private static JSONObject s_network = null;

	/**
	 * Returns the value stored under name, or null when the file or the name is missing.
	 */
	public static synchronized String readNetwork(String name) {
		try {
			if (s_network == null) {
				InputStream in = ActivityManager.getActivity().getAssets().open(NETWORK_FILE);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				in.close();
				s_network = new JSONObject(out.toString("UTF-8"));
			}
			return s_network.optString(name, null);
		} catch (Exception e) {
			Application.trace("HconfHelper: cannot read " + name + " : " + e.getMessage());
			return null;
		}
	}
}
