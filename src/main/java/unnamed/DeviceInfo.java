/*
 * Gathers a snapshot of device details (telephony identifiers, active network, OS and CPU, memory,
 * storage, screen, language, battery and app version) into public fields and serializes them as
 * JSON. collect(Context) fills the fields from system services, Build constants, /proc files and
 * StatFs, with help from the nested static helpers MemInfo, StorageInfo, NetworkAddressHelper and
 * CpuInfo. toJson() only reads those fields, so it has to run after collect to report anything
 * beyond placeholders. unavailableText is shared state: collect replaces it with a localized
 * string before any fallback uses it, and toJson writes it in place of null fields. Several static
 * methods query connection, battery and SIM state directly, without touching the fields.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import remotecontrol.host.R;

public class DeviceInfo {

	/**
	 * Positions inside the arrays returned by the memory and storage helpers: index 0 is the
	 * total, index 1 is free blocks or MemFree, and index 2 is the ActivityManager available
	 * memory.
	 */
	public final int indexFirst = 0;
	public final int indexSecond = 1;
	public final int indexThird = 2;
	public String appVersionInfo;
	public String phoneNumber;
	public String networkOperator;
	public String modelNumber;
	public String serialNumber;
	public String networkType;
	public String networkSubtype;
	public String ipAddress;
	public String translatedText;
	public String manufacturer;
	public boolean roaming;
	public String androidVersion;
	public String osVersion;
	public String processor;
	public String memUsage;
	public String inStorage;
	public String exStorage;
	public int screenWidth;
	public int screenHeight;
	public String language;
	public String imei;
	/**
	 * Stays 0 until collect or setBatteryLevel assigns it; getBatteryLevel can store -1 when the
	 * battery intent carries no level.
	 */
	public int batteryLevel = 0;

	public DeviceInfo() {
	}

	public void setBatteryLevel(int bl) {
		batteryLevel = bl;
	}
	/**
	 * Default placeholder for missing values; collect swaps it for the localized resource string
	 * when that lookup succeeds.
	 */
	public String unavailableText = "Not Available";

	// 1: Wi-Fi, 2: mobile, 3: not connected
	public static int getConnectionType(Context context) {
		final ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Wi-Fi is checked before mobile, so a device connected on both reports 1.
		if (wifi != null && wifi.isConnected()) {
			return 1;
		} else if (mobile != null && mobile.isConnected()) {
			return 2;
		} else {
			return 3;
		}
	}

	public static String getActiveNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		String networkType = "unknown";
		// Returns "unknown" when there is no active network or it is not connected, otherwise the
		// type name, such as "WIFI" or "MOBILE".
		NetworkInfo ani = cm.getActiveNetworkInfo();
		if (ani != null && ani.isConnected()) {
			networkType = ani.getTypeName();
		}

		return networkType;
	}

	public String getAppVersionInfo(Context context) {
		String appVersionInfo = "";

		RemoteControlManager agentSettings = RemoteControlManager.getInstance();
		String appVersionName = agentSettings.getAppVersionName(context);
		String appVersionAddon = agentSettings.getAddonVersionName(context);

		// An addon only appears next to a name: both present gives "name/addon", a name alone
		// gives the name, and no name gives an empty string even when an addon exists.
		if (null != appVersionName && !appVersionName.isEmpty()) {
			if (null != appVersionAddon && !appVersionAddon.isEmpty()) {
				appVersionInfo = String.format("%s/%s", appVersionName, appVersionAddon);
			} else {
				appVersionInfo = String.format("%s", appVersionName);
			}
		}

		return appVersionInfo;
	}

	public String getKnoxInfo() {
		final RemoteControlManager.ScreenCaptureMode cmd = RemoteControlManager.getInstance().captureMode;
		// Non-empty only for the three listed capture modes, giving "(Knox : N)" with N the
		// reported API level; collect appends this to the manufacturer.
		return (cmd == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM ||
				cmd == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ||
				cmd == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) ? String.format("(Knox : %d)", RemoteControlManager.getKnoxApiLevel()) : "";
	}
	/**
	 * storagetype 0 returns MemInfo's three raw byte values, 2 returns total and available bytes
	 * of the data partition, and 1 or any other value returns null.
	 */
	public long[] getStorageInfo(Context ctx, int storagetype) {
		long storageInfo[] = null;

		switch (storagetype) {
			case 0:
				storageInfo = MemInfo.readMemInfo(ctx);
				break;

			case 1:
				break;

			case 2:
				String path = Environment.getDataDirectory().getAbsolutePath();
				StatFs stat = new StatFs(path);
				storageInfo = new long[2];
				// Byte counts are block size times block count; for example, 1000 blocks of 4096
				// bytes give 4,096,000 bytes.
				long blockSize = stat.getBlockSizeLong();
				storageInfo[indexFirst] = blockSize * stat.getBlockCountLong();
				storageInfo[indexSecond] = blockSize * stat.getAvailableBlocksLong();

				break;
		}
		return storageInfo;
	}

	@SuppressWarnings("deprecation")
	public String toJson() {

		JSONObject jsonObj = new JSONObject();

		try {
			// Null fields are written as unavailableText; IP, Manufacturer and AppVersionInfo are
			// passed unguarded, and org.json's put removes the key when the value is null, so
			// those keys are simply absent.
			jsonObj.put("PhoneNumber", (phoneNumber == null) ? unavailableText : phoneNumber);
			jsonObj.put("NetworkOperator", (networkOperator == null) ? unavailableText : networkOperator);
			jsonObj.put("ModelNumber", (modelNumber == null) ? unavailableText : modelNumber);
			jsonObj.put("SerialNumber", (serialNumber == null) ? unavailableText : serialNumber);

			// A non-empty subtype is appended in parentheses, so type MOBILE with subtype LTE
			// gives "MOBILE(LTE)".
			if(TextUtils.isEmpty(networkSubtype)) {
				jsonObj.put("NetworkType", networkType);
			} else {
				jsonObj.put("NetworkType", networkType + "(" + networkSubtype + ")");
			}

			jsonObj.put("IP", ipAddress);
			jsonObj.put("Roaming", roaming);
			jsonObj.put("AndVer", (androidVersion == null) ? unavailableText : androidVersion);
			jsonObj.put("OsVer", (osVersion == null) ? unavailableText : osVersion);
			jsonObj.put("Processor", (processor == null) ? unavailableText : processor);

			jsonObj.put("MemUsage", (memUsage == null) ? unavailableText : memUsage);
			jsonObj.put("InStorage", (inStorage == null) ? unavailableText : inStorage);
			jsonObj.put("ExStorage", (exStorage == null) ? unavailableText : exStorage);

			// Formats both dimensions into one string, for example 1080 and 2340 give "Width :
			// 1080, Height : 2340".
			jsonObj.put("Resolution", String.format("Width : %s, Height : %s", screenWidth, screenHeight));

			jsonObj.put("Lang", (language == null) ? unavailableText : language);
			jsonObj.put("IMEI", (imei == null) ? unavailableText : imei);

			// The stored level gets a percent sign without scaling, so 57 becomes "57%" and an
			// unknown level of -1 becomes "-1%".
			jsonObj.put("BattLevel", batteryLevel + "%");
			jsonObj.put("Manufacturer", manufacturer);

			jsonObj.put("AppVersionInfo", appVersionInfo);
			Logger.d("HelpU", jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}

	/**
	 * Overwrites the fields from live system state. Network type, subtype, roaming and IP are only
	 * assigned while a network is connected, so otherwise they keep their previous values, which
	 * are null and false on a fresh object.
	 */
	public void collect(Context ctx) {

		TelephonyManager manager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		// Resolved first so that every fallback below uses the localized placeholder; if the
		// resource lookup throws, the default "Not Available" stays.
		try {
			this.unavailableText = ctx.getString(R.string.status_not_available);
		} catch (Exception e) {
		}

		// Telephony identifier reads can throw a SecurityException when phone permissions are
		// missing, so each read is guarded and falls back to the placeholder.
		try {

			phoneNumber = manager.getLine1Number();
		} catch (Exception e) {
			Logger.d("AnySupport", e.toString());
			phoneNumber = unavailableText;
		}

		networkOperator = manager.getNetworkOperatorName();
		// An empty operator name is treated the same as null.
		if (networkOperator == null || networkOperator.isEmpty()) {
			networkOperator = unavailableText;
		}

		modelNumber = Build.MODEL;

		try {
			serialNumber = manager.getSimSerialNumber();
		} catch (Exception e) {
			Logger.d("AnySupport", e.toString());
			serialNumber = unavailableText;
		}

		if (activeNetworkInfo != null &&
				activeNetworkInfo.isConnected()) {

			networkType = activeNetworkInfo.getTypeName();
			networkSubtype = activeNetworkInfo.getSubtypeName();
			roaming = activeNetworkInfo.isRoaming();

			String privateIP = RemoteControlManager.getInstance().getPrivateIp(ctx);

			if (privateIP.equalsIgnoreCase("0.0.0.0"))
				ipAddress = NetworkAddressHelper.getLocalIpAddress(true);
			else
				ipAddress = privateIP;

		}
		// Combines the release string with the build display ID in parentheses.
		androidVersion = Build.VERSION.RELEASE + "(" + Build.DISPLAY + ")";
		osVersion = System.getProperty("os.version");
		Logger.d("HelpU", "OSVersion" + osVersion);
		// From Android O on, the preferred ABI from Build.SUPPORTED_ABIS is reported; older
		// versions parse CPU details from /proc/cpuinfo and cpufreq.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			processor = getSupportedAbi();
		} else {
			processor = CpuInfo.getCpuName();
		}

		String[] memory = MemInfo.getMemoryInfoStrings(ctx);
		if (memory == null) {
			memUsage = "Information not available";
		} else {
			// Index 2 holds ActivityManager.MemoryInfo.availMem rather than the kernel MemFree
			// value at index 1, so "Free" here is the system's available-memory figure.
			memUsage = String.format("Total: %1$s, Free: %2$s", memory[indexFirst]
					, memory[indexThird]);
		}

		String[] memInt = StorageInfo.getInternalStorageInfo(ctx);
		if (memInt == null) {
			inStorage = "Information not available";
		} else {
			// Reports total and available space of the data partition, both already formatted by
			// Formatter.
			inStorage = String.format("Total: %1$s, Free: %2$s", memInt[indexFirst], memInt[indexSecond]);
		}

		String[] memExt = StorageInfo.getExternalStorageInfo(ctx);
		try {
			// If the resource lookup throws, the same text is rebuilt with "N/A" for the case
			// where no card was found.
			exStorage = memExt == null ? ctx.getString(R.string.external_storage_not_found) :
					String.format("Total: %1$s, Free: %2$s", memExt[indexFirst], memExt[indexSecond]);
		} catch (Exception e) {
			exStorage = memExt == null ? "N/A" : String.format("Total: %1$s, Free: %2$s", memExt[indexFirst], memExt[indexSecond]);
		}

		// When the external text matches the internal text exactly, both are taken to describe the
		// same volume and the external entry is replaced.
		if (exStorage.equals(inStorage)) {

			try {
				exStorage = ctx.getString(R.string.external_storage_same_as_internal);
			} catch (Exception e) {
				exStorage = "Information not available";
			}
		}


		Point displaySize = AppUtil.getDisplaySize(ctx);
		screenWidth = displaySize.x;
		screenHeight = displaySize.y;

		// The JVM language property, a short code such as "en".
		language = System.getProperty("user.language");
		Logger.d("HelpU", "language" + language);
		try {
			// getImei exists from Android O on, and earlier versions use getDeviceId. Either call
			// can throw without permission, leaving the placeholder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				imei = manager.getImei();
			} else {
				imei = manager.getDeviceId();
			}
		} catch (Exception e) {
			Logger.d("TAG", e.toString());
			imei = unavailableText;
		}

		batteryLevel = getBatteryLevel(ctx);

		// Appends the capture-mode API suffix from getKnoxInfo, which is empty for other modes.
		manufacturer = RemoteControlManager.getManufacturer() + getKnoxInfo();
		appVersionInfo = getAppVersionInfo(ctx);
	}

	public static String getSupportedAbi() {
		String ret = "";
		String[] abis = Build.SUPPORTED_ABIS;
		// The first entry of SUPPORTED_ABIS is the most preferred ABI, such as "arm64-v8a"; an
		// empty or null array yields an empty string.
		if (abis != null && abis.length > 0) {
			ret = abis[0];
			Logger.i("HelpU", "[getSupportedAbi] supported api:" + ret);
		}
		return ret;
	}

	public static int getBatteryLevel(Context ctx) {
		final Intent batteryIntent;

		// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just returns
		// the last battery intent and keeps no registration. API 33 and later use the overload
		// that takes an export flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			batteryIntent = ctx.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
		} else {
			batteryIntent = ctx.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}

		// Returns -1 when the extra is missing; the raw level is returned without dividing by
		// EXTRA_SCALE.
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		return level;
	}

	public static boolean isSimReady(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		boolean isSimReady = false;
		// Only SIM_STATE_READY counts; absent, locked or unknown SIM states all return false.
		switch (simState) {
			case TelephonyManager.SIM_STATE_READY:
				isSimReady = true;
				break;
		}

		return isSimReady;
	}

	public static abstract class MemInfo {

		/**
		 * Parses a /proc/meminfo style line: it takes the text after the colon and splits it at
		 * the last space into number and unit. "MemTotal: 2048 kB" gives 2048 × 1024 = 2,097,152.
		 * The kb, mb and gb units are matched case-insensitively, and any other unit multiplies by
		 * 1. Returns -1 for null, no colon, no space after the colon, or a non-numeric number.
		 */
		public static long parseMemValue(String line) {

			if (line != null) {
				int index = line.indexOf(':');
				if (index != -1) {
					String value = line.substring(index + 1);
					value = value.trim();

					int sep = value.lastIndexOf(' ');
					if (sep != -1) {
						String unit = value.substring(sep + 1);
						value = value.substring(0, sep);
						value = value.trim();
						try {
							long size = Long.parseLong(value);

							long multiplier = 1;
							if ("kb".equalsIgnoreCase(unit)) {
								multiplier = 1024;
							} else if ("mb".equalsIgnoreCase(unit)) {
								multiplier = 1024 * 1024;
							} else if ("gb".equalsIgnoreCase(unit)) {
								multiplier = 1024 * 1024 * 1024;
							}

							return size * multiplier;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return -1;
		}

		/**
		 * Turns readMemInfo's bytes into human-readable sizes with Formatter.formatFileSize,
		 * keeping the same indexes. A -1 slot becomes an empty string, and a null from readMemInfo
		 * is passed on.
		 */
		public static String[] getMemoryInfoStrings(Context context) {

			long values[] = readMemInfo(context);
			if (values == null)
				return null;

			int len = values.length;
			String ret[] = new String[len];
			for (int i = 0; i < len; i++) {
				if (values[i] == -1) {
					ret[i] = "";
					continue;
				}
				ret[i] = Formatter.formatFileSize(context, values[i]);
			}

			return ret;
		}

		/**
		 * Returns MemTotal bytes, MemFree bytes and ActivityManager availMem, in that order. It
		 * returns null if opening, reading or the service query throws, and a missing MemTotal or
		 * MemFree line leaves -1 in its slot.
		 */
		public static long[] readMemInfo(Context context) {
			BufferedReader reader = null;
			try {
				long values[] = null;

				File file = new File("/proc/meminfo");

				InputStream inputStream = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(inputStream), 1024);

				String str = null;
				String totalLine = null;
				String freeLine = null;

				while ((str = reader.readLine()) != null) {
					if (str.startsWith("MemTotal")) {
						totalLine = str;
					} else if (str.startsWith("MemFree")) {
						freeLine = str;
					}

					// Reading stops as soon as both lines have been seen, so the rest of the file
					// is skipped.
					if (totalLine != null && freeLine != null) {
						break;
					}
				}

				values = new long[3];
				values[0] = parseMemValue(totalLine);
				values[1] = parseMemValue(freeLine);

				ActivityManager activityManager =
						(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(memoryInfo);
				values[2] = memoryInfo.availMem;
				return values;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

	}

	public static abstract class StorageInfo {

		/**
		 * True only for a read-write mount; a read-only mount counts as not mounted.
		 */
		public static boolean isExternalStorageMounted() {
			boolean ret = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);

			return ret;
		}

		/**
		 * Lists removable volumes from getExternalFilesDirs, trims each app-specific directory to
		 * its volume root, then keeps only names that look like a card. Returns null when external
		 * storage isn't mounted read-write, for one model excluded by name, or when no removable
		 * volume exists. Filtering can still leave an empty array.
		 */
		public static String[] getExternalStoragePaths(Context context) {
			if (!isStorageAvailable(true))
				return null;
			if (Build.MODEL.equalsIgnoreCase("Redmi Note 3")) {
				return null;
			}

			List<String> storagePaths = new ArrayList<>();
			File[] paths = null;

			paths = context.getExternalFilesDirs(null);

			for (File file : paths) {
				// Cuts the path at "/Android", so "/storage/1A2B-3C4D/Android/data/pkg/files"
				// becomes "/storage/1A2B-3C4D".
				String path = file.getPath().split("/Android")[0];
				if (Environment.isExternalStorageRemovable(file)) {
					storagePaths.add(path);
				}
			}
			if (storagePaths.size() == 0)
				return null;

			// 1. try to search for filter ".*[0-9a-f]{4}[-][0-9a-f]{4}"
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The lower-cased path has to end in a volume ID such as "1a2b-3c4d", while
				// "/storage/emulated/0" is dropped. i-- re-checks the element that shifts into the
				// removed slot.
				for (int i = 0; i < storagePaths.size(); i++) {
					if (!storagePaths.get(i).toLowerCase()
							.matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
						Logger.d("HelpU", storagePaths.get(i)
								+ " might not be extSDcard");
						storagePaths.remove(i--);
					}
				}
			} else {
				// Before Android M, a path is kept only if its lower-cased form contains "ext" or
				// "sdcard".
				for (int i = 0; i < storagePaths.size(); i++) {
					if (!(storagePaths.get(i).toLowerCase().contains("ext") ||
							storagePaths.get(i).toLowerCase().contains("sdcard"))) {
						Logger.d("HelpU", storagePaths.get(i)
								+ " might not be extSDcard");
						storagePaths.remove(i--);
					}
				}
			}
			String[] ret = new String[storagePaths.size()];
			for (int i = 0; i < storagePaths.size(); i++)
				ret[i] = storagePaths.get(i);
			return ret;
		}

		/**
		 * Returns total and free size, formatted, for the first card path. It returns null when
		 * listing throws, no path survives, or storage isn't mounted. The path lookup runs again
		 * inside getExternalSdCardInfo.
		 */
		public static String[] getExternalStorageInfo(Context context) {

			String[] storagePaths = null;
			try {
				storagePaths = getExternalStoragePaths(context);
			} catch (Exception e) {
				return null;
			}

			if (storagePaths == null)
				return null;

			int len = storagePaths.length;

			for (int i = 0; i < len; i++) {
				Logger.d("HelpU", "getExternalStorageInfo path : "
						+ storagePaths[i]);
			}

			if (!isExternalStorageMounted()) {
				return null;
			}

			return getExternalSdCardInfo(context);

		}

		public static String[] getExternalSdCardInfo(Context context) {

			String[] paths = StorageInfo.getExternalStoragePaths(context);

			String path;

			// An empty array from filtering means no card.
			if (0 >= paths.length) {
				return null;
			}

			path = paths[0];

			if (path == null || path.length() == 0) {
				// If the first path is empty, falls back to the EXTERNAL_SDCARD_STORAGE
				// environment variable.
				path = System.getenv("EXTERNAL_SDCARD_STORAGE");
			}

			if (path == null || path.length() <= 0) {
				return null;
			}

			String[] ret = null;
			StatFs fs;
			try {
				fs = new StatFs(path);
				long blockSize = fs.getBlockSizeLong();
				ret = new String[]{
						Formatter.formatFileSize(context, blockSize * fs.getBlockCountLong()),
						Formatter.formatFileSize(context, blockSize * fs.getAvailableBlocksLong())
				};
				// A zero block count counts as no card, even though the strings were already
				// built.
				if (fs.getBlockCountLong() == 0)
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return ret;

		}

		public static String[] getInternalStorageInfo(Context context) {

			File root = Environment.getDataDirectory();

			return getStorageInfo(context, root);
		}

		/**
		 * Returns total and available space of the path, formatted. A null path, or one whose
		 * File.length() is not positive, returns null before StatFs is used, and so does any
		 * StatFs failure.
		 */
		public static String[] getStorageInfo(Context context, File path) {

			if (path == null || !(path.length() > 0)) {
				return null;
			}
			String[] ret = null;

			try {
				StatFs fs = new StatFs(path.getAbsolutePath());
				long blockSize = fs.getBlockSizeLong();
				ret = new String[]{
						Formatter.formatFileSize(context, blockSize * fs.getBlockCountLong()),
						Formatter.formatFileSize(context, blockSize * fs.getAvailableBlocksLong())
				};
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return ret;

		}

		public static boolean isStorageAvailable(boolean external) {
			final String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				return true;
			}
			// A read-write mount counts for both kinds of query; a read-only mount counts only
			// when external is false.
			return !external && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		}

	}

	public static abstract class NetworkAddressHelper {

		/**
		 * Returns the first non-loopback IPv4 address in interface enumeration order, or "" when
		 * there is none or enumeration throws. Upper-casing leaves dotted IPv4 digits unchanged.
		 */
		public static String getLocalIpAddress(boolean useIPv4) {
			try {
				String addr = "";
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress inetAddress : addrs) {
						String sAddr = inetAddress.getHostAddress().toUpperCase();

						if (!inetAddress.isLoopbackAddress() && ((inetAddress instanceof Inet4Address))) {
							addr = sAddr;
							return addr;
						}
					}
				}
			} catch (Exception ex) {
			}
			return "";
		}
	}

	public static abstract class CpuInfo {

		/**
		 * Joins the two entries with two spaces, such as a processor name and "1800MHz". When the
		 * second entry is null (a model name line was found), only the name is returned, and "" is
		 * returned when readCpuInfo gives nothing.
		 */
		public static String getCpuName() {

			String ret = "";
			String[] data = null;

			if ((data = readCpuInfo()) != null && data.length == 2) {
				if (data[1] == null)
					ret = data[0];
				else
					ret = data[0] + "  " + data[1];
			}
			return ret;
		}

		/**
		 * Returns a name and an optional speed. A "model name" line wins and yields that value
		 * with null. Otherwise both a "Processor" line and a speed are required, giving the
		 * processor value and the speed with "MHz" appended. Returns null if neither case holds or
		 * reading /proc/cpuinfo throws.
		 */
		public static String[] readCpuInfo() {

			String[] ret = null;
			BufferedReader reader = null;
			try {
				File file = null;
				String nameProcessor = "Processor";
				String nameFeatures = "BogoMIPS";
				String line;
				String value;
				String processorLine = null;
				String featuresLine = null;
				String nameModel = "model name";

				file = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
				if (file.exists()) {
					try {
						reader = new BufferedReader(new InputStreamReader(
								new FileInputStream(file)), 32);
						String curFreqStr = reader.readLine();
						if (curFreqStr != null) {
							// cpufreq reports kHz, so dividing by 1000 gives MHz; 1800000 becomes
							// 1800.
							long curFreq = Long.parseLong(curFreqStr.trim()) / 1000;
							// a readable current frequency takes the place of the BogoMIPS line
							featuresLine = String.valueOf(curFreq);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				String archInfo = null;
				file = new File("/proc/cpuinfo");
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)), 1024);

				// The scan stops at the first "model name" line, or once both a Processor line and
				// a speed are known. A speed pre-filled from cpufreq keeps BogoMIPS lines from
				// being taken.
				while ((line = reader.readLine()) != null) {
					if (processorLine == null && line.startsWith(nameProcessor)) {
						processorLine = line;
					} else if (featuresLine == null && line.startsWith(nameFeatures)) {
						featuresLine = line;
					}

					if (archInfo == null && line.startsWith(nameModel)) {
						archInfo = line;
					}

					if (archInfo != null) {
						break;
					}

					if (processorLine != null && featuresLine != null) {
						break;
					}

				}

				if (archInfo != null) {
					int index = archInfo.indexOf(':');
					if (index != -1) {
						value = archInfo.substring(index + 1).trim();
						ret = new String[]{
								value, null
						};
					}
				} else if (processorLine != null && featuresLine != null) {
					int index = processorLine.indexOf(':');
					if (index != -1) {
						value = processorLine.substring(index + 1).trim();

						String cpuMhz = featuresLine;
						// A speed taken from cpufreq has no colon and is used whole, while a
						// BogoMIPS line keeps only the text after its colon; either way "MHz" is
						// appended, as in "1800MHz".
						index = cpuMhz.indexOf(':');
						if (index != -1) {
							cpuMhz = cpuMhz.substring(index + 1).trim();
						}

						ret = new String[]{
								value, cpuMhz + "MHz"
						};
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return ret;

		}

	}

}
