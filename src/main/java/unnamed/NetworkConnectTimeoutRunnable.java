package unnamed;

import android.util.Log;

/**
 * Runs 3000 ms after NetworkService.connect. A null connectThread means the attempt already
 * finished, through success or stop.
 */
final class NetworkConnectTimeoutRunnable implements Runnable {
    private NetworkService service;

    NetworkConnectTimeoutRunnable(NetworkService networkService) {
        service = networkService;
    }

    @Override
    public void run() {
        if (NetworkService.debug) {
            Log.d(NetworkService.TAG, "Handler Delay for 3000ms");
        }
        try {
            if (null == service.connectThread) {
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
            service.setState2(
                    ConnectionService.STATE_NONE);
            service.connectionFailed();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
