/*
 * Routes several presenter event streams and swipe gestures to one ObdPresenterState, with kind
 * choosing the role. Kind 0 handles ObdEvent, 1 handles DeviceStateEvent, 2 handles
 * ParameterEvent, and any other kind treats the item as a page number. OBD events update the
 * enabled state of the next, previous and settings buttons, persist the active pid set to shared
 * preferences, or redraw slots when page 2 is current. The refresh method serves swipe callbacks
 * by asking the OBD controller to switch its mode on or off.
 */
package app.obd2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.mirerio.dte.svg.SvgImageButton;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.main.obd.OBDView;

import app.decode.ConfigKey;
import app.events.DeviceStateEvent;
import app.events.ObdEvent;
import app.events.ParameterEvent;
import app.mvp.BaseView;
import app.obd.ObdController;

import codec.BitsetIndex;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import java.util.BitSet;

public final class ObdActionHandler implements Consumer, SwipeListener.SwipeCallback {
   // selects which stream or gesture this handler serves
   public final int kind;
   public final ObdScreenPresenter.ObdPresenterState presenter;

   @Override
   public final void accept(Object value) {
      int eventCase = -1;
      ObdScreenPresenter.ObdPresenterState presenter = this.presenter;
      switch(this.kind) {
      case 0: {
         ObdEvent event = (ObdEvent) value;
         Intrinsics.checkNotNullParameter(presenter, "this$0");
         // OBD events that arrive while no view is attached are dropped, including the pid
         // persistence step.
         if (presenter.view != null) {
            if (event != null) {
               switch (event) {
               case OBD_DATA_RECEIVED: eventCase = 1; break;
               case OBD_MODE_CHANGED: eventCase = 2; break;
               case OBD_PIDS_ANALYZED: eventCase = 3; break;
               case OBD_NEW_ACTIVE_PIDS: eventCase = 4; break;
               default: break;
               }
            }

            // eventCase stays -1 for a null or unlisted event, which reaches the early return with
            // no effect. A data event redraws slots only while page 2 is current.
            if (eventCase != 1) {
               ObdController controller = presenter.obdInterpreter;
               SvgImageButton button;
               boolean enabled;
               if (eventCase != 2) {
                  if (eventCase != 3) {
                     if (eventCase != 4) {
                        return;
                     }

                     BaseView view = presenter.view;
                     Intrinsics.checkNotNull(view);
                     ((SvgImageButton) ((OBDView) view).findCachedView(R.id.mNextButton)).setEnabled(controller.getModeFlags()[0]);
                     view = presenter.view;
                     Intrinsics.checkNotNull(view);
                     ((SvgImageButton) ((OBDView) view).findCachedView(R.id.mPrevButton)).setEnabled(controller.getModeFlags()[1]);
                     // The pid set is serialized with the NASTAWA_OBD_PIDS_SET codec,
                     // Base64-encoded without line breaks, and stored as active_pids in the
                     // o_b_d_model preferences file.
                     BitSet pids = controller.supportedPids();
                     Context context = presenter.mainApplication;
                     // A missing application context raises an explicit exception before the
                     // preferences call is reached.
                     if (context == null) {
                        throw new NullPointerException("Context is Null!");
                     }

                     SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("o_b_d_model", Context.MODE_PRIVATE);
                     // the stored index is 0 when pid 0 is set, otherwise the first set pid
                     String encoded = Base64.encodeToString(ConfigKey.NASTAWA_OBD_PIDS_SET.codec.serialize(new BitsetIndex(!pids.get(0) ? pids.nextSetBit(0) : 0, pids)), Base64.NO_WRAP);
                     // apply writes to disk asynchronously and reports no result.
                     preferences.edit().putString("active_pids", encoded).apply();
                     return;
                  }

                  BaseView view = presenter.view;
                  if (view == null) {
                     return;
                  }

                  button = (SvgImageButton) ((OBDView) view).findCachedView(R.id.mSettingsButton);
                  // The settings button is enabled only while the controller reports pids as
                  // active.
                  enabled = controller.arePidsActive();
               } else {
                  // A mode change refreshes both navigation buttons from the two mode flags: index
                  // 0 drives next and index 1 drives previous.
                  BaseView view = presenter.view;
                  Intrinsics.checkNotNull(view);
                  ((SvgImageButton) ((OBDView) view).findCachedView(R.id.mNextButton)).setEnabled(controller.getModeFlags()[0]);
                  view = presenter.view;
                  Intrinsics.checkNotNull(view);
                  button = (SvgImageButton) ((OBDView) view).findCachedView(R.id.mPrevButton);
                  enabled = controller.getModeFlags()[1];
               }

               button.setEnabled(enabled);
            } else if (presenter.currentPage == 2) {
               presenter.updateSlots((OBDView) presenter.view);
            }
         }
         return;
      }
      case 1: {
         DeviceStateEvent event = (DeviceStateEvent) value;
         Intrinsics.checkNotNullParameter(presenter, "this$0");
         // A null event is not STATE_INITIALIZED, so pids are not reloaded.
         if (event == DeviceStateEvent.STATE_INITIALIZED) {
            presenter.loadActivePids();
         }
         return;
      }
      case 2: {
         ParameterEvent event = (ParameterEvent) value;
         Intrinsics.checkNotNullParameter(presenter, "this$0");
         // A parameter change refreshes the connection status only while page 2 is current.
         if (presenter.currentPage == 2) {
            presenter.updateConnectionStatus();
         }
         return;
      }
      default: {
         Integer page = (Integer) value;
         Intrinsics.checkNotNullParameter(presenter, "this$0");
         Intrinsics.checkNotNullExpressionValue(page, "it");
         // The new page is stored even with no view attached, so later data events see it.
         // Entering page 2 with a view redraws the slots and connection status at once.
         int currentPage = presenter.currentPage = page;
         BaseView view = presenter.view;
         if (view != null && currentPage == 2) {
            presenter.updateSlots((OBDView) view);
            presenter.updateConnectionStatus();
         }
         return;
      }
      }
   }

   public final void refresh() {
      ObdScreenPresenter.ObdPresenterState presenter = this.presenter;
      switch(this.kind) {
      // Kind 4 is the only value that turns the mode off; every other kind, including the stream
      // kinds 0 to 2, turns it on.
      case 4:
         Intrinsics.checkNotNullParameter(presenter, "this$0");
         presenter.obdInterpreter.requestModeOff();
         return;
      default:
         Intrinsics.checkNotNullParameter(presenter, "this$0");
         presenter.obdInterpreter.requestModeOn();
         return;
      }
   }

   public ObdActionHandler(ObdScreenPresenter.ObdPresenterState presenter, int kind) {
      this.kind = kind;
      this.presenter = presenter;
   }
}
