/*
 * Draws a circular progress track and its active segments onto an Android Canvas, using the sizes
 * in a CircularProgressIndicatorSpec. adjustCanvas must run first for each draw. It moves the
 * origin to the circle's center, rotates and scales the canvas, and stores strokeWidth, capSize,
 * radius, roundCap and progressFraction in fields. fillTrack and fillIndicator then pass fractions
 * of a turn to drawArcSegment. drawArcSegment turns them into degrees, trims gaps and caps, and
 * then either strokes an arc or draws rounded-rectangle caps through drawCap.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;

public final class CircularIndicatorDrawer extends ProgressDrawingDelegate {
    /**
     * These fields are written by adjustCanvas and read by every drawing method; strokeWidth and
     * capSize shrink with thicknessFraction.
     */
    public float strokeWidth;
    public float capSize;
    /**
     * This is the radius of the stroke's centerline, and it is also used to turn pixel lengths
     * into angles.
     */
    public float radius;
    public boolean roundCap;
    public float progressFraction;

    public CircularIndicatorDrawer(CircularProgressIndicatorSpec spec) {
        super(spec);
    }

    @Override
    public void adjustCanvas(Canvas cnvs, Rect rect, float thicknessFraction, boolean isShowing, boolean isHiding) {
        // Ratio of the given bounds to the preferred size: a 96-wide rect with preferred width 48
        // gives 2, so everything drawn in spec units doubles.
        float width = ((float) rect.width()) / ((float) getPreferredWidth());
        float height = ((float) rect.height()) / ((float) getPreferredHeight());
        float halfSize = ((CircularProgressIndicatorSpec) this.spec).indicatorSize / 2.0f + ((CircularProgressIndicatorSpec) this.spec).indicatorInset;
        // Moves the origin to the circle's center, offset by the rect's corner. Rotating by -90
        // then puts angle 0 at the top, and the later y-flip reverses the sweep direction.
        cnvs.translate((halfSize * width) + rect.left, (halfSize * height) + rect.top);
        cnvs.rotate(-90.0f);
        cnvs.scale(width, height);
        if (((CircularProgressIndicatorSpec) this.spec).indicatorDirection != 0) {
            cnvs.scale(1.0f, -1.0f);
        }
        float negHalfSize = -halfSize;
        cnvs.clipRect(negHalfSize, negHalfSize, halfSize, halfSize);
        // Paint round caps are used once the corner radius reaches half the thickness; smaller
        // radii use butt ends plus drawn caps.
        roundCap = ((CircularProgressIndicatorSpec) this.spec).trackThickness / 2 <= ((CircularProgressIndicatorSpec) this.spec).trackCornerRadius;
        strokeWidth = ((CircularProgressIndicatorSpec) this.spec).trackThickness * thicknessFraction;
        capSize = Math.min(((CircularProgressIndicatorSpec) this.spec).trackThickness / 2, ((CircularProgressIndicatorSpec) this.spec).trackCornerRadius) * thicknessFraction;
        // With this radius the stroke's outer edge sits at indicatorSize/2.
        radius = (((CircularProgressIndicatorSpec) this.spec).indicatorSize - ((CircularProgressIndicatorSpec) this.spec).trackThickness) / 2.0f;
        if (isShowing || isHiding) {
            // When the stroke thins during show or hide, this branch keeps the outer edge fixed:
            // size 40, thickness 4 and fraction 0.5 give radius 19 and stroke 2, so the outer edge
            // stays at 20. The next branch keeps the inner edge fixed instead (radius 17, inner
            // edge 16).
            if ((isShowing && ((CircularProgressIndicatorSpec) this.spec).showAnimationBehavior == 2) || (isHiding && ((CircularProgressIndicatorSpec) this.spec).hideAnimationBehavior == 1)) {
                radius = radius + (1.0f - thicknessFraction) * ((CircularProgressIndicatorSpec) this.spec).trackThickness / 2.0f;
            } else if ((isShowing && ((CircularProgressIndicatorSpec) this.spec).showAnimationBehavior == 1) || (isHiding && ((CircularProgressIndicatorSpec) this.spec).hideAnimationBehavior == 2)) {
                radius = radius - (1.0f - thicknessFraction) * ((CircularProgressIndicatorSpec) this.spec).trackThickness / 2.0f;
            }
        }
        // For hide behavior 3, the thickness fraction shrinks the visible window used by
        // drawArcSegment instead; otherwise the window is the whole turn.
        this.progressFraction = (isHiding && ((CircularProgressIndicatorSpec) this.spec).hideAnimationBehavior == 3) ? thicknessFraction : 1.0f;
    }

    @Override
    public void drawStopIndicator(Canvas cnvs, Paint pnt, int color, int drawableAlpha) {
        // empty method body
    }

    @Override
    public void fillIndicator(Canvas cnvs, Paint pnt, ProgressDrawingDelegate.ActiveIndicator indicator, int drawableAlpha) {
        // The same gap is trimmed from both ends of the segment.
        drawArcSegment(cnvs, pnt, indicator.startFraction, indicator.endFraction, ColorUtil.withAlpha(indicator.color, drawableAlpha), indicator.gapSize, indicator.gapSize);
    }

    @Override
    public void fillTrack(Canvas cnvs, Paint pnt, float startFraction, float endFraction, int trackColor, int trackAlpha, int gapSize) {
        drawArcSegment(cnvs, pnt, startFraction, endFraction, ColorUtil.withAlpha(trackColor, trackAlpha), gapSize, gapSize);
    }

    @Override
    public int getPreferredHeight() {
        // Both preferred dimensions are the indicator size plus the inset on each side.
        return getIndicatorSize();
    }

    @Override
    public int getPreferredWidth() {
        return getIndicatorSize();
    }

    public final void drawArcSegment(Canvas cnvs, Paint pnt, float startFraction, float endFraction, int indicatorColor, int gapSizeStart, int gapSizeEnd) {
        // Fractions are of one full turn, and an end below the start wraps: start 0.9 and end 0.1
        // give length 0.2.
        float length = (endFraction >= startFraction) ? endFraction - startFraction : (1.0f + endFraction) - startFraction;
        float fractionAbs = startFraction % 1.0f;

        // Need to split the arc into two if a segment reach over the boundary of a draw window.
        if (progressFraction < 1.0f && fractionAbs + length > 1.0f) {
            // In that example the halves are 0.9–1.0 and 1.0–1.1. Only the outer ends keep their
            // gaps, and the second call's start becomes 0 through the modulo.
            drawArcSegment(cnvs, pnt, fractionAbs, 1.0f, indicatorColor, gapSizeStart, 0);
            drawArcSegment(cnvs, pnt, 1.0f, fractionAbs + length, indicatorColor, 0, gapSizeEnd);
        } else {
            // capSize over radius is an angle in radians, so capSize 2 on radius 18 is about 6.4
            // degrees.
            float capAngle = (float) Math.toDegrees(capSize / radius);
            // Between length 0.99 and 1 the extra length grows linearly and reaches 2·capAngle/360
            // at a full turn, about 0.036 for 6.4 degrees.
            if (fractionAbs == 0.0f && length >= 0.99f) {
                // Append the angle corresponding to the shift of the start position. So we can
                // get an expected visual length after apply tha cap offset.
                length += (length - 0.99f) * ((capAngle * 2.0f) / 360.0f) / 0.01f;
            }
            // Start and length are mapped through MathUtil.lerp into the window set by
            // progressFraction before they become degrees.
            float sweepFraction = MathUtil.lerp(1.0f - progressFraction, 1.0f, fractionAbs);
            float lengthFraction = MathUtil.lerp(0.0f, progressFraction, length);
            // Gap sizes are arc lengths, so dividing by radius gives radians: a gap of 4 on radius
            // 18 is about 12.7 degrees. The start gap moves the start forward, and both gaps
            // shorten the sweep.
            float canvasDegOfGapStart = (float) Math.toDegrees(gapSizeStart / radius);
            float arcSweepDegree = (lengthFraction * 360.0f) - canvasDegOfGapStart - (float) Math.toDegrees(gapSizeEnd / radius);
            float arcStartDegree = (sweepFraction * 360.0f) + canvasDegOfGapStart;
            // A segment no longer than its gaps draws nothing.
            if (arcSweepDegree <= 0.0f) {
                return;
            }
            pnt.setAntiAlias(true);
            pnt.setColor(indicatorColor);
            pnt.setStrokeWidth(strokeWidth);
            // When the sweep is too short for an arc between two caps, a single filled cap is
            // drawn. It is shrunk by the share of the two-cap span that the sweep covers, and it
            // is centered on the segment's midpoint.
            if (arcSweepDegree < capAngle * 2.0f) {
                float progressInMaxCapSpan = arcSweepDegree / (capAngle * 2.0f);
                pnt.setStyle(Paint.Style.FILL);
                drawCap(cnvs, pnt, arcStartDegree + (capAngle * progressInMaxCapSpan), capSize * 2.0f, strokeWidth, progressInMaxCapSpan);
                return;
            }
            RectF rectF = new RectF(-radius, -radius, radius, radius);
            pnt.setStyle(Paint.Style.STROKE);
            pnt.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            // The stroke is inset by capAngle at each end. With round caps, capSize equals half
            // the stroke width, so the Paint's round ends fill exactly that inset.
            float offsetStart = arcStartDegree + capAngle;
            cnvs.drawArc(rectF, offsetStart, arcSweepDegree - (capAngle * 2.0f), false, pnt);
            // Round Paint caps already cover the insets. With no corner radius, capAngle is zero
            // and the butt ends are final.
            if (roundCap || capSize <= 0.0f) {
                return;
            }
            pnt.setStyle(Paint.Style.FILL);
            // Otherwise rounded-rectangle caps fill the two insets, each centered capAngle inside
            // its end.
            drawCapAt(cnvs, pnt, offsetStart, capSize * 2.0f, strokeWidth);
            drawCapAt(cnvs, pnt, (arcStartDegree + arcSweepDegree) - capAngle, capSize * 2.0f, strokeWidth);
        }
    }

    public final void drawCapAt(Canvas cnvs, Paint pnt, float degreeInCircle, float trackSize, float thickness) {
        drawCap(cnvs, pnt, degreeInCircle, trackSize, thickness, 1.0f);
    }

    public final void drawCap(Canvas cnvs, Paint pnt, float degreeInCircle, float trackSize, float thickness, float capScalingFactor) {
        // The cap spans the stroke thickness radially and trackSize along the circle. capRadius
        // keeps the corner in proportion when thickness is below strokeWidth.
        int capWidth = (int) Math.min(thickness, strokeWidth);
        float capRadius = (capSize * capWidth) / strokeWidth;
        float halfWidth = trackSize / 2.0f;
        float roundCornerRadius = Math.min(halfWidth, capRadius);
        RectF rectF = new RectF((float) (-capWidth) / 2.0f, -halfWidth, (float) capWidth / 2.0f, halfWidth);
        cnvs.save();
        // This moves to the centerline point at the given angle and turns the x axis outward from
        // the center; save and restore keep these transforms out of later draws.
        cnvs.translate((float) (radius * Math.cos(Math.toRadians(degreeInCircle))), (float) (radius * Math.sin(Math.toRadians(degreeInCircle))));
        cnvs.rotate(degreeInCircle);
        // Scaling about the cap's center shrinks it in place for short segments.
        cnvs.scale(capScalingFactor, capScalingFactor);
        cnvs.drawRoundRect(rectF, roundCornerRadius, roundCornerRadius, pnt);
        cnvs.restore();
    }

    public final int getIndicatorSize() {
        return ((CircularProgressIndicatorSpec) this.spec).indicatorSize + (((CircularProgressIndicatorSpec) this.spec).indicatorInset * 2);
    }
}
