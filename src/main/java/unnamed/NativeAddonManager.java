package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

/**
 * Capture and control through the vendor's enterprise SDK (Samsung Knox), for the dedicated app
 * and the ELM modes: the native engine reads the screen itself (the config's addonFlag tells it so)
 * and the agent's input is injected with the SDK's RemoteInjection. Without the SDK, prepare reports
 * false and the session falls back to the Lollipop capture.
 */
public class NativeAddonManager extends BaseCaptureManager {
    public RemoteInjection remoteInjection;

    public NativeAddonManager(Context context, CaptureListener listener) {
        super(context, listener);
    }

    @Override
    public void prepare() {
        if (EnterpriseDeviceManager.getAPILevel() > 0) {
            this.remoteInjection = EnterpriseDeviceManager.getInstance(this.context).getRemoteInjection();
        }
        this.prepared = this.remoteInjection != null;
        Logger.debug("HelpU", String.format("[Capture] enterprise SDK <prepared : %b>", this.prepared));
        this.listener.onCoreManagerPrepared(this.prepared);
    }

    /** The native engine captures while the session runs. */
    @Override
    public void startCapture() {
        this.capturing = true;
    }

    @Override
    public void stopCapture() {
        this.capturing = false;
    }

    /** The control scale that InitFragment measured with a test touch through the SDK. */
    @Override
    public float getControlScale() {
        return this.session.controlScale;
    }

    @Override
    public boolean injectMotionEvent(MotionEvent event) {
        return this.remoteInjection != null && this.remoteInjection.injectPointerEvent(event, false);
    }

    @Override
    public boolean injectKeyEvent(KeyEvent event) {
        return this.remoteInjection != null && this.remoteInjection.injectKeyEvent(event, false);
    }
}
