// Stand-in for the game engine's native library (see NativeEngine): answers NativeKeyboard's natives.
package standin.engine;

import com.lorbeza.engine.application.NativeKeyboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeKeyboard.class)
public class ShadowNativeKeyboard {
	@Implementation
	protected boolean notifyKeyboardInput(boolean postMode, String text) {
		NativeEngine.called("NativeKeyboard.notifyKeyboardInput", postMode, text);
		return NativeEngine.keyboardInputAnswer;
	}

	@Implementation
	protected String notifyKeyboardTextChange(String input, int start, int end, String replacement) {
		NativeEngine.called("NativeKeyboard.notifyKeyboardTextChange", input, start, end, replacement);
		return replacement;
	}

	@Implementation
	protected void notifyKeyboardHeightChange(float value) {
		NativeEngine.called("NativeKeyboard.notifyKeyboardHeightChange", value);
	}
}
