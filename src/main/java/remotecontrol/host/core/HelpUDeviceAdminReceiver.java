/*
 * Device-admin receiver whose enable callback only runs the platform default, adding nothing of
 * its own.
 */
package remotecontrol.host.core;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class HelpUDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
    }
}
