/*
 * Names six lifecycle stages, in order from creation to destruction.
 */
package app.dialog;

public enum LifecycleStage {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
