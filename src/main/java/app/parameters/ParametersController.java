/*
 * Runs the parameters screen. A presenter subscribes on the main scheduler to a parameter session
 * and an error interpreter. It builds rows that each bind one PID to a button, a value text view
 * and a formatter, then prunes the rows to at most one per shared button once the session is
 * ready. Enabled rows feed the value texts, the tachometer, the ecodrive gauge and the chart. The
 * plotted PID is kept in the "parameters_model" preferences under "selected_chart" and is restored
 * in updateViews. It is saved in selectChart, detachView and init. attachView builds and selects;
 * detachView saves and then clears the rows.
 */
package app.parameters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.base.Layout;
import dashboard.LedBaseView;
import app.decode.PidKey;
import app.di2.MainController;
import app.error.ErrorDataInterpreter;
import app.feedback.TooltipHelper;
import app.firmware.FirmwareInfo;
import app.fuel.ParamBase;
import app.fuel.ParamSession;
import app.fueltype.FuelTypes;
import app.listener.ButtonClickListener;
import app.math.ParameterButtons;
import app.mvp.BaseView;
import app.mvp.Presenter;
import app.mvp.PresenterController;
import app.obd.protocol.DeviceController;
import waveform.ScopeWaveform;
import app.tasks.PlotUpdateTask;
import app.tasks.PlotWorkerTask;
import app.ui.DialogLongClickListener;

import com.mirerio.dte.plot.plots.XYPlotView;
import com.mirerio.dte.svg.SvgImageButton;
import com.mirerio.stagfuel.R;
import com.mirerio.stagfuel.application.MainApplication;
import com.mirerio.stagfuel.ui.controller.main.parameters.ParametersView;
import com.mirerio.stagfuel.ui.view.DashboardView;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

/**
 * The controller is bound to the controller_parameters layout, and its body declares only the
 * nested presenter, which works against ParametersView.
 */
@Layout(R.layout.controller_parameters)
public final class ParametersController extends PresenterController<ParametersController.ParametersPresenter, ParametersView> {

    /**
     * Holds the row list and the two stream subscriptions for as long as the presenter lives, so
     * values keep arriving across attach and detach until init disposes them.
     */
    public static final class ParametersPresenter extends Presenter<BaseView> {
        /**
         * Supplies the values, the readiness flag, isParamSet checks and the paramTable whose
         * scaler feeds the chart.
         */
        public final ParamSession parameterDataInterpreter;
        /**
         * Its checkState picks the check-indicator picture in updateDashboardBackground.
         */
        public final ErrorDataInterpreter errorDataInterpreter;
        public final MainApplication mainApplication;
        /**
         * Its firmware type decides gas mode and which ecodrive formula updateDashboard uses.
         */
        public final DeviceController initInterpreter;
        public final TooltipHelper toastHandler;
        public final MainController mainController;
        /**
         * Reused by formatLabel on every call, so a returned label is overwritten by the next
         * call.
         */
        public final SpannableStringBuilder spanBuilder;
        /**
         * Rows in build order, where several rows can share one button and text view; after
         * updateViews on a ready session, each button normally keeps one row.
         */
        public final ArrayList<ParameterRow> parameterItems;
        public final Disposable parameterDisposable;
        public final Disposable errorDisposable;
        /**
         * Cleared at attach, at detach and at the start of updateViews, and set true only after
         * rows are pruned and their enabled states are applied.
         */
        public boolean ready;

        /**
         * Subscribes at construction rather than at attach, with formatter code 0 taking parameter
         * status updates and code 1 taking error updates.
         */
        public ParametersPresenter(ParamSession parameterDataInterpreter, ErrorDataInterpreter errorDataInterpreter, MainApplication mainApplication, DeviceController initInterpreter, TooltipHelper toastHandler, MainController mainController, Scheduler mainScheduler) {
            this.parameterDataInterpreter = parameterDataInterpreter;
            this.errorDataInterpreter = errorDataInterpreter;
            this.mainApplication = mainApplication;
            this.initInterpreter = initInterpreter;
            this.toastHandler = toastHandler;
            this.mainController = mainController;
            this.spanBuilder = new SpannableStringBuilder();
            parameterItems = new ArrayList<>();
            // observeOn moves each emission onto mainScheduler, so the handlers run on the thread
            // the views belong to.
            Disposable parameterObserver = parameterDataInterpreter.statusSubject.observeOn(mainScheduler).subscribe(new ParameterFormatter(this, 0));
            this.parameterDisposable = parameterObserver;
            Disposable observer = errorDataInterpreter.updates.observeOn(mainScheduler).subscribe(new ParameterFormatter(this, 1));
            this.errorDisposable = observer;
        }

