package com.obtazo.curry.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases owned by the user, as read from the billing service by
 * {@link IabHelper#queryInventory}, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchaseMap = new HashMap<>();

	Inventory() {
	}

	/** The purchase of sku, or null when the user does not own it. */
	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<>(purchaseMap.values());
	}

	void addPurchase(Purchase p) {
		purchaseMap.put(p.getSku(), p);
	}
}
