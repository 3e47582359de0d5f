// Stand-in for the ads SDK's internal main-thread handler (obfuscated name d.c.b.a.e.a.te0): no
// ad network; b is a Handler on the main looper.
package d.c.b.a.e.a;

import android.os.Handler;
import android.os.Looper;

public class te0 {
    public static final Handler b = new Handler(Looper.getMainLooper());
}
