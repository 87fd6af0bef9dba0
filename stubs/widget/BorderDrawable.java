// Stand-in for material's package-private floatingactionbutton.BorderDrawable: only the rotation that RotationWatcher counter-rotates.
package widget;

import android.graphics.drawable.Drawable;

public abstract class BorderDrawable extends Drawable {
    public float rotation;
}
