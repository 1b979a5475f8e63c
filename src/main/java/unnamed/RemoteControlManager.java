package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import remotecontrol.host.R;
import remotecontrol.host.ui.DialogActivity;

/**
 * The application-wide state of the remote support: one object that the screens and the
 * service both read. It holds the session's flags, capture mode and scale, the session and its
 * chat header, the server addresses from the start link, the open activities, and the app's
 * preferences.
 */
public class RemoteControlManager {
    public static final String PREFERENCES = "RCHost";
    public static final String ADDON_PACKAGE = "kr.co.helpu.addon.universal";
    public static final String DEDICATED_APP_PACKAGE = "kr.co.helpu.samsung";
    /** The oldest add-on version that works with this app. */
    public static final int MIN_ADDON_VERSION = 1;
    /** The agent's mobile setting that restricts the session to the screen: no audio, no drawing. */
    public static final int FEATURE_RESTRICTED = 0x1;
    /** First Knox API level with the enterprise licence and remote injection of this app's use. */
    public static final int KNOX_ENTERPRISE_API_LEVEL = 17;

    public enum ScreenCaptureMode {
        SCREEN_CAPTURE_NOT_PERMITTED,
        SCREEN_CAPTURE_LOLLIPOP,
        SCREEN_CAPTURE_LOLLIPOP_SAMSUNG,
        SCREEN_CAPTURE_ADDON_SERVICE,
        SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP,
        SCREEN_CAPTURE_SAMSUNG_ELM_OLD,
        SCREEN_CAPTURE_SAMSUNG_ELM
    }

    private static final RemoteControlManager INSTANCE = new RemoteControlManager();

    // Session flags
    public final AtomicBoolean connectedFlag = new AtomicBoolean(false);
    /** Set while the restore thread runs. */
    public final AtomicBoolean sessionRestoring = new AtomicBoolean(false);
    public final AtomicBoolean sessionStarted = new AtomicBoolean(false);
    public final AtomicBoolean screenPaused = new AtomicBoolean(false);
    /** Its monitor is what the service waits on until the end screen shows. */
    public final AtomicBoolean activeFlag = new AtomicBoolean(false);
    /** False while a DialogActivity is shown, true again when it closes. */
    public final AtomicBoolean enabledFlag = new AtomicBoolean(true);
    public final AtomicBoolean timeoutFlag = new AtomicBoolean(false);

    // Capture and control
    public volatile ScreenCaptureMode captureMode = ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
    /** The screen's scale: frames are the screen divided by it, the agent's points multiplied. */
    public float screenScale = 1.0F;
    /** The control's scale, as InitFragment's test touch measures it for the vendor's injection. */
    public float controlScale = 1.0F;
    /** True while the control uses the captured (prescaled) coordinates. */
    public boolean usePrescaledCoord = true;
    /** True once the Lollipop capture's projection may listen: the chat's toggle shows then. */
    public boolean projectionReady = false;
    /** The agent's rotation of the screen, in degrees. */
    public int rotationByAgent = 0;
    /** The screen angle last applied. */
    public int appliedRotation = 0;

    // The session
    public int sessionId = 0;
    public int securePort = 0;
    public int featureFlags = 0;
    public boolean cryptEnabled = false;
    public boolean defaultFlag = false;
    public boolean samsungDedicatedEnabled = false;
    public String pendingMessage = "";
    public int lastStatus = 0;
    public int lastMode = 0;
    public long startTime = 0L;
    public long endTime = 0L;
    /** The chat header: the session's token and its name. */
    public String lastToken = "";
    public String lastSession = "";
    public String agentName = "";
    public String agentTel = "";

    // The session's parts, set by RemoteSessionManager
    public ControlHandler controlHandler;
    public ConnectionState connectionState;
    public Notifier notifier;
    public RemoteConfig fileTransferHandler;
    public CaptureHandler captureHandler;

    // From the start link
    /** The access code: the dialer fills its field with it once. */
    public String accessCode = "";
    public String mSchemeUrl = "";
    public int mServerPort = 0;
    public String mAp2pAddress = "";
    public int mAp2pPort = 0;
    public String mUrlAddress = "";

    public final ArrayList<Activity> activities = new ArrayList<>();

    RemoteControlManager() {
    }

