// Stand-in for the billing library's purchase: no store, so the stand-in client never makes one;
// `c` holds the purchase's JSON (purchaseState, purchaseToken, ...).
package com.android.billingclient.api;

import org.json.JSONObject;

public class Purchase {
    public JSONObject c;
}
