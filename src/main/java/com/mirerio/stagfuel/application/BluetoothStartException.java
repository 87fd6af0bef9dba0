package com.mirerio.stagfuel.application;

/**
 * Bluetooth could not be started; MainApplication.onStartError tells the activity.
 */
public final class BluetoothStartException extends Exception {

    public BluetoothStartException(String message) {
        super(message);
    }
}
