// Stand-in for the billing library's product details: no store; built from the product's JSON,
// a() gives its product id.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String a() {
        return json.optString("productId");
    }
}
