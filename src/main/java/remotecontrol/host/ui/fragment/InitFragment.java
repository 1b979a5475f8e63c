/*
 * Runs the host's startup checks behind a splash screen, then hands control to the activity's
 * Navigator. Each start runs a background availability check. If it passes, the flow goes through
 * an optional package-ownership check and the main app version check, then switches on
 * RemoteControlManager's capture mode. That switch either moves on, asks for an add-on update, or
 * calls checkSamsungElm. checkSamsungElm's outcome arrives as license-status broadcasts to the
 * inner receiver, guarded by a two-minute timeout and a retry budget held in shared fields. A
 * touch listener on the splash view calibrates the control scale from a test touch that
 * checkCompleteAndMoveNextPage injects.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

import remotecontrol.host.R;
import remotecontrol.host.ui.AnySupportCustomDialogFragment;
import remotecontrol.host.ui.CustomContextMenu;
import remotecontrol.host.ui.MainActivity;

import unnamed.LollipopScreenCaptureManager;
import unnamed.RemoteControlManager;
import unnamed.AppUtil;
import unnamed.Logger;
import unnamed.DeviceUtils;

/**
 * Holds the startup state for one pass through the checks: the retry budget, the flag that ignores
 * duplicate broadcasts, and the dialog currently on screen, which button listeners dismiss.
 */
public class InitFragment extends Fragment implements View.OnClickListener {
    public final String TAG = "HelpU";

    /**
     * Request codes are matched in onActivityResult; DEVICE_ADMIN_REQUEST_CODE is also handed to
     * AppUtil.requestElm so its result comes back here.
     */
    public final int DEVICE_ADMIN_REQUEST_CODE = 1;
    public final int REQUEST_MAIN_APP_UPDATE = 2;
    public final int REQUEST_SAMSUNG_ELM = 3;
    public final int REQUEST_OVERLAY_PERMISSION = 4;

    public final int NOT_SET = -1;

    /**
     * Shared singleton; this fragment reads captureMode and writes controlScale and
     * usePrescaledCoord, which other code reads later.
     */
    public RemoteControlManager captureController = RemoteControlManager.getInstance();

    /**
     * Fallback when a broadcast lacks the error-code extra; since -1 is not 0, a missing code
     * counts as a failure and uses up a retry.
     */
    public int ERROR_DEFAULT = -1;

    /**
     * Set true by cancelTimeout when a broadcast is handled and reset to false only before a
     * retry, so while it is true every further license broadcast is ignored.
     */
    public boolean resultReceived;

    /**
     * Decremented once per failed result: failures one to three take it from 3 to 0 and each
     * retry, and the fourth failure finds 0 and finishes the activity, so there are at most four
     * attempts.
     */
    public int retriesLeft = 3;

    /**
     * Recreated on every onStart and cancelled in onStop.
     */
    public LicenseCheckTask checkTask;
    /**
     * Registered in onResume and unregistered in onPause, so results only arrive while the
     * fragment is resumed.
     */
    public InitBroadcastReceiver licenseReceiver = new InitBroadcastReceiver();
    public TimeoutRunnable timeoutTask = new TimeoutRunnable();

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * retries and the timeout run there.
     */
    public Handler handler = new Handler();

    /**
     * Implemented by the host activity; onNavigate swaps to a given page and resetNavigation is
     * what proceedToNextScreen calls when startup succeeds.
     */
    public interface Navigator {
        void onNavigate(MainActivity.FragmentId targetId);
        void resetNavigation();
    }

    public Navigator pageNavigator;
    /**
     * The most recent dialog; each show method overwrites it, and its button listeners dismiss
     * through this field.
     */
    public AnySupportCustomDialogFragment currentDialog;
    public CustomContextMenu contextMenu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Navigator, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        pageNavigator = (Navigator) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DeviceUtils.setupWindow(getActivity());
        DeviceUtils.setupNavigationBar(getActivity());

        // The button is looked up in the activity's view hierarchy, and the null check leaves the
        // menu unwired when no such view is found.
        var btn_menu = (Button) getActivity().findViewById(R.id.btnInitMenu);
        if (btn_menu != null)
            btn_menu.setOnClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout;
        // An app_type of 0 selects the default splash layout; any other value selects the custom
        // one.
        if (getResources().getInteger(R.integer.app_type) == 0) {
            layout = inflater.inflate(R.layout.fragment_splash, container, false);
        } else {
            layout = inflater.inflate(R.layout.fragment_splash_custom, container, false);
        }

