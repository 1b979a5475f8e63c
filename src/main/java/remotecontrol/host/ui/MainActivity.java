/*
 * Hosts a single container that shows one of fourteen reused fragment instances, chosen by
 * FragmentId, and tracks the current and previous page for back handling. The activity binds to
 * RCHostMainService and talks to it with Messenger messages. On connect it registers its reply
 * messenger with message code 1, and on unbind it sends code 2. Fragment callbacks become numbered
 * messages to the service, and replies arrive through ActivityHandler into handleServiceMessage,
 * which acts only when the matching page is showing. onCreate copies URL query parameters into the
 * shared RemoteControlManager, picks the start page from an intent extra and the connection and
 * restore flags, then starts or binds the service.
 */
package remotecontrol.host.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import remotecontrol.host.service.RCHostMainService;
import remotecontrol.host.ui.fragment.AppAccessibleFragment;
import remotecontrol.host.ui.fragment.ChatFragment;
import remotecontrol.host.ui.fragment.ChatListContentFragment;
import remotecontrol.host.ui.fragment.ChatListFragment;
import remotecontrol.host.ui.fragment.ConnectedFragment;
import remotecontrol.host.ui.fragment.DialerFragment;
import remotecontrol.host.ui.fragment.EndFragment;
import remotecontrol.host.ui.fragment.InitFragment;
import remotecontrol.host.ui.fragment.IntroFragment;
import remotecontrol.host.ui.fragment.MainFragment;
import remotecontrol.host.ui.fragment.SessionRestoreFragment;
import remotecontrol.host.ui.fragment.SettingFragment;
import remotecontrol.host.ui.fragment.SettingInfoFragment;
import remotecontrol.host.ui.fragment.SplashFragment;

import unnamed.AppUtil;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.RemoteControlManager;
import unnamed.WindowHelper;
import remotecontrol.host.R;

