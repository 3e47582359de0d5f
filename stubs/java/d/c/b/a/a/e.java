// Stand-in for the ads SDK's ad request and its builder (obfuscated names d.c.b.a.a.e, e.a): no ad
// network; the request carries nothing, since the placeholder ads need no targeting.
package d.c.b.a.a;

public class e {
    public e(e.a builder) {
    }

    public static class a {
    }
}
