package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.material.progressindicator.BaseProgressIndicatorSpec;

/**
 * Draws a progress indicator of the given spec: the canvas is adjusted first, then the track and
 * the active indicators are filled.
 */
public abstract class ProgressDrawingDelegate {
    public final BaseProgressIndicatorSpec spec;

    /** One active part of the indicator: where it runs on the track, its colour and its gaps. */
    public static class ActiveIndicator {
        public float startFraction;
        public float endFraction;
        public int color;
        public int gapSize;
    }

    public ProgressDrawingDelegate(BaseProgressIndicatorSpec spec) {
        this.spec = spec;
    }

    public abstract int getPreferredWidth();

    public abstract int getPreferredHeight();

    public abstract void adjustCanvas(Canvas canvas, Rect bounds, float thicknessFraction, boolean isShowing, boolean isHiding);

    public abstract void fillIndicator(Canvas canvas, Paint paint, ActiveIndicator indicator, int drawableAlpha);

    public abstract void fillTrack(Canvas canvas, Paint paint, float startFraction, float endFraction, int trackColor, int trackAlpha, int gapSize);

    public abstract void drawStopIndicator(Canvas canvas, Paint paint, int color, int drawableAlpha);
}
