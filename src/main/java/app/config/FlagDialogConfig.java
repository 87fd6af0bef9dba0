package app.config;

/**
 * A dialog whose result is a Boolean.
 */
public abstract class FlagDialogConfig extends DialogConfig {
}
