/*
 * True for a null or zero-length string; whitespace counts as content.
 */
package com.lorbeza.engine.application;

public class StringUtils {
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
