/*
 * Lets the user pick OBD PIDs from one checkbox per ObdPid, added to a linear layout. A box is
 * enabled according to the controller's pidValues map. Its initial checked state comes from the
 * controller's supportedPids bitset, held in selectedPids, which ButtonClickListener then edits.
 * onCreate wires the exit, check-all and check-none buttons as actions 0, 1 and 2 and builds the
 * boxes. Between onStart and onStop, an ActionHandler tagged 11 listens to the controller's status
 * subject.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.mirerio.stagfuel.R;

import app.decode.ObdPid;
import app.handler.ActionHandler;
import app.listener.CheckedChangeHandler;
import app.obd.ObdController;
import app.obd.ObdSession;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.BitSet;
import java.util.EnumMap;

public final class ObdPidsDialog extends Dialog {
	public static final int DEFAULT_FLAG;

	static {
		DEFAULT_FLAG = 0;
	}

	public final ObdController pidStore;
	public final SparseArray<CheckBox> checkBoxes;
	public LinearLayout pidsLayout;
	public Disposable loadSubscription;
	public BitSet selectedPids;

	/**
	 * A PID absent from the map counts as disabled.
	 */
	public static Boolean isPidEnabled(EnumMap<ObdPid, ObdSession.PidData> pids, ObdPid pid) {
		ObdSession.PidData data = pids.get(pid);
		return data != null ? data.enabled : false;
	}

	/**
	 * Can run more than once: any box already stored for a PID code is removed from the layout
	 * before its replacement is added, and put overwrites the old entry.
	 */
	public final void populateCheckBoxes() {
		final EnumMap<ObdPid, ObdSession.PidData> pids = pidStore.pidValues;
		final Context context = getContext();
		selectedPids = pidStore.supportedPids();

		for (ObdPid pid : ObdPid.values()) {
			if (checkBoxes.get(pid.code) != null) {
				pidsLayout.removeView(checkBoxes.get(pid.code));
			}

			final CheckBox checkBox = new AppCompatCheckBox(context, null);
			checkBox.setText(pid.descriptionRes);
			checkBox.setTextColor(isPidEnabled(pids, pid)
					? context.getResources().getColor(R.color.ColorWhite)
					: context.getResources().getColor(R.color.ColorGrey));
			checkBox.setEnabled(isPidEnabled(pids, pid));
			// A box starts checked only if its bit is set and the PID is enabled, so a disabled
			// PID never shows as checked even when its bit is set.
			checkBox.setChecked(selectedPids.get(pid.code) && isPidEnabled(pids, pid));
			pidsLayout.addView(checkBox);

			// The listener is attached after setChecked, so setting the initial state above does
			// not fire it.
			checkBox.setOnCheckedChangeListener(new CheckedChangeHandler(2, this));

			checkBoxes.put(pid.code, checkBox);
		}
	}

	public ObdPidsDialog(Context context, ObdController obd) {
		super(context);
		checkBoxes = new SparseArray<>();
		pidStore = obd;
	}

	@Override
	public final void onStart() {
		super.onStart();

		loadSubscription = pidStore.statusSubject.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ActionHandler(11,this));
	}

	@Override
	public final void onStop() {
		if (loadSubscription != null) {
			loadSubscription.dispose();
		}

		super.onStop();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();

		if (window != null) {
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}

		setContentView(R.layout.dialog_obd_pids);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final Button exit = findViewById(R.id.dialog_obd_exit);
		final Button checkAll = findViewById(R.id.dialog_obd_checkall);
		final Button checkNone = findViewById(R.id.dialog_obd_checknone);

		pidsLayout = findViewById(R.id.dialog_obd_pids_linearLayout);

		exit.setOnClickListener(new ButtonClickListener(this,0));
		checkAll.setOnClickListener(new ButtonClickListener(this,1));
		checkNone.setOnClickListener(new ButtonClickListener(this,2));

		populateCheckBoxes();
	}
}
