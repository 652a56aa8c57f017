package com.lorbeza.framework.store.util;

/**
 * Hears of each successful store purchase (see IabHelper.addPurchaseListener).
 */
public interface IPurchaseListener {
	class PurchaseArgs {
		/** The product's details JSON, as the store gave it. */
		public String response;
		/** The purchase JSON. */
		public String purchaseData;
		/** The purchase JSON's signature. */
		public String dataSignature;
	}

	void onPurchaseSuccess(PurchaseArgs args);
}
