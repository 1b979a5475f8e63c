/*
 * Shows a non-cancelable connected dialog whenever the fragment starts, and finishes the host
 * activity either when OK is pressed or when closeTask runs 5000 ms later. onStop removes the
 * pending closeTask, so the delayed finish can only happen while the fragment is started.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import remotecontrol.host.R;
import remotecontrol.host.ui.KoinoConnectedDialogFragment;

public class ConnectedFragment extends Fragment{

	private KoinoConnectedDialogFragment connectedDialog;
	private Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connected, container,
				false);
		return view;
	}
	
	@Override
	public void onStart() {

        super.onStart();
        // Runs on every onStart, so each return to the started state builds a new dialog and
        // schedules a new delayed close.
        showConnectedDialog();
	}
	
	@Override
	public void onStop() {
        // Cancels the pending closeTask so it cannot finish the activity after onStop.
        handler.removeCallbacks(closeTask);

        super.onStop();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}	
	
	/**
	 * Dismisses the dialog if one exists and then finishes the host activity.
	 */
	private Runnable closeTask = new Runnable() {
		@Override
		public void run() {
			if(connectedDialog != null){
				connectedDialog.dismissAllowingStateLoss();
			}

			ConnectedFragment.this.getActivity().finish();
		}
	};
	
	private void showConnectedDialog() {
		connectedDialog = new KoinoConnectedDialogFragment();
		connectedDialog.setCancelable(false);
		connectedDialog.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Pressing OK finishes at once; the posted closeTask stays queued until onStop
				// removes it.
				connectedDialog.dismissAllowingStateLoss();
				ConnectedFragment.this.getActivity().finish();
			}
		});
		connectedDialog.show(getParentFragmentManager(), "");
		
		// close automatically after five seconds
		handler.postDelayed(closeTask, 5000L);
	}

}
