package app.toolbar;

/**
 * What the application and the splash need of the toolbar.
 */
public interface ToolbarOwner {
    void setActionsEnabled(boolean enabled);

    void setMode(int mode);
}
