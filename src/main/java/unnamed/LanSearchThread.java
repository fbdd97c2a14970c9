/*
 * Starts a timed reachability search for one host and port. Two HostProbeThreads try to connect,
 * while a third thread runs LanSearchFinishRunnable, which waits on the latch for up to timeout ms
 * and then posts the found hosts. run returns as soon as the three threads start; they share
 * foundHosts, which is guarded by its own monitor.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

public final class LanSearchThread extends Thread {

    static final String TAG = "abj";

    static final boolean debug = Printer.ready;

    HostProbeThread lanThread;

    HostProbeThread wlanThread;

    HashSet foundHosts;

    /**
     * Counts 2 because exactly two probes are started, and each counts down once when done.
     */
    final CountDownLatch latch = new CountDownLatch(2);

    final Handler handler;

    final int timeout;

    String host;

    int port;

    private Context context;

    WifiManager.MulticastLock multicastLock;

    public LanSearchThread(Context c, Handler h, String host, int port, int timeout) {
        this.context = c;
        this.handler = h;
        this.timeout = timeout;
        this.host = host;
        this.port = port;
        this.foundHosts = new HashSet();
    }

    @Override
    public void run() {
        // On SDK 10 and below a multicast lock is held; the finisher releases it under the same
        // check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("MulticastLock");
            multicastLock.acquire();
        }

        lanThread = new HostProbeThread(this, (WifiManager) context.getSystemService
                (Context.WIFI_SERVICE), true);
        lanThread.start();

        wlanThread = new HostProbeThread(this, (WifiManager) context.getSystemService
                (Context.WIFI_SERVICE), false);
        wlanThread.start();

        Thread receiveThread = new Thread(new LanSearchFinishRunnable(this));
        receiveThread.start();
    }
}
