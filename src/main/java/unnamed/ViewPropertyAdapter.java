/*
 * ViewPropertyAdapter implements ViewProperty by forwarding each operation straight to the
 * matching View method. Alpha and visibility go through the View's transition alpha and transition
 * visibility, not its regular alpha and visibility. Bounds are set by passing all four edges in
 * one call.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

public class ViewPropertyAdapter extends ViewProperty {
    @Override
    public void setAnimationMatrix(View view, Matrix matrix) {
        view.setAnimationMatrix(matrix);
    }

    @Override
    public void transformToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public void transformToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public void setBounds(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public float getAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public void setAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public void setVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }
}
