// Stand-in for the billing library's product id entry of a details query (obfuscated name
// d.a.a.a.o): no store; `a` is the product id.
package d.a.a.a;

public class o {
    public final String a;

    public o(String a) {
        this.a = a;
    }
}
