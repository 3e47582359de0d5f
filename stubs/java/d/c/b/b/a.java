// Stand-in for the support library's storage check (obfuscated name): whether external storage
// is mounted and ready.
package d.c.b.b;

import android.os.Environment;

public class a {
	public static boolean j() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
