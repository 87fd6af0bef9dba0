/*
 * Packs three RxJava functions into one class, chosen by kind. Kind 0 maps a stream of errors into
 * one kind 1 decision per error. Kind 1 either waits two seconds or passes the error on. Any other
 * kind sends a request packet over the ModemLink it receives. The retry count lives in the
 * controller's stage field, so every kind 1 instance built for one controller reads and advances
 * the same counter. sendRequest in BaseInterpreter uses the packet form with zero attempts.
 */
package app.obd.protocol;

import app.device.ModemLink;
import app.device.Packet;
import app.frame.CommandFrame;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public final class ConnectRetryFunction implements Function {

    /**
     * Selects the branch of apply; the packet constructor always sets 2.
     */
    public final int kind;
    public final Object first;
    /**
     * In kinds 0 and 1 this is the upper bound for the controller's stage; in the packet form it
     * is passed to sendFrame as its third argument.
     */
    public final int attempts;
    public final Object second;

    /**
     *
     * @param controller
     * @param attempts
     * @param onReset
     */
    public ConnectRetryFunction(final DeviceController controller,
                         final int attempts,
                         final Runnable onReset,
                         int kind) {
        this.kind = kind;
        this.first = controller;
        this.attempts = attempts;
        this.second = onReset;
    }

    public ConnectRetryFunction(Packet request,
                         CommandFrame options,
                         int attempts) {
        this.kind = 2;
        this.first = request;
        this.second = options;
        this.attempts = attempts;
    }

    @Override
    public final Object apply(final Object input)
    {
        final int kind = this.kind;
        final int maxAttempts = this.attempts;
        final Object secondArg = this.second;
        final Object firstArg = this.first;

        switch (kind) {
            case 0: {
                final DeviceController controller = (DeviceController) firstArg;
                final Runnable onReset = (Runnable) secondArg;
                final Observable<Object> errors = (Observable<Object>) input;
                return errors.flatMap(new ConnectRetryFunction(controller, maxAttempts, onReset, 1));
            }
            case 1: {
                final DeviceController controller = (DeviceController) firstArg;
                final Runnable onReset = (Runnable) secondArg;
                final Throwable cause = (Throwable) input;
                // retry after two seconds while attempts remain
                if (controller.active) {
                    final int stage = controller.stage;
                    // Stage is advanced before the comparison and never moves past
                    // Integer.MAX_VALUE. With attempts 3 and stage 0, the first three errors raise
                    // stage to 1, 2 and 3 and each yields a timer; the fourth raises it to 4 and
                    // the error is re-emitted.
                    if (stage != Integer.MAX_VALUE && (controller.stage = stage + 1) <= maxAttempts) {
                        if (onReset != null) {
                            onReset.run();
                        }
                        return Observable.timer(2000L, TimeUnit.MILLISECONDS);
                    }
                }
                return Observable.error(cause);
            }
            default: {
                final Packet request = (Packet) firstArg;
                return ((ModemLink) input).sendFrame(request, (CommandFrame) secondArg, maxAttempts);
            }
        }
    }
}
