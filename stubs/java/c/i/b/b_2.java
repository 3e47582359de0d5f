// Stand-in for AndroidX core's activity helper (obfuscated name) as MediaActivity's permission
// request uses it: the delegate slot and the two interfaces an activity may implement.
package c.i.b;

public class b_2 {
	/**
	 * Permission request delegate slot; 0 when none is installed.
	 */
	public static int b;

	/**
	 * An activity that checks the request code before a permission request.
	 */
	public interface b_3 {
		void b(int requestCode);
	}

	/**
	 * An activity that takes the answers of a permission request.
	 */
	public interface a {
	}
}
