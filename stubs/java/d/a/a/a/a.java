// Stand-in for the billing library's client (obfuscated name d.a.a.a.a): no store; a(activity,
// params) opens the purchase flow.
package d.a.a.a;

import android.app.Activity;

public abstract class a {
    public abstract e a(Activity activity, d_2 params);
}
