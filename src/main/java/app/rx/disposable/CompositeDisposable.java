/*
 * Collects Disposables so that one dispose call disposes them all. Mode 0 stores them in an
 * OpenHashSet, where duplicates collapse; other modes use a LinkedList through the private
 * helpers, where duplicates stay. Every method checks the volatile disposed flag without a lock,
 * then checks it again inside synchronized(this). After disposal, add disposes the incoming item
 * and returns false, and delete and remove return false. Errors raised while disposing items are
 * gathered and rethrown only after every item has been tried.
 */
package app.rx.disposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

// Mode 0 keeps the items in an open hash set, any other mode in a linked list.
public final class CompositeDisposable implements Disposable, DisposableContainer {

   /**
    * Created on the first add and set back to null on dispose, so null means empty or finished.
    */
   public Object data;
   public final int mode;
   /**
    * Volatile so the unlocked fast-path checks see a disposal made by another thread.
    */
   public volatile boolean disposed;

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
                // The container is already disposed, so the item is disposed here instead of being
                // stored and never released.
                disposable.dispose();
                return false;
            default: return appendResource(disposable);
        }
    }

    @Override
    public final boolean delete(Disposable disposable) {
        switch (mode) {
            case 0:
                if (disposable == null) {
                    throw new NullPointerException("Disposable item is null");
                }
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            final OpenHashSet<Disposable> set = (OpenHashSet<Disposable>) data;
                            if (set != null) {
                                // Only detaches the item and does not dispose it; remove adds that
                                // step.
                                return set.remove(disposable);
                            }
                            return false;
                        }
                    }
                }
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

                        // The flag is set and the storage detached under the lock, so only one
                        // caller gets the set and each item is disposed once.
                        disposed = true;
                        set = (OpenHashSet) data;
                        data = null;
                    }

                    // Items are disposed outside the lock, so their dispose code runs without
                    // holding this monitor.
                    if (set == null) {
                        return;
                    }

                    List<Throwable> errors = null;

                    // keys() returns the set's backing array, which has null slots; the instanceof
                    // test skips them.
                    for (final Object obj: set.keys()) {
                        if (obj instanceof Disposable) {

                            try {
                                final Disposable d = (Disposable) obj;
                                d.dispose();
                            } catch (Throwable e) {
                                // Fatal errors are rethrown at once; the rest are collected so the
                                // remaining items still get disposed.
                                Exceptions.throwIfFatal(e);
                                if (errors == null) {
                                    errors = new ArrayList();
                                }
                                errors.add(e);
                            }
                        }

                    }

                    if (errors != null) {
                        if (errors.size() == 1) {
                            // One error is rethrown on its own, with checked exceptions wrapped in
                            // a RuntimeException; two or more are thrown together as a
                            // CompositeException.
                            throw ExceptionHelper.wrapOrThrow(errors.get(0));
                        }
                        throw new CompositeException(errors);
                    }
                }
                return;
            default: disposeAll();
        }
    }

    public final boolean isDisposed() {
        switch (mode) {
            case 0: return disposed;
            default: return disposed;
        }
    }

    @Override
    public final boolean remove(Disposable item) {
        switch (mode) {
            case 0:
                // Disposes the item only if it was actually held, e.g. an item never added returns
                // false and is left running.
                if (delete(item)) {
                    item.dispose();
                    return true;
                }
                return false;
            default:
                if (delete(item)) {
                    item.dispose();
                    return true;
                }
                return false;
        }
    }

    /**
     * The mode is fixed for the object's life, and storage stays null until the first add.
     */
    public CompositeDisposable(int mode) {
        this.mode = mode;
    }

    /**
     * The list-mode counterpart of the mode 0 dispose, with the same lock-then-detach order and
     * the same error gathering.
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

        // Items are disposed in insertion order, and an item added twice is disposed once for each
        // entry.
        for (final Disposable d : (List<Disposable>) set) {
            try {
                d.dispose();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                if (errors == null) {
                    errors = new ArrayList();
                }
                errors.add(e);
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    private boolean appendResource(Disposable disposable) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    java.util.List set = (java.util.List) data;
                    if (set == null) {
                        set = new LinkedList();
                        data = set;
                    }
                    // LinkedList keeps duplicates, so the same item added twice is stored twice.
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
            // List.remove drops only the first matching entry, so a duplicate stays held until a
            // second remove.
            return set != null && set.remove(disposable);
        }
    }
}
