/*
 * Retry handler in the shape RxJava's retryWhen expects: it turns the error stream into one
 * delayed signal per error through RetryOnError. The no-argument constructor waits 3000 ms with no
 * callback. The Runnable constructor waits 1000 ms and runs the runnable before each wait.
 */
package app.timeout;

import io.reactivex.Observable;

import io.reactivex.functions.Function;

public final class RetryWithDelay implements Function<Observable<Throwable>, Observable<Object>> {

    public Runnable onRetry;
    public final int delayMs;

    public RetryWithDelay() {
        delayMs = 3000;
    }


    @Override
    public final Observable<Object> apply(Observable<Throwable> errors) {
        // There is no retry limit: every error produces another timer, so retries continue until
        // the source succeeds or the subscription is disposed.
        return errors.flatMap(new RetryOnError(this));
    }

    public RetryWithDelay(Runnable onRetry) {
        this.onRetry = onRetry;
        delayMs = 1000;
    }

}
