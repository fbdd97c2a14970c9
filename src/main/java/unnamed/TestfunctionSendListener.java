/*
 * Sends a hand-typed hex command to the printer and logs it. The input is parsed into bytes first,
 * and any bad token shows a toast and returns before connecting, so nothing is sent. After
 * connecting, printer status decides the branch: on paper end, open cover or error it toasts and
 * calls cancelPrint. Otherwise it logs the command, sends the bytes, waits 100 ms, disconnects,
 * and posts a scroll of the log to its bottom.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import teltato.App.MainActivity;
import teltato.App.TestfunctionActivity;
import teltato.printer.R;

public final class TestfunctionSendListener implements View.OnClickListener {
	
	public TestfunctionSendListener(TestfunctionActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String commandEditStr = TestfunctionActivity.getCommandInput(activity).getText().toString();
		
		// Splitting on runs of spaces means each token becomes one byte, for example "1B  40" gives
		// two bytes.
		String[] commandStr = commandEditStr.trim().split(" +");
		
		byte[] commandHex = new byte[commandStr.length];
		for(int i=0;i<commandStr.length;i++){
			//single hex digit
			// Empty input leaves one empty token, which is an input error.
			if(commandStr[i].length() <= 1){
				// A one-char token is a single digit: with a digit value of 10 the byte is 10.
				// hexDigitValue returning -1 marks a bad char.
				int tmp = commandStr[i].isEmpty() ? -1 : TestfunctionActivity.hexDigitValue(commandStr[i].charAt(0));
				if(tmp == -1){
                    Toast.makeText(activity.getApplicationContext(), "input error:" + commandStr[i], Toast.LENGTH_SHORT).show();	
					return;
				}
				commandHex[i] = (byte)tmp;
			//16進表示の場合は、最後に0xを付けない　1B 02のみたいに表記。
			}else{
				
				// Only the first two chars are read, so a token like "1B7" is taken as 1B and the
				// rest is dropped.
				int tmp_h = TestfunctionActivity.hexDigitValue(commandStr[i].charAt(0));
				int tmp_l = TestfunctionActivity.hexDigitValue(commandStr[i].charAt(1));

				
				if(tmp_h == -1 || tmp_l == -1){
					 Toast.makeText(activity.getApplicationContext(), "input error:" + commandStr[i], Toast.LENGTH_SHORT).show();	
					 return;
				}
				// With digit values 1 and 11, (1 << 4) | 11 gives 27, the byte 0x1B.
				commandHex[i] = (byte)(tmp_h<<4 | tmp_l);
			}
		}

		MainActivity.printer.connectTcpWithRetry(Printer.tcpAddress, 9100, 10000);

		if(Printer.isStoppedByPaperEnd() || Printer.isCoverOpen() || Printer.hasError()){
			Toast.makeText(activity.getApplicationContext(), "Printer Errors", Toast.LENGTH_SHORT).show();
			MainActivity.printer.cancelPrint();
		}else{
			// Resetting the buffer makes each log entry hold only this command, e.g. "Cmd: "
			// followed by the hex string of the bytes.
			activity.logBuffer.setLength(0);
			activity.logBuffer.append("Cmd: ");
			activity.logBuffer.append(TestfunctionActivity.toHexString(commandHex));		
			TestfunctionActivity.appendLog(activity, activity.logBuffer.toString());
	
			Printer.commandBuffer = new byte[50];
			MainActivity.printer.sendBytes(commandHex, false);
	
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MainActivity.printer.disconnectTcp();
			
			// The scroll view is stored in the activity once, on the first send that finds it
			// unset.
			if(TestfunctionActivity.getLogScroll(activity) == null){
				TestfunctionActivity.setLogScroll(activity, (ScrollView)activity.findViewById(R.id.scrollView1));
			}
			
			ScrollView scrollView = (ScrollView)activity.findViewById(R.id.scrollView1);
			// Posting runs the scroll later on the view's thread, after this click handling has
			// finished.
			scrollView.post(new ScrollToBottomRunnable(this, scrollView));
		}	

	}

	private TestfunctionActivity activity;
}
