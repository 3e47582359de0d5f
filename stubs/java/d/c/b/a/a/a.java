// Stand-in for the ads SDK's error (obfuscated name d.c.b.a.a.a): no ad network; a code and a
// message telling why an ad could not load or show.
package d.c.b.a.a;

public class a {
    public final int code;
    public final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
