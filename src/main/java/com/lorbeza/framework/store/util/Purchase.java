package com.lorbeza.framework.store.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service gave it: its JSON and that JSON's signature.
 */
public class Purchase {
	private final String m_json;
	private final String m_signature;
	private final String m_sku;
	private final String m_token;
	private final String m_orderId;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(json);
		m_json = json;
		m_signature = signature;
		m_sku = purchase.getString("productId");
		m_token = purchase.optString("purchaseToken");
		m_orderId = purchase.optString("orderId");
	}

	public String getSku() {
		return m_sku;
	}

	/** Empty when the service gave none. */
	public String getToken() {
		return m_token;
	}

	/** Empty when the service gave none. */
	public String getOrderId() {
		return m_orderId;
	}

	public String getOriginalJson() {
		return m_json;
	}

	public String getSignature() {
		return m_signature;
	}
}
