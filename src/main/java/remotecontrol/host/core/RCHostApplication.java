package remotecontrol.host.core;

import android.app.Application;

public class RCHostApplication extends Application {

	public RCHostApplication() {
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}

}
