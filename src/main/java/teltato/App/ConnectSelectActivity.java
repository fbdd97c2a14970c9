/*
 * Sets up the connection chooser: a button, an IP text field and a radio group of connection
 * types. Listener objects built from this activity handle the button click and changes to the
 * radio selection.
 */
package teltato.App;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import unnamed.CheckChangeListener;
import unnamed.RadioConnectListener;

import teltato.printer.R;

public class ConnectSelectActivity extends Activity {

    /**
     * Public, as is autoConnect (true by default), so the listeners that receive this activity can
     * reach them.
     */
    public EditText ipAddress;
    public boolean autoConnect = true;

    private RadioGroup connRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_select);

        // Set connection button
        final Button button = (Button) findViewById(R.id.btnconnSet);
        final RadioConnectListener radioConnectListener = new RadioConnectListener(this);
        button.setOnClickListener(radioConnectListener);

        // IP Address editText
        ipAddress = (EditText) findViewById(R.id.editTextIP);
        ipAddress.clearFocus();

        // Set list of connection
        connRadioGroup = (RadioGroup) findViewById(R.id.RadioConn);
        final CheckChangeListener checkChangeListener = new CheckChangeListener(this);
        connRadioGroup.setOnCheckedChangeListener(checkChangeListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
