// Stand-in for Tapjoy's connect listener (see Tapjoy.connect): hears whether the connect succeeded.
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
