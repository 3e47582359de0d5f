// Stand-in for the billing library's acknowledge timeout (obfuscated name d.a.a.a.v): no store;
// tells the listener the acknowledgement timed out.
package d.a.a.a;

public class v implements Runnable {
    public final g listener;
    public final f params;

    public v(g listener, f params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.a(n.d, params.a);
    }
}
