/*
 * Builds a dialog with no title, a transparent background and the screen kept on, showing a
 * message and a cancel button. The message comes from the constructor and defaults to the
 * connecting string. cancelListener and hideButtons are read only when the dialog is created, so
 * they must be set before it is shown; a dialog recreated from saved state dismisses itself.
 */
package remotecontrol.host.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import remotecontrol.host.R;

public class KoinoProgressDialogFragment extends DialogFragment {
	public OnClickListener cancelListener;
	/**
	 * Stays empty when the fragment is built with the no-argument constructor.
	 */
	public String message = "";
	public Context context;
	public boolean hideButtons = false;

	/** Android's, when it recreates the dialog: the listeners are gone then, so the dialog closes. */
	public KoinoProgressDialogFragment() {
	}

	public KoinoProgressDialogFragment(Context context) {
		this.context = context;
		this.message = context.getResources().getString(R.string.connecting);
	}

	public KoinoProgressDialogFragment(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means this fragment was recreated, so it closes itself; the dialog
		// below is still built and returned for the closing fragment.
		if (savedInstanceState != null) dismissAllowingStateLoss();
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_progress);

		Button cancelButton = dialog.findViewById(R.id.button_cancel);
		// hideButtons removes both the cancel button and the message text, leaving only the rest
		// of the layout.
		if (hideButtons) cancelButton.setVisibility(View.GONE);
		else cancelButton.setOnClickListener(cancelListener);

		TextView messageText = dialog.findViewById(R.id.text_message);
		messageText.setText(message);
		if (hideButtons) messageText.setVisibility(View.GONE);
		return dialog;
	}

	public void setCancelListener(OnClickListener listener) {
		cancelListener = listener;
	}
}
