/*
 * Runs as a scheduled check for its PrinterHandler. It first cancels that handler's pending
 * timeout task on the shared timeoutHandler. If the static printerSupported flag is false, it
 * clears checkPassed, disconnects the session and posts message 2 to the UI handler.
 */
package unnamed;

final class PrinterSupportCheck implements Runnable {
    private PrinterHandler owner;

    PrinterSupportCheck(PrinterHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void run() {
        PrinterHandler.timeoutHandler.removeCallbacks(this.owner.timeoutTask);
        PrinterHandler handler;
        if (!PrinterHandler.printerSupported) {
            boolean debug = Printer.ready;
            PrinterHandler.checkPassed = false;
            handler = this.owner;
            handler.session.disconnect();
            handler = this.owner;
            // The message carries the current processState as arg1 and the text length as arg2.
            handler.uiHandler.obtainMessage(2, handler.processState, "Printer not support!!".length(), "Printer not support!!").sendToTarget();
        }
    }
}
