package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import remotecontrol.host.core.HelpUDeviceAdminReceiver;
import remotecontrol.host.service.RCHostMainService;
import remotecontrol.host.ui.MainActivity;

/**
 * Screen, device and package helpers of the app.
 */
public final class AppUtil {

    private AppUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The display's rotation in degrees: 0, 90, 180 or 270. */
    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public static int getDisplayRotation(RCHostMainService service) {
        return getRotation(service);
    }

    /** The whole screen's size in pixels, as it is turned now. */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static Point getDisplaySize(Context context) {
        return getScreenSize(context);
    }

    /** Where the view's top left corner is on the screen. */
    public static Point getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** Tablets turn with the sensor in every direction. */
    public static boolean useFullSensorOrientation(Context context) {
        return isTablet(context);
    }

    /** The licence check reads the phone's identity: it needs the phone state permission. */
    public static boolean hasRequiredPermission(Context context) {
        return PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the add-on's accessibility service is on. */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        String addon = RemoteControlManager.getInstance().getAddonPackage();
        return services != null && services.contains(addon + "/");
    }

    /** Opens the package's page in the store app, or on the store's web site without one. */
    public static void openPackageDetails(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Starts the package anew in a new task, and closes this activity. */
    public static void relaunchApp(MainActivity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(activity, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static ComponentName getAdminComponent(Context context) {
        return new ComponentName(context, HelpUDeviceAdminReceiver.class);
    }

    /**
     * The old enterprise licence needs the app as device administrator: asks for it when it is not,
     * and returns whether it asked.
     */
    public static boolean requestElm(Fragment fragment, int requestCode) {
        DevicePolicyManager manager = (DevicePolicyManager) fragment.requireContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = getAdminComponent(fragment.requireContext());
        if (manager.isAdminActive(admin)) {
            return false;
        }
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }

    /** Gives the device administration of the old enterprise licence back. */
    public static void releaseSamsungElm(MainActivity activity) {
        DevicePolicyManager manager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = getAdminComponent(activity);
        if (manager.isAdminActive(admin)) {
            manager.removeActiveAdmin(admin);
        }
    }

    /**
     * Activates the vendor's enterprise licence with the key that the app is given; the answer
     * arrives as the licence status broadcast. The old licence (old is true) was given the device
     * administration first, by requestElm.
     */
    public static void startElmSetup(Activity activity, boolean old) {
        String key = RemoteControlManager.getPreferences(activity).getString("ELM_LICENSE_KEY", "");
        EnterpriseLicenseManager.getInstance(activity).activateLicense(key);
    }

    /** Activates the vendor's licence of the dedicated app; the answer arrives as a broadcast. */
    public static void startElmDedicated(Activity activity) {
        String key = RemoteControlManager.getPreferences(activity).getString("KLM_LICENSE_KEY", "");
        KnoxEnterpriseLicenseManager.getInstance(activity).activateLicense(key);
    }
}
