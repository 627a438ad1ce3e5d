/*
 * PackageManager helpers: whether a package is installed, launching its main activity, and a wait
 * time that depends on installation.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class PackageUtil {

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** How long to wait before opening InstallActivity over the package's app. */
	public static long getLaunchDelay(Context context, String packageName) {
		// 1500 ms when the package is installed, 5000 ms otherwise.
		return isInstalled(context, packageName) ? 1500L : 5000L;
	}
}
