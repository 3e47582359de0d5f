// Stand-in for the billing library's acknowledge parameters (obfuscated name d.a.a.a.f): no store;
// `a` is the purchase token to acknowledge.
package d.a.a.a;

public class f {
    public String a;
}
