/*
 * Animatable property for an ImageView's image matrix.
 */
package app.animation;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public final class ImageMatrixProperty extends Property<ImageView, Matrix> {
	public final Matrix tempMatrix = new Matrix();

	public ImageMatrixProperty() {
		super(Matrix.class, "imageMatrixProperty");
	}

	@Override
	public final Matrix get(ImageView object) {
		// The copy goes into one shared matrix, so each get overwrites the previous result;
		// callers must copy it to keep it.
		tempMatrix.set(object.getImageMatrix());
		return tempMatrix;
	}

	@Override
	public final void set(ImageView object, Matrix value) {
		object.setImageMatrix(value);
	}
}