        @Override
        public void attachView(BaseView baseView) {
            // The cast means any view other than a ParametersView fails here with
            // ClassCastException.
            ParametersView view = (ParametersView) baseView;
            super.attachView(view);
            ready = false;
            buildParameterItems(view);
            // These are the eight buttons of the layout in a fixed array, and each one is given
            // its own ButtonClickListener with code 4 that points back at this presenter.
            SvgImageButton[] buttons = new SvgImageButton[]{(SvgImageButton) view.findCachedView(R.id.btnAKU), (SvgImageButton) view.findCachedView(R.id.btnGasP), (SvgImageButton) view.findCachedView(R.id.btnGasT), (SvgImageButton) view.findCachedView(R.id.btnInjB), (SvgImageButton) view.findCachedView(R.id.btnInjG), (SvgImageButton) view.findCachedView(R.id.btnLambda), (SvgImageButton) view.findCachedView(R.id.btnMAP), (SvgImageButton) view.findCachedView(R.id.btnRedT)};
            // The bound of 8 matches the array length above.
            for (int i = 0; i < 8; i++) {
                buttons[i].setOnClickListener(new ButtonClickListener(4, this));
            }
            ParameterButtons.attachToastHandler(view, toastHandler);
            // updateViews rebuilds the rows only when the session is ready, so the rows from the
            // build above stay in use when it is not.
            updateViews();
            // A row may already be active because updateViews restored the saved chart through
            // selectButton.
            ArrayList<ParameterRow> items = this.parameterItems;
            Iterator<ParameterRow> iterator = items.iterator();
            boolean hasActive = false;
            while (iterator.hasNext()) {
                if (iterator.next().active) {
                    hasActive = true;
                    break;
                }
            }
            // Select the first chart when none is selected yet
            if (!hasActive && !items.isEmpty()) {
                // This is the first row left after pruning, for example the petrol injection row
                // when it survived.
                items.get(0).active = true;
                ParameterRow parameterRow = items.get(0);
                // Passes true, so the default choice is written to preferences at once.
                selectChart(parameterRow, true);
            }
            updateDashboardBackground();
            updateDashboard();
            // Handler() binds to the calling thread's looper, so attachView must run on a looper
            // thread such as the main thread.
            new Handler().postDelayed(new PlotWorkerTask(4, view), 250L);
        }

        @Override
        public void init() {
            // After both disposals no more updates reach the formatters, and because the fields
            // are final this presenter cannot subscribe again.
            Disposable parameterSubscription = this.parameterDisposable;
            if (parameterSubscription != null) {
                parameterSubscription.dispose();
            }
            Disposable errorSubscription = this.errorDisposable;
            if (errorSubscription != null) {
                errorSubscription.dispose();
            }
            // Saved after disposal, reading the active flags that are still in parameterItems.
            saveSelectedChart();
        }

        @Override
        public void detachView(BaseView baseView) {
            ParametersView view = (ParametersView) baseView;
            // Must run before the clear below, because saveSelectedChart finds the selection
            // through the active flags of the rows.
            saveSelectedChart();
            ready = false;
            // Dropping the rows releases the button and text-view references of the departing
            // view.
            this.parameterItems.clear();
            super.detachView(view);
        }

