// Stand-in for the wheel library's text adapter base (obfuscated name d.b.a.a): the items a
// WheelView shows, with their text colour and size.
package d.b.a;

import android.content.Context;

public abstract class a {
    public final Context context;
    /** Text colour of the items. */
    public int b = 0xFF101010;
    /** Text size of the items, in sp. */
    public int c = 24;

    public a(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);
}
