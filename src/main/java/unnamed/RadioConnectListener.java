/*
 * Acts on the connect-select screen's button. It reads which radio button is checked, then either
 * starts a USB, Bluetooth or TCP connection on the shared MainActivity.printer or disconnects it.
 * It records the connection type in MainActivity.connectionType and closes the activity.
 * CodePageClickListener later reads that type to decide whether to reconnect over TCP.
 */
package unnamed;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import teltato.App.ConnectSelectActivity;
import teltato.App.MainActivity;
import teltato.printer.R;

public final class RadioConnectListener implements View.OnClickListener {
    private ConnectSelectActivity activity;

    public RadioConnectListener(ConnectSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is not used; the choice comes from the activity's RadioConn group. Type
        // codes written below: 0 for USB, 1 for Bluetooth, 2 for TCP.
        RadioGroup radiogroup = (RadioGroup) activity.findViewById(R.id.RadioConn);
        switch (radiogroup.getCheckedRadioButtonId()) {
            case R.id.radioUSB:
                MainActivity.printer.connectUsb();
                MainActivity.connectionType = 0;
                if (activity.autoConnect) {
                    Log.d("ConnecttSelect", "~~~~~~~~~~~Connect(1)");
                }
                break;
            case R.id.radioBluetooth:
                // Passes null rather than an address, unlike DeviceAddressListener, which passes
                // the chosen device's address.
                MainActivity.printer.connectBluetooth(null);
                MainActivity.connectionType = 1;
                if (activity.autoConnect) {
                    Log.d("ConnecttSelect", "~~~~~~~~~~~Connect(2)");
                }
                break;
            case R.id.radioWiFi:
                String addr;
                // allow the TCP connection on the UI thread
                if (Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                addr = activity.ipAddress.getText().toString();
                // When Printer already reports a connection, no TCP connect is attempted and
                // only a toast is shown.
                if (!Printer.isConnected()) {
                    Toast.makeText(activity.getApplicationContext(), "Try connect printer by TCPIP IP:" + addr, Toast.LENGTH_SHORT).show();
                    // connectNetwork keeps the address in Printer.tcpAddress, where the print
                    // buttons reconnect to it.
                    MainActivity.printer.connectNetwork(addr, 9100, 1000);
                    MainActivity.connectionType = 2;
                    if (activity.autoConnect) {
                        Log.d("ConnecttSelect", "~~~~~~~~~~~Connect(" + addr + ")");
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Printer is connected allready", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.radioDisconn:
                // connectionType keeps its previous value here, so after a TCP session a later
                // code page tap still takes the reconnect path.
                MainActivity.printer.disconnect();
                if (activity.autoConnect) {
                    Log.d("ConnecttSelect", "~~~~~~~~~Disconnect(4)");
                }
                break;
            default:
                break;
        }
        // Reached after every branch, including default and the already-connected TCP case, so the
        // screen always closes.
        activity.finish();
    }

}
