// Stand-in for the billing library's product details listener (obfuscated name d.a.a.a.i): no
// store; told the result of a details query and the details found.
package d.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface i {
    void a(e result, List<SkuDetails> details);
}
