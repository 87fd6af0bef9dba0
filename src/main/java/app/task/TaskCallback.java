/*
 * Callbacks for a task's start, its Disposable handle on submission, its result and its error.
 */
package app.task;

import io.reactivex.disposables.Disposable;

public interface TaskCallback<T> {
    void onStart();

    void onSubmit(Disposable taskHandle);

    void onResult(T result);

    void onError(Throwable error);
}
