/*
 * Runs when BluetoothService's 10-second connect timer expires: it removes any further pending
 * post of itself and calls connectionFailed, which reports the error and stops the service.
 */
package unnamed;

import android.util.Log;

final class ConnectTimeoutRunnable implements Runnable {

    private BluetoothService service;

    ConnectTimeoutRunnable(BluetoothService bluetoothService) {
        service = bluetoothService;
    }

    @Override
    public void run() {
        // The connection attempt did not finish within 10 seconds.
        BluetoothService.timeoutHandler.removeCallbacks(service.timeoutRunnable);
        service.connectionFailed();
        if (BluetoothService.debug) {
            Log.d(BluetoothService.TEST_STR, "Time out ");
        }
    }
}
