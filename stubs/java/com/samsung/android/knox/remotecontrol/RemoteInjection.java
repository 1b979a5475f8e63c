/*
 * Stand-in for the vendor SDK's input injection (Samsung Knox), which can't be had here.
 */
package com.samsung.android.knox.remotecontrol;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class RemoteInjection {
    private final Context context;

    public RemoteInjection(Context context) {
        this.context = context;
    }

    /** Without the SDK nothing is injected. */
    public boolean injectPointerEvent(MotionEvent event, boolean sync) {
        return false;
    }

    /** Without the SDK nothing is injected. */
    public boolean injectKeyEvent(KeyEvent event, boolean sync) {
        return false;
    }
}
