/*
 * Interpolates two matrices entry by entry; its arrays and result matrix are reused, so the next
 * evaluate call overwrites a returned matrix.
 */
package app.animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator<Matrix> {
	public final float[] startValues = new float[9];
	public final float[] endValues = new float[9];
	public final Matrix resultMatrix = new Matrix();

	@Override
	public final Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
		startValue.getValues(startValues);
		endValue.getValues(endValues);

		for (int i = 0; i < 9; i++) {
			float diff = endValues[i] - startValues[i];
			// Linear blend stored back in endValues: fraction 0.25, start 2 and end 6 give 3.
			endValues[i] = startValues[i] + (fraction * diff);
		}

		resultMatrix.setValues(endValues);
		return resultMatrix;
	}
}
