// Stand-in for AndroidX core's permission request runnable (obfuscated name), posted on systems
// without runtime permissions: it answers the request with the permissions already held.
package c.i.b;

import android.app.Activity;
import android.content.pm.PackageManager;

public class a implements Runnable {
	public final String[] permissions;
	public final Activity activity;
	public final int requestCode;

	public a(String[] permissions, Activity activity, int requestCode) {
		this.permissions = permissions;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void run() {
		int[] grantResults = new int[permissions.length];
		PackageManager packageManager = activity.getPackageManager();
		String packageName = activity.getPackageName();
		for (int i = 0; i < permissions.length; i++) {
			grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
		}
		activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
