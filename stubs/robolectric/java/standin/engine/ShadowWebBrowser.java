// Stand-in for the game engine's native library (see NativeEngine): answers WebBrowser's natives.
package standin.engine;

import com.lorbeza.engine.application.WebBrowser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebBrowser.class)
public class ShadowWebBrowser {
	@Implementation
	protected void onNavigate(String url) {
		NativeEngine.called("WebBrowser.onNavigate", url);
	}

	@Implementation
	protected void onNavigateError(int errorCode) {
		NativeEngine.called("WebBrowser.onNavigateError", errorCode);
	}

	@Implementation
	protected void onClose() {
		NativeEngine.called("WebBrowser.onClose");
	}
}