        /**
         * Rebuilds and prunes the rows, then sets their enabled state when the view is attached
         * and the session is ready. It then always restores the saved chart, swaps the gas-mode
         * icons and redraws two buttons. For example, with only LAMBDA_2 set among the five lambda
         * rows, LAMBDA_1's pass removes LAMBDA_1_WR, LAMBDA_2_WR and DIESEL. LAMBDA_2's pass then
         * removes LAMBDA_1, leaving LAMBDA_2 alone on btnLambda.
         */
        public void updateViews() {
            boolean present;
            ready = false;
            BaseView baseView = this.view;
            ArrayList<ParameterRow> items = this.parameterItems;
            if (baseView != null) {
                ParamSession session = this.parameterDataInterpreter;
                // When the session is not ready, the whole row pass is skipped and the method goes
                // straight to the preference and icon steps.
                if (session.state.ready) {
                    ((XYPlotView) ((ParametersView) baseView).findCachedView(R.id.plotView)).requestDraw();
                    BaseView baseView1 = this.view;
                    // Restarts from the full list, so rows pruned on an earlier call can come back
                    // when availability changes.
                    buildParameterItems((ParametersView) baseView1);
                    if (session.state.ready) {
                        for (int i = 0; i < items.size(); i++) {
                            ParameterRow item = items.get(i);
                            SvgImageButton button = item.button;
                            // When two rows on one button are both set, the earlier one in build
                            // order wins, because this removes every later row on that button.
                            if (session.isParamSet(item.connection)) {
                                // An available parameter takes its button: drop the later rows sharing it
                                for (int index = items.indexOf(item); index < items.size(); index++) {
                                    // Compares references, so only rows sharing the exact button
                                    // instance count.
                                    if (item != items.get(index) && items.get(index).button == button) {
                                        items.remove(index);
                                        // Steps back so the row that shifted into the removed slot
                                        // is checked too.
                                        index--;
                                    }
                                }
                            }
                            // The row may already have been removed during an earlier row's pass,
                            // and then it has nothing left to prune.
                            if (session.state.ready && items.contains(item)) {
                                // Iterates over a copy so that removing from items below
                                // does not disturb this pass.
                                IntRange indices = new IntRange(0, items.size() - 1);
                                // The 10 is only an initial capacity, and the copy grows to hold
                                // every row.
                                ArrayList<ParameterRow> rows = new ArrayList<>(10);
                                IntIterator indexIterator = indices.iterator();
                                while (indexIterator.hasNext()) {
                                    rows.add(items.get(indexIterator.nextInt()));
                                }
                                // Unavailable rows sharing the button of this row are removed
                                ArrayList<ParameterRow> duplicates = new ArrayList<>();
                                // Set rows are kept, so if none on the button is set, the row
                                // being visited is the single survivor. For example, LAMBDA_1 then
                                // stays on btnLambda, disabled and showing "---".
                                for (ParameterRow other : rows) {
                                    if (other != item && other.button == button && !session.isParamSet(other.connection)) {
                                        duplicates.add(other);
                                    }
                                }
                                for (ParameterRow duplicate : duplicates) {
                                    items.remove(duplicate);
                                }
                            }
                        }
                    }
                    // The enabled flags set here decide which rows updateDashboard refreshes
                    // later.
                    if (session.state.ready) {
                        Iterator<ParameterRow> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            ParameterRow row = iterator.next();
                            if (session.isParamSet(row.connection)) {
                                present = true;
                            } else {
                                TextView textView = row.valueView;
                                // A placeholder for a parameter the session does not have, and
                                // updateDashboard never overwrites it because the row is disabled.
                                textView.setText("---");
                                present = false;
                            }
                            row.valueView.setEnabled(present);
                            row.button.setEnabled(present);
                        }
                    }
                    // Only reached when the view is attached and the session is ready.
                    this.ready = true;
                    ParametersView parametersView = (ParametersView) this.view;
                    if (parametersView != null) {
                        DashboardView dashboardView = (DashboardView) parametersView.findCachedView(R.id.dashboardView);
                        if (dashboardView != null) {
                            // The long-click listener on the dashboard LED view is installed again
                            // on each ready refresh.
                            LedBaseView led = dashboardView.getLEDView();
                            if (led != null) {
                                DialogLongClickListener longClickListener =
                                        new DialogLongClickListener(1, this);
                                led.setLongClickListener(longClickListener);
                            }
                        }
                    }
                }
            }
            // Runs even when no view is attached or the session is not ready, and then the row
            // list may be empty and nothing is selected.
            Context context = this.mainApplication;
            if (context == null) {
                throw new NullPointerException("Context is Null!");
            }
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("parameters_model", Context.MODE_PRIVATE);
            for (ParameterRow row : items) {
                // The key defaults to 0 when nothing has been saved, so a row matches only if its
                // PID code equals the stored value.
                if (row.connection.code.value == sharedPreferences.getInt("selected_chart", 0)) {
                    SvgImageButton selected = row.button;
                    // Passes false because the value was just read from preferences, and the break
                    // stops at the first matching row.
                    this.selectButton(selected, false);
                    break;
                }
            }
            // The icons and descriptions follow the rows built in gas mode, which are exhaust
            // temperature on btnGasT and the knock sensor on btnAKU. Otherwise the rows are gas
            // temperature and supply voltage.
            present = this.isGasMode();
            ParametersView parametersView;
            SvgImageButton svgImageButton;
            if (present) {
                parametersView = (ParametersView) this.view;
                // Each lookup reads this.view again and checks it for null, so every step is
                // skipped while detached.
                View temp = parametersView != null ? (SvgImageButton) parametersView.findCachedView(R.id.btnGasT) : null;
                if (temp != null) {
                    temp.setContentDescription(context.getString(R.string.content_description_exhaust));
                }
                parametersView = (ParametersView) this.view;
                if (parametersView != null) {
                    svgImageButton = (SvgImageButton) parametersView.findCachedView(R.id.btnGasT);
                    if (svgImageButton != null) {
                        ParametersView container = (ParametersView) this.view;
                        svgImageButton.loadPicture(container != null ? container.getContext() : null, "icon_exhaust_temperature");
                    }
                }
                parametersView = (ParametersView) this.view;
                temp = parametersView != null ? (SvgImageButton) parametersView.findCachedView(R.id.btnAKU) : null;
                if (temp != null) {
                    temp.setContentDescription(context.getString(R.string.content_description_knock));
                }
                parametersView = (ParametersView) this.view;
                if (parametersView != null) {
                    svgImageButton = (SvgImageButton) parametersView.findCachedView(R.id.btnAKU);
                    if (svgImageButton != null) {
                        ParametersView container = (ParametersView) this.view;
                        svgImageButton.loadPicture(container != null ? container.getContext() : null, "icon_knock");
                    }
                }
            } else {
                parametersView = (ParametersView) this.view;
                View temp = parametersView != null ? (SvgImageButton) parametersView.findCachedView(R.id.btnGasT) : null;
                if (temp != null) {
                    temp.setContentDescription(context.getString(R.string.content_description_gazt));
                }
                parametersView = (ParametersView) this.view;
                if (parametersView != null) {
                    svgImageButton = (SvgImageButton) parametersView.findCachedView(R.id.btnGasT);
                    if (svgImageButton != null) {
                        ParametersView container = (ParametersView) this.view;
                        svgImageButton.loadPicture(container != null ? container.getContext() : null, "icon_gas_temperature");
                    }
                }
                parametersView = (ParametersView) this.view;
                temp = parametersView != null ? (SvgImageButton) parametersView.findCachedView(R.id.btnAKU) : null;
                if (temp != null) {
                    temp.setContentDescription(context.getString(R.string.content_description_aku));
                }
                parametersView = (ParametersView) this.view;
                if (parametersView != null) {
                    svgImageButton = (SvgImageButton) parametersView.findCachedView(R.id.btnAKU);
                    if (svgImageButton != null) {
                        ParametersView container = (ParametersView) this.view;
                        svgImageButton.loadPicture(container != null ? container.getContext() : null, "icon_acumulator");
                    }
                }
            }

