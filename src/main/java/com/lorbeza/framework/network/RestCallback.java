/*
 * Receives a finished request's result, on the request's own thread.
 */
package com.lorbeza.framework.network;

public interface RestCallback {
	void onFinished(RestResult result);
}
