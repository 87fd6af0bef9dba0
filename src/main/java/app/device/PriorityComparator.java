package app.device;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Arguments are swapped, so higher priority values leave the queue first.
        return Integer.compare(((Request) obj2).priority.value, ((Request) obj).priority.value);
    }
}
