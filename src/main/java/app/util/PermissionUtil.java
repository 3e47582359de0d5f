/*
 * One static check of the external storage state.
 */
package app.util;

import android.os.Environment;

/**
 * Storage checks made before a sura is written to the external files folder.
 */
public class PermissionUtil
{
	/**
	 * True when external storage is mounted for reading and writing; a read-only, shared or
	 * removed volume cannot take the file.
	 */
	public static boolean canWriteStorage()
	{
		// The constant comes first, so a null state gives false instead of throwing.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
