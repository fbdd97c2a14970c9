/*
 * Discovers printers on the local network by UDP broadcast, using two request/reply formats at
 * once, and reports the IPv4 addresses they announce. run starts two search threads, one per
 * format, each with its own socket bound to a fixed local port. Each thread keeps broadcasting its
 * request and adds the address found in each matching reply to one shared set. A watcher thread
 * waits until both search threads count down a shared latch or the timeout passes, then stops them
 * and posts the collected addresses to the handler.
 */
package teltato.printer.connectivity;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import teltato.printer.TeltaTo;
import teltato.printer.utility.Utility;

public final class UdpBroadcastThread extends Thread {

    // Debugging
    private static final String TAG = UdpBroadcastThread.class.getSimpleName();
    private static final boolean D = TeltaTo.D;

    private static final String WLAN_SEARCH_REQUEST = "__[I_F]__[PRT_REG]";
    private static final String WLAN_SEARCH_RESPONSE = "__[I_F]__[REG_RSP]";
    private static final String LAN_SEARCH_REQUEST = "FIND";
    private static final String LAN_SEARCH_RESPONSE = "IMIN";

    // Parameters of WLAN broadcast
    private static final int WLAN_LOCAL_PORT = 9000;
    private static final int WLAN_REMOTE_PORT = 3337;

    // Parameters of LAN broadcast
    private static final int LAN_LOCAL_PORT = 48780;
    private static final int LAN_REMOTE_PORT = 48781;

    /**
     * Count of two, one per search thread; each counts down when its receive loop ends, which lets
     * the watcher finish before the timeout.
     */
    private final CountDownLatch mCountDownLatch = new CountDownLatch(2);

    /**
     * Both are created in run and set to null by the watcher once it has stopped them.
     */
    private DatagramSocketThread mWlanDatagramSocketThread;
    private DatagramSocketThread mLanDatagramSocketThread;

    // The Handler that receives the search result
    private final Handler mHandler;

    private Context mContext;

    // Broadcast timeout
    private final int mTimeout;

    // Address set, shared by both search threads and the watcher; guarded by its own lock
    private final HashSet<String> mIpAdressSet;

    /**
     * Created and acquired only on SDK 10 or lower, and released by the watcher under the same
     * check.
     */
    private WifiManager.MulticastLock mMulticastLock;

    /**
     * timeout is in milliseconds and is used twice: as the watcher's wait on the latch and as each
     * socket's receive timeout.
     */
    public UdpBroadcastThread(Context context, Handler handler, int timeout) {
        mContext = context;
        mHandler = handler;
        mTimeout = timeout;
        mIpAdressSet = new HashSet<String>();
    }

    @Override
    public void run() {
        // The same version test guards the release in the watcher, so a lock is released only if
        // it was acquired.
        if (Build.VERSION.SDK_INT <= 10) {
            mMulticastLock = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).createMulticastLock("MulticastLock");
            mMulticastLock.acquire();
        }

        mWlanDatagramSocketThread = new DatagramSocketThread((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE), true);
        mWlanDatagramSocketThread.start();

        mLanDatagramSocketThread = new DatagramSocketThread((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE), false);
        mLanDatagramSocketThread.start();

