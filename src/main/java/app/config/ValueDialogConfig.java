package app.config;

/**
 * A dialog whose result is any object.
 */
public abstract class ValueDialogConfig extends DialogConfig {
}
