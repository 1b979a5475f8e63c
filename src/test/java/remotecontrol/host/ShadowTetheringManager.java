package remotecontrol.host;

import android.content.Context;
import android.net.TetheringManager;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.function.Supplier;

/**
 * Plays Android's tethering service, which Robolectric doesn't run (TetheringManager would wait
 * for it for good): this device has no interface that can be tethered, so none is listed, and
 * tethering one is answered as the service answers an interface it doesn't know.
 * Registered for every run in robolectric.properties.
 */
@Implements(TetheringManager.class)
public class ShadowTetheringManager {
    @Implementation
    protected void __constructor__(Context context, Supplier<IBinder> connectorSupplier) {
    }

    @Implementation
    protected String[] getTetherableIfaces() {
        return new String[0];
    }

    @Implementation
    protected int tether(String iface) {
        return TetheringManager.TETHER_ERROR_UNKNOWN_IFACE;
    }
}
