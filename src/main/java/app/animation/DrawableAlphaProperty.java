/*
 * Animatable property for a drawable's alpha (0 to 255) that also works below KitKat, where
 * Drawable has no getAlpha, by remembering each value it sets.
 */
package app.animation;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;

import java.util.WeakHashMap;

public final class DrawableAlphaProperty extends Property<Drawable, Integer> {
	public static final DrawableAlphaProperty DRAWABLE_ALPHA = new DrawableAlphaProperty();
	/**
	 * Weak keys let a drawable be collected even while its alpha is cached here.
	 */
	public final WeakHashMap<Drawable, Integer> alphaCache = new WeakHashMap<>();

	public DrawableAlphaProperty() {
		super(Integer.class, "drawableAlphaCompat");
	}

	@Override
	public final Integer get(Drawable object) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return object.getAlpha();
		} else {
			if (alphaCache.containsKey(object)) {
				return alphaCache.get(object);
			}
			// A drawable never set through this property reads as fully opaque.
			return 0xFF;
		}
	}

	@Override
	public final void set(Drawable object, Integer value) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			alphaCache.put(object, value);
		}
		object.setAlpha(value);
	}
}
