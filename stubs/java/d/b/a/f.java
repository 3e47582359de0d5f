// Stand-in for the wheel library's scroll listener (obfuscated name d.b.a.f): told when a drag or
// tap starts moving the wheel and when it stops.
package d.b.a;

import com.androidqa.wheel.WheelView;

public interface f {
    /** Scrolling started. */
    void a(WheelView wheel);

    /** Scrolling finished. */
    void b(WheelView wheel);
}
