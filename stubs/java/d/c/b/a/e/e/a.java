// Stand-in for the billing library's internal logger (obfuscated name d.c.b.a.e.e.a): f(tag, msg)
// writes a warning to the Android log.
package d.c.b.a.e.e;

import android.util.Log;

public class a {
    public static void f(String tag, String msg) {
        Log.w(tag, msg);
    }
}