            // Invalidates both buttons so the pictures just loaded are drawn again.
            parametersView = (ParametersView) this.view;
            if (parametersView != null) {
                View gasTempButton = (SvgImageButton) parametersView.findCachedView(R.id.btnGasT);
                if (gasTempButton != null) {
                    gasTempButton.invalidate();
                }
            }

            parametersView = (ParametersView) this.view;
            if (parametersView != null) {
                View akuButton = (SvgImageButton) parametersView.findCachedView(R.id.btnAKU);
                if (akuButton != null) {
                    akuButton.invalidate();
                }
            }
        }

        /**
         * Returns false when no firmware info or no type is known yet, so rows built before the
         * firmware arrives use the non-gas PIDs.
         */
        public boolean isGasMode() {
            FirmwareInfo firmwareInfo = initInterpreter.firmware;
            Integer type = firmwareInfo != null ? firmwareInfo.type : null;
            return type != null && FuelTypes.isGasType(type);
        }

        /**
         * Refreshes the value text of the enabled rows, then the tachometer, the ecodrive gauge
         * and the plot renderer. Unlike updateViews, it expects dashboardView and plotView in the
         * layout without null checks.
         */
        @SuppressLint("DefaultLocale")
        public void updateDashboard() {
            if (this.view == null) {
                return;
            }
            ArrayList<ParameterRow> items = this.parameterItems;
            Collection<ParameterRow> enabledRows = new ArrayList<>();
            Iterator<ParameterRow> iterator = items.iterator();
            while (iterator.hasNext()) {
                ParameterRow row = iterator.next();
                // Disabled rows are skipped, which keeps the "---" placeholder for unavailable
                // parameters.
                if (row.button.isEnabled()) {
                    enabledRows.add(row);
                }
            }
            Iterator<ParameterRow> enabledIterator = enabledRows.iterator();
            while (enabledIterator.hasNext()) {
                ParameterRow row = enabledIterator.next();
                CharSequence text = row.valueView.getText();
                // The cast holds because buildParameterItems gives every row a ParameterFormatter.
                ParameterFormatter parameterFormatter = (ParameterFormatter) row.listener;
                // setText is called only when the formatted text differs, so unchanged values
                // cause no text update.
                if (!Objects.equals(text, parameterFormatter.formatValue())) {
                    row.valueView.setText(parameterFormatter.formatValue());
                }
            }
            DashboardView dashboardView = (DashboardView) ((ParametersView) this.view).findCachedView(R.id.dashboardView);
            ParamBase paramBase = this.parameterDataInterpreter;
            // The engine speed is divided by 100, so 3000 gives a tachometer value of 30.
            dashboardView.setTachometer(paramBase.paramValue(PidKey.PID_OBROTY_SILNIKA).floatValue() / 100);
            DashboardView dashboardView2 = (DashboardView) ((ParametersView) this.view).findCachedView(R.id.dashboardView);
            FirmwareInfo firmwareInfo = this.initInterpreter.firmware;
            Integer type = firmwareInfo != null ? firmwareInfo.type : null;
            // Stays 0 when the firmware type is unknown or is neither a map type nor a gas type.
            float ecodrive = 0.0f;
            if (type != null) {
                // A map-type check comes first, so a type that passes both checks uses this
                // branch.
                if (FuelTypes.isMapType(type)) {
                    // When the petrol injection time is 0, ecodrive stays 0 instead of showing MAP
                    // pressure.
                    if (paramBase.paramValue(PidKey.PID_CZAS_WTRYSKU_BENZYNY_1).intValue() != 0) {
                        ecodrive = paramBase.paramValue(PidKey.PID_CISNIENIE_MAP).floatValue();
                    }
                } else if (FuelTypes.isGasType(type)) {
                    // MAP pressure above 1, halved and scaled by 4/3
                    ecodrive = (paramBase.paramValue(PidKey.PID_CISNIENIE_MAP).floatValue() - 1) / 2 * (4.0f / 3.0f);
                }
            }
            // For gas firmware with MAP 1.6, the value is (1.6 - 1) / 2 * 4/3 = 0.4.
            dashboardView2.setEcodrive(ecodrive);
            ((XYPlotView) ((ParametersView) this.view).findCachedView(R.id.plotView)).wakeRenderer();
        }

