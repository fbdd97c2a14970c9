/*
 * Routes outgoing bytes to whichever transport state names; callers set the public service fields
 * and state.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

public final class ConnectionManager {

    public static final boolean debug = Printer.ready;

    public ConnectionState state;

    public Handler handler;

    public Context context;

    public BluetoothAdapter bluetoothAdapter = null;
    public BluetoothService bluetoothService = null;
    public NetworkService networkService = null;
    public UsbService usbService = null;

    public LanSearchThread lanSearch;

    /**
     * Starts in CONNECT_NONE, so writes are dropped until a caller picks a transport.
     */
    public ConnectionManager(Context c, PrinterHandler h) {

        context = c;
        handler = h;
        state = ConnectionState.CONNECT_NONE;

    }

    /**
     * With debug on, the hex dump is logged in pieces of 4096 characters; for example, 10000 hex
     * characters log as 4096, 4096 and 1808.
     */
    public void write(byte[] out) {

        if (debug) {
            Log.d("ConnectivityManager", "[" + out.length + "] write(");
            String hex = ByteUtils.toHex(out);
            for (int i = 0; i < hex.length(); i += 4096) {
                int end = (i + 4096 < hex.length()) ? i + 4096 : hex.length();
                Log.d("ConnectivityManager", hex.substring(i, end));
            }
            Log.d("ConnectivityManager", ")");
        }

        if (out != null) {
            // The service field that matches state must be non-null before state is set;
            // CONNECT_NONE drops the data.
            switch (state) {
            case CONNECT_BLUETOOTH:
                bluetoothService.write(out);
                break;

            case CONNECT_NETWORK:
                networkService.write(out);
                break;

            case CONNECT_USB:
                usbService.write(out);
                break;
            default:
                break;
            }
        }
    }
}
