package com.lorbeza.framework.network;

/**
 * An HTTP answer: its status (0 when the server could not be reached) and its body.
 */
public class RestResult {
	public int httpStatus;
	public String content;
}
