package app.timeout;

import i4.i_2;

import m4.c_2;

public final class RetryWithDelay implements c_2 {

    public Runnable onRetry;
    public final int delayMs;

    /**
     * Without a callback the retry delay is 3000 ms; with one it is 1000 ms.
     */
    public RetryWithDelay() {
        delayMs = 3000;
    }


    @Override
    public final Object apply(Object errors) {
        return ((i_2) errors).g(new RetryOnError(this));
    }

    public RetryWithDelay(Runnable onRetry) {
        this.onRetry = onRetry;
        delayMs = 1000;
    }

}
