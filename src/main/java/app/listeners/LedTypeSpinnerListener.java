/*
 * Turns the LED type label chosen in a spinner into a numeric code and hands it to the
 * controller's setterInterpreter under ConfigKey.NASTAWA_TYP_CENTRALKI_LED. Unlike the other
 * spinner listeners, it neither writes sensorData nor builds a Packet itself. The code is found by
 * comparing the label with the string behind each resource id key in ledTypeMapper.labelCodes.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.decode.ConfigKey;
import app.device.link.LevelIndicatorController;
import app.settings.SettingsMapping;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;

public final class LedTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final WpgController.WpgPresenter presenter;

    public LedTypeSpinnerListener(WpgController.WpgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
        Intrinsics.checkNotNullParameter(view, "view");
        WpgController.WpgPresenter presenter = this.presenter;
        SettingsMapping mapper = presenter.ledTypeMapper;
        ArrayAdapter<String> adapter = presenter.ledTypeAdapter;
        String item = adapter != null ? adapter.getItem(position) : null;
        Iterator<Map.Entry<Integer, Integer>> it = mapper.labelCodes.entrySet().iterator();
        Integer code;
        // The first entry whose resolved string equals the label wins, so the map's iteration
        // order decides between entries with the same text.
        while (true) {
            if (!it.hasNext()) {
                // no label matched: fall back to code 0
                code = 0;
                break;
            }
            Map.Entry<Integer, Integer> entry = it.next();
            // item.equals is called on the adapter's item, so a null item throws on the first
            // entry when labelCodes is not empty.
            if (item.equals(mapper.context.getString(entry.getKey().intValue()))) {
                code = entry.getValue();
                break;
            }
        }
        // Codes above 127 wrap when narrowed; for example 200 becomes -56.
        byte codeByte = (byte) code.intValue();
        LevelIndicatorController deviceController = presenter.interpreter;
        // getClass() throws when interpreter is null, before setValue is reached.
        deviceController.getClass();
        ConfigKey configKey = ConfigKey.NASTAWA_TYP_CENTRALKI_LED;
        Byte boxedCode = Byte.valueOf(codeByte);
        deviceController.setterInterpreter.setValue(configKey, boxedCode);
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        Intrinsics.checkNotNullParameter(adapterView, "parent");
    }
}
