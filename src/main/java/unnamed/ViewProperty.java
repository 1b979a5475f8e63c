/*
 * Abstract operations a transition applies to a view: setting its animation matrix, mapping a
 * matrix between the view's local and global coordinates, and setting bounds, alpha and
 * visibility.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

/**
 * The view properties that a transition changes.
 */
public abstract class ViewProperty {
    public abstract void setAnimationMatrix(View view, Matrix matrix);

    public abstract void transformToGlobal(View view, Matrix matrix);

    public abstract void transformToLocal(View view, Matrix matrix);

    public abstract void setBounds(View view, int left, int top, int right, int bottom);

    public abstract float getAlpha(View view);

    public abstract void setAlpha(View view, float alpha);

    public abstract void setVisibility(View view, int visibility);
}
