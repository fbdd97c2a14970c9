package unnamed;

import android.util.Log;

/**
 * Runs 3000 ms after NetworkService.connect. A connectThread other than the one that connect
 * started (null, or a later connect's) means this attempt already finished, through success, stop
 * or a newer connect.
 */
final class NetworkConnectTimeoutRunnable implements Runnable {
    private NetworkService service;

    private ConnectThreadBase thread;

    NetworkConnectTimeoutRunnable(NetworkService networkService) {
        service = networkService;
        thread = networkService.connectThread;
    }

    @Override
    public void run() {
        if (NetworkService.debug) {
            Log.d(NetworkService.TAG, "Handler Delay for 3000ms");
        }
        try {
            if (thread != service.connectThread) {
                return;
            }
            // The connect thread is still pending after the delay
            if (NetworkService.debug) {
                Log.d(NetworkService.TAG, " ConnectThread.isConnect="
                        + false);
            }
            if (NetworkService.debug) {
                Log.d(NetworkService.TAG, "NetworkService, Timeout exceeds 3000ms!");
            }
            // The attempt has not finished, so the state is reset and the failure is reported,
            // which also stops the service.
            service.setState(
                    ConnectionService.STATE_NONE);
            service.connectionFailed();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
