// Stand-in for Tapjoy's placement, an ad space of the stand-in SDK (see Tapjoy). requestContent
// answers on the UI thread: a failure when the SDK is not connected, else success, then content
// ready unless the ad server has no content for the name (Tapjoy.placementsWithoutContent).
// showContent shows ready content once and, after it has returned, plays its video to the end and
// dismisses it, on the UI thread. requestPurchase and requestReward let a run or test make the
// latest placement of a name ask for a purchase or a reward, as its content would.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TJPlacement {
	private static final Map<String, TJPlacement> s_latest = new HashMap<String, TJPlacement>();

	private final String m_name;
	private final TJPlacementListener m_listener;
	private volatile TJPlacementVideoListener m_videoListener = null;
	private volatile boolean m_available = false;
	private volatile boolean m_ready = false;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		m_name = name;
		m_listener = listener;
		synchronized (s_latest) {
			s_latest.put(name, this);
		}
	}

	public String getName() {
		return m_name;
	}

	public boolean isContentAvailable() {
		return m_available;
	}

	public boolean isContentReady() {
		return m_ready;
	}

	public void setVideoListener(TJPlacementVideoListener listener) {
		m_videoListener = listener;
	}

	public void requestContent() {
		Log.d(Tapjoy.TAG, "requestContent " + m_name);
		final TJPlacement self = this;
		onUiThread(new Runnable() {
			public void run() {
				if (!Tapjoy.isConnected()) {
					m_listener.onRequestFailure(self, new TJError("not connected"));
					return;
				}
				m_available = !Tapjoy.placementsWithoutContent.contains(m_name);
				m_listener.onRequestSuccess(self);
				if (m_available) {
					m_ready = true;
					m_listener.onContentReady(self);
				}
			}
		});
	}

	public void showContent() {
		if (!m_ready) {
			Log.d(Tapjoy.TAG, "showContent " + m_name + ": no content ready");
			return;
		}
		Log.d(Tapjoy.TAG, "showContent " + m_name);
		m_ready = false;
		m_available = false;
		final TJPlacement self = this;
		onUiThread(new Runnable() {
			public void run() {
				m_listener.onContentShow(self);
				TJPlacementVideoListener video = m_videoListener;
				if (video != null) {
					video.onVideoStart(self);
					video.onVideoComplete(self);
				}
				m_listener.onContentDismiss(self);
			}
		});
	}

	/** The content of the latest placement named placementName asks for a purchase of productId. */
	public static void requestPurchase(String placementName, final String productId) {
		final TJPlacement placement = latest(placementName);
		onUiThread(new Runnable() {
			public void run() {
				placement.m_listener.onPurchaseRequest(placement, new TJActionRequest(), productId);
			}
		});
	}

	/** The content of the latest placement named placementName asks to reward quantity of itemId. */
	public static void requestReward(String placementName, final String itemId, final int quantity) {
		final TJPlacement placement = latest(placementName);
		onUiThread(new Runnable() {
			public void run() {
				placement.m_listener.onRewardRequest(placement, new TJActionRequest(), itemId, quantity);
			}
		});
	}

	private static TJPlacement latest(String placementName) {
		synchronized (s_latest) {
			TJPlacement placement = s_latest.get(placementName);
			if (placement == null) {
				throw new IllegalArgumentException("no placement named " + placementName);
			}
			return placement;
		}
	}

	static void forgetAll() {
		synchronized (s_latest) {
			s_latest.clear();
		}
	}

	private static void onUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
