// Stand-in for the in-app billing sample's Inventory (Google's TrivialDrive helper, not served):
// the purchases owned, by SKU.
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
