/*
 * One listener class handles two kinds of click, chosen by the mode given at construction. Mode 0
 * asks for confirmation before an erase, and the dialog result goes to a FuelEventHandler. Every
 * other mode plays a click sound and flips the bit for the pressed stat button in the presenter's
 * shared altnFlags BitSet. The stat items read that bit through isSelected, and refreshButtons is
 * called afterwards so the view shows the new state.
 */
package app.fuel2;

import android.content.Context;
import android.view.View;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.main.fuel.FuelView;

import java.util.BitSet;

import app.config.MessageDialogConfig;

/** Handles the erase button (mode 0) and the stat toggle buttons (other modes). */
public final class FuelClickListener implements View.OnClickListener {
    public final FuelController.FuelPresenter owner;
    /**
     * A value of 0 selects the erase path. Any other value takes the toggle path, where the
     * clicked view's id, not the mode, picks the bit.
     */
    public final int mode;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        FuelController.FuelPresenter owner = this.owner;
        switch (mode) {
            case 0:
                // Erase is offered only once the controller is initialised; before that the
                // click does nothing.
                if (owner.initInterpreter.initialized) {
                    Context context = owner.mainApplication;
                    MessageDialogConfig message = new MessageDialogConfig(context.getString(R.string.erase_confirmation_title),
                            context.getString(R.string.erase_confirmation), context.getString(R.string.message_button_ok),
                            context.getString(R.string.message_button_cancel));
                    // Nothing is erased here; the dialog result is passed to a FuelEventHandler
                    // built with kind 7.
                    owner.popupManager.submitBoolean(message).subscribe(new FuelEventHandler(owner, 7));
                }
                return;
            default:
                {
                    // The view can be null, for example once it is detached. In that case no sound
                    // is played, but the toggle still happens.
                    View fuelView = (FuelView) owner.view;
                    if (fuelView != null) {
                        // Passing 0 plays the platform's standard click sound.
                        fuelView.playSoundEffect(0);
                    }
                    int id = view.getId();
                    BitSet flags = owner.altnFlags;
                    int index;
                    switch (id) {
                        case R.id.averageButton:
                            index = owner.averageIndex;
                            flags.flip(index);
                            break;
                        case R.id.currentButton:
                            index = owner.currentIndex;
                            flags.flip(index);
                            break;
                        case R.id.dailyButton:
                            index = owner.dailyIndex;
                            flags.flip(index);
                            break;
                        case R.id.refuelButton:
                            index = owner.refuelIndex;
                            flags.flip(index);
                            break;
                        case R.id.totalButton:
                            index = owner.totalIndex;
                            flags.flip(index);
                            break;
                        // An unknown id flips nothing but still reaches refreshButtons.
                        default:
                            break;
                    }
                    // This runs after the flip, so every row is redrawn from the updated flags.
                    owner.refreshButtons();
                    return;
                }
        }
    }

    public FuelClickListener(FuelController.FuelPresenter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