        // run returns right after starting this watcher; the result reaches the caller only
        // through the handler message.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Returns after both countdowns or after mTimeout ms, whichever comes first;
                    // an interrupt is only printed and the shutdown below still runs.
                    mCountDownLatch.await(mTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The flags end the send and receive loops; interrupt also cuts short their 100 ms
                // sleeps.
                mWlanDatagramSocketThread.mStop = true;
                mLanDatagramSocketThread.mStop = true;
                mWlanDatagramSocketThread.interrupt();
                mWlanDatagramSocketThread = null;
                mLanDatagramSocketThread.interrupt();
                mLanDatagramSocketThread = null;

                // An empty result is turned into null, so the handler gets null rather than an
                // empty set when no printer answered. The handler gets a copy, because a receive
                // still blocked may add to the set later.
                HashSet<String> result;
                synchronized (mIpAdressSet) {
                    result = (mIpAdressSet.size() == 0) ? null : new HashSet<String>(mIpAdressSet);
                }

                if (Build.VERSION.SDK_INT <= 10) {
                    mMulticastLock.release();
                }

                mHandler.obtainMessage(TeltaTo.MESSAGE_NETWORK_DEVICE_SET, result).sendToTarget();
            }
        }).start();
    }

    /**
     * One search channel: a socket on a fixed local port that broadcasts one request string to one
     * remote port and parses the replies it receives.
     */
    private class DatagramSocketThread extends Thread {
        boolean mStop;

        final WifiManager mWifi;
        final int mLocalPort;
        final int mRemotePort;
        final String mSearchRequest;

        /**
         * true selects the WLAN ports and request, false the LAN ones; the thread name tells the
         * two apart in logs.
         */
        DatagramSocketThread(WifiManager wifi, boolean mConnectWlan) {
            if (mConnectWlan) {
                mLocalPort = WLAN_LOCAL_PORT;
                mRemotePort = WLAN_REMOTE_PORT;
                mSearchRequest = WLAN_SEARCH_REQUEST;
                setName("WLAN search thread");
            } else {
                mLocalPort = LAN_LOCAL_PORT;
                mRemotePort = LAN_REMOTE_PORT;
                mSearchRequest = LAN_SEARCH_REQUEST;
                setName("LAN search thread");
            }

            if (D)
                Log.i(TAG, getName() + " begins");

            mWifi = wifi;
        }

        @Override
        public void run() {
            DatagramSocket socket = null;
            try {
                // A receive that waits longer than mTimeout ms throws SocketTimeoutException,
                // which ends the listen loop.
                socket = new DatagramSocket(mLocalPort);
                socket.setBroadcast(true);
                socket.setSoTimeout(mTimeout);
            } catch (SocketException e1) {
                e1.printStackTrace();

                if (D)
                    Log.e(TAG, "Could not send discovery request", e1);

                if (socket != null) {
                    socket.close();
                }

                // On this early return the thread never reaches listenForResponses, so it does not
                // count down the latch and the watcher waits for the full timeout.
                return;
            }

            try {
                // Sending runs on its own thread, so this call returns at once and receiving
                // starts while requests keep going out on the same socket.
                sendDiscoveryRequest(socket);
                listenForResponses(socket);
            } catch (IOException e) {
                e.printStackTrace();

                if (D)
                    Log.e(TAG, "Could not send discovery request", e);
            }

            if (socket != null) {
                socket.close();
            }
        }

        private void sendDiscoveryRequest(final DatagramSocket socket) {
            new Thread(new Runnable() {
                public void run() {
                    // Repeats about every 100 ms until the watcher sets mStop; a failed send is
                    // only printed and the next round tries again.
                    while (!mStop) {
                        DatagramPacket packet;

                        if (D)
                            Log.d(TAG, "Sending data " + mSearchRequest);

                        try {
                            // Without DHCP info there is no subnet broadcast address; only
                            // 255.255.255.255 is used then.
                            InetAddress broadcast = getBroadcastAddress();
                            if (broadcast != null) {
                                packet = new DatagramPacket(mSearchRequest.getBytes(), mSearchRequest.getBytes().length, broadcast, mRemotePort);
                                socket.send(packet);
                            }

                            // Sent every round, whether or not the subnet broadcast above was
                            // sent.
                            packet = new DatagramPacket(mSearchRequest.getBytes(), mSearchRequest.getBytes().length, InetAddress.getByName("255.255.255.255"), mRemotePort);
                            socket.send(packet);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

        private InetAddress getBroadcastAddress() throws IOException {
            DhcpInfo dhcp = mWifi.getDhcpInfo();
            if (dhcp == null) {
                if (D)
                    Log.d(TAG, "Could not get dhcp info");
                return null;
            }

            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++) {
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            }
            return InetAddress.getByAddress(quads);
        }

        private void listenForResponses(DatagramSocket socket) throws IOException {
            long start = System.currentTimeMillis();
            // The buffer is reused for every packet, so only the first getLength() bytes of each
            // receive are copied and passed on.
            byte[] buf = new byte[1024];

            try {
                while (!mStop) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);

                    // Blocks for at most mTimeout ms; if no packet arrives in that time, the loop
                    // ends through the timeout catch.
                    socket.receive(packet);

                    if (D) {
                        String text = new String(packet.getData(), 0, packet.getLength());
                        Log.d(TAG, "Packet received after " + (System.currentTimeMillis() - start) + " " + text);
                        Log.d(TAG, Utility.toHexString(packet.getData(), 0, packet.getLength()));
                    }

                    // The sender address is used only for logging; the printer address is taken
                    // from the reply bytes.
                    parseResponse(Utility.copyOfRange(packet.getData(), 0, packet.getLength()), ((InetSocketAddress) packet.getSocketAddress()).getAddress());

                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();

                if (D) {
                    Log.d(TAG, "Receive timed out");
                }
                return;
            } finally {
                if (D)
                    Log.i(TAG, "CountDownLatch.countDown()");

                // Runs on every exit from the loop, including a receive timeout or any other
                // IOException.
                mCountDownLatch.countDown();
            }

            if (D)
                Log.i(TAG, "CountDownLatch.countDown()");

            mCountDownLatch.countDown();
        }

        /**
         * A reply that starts with neither response prefix is ignored, as is a reply too short to
         * hold its four address bytes.
         */
        private void parseResponse(byte[] responseBytes, InetAddress sender) throws IOException {
            String response = new String(responseBytes);

            if (D) {
                Log.d(TAG, "Receive \"" + response + "\" from " + sender);
            }

            if (response.startsWith(WLAN_SEARCH_RESPONSE)) {
                // The address is in bytes 24 to 27, so a reply must be at least 28 bytes long.
                if (responseBytes.length < 28) {
                    return;
                }

                StringBuffer buffer = new StringBuffer();
                for (int i = 24; i < 28; i++) {
                    buffer.append((int) responseBytes[i] & 0xFF);

                    if (i < 27) {
                        buffer.append('.');
                    }
                }

                // The set is shared with the other search thread and the watcher, so every access
                // locks it; a repeat address from later replies adds nothing.
                synchronized (mIpAdressSet) {
                    mIpAdressSet.add(buffer.toString());
                }
            } else if (response.startsWith(LAN_SEARCH_RESPONSE)) {
                // The LAN reply carries its address in bytes 10 to 13, so at least 14 bytes are
                // needed.
                if (responseBytes.length < 14) {
                    return;
                }

                StringBuffer buffer = new StringBuffer();
                for (int i = 10; i < 14; i++) {
                    buffer.append((int) responseBytes[i] & 0xFF);

                    if (i < 13) {
                        buffer.append('.');
                    }
                }

                synchronized (mIpAdressSet) {
                    mIpAdressSet.add(buffer.toString());
                }
            }
        }
    }
}
