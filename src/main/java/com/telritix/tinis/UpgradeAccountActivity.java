/*
 * Runs the in-app purchase of a plan through to its record on the server. onCreate adds the plans
 * fragment once and starts IabHelper setup. While the screen is resumed, mBillingReceiver turns
 * each "intent_billing" broadcast into a purchase flow. The store's answer comes back through
 * onActivityResult to the helper, which calls mPurchaseFinishedListener; on success,
 * record_purchase sends user, SKU, order id and token to the server. onDestroy disposes the helper
 * and nulls it, which the null checks in the receiver and onActivityResult rely on.
 */
package com.telritix.tinis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import fragments.FragmentVIPPlan;

import helper.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;
import util.Purchase;

/**
 * Plans screen: shows FragmentVIPPlan with the stored prices. A plan button's local
 * "intent_billing" broadcast (extra "key_sku_id") starts that SKU's purchase flow; a completed
 * purchase is recorded with the app's server and sets PurchaseInitiated, so MainActivity re-checks
 * the plan when it resumes.
 */
public class UpgradeAccountActivity extends AppCompatActivity {

    private static final String TAG = "INAPPBILLING";
    /**
     * Request code the purchase flow is launched with, so its result comes back through
     * onActivityResult.
     */
    static final int RC_REQUEST = 10001;

    IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_account);
        setTitle(R.string.title_plans);

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_plans, FragmentVIPPlan.newInstance("", ""))
                    .commit();
        }

        mHelper = new IabHelper(this, getResources().getString(R.string.gbk));
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged and mHelper stays set, so a plan button still
                // reaches launchPurchaseFlow.
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the plans screen in front starts a purchase for a plan button.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBillingReceiver, new IntentFilter("intent_billing"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is attached once per visible
        // period and never left registered after the screen leaves the front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBillingReceiver);
    }

    private BroadcastReceiver mBillingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sku_id = intent.getStringExtra("key_sku_id");
            if (mHelper != null) {
                // The logged-in user's id goes in as the flow's extra data, tying the order to
                // that user.
                mHelper.launchPurchaseFlow(UpgradeAccountActivity.this, sku_id, RC_REQUEST, mPurchaseFinishedListener,
                        SharedPrefManagerNew.getInstance(getApplicationContext()).getUserLoggedInID());
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A cancelled or failed purchase stops here with a toast; purchase is read only after
            // this check.
            if (result.isFailure()) {
                Log.d(TAG, "Purchase not completed: " + result);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.purchase_not_completed), Toast.LENGTH_SHORT).show();
                return;
            }
            String user_id = SharedPrefManagerNew.getInstance(getApplicationContext()).getUserLoggedInID();
            // The user id is read again from preferences at this point, and the server call runs
            // on a background task.
            new record_purchase(user_id, purchase.getSku(), purchase.getOrderId(), purchase.getToken()).execute();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store's purchase screen answers here; the helper takes its own request code.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Results the helper does not claim, and any after disposal, get the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            // Releases the helper's connection to the store.
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Tells the app's server about a completed purchase. Only when the server has recorded it is
     * PurchaseInitiated set, and this screen closes.
     */
    private class record_purchase extends AsyncTask<String, String, JSONObject> {

        String user_id, sku_id, order_id, purchase_token;

        public record_purchase(String user_id, String sku_id, String order_id, String purchase_token) {
            this.user_id = user_id;
            this.sku_id = sku_id;
            this.order_id = order_id;
            this.purchase_token = purchase_token;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            UserFunctions userFunction = new UserFunctions();
            // Network request off the main thread; its JSON answer goes to onPostExecute.
            return userFunction.record_purchase(user_id, sku_id, order_id, purchase_token);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Success needs a non-null "success" field whose text is "true" in any case, such
                // as "TRUE"; anything else, or a JSONException, falls through to the not-recorded
                // toast and leaves the screen open.
                if (json.isNull("success") == false && json.getString("success").equalsIgnoreCase("true")) {
                    SharedPrefManagerNew.getInstance(getApplicationContext()).setPurchaseInitiated(true);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.purchase_recorded), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.purchase_not_recorded), Toast.LENGTH_LONG).show();
        }
    }
}
