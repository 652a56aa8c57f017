package com.lorbeza.framework.store.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of Google Play's in-app billing service (API version 3).
 * (Work in progress: the store issue fills in the rest.)
 */
public class IabHelper {
	private static final List<IPurchaseListener> s_purchaseListeners = new CopyOnWriteArrayList<IPurchaseListener>();

	/**
	 * Each listener hears of every successful purchase, whichever helper made it.
	 */
	public static void addPurchaseListener(IPurchaseListener listener) {
		s_purchaseListeners.add(listener);
	}
}