        /**
         * Writes the PID code of the first active row with apply; when no row is active, nothing
         * is written and the earlier value stays.
         */
        public void saveSelectedChart() {
            Context context = this.mainApplication;
            if (context == null) {
                throw new NullPointerException("Context is Null!");
            }
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("parameters_model", Context.MODE_PRIVATE);
            for (ParameterRow row : this.parameterItems) {
                if (row.active) {
                    short chartId = row.connection.code.value;
                    preferences.edit().putInt("selected_chart", chartId).apply();
                    return;
                }
            }
        }

        /**
         * Picks the check picture from checkState and marks the dashboard for a redraw; nothing
         * happens while no view is attached.
         */
        public void updateDashboardBackground() {

            DashboardView dashboardView;
            int mode;
            if (!(this.view == null)) {
                BaseView baseView = this.view;

                dashboardView = (DashboardView) ((ParametersView) baseView).findCachedView(R.id.dashboardView);
                mode = errorDataInterpreter.checkState;

                // Check indicator picture chosen by the error state (its ordinal, value - 1)
                switch (mode - 1) {
                    case 0:
                        dashboardView.currentCheckPicture = dashboardView.checkDefaultPicture;
                        break;
                    case 1:
                        dashboardView.currentCheckPicture = dashboardView.checkYellowPicture;
                        break;
                    case 2:
                        dashboardView.currentCheckPicture = dashboardView.checkRedPicture;
                        break;
                    case 3:
                        dashboardView.currentCheckPicture = dashboardView.checkBluePicture;
                        break;
                }

                dashboardView.measuredCheck = true;
                dashboardView.invalidate();
            }

        }

