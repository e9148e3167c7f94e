package net.calretor.framework.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, keyed by SKU, as the billing service reported them.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
