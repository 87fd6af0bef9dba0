/*
 * Forwards an index picked in a picker to the presenter's setColor. Unlike DialogChoiceListener,
 * it does not call updateColorWheels afterwards.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;
import picker.IndexSelectedListener;

public final class IndexCallback implements IndexSelectedListener {
    public final WpgController.WpgPresenter presenter;

    public IndexCallback(WpgController.WpgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // picker.IndexSelectedListener
    public final void onIndexSelected(int index) {
        WpgController.WpgPresenter presenter = this.presenter;
        Intrinsics.checkNotNullParameter(presenter, "this$0");
        presenter.setColor(index);
    }
}
