/*
 * Overlay view that replays remote drawing events in view-local coordinates. addEvent turns point
 * events into DrawPath strokes and other events into DrawShape shapes, both stored in lists.
 * onDraw paints every shape first, then each stroke as line segments between consecutive points.
 * Colour and width changes apply only to strokes and shapes created afterwards, and clear empties
 * both lists. No method here calls invalidate, so the caller must trigger the redraw.
 */
package remotecontrol.host.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.DrawPath;
import unnamed.DrawShape;

public class DrawView extends View {
	public Paint mPaint;

	public float mStrokeWidth = 8.0F;
	public int mColor = 0xffff0000;

	public DrawPath currentPath;
	/**
	 * True when the next type 3 event must start a new stroke; a type 4 event sets it again.
	 */
	public boolean newStroke;

	public ArrayList shapes = new ArrayList();
	public ArrayList paths = new ArrayList();

	public DrawView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(mColor);
		mPaint.setStyle(Paint.Style.STROKE);

		currentPath = new DrawPath(mStrokeWidth, mColor);
		this.paths.add(currentPath);

		newStroke = true;
	}

	public void addEvent(byte type, float x, float y, float x2, float y2, float z, int pointerId) {
		// adjust location
		Point point = AppUtil.getViewLocation(this);

		// type 3 adds a point to the current stroke, type 4 ends it; other types are shapes
		if (type == 3) {
			if (newStroke) {
				currentPath = new DrawPath(mStrokeWidth, mColor);
				// Subtracting the view's location turns screen coordinates into view coordinates,
				// e.g. screen x 500 with the view at x 100 gives 400.
				currentPath.addPoint((int) x - point.x, (int) y - point.y);
				this.paths.add(currentPath);
				newStroke = false;
				return;
			}
			else {
				currentPath.addPoint((int) x - point.x, (int) y - point.y);
			}
		}
		else if (type == 4) {
			// the stroke's path went into the list at its first point
			if (!this.paths.contains(currentPath))
				this.paths.add(currentPath);
			newStroke = true;
		}
		else {
			float rx = x2;
			float ry = y2;

			// types 7 and 8 are given by two corners: order them as top-left and bottom-right
			if (type == 7 || type == 8) {
				// For example, corners (300,50) and (100,200) become (100,50) and (300,200).
				if (x > x2) {
					rx = x;
					x = x2;
				}
				if (y > y2) {
					ry = y;
					y = y2;
				}
			}

			DrawShape shape = new DrawShape(type, x - point.x, y - point.y, rx - point.x, ry - point.y, mStrokeWidth, mColor);
			shapes.add(shape);
		}
	}

	public void clear() {
		shapes.clear();
		paths.clear();
	}

	public void setColor(int c) {
		int red = Color.red(c);
		int green = Color.green(c);
		int blue = Color.blue(c);

		// Red and blue swap places: an incoming value whose blue channel is 255 comes out as pure
		// red. Alpha is dropped, so the result is always opaque.
		mColor = Color.rgb(blue, green, red);
	}

	public void setStrokeWidth(float width) {
		// Incoming widths are doubled, e.g. 4 becomes 8.
		mStrokeWidth = width * 2;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	@Override
	public void onDraw(Canvas canvas) {
		for (int i = 0; i < shapes.size(); i++) {
			DrawShape shape = (DrawShape) shapes.get(i);

			// type 7 is drawn as an oval
			if (shape.getType() == 7) {
				canvas.drawOval(shape.getBounds(), shape.getPaint());
			}
			else {
				canvas.drawPath(shape.getPath(), shape.getPaint());
			}
		}

		for (int i = 0; i < paths.size(); i++) {
			DrawPath path = (DrawPath) paths.get(i);
			Paint pathPaint = path.getPaint();

			ArrayList list = path.getPoints();

			// The loop starts at 1 so that each segment joins point k-1 to point k; a stroke with
			// one point draws nothing.
			for (int k = 1; k < list.size(); k++) {
				canvas.drawLine(((Point) list.get(k - 1)).x, ((Point) list.get(k - 1)).y, ((Point) list.get(k)).x,
						((Point) list.get(k)).y, pathPaint);
			}
		}
	}

}
