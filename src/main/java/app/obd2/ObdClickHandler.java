/*
 * Click listener whose kind picks an action on the presenter. Kind 0 asks the OBD interpreter to
 * turn the mode on and kind 1 to turn it off. Any other kind sends command frame 4 through the
 * init interpreter.
 */
package app.obd2;

import android.view.View;

import app.frame.CommandFrame;

import kotlin.jvm.internal.Intrinsics;

public final class ObdClickHandler implements View.OnClickListener {
   public final int kind;
   public final ObdScreenPresenter.ObdPresenterState presenter;

   @Override
   public final void onClick(View view) {
      ObdScreenPresenter.ObdPresenterState presenter = this.presenter;
      switch(this.kind) {
      case 0:
         Intrinsics.checkNotNullParameter(presenter, "this$0");
         presenter.obdInterpreter.requestModeOn();
         return;
      case 1:
         Intrinsics.checkNotNullParameter(presenter, "this$0");
         presenter.obdInterpreter.requestModeOff();
         return;
      default:
         Intrinsics.checkNotNullParameter(presenter, "this$0");
         // The single payload byte is the inverse of obdConnected: 1 when not connected, 0 when
         // connected.
         byte state = (byte) (!presenter.obdConnected ? 1 : 0);
         CommandFrame frame = new CommandFrame(4);
         byte[] data = new byte[]{state};
         // subscribe starts the command with no result or error handler attached.
         presenter.initInterpreter.executeFunction(frame, data).subscribe();
         return;
      }
   }

   public ObdClickHandler(ObdScreenPresenter.ObdPresenterState presenter, int kind) {
      this.kind = kind;
      this.presenter = presenter;
   }
}
