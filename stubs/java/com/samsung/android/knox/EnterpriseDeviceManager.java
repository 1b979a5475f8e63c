/*
 * Stand-in for the device vendor's enterprise SDK (Samsung Knox), which can't be had here. It
 * answers as a device without the SDK: API level 0. Only the members the app calls.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.remotecontrol.RemoteInjection;

public class EnterpriseDeviceManager {
    private static EnterpriseDeviceManager instance;

    private final RemoteInjection remoteInjection;

    private EnterpriseDeviceManager(Context context) {
        this.remoteInjection = new RemoteInjection(context);
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseDeviceManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The SDK's API level on this device: none. */
    public static int getAPILevel() {
        return 0;
    }

    public RemoteInjection getRemoteInjection() {
        return remoteInjection;
    }
}
