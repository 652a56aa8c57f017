// Stand-in for the game engine's native library (see NativeEngine): answers TapjoyManager's natives.
package standin.engine;

import com.lorbeza.framework.tapjoy.TapjoyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TapjoyManager.class)
public class ShadowTapjoyManager {
	@Implementation
	protected static void onInAppPromotionClicked(String placementName, String productId) {
		NativeEngine.called("TapjoyManager.onInAppPromotionClicked", placementName, productId);
	}

	@Implementation
	protected static void onRewardRequest(String placementName, String rewardId, int quantity) {
		NativeEngine.called("TapjoyManager.onRewardRequest", placementName, rewardId, quantity);
	}

	@Implementation
	protected static void onPlacementWillShow() {
		NativeEngine.called("TapjoyManager.onPlacementWillShow");
	}

	@Implementation
	protected static void onPlacementClosed(boolean completed) {
		NativeEngine.called("TapjoyManager.onPlacementClosed", completed);
	}

	@Implementation
	protected static void onPlacementCached(String placementName, boolean value) {
		NativeEngine.called("TapjoyManager.onPlacementCached", placementName, value);
	}

	@Implementation
	protected static void onPlacementError() {
		NativeEngine.called("TapjoyManager.onPlacementError");
	}

	@Implementation
	protected static void onConnection(boolean value) {
		NativeEngine.called("TapjoyManager.onConnection", value);
	}
}
