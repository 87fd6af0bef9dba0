/*
 * Abstract named metric whose subclasses supply a size and an array of float values.
 */
package app.model;

public abstract class Metric {
    public final String name;

    public Metric(String name) {
        this.name = name;
    }

    public abstract int getSize();

    public abstract float[] getValues();
}
