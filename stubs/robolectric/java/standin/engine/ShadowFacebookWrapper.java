package standin.engine;

import com.lorbeza.framework.facebook.FacebookWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: FacebookWrapper's natives; the Graph API version path is the engine's. */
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
