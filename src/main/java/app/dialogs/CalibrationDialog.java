/*
 * Calibration dialog that takes its settings manager, device controller, parameter session and
 * task queue from the application's dependency component at construction. onCreate inflates the
 * layout and uses a configuration flag to show either one alternate panel or four styled step
 * texts. It then wires the erase and finish buttons to CalibrationButtonListener instances, which
 * read the injected fields back through this dialog. An animated GIF is loaded into the image view
 * and played at reduced speed.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.decode.ConfigKey;
import app.di.AppComponent;
import app.fuel.ParamSession;
import app.main.MainActivityHost;
import app.obd.protocol.DeviceController;
import app.obd.protocol.SetterManager;
import app.presenter.PresenterTaskQueue;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public final class CalibrationDialog extends Dialog {

    public ImageView gifImage;
    public Button eraseButton;
    public Button finishButton;
    public LinearLayout mainLayout;
    public static final int STATE_NONE;

    /**
     * Read by CalibrationResultConsumer on the finish path, which divides its daily-time parameter
     * by ten.
     */
    public ParamSession dataRepo;
    /**
     * Queue through which CalibrationButtonListener submits its confirmation message and receives
     * the user's boolean answer.
     */
    public PresenterTaskQueue dialogManager;
    /**
     * Its deviceInitialized flag decides whether a button click asks for confirmation at all. The
     * erase command is also sent through this controller.
     */
    public DeviceController gasState;
    /**
     * Supplies the flag that picks the panel in onCreate, and is written to when the finish
     * confirmation is accepted.
     */
    public SetterManager settings;

    /**
     * The host's current activity serves both as the dialog's context and as the route to the
     * application object, which is cast to MainApplication. All four fields are filled here,
     * before onCreate creates the listeners that read them.
     */
    public CalibrationDialog(MainActivityHost host) {
        super(host.currentActivity());
        MainApplication app = (MainApplication)
                host.currentActivity().getApplicationContext();
        AppComponent appComponent = app.applicationComponent;
        this.settings = appComponent.setterManagerProvider.get();
        gasState = appComponent.deviceControllerProvider.get();
        this.dataRepo = appComponent.paramSessionProvider.get();
        this.dialogManager = appComponent.taskQueueProvider.get();


    }


    @Override
    public final void onCreate(Bundle bundle) {
        TextView wpgTextView;

        super.onCreate(bundle);

        Window window = getWindow();
        if (window != null) {
            // Feature 1 is Window.FEATURE_NO_TITLE. requestFeature has to run before
            // setContentView, or the window throws.
            window.requestFeature(1);
        }

        setContentView((int) R.layout.dialog_calibration);

        this.mainLayout = findViewById(R.id.calibration_main_layout);
        this.eraseButton = findViewById(R.id.calibration_erase_button);
        this.finishButton = findViewById(R.id.calibration_finish_button);
        this.gifImage = findViewById(R.id.dialog_calibration_gif_image);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog takes the full width, and its
        // height fits the content.
        getWindow().setLayout(-1, -2);

        // When the flag is enabled, only the calibration_wpg_h panel shows and the step layout is
        // hidden. Otherwise the step layout shows, and each of its four texts gets the same
        // styling.
        if (settings.isEnabled(ConfigKey.NASTAWA_INTELIGENTY_POZIOM_GAZU)) {
            View wpgView = findViewById(R.id.calibration_wpg_h_layout);
            wpgView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            wpgTextView = (TextView) findViewById(R.id.calibration_wpg_h_text);
            // Color -1 is opaque white (0xFFFFFFFF). The shadow color MEASURED_STATE_MASK is
            // 0xFF000000, opaque black, drawn with radius 1 and offset 1 right and 1 down.
            wpgTextView.setTextColor(-1);
            wpgTextView.setShadowLayer(1.0f, 1.0f, 1.0f, (int) ViewCompat.MEASURED_STATE_MASK);
        } else {
            View wpgView = findViewById(R.id.calibration_wpg_h_layout);
            wpgView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            TextView step1TextView = findViewById(R.id.calibration_step_1_text);
            TextView step2TextView = findViewById(R.id.calibration_step_2_text);
            TextView step3TextView = findViewById(R.id.calibration_step_3_text);
            TextView step4TextView = findViewById(R.id.calibration_step_4_text);
            step1TextView.setTextColor(-1);
            step1TextView.setShadowLayer(1.0f, 1.0f, 1.0f, (int) ViewCompat.MEASURED_STATE_MASK);
            step2TextView.setTextColor(-1);
            step2TextView.setShadowLayer(1.0f, 1.0f, 1.0f, (int) ViewCompat.MEASURED_STATE_MASK);
            step3TextView.setTextColor(-1);
            step3TextView.setShadowLayer(1.0f, 1.0f, 1.0f, (int) ViewCompat.MEASURED_STATE_MASK);
            step4TextView.setTextColor(-1);
            step4TextView.setShadowLayer(1.0f, 1.0f, 1.0f, (int) ViewCompat.MEASURED_STATE_MASK);
        }

        // Codes 0 and 1 select the erase and finish branches of CalibrationButtonListener's
        // switch.
        this.eraseButton.setOnClickListener(new CalibrationButtonListener(this, 0));
        this.finishButton.setOnClickListener(new CalibrationButtonListener(this, 1));
        Resources resources = getContext().getResources();
        Drawable backgroundRoundedDrawable = resources.getDrawable(R.drawable.background_rounded);
        getWindow().setBackgroundDrawable(backgroundRoundedDrawable);

        try {
            GifDrawable drawable = new GifDrawable(getContext().getResources(), (int) R.drawable.auto_calibration);
            // A speed factor of 0.15 plays the animation at about 15% of its normal rate.
            drawable.setSpeed(0.15f);
            this.gifImage.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static {
        STATE_NONE = 0;
    }
}
