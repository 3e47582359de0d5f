/*
 * Receives an integer result code and a response string from background work.
 */
package app.ads;

public abstract interface ResultCallback {
	public abstract void onResult(int result, String response);
}
