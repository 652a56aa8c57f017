/*
 * Holds an advertising ID and whether ad tracking is allowed.
 */
package com.lorbeza.engine.application;

public class AdInformations {
	public boolean adTracking;
	public String id;
}
