// Stand-in for the ads SDK's full-screen content callback (obfuscated name d.c.b.a.a.k): no ad
// network; the placeholder interstitial calls c() when shown, a() when closed and b(error) when
// it cannot show.
package d.c.b.a.a;

public abstract class k {
    public void a() {
    }

    public void b(a error) {
    }

    public void c() {
    }
}
