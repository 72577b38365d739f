/*
 * Reads the installed app's versionCode from the package manager.
 */
package cc.telsafen.riverPatrol.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtils {

    /**
     * 当前安装的版本号（manifest 中的 versionCode）
     */
    public static int getVersionCode(Context context) {
        // If the package lookup fails, the method returns 0, so callers still get a number.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
