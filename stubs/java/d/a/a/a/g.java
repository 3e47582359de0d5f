// Stand-in for the billing library's acknowledge listener (obfuscated name d.a.a.a.g): no store;
// told the result and the purchase token acknowledged.
package d.a.a.a;

public interface g {
    void a(e result, String purchaseToken);
}
