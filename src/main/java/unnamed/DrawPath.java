package unnamed;

import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * One stroke the agent draws: its points in view coordinates and the paint it is drawn with.
 */
public class DrawPath {
    public final Paint paint;
    public final ArrayList points = new ArrayList();

    public DrawPath(float strokeWidth, int color) {
        this.paint = new Paint();
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
    }

    public void addPoint(int x, int y) {
        this.points.add(new Point(x, y));
    }

    public Paint getPaint() {
        return this.paint;
    }

    public ArrayList getPoints() {
        return this.points;
    }
}
