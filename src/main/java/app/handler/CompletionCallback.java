package app.handler;

import i4.j_2;

/**
 * run calls a() on the wrapped callback; accept passes its value on to onError as a Throwable.
 */
public final class CompletionCallback implements m4.a_2, m4.b_2 {

    public final j_2 callback;

    public CompletionCallback(u4.c_2.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.a();
    }


    @Override
    public final void accept(Object error) {
        this.callback.onError((Throwable)error);
    }
}
