package app.compat;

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
            // Prefers the method that takes a reason string, and falls back to the one without.
            if (RecreationMethods.methodWithReason != null) {
                RecreationMethods.methodWithReason.invoke(this.activity, this.savedInstanceState, false, "AppCompat recreation");
            } else {
                RecreationMethods.methodWithoutReason.invoke(this.activity, this.savedInstanceState, false);
            }
        } catch (RuntimeException runtimeException) {
            // Only a plain RuntimeException starting with "Unable to stop" is rethrown. Its
            // subclasses and every other failure are swallowed.
            if (runtimeException.getClass() == RuntimeException.class && runtimeException.getMessage() != null && runtimeException.getMessage().startsWith("Unable to stop")) {
                throw runtimeException;
            }
        } catch (Throwable ignored) {
            // any other failure is ignored
        }
    }
}
