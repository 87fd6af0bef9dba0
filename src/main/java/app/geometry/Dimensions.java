/*
 * Holds an immutable width and height pair.
 */
package app.geometry;

public final class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }
}
