/*
 * Reads and writes Android device settings, mostly through the System, Global and Secure settings
 * tables, and reaches hidden platform methods by reflection for Bluetooth PAN tethering, mobile
 * data, USB tethering, the Wi-Fi hotspot and the system locale. Most int getters return the stored
 * value, usually 0 or 1, and return 2 when the setting is missing or can't be read; a few fall
 * back to -1 or 0 instead. The constructor caches system services and the SDK level that picks
 * between table variants, and builds the Bluetooth PAN proxy once, so getBluetoothTether,
 * setBluetoothTethering and closeBluetoothService all rely on that setup. getAvailableLanguages
 * fills availableLocales, which setLanguage searches, so it has to run first; otherwise
 * setLanguage logs an error and changes nothing. Ringtone and alarm lists are built from
 * RingtoneManager cursors as RingtoneItem lists.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class SettingsStore {
	/**
	 * Log tag passed to every Logger call in this class, including those made from the inner
	 * listener.
	 */
	public final String tag = "QuickMenu";

	/**
	 * Chooses between the pre-17 and 17+ code paths throughout the class. If the constructor's
	 * first block throws before this is assigned, it stays 0 and every "sdkVersion < 17" test
	 * takes the older path.
	 */
	public int sdkVersion;
	public Context context;
	public ConnectivityManager connectivityManager;
	public LocationManager locationManager;

	public ContentResolver contentResolver;
	public NfcManager nfcManager;
	public NfcAdapter nfcAdapter;

	public RingtoneManager ringtoneManager;
	public RingtoneManager alarmRingtoneManager;

	public Locale[] availableLocales;

	/**
	 * The PAN fields stay null when the hidden class or any reflective step in the constructor
	 * fails, and each method that uses them catches the resulting exception.
	 */
	public BluetoothAdapter bluetoothAdapter = null;
	public Class bluetoothPanClass = null;
	public Constructor bluetoothPanConstructor = null;
	public Object bluetoothPanService = null;
	/**
	 * An empty Class array, also passed to Method.invoke as the varargs argument array, where it
	 * means zero arguments.
	 */
	public Class[] noParamTypes = new Class[] {};
	public Method isTetheringOnMethod = null;
	public Method setBluetoothTetheringMethod = null;
	public Method closeMethod = null;
	public BluetoothPanListener serviceListener = null;

	public final String settingsAuthority = "com.google.settings";
	/**
	 * Content URI of the partner table that getUseLocationForServices queries, matching rows by
	 * nameColumn and reading valueColumn.
	 */
	public final Uri partnerUri = Uri.parse("content://" + settingsAuthority + "/partner");
	public final String nameColumn = "name";
	public final String valueColumn = "value";
	public final String useLocationKey = "use_location_for_services";

	/**
	 * The getters return the literals 0, 1 and 2 directly, with the same meaning as these
	 * constants: 2 marks a setting that is unknown or unreadable.
	 */
	public final int STATE_OFF = 0;
	public final int STATE_ON = 1;
	public final int STATE_UNKNOWN = 2;

	/**
	 * Same 0/1/2 scheme as the STATE constants.
	 */
	public final int MODE_OFF = 0;
	public final int MODE_ON = 1;
	public final int MODE_UNKNOWN = 2;

	/**
	 * The work is split into two try blocks so that a failure while caching services can't stop
	 * the Bluetooth PAN setup, and the reverse.
	 */
	public SettingsStore(Context paramContext) {
		// Steps run in order, so if one throws, every field assigned after it in this block stays
		// at its default (null, or 0 for sdkVersion).
		try {
			this.context = paramContext;
			this.connectivityManager = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE));
			this.locationManager = ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE));
			this.contentResolver = this.context.getContentResolver();
			this.sdkVersion = Build.VERSION.SDK_INT;
			this.nfcManager = (NfcManager) this.context.getSystemService(Context.NFC_SERVICE);
			// getNfcState treats a null adapter as state 2.
			this.nfcAdapter = this.nfcManager.getDefaultAdapter();
			// Both ringtone managers are created here, but getRingtoneList and getAlarmSounds
			// replace them with new instances on every call.
			this.ringtoneManager = new RingtoneManager(this.context);
			this.alarmRingtoneManager = new RingtoneManager(this.context);
		} catch (Exception e) {
			Logger.error(tag, "QuickSetting Constructor Exception " + e.toString());
		}

		// Independent of the block above, so the adapter and PAN proxy are still attempted when
		// service caching failed.
		try {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// The hidden class is android.bluetooth.BluetoothPan on every SDK. A missing class goes
			// to the ClassNotFoundException handler and leaves every PAN field null, but
			// bluetoothAdapter is already set.
			bluetoothPanClass = Class.forName("android.bluetooth.BluetoothPan");

			// Looked up before the instance is built, so it can be set even when construction
			// below fails; getBluetoothTether then invokes it on a null target and reports 2.
			isTetheringOnMethod = bluetoothPanClass.getDeclaredMethod("isTetheringOn", noParamTypes);
			// The listener gets the application context, while the proxy below is constructed with
			// the context passed to this class.
			serviceListener = new BluetoothPanListener(context.getApplicationContext());
			bluetoothPanConstructor = bluetoothPanClass
					.getDeclaredConstructor(new Class[] { Context.class, BluetoothProfile.ServiceListener.class });
			// The constructor is hidden, so it is made accessible before newInstance.
			bluetoothPanConstructor.setAccessible(true);
			// The instance returned here is the proxy that every later PAN call uses; the
			// listener's callback does not replace it.
			bluetoothPanService = bluetoothPanConstructor.newInstance(this.context, serviceListener);
			// Looked up last, so it stays null whenever anything above fails, and
			// closeBluetoothService checks for that.
			closeMethod = bluetoothPanClass.getDeclaredMethod("close", noParamTypes);
		} catch (java.lang.ClassNotFoundException e) {
			Logger.error(tag, "getBluetoothTether ClassNotFoundException " + e.toString());
		} catch (Exception e) {
			Logger.error(tag, "getBluetoothTether Exception " + e.toString());
		}
	}

	/**
	 * Reports the accessibility manager's global enabled flag, not the state of any single
	 * service.
	 */
	public boolean getAccessibilityStatus() {
		AccessibilityManager accessibilityManager = (AccessibilityManager) this.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		boolean result = accessibilityManager.isEnabled();
		Logger.info(tag, "getAccessibilityStatus  accessibility isEnable " + result);
		return result;
	}

	/**
	 * Builds a RingtoneItem for each row of the alarm-sound cursor, in cursor order.
	 */
	public ArrayList getAlarmSounds() {
		ArrayList sounds = null;
		Cursor cursor = null;
		// A fresh manager is created on every call, and it replaces the field set in the
		// constructor.
		alarmRingtoneManager = new RingtoneManager(context);
		alarmRingtoneManager.setType(RingtoneManager.TYPE_ALARM);
		cursor = alarmRingtoneManager.getCursor();
		// The do-while reads the first row before it tests anything, so the cursor must hold at
		// least one row.
		cursor.moveToFirst();
		sounds = new ArrayList();
		String title = null;
		long id = 0;
		Uri uri = null;
		do {
			// RingtoneManager cursor columns: 0 is the id, 1 the title and 2 the URI.
			uri = Uri.parse(cursor.getString(2));
			id = cursor.getLong(0);
			title = cursor.getString(1);
			// The long id is narrowed to int for RingtoneItem.
			sounds.add(new RingtoneItem(((int) id), title, uri));
			Logger.info(tag, "alarm column title " + title + " id " + id + " uri " + uri);
		} while (cursor.moveToNext());
		Logger.info(tag, "ringtone column array size " + sounds.size());
		return sounds;
	}

	public Uri getAlarmSoundUri() {
		// Reads the current default alarm sound; setAlarmSoundUri writes the same value.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM);
		Logger.info(tag, "getAlarmSoundUri column Default Alarm " + uri);
		return uri;
	}

	/**
	 * Both SDK branches make the same System-table read. The initial -1 is always replaced, either
	 * by the stored value or by 2 when the setting is missing.
	 */
	public int getAllowMockLocation() {
		int status = -1;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION);
			else
				status = Settings.System.getInt(contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION);
		} catch (Settings.SettingNotFoundException e1) {
			Logger.warn(tag, "getAllowMockLocation SettingNotFoundException " + e1.toString());
			status = 2;
		}
		Logger.info(tag, "getAllowMockLocation  result " + status);
		return status;
	}

	/**
	 * Always returns 0, without reading any setting.
	 */
	public int getAndroidBeam() {
		int androidBeam = 0;
		Logger.info(tag, "getAndroidBeam " + androidBeam);
		return androidBeam;
	}

	/**
	 * Reads from the System table before API 17 and from the Global table from API 17 on; a
	 * missing setting gives 2.
	 */
	public int getAutoDateTime() {
		int dateTime = -1;
		try {
			if (sdkVersion < 17)
				dateTime = Settings.System.getInt(contentResolver, Settings.System.AUTO_TIME);
			else
				dateTime = Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME);
		} catch (Settings.SettingNotFoundException e) {
			Logger.warn(tag, "getAutoDateTime SettingNotFoundException " + e.toString());
			dateTime = 2;
		}
		Logger.info(tag, "getAutoDateTime  dateTime " + dateTime);
		return dateTime;
	}

	/**
	 * Returns one KeyValueEntry per run of locales that share a language code, and keeps the
	 * locale array for setLanguage.
	 */
	public ArrayList getAvailableLanguages() {
		this.availableLocales = Locale.getAvailableLocales();
		int availableLocalesCount = this.availableLocales.length;
		ArrayList<KeyValueEntry> languageList = new ArrayList<KeyValueEntry>();
		int index = 0;
		String previousLanguage = "";
		while (index < availableLocalesCount) {
			Locale loc = this.availableLocales[index];
			String languageCode = loc.getLanguage().trim();
			String country = loc.getDisplayCountry().trim();
			String label = loc.getDisplayLanguage().trim();
			// Label example: a locale showing "English" with country "United States" gives
			// "English(United States)", and a locale with no country keeps just "English".
			if (!country.isEmpty())
				label = label + "(" + country + ")";
			// Only neighbouring duplicates are removed. For locales en, en_US, fr, en_GB, the list
			// gets en, fr and en_GB: en_US is skipped after en, but en_GB follows fr, so it is
			// added again. Each kept entry takes its label from the first locale of its run.
			if (!previousLanguage.equals(languageCode)) {
				KeyValueEntry languageItem = new KeyValueEntry();
				languageItem.setKey(label);
				// Every entry gets the same timestamp of 1.
				languageItem.setTimestamp(1);
				languageItem.setValue(languageCode);
				languageList.add(languageItem);
			}
			previousLanguage = languageCode;
			++index;
		}
		return languageList;
	}

	/**
	 * Same cursor walk as getAlarmSounds, but for ringtones and without logging. It needs at least
	 * one row in the same way.
	 */
	public ArrayList getRingtoneList() {
		ringtoneManager = new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor cr = ringtoneManager.getCursor();
		cr.moveToFirst();
		ArrayList<RingtoneItem> list = new ArrayList<RingtoneItem>();
		do {
			Uri uri = Uri.parse(cr.getString(2));
			long id = cr.getLong(0);
			String title = cr.getString(1);
			list.add(new RingtoneItem(((int) id), title, uri));
		} while (cr.moveToNext());
		return list;
	}

	public Uri getDefaultRingtoneUri() {
		// Reads the current default ringtone, the value that setRingtoneUri writes.
		return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
	}

	public int getBluetoothState() {
		// Catches every exception, not only SettingNotFoundException, so any failure returns 2.
		// Both SDK branches read through Settings.System.
		int state = 2;
		try {
			if (sdkVersion < 17)
				state = Settings.System.getInt(contentResolver, Settings.System.BLUETOOTH_ON);
			else
				state = Settings.System.getInt(contentResolver, Settings.Global.BLUETOOTH_ON);
			Logger.info(tag, "getBluetoothState  result " + state);
		} catch (Exception e) {
			Logger.error(tag, "getBluetoothState SettingNotFoundException" + e.toString() + " result 2");
		}
		return state;
	}

	/**
	 * Reports 1 or 0 from the hidden isTetheringOn call on the constructor's PAN proxy, and 2 when
	 * the proxy or method is missing or the call throws. The context parameter is not used.
	 */
	public int getBluetoothTether(Context context) {
		int status = 2;
		try {
			// noParamTypes is passed here as the empty argument list.
			status = ((Boolean) isTetheringOnMethod.invoke(bluetoothPanService, noParamTypes)).booleanValue() ? 1 : 0;
		} catch (Exception localException) {
			status = 2;
			Logger.error(tag, "getBluetoothTether Exception " + localException.toString());
		}
		Logger.info(tag, "getBluetoothTether status " + status + " bluetoothService " + bluetoothPanService);
		return status;
	}

	public int getNetworkNotification() {
		int result = -1;
		try {
			// Reads only the Global table, with no SDK branch; a missing setting gives 2.
			result = Settings.Global.getInt(contentResolver, Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON);
		} catch (Settings.SettingNotFoundException e) {
			result = 2;
			Logger.error(tag, "getNetworkNoti SettingNotFoundException" + e.toString() + " result 2");
		}
		Logger.info(tag, "getNetworkNoti result " + result);
		return result;
	}

	/**
	 * From API 17 on, the Global key is still read through Settings.System.
	 */
	public int getDataRoaming() {
		int status = -1;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.System.DATA_ROAMING);
			else
				status = Settings.System.getInt(contentResolver, Settings.Global.DATA_ROAMING);
		} catch (Settings.SettingNotFoundException localException) {
			status = 2;
			Logger.error(tag, "getDataRoaming SettingNotFoundException " + localException.toString());
		}
		Logger.info(tag, "getDataRoaming " + status);
		return status;
	}

	/**
	 * Finds the position in languageList whose language code equals the default locale's language.
	 * Returns 0 when nothing matches.
	 */
	public int getDefaultLanguageIndex(ArrayList<KeyValueEntry> languageList) {
		Locale deviceLocal = this.context.getResources().getConfiguration().locale;
		String currentLanguage = Locale.getDefault().getLanguage();
		int index = 0;
		// The loop doesn't stop at the first match, so the last matching entry wins. With entries
		// en, fr, en, and "en" as the default language, the result is 2.
		for (int j = 0; j < languageList.size(); ++j)
			if (currentLanguage.equals(languageList.get(j).getValue()))
				index = j;

		Logger.info(tag, "getDefaultLanguage " + currentLanguage + " index " + index);
		return index;
	}

	public String getDateFormat() {
		// Returns the raw stored pattern, which setDateDisplayType writes.
		// Settings.System.getString returns null when the key is unset.
		String dateFormat = Settings.System.getString(this.contentResolver, Settings.System.DATE_FORMAT);
		Logger.info(tag, "getTimeDisplayType  dateFormat " + dateFormat);
		return dateFormat;
	}

	/**
	 * Same code as STATE_UNKNOWN.
	 */
	public int getDefaultStatus() {
		return 2;
	}

	/**
	 * Both branches read the Global key through Settings.System; a missing setting gives 2.
	 */
	public int getDevelopmentSetting() {
		int setting = 2;
		try {
			if (sdkVersion < 17)
				setting = Settings.System.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
			else
				setting = Settings.System.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
			Logger.warn(tag, "getDevelopmentSetting SettingNotFoundException " + e.toString());
			setting = 2;
		}
		Logger.info(tag, "getDevelopmentSetting  result " + setting);
		return setting;
	}

	/**
	 * Returns the SDK level cached by the constructor, which is 0 if that assignment was never
	 * reached.
	 */
	public int getDeviceOsVersion() {
		Logger.warn(tag, "getDeviceOsVersion " + sdkVersion);
		return this.sdkVersion;
	}

	/**
	 * Both SDK branches read the same System key; a missing setting gives 2.
	 */
	public int getDialTouchSound() {
		int status = 2;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING);
			else
				status = Settings.System.getInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING);
		} catch (Settings.SettingNotFoundException localException2) {
			status = 2;
			Logger.warn(tag, "getDialTouchSoundStatus SettingNotFoundException " + localException2.toString());
		}
		Logger.info(tag, "getDialTouchSoundStatus  result " + status);
		return status;
	}

	/**
	 * Reads the haptic feedback flag; both branches are identical, and a missing setting gives 2.
	 */
	public int getDialTouchVibrate() {
		int status = 2;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED);
			else
				status = Settings.System.getInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED);
		} catch (Settings.SettingNotFoundException localException2) {
			status = 2;
			Logger.warn(tag, "getDialTouchVibrateStatus SettingNotFoundException " + localException2.toString());
		}
		Logger.info(tag, "getDialTouchVibrateStatus  vibrate " + status);
		return status;
	}

	/**
	 * Returns the stored brightness mode as is, or 2 when the setting is missing.
	 */
	public int getDisplayBrightnessAuto() {
		int status = 2;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
			else
				status = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			Logger.warn(tag, "getDisplayBrightnessAuto SettingNotFoundException " + e.toString());
			status = 2;
		}
		Logger.info(tag, "getDisplayBrightnessAuto  auto " + status);
		return status;
	}

	/**
	 * SCREEN_OFF_TIMEOUT is stored in milliseconds, for example 30000 for 30 seconds. A missing
	 * setting returns 0 here, not 2.
	 */
	public int getDisplayOffTimeout() {
		int timeOut = 0;
		try {
			timeOut = Settings.System.getInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			Logger.warn(tag, "getDisplayOffTimeout SettingNotFoundException " + e.toString());
			timeOut = 0;
		}
		Logger.info(tag, "getDisplayOffTimeout  timeout " + timeOut);
		return timeOut;
	}

	/**
	 * Returns the stored auto-rotation flag, or 2 when it is missing.
	 */
	public int getDisplayRotationAuto() {
		int status = 2;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION);
			else
				status = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException localException2) {
			status = 2;
			Logger.warn(tag, "getDisplayRotationAuto SettingNotFoundException " + localException2.toString());
		}
		Logger.info(tag, "getDisplayRotationAuto  rotate " + status);
		return status;
	}

	/**
	 * Returns the sound-effects flag, or 2 when it is missing.
	 */
	public int getDisplaySoundStatus() {
		int status = 2;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED);
			else
				status = Settings.System.getInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED);
		} catch (Settings.SettingNotFoundException localException2) {
			status = 2;
			Logger.warn(tag, "getDisplaySoundStatus SettingNotFoundException " + localException2.toString());
		}
		Logger.info(tag, "getDisplaySoundStatus  result " + status);
		return status;
	}

	/**
	 * Returns -1 on any failure, because the catch blocks only log and leave the initial value.
	 */
	public int getDiscoverabilityTimeout() {
		int status = -1;
		try {
			status = Settings.System.getInt(contentResolver, Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT);
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
			Logger.error(tag, "getSearchTime SettingNotFoundException" + localSettingNotFoundException.toString() + " result -1");
		} catch (Exception localException) {
			Logger.error(tag, "getSearchTime SettingNotFoundException" + localException.toString() + " result -1");
		}
		return status;
	}

	/**
	 * Returns the configuration's fontScale. size is only logged and stays 0.0.
	 */
	public float getFontSize() {
		Configuration config = this.context.getResources().getConfiguration();
		float size = 0.0F;
		Logger.info(tag, "getFontSizeList  size " + size + " scale " + config.fontScale);
		return config.fontScale;
	}

	public boolean getGpsStatus() {
		// Asks LocationManager directly whether the "gps" provider is enabled, rather than reading
		// a setting.
		boolean provider = this.locationManager.isProviderEnabled("gps");
		Logger.info(tag, "getGPSServiceStatus result " + provider);
		return provider;
	}

	/**
	 * Returns 1 or 0 before API 19 and the raw LOCATION_MODE value from API 19 on. Any exception
	 * gives 2.
	 */
	public int getGoogleLocation() {
		int status = 0;
		boolean gps = false;
		boolean network = false;
		String providers = null;
		try {
			if (sdkVersion < 19) { // before KitKat
				providers = Settings.System.getString(contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				gps = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
				network = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);
				// Before API 19, either provider being enabled is enough: gps=false, network=true
				// gives 1. providers is read only for the log line below.
				if (gps || network)
					status = 1;
			} else { // KitKat
				// The raw mode value is returned unchanged, so callers see whatever the platform
				// stores, not only 0 or 1.
				status = Settings.System.getInt(contentResolver, Settings.Secure.LOCATION_MODE);
			}
		} catch (Exception localException) {
			status = 2;
			Logger.warn(tag, "getGoogleLocation SettingNotFoundException " + localException.toString());
		}
		Logger.info(tag, "getGoogleLocation os " + sdkVersion + " Gps " + gps + " Network " + network + " providers " + providers);
		return status;
	}

	/**
	 * Reads a setting by a literal key name, with identical branches; a missing setting gives 2.
	 */
	public int getKeyguardSoundStatus() {
		int status = 2;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, "lock_pattern_tactile_feedback_enabled");
			else
				status = Settings.System.getInt(contentResolver, "lock_pattern_tactile_feedback_enabled");
		} catch (Settings.SettingNotFoundException localException2) {
			status = 2;
			Logger.warn(tag, "getKeyguardSoundStatus SettingNotFoundException " + localException2.toString());
		}
		Logger.info(tag, "getKeyguardSoundStatus  result " + status);
		return status;
	}

	/**
	 * Calls the hidden getMobileDataEnabled by reflection and maps true to 1 and false to 0. Any
	 * reflection failure gives 2.
	 */
	public int getMobileDataStatus() {
		int status = 2;
		boolean mobileData = false;
		try {
			Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			mobileData = ((Boolean) method.invoke(this.connectivityManager)).booleanValue();
			status = mobileData ? 1 : 0;
		} catch (Exception localException) {
			status = 2;
			Logger.error(tag, "getMobileData Exception " + localException.toString());
		}
		Logger.warn(tag, "getMobileData  " + status + " mobile " + mobileData);
		return status;
	}

	/**
	 * Returns 2 when the device has no NFC adapter or the constructor didn't reach the adapter
	 * lookup.
	 */
	public int getNfcState() {
		int status = 2;
		if (nfcAdapter != null)
			status = nfcAdapter.isEnabled() ? 1 : 0;
		Logger.info(tag, "getNFC " + status);
		return status;
	}

	/**
	 * Same code as STATE_UNKNOWN.
	 */
	public int getNoAccessStatus() {
		return 2;
	}

	/**
	 * Returns -1, the value several getters start from before they read a setting.
	 */
	public int getNoneStatus() {
		return -1;
	}

	/**
	 * Reads the Global key through Settings.System in both branches; a missing setting gives 2.
	 */
	public int getNotKeepActivities() {
		int status = -1;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES);
			else
				status = Settings.System.getInt(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES);
		} catch (Settings.SettingNotFoundException e) {
			Logger.warn(tag, "getNotKeepActivity SettingNotFoundException " + e.toString());
			status = 2;
		}
		Logger.info(tag, "getNotKeepActivity   result " + status);
		return status;
	}

	/**
	 * Returns the stored flag, or 2 when it is missing.
	 */
	public int getPasswordDisplay() {
		int status = 2;
		try {
			status = Settings.System.getInt(contentResolver, Settings.System.TEXT_SHOW_PASSWORD);
		} catch (Settings.SettingNotFoundException e) {
			Logger.warn(tag, "getPasswordDisplay SettingNotFoundException " + e.toString());
			status = 2;
		}
		Logger.info(tag, "getPasswordDisplay " + status);
		return status;
	}

	/**
	 * Reads a literal key with identical branches; a missing setting gives 2.
	 */
	public int getShowPointer() {
		int pointer = -1;
		try {
			if (sdkVersion < 17)
				pointer = Settings.System.getInt(contentResolver, "show_touches");
			else
				pointer = Settings.System.getInt(contentResolver, "show_touches");
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
			pointer = 2;
			Logger.error(tag, "getShowPointer SettingNotFoundException " + localSettingNotFoundException.toString());
		}
		Logger.info(tag, "getShowPointer  touch " + pointer);
		return pointer;
	}

	public int getStayWhilePlugged() {
		int status = 2;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.System.STAY_ON_WHILE_PLUGGED_IN);
			else
				status = Settings.Global.getInt(contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
			// A stored 3 is folded into 1, so callers see a single on value. 0 and other values
			// pass through unchanged.
			if (status == 3)
				status = 1;
		} catch (Settings.SettingNotFoundException e) {
			Logger.warn(tag, "getStayWhilePlugged SettingNotFoundException " + e.toString());
			status = 2;
		}
		Logger.info(tag, "getStayWhilePlugged  stay " + status);
		return status;
	}

	/**
	 * A missing setting gives 2, the same value the variable starts with.
	 */
	public int getStrictMode() {
		int mode = 2;
		try {
			mode = Settings.System.getInt(contentResolver, "");
		} catch (Settings.SettingNotFoundException e) {
			Logger.error(tag, "getStrictMode SettingNotFoundException " + e.toString());
			mode = 2;
		}
		Logger.info(tag, "getStrictMode  mode " + mode);
		return mode;
	}

	public int getTimeDisplayType() {
		int type = 2;
		int timeHour = 0;
		try {
			timeHour = Settings.System.getInt(contentResolver, Settings.System.TIME_12_24);
			// Returns 1 for a stored 24 and 0 for 12, matching what setTimeDisplayType writes. Any
			// value of 12 or less, including 0, gives 0.
			if (timeHour > 12)
				type = 1;
			else
				type = 0;
		} catch (Settings.SettingNotFoundException e) {
			Logger.warn(tag, "getTimeDisplayType SettingNotFoundException " + e.toString());
			type = 2;
		}
		Logger.info(tag, "getTimeDisplayType  timehour " + timeHour + " result " + type);
		return type;
	}

	/**
	 * Reads the Secure table; a missing setting gives 2.
	 */
	public int getTouchExploration() {
		int status = -1;
		try {
			status = Settings.Secure.getInt(contentResolver, Settings.Secure.TOUCH_EXPLORATION_ENABLED);
		} catch (Settings.SettingNotFoundException localException) {
			Logger.warn(tag, "getTouchExplpration SettingNotFoundException " + localException.toString());
			status = 2;
		}
		Logger.info(tag, "getTouchExplpration  touch " + status);
		return status;
	}

	/**
	 * Returns the stored float scale, or -1.0 when it is missing.
	 */
	public float getTransitionScale() {
		float value = -1.0F;
		try {
			if (sdkVersion < 17)
				value = Settings.System.getFloat(contentResolver, Settings.System.TRANSITION_ANIMATION_SCALE);
			else
				value = Settings.System.getFloat(contentResolver, Settings.System.TRANSITION_ANIMATION_SCALE);
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
			Logger.warn(tag, "getTransitionScale SettingNotFoundException " + localSettingNotFoundException.toString());
			value = -1.0F;
		}
		Logger.info(tag, "getTransitionScale  scale " + value);
		return value;
	}

	/**
	 * Always false.
	 */
	public boolean getUninstallChecked() {
		return false;
	}

	/**
	 * Spell checking can be read and switched only through the settings before API 17.
	 */
	public boolean isLegacySupported() {
		return sdkVersion < 17;
	}

	/**
	 * Both branches read the Global key through Settings.System. Unlike most getters, this one
	 * logs nothing on success.
	 */
	public int getUnknownSourcesStatus() {
		int status = 2;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.Global.INSTALL_NON_MARKET_APPS);
			else
				status = Settings.System.getInt(contentResolver, Settings.Global.INSTALL_NON_MARKET_APPS);
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
			status = 2;
			Logger.error(tag, "getUnknownSource SettingNotFoundException " + localSettingNotFoundException.toString());
		}
		return status;
	}

	/**
	 * Same -1 as getNoneStatus.
	 */
	public int getUnknownStatus() {
		return -1;
	}

	/**
	 * Same code as STATE_UNKNOWN.
	 */
	public int getUnsupportedStatus() {
		return 2;
	}

	/**
	 * Same code as STATE_UNKNOWN.
	 */
	public int getUnusedStatus() {
		return 2;
	}

	/**
	 * Catches every exception, so a failure in either table gives 2.
	 */
	public int getUsageCpu() {
		int status = -1;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.Global.SHOW_PROCESSES);
			else
				status = Settings.Global.getInt(contentResolver, Settings.Global.SHOW_PROCESSES);
		} catch (Exception e) {
			Logger.warn(tag, "getUsageCpu SettingNotFoundException " + e.toString());
			status = 2;
		}
		Logger.info(tag, "getUsageCpu result " + status);
		return status;
	}

	/**
	 * Looks up the row named useLocationKey in the partner table and parses its value as an int.
	 */
	public int getUseLocationForServices() {
		String value = null;
		int useLocation = -1;
		Cursor cursor = null;
		try {
			String[] columnsToReturn = { valueColumn };
			String where = nameColumn + "=?";
			String[] whereArgs = { useLocationKey };

			// Only the first matching row is read: moveToNext on a new cursor moves to its first
			// row.
			cursor = contentResolver.query(partnerUri, columnsToReturn, where, whereArgs, null);
			if (cursor != null && cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		} catch (RuntimeException e) {
			Logger.warn(tag, "Failed to get 'Use My Location' setting" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// No cursor, no row, or a failed query all return 2 without logging.
		if (value == null) {
			return 2;
		}
		try {
			useLocation = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			useLocation = 2;
		}

		Logger.info(tag, "getUseLocationForServices value " + useLocation + " stringValue " + value);
		return useLocation;
	}

	/**
	 * A missing setting returns 0 here, where most getters return 2.
	 */
	public int getUsbDebug() {
		int status = -1;
		try {
			if (sdkVersion < 17)
				status = Settings.System.getInt(contentResolver, Settings.Global.ADB_ENABLED);
			else
				status = Settings.System.getInt(contentResolver, Settings.Global.ADB_ENABLED);
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
			Logger.warn(tag, "getUsbDebug SettingNotFoundException " + localSettingNotFoundException.toString());
			status = 0;
		}
		Logger.info(tag, "getUsbDebug  result " + status);
		return status;
	}

	/**
	 * Works in two passes over the ConnectivityManager's declared methods. The first fetches the
	 * USB interface patterns, and the second compares the tethered interfaces against them.
	 */
	public int getUsbTether() {
		int status = 2;
		String[] usbRegexs = null;
		Method[] methods = null;
		try {
			// The array is filled here and reused by the second pass. Every method name is logged
			// in both passes.
			methods = connectivityManager.getClass().getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				Logger.info(tag, "getUsbTether methodList " + methods[i].getName().toString());
				Method method = null;
				// The first pass finds getTetherableUsbRegexs and keeps the patterns of the USB
				// interfaces it returns for the second pass.
				if (methods[i].getName().equals("getTetherableUsbRegexs")) {
					method = methods[i];
					usbRegexs = (String[]) method.invoke(connectivityManager);
				}
			}
		} catch (Exception e) {
			Logger.error(tag, "getUsbTether Exception " + e.toString());
		}
		try {
			// status is 1 when an interface that getTetheredIfaces returns matches one of the USB
			// patterns, else 0, and a reflection failure sets 2.
			for (int i = 0; i < methods.length; i++) {
				Logger.info(tag, "getUsbTether methodList " + methods[i].getName().toString());
				Method method = null;
				// If no method with this name is declared, status stays at its initial 2.
				if (methods[i].getName().equals("getTetheredIfaces")) {
					method = methods[i];
					status = 0;
					for (String iface : (String[]) method.invoke(connectivityManager))
						for (String regex : usbRegexs)
							if (iface.matches(regex))
								status = 1;
				}
			}
		} catch (IllegalAccessException e) {
			status = 2;
			Logger.error(tag, "getUsbTether IllegalAccessException " + e.toString());
		} catch (IllegalArgumentException e) {
			status = 2;
			Logger.error(tag, "getUsbTether IllegalArgumentException " + e.toString());
		} catch (InvocationTargetException e) {
			status = 2;
			Logger.error(tag, "getUsbTether InvocationTargetException " + e.toString());
		}

		Logger.info(tag, "getUsbTether result " + status);
		return status;
	}

	/**
	 * Returns the hidden getWifiApState result. It stays 0 if reflection fails before the call.
	 */
	public int getWifiHotspot() {
		WifiManager manager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		int status = 0;
		Method method = null;
		try {
			method = manager.getClass().getMethod("getWifiApState");
			if (method != null) {
				// The returned Object is unboxed to int.
				status = (int) method.invoke(manager);
			}
			Logger.info(tag, "methodHotspot result " + status);
			// Values above 10 are shifted down by 10, for example 13 becomes 3, so both numbering
			// ranges come out the same. Values of 10 or less are returned unchanged.
			if (status > 10)
				status -= 10;
		} catch (Exception e) {
			Logger.error(tag, "getWifiHotspot Exception " + e.toString());
		}
		return status;
	}

	public int getWifiState() {
		int state = 2;
		try {
			// This test is the reverse of the others, with the same split: Global key from API 17
			// on, System key before that. Both are read through Settings.System.
			if (sdkVersion > 16)
				state = Settings.System.getInt(contentResolver, Settings.Global.WIFI_ON);
			else
				state = Settings.System.getInt(contentResolver, Settings.System.WIFI_ON);
			Logger.info(tag, "getWifiState result " + state);
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
			state = 2;
			Logger.error(tag, "getWifiState SettingNotFoundException" + localSettingNotFoundException.toString() + " result 2");
		}
		return state;
	}

	/**
	 * Both branches read the Global key through Settings.System. A missing setting gives -1.0.
	 */
	public float getWindowAnimationScale() {
		float scale = -1.0F;
		try {
			if (sdkVersion < 17)
				scale = Settings.System.getFloat(contentResolver, Settings.Global.WINDOW_ANIMATION_SCALE);
			else
				scale = Settings.System.getFloat(contentResolver, Settings.Global.WINDOW_ANIMATION_SCALE);
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
			scale = -1.0F;
			Logger.warn(tag, "getWindowAnimationScale SettingNotFoundException " + localSettingNotFoundException.toString());
		}
		Logger.info(tag, "getWindowAnimationScale  scale " + scale);
		return scale;
	}

	/**
	 * System table before API 17, Global table from 17 on; a missing setting gives 2.
	 */
	public int getAirplaneMode() {
		int state = 2;
		try {
			if (sdkVersion < 17) // Old Versions
				state = Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON);
			else // API 17 and later
				state = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON);
		} catch (Settings.SettingNotFoundException localSettingNotFoundException) {
			state = 2;
			Logger.error(tag, "getAirPlaneMode SettingNotFoundException" + localSettingNotFoundException.toString() + " result 2");
		}
		return state;
	}

	/**
	 * Releases the PAN proxy made by the constructor, and does nothing when the proxy or close
	 * method was never set up. Exceptions are logged, not thrown.
	 */
	public void closeBluetoothService() {
		Logger.debug(tag, "closeBluetoothService release");
		try {
			if (bluetoothPanService != null && closeMethod != null) {
				closeMethod.invoke(bluetoothPanService, noParamTypes);
			}
		} catch (Exception e) {
			Logger.error(tag, "closeBluetoothService Exception " + e.toString());
		}
	}

	/**
	 * Writes to the same table that getAirplaneMode reads for the current SDK, then broadcasts.
	 */
	public boolean setAirplaneMode(int value) {
		boolean result = false;
		if (sdkVersion < 17) // Old Versions
			result = Settings.System.putInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, value);
		else // API 17 and later
			result = Settings.Global.putInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, value);
		Logger.info(tag, "setAirPlaneMode set " + value + " result " + result);
		// The setting is written first, then the broadcast carries the new state under the
		// "state" extra, as the boolean that receivers read (true for any value but 0).
		Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
		intent.putExtra("state", value != 0);
		this.context.sendBroadcast(intent);
		return result;
	}

	/**
	 * Parses the string and sets it as the default alarm sound. Returns true whenever
	 * setActualDefaultRingtoneUri returns, and any exception from it reaches the caller.
	 */
	public boolean setAlarmSoundUri(String value) {
		boolean result = false;
		Uri uri = Uri.parse(value);
		RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM, uri);
		result = true;
		return result;
	}

	/**
	 * Writes to the same table that getAutoDateTime reads for the current SDK.
	 */
	public boolean setAutoDateTime(int selectValue) {
		boolean result = false;
		if (sdkVersion < 17)
			result = Settings.System.putInt(this.contentResolver, Settings.System.AUTO_TIME, selectValue);
		else
			result = Settings.Global.putInt(this.contentResolver, Settings.Global.AUTO_TIME, selectValue);
		Logger.info(tag, "setAutoDateTime  selectValue " + selectValue + " result " + result);
		return result;
	}

	/**
	 * Uses a fresh default adapter, not the field. enable and disable return whether the state
	 * change was started.
	 */
	public boolean setBluetoothState(boolean state) {
		boolean result = false;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (state)
			result = btAdapter.enable();
		else
			result = btAdapter.disable();
		Logger.info(tag, "setBluetoothState set " + state + " result " + result);
		return result;
	}

	/**
	 * Looks up the hidden setBluetoothTethering each time and invokes it on the constructor's
	 * proxy. A missing class or proxy throws inside the try and returns false.
	 */
	public boolean setBluetoothTethering(boolean selectValue, Context context) {
		boolean result = false;
		try {
			setBluetoothTetheringMethod = bluetoothPanClass.getDeclaredMethod("setBluetoothTethering",
					new Class[] { Boolean.TYPE });
			if (setBluetoothTetheringMethod != null) {
				result = ((Boolean) setBluetoothTetheringMethod.invoke(bluetoothPanService,
						new Object[] { Boolean.valueOf(selectValue) })).booleanValue();
				Logger.warn(tag, "setBluetoothTethering value " + result);
			}
		} catch (Exception localException) {
			Logger.error(tag, "setBluetoothTethering Exception " + localException.toString());
		}
		return result;
	}

	/**
	 * Maps the index to a pattern: 0 gives MM-dd-yyyy, 1 gives dd-MM-yyyy and 2 gives yyyy-MM-dd.
	 */
	public boolean setDateDisplayType(int indexType) {
		boolean result = false;
		String dateFormat = null;
		switch (indexType) {
		case 0:
			dateFormat = "MM-dd-yyyy";
			break;
		case 1:
			dateFormat = "dd-MM-yyyy";
			break;
		case 2:
			dateFormat = "yyyy-MM-dd";
			break;
		}
		// Any other index leaves dateFormat null, and that null is what gets passed to putString.
		result = Settings.System.putString(this.contentResolver, Settings.System.DATE_FORMAT, dateFormat);
		Logger.info(tag, "setDateDisplayType  dateFormat " + dateFormat);
		return result;
	}

	/**
	 * Writes the value with no range check; getDialTouchSound reads it back.
	 */
	public boolean setDialTouchSound(int selectValue) {
		boolean result = false;
		result = Settings.System.putInt(this.contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING, selectValue);
		Logger.info(tag, "setDialTouchSoundStatus set " + selectValue + " result " + result);
		return result;
	}

	/**
	 * Writes the haptic feedback flag that getDialTouchVibrate reads.
	 */
	public boolean setDialTouchVibrate(int selectValue) {
		boolean result = false;
		result = Settings.System.putInt(this.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, selectValue);
		Logger.info(tag, "setDialTouchVibrateStatus set " + selectValue + " result " + result);
		return result;
	}

	/**
	 * Writes the brightness mode that getDisplayBrightnessAuto reads.
	 */
	public boolean setDisplayBrightnessAuto(int selectValue) {
		boolean result = false;
		result = Settings.System.putInt(this.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, selectValue);
		Logger.info(tag, "setDisplayBrightnessAuto set " + selectValue + " result " + result);
		return result;
	}

	/**
	 * The value is in milliseconds, the same unit getDisplayOffTimeout returns. Any exception
	 * gives false.
	 */
	public boolean setDisplayOffTimeout(int timeOut) {
		boolean result = false;
		try {
			result = Settings.System.putInt(this.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, timeOut);
		} catch (Exception localException) {
			Logger.warn(tag, "getDisplayOffTimeout SettingNotFoundException " + localException.toString());
			result = false;
		}
		Logger.info(tag, "setDisplayOffTimeout set " + timeOut + " result " + result);
		return result;
	}

	/**
	 * Writes the auto-rotation flag that getDisplayRotationAuto reads.
	 */
	public boolean setDisplayRotationAuto(int selectValue) {
		boolean result = false;
		result = Settings.System.putInt(this.contentResolver, Settings.System.ACCELEROMETER_ROTATION, selectValue);
		Logger.info(tag, "setDisplayRotationAuto set " + selectValue + " result " + result);
		return result;
	}

	/**
	 * Writes the sound-effects flag that getDisplaySoundStatus reads.
	 */
	public boolean setDisplaySound(int selectValue) {
		boolean result = false;
		result = Settings.System.putInt(this.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, selectValue);
		Logger.info(tag, "setDisplaySoundStatus set " + selectValue + " result " + result);
		return result;
	}

	/**
	 * Maps a size index to a font scale: 0 gives 0.85, 1 gives 0.93, 2 gives 1.0, and 3 and 4 both
	 * give 1.3. Any other index writes nothing and returns false.
	 */
	public boolean setFontSize(int selectFontSize) {
		float value = 0.0F;
		boolean result = false;
		switch (selectFontSize) {
		case 0:
			value = 0.85F;
			result = Settings.System.putFloat(this.contentResolver, Settings.System.FONT_SCALE, value);
			break;
		case 1:
			value = 0.93F;
			result = Settings.System.putFloat(this.contentResolver, Settings.System.FONT_SCALE, value);
			break;
		case 2:
			value = 1.0F;
			result = Settings.System.putFloat(this.contentResolver, Settings.System.FONT_SCALE, value);
			break;
		case 3:
			value = 1.3F;
			result = Settings.System.putFloat(this.contentResolver, Settings.System.FONT_SCALE, value);
			break;
		case 4:
			value = 1.3F;
			result = Settings.System.putFloat(this.contentResolver, Settings.System.FONT_SCALE, value);
			break;
		}
		Logger.info(tag, "setFontSize value " + selectFontSize + " result " + result);
		return result;
	}

	/**
	 * Switches the system locale by reflection on ActivityManagerNative: get the current
	 * configuration, mark the locale as user-set, replace it and push the configuration back. Any
	 * failure is logged and changes nothing.
	 */
	public void setLanguage(String language) {
		try {
			Locale loc = null;
			// Compares against the array stored by getAvailableLanguages. The loop doesn't break,
			// so the last locale with this language code wins: for "en" with en_US then en_GB,
			// en_GB is chosen.
			for (int i = 0; i < this.availableLocales.length; i++) {
				if (language.equals(this.availableLocales[i].getLanguage()))
					loc = this.availableLocales[i];
			}
			Class activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
			Method am = activityManagerNativeClass.getMethod("getDefault");
			am.setAccessible(true);
			Object objAm = am.invoke(activityManagerNativeClass);
			Method method = activityManagerNativeClass.getMethod("getConfiguration");
			method.setAccessible(true);
			Configuration config = (Configuration) method.invoke(objAm);
			// userSetLocale is read as a public field and set to true before the locale is
			// replaced.
			Field userSetLocale = config.getClass().getField("userSetLocale");
			userSetLocale.setBoolean(config, true);
			config.locale = loc;
			// The modified configuration is applied through updateConfiguration on the same object
			// that returned it.
			method = activityManagerNativeClass.getMethod("updateConfiguration", Configuration.class);
			method.setAccessible(true);
			method.invoke(objAm, config);
		} catch (Exception e) {
			Logger.error(tag, "");
		}
	}

	/**
	 * Calls the hidden setMobileDataEnabled by reflection. Any exception gives false.
	 */
	public boolean setMobileData(boolean isChecked) {
		boolean result = false;
		try {
			Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",
					new Class[] { Boolean.TYPE });
			result = ((Boolean) method.invoke(this.connectivityManager, new Object[] { Boolean.valueOf(isChecked) }))
					.booleanValue();
			Logger.info(tag, "setMobileData  " + result);
		} catch (Exception localException1) {
			result = false;
			Logger.warn(tag, "setMobileData Exception " + localException1.toString());
		}
		return result;
	}

	/**
	 * Writes the flag that getPasswordDisplay reads.
	 */
	public boolean setPasswordDisplay(int value) {
		boolean result = false;
		result = Settings.System.putInt(contentResolver, Settings.System.TEXT_SHOW_PASSWORD, value);
		Logger.info(tag, "setPasswordDisplay  select " + value + " result " + result);
		return result;
	}

	/**
	 * Same as setAlarmSoundUri but for the default ringtone; it returns true unless an exception
	 * reaches the caller.
	 */
	public boolean setRingtoneUri(String value) {
		boolean result = false;
		Uri uri = Uri.parse(value);
		RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE, uri);
		result = true;
		return result;
	}

	/**
	 * Writes to the same table that getStayWhilePlugged reads for the current SDK. Any exception
	 * gives false.
	 */
	public boolean setStayWhilePlugged(int value) {
		boolean result = false;
		try {
			if (sdkVersion < 17)
				result = Settings.System.putInt(contentResolver, Settings.System.STAY_ON_WHILE_PLUGGED_IN, value);
			else
				result = Settings.Global.putInt(contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, value);
		} catch (Exception localException) {
			Logger.warn(tag, "setStayWhilePlugged SettingNotFoundException " + localException.toString());
			result = false;
		}
		Logger.info(tag, "setStayWhilePlugged result " + result);
		return result;
	}

	/**
	 * Any positive index selects 24-hour time, and 0 or a negative index selects 12-hour time.
	 * getTimeDisplayType reads these back as 1 and 0.
	 */
	public boolean setTimeDisplayType(int selectType) {
		boolean result = false;
		if (selectType > 0)
			result = Settings.System.putInt(this.contentResolver, Settings.System.TIME_12_24, 24);
		else
			result = Settings.System.putInt(this.contentResolver, Settings.System.TIME_12_24, 12);
		Logger.info(tag, "setTimeDisplayType  selectType " + selectType + " result " + result);
		return result;
	}

	/**
	 * Writes to the Secure table. Any exception gives false.
	 */
	public boolean setTouchExploration(int value) {
		boolean result = false;
		try {
			result = Settings.Secure.putInt(this.contentResolver, Settings.Secure.TOUCH_EXPLORATION_ENABLED, value);
		} catch (Exception localException2) {
			Logger.error(tag, "setTouchExploration SettingNotFoundException " + localException2.toString());
			result = false;
		}
		Logger.info(tag, "setTouchExploration  result " + result);
		return result;
	}

	/**
	 * Always false, whatever the value.
	 */
	public boolean setUnsupportedOption(int value) {
		return false;
	}

	/**
	 * Writes to the table that getUsageCpu reads for the current SDK. Any exception gives false.
	 */
	public boolean setUsageCpu(int value) {
		boolean result = false;
		try {
			if (sdkVersion < 17)
				result = Settings.System.putInt(contentResolver, Settings.Global.SHOW_PROCESSES, value);
			else
				result = Settings.Global.putInt(contentResolver, Settings.Global.SHOW_PROCESSES, value);
		} catch (Exception localException) {
			Logger.warn(tag, "setUsageCpu SettingNotFoundException " + localException.toString());
			result = false;
		}
		Logger.info(tag, "setUsageCpu set " + value + " result " + result);
		return result;
	}

	/**
	 * Reads the current hotspot configuration, then enables or disables the hotspot with it
	 * through hidden WifiManager methods. Any exception prints a stack trace and returns false.
	 */
	public boolean setWifiHotspot(boolean enabled) {
		WifiManager wifimanager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		try {
			Method getWifiApConfiguration = wifimanager.getClass().getMethod("getWifiApConfiguration");
			WifiConfiguration wconfig = (WifiConfiguration) (getWifiApConfiguration.invoke(wifimanager));
			// Wi-Fi is turned off only when the hotspot is being enabled. Disabling the hotspot
			// doesn't turn Wi-Fi back on.
			if (enabled) {
				wifimanager.setWifiEnabled(false);
			}
			Method setWifiApEnabled = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
					boolean.class);
			return ((Boolean) setWifiApEnabled.invoke(wifimanager, wconfig, enabled)).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns WifiManager.setWifiEnabled's own result.
	 */
	public boolean setWifiState(boolean enabled) {
		WifiManager manager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		boolean result = manager.setWifiEnabled(enabled);
		Logger.info(tag, "setWifiState set " + enabled + " result " + result);
		return result;
	}

	/**
	 * Passed to the hidden BluetoothPan constructor, which needs a ServiceListener. The context is
	 * only stored.
	 */
	public class BluetoothPanListener implements BluetoothProfile.ServiceListener {
		public final Context context;

		public BluetoothPanListener(Context context) {
			this.context = context;
		}

		/**
		 * Only logs; the proxy it receives is not kept, and the class keeps using
		 * bluetoothPanService.
		 */
		@Override
		public void onServiceConnected(int n, BluetoothProfile bluetoothProfile) {
			Logger.info(tag, "BluetoothPan proxy connected");
		}

		/**
		 * Deliberately empty; nothing needs to be done on disconnect.
		 */
		@Override
		public void onServiceDisconnected(int n) {
		}
	}

}
