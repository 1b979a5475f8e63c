/*
 * Shows the session-restore screen from its own layout and offers a confirmation dialog that ends
 * the session. showRestoreAlert builds a non-cancelable dialog with the end-session message. The
 * positive button calls back to the host activity through this class's own ChatEndListener and
 * then dismisses; the negative button only dismisses. A timer, if one was assigned, is stopped
 * when the view is destroyed.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import androidx.fragment.app.Fragment;

import remotecontrol.host.R;
import remotecontrol.host.ui.AnySupportCustomDialogFragment;

import unnamed.RemoteControlManager;

public class SessionRestoreFragment extends Fragment implements View.OnClickListener {
    public ChatEndListener listener;

    public AnySupportCustomDialogFragment dialog;

    public RemoteControlManager settings = RemoteControlManager.getInstance();

    public Chronometer timer;

    /**
     * A separate interface from MainFragment.ChatEndListener. The host activity must implement
     * this one, or the cast in onAttach throws.
     */
    public interface ChatEndListener {
        void onChatEnd();
    }


    // Lifecycle ===========================================================================================================================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_restore, container, false);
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
        // Only acts when a timer was set; otherwise destroying the view just proceeds.
        if (timer != null) {
            timer.stop();
        }
        super.onDestroyView();
    }

    // Public methods ======================================================================================================================================================================================
    public void showRestoreAlert() {
        buildRestoreDialog();
    }

    /**
     * Each call creates and shows a fresh dialog, stored in the field so the button handlers can
     * dismiss it.
     */
    public final void buildRestoreDialog() {
        this.dialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                .setMessage(getResources().getString(R.string.end_session_confirm))
                .setPositiveListener(new View.OnClickListener() {
                    // The host is notified before the dialog is dismissed.
                    public void onClick(View v) {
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
        v.getId();
    }
}
