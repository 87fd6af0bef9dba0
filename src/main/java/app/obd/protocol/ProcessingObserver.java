/*
 * Handles the reply to the connect request. A payload of 38 bytes or more first runs an error-code
 * request built from byte 37 and the controller's options, and once that completes the packet goes
 * to DeviceController.handleInfoResponse. Shorter payloads go there at once.
 */
package app.obd.protocol;

import app.device.Packet;
import app.errors.ErrorCodeRequest;
import app.handler.ActionHandler;
import io.reactivex.Completable;

public final class ProcessingObserver extends BaseInterpreter.ResponseObserver {

    public final DeviceController interpreter;

    public ProcessingObserver(final DeviceController interpreter) {
        this.interpreter = interpreter;
    }

    /**
     * @param inputData
     */
    @Override
    public final void onResponse(final Packet inputData) {
        if (inputData.getPayload().length >= 38) {
            final Completable errorRequest = Completable.fromAction(new ErrorCodeRequest(inputData.getPayload()[37],
                    interpreter.options));
            // Run as the completion Action, this handler passes the same packet to
            // handleInfoResponse.
            final UiActionHandler onReset = new UiActionHandler(0, this, inputData);
            final ActionHandler onFailure = new ActionHandler(3, this);
            errorRequest.subscribe(onReset, onFailure);
        } else {
            DeviceController.handleInfoResponse(interpreter, inputData);
        }
    }

    /**
     * @param cause
     */
    @Override
    public final void onError(final Throwable cause) {
        // A failed connect reply triggers a fresh state request instead of the info handling.
        interpreter.requestState().subscribe();
    }
}