        /**
         * Sends the row's waveform and colour to the plot and, when asked, saves the row's PID
         * code. It expects paramTable to hold an entry for the row's PID.
         */
        public void selectChart(ParameterRow parameterRow, boolean saveSelection) {
            if (this.view != null) {
                ((XYPlotView) ((ParametersView) this.view).findCachedView(R.id.plotView)).requestDraw();
                PidKey connection = parameterRow.connection;
                int colorRes;
                // The petrol injection row is drawn in ColorB8; every other row uses the colour
                // resource of its PID.
                if (connection == PidKey.PID_CZAS_WTRYSKU_BENZYNY_1) {
                    colorRes = R.color.ColorB8;
                } else {
                    colorRes = connection.colorRes;
                }

                XYPlotView xyPlot = (XYPlotView) ((ParametersView) this.view).findCachedView(R.id.plotView);
                ParamBase parameterDataInterpreter = this.parameterDataInterpreter;
                ScopeWaveform scope = parameterDataInterpreter.paramTable.get(parameterRow.connection).scaler;
                int color = ContextCompat.getColor(this.mainApplication, colorRes);
                // Locks the plot view while queuing, so the update task is handed to the GL view's
                // queue instead of being drawn here.
                synchronized (xyPlot) {
                    xyPlot.glView.queueTask(new PlotUpdateTask(xyPlot, scope, color));
                }

                ((XYPlotView) ((ParametersView) this.view).findCachedView(R.id.plotView)).needsLayout = true;
                // selectButton passes false when restoring, so a restore does not rewrite the
                // value it just read.
                if (saveSelection) {
                    Context context = this.mainApplication;
                    int plotPid;
                    if (context == null) {
                        throw new NullPointerException("Context is Null!");
                    }
                    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("parameters_model", Context.MODE_PRIVATE);
                    plotPid = parameterRow.connection.code.value;
                    preferences.edit().putInt("selected_chart", plotPid).apply();
                }
            }
        }

        /**
         * Builds "label value" with the value at half size. For "MAP" and "1.2" the text is "MAP
         * 1.2" and the span covers 4 to 7. The shared builder is returned, so the caller must use
         * or copy it before the next call.
         */
        public CharSequence formatLabel(String label, String value) {
            this.spanBuilder.clear();
            this.spanBuilder.clearSpans();
            this.spanBuilder.append(label);
            this.spanBuilder.append(" ");
            this.spanBuilder.append(value);
            // The span starts after the label and its single space and runs to the end of the
            // value.
            this.spanBuilder.setSpan(new RelativeSizeSpan(0.5f), label.length() + 1, label.length() + 1 + value.length(), 0);
            return this.spanBuilder;
        }

        /**
         * Marks every row whose button is this view as active and charts it, and clears the tint
         * and active flag of all the others. After pruning, that is normally one row.
         */
        public void selectButton(View view, boolean saveSelection) {
            for (ParameterRow row : this.parameterItems) {
                if (row.button == view) {
                    SvgImageButton button = row.button;
                    // A translucent green tint with alpha 128 marks the selected button.
                    button.setFilter(Color.argb(128, 157, 255, 170));

                    row.active = true;
                    selectChart(row, saveSelection);
                } else {
                    // Color.alpha(0) is 0, so unselected buttons get filter value 0.
                    row.button.setFilter(Color.alpha(0));
                    row.active = false;
                }
            }
        }

