// Stand-in for the game engine's native library (see NativeEngine): answers FacebookWrapper's natives.
package standin.engine;

import com.lorbeza.framework.facebook.FacebookWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookWrapper.class)
public class ShadowFacebookWrapper {
	@Implementation
	protected void onFacebookAuthorizeComplete(String accessToken, String error) {
		NativeEngine.called("FacebookWrapper.onFacebookAuthorizeComplete", accessToken, error);
	}

	@Implementation
	protected void onFacebookRequestComplete(int requestId, String requestResult) {
		NativeEngine.called("FacebookWrapper.onFacebookRequestComplete", requestId, requestResult);
	}

	@Implementation
	protected void onFacebookNewPermissionComplete(int requestId, String[] permissions) {
		NativeEngine.called("FacebookWrapper.onFacebookNewPermissionComplete", requestId, permissions);
	}

	@Implementation
	protected String getFacebookVersion() {
		return "/v2.8/";
	}
}
