/*
 * Stand-in for the store's in-app billing client (IabHelper): setup, price query and purchase flow.
 * There is no store app here. Its in-process replacement lists the SKUs and prices of
 * stubs/util/catalogue.properties, and its purchase screen answers unpaid: every purchase flow ends
 * without a purchase ("User canceled."). Only a test's own call to test_pay_next_purchase() makes
 * the next purchase flow complete with a purchase; the app never calls it. Listeners are called on
 * the main thread.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static final String ITEM_TYPE_INAPP = "inapp";

    // Extras of the purchase screen's answer
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static final String CATALOGUE = "catalogue.properties";

    private static volatile boolean pay_next_purchase = false;

    // The app's key for the store's purchase signatures; this store does not sign its answers.
    String mSignatureBase64;
    boolean mSetupDone = false;
    boolean mDisposed = false;
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    // The purchase flow in progress
    int mRequestCode;
    String mPurchasingSku;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    /** For tests only: the store's purchase screen takes payment for the next purchase flow. */
    public static void test_pay_next_purchase() {
        pay_next_purchase = true;
    }

    /** Connects to the store; the listener hears the outcome later, on the main thread. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult result;
        if (IabHelper.class.getResource(CATALOGUE) != null) {
            mSetupDone = true;
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed && listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    /** Queries the store on a background thread for the details of moreSkus (when querySkuDetails). */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Inventory inv = null;
                if (!mSetupDone) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB helper is not set up.");
                } else {
                    try {
                        inv = queryInventory(querySkuDetails, moreSkus);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                    } catch (IOException e) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e.getMessage());
                    }
                }
                final IabResult result_f = result;
                final Inventory inv_f = inv;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(result_f, inv_f);
                        }
                    }
                });
            }
        }, "iab-query").start();
    }

    /**
     * Opens the store's purchase screen for an in-app SKU. The screen's answer comes back through
     * handleActivityResult, which the activity's onActivityResult passes it to; here, with no store
     * app, it is handed there directly on the main thread.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB helper is not set up."), null);
            }
            return;
        }
        boolean listed;
        try {
            listed = load_catalogue().getProperty(sku + ".price_amount_micros") != null;
        } catch (IOException e) {
            listed = false;
        }
        if (!listed) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Unable to buy item: " + sku), null);
            }
            return;
        }
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchaseListener = listener;

        final Intent answer = new Intent();
        final int resultCode;
        if (pay_next_purchase) {
            pay_next_purchase = false;
            JSONObject data = new JSONObject();
            try {
                data.put("orderId", "GPA." + UUID.randomUUID().toString());
                data.put("productId", sku);
                data.put("purchaseToken", UUID.randomUUID().toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            answer.putExtra(RESPONSE_INAPP_PURCHASE_DATA, data.toString());
            resultCode = Activity.RESULT_OK;
        } else {
            answer.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            resultCode = Activity.RESULT_CANCELED;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    handleActivityResult(requestCode, resultCode, answer);
                }
            }
        });
    }

    /**
     * Takes the purchase screen's answer. Returns false when the result is not the purchase flow's
     * (another request code), so the activity handles it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        int responseCode = data == null ? BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                if (purchase.getSku().equals(mPurchasingSku)) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                    return true;
                }
            } catch (JSONException e) {
                // answered below as a failed purchase
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(responseCode == BILLING_RESPONSE_RESULT_OK
                    ? BILLING_RESPONSE_RESULT_ERROR : responseCode, "Problem purchasing item."), null);
        }
        return true;
    }

    /** Disconnects from the store; no listener is called after this. */
    public void dispose() {
        mDisposed = true;
        mSetupDone = false;
        mPurchaseListener = null;
    }

    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IOException {
        Inventory inv = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            Properties catalogue = load_catalogue();
            for (String sku : moreSkus) {
                String micros = catalogue.getProperty(sku + ".price_amount_micros");
                // SKUs the store does not list are left out, as the store does
                if (micros != null) {
                    inv.addSkuDetails(new SkuDetails(sku, Long.parseLong(micros.trim()),
                            catalogue.getProperty(sku + ".price_currency_code", "").trim()));
                }
            }
        }
        return inv;
    }

    private static Properties load_catalogue() throws IOException {
        InputStream in = IabHelper.class.getResourceAsStream(CATALOGUE);
        if (in == null) {
            throw new IOException("store catalogue not found");
        }
        try {
            Properties catalogue = new Properties();
            catalogue.load(in);
            return catalogue;
        } finally {
            in.close();
        }
    }
}
