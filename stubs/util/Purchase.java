/*
 * Stand-in for the store billing client's Purchase: one completed purchase as the store's purchase
 * screen reports it (a JSON object with orderId, productId and purchaseToken).
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    String mOrderId;
    String mSku;
    String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
