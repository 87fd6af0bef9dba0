package picker;

/**
 * Told the value a picker settled on (for the colour picker, the colour).
 */
public interface IndexSelectedListener {
    void onIndexSelected(int index);
}
