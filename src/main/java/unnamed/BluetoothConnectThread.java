/*
 * Opens an RFCOMM socket to one Bluetooth device on a worker thread and hands it to
 * BluetoothService. The constructor only creates the socket. run cancels discovery, blocks in
 * connect, and on success stops the service's 10-second timeout, clears service.connectThread and
 * calls service.connected. On failure it closes the socket and calls service.connectionFailed,
 * which stops the service; cancel closes the socket, which ends a blocked connect.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

final class BluetoothConnectThread extends ConnectThreadBase {

    private BluetoothService service;

    private String socketType;

    private final BluetoothDevice device;

    private final BluetoothSocket socket;

    BluetoothConnectThread(BluetoothService ser, BluetoothDevice device, boolean isInsecure) {
        super(ser);
        service = ser;
        BluetoothSocket tmp = null;
        this.device = device;
        socketType = isInsecure ? "Secure" : "Insecure";

        try {
            // The insecure socket is made only when isInsecure is false and the model string
            // contains neither listed marker; otherwise a secure socket is made. Both use the SPP
            // service UUID.
            if (!isInsecure && Build.MODEL.indexOf("ME173X") < 0 
                    && Build.MODEL.indexOf("Lenovo") < 0) {

                tmp = device.createInsecureRfcommSocketToServiceRecord(BluetoothService.sppUuid);
                if (BluetoothService.debug) {
                    Log.d("BluetoothService", 
                        "createInsecureRfcommSocketToServiceRecord -> BluetoothSocket: " + tmp);
                }
            } else {
                tmp = device.createRfcommSocketToServiceRecord(BluetoothService.sppUuid);
                if (BluetoothService.debug) {
                    Log.d("BluetoothService", 
                        "createRfcommSocketToServiceRecord -> BluetoothSocket: " + tmp);
                }

            }
        } catch (IOException e) {
            Log.e("BluetoothService", "Socket Type: " + socketType + " create() failed", e);
        }
        socket = tmp;
    }

    public void run() {
        if (BluetoothService.debug) {
            Log.i("BluetoothService", "BEGIN mConnectThread SocketType: " + socketType);
        }
        this.setName("ConnectThread" + socketType);
        // Discovery is cancelled first because an ongoing scan slows a connect.
        service.bluetoothAdapter.cancelDiscovery();
        try {
            if (BluetoothService.debug) {
                Log.d("BluetoothService", "Bluetooth socket connect begin..");
            }
            socket.connect();
            if (BluetoothService.debug) {
                Log.d("BluetoothService", "Bluetooth socket connect finished..");
            }
            // Removing the timeout first stops ConnectTimeoutRunnable from failing a connection
            // that has just succeeded.
            BluetoothService.timeoutHandler.removeCallbacks(service.timeoutRunnable);
            if (BluetoothService.debug) {
                Log.d(BluetoothService.TEST_STR, "Timer stop");
            }

        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException e2) {
                Log.e("BluetoothService", "unable to close() " + socketType 
                        + " socket during connection failure", e2);
            }
            service.connectionFailed();
            return;
        }
        // This thread is done, so clear the reference to it
        synchronized (service) {
            // Cleared under the service lock before connected runs, because connected cancels any
            // non-null connectThread, and that would close this thread's newly connected socket.
            service.connectThread = null;
        }
        service.connected(socket, device, socketType);
    }

    @Override
    void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e("BluetoothService", 
                    "close() of connect " + socketType + "socket failed", e);
        }
    }
}
