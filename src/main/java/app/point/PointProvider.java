/*
 * Supplies a Point and shares one PackedValueDecoder built with 15.
 */
package app.point;

import android.graphics.Point;

import app.decode.PackedValueDecoder;

public interface PointProvider {

    static final PackedValueDecoder sharedPool = new PackedValueDecoder(15);

    Point getPoint();
}
