/*
 * Opens a TCP connection for NetworkService on a worker thread. The socket is created unconnected
 * in the constructor, so cancel can close it while run is still blocked in connect. On success,
 * run clears Printer.aborted, clears service.connectThread and calls service.connected. On
 * failure, it closes the socket and calls service.connectionFailed.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class NetworkConnectThread extends ConnectThreadBase {

    private final String host;

    private final int port;

    private NetworkService service;

    private final Socket socket;

    private int timeout;

    private boolean isConnected = false;

    NetworkConnectThread(NetworkService ser, String host, int port, int timeout) {
        super(ser);
        service = ser;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        socket = new Socket();
    }

    public void run() {
        if (NetworkService.debug) {
            Log.i(NetworkService.TAG, "BEGIN mConnectThread");
        }
        this.setName("ConnectThread" + this.host);
        if (NetworkService.debug) {
            Log.d(NetworkService.TAG, "**NetworkService.isConnect=" + isConnected);
        }
        try {

            InetSocketAddress address = new InetSocketAddress(this.host, port);
            // Waits at most timeout milliseconds; a timeout of 0 waits without limit, as
            // java.net.Socket defines.
            socket.connect(address, this.timeout);
            isConnected = true;
            Printer.aborted = false;
            if (NetworkService.debug) {
                Log.d(NetworkService.TAG, "**NetworkService.isConnect=" + isConnected);
            }
        } catch (IOException e) {
            try {
                e.printStackTrace();
                socket.close();
                isConnected = false;
            } catch (IOException e2) {
                Log.e(NetworkService.TAG, "unable to close() " + socket.getInetAddress()
                        + " socket during connection failure", e2);
            }
            service.connectionFailed();
            return;
        }
        synchronized (service) {
            // Clearing this before connected matters for two reasons: connected cancels a non-null
            // connectThread, which would close this socket, and NetworkConnectTimeoutRunnable
            // treats a changed connectThread as a finished attempt.
            service.connectThread = null;
        }
        service.connected(socket);
    }

    public void cancel() {

        try {
            socket.close();
        } catch (IOException e) {
            Log.e(NetworkService.TAG,
                    "close() of connect " + socket.getInetAddress() + "socket failed", e);
        }
    }

}
