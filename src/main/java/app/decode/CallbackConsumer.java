package app.decode;

import io.reactivex.functions.Consumer;

/**
 * Callbacks of the interpreter subscriptions, selected by mode: 20 is the error handler of the
 * connection-state subscription, 21 takes the reply to a setter write, 22 the error of that write.
 * A failed write leaves the cached value in place; it is read again on the next analysis.
 */
public final class CallbackConsumer implements Consumer<Object> {
    public final int mode;

    public CallbackConsumer(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object obj) {
        switch (mode) {
            case 21:
                // The reply carries nothing the cache needs.
                break;
            default:
                ((Throwable) obj).printStackTrace();
                break;
        }
    }
}
