// Stand-in for the wheel library's array adapter (obfuscated name d.b.a.b): shows each element's
// text.
package d.b.a;

import android.content.Context;

public class b_2<T> extends a {
    public final T[] items;

    public b_2(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index out of range throws here, while the library's array adapter returns null.
        return String.valueOf(items[index]);
    }
}
