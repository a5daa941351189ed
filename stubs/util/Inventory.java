/*
 * Stand-in for the store billing client's Inventory: the SKU details an inventory query found in
 * the stand-in store's catalogue.
 */
package util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    Inventory() {
    }

    /** The details of a queried SKU, or null when the store does not list it. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }
}
