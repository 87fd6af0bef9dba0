/*
 * Takes a value chosen in a wheel dialog, writes it as a scaled 16-bit level into the device
 * controller's frameBuffer and sends the level setting. The index fixed at construction picks both
 * the gas level button and the buffer offset. Indexes 0 to 3 map to buttons 1 to 4 at offsets 0,
 * 2, 4 and 6. Indexes 4 to 6 repeat the buttons and offsets of 0 to 2, and 7 or any other index
 * lands on button 4 at offset 6. Each call changes one short and leaves the other three levels as
 * they were before sendLevelSetting sends the buffer.
 */
package app.listeners;

import android.widget.Button;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.wpg.WPGView;
import app.device.link.LevelIndicatorController;
import kotlin.jvm.internal.Intrinsics;
import app.ui.WheelDialogs;

public final class GasLevelCallback implements WheelDialogs.ValueListener {
    /**
     * Chooses both the button and the frameBuffer offset in onValueSelected; the switch there
     * shows how each index maps.
     */
    public final int index;
    public final WpgController.WpgPresenter presenter;
    public final WPGView view;

    public GasLevelCallback(int index, WpgController.WpgPresenter presenter, WPGView view) {
        this.index = index;
        this.presenter = presenter;
        this.view = view;
    }

    /**
     * A null value, or one that is still not a number after cleanup, throws before putShort, so
     * frameBuffer stays unchanged and nothing is sent.
     */
    @Override // app.ui.WheelDialogs.ValueListener
    public final void onValueSelected(String value) {
        int index = this.index;
        WPGView view = this.view;
        WpgController.WpgPresenter presenter = this.presenter;
        // each level is stored as a short in the frame buffer, scaled by 204.6
        switch (index) {
            // Example for index 0 with value "> 3,5": stripping gives "3,5" and the comma becomes
            // a point. Then 3.5 * 204.6 = 716.1, the cast truncates that to 716, and 716 lands at
            // offset 0.
            case 0:
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(view, "$this_with");
                Button button = (Button) view.findCachedView(R.id.gas_level_1_button);
                Intrinsics.checkNotNullExpressionValue(button, "gas_level_1_button");
                // prefixButtonText runs on the button before the value is parsed, so it has
                // already happened if the parse below throws.
                presenter.prefixButtonText(button);
                Intrinsics.checkNotNullExpressionValue(value, "`val`");
                // Only the exact prefixes "> " and "< " with their space are removed; a sign
                // without the space stays in the text and makes the parse fail.
                String stripped = value.replace("> ", "").replace("< ", "");
                // Text that is still not a number after the two replace passes makes Float.valueOf
                // throw NumberFormatException, and nothing is written or sent.
                Number valueOf = Float.valueOf(stripped.replace(',', '.'));
                Intrinsics.checkNotNullExpressionValue(valueOf, "valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))");
                float floatValue = valueOf.floatValue();
                // presenter.interpreter is read on each call, so the level goes to whatever
                // controller the presenter holds at that moment.
                LevelIndicatorController deviceController = presenter.interpreter;
                // The float-to-short cast drops the fraction toward zero. For values above about
                // 160.15 (32767 / 204.6) it keeps only the low 16 bits, so the stored level wraps
                // to a negative number; 160.2 gives 32776, stored as -32760.
                deviceController.frameBuffer.putShort(0, (short) (floatValue * 204.6f));
                // sendLevelSetting is called after putShort, so the frame it sends already holds
                // the new level; the other three slots keep their earlier contents.
                deviceController.sendLevelSetting();
                return;
            // Same steps as case 0, for the second button and offset 2.
            case 1:
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(view, "$this_with");
                Button button2 = (Button) view.findCachedView(R.id.gas_level_2_button);
                Intrinsics.checkNotNullExpressionValue(button2, "gas_level_2_button");
                presenter.prefixButtonText(button2);
                Intrinsics.checkNotNullExpressionValue(value, "`val`");
                String stripped1 = value.replace("> ", "").replace("< ", "");
                Number valueOf2 = Float.valueOf(stripped1.replace(',', '.'));
                Intrinsics.checkNotNullExpressionValue(valueOf2, "valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))");
                float floatValue2 = valueOf2.floatValue();
                LevelIndicatorController deviceController2 = presenter.interpreter;
                // Offset 2 follows offset 0 because each level takes two bytes.
                deviceController2.frameBuffer.putShort(2, (short) (floatValue2 * 204.6f));
                deviceController2.sendLevelSetting();
                return;
            // Third button at offset 4; for example "12,3" gives 12.3 * 204.6 = 2516.58, stored as
            // 2516.
            case 2:
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(view, "$this_with");
                Button button3 = (Button) view.findCachedView(R.id.gas_level_3_button);
                Intrinsics.checkNotNullExpressionValue(button3, "gas_level_3_button");
                presenter.prefixButtonText(button3);
                Intrinsics.checkNotNullExpressionValue(value, "`val`");
                String stripped2 = value.replace("> ", "").replace("< ", "");
                Number valueOf3 = Float.valueOf(stripped2.replace(',', '.'));
                Intrinsics.checkNotNullExpressionValue(valueOf3, "valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))");
                float floatValue3 = valueOf3.floatValue();
                LevelIndicatorController deviceController3 = presenter.interpreter;
                deviceController3.frameBuffer.putShort(4, (short) (floatValue3 * 204.6f));
                deviceController3.sendLevelSetting();
                return;
            // Fourth button at offset 6, the last level slot this callback writes.
            case 3:
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(view, "$this_with");
                Button button4 = (Button) view.findCachedView(R.id.gas_level_4_button);
                Intrinsics.checkNotNullExpressionValue(button4, "gas_level_4_button");
                presenter.prefixButtonText(button4);
                Intrinsics.checkNotNullExpressionValue(value, "`val`");
                String stripped3 = value.replace("> ", "").replace("< ", "");
                Number valueOf4 = Float.valueOf(stripped3.replace(',', '.'));
                Intrinsics.checkNotNullExpressionValue(valueOf4, "valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))");
                float floatValue4 = valueOf4.floatValue();
                LevelIndicatorController deviceController4 = presenter.interpreter;
                deviceController4.frameBuffer.putShort(6, (short) (floatValue4 * 204.6f));
                deviceController4.sendLevelSetting();
                return;
            // Index 4 repeats case 0, with the same first button and offset 0, so both indexes
            // write the same slot.
            case 4:
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(view, "$this_with");
                Button button5 = (Button) view.findCachedView(R.id.gas_level_1_button);
                Intrinsics.checkNotNullExpressionValue(button5, "gas_level_1_button");
                presenter.prefixButtonText(button5);
                Intrinsics.checkNotNullExpressionValue(value, "`val`");
                String stripped4 = value.replace("> ", "").replace("< ", "");
                Number valueOf5 = Float.valueOf(stripped4.replace(',', '.'));
                Intrinsics.checkNotNullExpressionValue(valueOf5, "valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))");
                float floatValue5 = valueOf5.floatValue();
                LevelIndicatorController deviceController5 = presenter.interpreter;
                deviceController5.frameBuffer.putShort(0, (short) (floatValue5 * 204.6f));
                deviceController5.sendLevelSetting();
                return;
            // Index 5 repeats case 1, writing the second button's slot at offset 2.
            case 5:
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(view, "$this_with");
                Button button6 = (Button) view.findCachedView(R.id.gas_level_2_button);
                Intrinsics.checkNotNullExpressionValue(button6, "gas_level_2_button");
                presenter.prefixButtonText(button6);
                Intrinsics.checkNotNullExpressionValue(value, "`val`");
                String stripped5 = value.replace("> ", "").replace("< ", "");
                Number valueOf6 = Float.valueOf(stripped5.replace(',', '.'));
                Intrinsics.checkNotNullExpressionValue(valueOf6, "valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))");
                float floatValue6 = valueOf6.floatValue();
                LevelIndicatorController deviceController6 = presenter.interpreter;
                deviceController6.frameBuffer.putShort(2, (short) (floatValue6 * 204.6f));
                deviceController6.sendLevelSetting();
                return;
            // Index 6 repeats case 2, at offset 4.
            case 6:
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(view, "$this_with");
                Button button7 = (Button) view.findCachedView(R.id.gas_level_3_button);
                Intrinsics.checkNotNullExpressionValue(button7, "gas_level_3_button");
                presenter.prefixButtonText(button7);
                Intrinsics.checkNotNullExpressionValue(value, "`val`");
                String stripped6 = value.replace("> ", "").replace("< ", "");
                Number valueOf7 = Float.valueOf(stripped6.replace(',', '.'));
                Intrinsics.checkNotNullExpressionValue(valueOf7, "valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))");
                float floatValue7 = valueOf7.floatValue();
                LevelIndicatorController deviceController7 = presenter.interpreter;
                deviceController7.frameBuffer.putShort(4, (short) (floatValue7 * 204.6f));
                deviceController7.sendLevelSetting();
                return;
            // Reached for index 7 and also for any index outside 0 to 6, negative ones included;
            // it behaves like case 3 and writes offset 6.
            default:
                Intrinsics.checkNotNullParameter(presenter, "this$0");
                Intrinsics.checkNotNullParameter(view, "$this_with");
                Button button8 = (Button) view.findCachedView(R.id.gas_level_4_button);
                Intrinsics.checkNotNullExpressionValue(button8, "gas_level_4_button");
                presenter.prefixButtonText(button8);
                Intrinsics.checkNotNullExpressionValue(value, "`val`");
                String stripped7 = value.replace("> ", "").replace("< ", "");
                Number valueOf8 = Float.valueOf(stripped7.replace(',', '.'));
                Intrinsics.checkNotNullExpressionValue(valueOf8, "valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))");
                float floatValue8 = valueOf8.floatValue();
                LevelIndicatorController deviceController8 = presenter.interpreter;
                // Example: "0,5" gives 0.5 * 204.6 = 102.3, stored as 102. The factor 0.0048875855
                // that GasLevelSpinnerListener uses to read levels back maps 102 to about 0.4985.
                deviceController8.frameBuffer.putShort(6, (short) (floatValue8 * 204.6f));
                deviceController8.sendLevelSetting();
                return;
        }
    }
}
