/*
 * Receives check changes from a radio group on the connect-select screen; the given activity is
 * not stored and nothing happens.
 */
package unnamed;

import android.widget.RadioGroup;

import teltato.App.ConnectSelectActivity;

public final class CheckChangeListener implements RadioGroup.OnCheckedChangeListener {

    public CheckChangeListener(ConnectSelectActivity activity) {
    }

    @Override
    public final void onCheckedChanged(RadioGroup radiogroup, int i) {
    }
}
