package unnamed;

import teltato.App.MainActivity;

/**
 * Sends a firmware file to the printer off the UI thread. MainActivity starts it from
 * onActivityResult after it has queued the firmware start message (Integer.MAX_VALUE - 2).
 */
public final class ConnectDelayTask implements Runnable {

	public ConnectDelayTask(MainActivity activity, String fileName) {
		this.fileName = fileName;
	}

	/**
	 * PrinterConnection sends the contents of a path ending in "bin" or "fls" (command 21). When
	 * the write is done PrinterHandler reports message 3 with arg1 21; a missing file gives message
	 * 13.
	 */
	@Override
	public final void run() {
		try {
			// The pause lets the UI show the progress bar before the transfer starts.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MainActivity.printer.printRawText(fileName);
	}

	private String fileName;

}
