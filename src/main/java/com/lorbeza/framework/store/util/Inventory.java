package com.lorbeza.framework.store.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the player owns, by product id, as an inventory query found them.
 */
public class Inventory {
	private final Map<String, Purchase> m_purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		m_purchases.put(purchase.getSku(), purchase);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(m_purchases.keySet());
	}

	public Purchase getPurchase(String sku) {
		return m_purchases.get(sku);
	}
}
