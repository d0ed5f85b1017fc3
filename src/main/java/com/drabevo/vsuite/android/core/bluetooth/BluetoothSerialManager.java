/*
 * Wraps a single RFCOMM link to a Bluetooth device taken from the default adapter. Callers pick a
 * device, usually one from getBondedDevices, and pass it to setDevice. Calling open then creates
 * and connects the socket and fills the two stream fields that the getters return. close releases
 * the streams and then the socket, and finalize calls close as a fallback.
 */
package com.drabevo.vsuite.android.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothSerialManager {
    private final BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;


    public BluetoothSerialManager() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * setDevice must have been called first. connect blocks until the link is up or throws
     * IOException, and in that case the stream fields keep their earlier values.
     */
    public void open() throws IOException {
        UUID serialPortServiceUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        socket = device.createRfcommSocketToServiceRecord(serialPortServiceUuid);
        socket.connect();
        outputStream = socket.getOutputStream();
        inputStream = socket.getInputStream();
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }

    public boolean isEnabled() {
        // Returns false instead of dereferencing when getDefaultAdapter gave null.
        return (adapter == null) ? false : adapter.isEnabled();
    }


    /**
     * Stays null until open has succeeded once.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Each resource is null-checked, so calling close before open does nothing. The streams are
     * closed before the socket they come from.
     */
    public void close() throws IOException {
        if (outputStream != null)
            outputStream.close();
        if (inputStream != null)
            inputStream.close();
        if (socket != null)
            socket.close();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
