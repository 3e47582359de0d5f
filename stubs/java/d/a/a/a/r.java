// Stand-in for the billing library's acknowledge request (obfuscated name d.a.a.a.r): no store;
// the stand-in never sold anything, so no token is owned, and it answers so on the client's
// handler.
package d.a.a.a;

import java.util.concurrent.Callable;

public class r implements Callable<Void> {
    public final b_2 client;
    public final f params;
    public final g listener;

    public r(b_2 client, f params, g listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.d().post(new Runnable() {
            @Override
            public void run() {
                listener.a(n.c, params.a);
            }
        });
        return null;
    }
}
