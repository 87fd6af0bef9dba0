/*
 * Calls ActivityThread.performStopActivity by reflection, on the first stored object, with the
 * second as its IBinder argument and false as the boolean. RecreationMethods looks up the form
 * that also takes a reason string once, when that nested class is first used. run falls back to
 * the two-argument form when that lookup found nothing.
 */
package app.compat;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class RecreateActivityRunnable implements Runnable {
    public final Object activity;
    public final Object savedInstanceState;

    public RecreateActivityRunnable(Object activity, Object savedInstanceState) {
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public final void run() {
        try {
            if (RecreationMethods.methodWithReason != null) {
                RecreationMethods.methodWithReason.invoke(this.activity, this.savedInstanceState, false, "AppCompat recreation");
            } else {
                RecreationMethods.methodWithoutReason.invoke(this.activity, this.savedInstanceState, false);
            }
        } catch (RuntimeException runtimeException) {
            // Only a plain RuntimeException whose message starts with "Unable to stop" propagates;
            // subclasses, other messages and all other throwables are swallowed.
            if (runtimeException.getClass() == RuntimeException.class && runtimeException.getMessage() != null && runtimeException.getMessage().startsWith("Unable to stop")) {
                throw runtimeException;
            }
        } catch (Throwable ignored) {
            // any other failure is ignored
        }
    }

    /**
     * ActivityThread's performStopActivity, looked up as androidx.core.app.ActivityRecreator does
     * (its fields are not accessible from here); null where the platform lacks it.
     */
    static final class RecreationMethods {
        static final Method methodWithReason = lookup(IBinder.class, boolean.class, String.class);
        static final Method methodWithoutReason = lookup(IBinder.class, boolean.class);

        static Method lookup(Class<?>... parameterTypes) {
            try {
                // Each field is set once, on first access of RecreationMethods; any failure, from
                // a missing class or method to a refused setAccessible, yields null instead of an
                // error.
                Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (Throwable t) {
                return null;
            }
        }
    }
}