    public static RemoteControlManager getInstance() {
        return INSTANCE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getKnoxApiLevel() {
        return EnterpriseDeviceManager.getAPILevel();
    }

    public static boolean isEnterpriseApiSupported() {
        return getKnoxApiLevel() >= KNOX_ENTERPRISE_API_LEVEL;
    }

    /**
     * The licence exchange is protected with the native RSA library: without it no licence can be
     * checked.
     */
    public static boolean checkEnvironment() {
        try {
            Class.forName("remotecontrol.host.network.kms.JniRSA");
            return true;
        } catch (Throwable e) {
            Logger.error("HelpU", String.format("[Main] checkEnvironment <error : %s>", e.toString()));
            return false;
        }
    }

    /**
     * Asks the licence server whether this app may run. Only its "GRANTED" answer counts; no
     * answer, an error or any other answer is a refusal.
     */
    public boolean checkAvailability(Context context) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(getServerAddress(context), getServerPort(context)), 5000);
            socket.setSoTimeout(5000);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out.println("LICENSE " + context.getPackageName());
            String answer = in.readLine();
            Logger.debug("HelpU", String.format("[Main] checkAvailability <answer : %s>", answer));
            return "GRANTED".equals(answer);
        } catch (Exception e) {
            Logger.error("HelpU", String.format("[Main] checkAvailability <error : %s>", e.toString()));
            return false;
        }
    }

    /** The relay (key management) server: the start link's, else the setting. */
    public String getServerAddress(Context context) {
        return mSchemeUrl.isEmpty() ? context.getString(R.string.kms_server_address) : mSchemeUrl;
    }

    public int getServerPort(Context context) {
        return mServerPort > 0 ? mServerPort : context.getResources().getInteger(R.integer.kms_server_port);
    }

    /**
     * Samsung devices with the enterprise SDK inject input through it; a dedicated app that is set
     * up for it captures through the add-on service of the vendor; other devices capture with
     * MediaProjection and control through the add-on, which the add-on service replaces when it is
     * installed on devices before Lollipop.
     */
    public void updateCaptureMode(Context context) {
        ScreenCaptureMode mode;
        if (samsungDedicatedEnabled && isSamsungDedicatedApp(context)) {
            mode = ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP;
        } else if ("samsung".equalsIgnoreCase(getManufacturer()) && getKnoxApiLevel() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mode = ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;
            } else if (isEnterpriseApiSupported()) {
                mode = ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM;
            } else {
                mode = ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mode = ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP;
        } else if (isAddonInstalled(context)) {
            mode = ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE;
        } else {
            mode = ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
        }
        Logger.debug("HelpU", String.format("[Main] updateCaptureMode <mode : %s>", mode));
        captureMode = mode;
    }

    /** Without the vendor's injection, the Lollipop capture is controlled through the add-on. */
    public boolean needsLollipopControl() {
        return !("samsung".equalsIgnoreCase(getManufacturer()) && getKnoxApiLevel() > 0);
    }

    public String getAddonPackage() {
        return ADDON_PACKAGE;
    }

    /** The add-on package is the one for every manufacturer. */
    public boolean isUniversalAddon() {
        return ADDON_PACKAGE.equals(getAddonPackage());
    }

    public boolean isAddonInstalled(Context context) {
        return getPackageInfo(context, getAddonPackage()) != null;
    }

    public boolean isAddonVersionOk(Context context) {
        PackageInfo info = getPackageInfo(context, getAddonPackage());
        return info != null && info.versionCode >= MIN_ADDON_VERSION;
    }

    /** An add-on older than the oldest that works must be updated before the app goes on. */
    public boolean needsAddonForceUpdate(Context context) {
        return !isAddonVersionOk(context);
    }

    /** The installed app is the one running: its version is always the one that works. */
    public boolean isMainVersionOk(Context context) {
        return getPackageInfo(context, context.getPackageName()) != null;
    }

    public boolean needsMainForceUpdate(Context context) {
        return !isMainVersionOk(context);
    }

    public String getDedicatedAppName(Context context) {
        return DEDICATED_APP_PACKAGE;
    }

    public boolean isSamsungDedicatedApp(Context context) {
        return "samsung".equalsIgnoreCase(getManufacturer()) && getPackageInfo(context, getDedicatedAppName(context)) != null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The app's name with its version, as the version screen shows it. */
    public String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + " " + getAppVersionName(context);
    }

    /** The add-on's version, empty when it is not installed. */
    public String getAddonVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, getAddonPackage());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The first IPv4 address of this device that is not the loopback. */
    public String getPrivateIp(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("HelpU", String.format("[Main] getPrivateIp <error : %s>", e.toString()));
        }
        return "";
    }

    /** The add-on's helper runs in the add-on capture modes while the add-on is installed. */
    public boolean isFeatureEnabled(Context context) {
        return isAddonInstalled(context);
    }

    public boolean isRestrictedFlag() {
        return (featureFlags & FEATURE_RESTRICTED) != 0;
    }

    public void readCryptUsage(Context context) {
        cryptEnabled = getPreferences(context).getBoolean("CRYPT_USAGE", false);
    }

    public void readDedicatedAppUsage(Context context) {
        samsungDedicatedEnabled = getPreferences(context).getBoolean("DEDICATED_APP_USAGE", false);
    }

    // Preferences
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public long getLongPref(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public boolean getSaveChat(Context context) {
        return getPreferences(context).getBoolean("SAVE_CHAT", false);
    }

    public void saveChat(Context context, boolean save) {
        getPreferences(context).edit().putBoolean("SAVE_CHAT", save).apply();
    }

    // Open activities
    public void addActivity(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    public void finishAllActivities() {
        finishActivities(false);
    }

    public void closeDialogActivities() {
        finishActivities(true);
    }

    /**
     * The activities open now are finished on the main thread: the session may end on another.
     */
    private void finishActivities(boolean dialogsOnly) {
        final ArrayList<Activity> open;
        synchronized (activities) {
            open = new ArrayList<>(activities);
        }
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                for (Activity activity : open) {
                    if (!dialogsOnly || activity instanceof DialogActivity) {
                        activity.finish();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finish.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finish);
        }
    }
}
