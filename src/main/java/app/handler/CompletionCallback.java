package app.handler;

import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * run calls onComplete() on the wrapped callback; accept passes its value on to onError as a Throwable.
 */
public final class CompletionCallback implements Action, Consumer {

    public final ObservableEmitter callback;

    public CompletionCallback(ObservableEmitter callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.onComplete();
    }


    @Override
    public final void accept(Object error) {
        this.callback.onError((Throwable)error);
    }
}
