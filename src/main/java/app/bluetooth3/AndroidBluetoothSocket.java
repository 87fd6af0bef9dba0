/*
 * Opens an insecure RFCOMM connection to the device supplied by a BluetoothDeviceProvider and
 * exposes it as a ByteChannel. open() must succeed before read() or write() are used, since all
 * three work on the shared socket field that close() releases and clears. I/O failures surface as
 * unchecked ReadException, WriteException or TransportException instead of IOException.
 */
package app.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import errors.ReadException;
import app.errors.SocketAlreadyOpenException;
import app.errors.TransportException;
import errors.WriteException;
import app.transport.ByteChannel;

public final class AndroidBluetoothSocket implements ByteChannel {
    public final BluetoothDeviceProvider deviceProvider;
    public final BluetoothAdapter adapter;

    public BluetoothSocket socket;

    public AndroidBluetoothSocket(BluetoothDeviceProvider deviceProvider,
                                  BluetoothAdapter adapter) {
        this.deviceProvider = deviceProvider;
        this.adapter = adapter;
    }

    @Override
    public boolean isOpen() {
        // A socket that exists but is no longer connected counts as closed, so open() may be
        // called again.
        return (socket != null && socket.isConnected());
    }

    @Override
    public void open() {
        if (isOpen())
            throw new SocketAlreadyOpenException("AndroidBluetoothSocket is already opened");

        // An ongoing Android discovery slows connection attempts, so it is stopped first.
        adapter.cancelDiscovery();

        try {
            // Serial Port Profile service UUID
            socket = deviceProvider.getDevice()
                    .createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            socket.connect();
        } catch (IOException e) {
            // Releases a half-created socket so a later open() starts from null.
            close();
            throw new TransportException(e);
        }
    }

    @Override
    public int read(byte[] data) {
        try {
            // Returns the InputStream.read byte count, or -1 at end of stream; before open() the
            // null socket's exception is wrapped too.
            return socket.getInputStream().read(data);
        } catch (Exception e) {
            throw new ReadException(e);
        }
    }

    @Override
    public void write(byte[] data) {
        try {
            socket.getOutputStream().write(data);
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    @Override
    public void close() {
        if (socket != null) {
            try {
                socket.getInputStream().close();
                socket.getOutputStream().close();
                socket.close();

                // Cleared only when all three closes succeed; on failure the socket stays set.
                socket = null;
            } catch (IOException e) {
                throw new TransportException(e);
            }
        }
    }
}
