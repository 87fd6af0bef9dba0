/*
 * Supplies a ShapeDrawable with a vertical linear gradient, rebuilt for each new size.
 */
package app.main;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {

    public final int[] colors;
    public final float[] positions;

    public GradientShaderFactory(int[] colors, float[] positions) {
        this.colors = colors;
        this.positions = positions;
    }

    @Override
    public final Shader resize(int width, int height) {
        // The gradient runs from the bottom edge (y = height) up to y = 0, so colors[0] paints the
        // bottom; with height 100 it spans exactly those 100 pixels.
        return new LinearGradient(0.0F, height, 0.0F, 0.0F, this.colors, this.positions, Shader.TileMode.REPEAT);
    }
}
