/*
 * Waits for the billing client to report ready with code 0, then queries details for the single
 * in-app product "20180527prayertime". When that product comes back, it launches the purchase flow
 * on the activity held by the shared PurchaseUpdateListener. The launch result code replaces any
 * earlier value in PrayerTimes.shared.retryCount and in the PURCHASE_STATUS setting. The outcome
 * of the purchase itself arrives later through PurchaseUpdateListener.b. The fetcher relies on
 * purchaseListener.billingClient already being set.
 */
package app.billing;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import d.a.a.a.b_2;
import d.a.a.a.c_2;
import d.a.a.a.d_2;
import d.a.a.a.e;
import d.a.a.a.i;
import d.a.a.a.n;
import d.a.a.a.o;
import d.a.a.a.t;
import d.a.a.a.w;

import app.ads.PrayerTimes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkuDetailsFetcher implements c_2 {

    public final PurchaseUpdateListener purchaseListener;

    public SkuDetailsFetcher(PurchaseUpdateListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    @Override
    public void a(e result) {
        // Any other ready result is ignored, so neither the query nor the purchase runs.
        if (result.a == 0) {// The billing client is ready.
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("20180527prayertime");
            // The validation loop below iterates over this copy.
            ArrayList<String> skusList = new ArrayList<>(skuList);

            d.a.a.a.a billingClient = purchaseListener.billingClient;i listener = new i() {
                    @Override
                    public void a(e billingResult, List<SkuDetails> skuDetailsList) {
                        String message = "onSkuDetailsResponse(): " + billingResult.a + "; " + skuDetailsList;
                        // Process the result.
                        if (billingResult.a == 0 && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.a();
                                if ("20180527prayertime".equals(sku)) {
                                    int resultCode = billingResult.a;
                                    if (resultCode == 0) {
                                        try {
                                            d_2.a builder = new d_2.a();
                                            ArrayList<SkuDetails> params = new ArrayList<>();
                                            params.add(skuDetails);builder.a = params;
                                            d_2 purchaseParams = builder.a();
                                            e purchaseResult = purchaseListener.billingClient.a(purchaseListener.activity, purchaseParams);
                                            /* Store the launch result as the purchase status. */
                                            PrayerTimes.shared.retryCount = purchaseResult.a;
                                            // PurchaseUpdateListener's constructor reads this
                                            // setting, so any stored launch code other than 7
                                            // leaves daltaraEnabled true the next time it is
                                            // built.
                                            PrayerTimes.shared.updateSetting(purchaseListener.activity, 0, "PURCHASE_STATUS", "" + PrayerTimes.shared.retryCount);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // Stopping at the first matching product means the flow
                                    // launches at most once per response.
                                    break;
                                }
                            }
                        }
                    }
                };
            b_2 client = (b_2) billingClient;
            e err;
            // When client.b() is false, n.j is passed to the listener with a null list, and the
            // listener then does nothing because it acts only on code 0 with a non-null list.
            if (!client.b()) {err = n.j;
            } else {if (TextUtils.isEmpty("inapp")) {d.c.b.a.e.e.a.f("BillingClient", "Please fix the input params. SKU type can't be empty.");err = n.e;
                } else {ArrayList arrayList = new ArrayList();
                    Iterator it = skusList.iterator();
                    while (it.hasNext()) {
                        String next = (String) it.next();
                        // An empty SKU throws instead of being reported; the only SKU here is a
                        // non-empty literal.
                        if (TextUtils.isEmpty(next)) {
                            throw new IllegalArgumentException("SKU must be set.");
                        }
                        arrayList.add(new o(next));
                    }
                    // A non-null return means the listener will be called later. Otherwise
                    // client.f() is reported with a null list, and nothing is launched.
                    if (client.g(new t(client, "inapp", arrayList, listener), 30000L, new w(listener), client.d()) != null) {
                        return;
                    }
                    err = client.f();
                }
            }
            listener.a(err, null);
        }
    }

}
