// Stand-in for the game engine's native library, which is not in this project: the Robolectric
// shadows in this package answer the app's `native` methods. Each call is printed and recorded with
// its arguments; runs and tests read them here.
package standin.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeEngine {
	private static final List<Object[]> s_calls = new ArrayList<Object[]>();

	/** What notifyKeyboardInput answers: true closes the input bar. */
	public static volatile boolean keyboardInputAnswer = true;

	static synchronized void called(String name, Object... args) {
		System.out.println("[engine] " + name + Arrays.deepToString(args));
		Object[] call = new Object[args.length + 1];
		call[0] = name;
		System.arraycopy(args, 0, call, 1, args.length);
		s_calls.add(call);
	}

	/** The arguments of each call of name ("Class.method"), oldest first. */
	public static synchronized List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : s_calls) {
			if (call[0].equals(name)) {
				found.add(Arrays.copyOfRange(call, 1, call.length));
			}
		}
		return found;
	}

	/** The arguments of the latest call of name, or null when there was none. */
	public static synchronized Object[] last(String name) {
		List<Object[]> found = calls(name);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	public static synchronized void clear() {
		s_calls.clear();
		keyboardInputAnswer = true;
	}
}
