/*
 * Stands in for com.pinterest.android.pdk.PDKPin of the Pinterest SDK (PDK): a pin as the local
 * Pinterest replacement returned it.
 */
package com.pinterest.android.pdk;

import org.json.JSONObject;

public class PDKPin {

    private final JSONObject json;

    PDKPin(JSONObject json) {
        this.json = json;
    }

    public String getUid() {
        return json.optString("id", null);
    }
}
