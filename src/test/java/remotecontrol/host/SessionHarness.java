package remotecontrol.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import agent.AgentStandIn;
import kr.co.helpu.addon.universal.RemoteControlService;
import remotecontrol.host.service.RCHostMainService;
import remotecontrol.host.ui.DialogActivity;
import remotecontrol.host.ui.MainActivity;
import remotecontrol.host.ui.fragment.InitFragment;
import unnamed.AddonServiceController;
import unnamed.RemoteControlManager;
import unnamed.RemoteSessionManager;

/**
 * Runs the app under Robolectric as a user runs it, against the agent stand-in: Robolectric plays
 * Android's part (it creates the service that the activity binds, and the activities that the app
 * starts), the harness plays the user's (permissions granted, taps). The licence check stays in
 * force: it refuses, and the harness goes on behind it, as the check's success would.
 */
public class SessionHarness implements AutoCloseable {
    public static final String CODE = "123456";
    public static final long TIMEOUT = 20000;

    public final Application app;
    public final AgentStandIn agent;
    public final ServiceController<RCHostMainService> serviceController;
    public final RCHostMainService service;
    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    public MainActivity activity;

    /** The agent stand-in on a free port, and the service the app binds. */
    public SessionHarness() throws Exception {
        this(new AgentStandIn(CODE, 0, "Agent Kim", "100").start());
        agent.setQuiet(true);
    }

