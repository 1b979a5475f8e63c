package unnamed;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * One shape the agent draws, given by two points in view coordinates: type 7 an oval and type 8 a
 * rectangle in the box of the two corners; any other type a straight line from the first point to
 * the second.
 */
public class DrawShape {
    public final byte type;
    public final RectF bounds;
    public final Path path = new Path();
    public final Paint paint;

    public DrawShape(byte type, float x, float y, float x2, float y2, float strokeWidth, int color) {
        this.type = type;
        this.bounds = new RectF(x, y, x2, y2);
        if (type == 7 || type == 8) {
            this.path.addRect(this.bounds, Path.Direction.CW);
        } else {
            this.path.moveTo(x, y);
            this.path.lineTo(x2, y2);
        }
        this.paint = new Paint();
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
    }

    public byte getType() {
        return this.type;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public Path getPath() {
        return this.path;
    }

    public Paint getPaint() {
        return this.paint;
    }
}
