package app.showcase;

/**
 * Called when the hide animation of a showcase has ended.
 */
public interface DismissListener {
    void dismiss();
}
