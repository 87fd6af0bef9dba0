/*
 * Maps the ModemLink emitted by the connection to a sendFrames call over the stored queue with the
 * stored reply options. The queue object is handed over as it is held.
 */
package app.obd.protocol;

import app.device.ModemLink;
import app.frame.CommandFrame;
import io.reactivex.functions.Function;

import java.util.Queue;

public final class QueuedRequestFunction implements Function {

    public final Queue queue;
    public final CommandFrame options;

    /**
     * Creates a new instance
     * of {@code QueuedRequestFunction}.
     */
    public QueuedRequestFunction(final Queue queue, final CommandFrame options) {
        this.queue = queue;
        this.options = options;
    }

    @Override
    public final Object apply(final Object input) {
        final ModemLink link = (ModemLink) input;
        return link.sendFrames(queue, options);
    }
}
