/*
 * Embeds a WebView in the game activity at a given rectangle and lets native code drive it: the
 * public open creates the view and its two handlers, and navigate, refresh, goBack, setPlacement
 * and close then post their work to the UI thread only while the browser is open. Links followed
 * inside the page go through the same load path, so the native onNavigate callback sees each page
 * change and transparency is reapplied. Page file pickers are served by starting a chooser
 * activity and answering the pending WebView callback when the result comes back. As an activity
 * state listener, it detaches the view in onDestroy and re-adds it in onResume if it was open.
 */
package com.lorbeza.engine.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebBrowser implements IActivityStateListener {

	/**
	 * Request code under which the file chooser result callback is registered; onActivityResult
	 * ignores results carrying any other code.
	 */
	private static final int FILE_SELECTION_ACTIVITY_REQUEST_ID = 575757;
	/**
	 * MIME filter for both chooser intents, matching every type.
	 */
	private static final String FILE_SELECTION_ALLOWED_TYPES = "*/*";
	
	/**
	 * Created by the public open and set to null by the UI-thread step of close; each posted
	 * runnable rechecks it because close may have run first.
	 */
	private WebView m_view;
	/**
	 * True from the public open until the UI-thread part of close runs; the public operations do
	 * nothing while it is false.
	 */
	private boolean m_open;
	private WbEventHandler m_wbEventHandler;
	private WbChromeEventHandler m_wbChromeEventHandler;
	/**
	 * Geometry and transparency given to open, kept so the private open can re-add the view after
	 * the activity is destroyed.
	 */
	private WebViewInfo m_webViewInfo;
	/**
	 * Last URL passed to navigate or followed through a link; getUrl returns it, and it is null
	 * until the first navigation.
	 */
	private String m_url;
	
	// setLayerType is looked up by reflection since it may be missing on older devices
	static final private Method s_setLayerTypeMethod;
	static private Object[] s_setLayerTypeParameters;
	/**
	 * Set by onDestroy to whether the browser was open, read by onResume and cleared again by the
	 * private open.
	 */
	private boolean needToReshow = false;

	static {
		Method method = null;
		try {
			// Resolved once per class load; if the lookup fails, both the method and its argument
			// array stay null and updateTransparency skips the layer change.
			method = WebView.class.getMethod("setLayerType", int.class, Paint.class);
		} catch (NoSuchMethodException e) {
		}
		s_setLayerTypeMethod = method;
		// Arguments for setLayerType, a software layer with a null Paint, built only when the
		// method exists.
		s_setLayerTypeParameters = (s_setLayerTypeMethod != null) ? new Object[]{WebView.LAYER_TYPE_SOFTWARE, null} : null;
	}
	
	private class WbEventHandler extends WebViewClient 
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{		
			// Loading the URL here and returning true stops the WebView from handling the link
			// itself, so a followed link goes through the same steps as navigate: load, reapply
			// transparency, record the URL and notify native code. When closed, the link is still
			// consumed but nothing loads.
			if (view != null && m_open)
			{
				Application.trace("WebBrowser.WbEventHandler.shouldOverrideUrlLoading(\"%s\")", url);
				view.loadUrl(url);
				updateTransparency();
				m_url = url;
				onNavigate(m_url);
			}
			return true;					   
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			
			Application.trace("onReceivedSslError = %s", error.toString());
			// Refuse pages with SSL certificate errors
			handler.cancel();
			// Reports error code 1 to the native side after the load is cancelled.
			onNavigateError(1);
		}
	}
	
	/**
	 * Chrome client serving page file uploads; it holds at most one pending callback of each kind
	 * until the chooser activity returns.
	 */
	private class WbChromeEventHandler extends WebChromeClient  implements IActivityResultCallback {
		
		/**
		 * Pending callback from onShowFileChooser, answered with an array of URIs.
		 */
		private ValueCallback<Uri[]> filePath  	= null;
		/**
		 * Pending callback from the single-URI openFileChooser form, answered with one URI.
		 */
		private ValueCallback<Uri> fileMessage	= null;
		private WbChromeEventHandler ()
		{
		}

		/**
		 * Not an override here; it stores the single-URI callback and registers this object for
		 * the result before launching a chooser over any openable content, so the answer is routed
		 * back.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			fileMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(FILE_SELECTION_ALLOWED_TYPES);

			GameActivity activity = ActivityManager.getActivity();
			activity.addActivityResultCallback(FILE_SELECTION_ACTIVITY_REQUEST_ID, this);
			activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_SELECTION_ACTIVITY_REQUEST_ID);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// A chooser still pending is answered with null before the new callback replaces it,
			// so the earlier request is not left without a value.
			if(filePath != null)
			{ 
				filePath.onReceiveValue(null); 
			} 
			filePath = filePathCallback;
			
			GameActivity activity = ActivityManager.getActivity();
			activity.addActivityResultCallback(FILE_SELECTION_ACTIVITY_REQUEST_ID, this);
			Intent intent 	= new Intent(Intent.ACTION_GET_CONTENT);
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        intent.setType(FILE_SELECTION_ALLOWED_TYPES);
	        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
	        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
	        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select File");
	        activity.startActivityForResult(chooserIntent, FILE_SELECTION_ACTIVITY_REQUEST_ID);
	        // Returning true tells the WebView the chooser is handled and the callback will be
	        // invoked later.
	        return true;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			if(requestCode != FILE_SELECTION_ACTIVITY_REQUEST_ID)
			{
				return;
			}
			// The single-URI callback is checked first; if both were pending, only it is answered
			// by this result.
			if(fileMessage != null)
			{
				// A cancelled pick or a missing intent yields null; the callback is cleared
				// afterwards so a later result cannot answer it twice.
				if (resultCode == Activity.RESULT_OK && data != null) {
            		Uri result = data.getData();
            		fileMessage.onReceiveValue(result);
        		} else {
        			fileMessage.onReceiveValue(null);
        		}
        		fileMessage = null;
			}
			else if(filePath != null)
			{ 
				// Stays null unless the pick succeeded and carried a data string; a RESULT_OK
				// intent whose data string is a content URI yields a one-element array.
				Uri[] results = null;
				if (resultCode == Activity.RESULT_OK && data != null) {
        			String dataString = data.getDataString();
        			if (dataString != null) {
			            results = new Uri[] { Uri.parse(dataString) };
			        }
			    }
			    filePath.onReceiveValue(results); 
			    filePath = null; 
			}
		}
	}
	private class WebViewInfo {
		
		public int 		x;
		public int 		y;
		public int 		width;
		public int 		height;
		public boolean	transparent;
		
		public WebViewInfo(int x, int y, int width, int height, boolean transparent) {
			super();
			this.x 		 	  = x;
			this.y 		 	  = y;
			this.width 	 	  = width;
			this.height		  = height;
			this.transparent  = transparent;
		}
	};
	
	public final void open( int x, int y, int width, int height, boolean isTransparent ) {
		Application.trace("WebBrowser.open(%d, %d, %d, %d)", x, y, width, height);

		// A second open while already open is ignored and keeps the first geometry; the view is
		// created against the current activity, then configured and attached by the private open.
		if( !m_open )
		{
			ActivityManager.addActivityStateListener(this);
			m_webViewInfo 	= new WebViewInfo(x, y, width, height, isTransparent);
			m_wbEventHandler = new WbEventHandler();
			m_wbChromeEventHandler = new WbChromeEventHandler();
			m_view = new WebView(ActivityManager.getActivity());
			open();
			m_open = true;
		}
	}

	/**
	 * Applies layout settings by API level, adds m_view to the activity at the stored rectangle,
	 * attaches both handlers and enables JavaScript and zoom controls; it serves both the first
	 * open and onResume, and clears needToReshow so a later resume does not add the view again.
	 */
	private void open() {

		// From KitKat on, the page is fitted to the view width with text autosizing; older
		// versions start at 100 percent scale instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			m_view.getSettings().setLoadWithOverviewMode(true);
			m_view.getSettings().setUseWideViewPort(true);
			m_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			m_view.setInitialScale(100);
		}

		ActivityManager.getActivity().addView(
				m_view,
				m_webViewInfo.x,
				m_webViewInfo.y,
				m_webViewInfo.width,
				m_webViewInfo.height);

		m_view.setWebViewClient(m_wbEventHandler);
		m_view.setWebChromeClient(m_wbChromeEventHandler);
		WebSettings webSettings = m_view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		needToReshow = false;
	}
	
	public final boolean isOpen() {
		Application.trace("WebBrowser.isOpen()");
		return m_open;
	}

	public final void close() {
		Application.trace("WebBrowser.close()");
		
		// The listener is removed at once, while the open flag and view removal wait for the UI
		// thread, so isOpen can still report true until that runnable runs.
		if( m_open )
		{
			ActivityManager.removeActivityStateListener(this);
	        Application.runInUiThread(new Runnable() {
	            public void run() {
	            	m_open = false;
	            	if( m_view != null )
	            	{
			        	ActivityManager.getActivity().removeView(m_view);
			        	m_view = null;
			        }
	            }
	        });
		}
	}
	
	public final void setPlacement( final int x, final int y, final int width, final int height ) {

		Application.trace("WebBrowser.setPlacement(%d, %d, %d, %d)", x, y, width, height);
		if( m_open )
		{
	        Application.runInUiThread(new Runnable() {
	            public void run() {
	            	if( m_view != null )
	            	{
	                	ActivityManager.getActivity().moveView(m_view, x, y, width, height);
	            	}
	            }
	        });
		}
	}
	
	public final void refresh() {	
		
		Application.trace("WebBrowser.refresh()");
		if( m_open )
		{
	        Application.runInUiThread(new Runnable() {
	            public void run() {
	            	if( m_view != null )
	            	{
	            		m_view.reload();
	            	}
	            }
	        });
		}
	}
	
	public final void navigate( final String url ) {

		Application.trace("WebBrowser.navigate(\"%s\")", url);	
		if( m_open )
		{
			Application.runInUiThread( new Runnable() {
				public void run() {
	            	if( m_view != null )
	            	{
	            		m_view.loadUrl(url);
	            		updateTransparency();
            		}
            	}
			});
			// The URL is recorded and native code notified on the calling thread right away,
			// before the posted load has run.
			m_url = url;
			onNavigate(m_url);
		}
	}
	
	public final void goBack() {
		
		Application.trace("WebBrowser.goBack()");
		if( m_open )
		{
			Application.runInUiThread( new Runnable() {
				public void run() {
	            	if( m_view != null )
	            	{
	            		m_view.goBack();
            		}
            	}
			});
		}
	}
	
	public final String getUrl() {

		Application.trace("WebBrowser.getUrl()");
		return m_url;
	}
	
	/**
	 * Only for browsers opened as transparent: clears the background and, where setLayerType
	 * exists, switches to a software layer; reflection failures are ignored and leave the layer
	 * unchanged.
	 */
	private void updateTransparency() {
		if(m_webViewInfo.transparent) {
			m_view.setBackgroundColor(Color.TRANSPARENT);
			if(s_setLayerTypeMethod != null) {
				try {
					s_setLayerTypeMethod.invoke(m_view, s_setLayerTypeParameters);
				} catch(IllegalArgumentException e) {
				} catch (InvocationTargetException e) {
				} catch (IllegalAccessException e) {
				}
			}
		}
	}
	
	@Override
	public void onRecreate() {
	}

	@Override
	public void onResume() {
		// restore the view if it was open when the activity was destroyed
		if (needToReshow) {
			// Re-adds the same WebView with the stored geometry and settings.
			open();
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// The view is detached in every case, and needToReshow records whether it should come back
		// on the next resume.
		ActivityManager.getActivity().removeView(m_view);
		needToReshow = m_open;
	}
	
	/**
	 * Implemented in native code; called after each navigation with the new URL.
	 */
	public final native void onNavigate( String url );
	public final native void onNavigateError( int errorCode);
	public final native void onClose();
}
