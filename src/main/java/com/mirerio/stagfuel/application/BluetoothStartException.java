package com.mirerio.stagfuel.application;

/**
 * Bluetooth could not be started; MainApplication.onStartError tells the activity.
 */
public final class BluetoothStartException extends RuntimeException {

    public BluetoothStartException(String message) {
        super(message);
    }
}
