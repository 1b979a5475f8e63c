package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemProperties;
import android.view.Window;
import android.view.WindowManager;

import remotecontrol.host.ui.MainActivity;

/**
 * How the app presents itself on this device: its windows, the start page and the ID format.
 */
public final class DeviceUtils {
    /** The system property through which the device shows that a remote session watches it. */
    public static final String REMOTE_STATUS_PROPERTY = "persist.sys.remote_status_monitor";

    private DeviceUtils() {
    }

    // Start page and ID format

    /** The app starts at the intro; a build for dialing only would start at the dialer. */
    public static boolean isDialerStart() {
        return false;
    }

    /** The intro is shown unless a connection was asked for. */
    public static boolean isIntroSkipped() {
        return false;
    }

    /** A start link brought an access code to dial. */
    public static boolean hasConnectionRequest() {
        return !RemoteControlManager.getInstance().accessCode.isEmpty();
    }

    /** Access codes have six digits here; the short format has four characters. */
    public static boolean isShortIdFormat() {
        return false;
    }

    /** The end screen tells the user that the session ended, except on dedicated devices. */
    public static boolean isSupported() {
        return !DeviceChecks.isDedicatedDevice();
    }

    // The service

    /** From Android 8 a service that keeps running must be in the foreground. */
    public static boolean isForegroundServiceMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** No device here keeps package removals from the app. */
    public static boolean hasPackageRemovedRestriction(Context context) {
        return false;
    }

    public static boolean isPackageRemovedUnsupported() {
        return false;
    }

    public static boolean setRemoteStatusMonitorProperties(Context context) {
        return setProperty(REMOTE_STATUS_PROPERTY, "1");
    }

    public static boolean setRemoteStatusMonitorPropertiesOff(Context context) {
        return setProperty(REMOTE_STATUS_PROPERTY, "0");
    }

    /** Only system apps may set properties: returns whether it was set. */
    public static boolean setProperty(String key, String value) {
        try {
            SystemProperties.set(key, value);
            return value.equals(SystemProperties.get(key));
        } catch (RuntimeException e) {
            Logger.debug("HelpU", String.format("[Main] setProperty <error : %s>", e.toString()));
            return false;
        }
    }

    public static boolean isLargeScreen(MainActivity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    // Windows: each page sets its window as it shows

    private static Window windowOf(Activity activity) {
        return activity == null ? null : activity.getWindow();
    }

    /** The splash and the content pages have a white status bar with dark icons. */
    public static void setupScreen(Activity activity) {
        Window window = windowOf(activity);
        if (window != null) {
            window.setStatusBarColor(Color.WHITE);
        }
    }

    /** The splash covers the whole screen. */
    public static void setupSplashScreen(Activity activity) {
        Window window = windowOf(activity);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The pages after the splash show the status bar again. */
    public static void setupContentScreen(Activity activity) {
        Window window = windowOf(activity);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The init page shows no keyboard. */
    public static void setupWindow(Activity activity) {
        Window window = windowOf(activity);
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setupNavigationBar(Activity activity) {
        Window window = windowOf(activity);
        if (window != null) {
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    /** The dialer and the end page keep the keyboard hidden: the dialer has its own keys. */
    public static void prepareWindow(Activity activity) {
        setupWindow(activity);
    }

    public static void prepareScreen(Activity activity) {
        setupScreen(activity);
    }

    /** The chat list pages keep the screen on while they show. */
    public static void prepareDevice(Activity activity) {
        Window window = windowOf(activity);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void prepareAccess(Activity activity) {
        setupContentScreen(activity);
    }
}
