// Stand-in for Tapjoy's error: why a placement's content request failed (see TJPlacement).
package com.tapjoy;

public class TJError {
	public final String message;

	public TJError(String message) {
		this.message = message;
	}
}
