/*
 * One-method result callback; the callers shown pass strings or an event group id.
 */
package app.ads;

public interface DialogCallback {
    void onResult(Object result);
}
