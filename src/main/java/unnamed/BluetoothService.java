/*
 * Bluetooth SPP transport built on ConnectionService. connect replaces any running threads with a
 * BluetoothConnectThread, moves to STATE_CONNECTING and arms a 10-second timeout on a fresh
 * Handler. The connect thread then calls back either connected or connectionFailed. connected
 * starts a BluetoothConnectedThread, reports the device name and moves to STATE_CONNECTED.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

public final class BluetoothService extends ConnectionService {

    static final boolean debug = Printer.ready;

    // For test.
    public static final String TEST_STR = "~~~TEST";

    /**
     * The standard Serial Port Profile UUID, used for both secure and insecure sockets.
     */
    static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");

    private static final String[] lenovoMacs = {"8C:DE:52", "74:F0:7D"};

    Runnable timeoutRunnable = new ConnectTimeoutRunnable(this);

    /**
     * Static and replaced by each connect; the connect thread and ConnectTimeoutRunnable both use
     * it to cancel the pending timeout.
     */
    static Handler timeoutHandler = null;

    final BluetoothAdapter bluetoothAdapter;

    public BluetoothService(Handler handler) {
        super(handler);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized void connect(BluetoothDevice device, boolean isInsecure) {
        if (debug) {
            Log.d("BluetoothService", "connect to: " + device);
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        connectThread = new BluetoothConnectThread(this, device, isInsecure);
        setState(STATE_CONNECTING);

        // Add timeout handler 
        timeoutHandler = new Handler();
        // new Handler() binds to the calling thread's Looper, so connect must run on a thread that
        // has one; the timeout fires 10000 ms later.
        timeoutHandler.postDelayed(timeoutRunnable, 1000 * 10);
        // Started once the timer exists, so a fast connect removes this timer, not a stale one.
        connectThread.start();
        if (debug) {
            Log.d(TEST_STR, "Timer start ");
        }
    }

    synchronized void connected(BluetoothSocket socket, BluetoothDevice device, 
            final String socketType) {
        if (debug) {
            Log.d("BluetoothService", "connected, Socket Type: " + socketType);
        }
        // If there is connectThread,stop it
        if (connectThread != null) {
            // BluetoothConnectThread nulls this field before calling here, so the connected socket
            // is not closed by this step.
            connectThread.cancel();
            connectThread = null;
        }

        // If there is connectedThread,stop it
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // Run connectedThread to manage the BluetoothSocket connected
        connectedThread = new BluetoothConnectedThread(this, 
                socket, socketType);
        connectedThread.start();

        // Add the name of connected device to UI
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        // Message 4 carries the device name under the key device_name and is sent before the
        // state-change message.
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }
}
