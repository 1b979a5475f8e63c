/*
 * Coordinates one host-side remote-control session: it builds and wires the native host, message
 * sender, capture, input, media, prompt and file components, then turns native callbacks, client
 * Messenger requests and connection events into session start, rotation, restore and teardown
 * steps. Bound clients register through messages handled by WeakHandler; a prepare request creates
 * the capture manager, which reports back through onCoreManagerPrepared. A native onConnected then
 * runs startRemoteSession. A lost connection starts a SessionRestoreThread with a retry budget,
 * and cleanRemoteSession tears everything down in a fixed order and shows the end page.
 * Session-wide flags (connectedFlag, sessionStarted, sessionRestoring) live on the
 * RemoteControlManager singleton and are shared with the restore thread, and the start and stop
 * paths are synchronized on this object.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import remotecontrol.host.Native.NativeHost;
import remotecontrol.host.R;
import remotecontrol.host.service.RCHostMainService;
import remotecontrol.host.ui.MainActivity;

/**
 * Implements several listener interfaces, so native events, capture preparation, connection-state
 * changes and prompt results all arrive at this object and are turned into calls on its
 * components.
 */
public class RemoteSessionManager
        implements BaseCaptureManager.CaptureListener,
        SessionManager,
        ConnectionState.Listener,
        PromptManager.SettingsListener,
        ConnectionListener,
        InputController {
    /**
     * Shared singleton from RemoteControlManager.getInstance(). initSession stores several
     * components on it, and release() sets this field to null.
     */
    public RemoteControlManager session;
    public NativeHost nativeHost;
    public NativeEventDispatcher nativeCallbacks;
    public MessageSender clientBridge;
    public WeakHandler uiHandler;
    public Context context;
    /**
     * Stays null until a prepare request (client message 3) reaches initCoreEventManager, and it
     * can be replaced later by the fallback in onCoreManagerPrepared.
     */
    public BaseCaptureManager coreManager;
    public KmsClient sessionRestorer;
    public ConnectionState connectionHelper;
    public PromptManager promptManager;
    public ControlHandler controlHandler;
    public MediaManager mediaManager;
    public RemoteConfig fileTransferManager;
    public ActionTarget appWatcher;
    public Notifier notifier;
    public Handler serviceHandler;
    public CaptureHandler remoteInputManager;
    /**
     * Registered client Messengers. Every read and write synchronizes on the list itself, because
     * registration runs on the handler thread while broadcasts can come from native or restore
     * threads.
     */
    public ArrayList messengers;
    public RCHostMainService mainService;
    public SessionRestoreThread restoreThread;
    /**
     * A value of -1 means no orientation mode has been sent yet, so the first updateRotation
     * always sends one. Resetting it to -1 forces the next mode to be sent.
     */
    public int lastOrientationMode = -1;
    public int lastRotation = -1;
    /**
     * The agent rotation already folded into updateRotation. The offset is added again only when
     * session.rotationByAgent differs from this value.
     */
    public int oldRotationByAgent = 0;
    /**
     * Retry budget for session restore. onConnectionLost sets it to 3, and onRestoreFailed counts
     * it down.
     */
    public int restoreRetries = 0;
    /**
     * Last scale reported by onViewerSizeChanged; 100 until the viewer first reports a size.
     */
    public int scalePercent = 100;

    /**
     * The no-argument Handler constructor binds WeakHandler to the calling thread's Looper, so the
     * manager must be built on a thread that has one, or construction throws. Runnables posted to
     * uiHandler and client messages both run on that thread.
     */
    public RemoteSessionManager(Context context, RCHostMainService mainService, Handler serviceHandler) {
        this.context = context;
        this.mainService = mainService;
        this.serviceHandler = serviceHandler;
        this.uiHandler = new WeakHandler(this);
        // uiHandler is assigned before initSession, so the components built there can already see
        // a handler when they are created.
        this.initSession(context);
    }

    /**
     * These static accessors let the anonymous Runnables and SessionRestoreThread reach this
     * manager's fields and private-style helpers by passing the outer instance explicitly.
     */
    public static RemoteControlManager getSession(RemoteSessionManager manager) {
        return manager.session;
    }

    public static BaseCaptureManager getCoreManager(RemoteSessionManager manager) {
        return manager.coreManager;
    }

    public static KmsClient getSessionRestorer(RemoteSessionManager manager) {
        return manager.sessionRestorer;
    }

    public static void dispatchMessage(RemoteSessionManager manager, Message msg) {
        manager.handleClientMessage(msg);
    }

    public static MediaManager getMediaManager(RemoteSessionManager manager) {
        return manager.mediaManager;
    }

    public static RCHostMainService getMainService(RemoteSessionManager manager) {
        return manager.mainService;
    }

    public static Context getContext(RemoteSessionManager manager) {
        return manager.context;
    }

    public static void cleanRemoteSessionAsync(RemoteSessionManager manager, boolean isRestoring, boolean bilateral, boolean pushed) {
        manager.cleanRemoteSession(isRestoring, bilateral, pushed);
    }

    public static void applySessionConfig(RemoteSessionManager manager, boolean encryption) {
        manager.sendSessionConfig(encryption);
    }

    public static void showRestoringUiFor(RemoteSessionManager manager) {
        manager.showRestoringUi();
    }

    /**
     * Asks the session client to stop and disconnects it in both cases. Native support is stopped
     * only when that client reports it is connected.
     */
    public final synchronized void stopRemoteSession() {
        if (this.sessionRestorer.isConnected()) {
            this.sessionRestorer.requestStop();
            this.sessionRestorer.disconnect();
            this.nativeHost.stopAnySupport();
            this.nativeHost.stopSupport();
        } else {
            this.sessionRestorer.requestStop();
            this.sessionRestorer.disconnect();
        }

    }

    /**
     * pushed is true only for client message 6, which forces a teardown even when nothing is
     * connected. isRestoring is true only from the restore thread's timeout. The bilateral
     * argument is passed through without being read here.
     */
    public final synchronized void cleanRemoteSession(boolean isRestoring, boolean bilateral, boolean pushed) {
        try {
            // Runs only if the session is connected, a restore timed out, or a client pushed the
            // end. connectedFlag is cleared first, so a second call that arrives later finds it
            // false and does nothing unless it is forced.
            if (this.session.connectedFlag.get() || isRestoring || pushed) {
                this.session.sessionStarted.set(false);
                this.session.connectedFlag.set(false);
                // END_TIME is persisted alongside the START_TIME written by startRemoteSession,
                // which gives a stored pair of timestamps for the session.
                this.session.endTime = System.currentTimeMillis();
                this.session.saveLong(this.context, "END_TIME", this.session.endTime);
                this.notifier.hideSessionNotice();
                // Only the add-on service mode and the three NativeAddonManager modes run the
                // connection helper. These are the same four modes that startRemoteSession uses
                // when it starts it.
                if (this.session.isFeatureEnabled(this.context)) {
                    RemoteControlManager.ScreenCaptureMode captureMode = this.session.captureMode;
                    if (captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE
                            || captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
                            || captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM
                            || captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
                        this.connectionHelper.stopHelper();
                    }
                }

                // The restore thread calls this method with isRestoring true when it times out.
                // Skipping stopRestoreThread keeps that thread from interrupting and joining
                // itself.
                if (!isRestoring) {
                    this.stopRestoreThread();
                }
                Logger.debug("HelpU", "cleanRemoteSession1");
                // The order runs from prompts and input capture, through screen capture, transfers
                // and the message sender, down to native support. If any step throws, the catch
                // below skips every step after it.
                this.promptManager.clearPrompts();
                Logger.debug("HelpU", "cleanRemoteSession2");
                this.remoteInputManager.stopCapture();
                Logger.debug("HelpU", "cleanRemoteSession3");
                this.coreManager.stop();
                Logger.debug("HelpU", "cleanRemoteSession4");
                this.fileTransferManager.resetTransfers();
                Logger.debug("HelpU", "cleanRemoteSession5");
                this.clientBridge.stop();
                Logger.debug("HelpU", "cleanRemoteSession6");
                this.nativeHost.stopAnySupport();
                Logger.debug("HelpU", "cleanRemoteSession7");
                this.session.closeDialogActivities();
                this.nativeHost.stopSupport();
                Logger.debug("HelpU", "cleanRemoteSession8");
                // Dedicated devices keep the session-client connection; on other devices it is
                // dropped here.
                if (!DeviceChecks.isDedicatedDevice()) {
                    this.sessionRestorer.disconnect();
                }

                Logger.debug("HelpU", "cleanRemoteSession9");
                // Notifications and media are released on the handler's thread, while endSessionUi
                // below continues on the calling thread, so the two can overlap.
                this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!DeviceChecks.isDedicatedDevice()) {
                            NotificationHelper.cancelForegroundNotification(RemoteSessionManager.getMainService(RemoteSessionManager.this));
                            NotificationHelper.cancelNotification(RemoteSessionManager.getContext(RemoteSessionManager.this));
                        }

                        // Audio and media playback are only touched when the session is
                        // unrestricted and the device is neither dedicated nor special. The video
                        // pair below checks only the restricted flag.
                        if (!RemoteSessionManager.getSession(RemoteSessionManager.this).isRestrictedFlag() && !DeviceChecks.isDedicatedDevice() && !DeviceChecks.isSpecialDevice()) {
                            RemoteSessionManager.getMediaManager(RemoteSessionManager.this).stopAudio();
                            RemoteSessionManager.getMediaManager(RemoteSessionManager.this).pauseMedia();
                        }

                        if (!RemoteSessionManager.getSession(RemoteSessionManager.this).isRestrictedFlag()) {
                            RemoteSessionManager.getMediaManager(RemoteSessionManager.this).stopVideo();
                            RemoteSessionManager.getMediaManager(RemoteSessionManager.this).releaseMedia();
                        }

                    }
                });
                // pushed becomes the internal argument, so a client-pushed end skips the 5-second
                // wait in endSessionUi.
                this.endSessionUi(pushed);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers never see a failed teardown.
            e.printStackTrace();
        }

    }

    /**
     * Stops native support and tells every client with message 8, arg1 1. onDisconnected
     * broadcasts the same message on dedicated devices, but without stopping native support.
     */
    public final synchronized void sendDisconnectMessage() {
        this.nativeHost.stopAnySupport();
        this.nativeHost.stopSupport();
        // Message.obtain with a null target only builds a template; broadcastMessage copies it for
        // each client.
        Message msg = Message.obtain(null, 8);
        msg.arg1 = 1;
        this.broadcastMessage(msg);
    }

    /**
     * Collects the stored session state, the capture info and the current rotation into one
     * SupportConfig and starts native support with it. A restore sends encryption true; status
     * updates send false.
     */
    public final synchronized void sendSessionConfig(boolean encryption) {
        SupportConfig config = new SupportConfig();
        config.pendingMessage = this.session.pendingMessage;
        config.lastStatus = this.session.lastStatus;
        config.nativeLibraryDir = this.context.getApplicationInfo().nativeLibraryDir;
        config.lastMode = this.session.lastMode;
        config.captureInfo = this.coreManager.getCaptureInfo();
        config.rotation = AppUtil.getRotation(this.context);
        // 1 when the caller asks for encryption, else 0; cryptFlag below comes separately from the
        // session's stored setting.
        config.flag = encryption ? 1 : 0;
        RemoteControlManager.ScreenCaptureMode captureMode = this.session.captureMode;
        // 1 for the add-on service mode and the three NativeAddonManager modes, 0 for every other
        // capture mode.
        config.addonFlag = captureMode != RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE && captureMode != RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP && captureMode != RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM && captureMode != RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ? 0 : 1;
        // 1 only for the two Lollipop capture modes.
        config.lollipopFlag = captureMode != RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP && captureMode != RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG ? 0 : 1;
        config.cryptFlag = !this.session.cryptEnabled ? 0 : 1;
        config.securePort = this.session.securePort;
        // Native support must be started before setRotation, so the rotation push below reaches a
        // running session.
        this.nativeHost.startSupport(config);
        // Rotation-fix devices and tablets receive the current angle right away instead of waiting
        // for a rotation event.
        if (DeviceChecks.needsRotationFix(this.context) || DeviceChecks.isTablet()) {
            int deviceRotation = AppUtil.getRotation(this.context);
            this.nativeHost.setRotation(deviceRotation);
        }

    }

    public WeakHandler getUiHandler() {
        return this.uiHandler;
    }

    /**
     * Message 12 with arg1 1 goes to every client; startRemoteSession sends it before it sets any
     * session flags.
     */
    public final void sendReadyMessage() {
        Message msg = Message.obtain(null, 12);
        msg.arg1 = 1;
        this.broadcastMessage(msg);
    }

    /**
     * Builds each component once and connects them. The native dispatcher routes input, draw,
     * message, command and file events to their handlers, while session events come back to this
     * object.
     */
    public void initSession(Context context) {
        this.session = RemoteControlManager.getInstance();
        this.messengers = new ArrayList();
        this.nativeHost = new NativeHost(context.getApplicationContext());
        this.nativeCallbacks = new NativeEventDispatcher();
        this.clientBridge = new MessageSender(this.nativeHost);
        // KmsClient is given this.context, the field already set by the constructor, while
        // NativeHost gets the application context of the argument.
        this.sessionRestorer = new KmsClient(this.context);
        this.appWatcher = new ActionTarget(this.context, this.clientBridge);
        this.notifier = new Notifier(this.clientBridge, this.context, this.serviceHandler);
        this.controlHandler = new ControlHandler(this.context, this.serviceHandler, this.clientBridge, this.notifier, this.appWatcher, this);
        this.mediaManager = new MediaManager(this.context, this.serviceHandler);
        this.fileTransferManager = new RemoteConfig(this.context, this.clientBridge, this.notifier);
        this.remoteInputManager = new CaptureHandler(this.context, this.appWatcher, this.serviceHandler);
        this.connectionHelper = new ConnectionState(this.context, this);
        this.promptManager = new PromptManager(this.context, this);
        // Connection callbacks from the session client arrive at this manager; client message 4
        // builds a new client later and sets the callback again.
        this.sessionRestorer.setCallback(this);
        this.nativeHost.setEventListener(this.nativeCallbacks);
        this.nativeCallbacks.setSessionListener(this);
        this.nativeCallbacks.setInputListener(this.remoteInputManager);
        this.nativeCallbacks.setDrawListener(this.mediaManager);
        this.nativeCallbacks.setMessageListener(this.notifier);
        this.nativeCallbacks.setCommandListener(this.controlHandler);
        this.nativeCallbacks.setFileListener(this.fileTransferManager);
        // Publishing the handlers on the shared singleton lets code that only holds
        // RemoteControlManager reach them.
        this.session.controlHandler = this.controlHandler;
        this.session.connectionState = this.connectionHelper;
        this.session.notifier = this.notifier;
        this.session.fileTransferHandler = this.fileTransferManager;
        this.session.captureHandler = this.remoteInputManager;
        // Loads the stored encryption and dedicated-app choices before any session starts, so
        // sendSessionConfig and initCoreEventManager later read current values.
        this.session.readCryptUsage(this.context);
        this.session.readDedicatedAppUsage(this.context);
        if (this.appWatcher != null) {
            this.appWatcher.startWatching();
        }

    }

    /**
     * Picks the capture implementation from session.captureMode and hands it to the input handler.
     * Both Lollipop modes share one class, and the three remaining non-add-on-service modes share
     * NativeAddonManager.
     */
    public void initCoreEventManager() {
        // Dedicated devices always use the add-on service, whatever mode was stored.
        if (DeviceChecks.isDedicatedDevice()) {
            this.session.captureMode = RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE;
        }

        switch (this.session.captureMode) {
            case SCREEN_CAPTURE_NOT_PERMITTED:
                Logger.debug("HelpU", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_NOT_PERMITTED>"));
                this.coreManager = new PermissionDeniedCaptureManager(this.context, this);
                break;
            case SCREEN_CAPTURE_LOLLIPOP:
                Logger.debug("HelpU", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_LOLLIPOP>"));
                this.coreManager = new LollipopScreenCaptureManager(this.context, this);
                break;
            case SCREEN_CAPTURE_LOLLIPOP_SAMSUNG:
                Logger.debug("HelpU", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_LOLLIPOP_SAMSUNG>"));
                this.coreManager = new LollipopScreenCaptureManager(this.context, this);
                break;
            case SCREEN_CAPTURE_ADDON_SERVICE:
                Logger.debug("HelpU", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_ADDON_SERVICE>"));
                this.coreManager = new AddonServiceController(this.context, this);
                break;
            case SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP:
            case SCREEN_CAPTURE_SAMSUNG_ELM_OLD:
            case SCREEN_CAPTURE_SAMSUNG_ELM:
                Logger.debug("HelpU", String.format("[Main] initCoreEventManager <SCREEN_CAPTURE_SAMSUNG_ELM>"));
                this.coreManager = new NativeAddonManager(this.context, this);
                break;
            // Any other mode leaves coreManager as it was, which is null on a first call.
            default:
                break;
        }

        // The input handler gets the new manager even when it is unchanged or null.
        this.remoteInputManager.setCoreManager(this.coreManager);
    }

    /**
     * Hands the connection type straight to the native host without checking it.
     */
    public void startDummyConnection(int connectionType) {
        Logger.debug("HelpU", String.format("[Main] session Dummy Connection Thread is started <connectionType : %d>", new Object[]{Integer.valueOf(connectionType)}));
        this.nativeHost.startDummyConnection(connectionType);
    }

    /**
     * PACKAGE_ADDED is reported only for the add-on's package. PACKAGE_REMOVED is reported
     * for any package.
     */
    public void onPackageChanged(String action, String packageName) {
        // Message 3 is the same code that clients send to request capture preparation; here it is
        // broadcast to every registered client when the add-on package is installed.
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            if (packageName.equals(this.session.getAddonPackage())) {
                this.broadcastMessage(Message.obtain(null, 3));
            }
        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            this.clientBridge.sendApplicationRemoved(packageName, this.context);
        }

    }

    /**
     * Maps the flag to a quality byte of 1 for secure and 0 otherwise.
     */
    public void setSecureMode(boolean secure) {
        if (secure) {
            this.clientBridge.sendQuality((byte) 1);
        } else {
            this.clientBridge.sendQuality((byte) 0);
        }

    }

    /**
     * Converts the display's orientation and rotation into a 1–4 orientation mode for the viewer.
     * The mode is sent only when it changes, while the native host gets the angle on every call
     * that gets past the start check.
     */
    public void updateRotation(int orientation, int rotation) {
        // On rotation-fix devices and tablets, rotation changes are dropped until
        // startRemoteSession has set both sessionStarted and connectedFlag.
        if (DeviceChecks.needsRotationFix(this.context) || DeviceChecks.isTablet()) {
            if (!this.session.sessionStarted.get() || !this.session.connectedFlag.get()) {
                return;
            }
        }

        int mode;
        int rotationWithAgent;
        // Example: rotationByAgent 90, oldRotationByAgent 0, rotation 270 and orientation 1 give
        // (270 + 90) % 360 = 0, and orientation flips to 2. With the resets below, mode 2 is then
        // sent even if it matches the last one.
        if (this.session.rotationByAgent != this.oldRotationByAgent) {
            int agentRotation = this.session.rotationByAgent;
            rotationWithAgent = (rotation + agentRotation) % 360;
            // A quarter-turn from the agent swaps portrait and landscape, so the orientation
            // reported by the device is exchanged before the mode is picked.
            if (agentRotation == 90 || agentRotation == 270) {
                if (orientation == 1) {
                    orientation = 2;
                } else if (orientation == 2) {
                    orientation = 1;
                }
            }

            Logger.debug("HelpU", String.format("mRotationByAgent : %d, mOldRotationByAgent : %d, mOldRotation : %d, newRotation : %d", new Object[]{Integer.valueOf(this.session.rotationByAgent), Integer.valueOf(this.oldRotationByAgent), Integer.valueOf(this.lastRotation), Integer.valueOf(rotationWithAgent)}));
            rotation = rotationWithAgent;
            this.oldRotationByAgent = this.session.rotationByAgent;
            // Both caches are reset so the mode computed from the new agent rotation is always
            // sent.
            this.lastOrientationMode = -1;
            this.lastRotation = -1;
        }

        // Mode 1/2 for portrait/landscape, 3/4 for the same turned by 180 degrees
        if (orientation != 1) {
            if (orientation != 2) {
                mode = -1;
            } else if (rotation != 0 && rotation != 90) {
                mode = 4;
            } else {
                mode = 2;
            }
        } else if (rotation != 0 && rotation != 90) {
            mode = 3;
        } else {
            mode = 1;
        }

        // Example: orientation 2 with rotation 180 gives mode 4. If lastOrientationMode is already
        // 4, no byte is sent and the Lollipop capture is not refreshed.
        if (this.lastOrientationMode != mode) {
            if (this.clientBridge != null) {
                this.clientBridge.sendRotation((byte) mode);
            }

            // Only the Lollipop capture manager has to rebuild its capture for a new orientation;
            // its cast is guarded by both the mode check and the null check.
            RemoteControlManager.ScreenCaptureMode captureMode = this.session.captureMode;
            if (captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP || captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
                if (this.coreManager != null) {
                    ((LollipopScreenCaptureManager) this.coreManager).updateRotation();
                }
            }
        }

        // The angle goes to the native host even when the mode is unchanged, for example when the
        // device turns from 0 to 90 and stays in mode 1.
        this.nativeHost.setRotation(rotation);
        // The applied angle is also stored in session.appliedRotation.
        this.session.appliedRotation = rotation;
        this.lastOrientationMode = mode;
        this.lastRotation = rotation;
    }

    /**
     * Asks the native host to start the invite agent with the given connection type.
     */
    public void startInviteThread(int connectionType) {
        Logger.debug("HelpU", String.format("[Main] session Invite Thread is started <connectionType : %d>", new Object[]{Integer.valueOf(connectionType)}));
        this.nativeHost.startInviteAgent(connectionType);
    }

    /**
     * Stops capture only if it was prepared, then the app watcher, media and quick settings.
     */
    public void release() {
        if (this.coreManager != null && this.coreManager.isPrepared()) {
            this.coreManager.stopCapture();
        }

        if (this.appWatcher != null) {
            this.appWatcher.stopWatching();
        }

        if (this.mediaManager != null) {
            this.mediaManager.stopAudio();
            this.mediaManager.releaseMedia();
            this.mediaManager.pauseMedia();
            this.mediaManager.stopVideo();
        }

        if (this.controlHandler != null) {
            this.controlHandler.stopQuickSettings();
        }

        // stopRestoreThread runs before session is cleared because it writes
        // session.sessionRestoring.
        this.stopRestoreThread();
        this.session = null;
    }

    /**
     * A Message object cannot sit in two queues at once, so each client gets a fresh copy of what,
     * arg1, arg2 and obj. The reply target of the template is not copied.
     */
    public final void broadcastMessage(Message msg) {
        synchronized (this.messengers) {
            Iterator it = this.messengers.iterator();

            while (it.hasNext()) {
                Messenger messenger = (Messenger) it.next();

                try {
                    Message newMsg = Message.obtain(null, msg.what, msg.arg1, msg.arg2);
                    newMsg.obj = msg.obj;
                    messenger.send(newMsg);
                } catch (RemoteException e) {
                    // A RemoteException means the client's process is gone, so it is dropped
                    // through the iterator, which keeps the loop valid. Other exceptions leave the
                    // client registered.
                    it.remove();
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Message 4 with arg1 1 reports a prepared capture manager and 0 a failed one.
     */
    public final void sendStatusMessage(boolean ready) {
        Message msg = Message.obtain(null, 4);
        msg.arg1 = ready ? 1 : 0;
        this.broadcastMessage(msg);
    }

    /**
     * Message 6 is broadcast with arg1 0.
     */
    @Override
    public void sendEndSessionMessage() {
        this.broadcastMessage(Message.obtain(null, 6));
    }

    /**
     * internal is the pushed flag from cleanRemoteSession. On non-dedicated devices this closes
     * the session activities and opens the end page. The caller may then be held up to 5 s, which
     * happens while cleanRemoteSession still holds this object's lock.
     */
    public final void endSessionUi(boolean internal) {
        if (!DeviceChecks.isDedicatedDevice()) {
            this.session.finishAllActivities();

            try {
                Intent intent = new Intent(this.mainService.getApplication(), MainActivity.class);
                intent.putExtra("fragmentID", MainActivity.FragmentId.FRAGMENT_END.ordinal());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(intent);
                // Waits only on devices without the rotation fix and only for sessions that were
                // not ended by a client. Without a notify on activeFlag, the full 5000 ms passes.
                if (!DeviceChecks.needsRotationFix(this.context) && !internal) {
                    AtomicBoolean activeFlag = this.session.activeFlag;
                    synchronized (activeFlag) {
                        this.session.activeFlag.wait(5000L);
                    }
                }
            } catch (InterruptedException e) {
                Logger.debug("HelpU", String.format("[Main] EndFragment Wait <error : %s>", new Object[]{e.toString()}));
            }
        }

        Logger.debug("HelpU", "cleanRemoteSession10");
        // Dedicated devices stop capture here, while other devices stop the whole service and keep
        // no UI.
        if (DeviceChecks.isDedicatedDevice()) {
            this.coreManager.stopCapture();
        }

        if (!DeviceChecks.isDedicatedDevice()) {
            this.mainService.stopSelf();
        }

        Logger.debug("HelpU", "cleanRemoteSession11");
    }

    /**
     * Sends the same boolean flag that client message 7 sends, fixed to true.
     */
    @Override
    public void pauseAudio() {
        this.clientBridge.sendBooleanFlag(true);
    }

    /**
     * Shown once per restore thread after 10 s without success. It stops video on the handler's
     * thread and, except on dedicated devices, brings up the chat page of MainActivity.
     */
    public final void showRestoringUi() {
        Logger.debug("HelpU", String.format("[Main] showRemotesessionRestroing"));
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!RemoteSessionManager.getSession(RemoteSessionManager.this).isRestrictedFlag()) {
                    RemoteSessionManager.getMediaManager(RemoteSessionManager.this).stopVideo();
                }

            }
        });
        // Dedicated devices get no activity change; elsewhere the open activities are closed
        // before the chat page is started on a new task.
        if (!DeviceChecks.isDedicatedDevice()) {
            this.session.finishAllActivities();
            Intent intent = new Intent(this.mainService.getApplication(), MainActivity.class);
            intent.putExtra("fragmentID", MainActivity.FragmentId.FRAGMENT_CHAT.ordinal());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        }

    }

    /**
     * Only logs; no state changes on this callback.
     */
    @Override
    public void onCtosReady() {
        Logger.debug("HelpU", String.format("[Native -> Main] onCTOSReady"));
    }

    /**
     * Reached from onConnected. When connectedFlag is already set, only the screen size is
     * re-sent; otherwise it marks the session live, starts input and screen capture, starts
     * prompts and the helper, sends init and orientation, and finally starts media.
     */
    public final synchronized void startRemoteSession() {
        Logger.debug("HelpU", "startRemoteSession1");
        // A repeated connect, for example after a successful restore that leaves the flag set,
        // only needs the viewer to learn the screen size again.
        if (this.session.connectedFlag.get()) {
            Logger.debug("HelpU", "startRemoteSession1.5");
            Point screenSize = AppUtil.getScreenSize(this.context);
            this.clientBridge.sendMobileInit(this.context, screenSize.x, screenSize.y, false);
        } else {
            Logger.debug("HelpU", "startRemoteSession2");
            // Clients get ready message 12 before the flags are set, and started message 2 once
            // setup is done.
            this.sendReadyMessage();
            this.session.screenPaused.set(false);
            // connectedFlag and sessionStarted are both set here, which also lets updateRotation
            // act on rotation-fix devices and tablets.
            this.session.connectedFlag.set(true);
            this.session.sessionStarted.set(true);
            // sessionRestoring is set by the restore thread. When it is set, this start resumes a
            // session, so START_TIME and the session notice are kept from the first start.
            if (!this.session.sessionRestoring.get()) {
                this.session.startTime = System.currentTimeMillis();
                this.session.saveLong(this.context, "START_TIME", this.session.startTime);
                this.notifier.showSessionNotice();
            } else {
                this.session.sessionRestoring.set(false);
            }

            Logger.debug("HelpU", "startRemoteSession2.1");
            // Input capture starts before screen capture, and cleanRemoteSession stops them in the
            // same order.
            this.remoteInputManager.startCapture();
            Logger.debug("HelpU", "startRemoteSession2.2");
            // Only the plain Lollipop mode restarts its projection through the handler; the other
            // Lollipop mode and every other manager use startCapture, which needs coreManager to
            // have been created by a prepare request.
            if (this.session.captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP) {
                if (this.coreManager != null) {
                    ((LollipopScreenCaptureManager) this.coreManager).restartLScreenCapture(this.uiHandler);
                }
            } else {
                this.coreManager.startCapture();
            }

            Logger.debug("HelpU", "startRemoteSession2.3");
            // The message sender is reset after capture has started and before the init message is
            // sent below.
            this.clientBridge.reset();
            Logger.debug("HelpU", "startRemoteSession2.4");
            if (this.session.isFeatureEnabled(this.context)) {
                RemoteControlManager.ScreenCaptureMode captureMode = this.session.captureMode;
                if (captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE
                        || captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
                        || captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM
                        || captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
                    this.connectionHelper.startHelper();
                }
            }

            Logger.debug("HelpU", "startRemoteSession2.5");
            // Prompts start before the viewer gets the init message with the screen size.
            this.promptManager.startPrompts();
            Point screenSize = AppUtil.getScreenSize(this.context);
            Logger.debug("HelpU", "startRemoteSession3");
            this.clientBridge.sendMobileInit(this.context, screenSize.x, screenSize.y, false);
            // Computes the same 1–4 mode as updateRotation from the live configuration. Example:
            // orientation 2 with rotation 270 falls through to 4, and orientation 1 with rotation
            // 90 gives 1.
            if (DeviceChecks.needsRotationFix(this.context) || DeviceChecks.isTablet()) {
                int orientation;
                int rotation;
                findMode:
                {
                    orientation = this.context.getResources().getConfiguration().orientation;
                    rotation = AppUtil.getRotation(this.context);
                    if (orientation != 1) {
                        if (orientation != 2) {
                            orientation = -1;
                            break findMode;
                        }

                        if (rotation == 0 || rotation == 90) {
                            orientation = 2;
                            break findMode;
                        }

                        orientation = 4;
                    } else if (rotation != 0 && rotation != 90) {
                        orientation = 3;
                    } else {
                        orientation = 1;
                    }
                }

                // The mode is sent directly, so lastOrientationMode is not updated here.
                this.clientBridge.sendRotation((byte) orientation);
            }

            // Message 2 with arg1 0 tells clients the session has started.
            Message msg = Message.obtain(null, 2);
            msg.arg1 = 0;
            this.broadcastMessage(msg);
            Logger.debug("HelpU", "startRemoteSession4");
            // Media starts on the handler's thread under the same conditions that
            // cleanRemoteSession uses to stop it.
            this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!RemoteSessionManager.getSession(RemoteSessionManager.this).isRestrictedFlag() && !DeviceChecks.isDedicatedDevice() && !DeviceChecks.isSpecialDevice()) {
                        RemoteSessionManager.getMediaManager(RemoteSessionManager.this).startAudio();
                        RemoteSessionManager.getMediaManager(RemoteSessionManager.this).resumeMedia();
                    }

                    if (!RemoteSessionManager.getSession(RemoteSessionManager.this).isRestrictedFlag()) {
                        RemoteSessionManager.getMediaManager(RemoteSessionManager.this).startVideo();
                        RemoteSessionManager.getMediaManager(RemoteSessionManager.this).resumeVideo();
                    }

                }
            });
        }
    }

    /**
     * Expects coreManager to be a LollipopScreenCaptureManager; any other type makes the cast
     * throw ClassCastException. The projection result is passed on after the connection
     * notification is shown.
     */
    @Override
    public void onActivityResult(int resultCode, Intent data, int agentId) {
        NotificationHelper.showConnectionNotification(this.mainService);
        ((LollipopScreenCaptureManager) this.coreManager).startMediaProjection(resultCode, data);
    }

    /**
     * Only one restore thread runs at a time: an existing one is stopped, which can block for up
     * to 3 s, before a new one starts. Pending file transfers are then reset, and a failure there
     * is only logged.
     */
    public final void startSessionRestoreThread() {
        if (this.restoreThread != null) {
            this.stopRestoreThread();
        }

        this.restoreThread = new SessionRestoreThread();
        this.restoreThread.start();

        try {
            this.fileTransferManager.resetTransfers();
        } catch (Exception e) {
            Logger.debug("HelpU", String.format("[Main] startSessionRestoreThread - FileTransferManager <error : %s>", new Object[]{e.toString()}));
        }

    }

    /**
     * Builds a JSON object whose app_name is the label of the started activity and queues it as a
     * control message. It also shows the same label in the chat as a formatted notice.
     */
    @Override
    public void onApplicationStarted(String activityClazz) {
        // If put fails, the object stays empty and "{}" is still sent.
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("app_name", AppManager.getAppLabel(this.context, activityClazz));
        } catch (JSONException e) {
            Logger.debug("HelpU", String.format("[Main] start Application <error : %s>", new Object[]{e.toString()}));
        }

        // The message is queued on the sender, not written directly, so it follows any earlier
        // queued messages.
        ControlMessage controlMessage = new ControlMessage(-1);
        controlMessage.writeIntString(2, jsonobj.toString());
        this.clientBridge.enqueue(controlMessage);
        // Chat text announcing the started application
        String msg = String.format(this.context.getResources().getString(R.string.app_started), new Object[]{AppManager.getAppLabel(this.context, activityClazz)});
        this.notifier.showMessage(msg);
    }

    /**
     * sessionRestoring is cleared even when no thread runs. The join waits at most 3 s, and the
     * reference is dropped whether or not the thread has ended.
     */
    public final void stopRestoreThread() {
        this.session.sessionRestoring.set(false);
        // The thread is interrupted so its sleep throws and its loop ends; a thread that has
        // already ended is left as it is.
        if (this.restoreThread != null && this.restoreThread.isAlive()) {
            this.restoreThread.interrupt();

            try {
                this.restoreThread.join(3000L);
            } catch (InterruptedException e) {
                Logger.debug("HelpU", String.format("[Main] Stop Reconnect Thread <error : %s>", new Object[]{e.toString()}));
            }

            this.restoreThread = null;
        }

    }

    /**
     * Only logs; reconnection is driven by onConnectionLost instead.
     */
    @Override
    public void onServerDisconnected() {
        Logger.debug("HelpU", String.format("[KMS -> Main] Main Server Connection Disconnected"));
    }

    /**
     * Type 3 sets an absolute angle, 2 subtracts, 1 adds and 4 only refreshes; every type, known
     * or not, then reapplies rotation from the live configuration. Example: rotating right by 90
     * from 270 gives 360, which the wrap makes 0.
     */
    @Override
    public void onScreenRotateByAgent(short clientId, int rotationType, int rotationValue) {
        Logger.debug("HelpU", String.format("[Native -> Main] onScreenRotateByAgent <clientId : %d><rotateType : %d><angle : %d>", new Object[]{Short.valueOf(clientId), Integer.valueOf(rotationType), Integer.valueOf(rotationValue)}));
        if (rotationType == 3) {
            this.session.rotationByAgent = rotationValue;
            // The % 360 wrap is assigned inside the log argument, so removing or changing this log
            // call also removes the wrap. Java's % keeps the sign, so a left turn of 90 from 0
            // leaves rotationByAgent at -90.
            Logger.debug("HelpU", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_ABSOLUTE <RotationByAgent : %d>", new Object[]{Integer.valueOf(this.session.rotationByAgent = this.session.rotationByAgent % 360)}));
        } else if (rotationType == 2) {
            this.session.rotationByAgent -= rotationValue;
            Logger.debug("HelpU", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_LEFT <RotationByAgent : %d>", new Object[]{Integer.valueOf(this.session.rotationByAgent = this.session.rotationByAgent % 360)}));
        } else if (rotationType == 1) {
            this.session.rotationByAgent += rotationValue;
            Logger.debug("HelpU", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_RIGHT <RotationByAgent : %d>", new Object[]{Integer.valueOf(this.session.rotationByAgent = this.session.rotationByAgent % 360)}));
        } else if (rotationType == 4) {
            Logger.debug("HelpU", String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_REFRESH"));
        }

        // Uses the current configuration orientation and display rotation, so the agent angle is
        // merged in by updateRotation.
        this.updateRotation(this.context.getResources().getConfiguration().orientation, AppUtil.getRotation(this.context));
    }

    /**
     * Forwards the native status to clients as message 1 with the reason in arg1.
     */
    @Override
    public void onSessionStatus(int reason) {
        Message msg = Message.obtain(null, 1);
        msg.arg1 = reason;
        this.broadcastMessage(msg);
        // Reason 0 also restarts native support with the current config, with encryption off.
        if (reason == 0) {
            this.sendSessionConfig(false);
        }

    }

    @Override
    public void onRestoreFailed() {
        // restoreRetries is set to 3 by onConnectionLost, so up to three more restore threads start before
        // the session is cleaned up.
        if (this.restoreRetries == 0) {
            this.cleanRemoteSession(false, false, false);
        } else {
            // Example: after a loss the budget is 3, so failures leave 2, 1 and 0 and start three
            // more threads; the fourth failure cleans up.
            --this.restoreRetries;
            this.startSessionRestoreThread();
        }

    }

    /**
     * On rotation-fix devices the cleanup is posted to the handler's thread instead of running on
     * the calling thread. Dedicated devices also tell clients with message 8 right away.
     */
    @Override
    public void onDisconnected() {
        Logger.debug("HelpU", String.format("[Native -> Main] disconnected"));
        if (DeviceChecks.needsRotationFix(this.context)) {
            this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    RemoteSessionManager.cleanRemoteSessionAsync(RemoteSessionManager.this, false, false, false);
                }
            });
        } else {
            this.cleanRemoteSession(false, false, false);
        }

        if (DeviceChecks.isDedicatedDevice()) {
            Message msg = Message.obtain(null, 8);
            msg.arg1 = 1;
            this.broadcastMessage(msg);
        }

    }

    /**
     * Full cleanup without forcing, so it does nothing if the session was never connected.
     */
    @Override
    public void onSessionClosed() {
        this.cleanRemoteSession(false, false, false);
    }

    /**
     * On failure, the three NativeAddonManager modes fall back to the second Lollipop mode and
     * prepare again on the handler's thread, returning without a status. Any other failure
     * switches to the permission-denied manager and reports 0.
     */
    @Override
    public void onCoreManagerPrepared(boolean isPrepared) {
        if (!isPrepared) {
            RemoteControlManager.ScreenCaptureMode captureMode = this.session.captureMode;
            if (captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
                    || captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD
                    || captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM) {
                this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("HelpU", String.format("[Main] CoreManager  Preparing is Failed, Change ScreenCapture Method <SCREEN_CAPTURE_LOLLIPOP_SAMSUNG>"));
                        Logger.debug("HelpU", String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP_SAMSUNG>"));
                        RemoteSessionManager.getSession(RemoteSessionManager.this).captureMode = RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;
                        RemoteSessionManager.this.initCoreEventManager();
                        // The new manager's prepare result comes back through this same method; a
                        // second failure there lands in the permission-denied branch, because the
                        // Lollipop mode is not one of the fallback modes.
                        RemoteSessionManager.getCoreManager(RemoteSessionManager.this).prepare();
                    }
                });
                return;
            }

            // The mode and the manager change together, so later mode checks match the manager
            // actually in use.
            this.session.captureMode = RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
            this.coreManager = new PermissionDeniedCaptureManager(this.context, this);
        }

        this.sendStatusMessage(isPrepared);
    }

    /**
     * Option 1 shows the continue prompt and option 2 the once prompt; cancelFlag and other
     * options are ignored.
     */
    @Override
    public void onPromptResult(int option, int cancelFlag) {
        if (option == 1) {
            this.promptManager.showPrompt(PromptManager.Option.CONINUE);
        } else if (option == 2) {
            this.promptManager.showPrompt(PromptManager.Option.ONCE);
        }

    }

    /**
     * Raw bytes pass to the sender without being parsed.
     */
    @Override
    public void onDataReceived(byte[] data) {
        this.clientBridge.sendRawData(data);
    }

    /**
     * Sends mode byte 1 when audio is on and 0 when it is off.
     */
    @Override
    public void onAudioChanged(boolean on) {
        this.clientBridge.sendMode((byte) (on ? 1 : 0));
    }

    /**
     * Only logs; no state changes or retries follow.
     */
    @Override
    public void onInviteFailed(short clientId) {
        Logger.debug("HelpU", String.format("[Native -> Main] Session Invite Connect Fail"));
    }

    /**
     * Dedicated devices treat a loss as a disconnect. Elsewhere the retry budget is set to 3, but
     * a restore starts only if the session was connected.
     */
    @Override
    public void onConnectionLost() {
        if (DeviceChecks.isDedicatedDevice()) {
            this.onDisconnected();
        } else {
            this.session.sessionStarted.set(false);
            this.restoreRetries = 3;
            // connectedFlag is cleared before the thread starts, so a second loss report does not
            // start another restore.
            if (this.session.connectedFlag.get()) {
                this.session.connectedFlag.set(false);
                this.startSessionRestoreThread();
            }

        }
    }

    /**
     * A failure before the session connected only stops native support and tells clients; after
     * connecting, the whole session is torn down.
     */
    @Override
    public void onSegmentFailed() {
        Logger.debug("HelpU", String.format("[Native -> Main] onSegmentFail"));
        if (!this.session.connectedFlag.get()) {
            this.sendDisconnectMessage();
        } else {
            this.cleanRemoteSession(false, true, false);
        }

    }

    /**
     * The viewer's new size. For the scale the screen is divided by screenScale first:
     * 1080x2340 with screenScale 2.0 gives 540x1170.
     */
    @Override
    public void onViewerSizeChanged(int width, int height) {
        // The scale is computed from the screen size in scaled units and the viewer size. The same
        // value goes to the native host and to scalePercent, and a frame of the viewer size is
        // then requested.
        Point screenSize = AppUtil.getScreenSize(this.context);
        int scale = this.coreManager.calculateScale((int) ((double) screenSize.x / this.session.screenScale), (int) ((double) screenSize.y / this.session.screenScale), width, height);
        Logger.debug("HelpU", String.format("[Native -> Main] Viewer Size Changed <width : %d><height : %d><scalePercent : %d>", new Object[]{Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(scale)}));
        this.nativeHost.setScalePercent(scale);
        this.scalePercent = scale;
        this.coreManager.onFrameRequest(width, height);
    }

    /**
     * Same init as startRemoteSession, but with the last argument true.
     */
    @Override
    public void onInitRequested(short clientId) {
        Point screenSize = AppUtil.getScreenSize(this.context);
        this.clientBridge.sendMobileInit(this.context, screenSize.x, screenSize.y, true);
    }

    @Override
    public void onScreenSizeChanged(int width, int height) {
        this.promptManager.onResultSize(width, height);
    }

    /**
     * Frames are passed to the native host unchanged, with their stride.
     */
    @Override
    public void onScreenData(byte[] data, int width, int height, int stride) {
        this.nativeHost.SetScreenData(data, width, height, stride);
    }

    /**
     * Stores the viewer's mobile setting on the session before starting it, so the feature checks
     * in startRemoteSession read the new value.
     */
    @Override
    public void onConnected(short mobileSetting) {
        Logger.debug("HelpU", String.format("[Native -> Main] connected <mobileSetting : %d>", new Object[]{Short.valueOf(mobileSetting)}));
        this.session.featureFlags = mobileSetting;
        this.startRemoteSession();
    }

    /**
     * The disconnect is sent only when the native host is not running; while another connection
     * runs, the busy report is only logged.
     */
    @Override
    public void onConnectBusy() {
        Logger.debug("HelpU", String.format("[Native -> Main] connect fail (single connection is processing)"));
        if (!this.nativeHost.isRunning()) {
            this.sendDisconnectMessage();
        } else {
            Logger.debug("HelpU", String.format("[Native -> Main] connect fail (anothrer connection is processing"));
        }

    }

    /**
     * Starts the invite agent with the fixed connection type 443.
     */
    @Override
    public void onDefaultConnect() {
        this.startInviteThread(443);
    }

    /**
     * Runs on the handler's thread for client requests: 1 and 2 register and unregister replyTo, 3
     * prepares capture, 4 connects with an access code, 5 stops, 6 forces cleanup, 7 sends a flag,
     * 9 stores status and restarts support, 10 and 11 start native connections.
     */
    public final void handleClientMessage(Message msg) {
        int accessCode;
        switch (msg.what) {
            case 1:
                Logger.debug("HelpU", String.format("[Main] register client"));
                synchronized (this.messengers) {
                    // The same Messenger can be added twice, and a duplicate then receives every
                    // broadcast twice; remove in case 2 drops only one copy.
                    this.messengers.add(msg.replyTo);
                    break;
                }
            case 2:
                Logger.debug("HelpU", String.format("[Main] unregister client"));
                synchronized (this.messengers) {
                    this.messengers.remove(msg.replyTo);
                    break;
                }
            case 3:
                Logger.debug("HelpU", String.format("[Main] MSG_REQ_PREPARE_SCREEN_CAPTURE"));
                // A prepared manager is reported again as success without being rebuilt; otherwise
                // a new manager is created and prepared, and it reports back later through
                // onCoreManagerPrepared.
                boolean alreadyPrepared = false;
                if (this.coreManager != null) {
                    Logger.debug("HelpU", String.format("[Main] CoreManager is not null"));
                    if (this.coreManager.isPrepared()) {
                        alreadyPrepared = true;
                    }
                }

                if (alreadyPrepared) {
                    Logger.debug("HelpU", String.format("[Main] CoreManager is already prepared"));
                    this.onCoreManagerPrepared(true);
                    break;
                } else {
                    Logger.debug("HelpU", String.format("[Main] CoreManager is not prepared"));
                    this.initCoreEventManager();
                    this.coreManager.prepare();
                    break;
                }
            // The old session client is disconnected and replaced, so callbacks come only from the
            // client that holds the new access code.
            case 4:
                accessCode = msg.arg1;
                this.sessionRestorer.disconnect();
                this.sessionRestorer = new KmsClient(this.context);
                this.sessionRestorer.setCallback(this);
                this.sessionRestorer.startConnect(accessCode, false);
                break;
            case 5:
                this.stopRemoteSession();
                break;
            case 6:
                // pushed true makes cleanRemoteSession run even when not connected, and
                // endSessionUi skips its wait.
                this.cleanRemoteSession(false, false, true);
                break;
            case 7:
                // Any non-zero arg1 counts as true.
                this.clientBridge.sendBooleanFlag(msg.arg1 != 0);
                break;
            case 9:
                // obj must be a String or null, or the cast throws ClassCastException on this
                // thread.
                this.session.pendingMessage = (String) msg.obj;
                this.session.lastStatus = msg.arg1;
                this.session.lastMode = msg.arg2;
                this.sendSessionConfig(false);
                break;
            case 10:
                int inviteType = msg.arg1;
                Logger.debug("HelpU", String.format("[Main] SDK->Service : MSG_INVITE_AGENT recved <connectionType : %d>", new Object[]{Integer.valueOf(inviteType)}));
                this.startInviteThread(inviteType);
                break;
            case 11:
                int connectionType = msg.arg1;
                Logger.debug("HelpU", String.format("[Main] SDK->Service : MSG_DUMMY_CONNECTION recved <connectionType : %d>", new Object[]{Integer.valueOf(connectionType)}));
                this.startDummyConnection(connectionType);
                break;
            // Other codes, including 8 and 12 that this class broadcasts, are ignored here.
            default:
                break;
        }

    }

    /**
     * Holds the manager weakly, so pending messages do not keep it alive; a message that arrives
     * after it has been collected is dropped.
     */
    public static class WeakHandler extends Handler {
        public final WeakReference controllerRef;

        public WeakHandler(RemoteSessionManager controller) {
            this.controllerRef = new WeakReference(controller);
        }

        /**
         * Every message without a posted callback is treated as a client request; posted Runnables
         * run through Handler's own dispatch and never reach this method.
         */
        @Override
        public void handleMessage(Message msg) {
            RemoteSessionManager controller = (RemoteSessionManager) this.controllerRef.get();
            if (controller != null) {
                RemoteSessionManager.dispatchMessage(controller, msg);
            }

        }
    }

    // Retries the session restore until it succeeds or two minutes pass; shows the restoring UI after ten seconds
    public class SessionRestoreThread extends Thread {
        /**
         * Set when run begins, not when the thread is built, so both time checks measure from the
         * actual start.
         */
        public long startTime = 0L;

        public SessionRestoreThread() {
        }

        /**
         * This polls every 100 ms. After 120000 ms it clears sessionRestoring (the session's end then
         * shows the end page) and cleans up with isRestoring true. The
         * restoring UI is shown once after 10000 ms. A successful restore sends the config with
         * encryption on.
         */
        @Override
        public void run() {
            this.startTime = System.currentTimeMillis();
            // Marks the session as restoring, so the startRemoteSession that follows a successful
            // restore keeps the first START_TIME and notice.
            RemoteSessionManager.getSession(RemoteSessionManager.this).sessionRestoring.set(true);
            boolean isLongRestoring = false;

            try {
                // Each pass checks the 2-minute limit, tries one restore and sleeps 100 ms.
                // Interrupts from stopRestoreThread end the loop, usually by making the sleep
                // throw.
                while (!Thread.currentThread().isInterrupted()) {
                    if (this.isRestoreTimedOut()) {
                        Logger.debug("HelpU", String.format("[Main] SessionRestoreThread <error : timeout>"));
                        RemoteSessionManager.getSession(RemoteSessionManager.this).sessionRestoring.set(false);
                        // Runs cleanup on this thread with isRestoring true, which forces it even
                        // though connectedFlag was cleared.
                        RemoteSessionManager.cleanRemoteSessionAsync(RemoteSessionManager.this, true, false, false);
                        return;
                    }

                    if (this.tryRestoreSession()) {
                        // Restarts native support with encryption on; the thread then ends.
                        RemoteSessionManager.applySessionConfig(RemoteSessionManager.this, true);
                        return;
                    }

                    Thread.sleep(100L);
                    // isLongRestoring makes the restoring UI appear only once per thread, on the
                    // first pass after 10 s.
                    if (this.isRestoreWaitExpired() && !isLongRestoring) {
                        RemoteSessionManager.showRestoringUiFor(RemoteSessionManager.this);
                        isLongRestoring = true;
                    }
                }
            } catch (InterruptedException e) {
                Logger.debug("HelpU", String.format("[Main] SessionRestoreThread <error : %s>", new Object[]{e.toString()}));
            }

        }

        /**
         * Returns false without trying when either the session client or the session is null. The
         * session is null after release().
         */
        public final boolean tryRestoreSession() {
            if (RemoteSessionManager.getSessionRestorer(RemoteSessionManager.this) != null && RemoteSessionManager.getSession(RemoteSessionManager.this) != null) {
                int result = RemoteSessionManager.getSessionRestorer(RemoteSessionManager.this).connectAndAuthenticate(RemoteSessionManager.getSession(RemoteSessionManager.this).sessionId, true);
                Logger.debug("HelpU", String.format("[Main] Session Restore <result : %d>", new Object[]{Integer.valueOf(result)}));
                // Only result 0 counts as success; any other code leads to another attempt after
                // the sleep.
                return result == 0;
            } else {
                return false;
            }
        }

        /**
         * True once more than 120000 ms have passed since run began.
         */
        public final boolean isRestoreTimedOut() {
            return System.currentTimeMillis() - this.startTime > 120000L;
        }

        /**
         * True once more than 10000 ms have passed since run began.
         */
        public final boolean isRestoreWaitExpired() {
            return System.currentTimeMillis() - this.startTime > 10000L;
        }
    }
}
