// Stand-in for the ads SDK's initialisation entry (obfuscated name c.u.a): no ad network, so
// there is nothing to start; m() tells the listener on the main thread that it is done.
package c.u;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a {
    /**
     * The context is never read, and no SDK starts here; the listener is only posted to the main
     * thread.
     */
    public static void m(Context context, final b listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    /* Told once the initialisation is complete. */
    public interface b {
        void a();
    }
}
