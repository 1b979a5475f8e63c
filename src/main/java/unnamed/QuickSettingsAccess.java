package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may change the settings of a quick-settings category now: 1 when it may, 0 when
 * it may not. Sent to the agent with each change's answer. Categories: 1 Bluetooth, 2 connections
 * (airplane mode, hotspot, tethering), 3 display, 6 password, 10 Wi-Fi, 11 mobile data, 12 sound,
 * 16 language, 17 date and time, 18 system.
 */
public final class QuickSettingsAccess {

    private QuickSettingsAccess() {
    }

    public static int allowedFlag(Context context, int category) {
        boolean allowed;
        switch (category) {
            case 10:
                allowed = isGranted(context, Manifest.permission.CHANGE_WIFI_STATE);
                break;
            case 1:
                allowed = isGranted(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH_ADMIN);
                break;
            case 2:
            case 11:
                // airplane mode, tethering and mobile data are global settings
                allowed = isGranted(context, Manifest.permission.WRITE_SECURE_SETTINGS);
                break;
            case 16:
                allowed = isGranted(context, Manifest.permission.CHANGE_CONFIGURATION);
                break;
            default:
                allowed = Settings.System.canWrite(context);
                break;
        }
        return allowed ? 1 : 0;
    }

    public static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