    /** The app against the given agent stand-in, or against one running on its own (null). */
    public SessionHarness(AgentStandIn agent) {
        app = RuntimeEnvironment.getApplication();
        resetAppState();
        this.agent = agent;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Android keeps the battery's state as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The add-on's accessibility service is on, as the intro asks
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                RemoteControlManager.ADDON_PACKAGE + "/.AccessibilityService");
        // The add-on app is installed: its service (the stand-in) answers the bind
        Intent addonBind = new Intent(AddonServiceController.ACTION_REMOTE_CONTROL).setPackage(RemoteControlManager.ADDON_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(addonBind,
                new ComponentName(RemoteControlManager.ADDON_PACKAGE, RemoteControlService.class.getName()),
                Robolectric.buildService(RemoteControlService.class, addonBind).create().get().onBind(addonBind));
        SystemSounds.install(app);
        // Nothing is tethered
        ShadowTetheringManager.tethered.clear();
        serviceController = Robolectric.buildService(RCHostMainService.class).create().startCommand(0, 1);
        service = serviceController.get();
        Intent bind = new Intent(app, RCHostMainService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RCHostMainService.class), service.onBind(bind));
    }

    /** The application-wide state starts afresh for each run. */
    public static void resetAppState() {
        RemoteControlManager state = RemoteControlManager.getInstance();
        state.connectedFlag.set(false);
        state.sessionRestoring.set(false);
        state.sessionStarted.set(false);
        state.screenPaused.set(false);
        state.enabledFlag.set(true);
        state.captureMode = RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
        state.accessCode = "";
        state.mSchemeUrl = "";
        state.mServerPort = 0;
        state.mAp2pAddress = "";
        state.mAp2pPort = 0;
        state.mUrlAddress = "";
        state.sessionId = 0;
        state.rotationByAgent = 0;
        state.featureFlags = 0;
        synchronized (state.activities) {
            state.activities.clear();
        }
    }

    /** The start link that points the app at the agent stand-in, with an access code or without. */
    public Uri startLink(String accessCode) {
        return Uri.parse("rchost://start?kmsAddr=localhost&kmsPort=" + agent.relayPort()
                + (accessCode == null ? "" : "&accessCode=" + accessCode));
    }

    public MainActivity launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        activity = controller.get();
        idle();
        return activity;
    }

    /** Opens the app from the start link (server only: the dialer is then reached through the intro). */
    public MainActivity launchFromLink(String accessCode) {
        return launch(new Intent(Intent.ACTION_VIEW, startLink(accessCode)).setClass(app, MainActivity.class));
    }

    public RemoteSessionManager session() {
        return service.controller;
    }

    public RemoteControlManager state() {
        return RemoteControlManager.getInstance();
    }

    /** The page the activity shows. */
    public MainActivity.FragmentId page() {
        return activity.mCurrentFragment;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * From the splash to the dialer: the licence server refuses (its dialog shows), the harness
     * goes on as the check's success would, grants the screen capture if the app asks, and takes
     * the intro's start button when the intro shows.
     */
    public void toDialer() {
        pastTheLicence();
        if (page() == MainActivity.FragmentId.FRAGMENT_INTRO) {
            click(R.id.btnStartHelp);
            DialogFragment warning = activity.mIntroFragment.warningDialog;
            waitFor("the warning", warning::isAdded);
            // the warning's positive button
            warning.requireDialog().findViewById(0x7f09007a).performClick();
            waitFor("the dialer", () -> page() == MainActivity.FragmentId.FRAGMENT_DIALER);
        }
    }

    /**
     * From the splash past the init page: the licence server refuses (its dialog shows), the
     * harness goes on as the check's success would and grants the screen capture if the app asks,
     * up to the intro or the dialer.
     */
    public void pastTheLicence() {
        waitFor("the init page", () -> page() == MainActivity.FragmentId.FRAGMENT_INIT);
        InitFragment init = activity.mInitFragment;
        waitFor("the licence's refusal", () -> init.currentDialog != null && init.currentDialog.isAdded());
        init.currentDialog.dismissAllowingStateLoss();
        init.proceedToNextScreen();
        waitFor("the next page", () -> {
            grantCaptureIfAsked();
            return page() == MainActivity.FragmentId.FRAGMENT_INTRO || page() == MainActivity.FragmentId.FRAGMENT_DIALER;
        });
    }

    /** Answers the app's screen capture prompt (DialogActivity type 2) with the user's yes. */
    public boolean grantCaptureIfAsked() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !next.getComponent().getClassName().equals(DialogActivity.class.getName())
                || next.getIntExtra("dialogType", -1) != 2) {
            return false;
        }
        shadowOf(app).getNextStartedActivity();
        DialogActivity dialog = startActivity(DialogActivity.class, next);
        if (dialog.customDialog != null) {
            // the one-button layout's button
            dialog.customDialog.requireDialog().findViewById(0x7f0900ad).performClick();
            idle();
        }
        ShadowActivity.IntentForResult request = shadowOf(dialog).getNextStartedActivityForResult();
        if (request != null) {
            Intent data = new Intent();
            shadowOf(dialog).receiveResult(request.intent, Activity.RESULT_OK, data);
        }
        idle();
        return true;
    }

    /**
     * Shows the prompt (DialogActivity) that the app opened last, as Android would, and answers
     * it as the user: yes or no; a screen capture it then asks for is granted with yes. Returns
     * the prompt's texts, or null when the app opened none.
     */
    public String answerPrompt(Intent prompt, boolean yes) {
        DialogActivity dialog = startActivity(DialogActivity.class, prompt);
        DialogFragment shown = dialog.customDialog != null ? dialog.customDialog : dialog.fileTransferDialog;
        if (shown == null || shown.getDialog() == null) {
            return "";
        }
        View window = shown.requireDialog().getWindow().getDecorView();
        String texts = texts(window, new StringBuilder()).toString();
        // positive and negative of the two-button, one-button and file transfer layouts
        int[] buttons = yes ? new int[] {0x7f09007a, 0x7f0900ad, 0x7f09006b} : new int[] {0x7f090067, 0x7f09006a};
        for (int id : buttons) {
            View button = window.findViewById(id);
            if (button != null) {
                button.performClick();
                break;
            }
        }
        idle();
        ShadowActivity.IntentForResult request = shadowOf(dialog).getNextStartedActivityForResult();
        if (request != null) {
            shadowOf(dialog).receiveResult(request.intent, yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
            idle();
        }
        return texts;
    }

    /** The view's texts, in order. */
    public static StringBuilder texts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /** Creates an activity that the app started, as Android would. */
    public <T extends Activity> T startActivity(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The next activity the app started of this type, created; null when there is none. */
    public <T extends Activity> T startNext(Class<T> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return startActivity(type, next);
            }
        }
        return null;
    }

    /** The end page, once the session's end opened it: created as Android would; else null. */
    public MainActivity endPage() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getIntExtra("fragmentID", -1) == MainActivity.FragmentId.FRAGMENT_END.ordinal()) {
                activity = startActivity(MainActivity.class, next);
                return activity;
            }
        }
        return null;
    }

    public void click(int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceName(id));
        }
        view.performClick();
        idle();
    }

    /** Types the access code on the dialer's keys and submits it. */
    public void dial(String code) {
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char digit : code.toCharArray()) {
            click(keys[digit - '0']);
        }
        click(R.id.btnSubmit);
    }

    /** Opens the app from the start link, dials the access code and waits for the connected page. */
    public void connect() throws Exception {
        launchFromLink(null);
        toDialer();
        dial(CODE);
        waitFor("the connected page", () -> page() == MainActivity.FragmentId.FRAGMENT_CONNECTED);
    }

    /** The top fragment the activity shows. */
    public Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutContainer);
    }

    /** Lets the connected page's five seconds pass. */
    public void passTime(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Override
    public void close() throws Exception {
        if (agent != null) {
            agent.stop();
        }
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        try {
            serviceController.destroy();
        } catch (RuntimeException e) {
            // the session's end destroyed it
        }
        resetAppState();
    }
}
