package app.highlight;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Free-space layout of the showcase text: a region with obstacles (the highlighted target), and
 * the free rectangles found in it by ActionHandler.computeMaxRectangles, largest first.
 */
public final class HighlightLayout {

    public static final class Highlight {
        public final RectF bounds;
        public final ArrayList<Highlight> obstacles = new ArrayList<>();

        public Highlight(RectF bounds) {
            this.bounds = bounds;
        }

        /**
         * True when the grid cell (x, y), counted from the region's top-left corner, overlaps an
         * obstacle.
         */
        public final boolean isOccupied(int x, int y) {
            float left = bounds.left + x;
            float top = bounds.top + y;
            for (Highlight obstacle : obstacles) {
                if (obstacle.bounds.intersects(left, top, left + 1, top + 1)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Largest area first.
     */
    public static final class HighlightComparator implements Comparator<Highlight> {
        @Override
        public final int compare(Highlight a, Highlight b) {
            return Float.compare(b.bounds.width() * b.bounds.height(), a.bounds.width() * a.bounds.height());
        }
    }
}
