// Stand-in for the billing library's client (obfuscated name d.a.a.a.b_2): no store. It connects
// at once, runs queries on a background thread and answers on the main thread; it has details for
// any product asked about, but its purchase flow closes without a purchase, so it never reports
// one (no purchase list, never "already owned").
package d.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class b_2 extends a {
    public final h purchasesListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "billing");
            thread.setDaemon(true);
            return thread;
        }
    });
    public boolean ready;

    /**
     * The version, enablePendingPurchases and context are never read; the real client uses the
     * context to bind to the store's billing service.
     */
    public b_2(String version, boolean enablePendingPurchases, Context context, h purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public boolean b() {
        return ready;
    }

    /**
     * Connecting always succeeds at once, and ready is already true when the listener runs; the
     * real client binds to the store and can report the store unavailable or disconnect later.
     */
    public void c(final c_2 listener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(n.a);
            }
        });
    }

    public Handler d() {
        return handler;
    }

    /* The result when a request could not be started. */
    public e f() {
        return ready ? n.d : n.j;
    }

    /* Runs the request in the background; onTimeout runs on the handler if it is not done in time. */
    public Future<?> g(Callable<?> request, long timeout, final Runnable onTimeout, Handler handler) {
        final Future<?> future = executor.submit(request);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }
        }, timeout);
        return future;
    }

    @Override
    public e a(Activity activity, d_2 params) {
        if (!ready) {
            return n.j;
        }
        if (params.a == null || params.a.isEmpty()) {
            return n.e;
        }
        // The flow opens; with nothing on sale here it closes again without a purchase.
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.b(n.b, null);
            }
        });
        return n.a;
    }
}
