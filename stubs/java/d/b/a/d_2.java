// Stand-in for the wheel library's change listener (obfuscated name d.b.a.d): told when the
// wheel's current item changes.
package d.b.a;

import com.androidqa.wheel.WheelView;

public interface d_2 {
    /** The current item of wheel moved from oldValue to newValue. */
    void a(WheelView wheel, int oldValue, int newValue);
}
