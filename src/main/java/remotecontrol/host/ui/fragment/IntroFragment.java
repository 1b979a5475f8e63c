/*
 * Runs the intro screen from which the user starts a help session or opens the menu. The start
 * button shows a warning dialog. Its OK button either goes straight to the dialer or, when the
 * manager is in universal add-on mode and the accessibility service is off, opens the add-on app
 * and waits. The wait ends in one of two places: the activity-result callback checks the service
 * again on return, or a broadcast receiver brings MainActivity back to the front when the service
 * reports it is connected. The result launcher is registered in onCreate, and it and the receiver
 * are both released in onDestroy.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import remotecontrol.host.R;
import remotecontrol.host.ui.AnySupportCustomDialogFragment;
import remotecontrol.host.ui.AnySupportWarningDialogFragment;
import remotecontrol.host.ui.CustomContextMenu;
import remotecontrol.host.ui.MainActivity;

import unnamed.AppUtil;
import unnamed.DeviceUtils;
import androidx.activity.result.ActivityResult;
import unnamed.RemoteControlManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * The host activity must implement Navigator, because onAttach casts it. Every page change goes
 * through that callback.
 */
public class IntroFragment extends Fragment implements View.OnClickListener {
    public enum MenuItem {
        MENU_ITEM_HELP,
        MENU_ITEM_SETTING,
        MENU_ITEM_VER_INFO;

        /**
         * Returns a new array on each call, always in the order help, setting, version info.
         */
        public static MenuItem[] allItems() {
            return new MenuItem[]{
                    MENU_ITEM_HELP, MENU_ITEM_SETTING, MENU_ITEM_VER_INFO
            };
        }
    }

    /**
     * Only one message dialog is shown at a time. The field is non-null while the dialog is up,
     * and each of its buttons sets it back to null.
     */
    public AnySupportCustomDialogFragment dialog;
    /**
     * Guards showWarningDialog in the same way, but no code here clears it, so the warning dialog
     * is built at most once for each fragment instance.
     */
    public AnySupportWarningDialogFragment warningDialog;
    public Navigator navigator;
    public CustomContextMenu contextMenu;

    /**
     * Non-null exactly while a receiver is registered with the activity.
     * unregisterAccessibilityReceiver sets it back to null.
     */
    public BroadcastReceiver accessibilityReceiver = null;

    /**
     * Launches the add-on activity; its result arrives in handleAddOnResult. It is null before
     * setupLauncher and after releaseLauncher.
     */
    public ActivityResultLauncher permissionLauncher = null;

