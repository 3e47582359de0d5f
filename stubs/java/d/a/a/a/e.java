// Stand-in for the billing library's result (obfuscated name d.a.a.a.e): no store; a response code
// `a` (0 ok, 1 closed by the user, 7 already owned, ...) and a debug message.
package d.a.a.a;

public class e {
    public final int a;
    public final String b;

    public e(int a, String b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public String toString() {
        return "Response Code: " + a + ", Debug Message: " + b;
    }
}
