/*
 * Shared base for the transports. It owns the state (none, connecting, connected), the connect and
 * connected threads, and the Handler that receives every event. Subclasses start threads in their
 * connect methods. Those threads call connectionFailed or connectionLost, which post message 17
 * and then call stop; stop cancels both threads and returns to STATE_NONE.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

public abstract class ConnectionService {    
    
    public static final int STATE_NONE = 0;  
    public static final int STATE_CONNECTING = 1; 
    public static final int STATE_CONNECTED = 2; 
    private static final String logTag = "abp";

    private static boolean debug = Printer.ready;

    protected final Handler handler; 

    
    protected ConnectThreadBase connectThread;

    protected ConnectedThreadBase connectedThread;

   
    private int state;

    ConnectionService(Handler h) {
        state = STATE_NONE;
        handler = h;
    }


    /**
     * Posts message 1 with the new state as arg1 only on a real change, so repeated stop calls
     * send one STATE_NONE message.
     */
    protected synchronized void setState(int newState) {

        if (debug) {
            Log.d(logTag, "setState() " + state + " -> " + newState);
        }
        if (state != newState) {
            state = newState;

            handler.obtainMessage(1, newState, -1).sendToTarget();
        }
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void stop() {
        if (debug) {
            Log.d(logTag, "stop");
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        setState(STATE_NONE);
    }

   
    /**
     * Holds the service lock for the whole write, so connect, stop and state changes wait until it
     * returns, including any pauses between chunks.
     */
    final void write(byte buffer[]) {
        synchronized (this) {
            if (connectedThread == null) {
                if (debug) {
                    Log.w(logTag, "~~~null mConnectedThread");
                }
                return;
            }
            ConnectedThreadBase r = connectedThread;
            try {
                r.write(buffer);
            } catch (RuntimeException e) {
                if (debug) {
                    Log.w(logTag, "~~~null Write", e);
                }
            }
        }
    }

    protected final void connectionFailed() {
        String reason = "Unable to connect device";

        // Message 17 carries code 5 as arg1, the reason's length as arg2 and the reason text as
        // obj; connectionLost uses code 6.
        handler.obtainMessage(17, 
                5, reason.length(), 
                reason).sendToTarget();

        stop();
    }

    protected final void connectionLost() {
        String reason = "Device connection was lost";

        handler.obtainMessage(17, 
                6, reason.length(), 
                reason).sendToTarget();

        stop();
    }

    /**
     * Unlike stop, this leaves connectedThread referenced and does not change state.
     */
    public synchronized void cancel() {
        if (debug) {
            Log.d(logTag, "stop");
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
        }
    }
}
