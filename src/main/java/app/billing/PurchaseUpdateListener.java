/*
 * Handles purchase updates from the billing client. For each purchase that is not pending, it
 * sends an acknowledgement request. When that request succeeds, or when an update arrives with
 * response code 7, it stores 7 under the PURCHASE_STATUS setting and calls
 * activity.updateAdVisibility(). The constructor reads that stored status back into
 * PrayerTimes.shared.retryCount, and daltaraEnabled stays true only while the value is not 7.
 * billingClient is public and is never assigned here, so it must be set before handlePurchase
 * runs, where it is cast to b_2.
 */
package app.billing;

import com.android.billingclient.api.Purchase;
import com.alrorex.prayertime.CalendarActivity;

import app.ads.PrayerTimes;

import d.a.a.a.b_2;
import d.a.a.a.e;
import d.a.a.a.f;
import d.a.a.a.g;
import d.a.a.a.h;
import d.a.a.a.n;
import d.a.a.a.r;
import d.a.a.a.v;

import java.util.List;

public class PurchaseUpdateListener implements h {
    public CalendarActivity activity;
    public d.a.a.a.a billingClient;

    public PurchaseUpdateListener(CalendarActivity activity) {
        this.activity = activity;
        try {
            // A missing or non-numeric setting throws here and the exception is swallowed, so
            // retryCount and daltaraEnabled keep their previous values.
            PrayerTimes.shared.retryCount = Integer.parseInt(PrayerTimes.shared.getSetting(activity, "PURCHASE_STATUS"));
            PrayerTimes.shared.daltaraEnabled = PrayerTimes.shared.retryCount != 7;
        } catch (Exception ignored) {
        }
    }

    public final void handlePurchase(Purchase purchase) {
        /* A raw purchase state of 4 is a pending purchase. */
        boolean isPurchased = purchase.c.optInt("purchaseState", 1) != 4;
        if (isPurchased) {
            // The token is read from the "token" key first, with "purchaseToken" as the fallback.
            String purchaseToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
            if (purchaseToken == null) {throw new IllegalArgumentException("Purchase token must be set");
            }
            f acknowledgePurchaseParams = new f();
            acknowledgePurchaseParams.a = purchaseToken;
            g listener = new g() {
                public void a(e billingResult, String purchaseToken) {
                    if (billingResult.a == 0) {
                        /* Purchase acknowledged. */
                        PrayerTimes.shared.retryCount = 7;
                        PrayerTimes.shared.updateSetting(activity, 0, "PURCHASE_STATUS", "" + PrayerTimes.shared.retryCount);
                        activity.updateAdVisibility();
                    } else {
                        billingResult.toString();
                    }
                }
            };
            b_2 client = (b_2) billingClient;
            e result;
            // When client.b() is false, n.j goes straight to the listener and no request is sent.
            // When g(...) returns non-null, the listener is called later. Otherwise client.f() is
            // reported at once through the same listener.
            if (!client.b()) {result = n.j;
            } else {if (client.g(new r(client, acknowledgePurchaseParams, listener), 30000L, new v(listener, acknowledgePurchaseParams), client.d()) != null) {
                    return;
                }
                result = client.f();
            }
            listener.a(result, acknowledgePurchaseParams.a);
        }
    }

    @Override
    public void b(e billingResult, List<Purchase> purchases) {
        try {
            if (billingResult.a == 0) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                        // The loop breaks once retryCount is 7, which is already true if the
                        // constructor loaded 7. An acknowledgement whose listener runs later does
                        // not stop the loop.
                        if (PrayerTimes.shared.retryCount == 7) {
                            break;
                        }
                    }
                }
            } else {
                if (billingResult.a == 1) {
                    /* User canceled. */
                } else {
                    billingResult.toString();
                    // Code 7 is handled like a successful acknowledgement: status 7 is stored and
                    // ad visibility is refreshed.
                    if (billingResult.a == 7) {
                        PrayerTimes.shared.retryCount = 7;
                        PrayerTimes.shared.updateSetting(activity, 0, "PURCHASE_STATUS", "" + PrayerTimes.shared.retryCount);
                        activity.updateAdVisibility();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
