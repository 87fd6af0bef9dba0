/*
 * Dialog for editing the gas consumption config, a pair of ints kept by the settings manager taken
 * from the app component. onCreate fills the total field from the pair's first element and the
 * tank capacity button from its second. It then attaches GasConfigClickListener with codes 0, 1
 * and 2 to the capacity, cancel and OK buttons. The views are assigned before the listeners are
 * attached, so every click finds them set.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.decode.ConfigKey;
import app.di.AppComponent;
import app.main.MainActivityHost;
import app.obd.protocol.SetterManager;

import codec.PayloadFactory;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;

public final class GasConfigDialog extends Dialog {
    public SetterManager gasSettings;
    /**
     * Kept so the capacity picker can look up the current activity when the click happens rather
     * than at construction.
     */
    public final MainActivityHost host;

    public Button okButton;
    public static final int DEFAULT_VALUE;
    public EditText totalInput;
    public Button tankCapacityButton;
    public Button cancelButton;
    public GasConfigDialog(MainActivityHost activity) {
        super(activity.currentActivity());
        host = activity;


        MainApplication app = (MainApplication) activity.currentActivity().getApplicationContext();
        AppComponent appComponent = (AppComponent) app.getApplicationComponent();
        this.gasSettings = appComponent.setterManagerProvider.get();
    }


    @SuppressLint({"SetTextI18n"})
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature (1) is requested before setContentView, as the window requires.
        requestWindowFeature(1);
        setContentView((int) R.layout.dialog_gas_config);
        if (getWindow() != null) {
            getWindow().setLayout(-1, -2);
        }
        // With cancelling disabled, neither the back key nor a touch outside closes the dialog.
        // Only the cancel button, or OK with two parseable fields, dismisses it.
        setCancelable(false);
        this.tankCapacityButton = (Button) findViewById(R.id.gas_config_tank_capacity_button);
        this.cancelButton = (Button) findViewById(R.id.gas_config_cancel);
        this.okButton = (Button) findViewById(R.id.gas_config_ok);

        this.totalInput = (EditText) findViewById(R.id.gas_config_total_tg_editText);

        // The cast assumes the setting is stored as an IndexPair; any other stored type throws
        // ClassCastException here.
        PayloadFactory.IndexPair value = (PayloadFactory.IndexPair) gasSettings.getValue(ConfigKey.NASTAWA_ZUZYCIE_GAZU_KONFIG);

        // These calls set raw numbers as text, which is why SetTextI18n is suppressed on this
        // method.
        this.tankCapacityButton.setText(Integer.toString(value.second));
        this.totalInput.setText(Integer.toString(value.first));


        this.tankCapacityButton.setOnClickListener(new GasConfigClickListener(this, 0));
        this.cancelButton.setOnClickListener(new GasConfigClickListener(this, 1));
        this.okButton.setOnClickListener(new GasConfigClickListener(this, 2));



    }



    static {
        DEFAULT_VALUE = 0;
    }
}
