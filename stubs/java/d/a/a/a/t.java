// Stand-in for the billing library's product details request (obfuscated name d.a.a.a.t): no
// store; it describes each product asked about under the given type and answers the listener on
// the client's handler.
package d.a.a.a;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class t implements Callable<Void> {
    public final b_2 client;
    public final String type;
    public final List<o> products;
    public final i listener;

    public t(b_2 client, String type, List<o> products, i listener) {
        this.client = client;
        this.type = type;
        this.products = products;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        final ArrayList<SkuDetails> details = new ArrayList<>();
        for (o product : products) {
            // Every id asked about gets details holding only productId and type, with no price or
            // title; the store returns details only for the products it sells.
            details.add(new SkuDetails(new JSONObject().put("productId", product.a).put("type", type).toString()));
        }
        client.d().post(new Runnable() {
            @Override
            public void run() {
                listener.a(n.a, details);
            }
        });
        return null;
    }
}
