package app.task;

/**
 * Receives a task's start, its handle once submitted, and its result or error.
 */
public interface TaskCallback<T> {
    void onStart();

    void onSubmit(TaskHandle taskHandle);

    void onResult(T result);

    void onError(Throwable error);
}
