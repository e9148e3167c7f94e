package net.calretor.framework.billing.util;

/**
 * One item the user owns or has just bought.
 */
public class Purchase {
	String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
