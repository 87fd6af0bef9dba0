/*
 * Dagger Factory for MainController.Presenter. The constructor only stores the providers. get()
 * calls them in parameter order and forwards the instances to the static controllerHost, which
 * passes them positionally to the Presenter constructor. Nothing is cached here, so whether two
 * Presenters share a dependency depends only on how each provider passed in is scoped.
 */
package app.di2;

import com.mirerio.stagfuel.application.MainApplication;

import io.reactivex.subjects.BehaviorSubject;

import app.presenter.PresenterTaskQueue;

import app.main.MainActivityHost;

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
 * Resolves all seventeen providers on each get() and builds a new MainController.Presenter. Fields
 * and parameters bear the names of the Presenter's constructor parameters.
 */
public final class ControllerHostFactory implements Factory {

  public final Provider<ToolbarController> toolbarOwner;

  public final Provider<PresenterTaskQueue> popupManager;

  public final Provider<TooltipHelper> toastHandler;

  public final Provider<MainActivityHost> activityHolder;

  public final Provider<Scheduler> mainScheduler;

  public final Provider<DeviceProvider> clientProvider;

  public final Provider<ObdController> obdInterpreter;

  /**
   * Supplies a boxed Integer that get() unboxes with intValue(), so a provider returning null
   * makes get() throw NullPointerException before any Presenter is built.
   */
  public final Provider<Integer> initialPage;

  public final Provider<RouterPagerAdapter> adapter;

  /**
   * Only a provider is held here; whether successive Presenters receive the same BehaviorSubject
   * or new ones is decided by that provider, not by this class.
   */
  public final Provider<BehaviorSubject<Integer>> subject;

  public final Provider<DeviceSubjects> interpreterBroadcaster;

  public final Provider<SetterManager> setterDataInterpreter;

  public final Provider<ParamSession> parameterDataInterpreter;

  public final Provider<DeviceController> initInterpreter;

  public final Provider<ConnInterfaceInterpreter> connInterfaceInterpreter;

  public final Provider<EntriesInterpreter> entriesDataInterpreter;

  /**
   * Declared as Provider although the constructor takes a Factory; dagger.internal.Factory extends
   * Provider, so the assignment needs no cast.
   */
  public final Provider<MainApplication> mainApplication;

  /**
   * Stores each argument as given, with no null checks, so a null provider only fails later, as a
   * NullPointerException inside get().
   */
  public ControllerHostFactory(final Provider<ToolbarController> toolbarOwner,
                               final Provider<PresenterTaskQueue> popupManager,
                               final Provider<TooltipHelper> toastHandler,
                               final Provider<MainActivityHost> activityHolder,
                               final Provider<Scheduler> mainScheduler,
                               final Provider<DeviceProvider> clientProvider,
                               final Provider<ObdController> obdInterpreter,
                               final Provider<Integer> initialPage,
                               final Provider<RouterPagerAdapter> adapter,
                               final Provider<BehaviorSubject<Integer>> subject,
                               final Provider<DeviceSubjects> interpreterBroadcaster,
                               final Provider<SetterManager> setterDataInterpreter,
                               final Provider<ParamSession> parameterDataInterpreter,
                               final Provider<DeviceController> initInterpreter,
                               final Provider<ConnInterfaceInterpreter> connInterfaceInterpreter,
                               final Provider<EntriesInterpreter> entriesDataInterpreter,
                               final Factory<MainApplication> mainApplication) {
    this.toolbarOwner = toolbarOwner;
    this.popupManager = popupManager;
    this.toastHandler = toastHandler;
    this.activityHolder = activityHolder;
    this.mainScheduler = mainScheduler;
    this.clientProvider = clientProvider;
    this.obdInterpreter = obdInterpreter;
    this.initialPage = initialPage;
    this.adapter = adapter;
    this.subject = subject;
    this.interpreterBroadcaster = interpreterBroadcaster;
    this.setterDataInterpreter = setterDataInterpreter;
    this.parameterDataInterpreter = parameterDataInterpreter;
    this.initInterpreter = initInterpreter;
    this.connInterfaceInterpreter = connInterfaceInterpreter;
    this.entriesDataInterpreter = entriesDataInterpreter;
    this.mainApplication = mainApplication;
  }

  /**
   * Returns Object because the class implements the raw Factory type; the value produced is the
   * MainController.Presenter from controllerHost.
   */
  @Override
  public final Object get() {
    // Java evaluates arguments left to right, so providers are called in field order; if one
    // throws, the later providers are never called and no Presenter is built.
    return controllerHost(toolbarOwner.get(), popupManager.get(), toastHandler.get(), activityHolder.get(), mainScheduler.get(), clientProvider.get(), obdInterpreter.get(), initialPage.get().intValue(), adapter.get(), subject.get(), interpreterBroadcaster.get(), setterDataInterpreter.get(), parameterDataInterpreter.get(), initInterpreter.get(), connInterfaceInterpreter.get(), entriesDataInterpreter.get(), mainApplication.get());
  }

  /**
   * Static so a caller that already holds every dependency can build the Presenter without
   * providers; initialPage is a primitive int here, so the unboxing happens in get().
   */
  public static MainController.Presenter controllerHost(final ToolbarController toolbarOwner,
                                                        final PresenterTaskQueue popupManager,
                                                        final TooltipHelper toastHandler, final MainActivityHost activityHolder,
                                                        final Scheduler mainScheduler,
                                                        final DeviceProvider clientProvider,
                                                        final ObdController obdInterpreter,
                                                        final int initialPage,
                                                        final RouterPagerAdapter adapter,
                                                        final BehaviorSubject<Integer> subject,
                                                        final DeviceSubjects interpreterBroadcaster,
                                                        final SetterManager setterDataInterpreter,
                                                        final ParamSession parameterDataInterpreter,
                                                        final DeviceController initInterpreter,
                                                        final ConnInterfaceInterpreter connInterfaceInterpreter,
                                                        final EntriesInterpreter entriesDataInterpreter,
                                                        final MainApplication mainApplication) {
    // Arguments are matched by position only, so any change to this parameter list or to the
    // Presenter constructor must keep the two orders identical.
    return new MainController.Presenter(toolbarOwner, popupManager, toastHandler, activityHolder, mainScheduler,
        clientProvider, obdInterpreter, initialPage, adapter, subject, interpreterBroadcaster,
        setterDataInterpreter, parameterDataInterpreter, initInterpreter, connInterfaceInterpreter, entriesDataInterpreter, mainApplication);
  }
}
