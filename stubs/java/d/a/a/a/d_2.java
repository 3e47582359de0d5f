// Stand-in for the billing library's purchase flow parameters and their builder (obfuscated names
// d.a.a.a.d_2, d_2.a): no store; the products to buy.
package d.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class d_2 {
    public final ArrayList<SkuDetails> a;

    public d_2(ArrayList<SkuDetails> a) {
        this.a = a;
    }

    public static class a {
        public ArrayList<SkuDetails> a;

        public d_2 a() {
            return new d_2(a);
        }
    }
}
