package app.callback;

import app.task.TaskHost;

/**
 * A layout step run by a TaskHost; it tells the host through done once its work is finished.
 */
public interface ResultConsumer {
    void runStatusBarLayout(TaskHost.Done done);
}
