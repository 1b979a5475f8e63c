package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemProperties;

/**
 * What kind of device the session runs on.
 */
public final class DeviceChecks {
    /** Set to 1 on devices built for the remote support only. */
    public static final String DEDICATED_PROPERTY = "ro.helpu.dedicated";
    /** Set to 1 on devices whose audio the session must leave alone. */
    public static final String SPECIAL_PROPERTY = "ro.helpu.special";

    private DeviceChecks() {
    }

    public static boolean isDedicatedDevice() {
        return SystemProperties.getInt(DEDICATED_PROPERTY, 0) == 1;
    }

    public static boolean isSpecialDevice() {
        return SystemProperties.getInt(SPECIAL_PROPERTY, 0) == 1;
    }

    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Devices whose natural orientation is landscape: their capture is turned by the rotation the
     * display reports.
     */
    public static boolean needsRotationFix(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        int rotation = AppUtil.getRotation(context);
        boolean turned = rotation == 90 || rotation == 270;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) != turned;
    }
}
