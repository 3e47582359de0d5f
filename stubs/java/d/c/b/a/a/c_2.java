// Stand-in for the ads SDK's banner listener (obfuscated name d.c.b.a.a.c_2): no ad network; the
// placeholder banner calls f() when loaded, c(error) when it cannot load and G() when tapped.
package d.c.b.a.a;

public abstract class c_2 {
    /* Not called: the placeholder banner opens nothing that could close. */
    public void b() {
    }

    public void c(l error) {
    }

    public void f() {
    }

    public void G() {
    }
}
