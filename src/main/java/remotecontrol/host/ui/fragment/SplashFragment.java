/*
 * Runs the startup permission sequence before moving on to the init page. waitForService blocks
 * until onAttach has set the attached flag under its monitor. It then asks for the runtime
 * permissions still missing, and after that for overlay permission. Each step either continues at
 * once when nothing is missing, or launches a request whose callback resumes the chain. When a
 * request is refused, a non-cancelable dialog offers to retry the whole chain or to finish the
 * activity. The navigator receives FRAGMENT_INIT only after the overlay check passes.
 */
package remotecontrol.host.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import remotecontrol.host.R;
import remotecontrol.host.ui.AnySupportCustomDialogFragment;
import remotecontrol.host.ui.MainActivity;

import unnamed.DeviceUtils;
import androidx.activity.result.ActivityResult;
import unnamed.Logger;
import unnamed.PermissionUtil;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class SplashFragment extends Fragment {
    /**
     * Permission set used below API 33.
     */
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Permission set used on API 33 and up, where notification posting needs a runtime grant.
     */
    public static final String[] notificationPermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};

    public Navigator navigator;
    /**
     * Tells waitForService whether onAttach has run. The object is also the monitor that both
     * methods synchronize on.
     */
    public AtomicBoolean attached;
    public AnySupportCustomDialogFragment dialog;

    /**
     * 런처: 권한 요청
     */
    public ActivityResultLauncher permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    /**
     * 런처: 오버레이 권한 요청
     */
    public final ActivityResultLauncher overlayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onOverlayResult);

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface Navigator {
        void onNavigate(MainActivity.FragmentId page);
    }


    // Lifecycle ===========================================================================================================================================================================================
    public SplashFragment() {
        attached = new AtomicBoolean();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The navigator and the flag are set and waiters are woken under the same lock, so a
        // waiter that checks the flag afterwards cannot miss the change.
        synchronized (attached) {
            navigator = (Navigator) activity;
            attached.set(true);
            attached.notifyAll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The app_type integer resource picks the layout: 0 selects the standard splash, and any
        // other value selects the custom one.
        int appType = getResources().getInteger(R.integer.app_type);
        if (appType == 0) {
            return inflater.inflate(R.layout.fragment_splash, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_splash_custom, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DeviceUtils.setupScreen(getActivity());
        DeviceUtils.setupSplashScreen(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled: it goes to init if overlay permission is now granted,
        // and shows the retry dialog otherwise.
        switch (requestCode) {
            case 2: {
                if (Settings.canDrawOverlays(getActivity())) {
                    navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_INIT);
                } else {
                    showDialog(getResources().getString(R.string.overlay_permission_required));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Copied to a local, so the null check and the dismiss act on the same instance.
            DialogFragment currentDialog = this.dialog;
            if (currentDialog != null) {
                try {
                    currentDialog.dismiss();
                } catch (Exception e) {
                    // dismiss can throw once the state has been saved. The fallback dismisses
                    // without keeping the state.
                    dialog.dismissAllowingStateLoss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // Public methods ======================================================================================================================================================================================
    public boolean requestPermissions(Activity context, int type) {
        try {
            // Example: on API 33 and up this picks READ_PHONE_STATE and POST_NOTIFICATIONS, and
            // below it picks the two storage permissions plus READ_PHONE_STATE.
            String[] arrPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? notificationPermissions : storagePermissions;

            // Only permissions not yet granted are requested again. If all are granted, the array
            // is empty.
            arrPermission = filterDeniedPermissions(context, arrPermission);
            // Does not launch for a destroyed activity. In that case it falls through and returns
            // true.
            if (arrPermission.length > 0 && !context.isDestroyed()) {
                permissionLauncher.launch(arrPermission);
                // false means a request is pending, and the chain continues in
                // onPermissionsResult.
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // true means nothing needs to be requested, or the check threw, and the caller may go on
        // to the overlay step.
        return true;
    }

    public boolean checkOverlayPermission(Activity context, int requestCode) {
        // Runtime overlay permission exists only from API 23, so older versions pass right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (context == null) {
            return false;
        }

        // Without the grant, the system overlay settings page for this package is opened. false
        // means the caller must wait for onOverlayResult.
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
            overlayLauncher.launch(intent);
            return false;
        }

        return true;
    }

    public static String[] filterDeniedPermissions(Context context, String... permissions) {
        List<String> pendingPermissions = new ArrayList<>();

        if (context == null) {
            return pendingPermissions.toArray(new String[1]);
        }

        // Each permission is kept only if its check does not report PERMISSION_GRANTED, and the
        // input order is preserved.
        for (String permission : permissions) {
            if (PermissionUtil.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
            }
        }

        return pendingPermissions.toArray(new String[pendingPermissions.size()]);
    }

    // 권한 요청 결과 콜백
    private void onPermissionsResult(Map<String, Boolean> results) {
        // Granted only if every returned value is true. For example, {READ_PHONE_STATE=true,
        // POST_NOTIFICATIONS=false} gives false, and an empty map gives true.
        boolean granted = results.keySet().stream().allMatch(p -> results.get(p));

        if (granted) {
            // 기타 권한 부여 완료면, 오버레이 권한을 요청한다.
            if (checkOverlayPermission(getActivity(), 2)) {
                navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_INIT);
            }
        } else {
            showDialog(getResources().getString(R.string.permissions_required));
        }
    }

    // 오버레이 권한 요청 결과 콜백
    private void onOverlayResult(ActivityResult result) {
        // The overlay permission is checked again on return, regardless of the activity result
        // code.
        if (Settings.canDrawOverlays(getActivity())) {
            // Permission is already granted at this point, so this check returns true without
            // launching anything.
            if (checkOverlayPermission(getActivity(), 2)) {
                navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_INIT);
            }
        } else {
            showDialog(getResources().getString(R.string.overlay_permission_required));
        }
    }

    public void waitForService() {
        synchronized (attached) {
            // The flag is checked under the lock before waiting. If onAttach has already run, it
            // does not wait at all.
            if (attached.get() == false) {
                try {
                    attached.wait();
                } catch (InterruptedException e) {
                    Logger.d("RemoteHost", String.format("[Main] Service Connect Wait <error : %s>", e.toString()));
                    // An interrupted wait is logged and closes the activity. The permission chain
                    // below still runs.
                    getActivity().finish();
                }
            }
        }

        // This is the same two-step chain that the retry button repeats.
        if (requestPermissions(getActivity(), 1)) {
            // requestPermissions 성공시 checkOverlayPermission 호출
            if (checkOverlayPermission(getActivity(), 2)) {
                navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_INIT);
            }
        }
    }

    public final void showPermissionDialog(String message) {
        this.dialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.retry), new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismissAllowingStateLoss();
                        // Retry restarts the whole chain, so a permission granted in the meantime
                        // is skipped and only missing ones are requested again.
                        if (requestPermissions(getActivity(), 1)) {
                            if (checkOverlayPermission(getActivity(), 2)) {
                                navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_INIT);
                            }
                        }
                    }
                })
                .setNegativeListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Declining closes the activity; the app cannot continue without the
                        // permissions.
                        getActivity().finish();
                    }
                })
                .build();

        // Not cancelable, so back or an outside tap cannot leave the chain stalled without a
        // choice.
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "");
    }

    public void showDialog(String message) {
        // Both permission callbacks and onActivityResult use this to show the retry dialog.
        showPermissionDialog(message);
    }
}
