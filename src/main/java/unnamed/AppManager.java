package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The names of the applications on the phone, as the user sees them.
 */
public final class AppManager {

    private AppManager() {
    }

    /**
     * The label of the application that an activity belongs to, from its class name
     * ("package/class" or a plain "package.Class"). Without a label, the name it was given.
     */
    public static String getAppLabel(Context context, String activityClass) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName component = ComponentName.unflattenFromString(activityClass);
        try {
            if (component != null) {
                ActivityInfo info = packageManager.getActivityInfo(component, 0);
                return info.applicationInfo.loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("HelpU", String.format("[Main] getAppLabel <activity not found : %s>", activityClass));
        }
        String packageName = component != null ? component.getPackageName() : activityClass;
        // A plain class name: its package is the longest installed package it starts with.
        while (packageName != null) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                return info.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                int dot = packageName.lastIndexOf('.');
                packageName = dot > 0 ? packageName.substring(0, dot) : null;
            }
        }
        return activityClass;
    }
}
