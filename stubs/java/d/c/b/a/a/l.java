// Stand-in for the ads SDK's load error (obfuscated name d.c.b.a.a.l): no ad network; the error a
// banner or interstitial load reports to its listener.
package d.c.b.a.a;

public class l extends a {
    public l(int code, String message) {
        super(code, message);
    }
}
