/*
 * Shows the PB and LPG timer totals, their OD_POLACZENIA counterparts, the nearer maintenance
 * countdown and the device firmware version. The constructor takes an EntriesInterpreter,
 * DeviceController and SetterManager from the application's component. onCreate binds the six text
 * views, fills them through updateLabels and sets the font, so updateLabels must not run before
 * onCreate. Between onStart and onStop the dialog holds two main-thread subscriptions, each
 * feeding an InfoRefreshConsumer tagged 0 or 1.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;

import app.decode.ConfigKey;
import app.device.DeviceNames;
import app.di.AppComponent;
import app.main.MainActivityHost;
import app.obd.protocol.DeviceController;
import app.obd.protocol.EntriesInterpreter;
import app.obd.protocol.SetterManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.Map;

public final class InfoDialog extends Dialog
{
	public TextView footerText;
	public TextView fuelText;
	public TextView fuelLastText;
	public TextView gazText;
	public TextView gazLastText;
	public TextView maintenanceText;
	public Disposable fuelSubscription;
	public Disposable gazSubscription;
	public EntriesInterpreter timerHelper;
	public DeviceController vehicleInfo;
	public SetterManager settings;

	public InfoDialog(MainActivityHost parent)
	{
		super(parent.currentActivity());

		final AppComponent applicationComponent =
				((MainApplication) parent.currentActivity().getApplicationContext()).applicationComponent;

		timerHelper = applicationComponent.entriesInterpreterProvider.get();
		vehicleInfo = applicationComponent.deviceControllerProvider.get();
		settings = applicationComponent.setterManagerProvider.get();
	}

	/**
	 * Each timer label shows a duration and that timer's share of its PB plus LPG pair. For
	 * example, PB 30 and LPG 90 give 30 / 120 * 100 = 25 for PB and 75 for LPG. A zero timer keeps
	 * the default "0H 0M (0%)".
	 */
	public final void updateLabels()
	{
		SetterManager timerSettings = timerHelper.settings;

		int pbToLpg = (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PB);
		// The float cast makes the division fractional. With both timers at 0 it yields NaN, which
		// Math.round turns into 0, though the label then keeps its default anyway.
		int pbToLpgValue =
				Math.round((float) pbToLpg / (pbToLpg + (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_LPG)) * 100);

		String tmp = "0H 0M (0%)";

		if((Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PB) != 0)
		{
			try
			{
				tmp = EntriesInterpreter.formatDuration((Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PB));
				// The closing percent sign is appended afterwards so the format string holds no
				// literal %. If the format fails after formatDuration has succeeded, the label
				// shows only the duration.
				tmp = String.format(Locale.getDefault(), "%s (%d", tmp, pbToLpgValue);
				tmp += "%)";
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		fuelText.setText(tmp);

		// The same share computation applies to the OD_POLACZENIA pair.
		int pbLpgPbToLpg = (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PB_OD_POLACZENIA);
		int pbLpgPbToLpgValue = Math.round(
				(float) pbLpgPbToLpg / (pbLpgPbToLpg + (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_LPG_OD_POLACZENIA))
						* 100);

		tmp = "0H 0M (0%)";

		if((Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PB_OD_POLACZENIA) != 0)
		{
			try
			{
				tmp = EntriesInterpreter.formatDuration((Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PB_OD_POLACZENIA));
				tmp = String.format(Locale.getDefault(), "%s (%d", tmp, pbLpgPbToLpgValue);
				tmp += "%)";
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		fuelLastText.setText(tmp);

		TextView version = gazText;

		int lpgToPb = (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_LPG);
		int lpgToPbValue =
				Math.round((float) lpgToPb / (lpgToPb + (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PB)) * 100);

		tmp = "0H 0M (0%)";

		if((Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_LPG) != 0)
		{
			try
			{
				tmp = EntriesInterpreter.formatDuration((Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_LPG));
				tmp = String.format(Locale.getDefault(), "%s (%d", tmp, lpgToPbValue);
				tmp += "%)";
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		version.setText(tmp);

		TextView gazTextView = gazLastText;

		int lpgLast = (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_LPG_OD_POLACZENIA);
		int pbLast = (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PB_OD_POLACZENIA);
		// Example: LPG 30 and PB 10 give 30 / 40 * 100 = 75.
		int lpgLastValue = Math.round((float) lpgLast / (pbLast + lpgLast) * 100);

		tmp = "0H 0M (0%)";

		if((Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_LPG_OD_POLACZENIA) != 0)
		{
			try
			{
				tmp = EntriesInterpreter.formatDuration((Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_LPG_OD_POLACZENIA));
				tmp = String.format(Locale.getDefault(), "%s (%d", tmp, lpgLastValue);
				tmp += "%)";
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		gazTextView.setText(tmp);

		TextView maintenanceView = maintenanceText;
		int maintenanceTime1 = (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PRZEGLADU);
		int maintenanceTime2 = (Integer) timerSettings.getValue(ConfigKey.NASTAWA_TIMER_PRZEGLADU_2);

		// 1000000 marks an inactive maintenance timer; the nearer active one is shown
		if(maintenanceTime1 == 1000000 && maintenanceTime2 == 1000000)
		{
			maintenanceTime1 = 1000000;
		}
		else if(maintenanceTime1 == 1000000 ||
				(maintenanceTime2 != 1000000 && (maintenanceTime2 < maintenanceTime1)))
		{
			// This branch is reached when the first timer is inactive, or when the second is
			// active and smaller. For example, 500 and 200 give 200, and 1000000 and 800 give 800.
			// Otherwise the first timer stays, so 300 and 1000000 give 300.
			maintenanceTime1 = maintenanceTime2;
		}

		// An inactive result shows the maintenance_inactive string. Zero, or a formatting failure,
		// shows "0H 0M"; any other value shows the formatted duration.
		if(maintenanceTime1 == 1000000)
		{
			tmp = getContext().getResources().getString(R.string.maintenance_inactive);
		}
		else if(maintenanceTime1 != 0)
		{
			try
			{
				tmp = EntriesInterpreter.formatDuration(maintenanceTime1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				tmp = "0H 0M";
			}
		}
		else
		{
			tmp = "0H 0M";
		}

		maintenanceView.setText(tmp);

		TextView versionText = footerText;
		tmp = "";

		if(vehicleInfo.firmware != null)
		{
			// Name resource of the device type; 0 when the type is not listed
			int deviceNameRes = 0;

			// A linear scan finds the entry whose key equals the firmware's device type, and the
			// first match wins.
			for(Map.Entry<Integer, Integer> entry : DeviceNames.NAME_RES.entrySet())
			{
				if(entry.getKey().intValue() == vehicleInfo.firmware.deviceType)
				{
					deviceNameRes = entry.getValue().intValue();
					break;
				}
			}

			// This produces text such as "<name> ver. 2.1.0". With no matching name the text
			// starts with " ver.", and with no firmware the footer stays empty.
			tmp = String.format(Locale.getDefault(),
					"%s ver. %d.%d.%d",
					deviceNameRes == 0 ? "" : getContext().getString(deviceNameRes),
					vehicleInfo.firmware.versionMajor,
					vehicleInfo.firmware.versionMinor,
					vehicleInfo.firmware.versionPatch);
		}

		versionText.setText(tmp);
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		// Fresh subscriptions are created on every start, which is why onStop disposes both of
		// them.
		fuelSubscription = timerHelper.statusSubject.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new InfoRefreshConsumer(this, 0));

		gazSubscription = settings.statusSubject.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new InfoRefreshConsumer(this, 1));
	}

	@Override public final void onStop()
	{
		if(fuelSubscription != null)
		{
			fuelSubscription.dispose();
		}

		if(gazSubscription != null)
		{
			gazSubscription.dispose();
		}

		super.onStop();
	}

	/**
	 * Walks the view tree depth first and gives every TextView, including subclasses such as
	 * Button, the Lato Light asset font. The typeface is loaded again on each recursive call.
	 */
	public final void applyTypeface(ViewGroup vg)
	{
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Light.ttf");

		for(int i = 0; i < vg.getChildCount(); i++)
		{
			if(vg.getChildAt(i) instanceof TextView)
			{
				((TextView) vg.getChildAt(i)).setTypeface(tf);
			}
			else if(vg.getChildAt(i) instanceof ViewGroup)
			{
				applyTypeface((ViewGroup) vg.getChildAt(i));
			}
		}
	}

	@Override public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires the no-title feature to be requested before setContentView.
		Window window = getWindow();

		if(window != null)
		{
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}

		setContentView(R.layout.dialog_info);

		footerText = findViewById(R.id.dialog_info_footer);
		fuelText = findViewById(R.id.dialog_info_textViewFuel);
		fuelLastText = findViewById(R.id.dialog_info_textViewFuelLast);
		gazText = findViewById(R.id.dialog_info_textViewGaz);
		gazLastText = findViewById(R.id.dialog_info_textViewGazLast);
		maintenanceText = findViewById(R.id.dialog_info_textViewMaintenance);

		// Widens the dialog to full width after the content is set. updateLabels runs only once
		// all six text views are bound, and the font is applied last to the whole content root.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		updateLabels();

		applyTypeface((ViewGroup) findViewById(android.R.id.content));
	}
}
