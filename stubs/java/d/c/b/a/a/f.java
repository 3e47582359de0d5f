// Stand-in for the ads SDK's banner size (obfuscated name d.c.b.a.a.f): no ad network; a width and
// height in dp that the placeholder banner takes.
package d.c.b.a.a;

public class f {
    /* No usable size: a banner with it fails to load. */
    public static final f q = new f(0, 0);

    public final int width;
    public final int height;
    /* Set for a size worked out for the screen's width (anchored adaptive). */
    public boolean d_4;

    public f(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
