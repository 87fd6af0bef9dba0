/*
 * Stateless factory whose single shared INSTANCE returns a new DeviceSubjects on every get() call.
 */
package app.di;

import dagger.internal.Factory;

import app.obd.protocol.DeviceSubjects;

public final class DeviceSubjectsFactory implements Factory {

   public static final DeviceSubjectsFactory INSTANCE = new DeviceSubjectsFactory();

   @Override
   public final Object get() {
      return new DeviceSubjects();
   }
}
