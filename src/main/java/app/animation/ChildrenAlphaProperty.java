/*
 * Animatable property that gives every direct child of a ViewGroup one alpha value, storing that
 * value in a tag on the group itself.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import com.mirerio.stagfuel.R;

public final class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
	public static final ChildrenAlphaProperty CHILDREN_ALPHA = new ChildrenAlphaProperty();

	public ChildrenAlphaProperty() {
		super(Float.class, "childrenAlpha");
	}

	@Override
	public final Float get(ViewGroup object) {
		Float alpha = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
		// With no tag set yet, get reports 1, which is fully opaque.
		return alpha != null ? alpha : 1f;
	}

	@Override
	public final void set(ViewGroup object, Float value) {
		object.setTag(R.id.mtrl_internal_children_alpha_tag, value);
		final int childCount = object.getChildCount();
		for (int i = 0; i < childCount; i++) {
			object.getChildAt(i).setAlpha(value);
		}
	}
}
