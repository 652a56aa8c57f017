// Stand-in for the game engine's native library (see NativeEngine): answers Store's natives.
package standin.engine;

import com.lorbeza.framework.store.Store;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Store.class)
public class ShadowStore extends ShadowStoreBase {
	@Implementation
	protected void onSetupComplete(boolean state) {
		NativeEngine.called("Store.onSetupComplete", state);
	}
}
