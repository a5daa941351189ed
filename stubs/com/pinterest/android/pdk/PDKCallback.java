/*
 * Stands in for com.pinterest.android.pdk.PDKCallback of the Pinterest SDK (PDK): receives the answer
 * of one PDKClient request on the main thread.
 */
package com.pinterest.android.pdk;

public abstract class PDKCallback {

    public abstract void onSuccess(PDKResponse response);

    public abstract void onFailure(PDKException exception);
}