        Logger.d(TAG, String.format("[Main]setOnTouchListener"));
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the three Samsung capture modes calibrate; in other modes a
                        // touch-down changes nothing.
                        if (captureController.captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM ||
                                captureController.captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ||
                                captureController.captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
                            float x = event.getX();
                            float y = event.getY();

                            if (captureController.captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
                                // A single pointer with an unknown tool type is taken as injected
                                // input; a real finger reports TOOL_TYPE_FINGER, so ordinary
                                // touches leave the calibration alone.
                                if (event.getPointerCount() == 1 && // injected input
                                        event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
                                    // Example: with screenScale 0.5, a test touch that lands at x
                                    // 100 sets controlScale to 0.5 and turns prescaled coordinates
                                    // off.
                                    if (x == 100) { // matches the test touch injected 100px from the view origin
                                        captureController.usePrescaledCoord = false;
                                        captureController.controlScale = captureController.screenScale;
                                    } else if (LollipopScreenCaptureManager.isRealCoordUsable(getActivity(), (int) x) == true) {
                                        captureController.usePrescaledCoord = false;
                                        captureController.controlScale = captureController.screenScale;
                                    } else {
                                        captureController.usePrescaledCoord = true;
                                        captureController.controlScale = 1;
                                    }
                                }
                            } else { // Not Samsung Lollipop os
                                // Without the prescaled flag, the only choice is the scale:
                                // screenScale when the test touch lands at 100, otherwise 1.
                                if (x == 100) { // matches the test touch injected 100px from the view origin
                                    captureController.controlScale = captureController.screenScale;
                                } else {
                                    captureController.controlScale = 1;
                                }
                            }

                            Logger.d(TAG, String.format(
                                    "[Main] set control scale <controlScale : %f><x : %f><y : %f><screenScale : %f><mUsePrescaledCoord : %b>",
                                    captureController.controlScale, x, y, captureController.screenScale, captureController.usePrescaledCoord));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The listener consumes every event, so performClick is called on release
                        // to keep click and accessibility handling working.
                        v.performClick();
                        break;
                    default:
                        break;
                }
                // Returning true for ACTION_DOWN is what lets the view receive the rest of the
                // gesture, including the ACTION_UP above.
                return true;
            }
        });

        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, String.format("[Main] onActivityResult <requestCode : %d><resultCode : %d>", requestCode, resultCode));
        switch (requestCode) {
            // Once the device-admin grant arrives the flow continues to checkSamsungElm; a refusal
            // closes the activity, because startup cannot finish without it.
            case DEVICE_ADMIN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Logger.d(TAG, "[Main] DEVICE_ADMIN_RESULT_OK");
                    checkSamsungElm();
                } else {
                    Logger.d(TAG, "[Main] DEVICE_ADMIN_RESULT_FALE");
                    getActivity().finish();
                }
                break;
            // On success both this result and the next one rerun the flow from the main version
            // check; any other result closes the activity.
            case REQUEST_MAIN_APP_UPDATE:
                if (resultCode == Activity.RESULT_OK)
                    checkMainAppUpdate();
                else
                    getActivity().finish();
                break;
            case REQUEST_SAMSUNG_ELM:
                // -1 is the value of Activity.RESULT_OK, so this test matches the other cases.
                if (resultCode == -1)
                    checkMainAppUpdate();
                else
                    getActivity().finish();
                break;
            // The overlay permission result is only logged; the startup flow does not continue
            // from here.
            case REQUEST_OVERLAY_PERMISSION:
                if (resultCode == Activity.RESULT_OK)
                    Logger.d(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is allowd");
                else
                    Logger.d(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are only logged; nothing in the flow waits on them.
        Logger.d(TAG, "[Main] ");
    }

    @Override
    public void onStart() {
        super.onStart();

        // If the environment check fails, the exit-only dialog is shown and no background check is
        // started.
        if (RemoteControlManager.checkEnvironment() == false) {
            showNoLicenseDialog();
            return;
        }
        checkTask = new LicenseCheckTask();
        checkTask.execute();
    }

    @Override
    public void onStop() {
        // Removing the pending timeout stops its dialog from appearing while stopped; a cancelled
        // AsyncTask calls onCancelled instead of onPostExecute, so no dialog or navigation follows
        // a stop.
        handler.removeCallbacks(timeoutTask);
        if (checkTask != null)
            checkTask.cancel(true);
        super.onStop();
    }


    @Override
    public void onResume() {
        if (getActivity() != null) {
            // Both license-status actions are handled by the same receiver, which tells them apart
            // by action.
            var filter = new IntentFilter();
            filter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
            filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");

            // From API 33, a runtime receiver must declare whether it is exported;
            // RECEIVER_EXPORTED lets broadcasts sent by other apps reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                getActivity().registerReceiver(licenseReceiver, filter, Context.RECEIVER_EXPORTED);
            else
                getActivity().registerReceiver(licenseReceiver, filter);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(licenseReceiver);
        super.onPause();
    }

    /**
     * The second step of the flow: a main app that fails the version check gets the update dialog;
     * otherwise the flow moves to the capture-mode switch.
     */
    public final void checkMainAppUpdate() {
        Logger.d(TAG, "checkMainAppUpdate");
        if (captureController.isMainVersionOk(getActivity()) == false) {
            Logger.d(TAG, "checkMainAppUpdate - showUpdateDialog");
            showUpdateDialog();
        } else {
            Logger.d(TAG, "checkMainAppUpdate -> checkAddonAppUpdate");
            checkScreenCaptureUpdate();
        }
    }

    /**
     * Starts the Samsung step that fits the capture mode, then arms the timeout; the outcome
     * arrives later through licenseReceiver.
     */
    public final void checkSamsungElm() {
        Logger.d(TAG, "checkSamsungElm");

        var captureMode = captureController.captureMode;
        // ELM_OLD always uses startElmSetup with true, while the other two modes use the dedicated
        // path when the enterprise API is supported.
        if (captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
            AppUtil.startElmSetup(getActivity(), true);
        } else if (captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM) {
            if (RemoteControlManager.isEnterpriseApiSupported())
                AppUtil.startElmDedicated(getActivity());
            else
                AppUtil.startElmSetup(getActivity(), false);
        } else if (captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
            if (RemoteControlManager.isEnterpriseApiSupported())
                AppUtil.startElmDedicated(getActivity());
            else
                AppUtil.startElmSetup(getActivity(), false);
        }

        // The timeout is scheduled for every mode, and again on each retry, so each attempt gets
        // its own two-minute window.
        timeoutTask.schedule();
    }

    /**
     * When AppUtil.requestElm returns true, the flow waits for onActivityResult with
     * DEVICE_ADMIN_REQUEST_CODE; when it returns false, checkSamsungElm runs at once.
     */
    public final void checkSamsungElmOld() {
        Logger.d(TAG, "checkSamsungElmOld");
        if (!AppUtil.requestElm(this, DEVICE_ADMIN_REQUEST_CODE)) {
            Logger.d(TAG, "checkSamsungElmOld - direct request Elm");
            checkSamsungElm();
        }
    }

    /**
     * A Samsung dedicated build must run under the dedicated package name; the comparison ignores
     * case, and a mismatch stops the flow at a dialog.
     */
    public final void checkPackageOwnership() {
        if (captureController.isSamsungDedicatedApp(getActivity()) == true &&
                getActivity().getPackageName().equalsIgnoreCase(captureController.getDedicatedAppName(getActivity())) == false) {
            showPackageMismatchDialog();
            return;
        }
        checkMainAppUpdate();
    }

    /**
     * In Samsung modes, injects a press and release at 100 pixels right of and below the decor
     * view's location, which the splash touch listener reads to set the control scale; then picks
     * the next page.
     */
    public final void checkCompleteAndMoveNextPage() {
        var captureMode = captureController.captureMode;
        if (captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM ||
                captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ||
                captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
            try {
                // inject a test touch so the touch listener can calibrate the control scale
                RemoteInjection remoteInjection = EnterpriseDeviceManager.getInstance(getActivity().getApplicationContext())
                        .getRemoteInjection();
                Point point = AppUtil.getViewLocation(getActivity().getWindow().getDecorView());
                long uptimeMillis = SystemClock.uptimeMillis();
                // Both events share one downTime; the UP is stamped about 51 ms later so the pair
                // forms one short tap.
                remoteInjection.injectPointerEvent(MotionEvent.obtain(uptimeMillis, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, point.x + 100.0F, point.y + 100.0F, 0), false);
                remoteInjection.injectPointerEvent(MotionEvent.obtain(uptimeMillis, 51L + SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, point.x + 100.0F, point.y + 100.0F, 0), false);
                Logger.d(TAG, String.format("[Main] test control scale <scale : %f><x : %f><y : %f>",
                        captureController.controlScale, point.x + 100.0F, point.y + 100.0F));
                // Blocks the calling thread for one second before navigating; an interrupt is only
                // logged and navigation still goes ahead.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Logger.d(TAG, "checkCompleteAndMoveNextPage : error" + e.toString());
                e.printStackTrace();
            }
        }
        // The intro page appears only when none of dialer start, intro skipped or a pending
        // connection request holds; any one of them leads to the dialer.
        if (!DeviceUtils.isDialerStart() && !DeviceUtils.isIntroSkipped() && !DeviceUtils.hasConnectionRequest()) {
            pageNavigator.onNavigate(MainActivity.FragmentId.FRAGMENT_INTRO);
        } else {
            pageNavigator.onNavigate(MainActivity.FragmentId.FRAGMENT_DIALER);
        }
    }

    /**
     * Dismisses whatever dialog is current, allowing state loss so it works after the state is
     * saved, then runs the calibration and navigation.
     */
    public void completeInit(boolean success) {
        DialogFragment dialog = currentDialog;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        checkCompleteAndMoveNextPage();
    }


    //region Screen Capture

    public final void checkScreenCaptureUpdate() {
        // Each capture mode either ends startup through proceedToNextScreen, asks for an add-on
        // update, or hands off to one of the Samsung checks.
        var captureMode = captureController.captureMode;
        switch (captureMode) {
            case SCREEN_CAPTURE_NOT_PERMITTED:
                Logger.d(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_NOT_PERMITTED");
                proceedToNextScreen();
                break;

            case SCREEN_CAPTURE_LOLLIPOP: // Addon Service check
                Logger.d(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP");
                // When needsLollipopControl is false, the Lollipop mode needs no add-on and moves
                // on directly.
                if (captureController.needsLollipopControl()) {
                    if (captureController.isAddonInstalled(getActivity()) == false ||
                            captureController.isAddonVersionOk(getActivity()) == false) {
                        Logger.d(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(showAddonUpdateDialog)");
                        showAddonUpdateDialog();
                    } else {
                        Logger.d(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(prepareScreenCaptureRequest)");
                        proceedToNextScreen();
                    }
                } else {
                    Logger.d(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_LOLLIPOP(prepareScreenCaptureRequest)");
                    proceedToNextScreen();
                }
                break;
            case SCREEN_CAPTURE_ADDON_SERVICE: // Addon Service check
                Logger.d(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_ADDON_SERVICE");
                // An add-on that is missing or too old leads to the update dialog; the order of
                // the calls means the version is only checked once the add-on is installed.
                if (captureController.isAddonInstalled(getActivity()) == false ||
                        captureController.isAddonVersionOk(getActivity()) == false) {
                    showAddonUpdateDialog();
                } else {
                    proceedToNextScreen();
                }
                break;
            case SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP:
                Logger.d(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP");
                proceedToNextScreen();
                break;
            case SCREEN_CAPTURE_SAMSUNG_ELM_OLD:
                Logger.d(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_ELM_OLD");
                checkSamsungElmOld();
                break;
            // The Samsung Lollipop mode shares the ELM path, and checkSamsungElm then treats it
            // like SCREEN_CAPTURE_SAMSUNG_ELM.
            case SCREEN_CAPTURE_SAMSUNG_ELM:
            case SCREEN_CAPTURE_LOLLIPOP_SAMSUNG:
                Logger.d(TAG, "checkMainAppUpdate ScreenCaptureMethod - SCREEN_CAPTURE_SAMSUNG_ELM");
                checkSamsungElm();
                break;
            // Any other mode takes no further step, leaving the splash screen up.
            default:
                break;
        }
    }

    public final void proceedToNextScreen() {
        // The common success end of startup, reached from the capture-mode switch, the add-on
        // dialog and a zero error code in the receiver.
        pageNavigator.resetNavigation();

        // Full-sensor orientation is requested only when AppUtil enables it for this context.
        if (AppUtil.useFullSensorOrientation(getContext()))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    //endregion

    public class LicenseCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            // Without the required permission the task is cancelled before it starts, and the
            // dialog offers exit or settings.
            if (AppUtil.hasRequiredPermission(getActivity()) == false) {
                cancel(true);
                showNoLicenseOrExitDialog();
            }
        }

        @Override
        public Boolean doInBackground(Void... unused) {
            // A task cancelled in onPreExecute still runs doInBackground, so this returns early
            // without touching the manager.
            if (isCancelled()) {
                return false;
            }
            // updateCaptureMode runs on the worker thread before onPostExecute, so the flow on the
            // main thread reads the new captureMode; the result is the availability alone.
            var available = captureController.checkAvailability(getActivity());
            captureController.updateCaptureMode(getActivity());

            return available;
        }

        @Override
        public void onPostExecute(Boolean result) {
            Logger.d(TAG, String.format("[Main] CheckAsyncTask - onPostExecute"));
            // Guards against a cancel that arrives after the background work has finished.
            if (isCancelled()) {
                return;
            }

            // When the check fails, the user gets the option to exit or to open settings.
            if (result == false) {
                showNoLicenseOrExitDialog();
                return;
            }

            // Only Samsung dedicated setups go through the package-name check before the version
            // check.
            if (captureController.samsungDedicatedEnabled) {
                checkPackageOwnership();
            } else {
                checkMainAppUpdate();
            }
        }
    }

    //region Dialog UI
    public final void showNoLicenseDialog() {
        // The exit-only dialog; it cannot be cancelled, so its single button, which finishes the
        // activity, is the only way out.
        var builder = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                .setMessage(getResources().getString(2131886206))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                })
                .build();
        builder.setCancelable(false);
        currentDialog = builder;

        currentDialog.show(getParentFragmentManager(), "");
    }

    public final void showNoLicenseOrExitDialog() {
        // Offers two ways out: the positive button closes the activity, and the negative one
        // dismisses the dialog and opens the settings page.
        var builder = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                .setMessage(getResources().getString(2131886209))
                .setPositiveButton(getResources().getString(2131886189), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(getResources().getString(2131886250), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If dismiss throws, for example once the host's state is saved, it falls
                        // back to dismissing with state loss allowed.
                        try {
                            currentDialog.dismiss();
                        } catch (Exception e) {
                            currentDialog.dismissAllowingStateLoss();
                        }
                        pageNavigator.onNavigate(MainActivity.FragmentId.FRAGMENT_SETTING);
                    }
                })
                .build();
        builder.setCancelable(false);
        currentDialog = builder;
        currentDialog.show(getParentFragmentManager(), "");
    }

    public final void showUpdateDialog() {
        // Declining continues to the capture-mode check unless needsMainForceUpdate says the
        // update is required, in which case the activity closes.
        var builder = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                .setMessage(getResources().getString(R.string.app_update_available))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismissAllowingStateLoss();
                        // Opens this app's own package details and then closes the activity either
                        // way.
                        AppUtil.openPackageDetails(getActivity(), getActivity().getPackageName());
                        getActivity().finish();
                    }
                })
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismissAllowingStateLoss();
                        if (captureController.needsMainForceUpdate(getActivity()))
                            getActivity().finish();
                        else
                            checkScreenCaptureUpdate();
                    }
                })
                .build();
        builder.setCancelable(false);
        currentDialog = builder;
        currentDialog.show(getParentFragmentManager(), "");
    }

    public final void showAddonUpdateDialog() {
        // Unlike the main update dialog, the positive button here opens the add-on's package
        // details without finishing the activity.
        var builder = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                .setMessage(getResources().getString(R.string.addon_update_required))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtil.openPackageDetails(getActivity(), captureController.getAddonPackage());
                        currentDialog.dismissAllowingStateLoss();
                    }
                })
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismissAllowingStateLoss();
                        // Declining moves on without the add-on unless needsAddonForceUpdate
                        // requires it, in which case the activity closes.
                        if (captureController.needsAddonForceUpdate(getActivity()))
                            getActivity().finish();
                        else
                            proceedToNextScreen();
                    }
                })
                .build();
        builder.setCancelable(false);
        currentDialog = builder;
        currentDialog.show(getParentFragmentManager(), "");
    }

    public final void showPackageMismatchDialog() {
        // Both buttons close the activity; the positive one first opens the details of the
        // dedicated package name reported by the manager.
        var builder = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                .setMessage(getResources().getString(R.string.dedicated_app_required))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismissAllowingStateLoss();
                        AppUtil.openPackageDetails(getActivity(), captureController.getDedicatedAppName(getActivity()));
                        getActivity().finish();
                    }
                })
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismissAllowingStateLoss();
                        getActivity().finish();
                    }
                })
                .build();
        builder.setCancelable(false);
        currentDialog = builder;
        currentDialog.show(getParentFragmentManager(), "");

    }

    public final void showSettingsMenu() {
        // A new menu is built on each tap; the first option opens settings, the second opens
        // settings info, and the third only dismisses.
        contextMenu = new CustomContextMenu();
        contextMenu.setFirstOptionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contextMenu.dismissAllowingStateLoss();
                pageNavigator.onNavigate(MainActivity.FragmentId.FRAGMENT_SETTING);
            }
        });
        contextMenu.setSecondOptionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contextMenu.dismissAllowingStateLoss();
                pageNavigator.onNavigate(MainActivity.FragmentId.FRAGMENT_SETTING_INFO);
            }
        });
        contextMenu.setThirdOptionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contextMenu.dismissAllowingStateLoss();
            }
        });
        contextMenu.show(getParentFragmentManager(), "");
    }

    @Override
    public void onClick(View view) {
        // Only the init menu button is handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.btnInitMenu:
                showSettingsMenu();
                break;
        }
    }
    //endregion

    //region Broadcast Receiver
    public class InitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            var action = intent.getAction();
            Logger.d(TAG, String.format("[Main] InitFragment <action : %s>", action));
            // The KNOX action reads its error from the KNOX extra key; the LICENSE_STATUS branch
            // below repeats the same logic with its own key.
            if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {

                if (resultReceived) // ignore already received
                    return;

                // Stops the pending timeout and marks the result as received, so a second
                // broadcast for the same attempt is ignored.
                timeoutTask.cancelTimeout();

                int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", ERROR_DEFAULT);
                Logger.d(TAG, String.format(
                        "[Main] KnoxEnterpriseLicenseManager.ACTION_LICENSE_STATUS <errorcode : %d>", errorCode));
                // An error code of 0 ends startup successfully; any other value, including the -1
                // default, is a failure.
                if (errorCode == 0) {

                    proceedToNextScreen();

                } else {
                    Logger.d(TAG, String.format("[Main] Samsung Klm Result <errorCode : %d>", errorCode));
                    if (retriesLeft > 0) {
                        // Clearing the flag before the retry lets the next attempt's broadcast
                        // through.
                        resultReceived = false;
                        retriesLeft--;

                        // The retry is posted to the handler, so checkSamsungElm runs after
                        // onReceive returns rather than inside it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkSamsungElm();
                            }
                        });

                    } else
                        getActivity().finish();
                }

            } else if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
                // Same duplicate guard, timeout cancel and retry budget as the KNOX branch, which
                // share the same fields.
                if (resultReceived) // ignore already received
                    return;

                timeoutTask.cancelTimeout();

                // A missing extra gives ERROR_DEFAULT, which is handled as a failure.
                int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", ERROR_DEFAULT);
                Logger.d(TAG, String.format(
                        "[Main] EnterpriseLicenseManager.ACTION_LICENSE_STATUS <errorcode : %d>", errorCode));
                if (errorCode == 0) {

                    proceedToNextScreen();

                } else {
                    Logger.d(TAG, String.format("[Main] Samsung Elm Result <errorCode : %d>", errorCode));
                    if (retriesLeft > 0) {
                        resultReceived = false;
                        retriesLeft--;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkSamsungElm();
                            }
                        });
                    } else
                        getActivity().finish();
                }
            }
        }
    }
    //endregion


    public class TimeoutRunnable implements Runnable {
        /**
         * 2 × 60 × 1000 = 120000 ms.
         */
        public final int timeoutMillis = 2 * 60 * 1000; // 2mins

        public void schedule() {
            // Posts this runnable to the shared handler; cancelTimeout and onStop remove it.
            handler.postDelayed(this, timeoutMillis);
        }

        public void cancelTimeout() {
            // Also sets the flag that makes the receiver ignore later broadcasts, so it is called
            // only when a result is actually handled.
            resultReceived = true;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // The timeout leaves resultReceived false, so a broadcast that arrives late is still
            // handled after this dialog appears.
            showNoLicenseOrExitDialog();
        }
    }
}
