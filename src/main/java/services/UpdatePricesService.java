/*
 * Fetches current Google Play prices for six premium and VIP subscription plans and stores
 * per-month prices for the plan screen. Each intent creates a fresh IabHelper and starts its
 * asynchronous setup. When setup succeeds, the inventory query is posted to the main-thread
 * handler. The query listener converts each plan's price from micros to a per-month string with
 * two decimals. It saves the six prices with one currency code in SharedPrefManagerNew, then sends
 * the local broadcast "intent_open_plans". If setup or the query fails, the failure is only logged
 * and nothing is stored or broadcast.
 */
package services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import java.util.Arrays;

import util.IabHelper;
import util.IabResult;
import util.Inventory;

public class UpdatePricesService extends IntentService {

    Context context;
    private static final String TAG = "INAPPBILLING";

    public Handler mHandler;
    String base64EncodedPublicKey;

    /**
     * Play billing reports prices in micros, millionths of a currency unit, so dividing by this
     * yields the unit price.
     */
    int million = 1000000;

    public UpdatePricesService() {
        super("UpdatePricesService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        base64EncodedPublicKey = context.getResources().getString(R.string.gbk);
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Each intent replaces the field with a new helper. Setup finishes asynchronously, so the
        // rest of the work happens in callbacks after onHandleIntent has returned.
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");

                    //set up plans for query
                    final String[] moreSkus = {"com.premium.12months", "com.premium.3months", "com.premium.1month",
                            "com.vip.12months", "com.vip.3_months", "com.vip.1month"};

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The handler was created in onCreate, so the query is started from
                            // the main thread's looper.
                            mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), mQueryFinishedListener);
                        }
                    });
                }
            }
        });
    }

    IabHelper mHelper;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.v("Menu", "RESULT FALIURE");
            } else {

                String currency_code;
                long price_premium_12month_micro;
                String final_price_premium_12;
                long price_premium_3month_micro;
                String final_price_premium_3;
                long price_premium_1month_micro;
                String final_price_premium_1;
                long price_vip_12month_micro;
                String final_price_vip_12;
                long price_vip_3month_micro;
                String final_price_vip_3;
                long price_vip_1month_micro;
                String final_price_vip_1;

                // The currency of the premium 12-month plan is stored as the currency for all six
                // prices.
                currency_code = inventory.getSkuDetails("com.premium.12months").getPriceCurrencyCode();

                price_premium_12month_micro = inventory.getSkuDetails("com.premium.12months").getPriceAmountMicros();
                // Worked example: 59990000 micros / 1000000 = 59.99, and 59.99 / 12 = 4.99916…,
                // which formats as "5.00". String.format uses the default locale, so the decimal
                // separator may be a comma.
                final_price_premium_12 = String.format("%.2f", ((double) price_premium_12month_micro / million) / 12);
                Log.i(TAG, "final_price_premium_12: " + final_price_premium_12);

                price_premium_3month_micro = inventory.getSkuDetails("com.premium.3months").getPriceAmountMicros();
                final_price_premium_3 = String.format("%.2f", ((double) price_premium_3month_micro / million) / 3);
                Log.i(TAG, "final_price_premium_3: " + final_price_premium_3);

                price_premium_1month_micro = inventory.getSkuDetails("com.premium.1month").getPriceAmountMicros();
                // One-month plans are already monthly, so their price is not divided.
                final_price_premium_1 = String.format("%.2f", ((double) price_premium_1month_micro / million));
                Log.i(TAG, "final_price_premium_1: " + final_price_premium_1);

                price_vip_12month_micro = inventory.getSkuDetails("com.vip.12months").getPriceAmountMicros();
                final_price_vip_12 = String.format("%.2f", ((double) price_vip_12month_micro / million) / 12);
                Log.i(TAG, "final_price_vip_12: " + final_price_vip_12);

                price_vip_3month_micro = inventory.getSkuDetails("com.vip.3_months").getPriceAmountMicros();
                final_price_vip_3 = String.format("%.2f", ((double) price_vip_3month_micro / million) / 3);
                Log.i(TAG, "final_price_vip_3: " + final_price_vip_3);

                price_vip_1month_micro = inventory.getSkuDetails("com.vip.1month").getPriceAmountMicros();
                final_price_vip_1 = String.format("%.2f", ((double) price_vip_1month_micro / million));
                Log.i(TAG, "final_price_vip_1: " + final_price_vip_1);

                // setPrices takes the 1-month, 3-month and 12-month prices in that order for each
                // tier, the reverse of the order computed above.
                SharedPrefManagerNew.getInstance(context)
                        .setPrices(final_price_premium_1, final_price_premium_3, final_price_premium_12,
                                final_price_vip_1, final_price_vip_3, final_price_vip_12, currency_code);

                // The broadcast is sent only after every price is stored, so receivers can read
                // the new values straight away.
                sendBroadcast();
            }
        }
    };

    private void sendBroadcast() {
        Intent i = new Intent("intent_open_plans");
        // The broadcast is local, so it reaches only receivers registered with
        // LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