public class MainActivity extends AppCompatActivity implements SplashFragment.Navigator, InitFragment.Navigator,
        IntroFragment.Navigator, SettingInfoFragment.BackListener, SettingFragment.Navigator,
        AppAccessibleFragment.AppAccessibleCallback, ChatListFragment.ChatListCallbacks,
        ChatListContentFragment.ContentCallback, DialerFragment.DialerListener, MainFragment.ChatEndListener,
        EndFragment.EndFragmentListener, ChatFragment.ChatCallbacks, SessionRestoreFragment.ChatEndListener {
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null,
     * sendToService stops the service and shows the end page instead of sending.
     */
    public Messenger mServiceMessenger;
    /**
     * Wraps mActivityHandler and is created in onCreate before any bind, so the registration (code
     * 1) and unregistration (code 2) messages can carry it as replyTo.
     */
    public Messenger mReplyMessenger;

    /**
     * Changed only by onCreate and showFragment, and only one level deep: going MAIN to SETTING
     * leaves prev=MAIN, current=SETTING, and a back request then gives prev=SETTING, current=MAIN,
     * so repeated backs alternate between two pages.
     */
    public FragmentId mCurrentFragment, mPrevFragment;
    /**
     * Each page is one instance created with the activity and reused on every showFragment, so
     * data set on it, such as chat list content, stays between visits.
     */
    public SplashFragment mSplashFragment = new SplashFragment();
    public InitFragment mInitFragment = new InitFragment();
    public SettingFragment mSettingFragment = new SettingFragment();
    public IntroFragment mIntroFragment = new IntroFragment();
    public DialerFragment mDialerFragment = new DialerFragment();
    public SettingInfoFragment mSettingInfoFragment = new SettingInfoFragment();
    public ChatFragment mChatFragment = new ChatFragment();
    public ConnectedFragment mConnectedFragment = new ConnectedFragment();
    public EndFragment mEndFragment = new EndFragment();
    public MainFragment mMainFragment = new MainFragment();
    public AppAccessibleFragment mAppAccessibleFragment = new AppAccessibleFragment();
    public ChatListFragment mChatListFragment = new ChatListFragment();
    public ChatListContentFragment mChatListContentFragment = new ChatListContentFragment();
    public SessionRestoreFragment mSessionRestoreFragment = new SessionRestoreFragment();

    /**
     * Ordinals double as values of the "fragmentID" intent extra read in onCreate, so reordering
     * these constants changes which page an extra opens.
     */
    public enum FragmentId {
        FRAGMENT_SPLASH,
        FRAGMENT_INIT,
        FRAGMENT_INTRO,
        FRAGMENT_SETTING,
        FRAGMENT_SETTING_INFO,
        FRAGMENT_APP_ACCESS_CONTROL,
        FRAGMENT_DIALER,
        FRAGMENT_MAIN,
        FRAGMENT_CONNECTED,
        FRAGMENT_CHAT_LIST,
        FRAGMENT_CHAT_LIST_CONTENT,
        FRAGMENT_CHAT,
        FRAGMENT_END,
        FRAGMENT_SESSION_RESTORE;

        /**
         * Returns a new array in declaration order, so indexing it by an ordinal gives back the
         * same constant; onCreate relies on this.
         */
        public static FragmentId[] getAllFragments() {
            return new FragmentId[] {
                FRAGMENT_SPLASH,
                FRAGMENT_INIT,
                FRAGMENT_INTRO,
                FRAGMENT_SETTING,
                FRAGMENT_SETTING_INFO,
                FRAGMENT_APP_ACCESS_CONTROL,
                FRAGMENT_DIALER,
                FRAGMENT_MAIN,
                FRAGMENT_CONNECTED,
                FRAGMENT_CHAT_LIST,
                FRAGMENT_CHAT_LIST_CONTENT,
                FRAGMENT_CHAT,
                FRAGMENT_END,
                FRAGMENT_SESSION_RESTORE
            };
        }
    }

    /**
     * Shared singleton that holds the connected and restoring flags, server addresses and capture
     * mode; onCreate writes scheme parameters into it and registers this activity, and onDestroy
     * removes it.
     */
    public RemoteControlManager mAnySupportProperties = RemoteControlManager.getInstance();
    /**
     * Service replies are handled on this handler; it holds the activity weakly, so queued
     * messages do not keep a destroyed activity alive.
     */
    public MainActivity.ActivityHandler mActivityHandler = new MainActivity.ActivityHandler(this);

    public MainActivity.ServiceBinding mServiceConnection = new MainActivity.ServiceBinding();
    /**
     * Set as soon as bindService is called and checked by unbindMainService before calling
     * unbindService.
     */
    public boolean mServiceBound;

    public class ServiceBinding implements ServiceConnection {

        /**
         * Sends code 1 with the reply messenger so the service knows where to answer.
         * waitForService is called only if the splash page is current at that moment.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServiceMessenger = new Messenger(binder);
            Message enableMsg = Message.obtain(null, 1);
            enableMsg.replyTo = mReplyMessenger;
            sendToService(enableMsg);
            if (mCurrentFragment == FragmentId.FRAGMENT_SPLASH) {
                mSplashFragment.waitForService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceMessenger = null;
        }
    }

    public static class ActivityHandler extends Handler {
        public final WeakReference activityRef;

        public ActivityHandler(MainActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = (MainActivity)this.activityRef.get();
            if (activity != null) {
                activity.handleServiceMessage(msg);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before bindMainService at the end of onCreate, or the registration message
        // would carry a null replyTo.
        mReplyMessenger = new Messenger(mActivityHandler);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Prevent Screen OFF
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        // From API 28 on, devices that AppUtil does not class as phones keep layout out of the
        // display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!AppUtil.isPhone(this)) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                WindowHelper.setCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
                getWindow().setAttributes(layoutParams);
            }
        }

        // Orientation is left alone on API 26. Large screens and phones lock to sensor portrait.
        // Tablets lock to sensor landscape only when getRotation returns 2; other tablets keep the
        // default.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (DeviceUtils.isLargeScreen(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                if (AppUtil.isTablet(this)) {
                    if (AppUtil.getRotation(this) == 2) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }

        // Registration is undone in both branches of onDestroy.
        mAnySupportProperties.addActivity(this);
        Logger.DEBUG("HelpU", "[Main] maxMemory:" + Long.toString(Runtime.getRuntime().maxMemory()));

        /* Start intent delivery by URL Scheme */
        Intent intent = getIntent();
        if (intent != null) {
            // Each missing parameter becomes an empty string, and an empty value leaves the
            // manager's current value untouched, so a link can override only some settings.
            Uri urlScheme = intent.getData();
            if(urlScheme != null) {
                String accessCode = urlScheme.getQueryParameter("accessCode");
                String kmsAddr    = urlScheme.getQueryParameter("kmsAddr");
                String kmsPort    = urlScheme.getQueryParameter("kmsPort");
                String ap2pAddr = urlScheme.getQueryParameter("ap2pAddr");
                String ap2pPort = urlScheme.getQueryParameter("ap2pPort");
                String urlAddr = urlScheme.getQueryParameter("urlAddr");

                accessCode = (accessCode == null) ? "" : accessCode;
                kmsAddr = (kmsAddr == null) ? "" : kmsAddr;
                kmsPort = (kmsPort == null) ? "" : kmsPort;
                ap2pAddr = (ap2pAddr == null) ? "" : ap2pAddr;
                ap2pPort = (ap2pPort == null) ? "" : ap2pPort;
                urlAddr = (urlAddr == null) ? "" : urlAddr;
                Logger.DEBUG("HelpU", String.format("[Main] MainActivity onCreate <UrlScheme receivedata : %s>",urlScheme.toString()));
                Logger.DEBUG("HelpU", String.format("[Main] MainActivity onCreate <UrlScheme AccessCode : %s><kmsAddr : %s><kmsPort : %s><ap2pAddr : %s><ap2pPort : %s><urlAddr : %s>",accessCode, kmsAddr, kmsPort, ap2pAddr, ap2pPort, urlAddr));

                if (!accessCode.isEmpty()) {
                    mAnySupportProperties.accessCode = accessCode;
                }
                if (!kmsAddr.isEmpty()) {
                    mAnySupportProperties.mSchemeUrl = kmsAddr;
                }
                if (!kmsPort.isEmpty()) {
                    // For example kmsPort=443 sets mServerPort to 443, while kmsPort=abc throws,
                    // is caught, and leaves the previous port.
                    try {
                        mAnySupportProperties.mServerPort = Integer.parseInt(kmsPort);
                    } catch (NumberFormatException e) {
                        // not a number: the setting's port stays
                    }
                }
                if (!ap2pAddr.isEmpty()) {
                    mAnySupportProperties.mAp2pAddress = ap2pAddr;
                }
                if (!ap2pPort.isEmpty()) {
                    try {
                        mAnySupportProperties.mAp2pPort = Integer.parseInt(ap2pPort);
                    } catch (NumberFormatException e) {
                        // not a number: the setting's port stays
                    }
                }
                if (!urlAddr.isEmpty()) {
                    mAnySupportProperties.mUrlAddress = urlAddr;
                }
            }
        }

        // Start page: the "fragmentID" extra is an ordinal, and it defaults to CHAT when a session
        // is connected or SPLASH otherwise. With no extra and no session, ordinal 0 gives SPLASH.
        final FragmentId[] allFragments = FragmentId.getAllFragments();
        FragmentId root = mAnySupportProperties.connectedFlag.get() ? FragmentId.FRAGMENT_CHAT : FragmentId.FRAGMENT_SPLASH;
        FragmentId fragmentID = allFragments[intent.getIntExtra("fragmentID", root.ordinal())];
        Logger.DEBUG("HelpU", String.format("[Main] MainActivity onCreate <connected : %b><fragmentID : %d>", mAnySupportProperties.connectedFlag.get(), fragmentID.ordinal()));

        // Chat is only shown while a session is connected
        if (!mAnySupportProperties.connectedFlag.get() && fragmentID == FragmentId.FRAGMENT_CHAT) {
            fragmentID = FragmentId.FRAGMENT_SPLASH;
        }

        // This check comes last, so a restore overrides both the extra and the rule above.
        if(mAnySupportProperties.sessionRestoring.get()) { // A session being restored goes back to chat
            fragmentID = FragmentId.FRAGMENT_CHAT;
        }

        // Setting both means the showFragment call below leaves prev and current equal to the
        // start page, so an early back request stays on it.
        mPrevFragment = mCurrentFragment = fragmentID;
        showFragment(fragmentID);
        Logger.DEBUG("HelpU", String.format("test : mAnySupportProperties.mIsConnected.get() : %b, fragmentID : %d, mAnySupportProperties.mIsSessionResotring.get() : %b",mAnySupportProperties.connectedFlag.get(),fragmentID.ordinal(),mAnySupportProperties.sessionRestoring.get()));


        // With no session, no restore and a start page other than splash, the chosen page is still
        // shown but recorded as END. That skips binding, makes the back button call exitApp, and
        // sends onDestroy down its branch that does not stop the service.
        if (mAnySupportProperties.connectedFlag.get() == false && mAnySupportProperties.sessionRestoring.get() == false && mCurrentFragment != FragmentId.FRAGMENT_SPLASH) {
            mCurrentFragment = FragmentId.FRAGMENT_END;
        } else if (mAnySupportProperties.connectedFlag.get() == false && mCurrentFragment == FragmentId.FRAGMENT_SPLASH) {
            // A started service outlives this activity's binding; binding alone would not create
            // it, since bindMainService passes flags 0.
            startMainService();
        }

        // Binding connects to the service only if it is already running, because flags 0 do not
        // create it.
        if (mCurrentFragment != FragmentId.FRAGMENT_END) {
            bindMainService();
        }
    }

    @Override
    public void onDestroy() {
        Logger.DEBUG("HelpU", "[Main] onDestroy");
        if (mAnySupportProperties.captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
            AppUtil.releaseSamsungElm(this);
        }

        unbindMainService();

        if (mAnySupportProperties.connectedFlag.get() == false && mCurrentFragment != FragmentId.FRAGMENT_END) {
            Logger.DEBUG("HelpU", "[Main] Stop");
            stopMainService();
            mAnySupportProperties.removeActivity(this);
        }
        else
        {
            Logger.DEBUG("HelpU", "[Main] End");
            mAnySupportProperties.removeActivity(this);
        }

        super.onDestroy();
    }

    public final void bindMainService() {
        Intent intent = new Intent(this, RCHostMainService.class);
        bindService(intent, mServiceConnection, 0);
        mServiceBound = true;
    }

    /**
     * Returns false on a null messenger, after stopping the service and showing END, or on
     * RemoteException, after stopping the service but staying on the current page. resetNavigation
     * finishes the activity on false.
     */
    public final boolean sendToService(Message msg) {
        boolean bSuccess = true;
        if (mServiceMessenger == null) {
            Logger.DEBUG("HelpU", String.format("[Main -> Service] mServiceMessenger == null <message : %d>", msg.what));
            stopMainService();
            showFragment(FragmentId.FRAGMENT_END);
            bSuccess = false;
        } else {
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                stopMainService();
                bSuccess = false;
                Logger.DEBUG("HelpU", String.format("[Main -> Service] Send to Service <error : %s>", e.toString()));
            }
        }

        return bSuccess;
    }

    /**
     * Code 2 is sent only while a messenger exists, so this call never takes the null path in
     * sendToService.
     */
    public final void unbindMainService() {
        if (mServiceMessenger != null) {
            Message msg = Message.obtain(null, 2);
            msg.replyTo = mReplyMessenger;
            sendToService(msg);
        }
        if (mServiceBound) {
            unbindService(mServiceConnection);
        }
    }

    /**
     * The started service runs independently of binding until stopMainService, or until it stops
     * itself.
     */
    public final void startMainService() {
        Logger.DEBUG("HelpU", "[Main] startAnySupportService");
        Intent intent = new Intent(this, RCHostMainService.class);
        startService(intent);
    }

    /**
     * Any exception from stopService is logged and swallowed, so callers continue.
     */
    public final void stopMainService() {
        try {
            Intent serviceIntent = new Intent(MainActivity.this, RCHostMainService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            Logger.DEBUG("HelpU", String.format("[Main<->Web] stopService <error : %s>", e.toString()));
        }
    }

    /**
     * Navigate to the given page
     */
    @Override
    public void onNavigate(FragmentId nextPage) {
        showFragment(nextPage);
    }

    /**
     * Return to the previous page
     */
    @Override
    public void onBackRequested() {
        // Uses the one-level history kept by showFragment, so it returns to the page shown just
        // before the current one.
        showFragment(mPrevFragment);
    }

    /**
     * Back from the app access control page returns to the previous page
     */
    @Override
    public void onNotify() {
        showFragment(mPrevFragment);
    }

    @Override
    public void onChatEnd() {
        // Code 6 with no arguments; the result is ignored, so a failed send only stops the service
        // or shows END inside sendToService.
        sendToService(Message.obtain(null, 6));
    }

    @Override
    public void onCancel() {
        sendToService(Message.obtain(null, 5));
    }

    @Override
    public void placeCall(int number) {
        // The number travels in arg1 as message code 4.
        Message msg =  Message.obtain(null, 4);
        msg.arg1 = number;
        sendToService(msg);
    }

    @Override
    public void onToggle(boolean scale) {
        Message msg =  Message.obtain(null, 7);
        // Code 7 carries the flag in arg1 as 1 for true and 0 for false.
        msg.arg1 = scale ? 1 : 0;
        sendToService(msg);
    }

    @Override
    public void onBackPressed() {
        // Init, dialer and intro pages close the activity, and most other pages handle back
        // themselves. Splash and connected pages are not listed and fall to the default system
        // back.
        switch (mCurrentFragment) {
            case FRAGMENT_INIT:
                finish();
                break;
            case FRAGMENT_SETTING:
                mSettingFragment.goBack();
                break;
            case FRAGMENT_SETTING_INFO:
                mSettingInfoFragment.goBack();
                break;
            case FRAGMENT_CHAT:
                mChatFragment.requestExit();
                break;
            case FRAGMENT_CHAT_LIST:
                mChatListFragment.openSettings();
                break;
            case FRAGMENT_CHAT_LIST_CONTENT:
                mChatListContentFragment.notifyBack();
                break;
            case FRAGMENT_DIALER:
                finish();
                break;
            case FRAGMENT_MAIN:
                mMainFragment.showAlert();
                break;
            case FRAGMENT_END:
                mEndFragment.exitApp();
                break;
            case FRAGMENT_INTRO:
                finish();
                break;
            case FRAGMENT_APP_ACCESS_CONTROL:
                mAppAccessibleFragment.notifyListener();
                break;
            case FRAGMENT_SESSION_RESTORE:
                mSessionRestoreFragment.showRestoreAlert();
                break;
            default:
                super.onBackPressed();
        }
    }

    @Override
    public void resetNavigation() {
        // Code 3; if the service cannot be reached the activity finishes, after sendToService has
        // already stopped the service and, on a null messenger, shown END.
        if (!sendToService(Message.obtain(null, 3))) {
            finish();
        }
    }

    @Override
    public void onChatSelected(ArrayList list, String chatTitle) {
        // Data is set on the reused instance before it is shown, so the page has it when its view
        // is created.
        mChatListContentFragment.setMessages(list);
        mChatListContentFragment.setTitle(chatTitle);
        showFragment(FragmentId.FRAGMENT_CHAT_LIST_CONTENT);
    }

    /**
     * commitAllowingStateLoss lets service replies switch pages even after the activity's state is
     * saved; such a change can be lost if that state is restored.
     */
    public final void showFragment(FragmentId id) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (getFragment(id) == null)
            return;

        transaction.replace(R.id.layoutContainer, getFragment(id));
        transaction.commitAllowingStateLoss();

        if (id == FragmentId.FRAGMENT_SETTING) {
            // Receives the page being left; this must run before mCurrentFragment is overwritten
            // below.
            mSettingFragment.setPendingPage(mCurrentFragment);
        }

        mPrevFragment = mCurrentFragment;
        mCurrentFragment = id;
    }

    /**
     * Maps each of the fourteen ids to its single instance, so repeated calls return the same
     * object.
     */
    public final Fragment getFragment(FragmentId id) {
        switch (id) {
            case FRAGMENT_SPLASH:       return mSplashFragment;
            case FRAGMENT_INIT:         return mInitFragment;
            case FRAGMENT_INTRO:        return mIntroFragment;
            case FRAGMENT_SETTING:      return mSettingFragment;
            case FRAGMENT_SETTING_INFO: return mSettingInfoFragment;
            case FRAGMENT_CHAT:         return mChatFragment;
            case FRAGMENT_DIALER:       return mDialerFragment;
            case FRAGMENT_MAIN:         return mMainFragment;
            case FRAGMENT_CONNECTED:    return mConnectedFragment;
            case FRAGMENT_CHAT_LIST:    return mChatListFragment;
            case FRAGMENT_CHAT_LIST_CONTENT:    return mChatListContentFragment;
            case FRAGMENT_END:          return mEndFragment;
            case FRAGMENT_APP_ACCESS_CONTROL:   return mAppAccessibleFragment;
            case FRAGMENT_SESSION_RESTORE: return mSessionRestoreFragment;
            default:                    Logger.DEBUG("HelpU", "[Main] get fragment error");
        }

        return null;
    }

    // Handles messages sent back by the service
    public final void handleServiceMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (mCurrentFragment == FragmentId.FRAGMENT_DIALER) {
                    mDialerFragment.handleErrorCode(msg.arg1);
                }
                break;
            }
            case 2:
                if (mCurrentFragment == FragmentId.FRAGMENT_DIALER) {
                    mDialerFragment.handleConnectResult(msg.arg1);
                }
                break;
            case 3:
                // Sends code 3 back to the service, then on tablets unlocks orientation before
                // relaunching the app by package name.
                resetNavigation();
                if (AppUtil.isTablet(this)) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
                AppUtil.relaunchApp(this, this.getPackageName());
                Logger.DEBUG("HelpU", String.format("[Service -> Main] Addon Installed"));
                break;
            case 4: {
                if (mCurrentFragment == FragmentId.FRAGMENT_INIT) {
                    // Any non-zero arg1 counts as success, for example 1 or 2 gives true and 0
                    // gives false.
                    boolean success = msg.arg1 != 0;
                    mInitFragment.completeInit(success);
                }
                break;
            }
            case 6:
                if (mCurrentFragment == FragmentId.FRAGMENT_CHAT) {
                    mChatFragment.resetToggle();
                }
                break;
            case 5:
                showFragment(FragmentId.FRAGMENT_END);
                break;

            case 12:
                // Both conditions must hold; any other arg1 leaves the chat open, and the case
                // then falls into default, which only breaks.
                if (mCurrentFragment == FragmentId.FRAGMENT_CHAT && msg.arg1 == 1) {
                    mChatFragment.closeChat();
                }
            default:
                break;
        }
    }
}
