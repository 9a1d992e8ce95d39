/*
 * Gives the app's external files path with a trailing separator, ready for appending file names.
 */
package syretro.delan.app.com.utils;

import android.content.Context;

import java.io.File;

public class SDCardUtil {
	public static String getSdcardPath(Context context) {
		return context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
	}
}
