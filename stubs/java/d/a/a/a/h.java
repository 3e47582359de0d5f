// Stand-in for the billing library's purchases-updated listener (obfuscated name d.a.a.a.h): no
// store; told how a purchase flow ended and the purchases it made.
package d.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h {
    void b(e result, List<Purchase> purchases);
}
