/*
 * Activity whose back key sends the user to the launcher home screen instead of the previous
 * screen. Its pause and resume flip the shared manager's enabledFlag, which is false while this
 * activity is in front and true once it leaves. onDestroy removes the activity from that manager.
 */
package remotecontrol.host.addoption.appacesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.RemoteControlManager;

public class LockAppActivity extends Activity implements View.OnClickListener {
	public RemoteControlManager lockController = RemoteControlManager.getInstance();


	@Override
	public void onClick(View v) {

	}

	public final void goHome() {
		Intent home = new Intent();
		home.setAction(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
		// The activity finishes after launching home, so returning to the task does not show it
		// again.
		finish();
	}

	@Override
	public void onBackPressed() {
		goHome();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		lockController.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		lockController.enabledFlag.set(true);
	}

	@Override
	public void onResume() {
		lockController.enabledFlag.set(false);
		super.onResume();
	}
}
