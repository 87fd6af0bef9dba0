package app.listeners;

import android.widget.Button;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.ui.controller.wpg.WPGView;
import app.device.link.DeviceController;
import listeners.WPGSettings.GasSettingsScreen;
import o5.b_2;
import q5.e;
import app.ui.WheelDialogs;

/**
 * Applies a value picked on a wheel dialog to one of the four gas level slots. The slot is fixed
 * at construction: index 0 and 4 use level 1, 1 and 5 level 2, 2 and 6 level 3, and 3 and every
 * other value, negatives included, use level 4.
 */
public final class GasLevelCallback implements WheelDialogs.ValueListener {
    public final int index;
    public final GasSettingsScreen controller;
    public final WPGView view;

    public GasLevelCallback(int index, GasSettingsScreen gasSettingsScreen, WPGView wPGView) {
        this.index = index;
        this.controller = gasSettingsScreen;
        this.view = wPGView;
    }

    @Override // app.ui.WheelDialogs.ValueListener
    public final void onValueSelected(String str) {
        int index = this.index;
        WPGView wPGView = this.view;
        GasSettingsScreen gasSettingsScreen = this.controller;
        // each level is stored as a short in the frame buffer, scaled by 204.6
        switch (index) {
            case 0:
                b_2.d("this$0", gasSettingsScreen);
                b_2.d("$this_with", wPGView);
                Button button = (Button) wPGView.getCachedView(R.id.gas_level_1_button);
                b_2.c("gas_level_1_button", button);
                // The button is updated before the text is parsed, so it has already changed if
                // parsing throws.
                gasSettingsScreen.prefixButtonText(button);
                b_2.c("`val`", str);
                String stripped = e.g(e.g(str, "> "), "< ");
                // Text that is still not a number after the two e.g passes makes Float.valueOf
                // throw NumberFormatException, and nothing is written or sent.
                Number valueOf = Float.valueOf(e.f(stripped));
                b_2.c("valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))", valueOf);
                float floatValue = valueOf.floatValue();
                DeviceController deviceController = gasSettingsScreen.interpreter;
                // The product is truncated, not rounded: 2.5 gives 511.5 and stores 511. Products
                // above 32767 (inputs above about 160.1) wrap, so 200 stores -24616.
                deviceController.frameBuffer.putShort(0, (short) (floatValue * 204.6f));
                // Sent only after the write, so the frame carries the new value. The other three
                // slots go out with whatever the buffer already holds.
                deviceController.sendLevelSetting();
                return;
            case 1:
                b_2.d("this$0", gasSettingsScreen);
                b_2.d("$this_with", wPGView);
                Button button2 = (Button) wPGView.getCachedView(R.id.gas_level_2_button);
                b_2.c("gas_level_2_button", button2);
                gasSettingsScreen.prefixButtonText(button2);
                b_2.c("`val`", str);
                String stripped1 = e.g(e.g(str, "> "), "< ");
                Number valueOf2 = Float.valueOf(e.f(stripped1));
                b_2.c("valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))", valueOf2);
                float floatValue2 = valueOf2.floatValue();
                DeviceController deviceController2 = gasSettingsScreen.interpreter;
                deviceController2.frameBuffer.putShort(2, (short) (floatValue2 * 204.6f));
                deviceController2.sendLevelSetting();
                return;
            case 2:
                b_2.d("this$0", gasSettingsScreen);
                b_2.d("$this_with", wPGView);
                Button button3 = (Button) wPGView.getCachedView(R.id.gas_level_3_button);
                b_2.c("gas_level_3_button", button3);
                gasSettingsScreen.prefixButtonText(button3);
                b_2.c("`val`", str);
                String stripped2 = e.g(e.g(str, "> "), "< ");
                Number valueOf3 = Float.valueOf(e.f(stripped2));
                b_2.c("valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))", valueOf3);
                float floatValue3 = valueOf3.floatValue();
                DeviceController deviceController3 = gasSettingsScreen.interpreter;
                deviceController3.frameBuffer.putShort(4, (short) (floatValue3 * 204.6f));
                deviceController3.sendLevelSetting();
                return;
            case 3:
                b_2.d("this$0", gasSettingsScreen);
                b_2.d("$this_with", wPGView);
                Button button4 = (Button) wPGView.getCachedView(R.id.gas_level_4_button);
                b_2.c("gas_level_4_button", button4);
                gasSettingsScreen.prefixButtonText(button4);
                b_2.c("`val`", str);
                String stripped3 = e.g(e.g(str, "> "), "< ");
                Number valueOf4 = Float.valueOf(e.f(stripped3));
                b_2.c("valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))", valueOf4);
                float floatValue4 = valueOf4.floatValue();
                DeviceController deviceController4 = gasSettingsScreen.interpreter;
                deviceController4.frameBuffer.putShort(6, (short) (floatValue4 * 204.6f));
                deviceController4.sendLevelSetting();
                return;
            // Indexes 4 to 7 repeat indexes 0 to 3 exactly: same button, same offset.
            case 4:
                b_2.d("this$0", gasSettingsScreen);
                b_2.d("$this_with", wPGView);
                Button button5 = (Button) wPGView.getCachedView(R.id.gas_level_1_button);
                b_2.c("gas_level_1_button", button5);
                gasSettingsScreen.prefixButtonText(button5);
                b_2.c("`val`", str);
                String stripped4 = e.g(e.g(str, "> "), "< ");
                Number valueOf5 = Float.valueOf(e.f(stripped4));
                b_2.c("valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))", valueOf5);
                float floatValue5 = valueOf5.floatValue();
                DeviceController deviceController5 = gasSettingsScreen.interpreter;
                deviceController5.frameBuffer.putShort(0, (short) (floatValue5 * 204.6f));
                deviceController5.sendLevelSetting();
                return;
            case 5:
                b_2.d("this$0", gasSettingsScreen);
                b_2.d("$this_with", wPGView);
                Button button6 = (Button) wPGView.getCachedView(R.id.gas_level_2_button);
                b_2.c("gas_level_2_button", button6);
                gasSettingsScreen.prefixButtonText(button6);
                b_2.c("`val`", str);
                String stripped5 = e.g(e.g(str, "> "), "< ");
                Number valueOf6 = Float.valueOf(e.f(stripped5));
                b_2.c("valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))", valueOf6);
                float floatValue6 = valueOf6.floatValue();
                DeviceController deviceController6 = gasSettingsScreen.interpreter;
                deviceController6.frameBuffer.putShort(2, (short) (floatValue6 * 204.6f));
                deviceController6.sendLevelSetting();
                return;
            case 6:
                b_2.d("this$0", gasSettingsScreen);
                b_2.d("$this_with", wPGView);
                Button button7 = (Button) wPGView.getCachedView(R.id.gas_level_3_button);
                b_2.c("gas_level_3_button", button7);
                gasSettingsScreen.prefixButtonText(button7);
                b_2.c("`val`", str);
                String stripped6 = e.g(e.g(str, "> "), "< ");
                Number valueOf7 = Float.valueOf(e.f(stripped6));
                b_2.c("valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))", valueOf7);
                float floatValue7 = valueOf7.floatValue();
                DeviceController deviceController7 = gasSettingsScreen.interpreter;
                deviceController7.frameBuffer.putShort(4, (short) (floatValue7 * 204.6f));
                deviceController7.sendLevelSetting();
                return;
            default:
                b_2.d("this$0", gasSettingsScreen);
                b_2.d("$this_with", wPGView);
                Button button8 = (Button) wPGView.getCachedView(R.id.gas_level_4_button);
                b_2.c("gas_level_4_button", button8);
                gasSettingsScreen.prefixButtonText(button8);
                b_2.c("`val`", str);
                String stripped7 = e.g(e.g(str, "> "), "< ");
                Number valueOf8 = Float.valueOf(e.f(stripped7));
                b_2.c("valueOf(`val`.replace(\">…\", \"\").replace(',', '.'))", valueOf8);
                float floatValue8 = valueOf8.floatValue();
                DeviceController deviceController8 = gasSettingsScreen.interpreter;
                deviceController8.frameBuffer.putShort(6, (short) (floatValue8 * 204.6f));
                deviceController8.sendLevelSetting();
                return;
        }
    }
}
