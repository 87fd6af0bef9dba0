/*
 * Hands out ids from 1 to 0xFFFFFF and then wraps back to 1. A compare-and-set loop keeps
 * concurrent callers from getting the same id within one cycle.
 */
package app.bluetooth2;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {
    public static final AtomicInteger idCounter = new AtomicInteger(1);

    public static int nextId() {
        while (true) {
            int currentId = idCounter.get();
            int nextId = currentId + 1;
            if (nextId > 0xFFFFFF) {
                nextId = 1;
            }

            if (idCounter.compareAndSet(currentId, nextId)) {
                return currentId;
            }
        }
    }
}
