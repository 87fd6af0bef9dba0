package app.errors;

import app.settings.DeviceOptions;
import io.reactivex.functions.Action;

/**
 * Checks the error code the controller puts at [37] of a long connect reply before the reply is
 * handled. A non-zero code fails the action, so the caller's error consumer takes over. The options
 * are busy while the check runs, so a repeated STATE_CONNECTED sends no second connect request.
 */
public final class ErrorCodeRequest implements Action {
    public final byte code;
    public final DeviceOptions options;

    public ErrorCodeRequest(byte code, DeviceOptions options) {
        this.code = code;
        this.options = options;
    }

    @Override
    public final void run() throws Exception {
        options.busy = true;
        try {
            if (code != 0) {
                throw new IllegalStateException("Controller error code " + (code & 0xFF));
            }
        } finally {
            options.busy = false;
        }
    }
}
