/*
 * A bare View that only code in the same package can create.
 */
package app.placeholder;

import android.content.Context;
import android.view.View;

public final class PlaceholderView extends View {

    PlaceholderView(Context context) {
        super(context);
    }
}
