/*
 * Probes one TCP host for LanSearchThread by opening a socket to its host and port. A successful
 * connect adds the host to the shared foundHosts set. The socket is then closed and the latch
 * counted down, so the finisher can stop waiting. Two of these run per search with identical
 * targets and differ only in thread name.
 */
package unnamed;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

final class HostProbeThread extends Thread {

    private LanSearchThread owner;

    HostProbeThread(LanSearchThread owner, WifiManager wm, boolean isLAN) {
        super();
        this.owner = owner;

        if (isLAN) {
            this.setName("WLAN search thread");
        } else {
            this.setName("LAN search thread");
        }

        if (LanSearchThread.debug) {
            Log.i(LanSearchThread.TAG, getName() + " begins");
        }
    }

    @Override
    public void run() {
        Socket socket = null;
        try {
            if (LanSearchThread.debug) {
                Log.e(LanSearchThread.TAG, "Try connect to " + owner.host);
            }
            // The constructor blocks until the TCP connection succeeds or fails; a refused
            // connection throws ConnectException, which is a SocketException, so it ends in the
            // first catch.
            socket = new Socket(owner.host, owner.port);
            if (LanSearchThread.debug) {
                Log.e(LanSearchThread.TAG, owner.host + "is connected!");
            }

            // Both probes use the same host, and the set keeps it at most once. The finisher reads
            // the set under the same lock.
            synchronized (owner.foundHosts) {
                owner.foundHosts.add(owner.host);
            }

        } catch (SocketException e) {
            e.printStackTrace();
            if (LanSearchThread.debug) {
                Log.e(LanSearchThread.TAG, "Could not connect to " + owner.host);
            }
            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    if (LanSearchThread.debug) {
                        Log.e(LanSearchThread.TAG, "Socket cannot be closed! ");
                    }
                }
            }
            // Counting down here and at the end gives one count per probe on these paths; the
            // latch starts at 2 for the two probes.
            owner.latch.countDown();
            return;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != socket) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        owner.latch.countDown();
    }
}
