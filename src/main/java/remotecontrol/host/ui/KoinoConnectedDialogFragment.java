package remotecontrol.host.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

public class KoinoConnectedDialogFragment extends DialogFragment {
	public OnClickListener okListener;

	@Override
	public Dialog X1(Bundle savedInstanceState) {
		super.v0(savedInstanceState);
		Dialog dialog = new Dialog(o());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(2131492985);
		Button okButton = (Button) dialog.findViewById(R.id.button_ok);
		okButton.setOnClickListener(okListener);
		dialog.show();
		return dialog;
	}

	public void setOkListener(OnClickListener listener) {
		okListener = listener;
	}
}
