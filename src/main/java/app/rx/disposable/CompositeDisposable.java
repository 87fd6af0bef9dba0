package app.rx.disposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.rx.exceptions.CompositeException;
import app.rx.internal.DisposableContainer;
import app.rx.util.Exceptions;
import app.rx.util.OpenHashSet;
import app.util.MathUtil;

// Mode 0 keeps the items in an open hash set, any other mode in a linked list.
public final class CompositeDisposable implements Disposable, DisposableContainer {

   /**
    * Null until the first add; it holds a set in mode 0 or a list otherwise, and is detached on
    * dispose.
    */
   public Object data;
   public final int mode;
   /**
    * Volatile so the unlocked fast-path checks see a dispose made on another thread.
    */
   public volatile boolean disposed;

    /**
     * Checked once without the lock and again inside it, because dispose may run in between; an
     * item offered after dispose is disposed at once and false is returned.
     */
    public final boolean add(Disposable disposable) {
        switch (mode) {
            case 0:
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            OpenHashSet set = (OpenHashSet) data;
                            if (set == null) {
                                set = new OpenHashSet();
                                data = set;
                            }
                            set.add(disposable);
                            return true;
                        }
                    }
                }
                disposable.dispose();
                return false;
            default: return appendResource(disposable);
        }
    }

    @Override
    public final boolean remove(Disposable disposable) {
        switch (mode) {
            case 0:
                // Null is rejected before the disposed check, so it throws even after disposal.
                if (disposable == null) {
                    throw new NullPointerException("Disposable item is null");
                }
                if (!disposed) {
                    boolean disposed1 = false;
                    synchronized (this) {
                        if (!disposed) {
                            final OpenHashSet<Disposable> set = (OpenHashSet<Disposable>) data;
                            if (set != null) {
                                Object[] keys = set.table;
                                int mask = set.mask;
                                // This mixing must match the set's own placement, or the probe
                                // starts at the wrong slot; the mask wraps indexes around the
                                // table.
                                int h = disposable.hashCode() * -1640531527;
                                h ^= h >>> 16;
                                int j = h & mask;
                                Object o = keys[j];
                                if (o != null) {
                                    // Linear probing until the item or an empty slot is found
                                    if (o.equals(disposable)) {
                                        disposed1 = true;
                                    } else {
                                        while (true) {
                                            j = j + 1 & mask;
                                            o = keys[j];
                                            if (o == null) {
                                                break;
                                            }
                                            if (o.equals(disposable)) {
                                                disposed1 = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (disposed1) {
                                        // The item itself is only removed here, not disposed.
                                        --set.size;
                                        // Shift following entries back into the freed slot
                                        int k = j;
                                        int b;
                                        int k1;
                                        j = k + 1 & mask;
                                        while (true) {
                                            o = keys[j];
                                            if (o == null) {
                                                keys[k] = null;
                                                break;
                                            }
                                            b = o.hashCode() * -1640531527;
                                            b ^= b >>> 16;
                                            k1 = b & mask;
                                            // An entry moves into freed slot k only if its home
                                            // slot k1 is not cyclically within k exclusive to j
                                            // inclusive; otherwise its probe would stop at the
                                            // gap. Example with mask 7, k 6, j 1: home 5 moves,
                                            // home 7 or 0 stays.
                                            if (k <= j ? k >= k1 || k1 > j : k >= k1 && k1 > j) {
                                                keys[k] = o;
                                                k = j;
                                            }
                                            j = j + 1 & mask;
                                        }
                                    }
                                }
                                return disposed1;
                            }
                            return false;
                        }
                    }
                }
                // False when already disposed or the item was never added.
                return false;
            default: return removeResource(disposable);
        }
    }

    @Override
    public final void dispose() {
        switch (mode) {
            case 0:
                if (!disposed) {
                    OpenHashSet set;
                    synchronized (this) {
                        if (disposed) {
                            return;
                        }

                        // The flag is set and the items are detached under the lock, then disposed
                        // outside it so their dispose code never runs while this monitor is held.
                        disposed = true;
                        set = (OpenHashSet) data;
                        data = null;
                    }

                    if (set == null) {
                        return;
                    }

                    List<Throwable> errors = null;

                    // The raw table is walked, so empty slots are skipped by the instanceof check.
                    for (final Object obj: set.table) {
                        if (obj instanceof Disposable) {

                            try {
                                final Disposable d = (Disposable) obj;
                                d.dispose();
                            } catch (Throwable e) {
                                // Failures are collected and the loop continues, so one failing
                                // item does not stop the rest.
                                MathUtil.onError(e);
                                if (errors == null) {
                                    errors = new ArrayList();
                                }
                                errors.add(e);
                            }
                        }

                    }

                    if (errors != null) {
                        // One error is rethrown on its own; several are wrapped in a
                        // CompositeException.
                        if (errors.size() == 1) {
                            throw Exceptions.propagate(errors.get(0));
                        }
                        throw new CompositeException(errors);
                    }
                }
                return;
            default: disposeAll();
        }
    }

    /**
     * Both modes read the same flag.
     */
    public final boolean isDisposed() {
        switch (mode) {
            case 0: return disposed;
            default: return disposed;
        }
    }

    /**
     * Disposes the item only if this call removed it; after the container is disposed it returns
     * false and leaves the item alone.
     */
    public final boolean removeAndDispose(Disposable item) {
        switch (mode) {
            case 0:
                if (remove(item)) {
                    item.dispose();
                    return true;
                }
                return false;
            default:
                if (remove(item)) {
                    item.dispose();
                    return true;
                }
                return false;
        }
    }

    /**
     * The mode is fixed for the life of the instance; any value but 0 uses the list path.
     */
    public CompositeDisposable(int mode) {
        this.mode = mode;
    }

    /**
     * Same one-shot rule as mode 0: only the first call detaches and disposes the items.
     */
    private void disposeAll() {
        if (disposed) {
            return;
        }

        java.util.List set;
        List<Throwable> errors = null;

        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            set = (java.util.List) data;
            data = null;
        }

        if (set == null) {
            return;
        }

        for (final Disposable d : (List<Disposable>) set) {
            try {
                d.dispose();
            } catch (Throwable e) {
                MathUtil.onError(e);
                if (errors == null) {
                    errors = new ArrayList();
                }
                errors.add(e);
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw Exceptions.propagate(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    /**
     * The list keeps duplicates, so an item added twice is stored and later disposed twice, while
     * remove drops one occurrence.
     */
    private boolean appendResource(Disposable disposable) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    java.util.List set = (java.util.List) data;
                    if (set == null) {
                        set = new LinkedList();
                        data = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        disposable.dispose();
        return false;
    }

    private boolean removeResource(Disposable disposable) {
        if (disposable == null) {
            throw new NullPointerException("Disposable item is null");
        }
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            final java.util.List set = (java.util.List) data;
            return set != null && set.remove(disposable);
        }
    }
}