        /**
         * Rebuilds the full list of 13 rows in a fixed order, which pruning relies on because the
         * first set row on a shared button survives. btnInjB carries two rows and btnLambda
         * carries five, each group sharing one text view. Gas mode picks the PIDs for btnGasT and
         * btnAKU, and formatter codes 2 to 16 go one per row.
         */
        public void buildParameterItems(ParametersView parametersView) {
            ArrayList<ParameterRow> parameterList = this.parameterItems;
            parameterList.clear();
            parameterList.add(new ParameterRow(PidKey.PID_CZAS_WTRYSKU_BENZYNY_1, (SvgImageButton) parametersView.findCachedView(R.id.btnInjB), (AppCompatTextView) parametersView.findCachedView(R.id.injTimeBenzineTextView), new ParameterFormatter(this, 2)));
            parameterList.add(new ParameterRow(PidKey.PID_DAWKA_ON, (SvgImageButton) parametersView.findCachedView(R.id.btnInjB), (AppCompatTextView) parametersView.findCachedView(R.id.injTimeBenzineTextView), new ParameterFormatter(this, 8)));
            parameterList.add(new ParameterRow(PidKey.PID_CZAS_WTRYSKU_GAZU_1, (SvgImageButton) parametersView.findCachedView(R.id.btnInjG), (AppCompatTextView) parametersView.findCachedView(R.id.injTimeGasTextView), new ParameterFormatter(this, 9)));
            parameterList.add(new ParameterRow(PidKey.PID_CISNIENIE_GAZU, (SvgImageButton) parametersView.findCachedView(R.id.btnGasP), (AppCompatTextView) parametersView.findCachedView(R.id.gasPressureTextView), new ParameterFormatter(this, 10)));
            parameterList.add(new ParameterRow(PidKey.PID_CISNIENIE_MAP, (SvgImageButton) parametersView.findCachedView(R.id.btnMAP), (AppCompatTextView) parametersView.findCachedView(R.id.mapPressureTextView), new ParameterFormatter(this, 11)));
            // The PID chosen here must match the icon that updateViews loads for btnGasT in the
            // same mode.
            if (isGasMode()) {
                parameterList.add(new ParameterRow(PidKey.PID_TEMPERATURA_SPALIN, (SvgImageButton) parametersView.findCachedView(R.id.btnGasT), (AppCompatTextView) parametersView.findCachedView(R.id.gasTempTextView), new ParameterFormatter(this, 12)));
            } else {
                parameterList.add(new ParameterRow(PidKey.PID_TEMPERATURA_GAZU, (SvgImageButton) parametersView.findCachedView(R.id.btnGasT), (AppCompatTextView) parametersView.findCachedView(R.id.gasTempTextView), new ParameterFormatter(this, 13)));
            }
            parameterList.add(new ParameterRow(PidKey.PID_TEMPERATURA_REDUKTORA, (SvgImageButton) parametersView.findCachedView(R.id.btnRedT), (AppCompatTextView) parametersView.findCachedView(R.id.reducerTempTextView), new ParameterFormatter(this, 14)));
            // The same gas-mode test picks knock sensor or supply voltage for btnAKU, matching its
            // icon.
            if (isGasMode()) {
                parameterList.add(new ParameterRow(PidKey.PID_KNOCK_SENSOR, (SvgImageButton) parametersView.findCachedView(R.id.btnAKU), (AppCompatTextView) parametersView.findCachedView(R.id.accumulatorVoltageTextView), new ParameterFormatter(this, 15)));
            } else {
                parameterList.add(new ParameterRow(PidKey.PID_NAPIECIE_ZASILANIA, (SvgImageButton) parametersView.findCachedView(R.id.btnAKU), (AppCompatTextView) parametersView.findCachedView(R.id.accumulatorVoltageTextView), new ParameterFormatter(this, 16)));
            }
            parameterList.add(new ParameterRow(PidKey.PID_LAMBDA_1, (SvgImageButton) parametersView.findCachedView(R.id.btnLambda), (AppCompatTextView) parametersView.findCachedView(R.id.lambdaTextView), new ParameterFormatter(this, 3)));
            parameterList.add(new ParameterRow(PidKey.PID_LAMBDA_1_WR, (SvgImageButton) parametersView.findCachedView(R.id.btnLambda), (AppCompatTextView) parametersView.findCachedView(R.id.lambdaTextView), new ParameterFormatter(this, 4)));
            parameterList.add(new ParameterRow(PidKey.PID_LAMBDA_2, (SvgImageButton) parametersView.findCachedView(R.id.btnLambda), (AppCompatTextView) parametersView.findCachedView(R.id.lambdaTextView), new ParameterFormatter(this, 5)));
            parameterList.add(new ParameterRow(PidKey.PID_LAMBDA_2_WR, (SvgImageButton) parametersView.findCachedView(R.id.btnLambda), (AppCompatTextView) parametersView.findCachedView(R.id.lambdaTextView), new ParameterFormatter(this, 6)));
            parameterList.add(new ParameterRow(PidKey.PID_LAMBDA_DIESEL, (SvgImageButton) parametersView.findCachedView(R.id.btnLambda), (AppCompatTextView) parametersView.findCachedView(R.id.lambdaTextView), new ParameterFormatter(this, 7)));
        }
    }
}
