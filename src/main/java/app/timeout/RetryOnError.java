/*
 * Maps each error from a retried stream to a timer built from its RetryWithDelay's delay, running
 * the optional onRetry callback first.
 */
package app.timeout;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;

public final class RetryOnError implements Function {

    public final RetryWithDelay retry;

    public RetryOnError(RetryWithDelay retry) {
        this.retry = retry;
    }

    @Override
    public final Object apply(Object error) {
        RetryWithDelay retry = this.retry;
        Runnable onRetry = retry.onRetry;
        // onRetry stays null when the no-argument RetryWithDelay constructor is used, so the
        // callback is skipped in that case.
        if (onRetry != null) {
            onRetry.run();
        }
        // emits once after the configured delay, which triggers the next attempt
        return Observable.timer(retry.delayMs, TimeUnit.MILLISECONDS);
    }
}
