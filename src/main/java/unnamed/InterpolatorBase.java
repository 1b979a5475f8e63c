/*
 * TypeEvaluator that blends two 3x3 matrices element by element.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public abstract class InterpolatorBase implements TypeEvaluator {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix tempMatrix = new Matrix();

    /**
     * Computes start + (end - start) * fraction for each of the nine values, so fraction 0.5 gives
     * the midpoint; the returned matrix is the shared tempMatrix, which the next call overwrites.
     */
    public Matrix interpolate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(this.startValues);
        endValue.getValues(this.endValues);
        for (int i = 0; i < 9; i++) {
            this.endValues[i] = this.startValues[i] + ((this.endValues[i] - this.startValues[i]) * fraction);
        }
        this.tempMatrix.setValues(this.endValues);
        return this.tempMatrix;
    }
}
