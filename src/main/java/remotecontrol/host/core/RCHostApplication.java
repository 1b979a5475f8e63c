package remotecontrol.host.core;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

public class RCHostApplication extends Application {

	public RCHostApplication() {
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		// the pages look their views up through the activity: the outgoing page's view goes first
		FragmentManager.enableNewStateManager(false);
	}

}
