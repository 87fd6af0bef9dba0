package app.di2;

import com.mirerio.stagfuel.application.MainApplication;

import io.reactivex.subjects.BehaviorSubject;

import app.presenter.PresenterTaskQueue;

import app.main.ActivityHost;

import dagger.internal.Factory;

import app.device.DeviceProvider;

import javax.inject.Provider;

import io.reactivex.Scheduler;

import app.toolbar.ToolbarController;

import app.obd.protocol.DeviceController;

import app.obd.protocol.DeviceSubjects;

import app.obd.protocol.EntriesInterpreter;

import app.obd.protocol.SetterManager;

import app.connection.ConnInterfaceInterpreter;

import com.bluelinelabs.conductor.support.RouterPagerAdapter;

import app.feedback.TooltipHelper;

import app.obd.ObdController;

import app.fuel.ParamSession;

/**
 * Resolves all seventeen providers on each get() and builds a new MainController.Presenter. Field
 * names don't describe their types, so wire by declared type.
 */
public final class ControllerHostFactory implements Factory {

  public final Provider<ToolbarController> settings;

  public final Provider<PresenterTaskQueue> vehicleProfile;

  public final Provider<TooltipHelper> database;

  public final Provider<ActivityHost> logger;

  public final Provider<Scheduler> obdConnection;

  public final Provider<DeviceProvider> bluetoothAdapter;

  public final Provider<ObdController> obdInterpreter;

  public final Provider<Integer> pageIndex;

  public final Provider<RouterPagerAdapter> baseController;

  public final Provider<BehaviorSubject<Integer>> subject;

  public final Provider<DeviceSubjects> sensorReader;

  public final Provider<SetterManager> alarmHandler;

  public final Provider<ParamSession> clock;

  public final Provider<DeviceController> gpsTracker;

  public final Provider<ConnInterfaceInterpreter> notifier;

  public final Provider<EntriesInterpreter> dashboard;

  public final Provider<MainApplication> application;

  /**
   * Providers are stored unresolved; nothing is fetched until get(), so dependency creation order
   * doesn't matter at construction.
   */
  public ControllerHostFactory(final Provider<ToolbarController> settings,
                               final Provider<PresenterTaskQueue> vehicleProfile,
                               final Provider<TooltipHelper> database,
                               final Provider<ActivityHost> logger,
                               final Provider<Scheduler> obdConnection,
                               final Provider<DeviceProvider> bluetoothAdapter,
                               final Provider<ObdController> obdInterpreter,
                               final Provider<Integer> pageIndex,
                               final Provider<RouterPagerAdapter> baseController,
                               final Provider<BehaviorSubject<Integer>> subject,
                               final Provider<DeviceSubjects> sensorReader,
                               final Provider<SetterManager> alarmHandler,
                               final Provider<ParamSession> clock,
                               final Provider<DeviceController> gpsTracker,
                               final Provider<ConnInterfaceInterpreter> notifier,
                               final Provider<EntriesInterpreter> dashboard,
                               final Factory<MainApplication> application) {
    this.settings = settings;
    this.vehicleProfile = vehicleProfile;
    this.database = database;
    this.logger = logger;
    this.obdConnection = obdConnection;
    this.bluetoothAdapter = bluetoothAdapter;
    this.obdInterpreter = obdInterpreter;
    this.pageIndex = pageIndex;
    this.baseController = baseController;
    this.subject = subject;
    this.sensorReader = sensorReader;
    this.alarmHandler = alarmHandler;
    this.clock = clock;
    this.gpsTracker = gpsTracker;
    this.notifier = notifier;
    this.dashboard = dashboard;
    this.application = application;
  }

  @Override
  public final Object get() {
    // Arguments are positional and must follow controllerHost's order. The page index is unboxed
    // here, so a null index throws NullPointerException before the presenter is built. Each call
    // resolves every provider again, so providers that create instances give each presenter its
    // own.
    return controllerHost(settings.get(), vehicleProfile.get(), database.get(), logger.get(), obdConnection.get(), bluetoothAdapter.get(), obdInterpreter.get(), pageIndex.get().intValue(), baseController.get(), subject.get(), sensorReader.get(), alarmHandler.get(), clock.get(), gpsTracker.get(), notifier.get(), dashboard.get(), application.get());
  }

  /**
   * Can be called without providers; arguments pass to the Presenter constructor in the same
   * order.
   */
  public static MainController.Presenter controllerHost(final ToolbarController settings,
                                                        final PresenterTaskQueue vehicleProfile,
                                                        final TooltipHelper database, final ActivityHost logger,
                                                        final Scheduler obdConnection,
                                                        final DeviceProvider bluetoothAdapter,
                                                        final ObdController obdInterpreter,
                                                        final int initialPage,
                                                        final RouterPagerAdapter baseController,
                                                        final BehaviorSubject<Integer> subject,
                                                        final DeviceSubjects sensorReader,
                                                        final SetterManager alarmHandler,
                                                        final ParamSession clock,
                                                        final DeviceController gpsTracker,
                                                        final ConnInterfaceInterpreter notifier,
                                                        final EntriesInterpreter dashboard,
                                                        final MainApplication application) {
    return new MainController.Presenter(settings, vehicleProfile, database, logger, obdConnection,
        bluetoothAdapter, obdInterpreter, initialPage, baseController, subject, sensorReader,
        alarmHandler, clock, gpsTracker, notifier, dashboard, application);
  }
}
