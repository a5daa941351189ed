/*
 * Stand-in for the store billing client's Purchase: one completed purchase as the store's purchase
 * screen reports it (a JSON object with orderId, productId, purchaseTime, purchaseToken,
 * developerPayload).
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    String mItemType;
    String mOrderId;
    String mSku;
    long mPurchaseTime;
    String mToken;
    String mDeveloperPayload;
    String mOriginalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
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
