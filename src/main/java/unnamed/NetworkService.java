package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.Socket;

/**
 * TCP transport. Each connect also arms a 3000 ms check that fails the attempt if its
 * connectThread is still set by then.
 */
public final class NetworkService extends ConnectionService {

    static final String TAG = "abs";

    static final boolean debug = Printer.ready;

    public NetworkService(Handler handler) {
        super(handler);
    }

    /**
     * timeout is the socket connect timeout in ms. The 3000 ms check runs whatever its value is.
     */
    public void connect(String host, int port, int timeout) {

        // If there is connectThread,stop it
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // If there is connectedThread,stop it
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (debug) {
            Log.d(TAG, "connect to: " + host);
        }
        // Start the thread to connect with the given device
        connectThread = new NetworkConnectThread(this, host, port, timeout);
        connectThread.setName("NetworkService.ConnectThread");
        connectThread.start();
        // new Handler() binds to the calling thread's Looper, so connect must run on a thread that
        // has one; the check runs on that thread.
        Handler hander = new Handler();
        hander.postDelayed(new NetworkConnectTimeoutRunnable(this), 3000);

    }

    /**
     * Called from the connect thread after it cleared connectThread, so the cancel below cannot
     * close the socket being handed over.
     */
    final void connected(Socket socket) {
        if (debug) {
            Log.d(TAG, "connected: " + socket);
        }
        // If there is connectThread,stop it
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // If there is connectedThread,stop it
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // Run connectedThread to manage the connected socket
        connectedThread = new SocketConnectedThread(this, socket);
        connectedThread.setName("NetworkService.ConnectedThread");
        connectedThread.start();

        // Add the name of connected device to UI
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        // InetAddress.toString gives "name/address", with the name part empty when it was not
        // resolved.
        bundle.putString("device_name", socket.
                getInetAddress().toString());
        msg.setData(bundle);
        handler.sendMessage(msg);
        // While Printer.stateSuppressed is true, the state stays as it was and no state
        // message is sent.
        if (!Printer.stateSuppressed) {
            setState(STATE_CONNECTED);
        }

    }
}
