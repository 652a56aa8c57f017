package com.lorbeza.framework.store.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service gives them in DETAILS_LIST.
 */
public class SkuDetails {
	private final String m_sku;
	private final String m_title;
	private final String m_description;
	private final long m_priceAmountMicros;
	private final String m_price;
	private final String m_priceCurrencyCode;

	public SkuDetails(String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		m_sku = details.getString("productId");
		m_title = details.optString("title");
		m_description = details.optString("description");
		m_priceAmountMicros = details.optLong("price_amount_micros");
		m_price = details.optString("price");
		m_priceCurrencyCode = details.optString("price_currency_code");
	}

	public String getSku() {
		return m_sku;
	}

	public String getTitle() {
		return m_title;
	}

	public String getDescription() {
		return m_description;
	}

	/** The price in millionths of the currency unit: 1990000 is 1.99. */
	public long getPriceAmountMicros() {
		return m_priceAmountMicros;
	}

	/** The price formatted for display, with its currency. */
	public String getPrice() {
		return m_price;
	}

	public String getPriceCurrencyCode() {
		return m_priceCurrencyCode;
	}
}
