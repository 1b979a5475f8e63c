package remotecontrol.host;

import android.content.Context;
import android.net.TetheringManager;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Plays Android's tethering service, which Robolectric doesn't run (TetheringManager would wait
 * for it for good): this device has one USB interface (rndis0) that can be tethered, and tethering
 * another is answered as the service answers an interface it doesn't know.
 * Registered for every run in robolectric.properties.
 */
@Implements(TetheringManager.class)
public class ShadowTetheringManager {
    /** The interfaces tethered; SessionHarness clears it. */
    public static final List<String> tethered = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context context, Supplier<IBinder> connectorSupplier) {
    }

    @Implementation
    protected String[] getTetherableIfaces() {
        return tethered.isEmpty() ? new String[] {"rndis0"} : new String[0];
    }

    @Implementation
    protected String[] getTetheredIfaces() {
        return tethered.toArray(new String[0]);
    }

    @Implementation
    protected String[] getTetherableUsbRegexs() {
        return new String[] {"rndis\\d"};
    }

    @Implementation
    protected int tether(String iface) {
        if (!iface.equals("rndis0")) {
            return TetheringManager.TETHER_ERROR_UNKNOWN_IFACE;
        }
        tethered.add(iface);
        return TetheringManager.TETHER_ERROR_NO_ERROR;
    }
}
