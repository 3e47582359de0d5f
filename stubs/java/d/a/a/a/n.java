// Stand-in for the billing library's table of results (obfuscated name d.a.a.a.n): no store; the
// results the stand-in client answers with.
package d.a.a.a;

public class n {
    public static final e a = new e(0, "");
    public static final e b = new e(1, "Purchase flow closed without a purchase: there is no store here");
    public static final e c = new e(8, "Item is not owned by the user");
    public static final e d = new e(-3, "Timeout communicating with service");
    public static final e e = new e(5, "Invalid SKU type");
    public static final e j = new e(-1, "Service connection is disconnected");
}
