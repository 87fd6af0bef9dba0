/*
 * Sorts requests by descending priority value, so higher values leave the queue first.
 */
package app.device;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Equal priorities compare as 0, so their order is not kept.
        return Integer.compare(((Request) second).priority.value, ((Request) first).priority.value);
    }
}
