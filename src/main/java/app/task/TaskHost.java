package app.task;

/**
 * Runs layout steps one after another; each step calls Done.complete when it has finished.
 */
public interface TaskHost {

    interface Done {
        void complete();
    }
}
