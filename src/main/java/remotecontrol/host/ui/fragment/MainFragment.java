/*
 * Holds the end-session confirmation for the main screen. The fragment has no layout of its own:
 * onCreateView returns null, and the click and check handlers are empty. showAlert builds a
 * non-cancelable dialog. Its positive button closes any progress dialog, tells the host activity
 * through ChatEndListener that the chat has ended, and then closes itself. The negative button
 * only closes it.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import remotecontrol.host.R;
import remotecontrol.host.ui.AnySupportCustomDialogFragment;
import remotecontrol.host.ui.KoinoProgressDialogFragment;

import unnamed.RemoteControlManager;

public class MainFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public ChatEndListener listener;

    public AnySupportCustomDialogFragment dialog;
    public KoinoProgressDialogFragment progressDialog;

    /**
     * Shared singleton fetched when the fragment is constructed.
     */
    public RemoteControlManager settings = RemoteControlManager.getInstance();

    public Chronometer timer;

    /**
     * The host activity must implement this interface; onAttach casts the activity to it.
     */
    public interface ChatEndListener {
        void onChatEnd();
    }


    // Lifecycle ===========================================================================================================================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ChatEndListener) activity;
    }

    @Override
    public void onDestroyView() {
        // When a timer has been assigned, it is stopped before the view is torn down.
        if (timer != null) {
            timer.stop();
        }
        super.onDestroyView();
    }

    // Public methods ======================================================================================================================================================================================
    public void showAlert() {
        buildAlertDialog();
    }

    /**
     * Each call builds and shows a new dialog and replaces the field, so the buttons act on the
     * most recently built dialog.
     */
    public final void buildAlertDialog() {
        this.dialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                .setMessage(getResources().getString(R.string.end_session_confirm))
                .setPositiveListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The progress dialog is optional; it is closed only if one was assigned.
                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }

                        // The host is told about the end before the confirmation dialog is
                        // dismissed.
                        listener.onChatEnd();
                        dialog.dismissAllowingStateLoss();
                    }
                })
                .setNegativeListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismissAllowingStateLoss();
                    }
                })
                .build();

        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "");
    }

    // click event =========================================================================================================================================================================================
    public void onClick(View v) {

    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
