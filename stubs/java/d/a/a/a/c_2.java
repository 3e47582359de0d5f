// Stand-in for the billing library's setup listener (obfuscated name d.a.a.a.c_2): no store; told
// the result of connecting the client.
package d.a.a.a;

public interface c_2 {
    void a(e result);
}
