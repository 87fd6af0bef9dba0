/*
 * Groups the eight values an interpreter constructor takes into one object whose fields are final,
 * so they can be handed around together and not reassigned.
 */
package app.interpreter;

import app.device.ConnectionSource;
import app.device.MarkerSource;
import app.obd.protocol.DeviceController;
import app.obd.protocol.DeviceSubjects;
import app.obd.protocol.SetterManager;
import io.reactivex.Scheduler;

/**
 * The shared parts an interpreter is built from, as InterpreterBundleFactory collects them.
 */
public final class InterpreterBundle {
    public final MarkerSource markerSource;
    public final ConnectionSource connectionSource;
    public final DeviceSubjects deviceSubjects;
    public final Scheduler subscribeScheduler;
    public final Scheduler observeScheduler;
    /**
     * ErrorDataInterpreter takes this scheduler in the same slot, as workScheduler.
     */
    public final Scheduler ioScheduler;
    public final DeviceController deviceController;
    public final SetterManager setterManager;

    /**
     * Parameters come in the same order as ErrorDataInterpreter's constructor, so fields pass
     * across position by position. No argument is checked, so a null is stored as given and only
     * fails where it is used.
     */
    public InterpreterBundle(MarkerSource markerSource, ConnectionSource connectionSource, DeviceSubjects deviceSubjects,
                             Scheduler subscribeScheduler, Scheduler observeScheduler, Scheduler ioScheduler,
                             DeviceController deviceController, SetterManager setterManager) {
        this.markerSource = markerSource;
        this.connectionSource = connectionSource;
        this.deviceSubjects = deviceSubjects;
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.ioScheduler = ioScheduler;
        this.deviceController = deviceController;
        this.setterManager = setterManager;
    }
}
