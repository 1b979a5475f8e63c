/*
 * Builds a dialog from the connected layout with no title and a transparent background, keeps the
 * screen on while it is shown, and wires its OK button to okListener. setOkListener must be called
 * before the dialog is created, because the listener is read only in onCreateDialog.
 */
package remotecontrol.host.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import remotecontrol.host.R;

public class KoinoConnectedDialogFragment extends DialogFragment {
	public OnClickListener okListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_connected);
		Button okButton = dialog.findViewById(R.id.button_ok);
		okButton.setOnClickListener(okListener);
		return dialog;
	}

	public void setOkListener(OnClickListener listener) {
		okListener = listener;
	}
}