    /**
     * Runs when the user returns from the add-on. If the accessibility service is now on it goes
     * to the dialer; otherwise it shows the message dialog, whose OK goes to the dialer anyway and
     * whose retry opens the add-on again.
     */
    private void handleAddOnResult(ActivityResult result) {
        if (AppUtil.isAccessibilityServiceEnabled(getActivity())) {
            navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_DIALER);
        } else {
            showMessageDialog(getResources().getString(R.string.accessibility_service_off));
        }
    }

    /**
     * Implemented by the host activity and used for every screen change this fragment asks for.
     */
    public interface Navigator {
        void onNavigate(MainActivity.FragmentId page);
    }


    // Lifecycle ===========================================================================================================================================================================================
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement Navigator.
        navigator = (Navigator) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AndroidX activity-result API requires registerForActivityResult to run before the
        // fragment is started, so the launcher is set up here and not when the button is clicked.
        setupLauncher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DeviceUtils.setupScreen(getActivity());
        DeviceUtils.setupContentScreen(getActivity());
        Button startBtn = (Button) getActivity().findViewById(R.id.btnStartHelp);
        ImageButton menuBtn = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        startBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the launcher and the receiver here keeps them from outliving the fragment
        // and calling back into it.
        releaseLauncher();
        unregisterAccessibilityReceiver();
    }

    public final void setupLauncher() {
        // Makes repeated calls harmless: only the first one registers.
        if (this.permissionLauncher == null) {
            this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleAddOnResult);
        }
    }

    public final void registerAccessibilityReceiverInternal() {
        try {
            // Only one receiver is registered at a time, even if OK is pressed several times.
            if (accessibilityReceiver == null) {
                accessibilityReceiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Ignores every action except the connected broadcast. The service is
                        // checked again before acting.
                        if (action.equals("kr.co.helpu.addon.ACCESSIBILITY_SERVICE_CONNECTED")) {
                            if (AppUtil.isAccessibilityServiceEnabled(getActivity())) {
                                Intent main = new Intent(getActivity(), MainActivity.class);
                                // CLEAR_TOP together with SINGLE_TOP brings the existing
                                // MainActivity back to the front instead of stacking a new copy.
                                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(main);
                            }
                        }
                    }
                };
                IntentFilter intF = new IntentFilter();
                intF.addAction("kr.co.helpu.addon.ACCESSIBILITY_SERVICE_CONNECTED");
                // From API 33 the export flag is passed, so broadcasts sent by other apps can
                // reach this receiver. Older versions use the call without flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity().registerReceiver(accessibilityReceiver, intF, Context.RECEIVER_EXPORTED);
                } else {
                    getActivity().registerReceiver(accessibilityReceiver, intF);
                }
            }
        } catch (Exception e) {
            // A registration failure is only logged. The field may already hold the new receiver
            // at that point.
            e.printStackTrace();
        }
    }

    public final void showMessageDialog(String message) {
        // Does nothing while a message dialog is already up, so repeated results do not stack
        // dialogs.
        if (dialog == null) {
            dialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismissAllowingStateLoss();
                            navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_DIALER);
                            // Cleared only after dismissing, so the next failed check can show the
                            // dialog again.
                            dialog = null;
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.retry), new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismissAllowingStateLoss();
                            openAddOnApp();
                            dialog = null;
                        }
                    })
                    .build();

            // Not cancelable, so the user has to pick OK (dialer) or retry (add-on).
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "");
        }
    }

    public final void showContextMenu() {
        contextMenu = new CustomContextMenu();
        contextMenu.setFirstOptionListener(new View.OnClickListener() {
            public void onClick(View v) {
                contextMenu.dismissAllowingStateLoss();
                navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_SETTING);
            }
        });

        contextMenu.setSecondOptionListener(new View.OnClickListener() {
            public void onClick(View v) {
                contextMenu.dismissAllowingStateLoss();
                navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_SETTING_INFO);
            }
        });

        contextMenu.show(getParentFragmentManager(), "");
    }

    public final void showWarningDialog() {
        if (warningDialog == null) {
            warningDialog = new AnySupportWarningDialogFragment.WarningDialogBuilder()
                    .setNegativeButton(getResources().getString(R.string.help), new View.OnClickListener() {
                        public void onClick(View view) {
                            String url = getResources().getString(R.string.help_url);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            // Starts the browser only when some activity can handle the help URL.
                            // Otherwise the click does nothing and the dialog stays open.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                        public void onClick(View view) {
                            warningDialog.dismissAllowingStateLoss();
                            // With the universal add-on and the accessibility service off,
                            // navigation is deferred. The dialer is reached later through
                            // handleAddOnResult or the connected broadcast.
                            boolean bNavigate = true;
                            if (RemoteControlManager.getInstance().isUniversalAddon()) {
                                if (AppUtil.isAccessibilityServiceEnabled(getActivity()) == false) {
                                    bNavigate = false;
                                    // The receiver is registered before the add-on opens, so it is
                                    // already listening while the add-on runs.
                                    registerAccessibilityReceiverInternal();
                                    openAddOnApp();
                                }
                            }

                            if (bNavigate)
                                navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_DIALER);
                        }
                    }).build();

            warningDialog.setCancelable(false);
            warningDialog.show(getParentFragmentManager(), "");
        }
    }

    public final void openAddOnApp() {
        Intent addOnIntent;
        try {
            try {
                addOnIntent = new Intent();
                // An explicit component that targets the add-on's own activity. It throws
                // ActivityNotFoundException when the add-on is not installed.
                addOnIntent.setClassName("kr.co.helpu.addon.universal", "kr.co.helpu.AddOnActivity");
                // Launching through permissionLauncher makes the return land in
                // handleAddOnResult.
                permissionLauncher.launch(addOnIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    // Fallback when the add-on is missing: open its store listing through the
                    // market: scheme.
                    addOnIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + "kr.co.helpu.addon.universal"));
                    startActivity(addOnIntent);
                } catch (ActivityNotFoundException e2) {
                    // Last fallback when no app handles market: links: the store's web page over
                    // https.
                    addOnIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + "kr.co.helpu.addon.universal"));
                    startActivity(addOnIntent);
                }
            }
        } catch (Exception e) {
            // Any other failure, including a null launcher after releaseLauncher, is logged and
            // the call does nothing.
            e.printStackTrace();
        }
    }

    public final void releaseLauncher() {
        // Null check, so a second call, or a call before setupLauncher, is a no-op.
        if (this.permissionLauncher != null) {
            this.permissionLauncher.unregister();
            this.permissionLauncher = null;
        }
    }

    public final void unregisterAccessibilityReceiver() {
        if (accessibilityReceiver != null) {
            try {
                // Unregistering throws if the receiver was never registered. That is logged, and
                // the field is cleared anyway so a later register starts fresh.
                getActivity().unregisterReceiver(accessibilityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            accessibilityReceiver = null;
        }
    }

    public void onClick(View view) {

        // Only the start and menu buttons have this fragment as their listener. Any other id falls
        // through and nothing happens.
        switch (view.getId()) {
            case R.id.btnStartHelp: {
                showWarningDialog();
                break;
            }

            case R.id.btnMenu: {
                showContextMenu();
                break;
            }
        }
    }
}
