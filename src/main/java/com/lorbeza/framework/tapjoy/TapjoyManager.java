/*
 * Connects the app to the Tapjoy SDK and reports its results to native code through the static
 * native methods at the end. init starts an asynchronous connect whose success sets m_isConnected;
 * caching and showing report failure until that happens. cachePlacement requests content for a
 * placement name and stores a per-name element in the map. SDK callbacks mark that element ready
 * and report through onPlacementCached. showPlacement shows only ready content and attaches a
 * fresh video listener, so onContentDismiss can report whether the video was watched to the end.
 */
package com.lorbeza.framework.tapjoy;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.HconfHelper;
import com.lorbeza.engine.application.IActivityStateListener;
import com.lorbeza.framework.store.util.IPurchaseListener;
import com.lorbeza.framework.store.util.IabHelper;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class TapjoyManager implements TJPlacementListener, IActivityStateListener, IPurchaseListener
{
	/**
	 * Per-name state: the SDK placement, and whether its content has loaded and has not been shown
	 * yet.
	 */
	private class TapjoyPlacementElement
	{
		public TapjoyPlacementElement()
		{
			this.placement=null;
			this.isReady=false;
		}
		public TJPlacement placement;
		public boolean isReady;
	};

	/**
	 * Only completion is recorded. A new instance is made for each show, so a completion flag from
	 * an earlier show cannot carry over into a later dismiss.
	 */
	private class PlacementVideoListener implements TJPlacementVideoListener
	{
		@Override
		public void onVideoComplete(TJPlacement p) {
			this.isVideoComplete = true;
		}
		public boolean isVideoComplete = false;
		@Override
		public void onVideoError(TJPlacement p, String msg) {}
		@Override
		public void onVideoStart(TJPlacement p) {}
	}

	/**
	 * Listener of the most recent show; null until the first show.
	 */
	private PlacementVideoListener m_placementVideoListener;
	/**
	 * True from a successful showPlacement until onContentDismiss. It gates whether the video flag
	 * is read at all.
	 */
	private boolean m_placementOpened;
	/**
	 * Only onConnectSuccess sets this to true, and no code here sets it back to false.
	 */
	private boolean m_isConnected;
	/**
	 * Keyed by placement name. A new request for a name replaces its earlier element, which also
	 * drops that element's ready flag.
	 */
	private Map<String, TapjoyPlacementElement> m_placementElements;

	public TapjoyManager()
	{
		Application.trace("Create TapJoyManager");

		m_placementOpened = false;
		m_isConnected = false;

		m_placementElements = new HashMap<String, TapjoyPlacementElement>();
	}

	/**
	 * isGoogle decides whether Tapjoy's advertising ID check stays on. Only in that case are store
	 * purchases forwarded to Tapjoy through onPurchaseSuccess. The connect completes later, so
	 * isConnected stays false right after this returns.
	 */
	public final void init(boolean isGoogle)
	{
		Application.trace("TapJoyManager.init()");
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		if (isGoogle)
		{
			connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "false");
			IabHelper.addPurchaseListener(this);
		}
		else
		{
			connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");
		}
		Tapjoy.connect(ActivityManager.getActivity().getApplicationContext(), HconfHelper.readNetwork("tapjoy api key"), connectFlags, new TJConnectListener()
		{
			public void onConnectSuccess() {
				// setup your app for TapJoy content
				Application.trace("TapJoy: the connect call succeeded.");
				TapjoyManager.this.m_isConnected = true;
				// Native code hears the result in both branches. After a failure, m_isConnected
				// stays false, so later cache and show calls report failure.
				TapjoyManager.onConnection(true);
				Tapjoy.setGcmSender(HconfHelper.readNetwork("tapjoy gcm sender"));
			}

			public void onConnectFailure() {
				// connection attempt failed
				Application.trace("TapJoy: the connect call failed.");
				TapjoyManager.onConnection(false);
			}
		});
		// Registered so that onStart and onStop forward the activity's start and stop to Tapjoy.
		ActivityManager.addActivityStateListener(this);
	}

	public void setDebug(boolean debug) {Tapjoy.setDebugEnabled(debug);}
	public final void actionComplete(String actionId)
	{
		Application.trace("TapjoyManager.actionComplete(%s)", actionId);
		Tapjoy.actionComplete(actionId);
	}
	public final void onPause() {}
	public void onStop() { Tapjoy.onActivityStop(ActivityManager.getActivity()); }
	public void onDestroy() {}
	public void onRecreate() {}
	public void onResume() {}
	public void onStart() {Tapjoy.onActivityStart(ActivityManager.getActivity());}
	public void onRestart(){}

	public final boolean isConnected() {return m_isConnected;}
	public final void setUserId(String user_id)
	{
		Application.trace("TapJoyManager.setUserId(%s)",user_id);
		Tapjoy.setUserID(user_id);
	}
	/**
	 * When not connected, failure is reported at once instead of making a request that could not
	 * succeed.
	 */
	public final void cachePlacement(String placementName) 
	{
		if(!m_isConnected)
		{
			onPlacementCached(placementName,false);
		}
		else
		{
			this.preloadContent(placementName);
		}
	}

	public void preloadContent(String placementName)
	{
		Application.trace("Requesting placement = " + placementName);
		// The element starts out not ready and becomes ready only in onContentReady.
		TapjoyPlacementElement element = new TapjoyPlacementElement();
		m_placementElements.put(placementName, element);
		element.placement = new TJPlacement(ActivityManager.getActivity(), placementName, this);
		element.placement.requestContent();
	}

	/** Called when the request is successful */
	public void onRequestSuccess(TJPlacement placement)
	{

		Application.trace("onRequestSuccess");
		// The request has succeeded
		// Use the TJPlacement to check for content availability
		if (!placement.isContentAvailable())
		{
			// When content is available nothing is reported here; success is reported later, from
			// onContentReady.
			onPlacementCached(placement.getName(), false);
		}
	}

	/** Called when the request fails */
	public void onRequestFailure(TJPlacement placement, TJError error)
	{
		Application.trace("onRequestFailure");
		// request failed for the given placement
		onPlacementCached(placement.getName(), false);
	}

	/** Called when content is ready to be shown */
	public void onContentReady(TJPlacement placement)
	{
		String placementName=placement.getName();
		TapjoyPlacementElement element=m_placementElements.get(placementName);

		Application.trace("onContentReady = " + placementName);

		// The element is null for a name that was never requested through preloadContent, and that
		// case is reported as not cached.
		if(element!=null)
		{
			element.isReady=true;
			onPlacementCached(placementName, true);
		}
		else
		{
			onPlacementCached(placementName, false);
		}
	}

	/** Called when content is visible */
	public void onContentShow(TJPlacement placement)
	{
	}

	/** Called when the content is dismissed */
	public void onContentDismiss(TJPlacement placement)
	{
		// For example, a show followed by a completed video gives true. A dismiss with no show
		// open through this class gives false, even if the old listener flagged completion.
		boolean videoComplete = m_placementOpened && m_placementVideoListener!=null && m_placementVideoListener.isVideoComplete;

		try
		{
			onPlacementClosed(videoComplete);
			Application.trace("Video completely watched: " + ((videoComplete)?("true"):("false")));
		}
		catch(Exception e)
		{
			// errors from the native callback are ignored
		}
		// This is reset after the callback even if the callback throws, so a stray dismiss that
		// follows reports false.
		m_placementOpened = false;

	}

	/** Called when the placement content requests a purchase */
	public void onPurchaseRequest(TJPlacement p, TJActionRequest request, String productId)
	{
		onInAppPromotionClicked(p.getName(), productId);
	}


	/** Called when the placement content requests a reward */
	public void onRewardRequest(TJPlacement p, TJActionRequest req, String itemId, int quantity)
	{
		onRewardRequest(p.getName(), itemId, quantity);
	}

	public final void showPlacement(String placementName)
	{
		Application.trace("Showing Tapjoy interstitial...");

		if(!m_isConnected)
		{
			Application.trace("Not connected.");
			onPlacementError();
		}
		else
		{
			TapjoyPlacementElement element = m_placementElements.get(placementName);
			// All four must hold: the name was requested, its ready callback arrived, the
			// placement exists, and the SDK still reports the content ready.
			if (element != null && element.isReady && element.placement != null && element.placement.isContentReady())
			{
				// Tapjoy content available.  Start the interstitial display.
				this.onPlacementWillShow();
				// Set before showing so a dismiss raised during showContent is still treated as
				// this placement closing, with this show's own video listener.
				m_placementOpened = true;
				m_placementVideoListener = new PlacementVideoListener();
				element.placement.setVideoListener(m_placementVideoListener);
				element.placement.showContent();
				// Cleared once shown so the same content is not shown twice. The caller must cache
				// the placement again before the next show.
				element.isReady = false;
			}
			else
			{
				Application.trace("No interstitial in cache.");
				onPlacementError();
			}
		}
	}
	
	public final void sendCustomEvent(String type)
	{
		Tapjoy.trackEvent(type);
	}
	
	public final void sendCustomEvent(String type, long value)
	{
		Tapjoy.trackEvent(type, value);
	}
	
	public final void sendCustomEvent(String ue, String type, long value)
	{
		Tapjoy.trackEvent(ue, type, value);
	}
	
	public final void sendCustomEvent(String ue, String type, String subject, String value)
	{
		Tapjoy.trackEvent(ue, type, subject, value);
	}

	public final void sendCustomEvent(String ue, String type, String subject, String subject2, HashMap<String, Long> params)
	{
		Tapjoy.trackEvent(ue, type, subject, subject2, params);
	}

	public void onPurchaseSuccess(PurchaseArgs args)
	{
		Application.trace("TapJoy -- GoogleStore connected.");
		// Hands the store response, purchase data and signature to Tapjoy for purchase tracking.
		// This method is only registered in Google builds.
		Tapjoy.trackPurchase(args.response, args.purchaseData, args.dataSignature, null);
	}
	
	/**
	 * These are implemented in native code. The Java side calls them to pass placement, reward,
	 * purchase and connection results back to the native layer.
	 */
	public final static native void onInAppPromotionClicked(String placementName, String product_id);
	public final static native void onRewardRequest(String placementName, String reward_id, int quantity);
	public final static native void onPlacementWillShow();
	public final static native void onPlacementClosed(boolean completed);
	public final static native void onPlacementCached(String placementName, boolean value);
	public final static native void onPlacementError();
	public final static native void onConnection(boolean value);
}
