/*
 * Stand-in for the device vendor's licence service (Samsung Knox), which can't be had here. Like
 * the vendor's service on a device without it, it refuses every activation: the answer comes as the
 * licence status broadcast with an error code.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
    /** The vendor's code for a licence that can't be activated. */
    public static final int ERROR_LICENSE_DEACTIVATED = 203;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context.getApplicationContext());
    }

    public void activateLicense(String key) {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_LICENSE_DEACTIVATED);
        context.sendBroadcast(intent);
    }
}
