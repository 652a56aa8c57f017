// Stand-in for the game engine's native library (see NativeEngine): answers LocationWrapper's natives.
package standin.engine;

import com.lorbeza.framework.location.LocationWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationWrapper.class)
public class ShadowLocationWrapper {
	@Implementation
	protected void onLocationFound(String longitude, String latitude) {
		NativeEngine.called("LocationWrapper.onLocationFound", longitude, latitude);
	}

	@Implementation
	protected void onLocationNotFound() {
		NativeEngine.called("LocationWrapper.onLocationNotFound");
	}
}
