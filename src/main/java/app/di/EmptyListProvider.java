package app.di;

import app.obd.protocol.DeviceSubjects;

/**
 * Holds no state, so one shared INSTANCE is enough. Each get() returns a new DeviceSubjects.
 */
public final class EmptyListProvider implements h4.b_2 {

   public static final EmptyListProvider INSTANCE = new EmptyListProvider();

   @Override
   public final Object get() {
      return new DeviceSubjects();
   }
}
