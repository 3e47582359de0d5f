// Stand-in for the billing library's product details timeout (obfuscated name d.a.a.a.w): no
// store; tells the listener the query timed out.
package d.a.a.a;

public class w implements Runnable {
    public final i listener;

    public w(i listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(n.d, null);
    }
}
