package app.di2;

import com.mirerio.stagfuel.application.MainApplication;

import subjects.ByteSink;

import app.presenter.PresenterTaskQueue;

import host.ActivityHost;

import factory.Injectable;

import factory.ModuleProvider;

import app.device.DeviceProvider;

import inject.InstanceProvider;

import reactive.Flow;

import toolbar.ToolbarController;

import app.obd.protocol.DeviceController;

import app.obd.protocol.DeviceSubjects;

import app.obd.protocol.EntriesInterpreter;

import app.obd.protocol.SetterManager;

import tasks.Notifier;

import pager.ControllerPagerAdapter;

import app.feedback.TooltipHelper;

import app.obd.ObdController;

import app.fuel.ParamSession;

/**
 * Resolves all seventeen providers on each get() and builds a new MainController.Presenter. Field
 * names don't describe their types, so wire by declared type.
 */
public final class ControllerHostFactory implements Injectable {

  public final InstanceProvider<ToolbarController> settings;

  public final InstanceProvider<PresenterTaskQueue> vehicleProfile;

  public final InstanceProvider<TooltipHelper> database;

  public final InstanceProvider<ActivityHost> logger;

  public final InstanceProvider<Flow> obdConnection;

  public final InstanceProvider<DeviceProvider> bluetoothAdapter;

  public final InstanceProvider<ObdController> obdInterpreter;

  public final InstanceProvider<Integer> pageIndex;

  public final InstanceProvider<ControllerPagerAdapter> baseController;

  public final InstanceProvider<ByteSink<Integer>> subject;

  public final InstanceProvider<DeviceSubjects> sensorReader;

  public final InstanceProvider<SetterManager> alarmHandler;

  public final InstanceProvider<ParamSession> clock;

  public final InstanceProvider<DeviceController> gpsTracker;

  public final InstanceProvider<Notifier> notifier;

  public final InstanceProvider<EntriesInterpreter> dashboard;

  public final InstanceProvider<MainApplication> application;

  /**
   * Providers are stored unresolved; nothing is fetched until get(), so dependency creation order
   * doesn't matter at construction.
   */
  public ControllerHostFactory(final InstanceProvider<ToolbarController> settings,
                               final InstanceProvider<PresenterTaskQueue> vehicleProfile,
                               final InstanceProvider<TooltipHelper> database,
                               final InstanceProvider<ActivityHost> logger,
                               final InstanceProvider<Flow> obdConnection,
                               final InstanceProvider<DeviceProvider> bluetoothAdapter,
                               final InstanceProvider<ObdController> obdInterpreter,
                               final InstanceProvider<Integer> pageIndex,
                               final InstanceProvider<ControllerPagerAdapter> baseController,
                               final InstanceProvider<ByteSink<Integer>> subject,
                               final InstanceProvider<DeviceSubjects> sensorReader,
                               final InstanceProvider<SetterManager> alarmHandler,
                               final InstanceProvider<ParamSession> clock,
                               final InstanceProvider<DeviceController> gpsTracker,
                               final InstanceProvider<Notifier> notifier,
                               final InstanceProvider<EntriesInterpreter> dashboard,
                               final ModuleProvider application) {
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
                                                        final Flow obdConnection,
                                                        final DeviceProvider bluetoothAdapter,
                                                        final ObdController obdInterpreter,
                                                        final int initialPage,
                                                        final ControllerPagerAdapter baseController,
                                                        final ByteSink<Integer> subject,
                                                        final DeviceSubjects sensorReader,
                                                        final SetterManager alarmHandler,
                                                        final ParamSession clock,
                                                        final DeviceController gpsTracker,
                                                        final Notifier notifier,
                                                        final EntriesInterpreter dashboard,
                                                        final MainApplication application) {
    return new MainController.Presenter(settings, vehicleProfile, database, logger, obdConnection,
        bluetoothAdapter, obdInterpreter, initialPage, baseController, subject, sensorReader,
        alarmHandler, clock, gpsTracker, notifier, dashboard, application);
  }
}
