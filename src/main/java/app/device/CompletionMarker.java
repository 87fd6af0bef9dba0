/*
 * Action that sets the request's done flag when run. DeviceConnection.enqueue attaches it both on
 * termination and on finally, and RequestEnqueuer reads the flag before re-queueing.
 */
package app.device;

import io.reactivex.functions.Action;

public final class CompletionMarker implements Action {
    public final int mode;
    public final Request request;

    @Override
    public final void run() {
        int i = this.mode;
        Request request = this.request;
        // Both branches set the same flag, so the mode does not change the effect.
        switch (i) {
            case 0:
                request.done = true;
                break;
            default:
                request.done = true;
                break;
        }
    }

    public CompletionMarker(Request request, int i) {
        this.mode = i;
        this.request = request;
    }
}
