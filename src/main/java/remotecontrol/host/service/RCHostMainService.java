/*
 * Service that hosts the remote session. onCreate builds a RemoteSessionManager on a main-thread
 * Handler, registers receivers for screen and package changes, and outside foreground-service mode
 * holds a full wake lock. Bound clients reach the manager's UI handler through a Messenger. Screen
 * on/off switch the manager's secure mode, while package changes and display rotations are
 * forwarded to it. onDestroy reverses the setup through teardown.
 */
package remotecontrol.host.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;

import unnamed.DeviceUtils;
import unnamed.AppUtil;
import unnamed.Logger;
import unnamed.NotificationHelper;
import unnamed.RemoteSessionManager;

public class RCHostMainService extends Service {
	public RemoteSessionManager controller;

	public Handler handler;
	public Messenger messenger;

	public PowerManager.WakeLock wakeLock = null;

	public ScreenStateReceiver screenStateReceiver;
	public PackageChangeReceiver packageReceiver;
	
	
	public RCHostMainService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("HelpU", String.format("[Main] Anysupport Service onBind"));

		// The messenger is created in setup during onCreate, which the platform runs before any
		// bind.
		return messenger.getBinder();
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.debug("HelpU", String.format("[Main] Anysupport Service onRebind"));
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug("HelpU", String.format("[Main] Anysupport Service onUnbind"));

		return super.onUnbind(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (controller == null)
			return;

		// Orientation is read from the current resources rather than from newConfig, then passed
		// together with the display rotation.
		int orientation = this.getResources().getConfiguration().orientation;
		int rotation = AppUtil.getDisplayRotation(this);
		
		this.controller.updateRotation(orientation, rotation);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DeviceUtils.isForegroundServiceMode())
			NotificationHelper.showRunningNotification(this, startId);
		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.debug("HelpU", String.format("[Main] Anysupport Service Create"));
		Logger.debug("HelpU", "setRemoteStatusMonitorProperties : " + DeviceUtils.setRemoteStatusMonitorProperties(this));
		setup();
	}
	
	@Override
	public void onDestroy() {
		Logger.debug("HelpU", String.format("[Main] Anysupport Service Destroy"));
		teardown();
		Logger.debug("HelpU", "setRemoteStatusMonitorPropertiesOff : " + DeviceUtils.setRemoteStatusMonitorPropertiesOff(this));

		super.onDestroy();
	}

	public final void setup() {
		// A Handler created without arguments binds to the calling thread's looper; onCreate runs
		// on the main thread.
		this.handler = new Handler();
		this.controller = new RemoteSessionManager(this, this, this.handler);
		this.controller.initSession(this.getApplicationContext());
		this.messenger = new Messenger(this.controller.getUiHandler());

		registerReceivers();

		// The wake lock is taken only outside foreground-service mode and only if none is held.
		// teardown checks the same mode before releasing it.
		if (!DeviceUtils.isForegroundServiceMode() && this.wakeLock == null) {
			PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			this.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "wakelock");
			this.wakeLock.acquire();
		}
	}

	public final void teardown() {
		if (this.controller != null) {
			this.controller.release();
		}

		// A failure to cancel the notification is logged so that teardown still releases the wake
		// lock and unregisters the receivers.
		try {
			NotificationHelper.cancelForegroundNotification(this);
		} catch (Exception e) {
			Logger.debug("HelpU", String.format("[Main] Anysupport dismissConnectionNotification error <error : %s>", e.toString()));
		}

		if (!DeviceUtils.isForegroundServiceMode() && this.wakeLock != null) {
			this.wakeLock.release();
			this.wakeLock = null;
		}

		unregisterReceivers();
	}

	public final void registerReceivers() {
		screenStateReceiver = new ScreenStateReceiver();
		IntentFilter screenFilter = new IntentFilter();
		// BATTERY_CHANGED is part of the filter but ScreenStateReceiver does nothing with it.
		screenFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		// The overload that takes an export flag exists from API 33; both receivers are registered
		// as exported there.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(screenStateReceiver, screenFilter, Context.RECEIVER_EXPORTED);
		}
		else {
			registerReceiver(screenStateReceiver, screenFilter);
		}

		packageReceiver = new PackageChangeReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Removal events are subscribed to only when the device has neither restriction nor lack
		// of support for them; otherwise only installs are reported.
		if (!DeviceUtils.hasPackageRemovedRestriction(this.getApplicationContext()) && !DeviceUtils.isPackageRemovedUnsupported()) {
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		}
		// Package broadcasts carry a "package:" data URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");

		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(packageReceiver, filter, Context.RECEIVER_EXPORTED);
		else
			registerReceiver(packageReceiver, filter);
	}

	public final void unregisterReceivers() {
		unregisterReceiver(screenStateReceiver);
		unregisterReceiver(packageReceiver);
	}

	public class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before the manager exists are dropped.
			if (controller == null)
				return;

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				controller.setSecureMode(true);
			}
			else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				controller.setSecureMode(false);
			}
		}
	}

	public class PackageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (controller == null)
				return;

			String action = intent.getAction();
			Uri data = intent.getData();
			// For "package:com.example.app" the scheme-specific part is "com.example.app".
			String packageName = data.getSchemeSpecificPart();

			controller.onPackageChanged(action, packageName);
		}
	}
}
