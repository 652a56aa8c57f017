package com.lorbeza.engine.application;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * Bottom dialog with a text field and send button. Native code receives each edit, each submission
 * and the height the bar takes on screen.
 */
public class NativeKeyboard {
	private boolean m_normalDismiss;
	/**
	 * Static, so only one dialog exists across instances. While it is non-null, show() does
	 * nothing.
	 */
	private static Dialog m_alertDialog = null;
	private EditText m_editText;
	private Button m_postText;
	private boolean m_disableListeners = false;
	
	/**
	 * Listeners go silent at once; the dialog itself is dismissed 100 ms later on the handler.
	 */
	public void hide()
	{
		// Disable all listeners ( keyboard will still be on screen)
		m_disableListeners = true;
		
		// hide keyboard soon
		Runnable r = new Runnable() {
			@Override
			public void run() {
				hideNow();
			}
		};
		Application.trace("Hide Native keyboard in 100ms");
		Application.getHandler().postDelayed(r, 100);
	}
	
	public void hideNow()
	{
		// Dismiss the keyboard dialog if shown
		if ( m_alertDialog != null)
		{
			// Marks the dismissal as expected so onDismiss does not report a cancel.
			m_normalDismiss = true;
			m_alertDialog.dismiss();
			m_alertDialog = null;
			// -1 tells native code the keyboard is hidden.
			notifyKeyboardHeightChange(-1);
		}
	}
	
	public void show(String buttonText) {
		Application.trace("NativeKeyboard.show() with buttonText %s", buttonText);
		GameActivity activity = ActivityManager.getActivity();
		Resources resources = activity.getResources();
		// A second show() while one is open only logs, and the new buttonText is not applied.
		if ( m_alertDialog == null)
		{
			// Re-enable listeners (they may have been disabled while the old keyboard was hiding)
			m_disableListeners = false;

			// Create keyboard dialog
			m_alertDialog = new Dialog(activity, resources.getIdentifier("myBackgroundStyle", "style", activity.getPackageName()));
			m_alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			m_alertDialog.setContentView(resources.getIdentifier("keyboard_bar", "layout", activity.getPackageName()));
			m_normalDismiss = false;
			
			
			// Configure keyboard window
			WindowManager.LayoutParams lp = m_alertDialog.getWindow().getAttributes();
			lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
			
			// Plain assignment replaces every window flag. NOT_TOUCH_MODAL lets touches outside
			// the bar reach the game window.
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			lp.verticalMargin = 0.0f;
			lp.horizontalMargin = 0.0f;
			
			m_alertDialog.getWindow().setAttributes(lp);
			
			// Explicit cancelation get canceled
			m_alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancel, for example the back key, reports the bar hidden and sends an empty,
					// non-post input.
					if ( !m_disableListeners )
					{
						m_alertDialog.dismiss();
						notifyKeyboardHeightChange(-1);
						notifyKeyboardInput(false, "");
						m_alertDialog = null;
					}	
				}});
			
			m_alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
					// A dialog that hideNow or cancel already let go is not the open one any more.
					if ( !m_normalDismiss && dialog == m_alertDialog )
					{
						// Abnormal dismiss (alt-f4 , etc...)
						if ( !m_disableListeners )
						{
							notifyKeyboardHeightChange(-1);
							notifyKeyboardInput(false, "");
							m_alertDialog = null;
						}
							
					}
					
				}});
			
			// Get notified of all keyboard change
			View rootView = m_alertDialog.getWindow().getDecorView().findViewById(android.R.id.content);
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
					if ( !m_disableListeners )
					{
						int[] locations = new int[2];
						View view = m_alertDialog.getWindow().getDecorView();
		                view.getLocationOnScreen(locations);
		                
		                // Return the percentage of the main view that the keyboard view takes in the whole screen size
		                int displayHeight = getDisplayHeight();
						// Fraction of the screen below the dialog top. Example: top at 1152 on a
						// 1920 px display gives 1 - 1152/1920 = 0.4.
						notifyKeyboardHeightChange(1.0f - (float)locations[1]/(float)displayHeight);
					}
				}});
			
			// Get resources
			int editID = resources.getIdentifier("etMessage", "id", activity.getPackageName());
			int postID = resources.getIdentifier("btSend", "id", activity.getPackageName());
			m_editText = (EditText)m_alertDialog.findViewById(editID);
			m_postText = (Button)m_alertDialog.findViewById(postID);
			

			// Attach close callback to the button
			m_postText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					// After hide(), a tap closes the bar at once instead of posting.
					if ( m_disableListeners )
					{
						hideNow();
					}
					else
					{
						String inputText = m_editText.getText().toString();
						// The field is cleared before native code gets the text. A true return
						// closes the bar; false keeps it open for more input.
						m_editText.setText("");
						
						// Pass data to native and keep popup open
						boolean dismissAfterInput = notifyKeyboardInput(true, inputText);
						if ( dismissAfterInput )
						{
							hideNow();
						}
					}
					
					
				}
				
			});

			// Attach InputFilter
			InputFilter cbfilter = new InputFilter() {
			    @Override
			    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)  {
			    	if ( m_disableListeners )
			    	{
			    		// While hiding, every edit is dropped.
			    		return "";
			    	}
			    	
			    	// Native code returns the text to insert for dest[dstart, dend). Spans are
			    	// copied only up to the shorter of that text's length and end.
			    	String textAdjusted = notifyKeyboardTextChange(dest.toString(), dstart, dend, source.toString());
			    	
			    	if (source instanceof Spanned) {

			    		SpannableString string = new SpannableString(textAdjusted);
			    		TextUtils.copySpansFrom(
			                    (Spanned) source,
			                    start,
			                    Math.min(textAdjusted.length(), end),
			                    null,
			                    string,
			                    0);
			    		return string;

			    	} else {
			    		return textAdjusted;
			    	}
			    	

			    }
			};
			m_editText.setFilters(new InputFilter[] { cbfilter });
			
			m_postText.setText(buttonText);

			// Show keyboard
			m_alertDialog.show();
			// Focus the field so typing goes to it.
			m_editText.requestFocus();

		}
	}
	
	/**
	 * Get the display height in pixels
	 * @return Display height
	 */
	private int getDisplayHeight()
	{
		GameActivity activity = ActivityManager.getActivity();
		DisplayMetrics metrics = new DisplayMetrics();
		
		// getRealMetrics, API 17 and up, includes the system bars; the fallback getMetrics may
		// report a smaller height.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
		    activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		}
		else
		{
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		
		return metrics.heightPixels;
	}
	
	public void setText(String text)
	{
		if ( m_editText != null )
		{
			m_editText.setText(text);
		}
	}
	
	public String getText()
	{
		// Empty before the first show().
		return m_editText != null ? m_editText.getText().toString() : "";
	}
	
	// JNI: NDK function "notifyKeyboardInput"
	public native boolean notifyKeyboardInput(boolean postMode, String text);
	
	// JNI: NDK function "notifyKeyboardTextChange" (return the real text string)
	public native String notifyKeyboardTextChange(String input, int start, int end, String replacement);
	
	// JNI: NDK function "notifyKeyboardHeightChange" (value : [> 0.0] when present, [-1.0] when hidden)
	public native void notifyKeyboardHeightChange(float value);
}
