package com.lorbeza.framework.store;

/**
 * A product of the store's catalogue as native code reads it, filled from the store's details.
 */
public class Product {
    public enum BillingType {
        MANAGED
    }

    public String m_uid;
    public String m_name;
    public String m_description;
    public double m_cost;
    public String m_formattedCost;
    public String m_currencyCode;
    public BillingType m_billingType;
}
