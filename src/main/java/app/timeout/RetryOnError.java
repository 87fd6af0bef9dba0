package app.timeout;

import i4.i_2;

import java.util.concurrent.TimeUnit;

import m4.c_2;

public final class RetryOnError implements c_2 {

    public final RetryWithDelay retry;

    public RetryOnError(RetryWithDelay retry) {
        this.retry = retry;
    }

    /**
     * Runs the optional onRetry callback before each delayed retry. The error value itself is
     * never inspected.
     */
    @Override
    public final Object apply(Object error) {
        RetryWithDelay r = this.retry;
        Runnable onRetry = r.onRetry;
        if (onRetry != null) {
            onRetry.run();
        }
        // emits once after the configured delay, which triggers the next attempt
        return i_2.p(r.delayMs, TimeUnit.MILLISECONDS);
    }
}
