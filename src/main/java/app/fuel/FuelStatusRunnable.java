package app.fuel;

/**
 * Its only effect is the static field read below.
 */
public final class FuelStatusRunnable implements Runnable {

    @Override
    public final void run() {
        // reading the field makes sure ParamSession is initialized
        FlagHolder logQueue = ParamSession.LOG_QUEUE;
    }
}
