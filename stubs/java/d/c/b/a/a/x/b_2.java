// Stand-in for the ads SDK's interstitial load callback (obfuscated name d.c.b.a.a.x.b_2): no ad
// network; b(ad) gets the loaded placeholder interstitial, a(error) a failed load.
package d.c.b.a.a.x;

import d.c.b.a.a.l;

public abstract class b_2 {
    public void a(l error) {
    }

    public void b(Object ad) {
    }
}
