/*
 * Serves an open Bluetooth socket. run loops reading into a 1024-byte buffer and posts each chunk
 * to the service handler, while write sends data from the caller's thread. Reading stops at end of
 * stream or on an IOException; both report the loss through service.connectionLost, which stops
 * the service. cancel closes the socket, which ends a blocked read with an IOException.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BluetoothConnectedThread extends ConnectedThreadBase {

    private BluetoothService service;

    private final BluetoothSocket socket;

    private final InputStream inputStream;

    private final OutputStream outputStream;

    BluetoothConnectedThread(BluetoothService ser, BluetoothSocket socket, String socketType) {
        super(ser);
        service = ser;
        if (BluetoothService.debug) {
            Log.d("BluetoothService", "create ConnectedThread: " + socketType);
        }
        this.socket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            // If either stream cannot be obtained, its field stays null and the error is only
            // logged.
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("BluetoothService", "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    public void run() {

        if (BluetoothService.debug) {
            Log.i("BluetoothService", "BEGIN mConnectedThread");
        }
        byte[] buffer = new byte[1024];
        while (true) {
            try {

                int bytes = inputStream.read(buffer);
                if (bytes < 0) {
                    break;
                }

                if (BluetoothService.debug) {
                    Log.d("BluetoothService", "[" + bytes + "] read(" 
                            + ByteUtils.toHex(ByteUtils.copyOfRange(buffer, 0, bytes)) + ")");
                }

                // Posts message 2 with the byte count as arg1 and a fresh copy of the filled part,
                // because the next read reuses buffer.
                service.handler.obtainMessage(2, bytes, -1,
                        ByteUtils.copyOfRange(buffer, 0, bytes)).sendToTarget();
            } catch (IOException e) {
                if (BluetoothService.debug) {
                    Log.w("BluetoothService", "disconnected", e);
                }
                // Connection is lost -> call service.connectionLost()
                service.connectionLost();
                return;
            }
        }
        // Connection is lost -> call service.connectionLost()
        service.connectionLost();
    }

    @Override
    void write(byte[] buffer) {
        try {
            // Large payloads are written in 500-byte chunks with a short pause between them.
            if (buffer.length > 500) {
                int ix = 0;
                int off = 500;
                while (ix < buffer.length) {
                    if (ix + off > buffer.length) {
                        off = buffer.length - ix;
                    }
                    outputStream.write(buffer, ix, off);
                    ix += off;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                outputStream.write(buffer);
            }
            // Message 3 echoes the whole buffer to the handler only after every chunk is written;
            // an IOException skips it and is only logged.
            service.handler.obtainMessage(3, 
                    -1, -1, buffer).sendToTarget();
        } catch (IOException e) {
            Log.e("BluetoothService", "Exception during write", e);
        }

    }

    @Override
    void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e("BluetoothService", "close() of connect socket failed", e);
        }
    }
}
