/*
 * Routes printer work from the application to a connection layer and a response handler. The
 * constructor builds a PrinterHandler and then a ConnectivityManager that is given that handler.
 * Connect, discovery and disconnect calls pass straight to the ConnectivityManager. The
 * executeCommand overloads write command bytes and record a process number on the handler with
 * setCurrentProcess. The class also keeps a cached code page, where -1 stands for none, and clears
 * it on either disconnect path.
 */
package teltato.printer.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

import teltato.printer.TeltaTo;
import teltato.printer.connectivity.ConnectivityManager;
import teltato.printer.utility.Command;
import teltato.printer.utility.Utility;

public final class ServiceManager {
    private static final String TAG = ServiceManager.class.getSimpleName();
    private static final boolean D = TeltaTo.D;

    /**
     * A Handler to received information between TeltaTo-Application and printer service.
     */
    private Handler mApplicationHandler;
    /**
     * Owns the transport used for connecting, discovering and writing. It is built after
     * mPrinterHandler because its constructor takes that handler.
     */
    private ConnectivityManager mConnectivityManager;
    /**
     * Its current process is set by each executeCommand overload, either before or after the
     * matching write.
     */
    private PrinterHandler mPrinterHandler;

    /**
     * Application's context
     */
    private Context mContext;

    private int mPrintDensity;

    private int mPrintSpeed;

    /**
     * -1 means no code page is known; disconnect and Tcp_disconnect put this value back.
     */
    private int mCodePage = -1;

    /**
     * Fixed at construction and only read back through the package-private getter.
     */
    private final int mPrinterObjectHashCode;

    public ServiceManager(final int printerObjectHashCode,
                          final Context ctx,
                          final Handler appHandler,
                          final Looper looper) {
        mContext = ctx;
        mApplicationHandler = appHandler;
        mPrinterObjectHashCode = printerObjectHashCode;

        // A null looper selects the PrinterHandler constructor without a looper; otherwise the
        // given looper is passed on.
        if (looper == null) {
            mPrinterHandler = new PrinterHandler(this,
                    mContext,
                    mApplicationHandler);
        } else {
            mPrinterHandler = new PrinterHandler(this,
                    mContext,
                    mApplicationHandler,
                    looper);
        }
        // Must follow the handler creation above, since mPrinterHandler is passed in here and
        // would still be null otherwise.
        mConnectivityManager = new ConnectivityManager(mContext,
                mPrinterHandler);
    }

    /*package*/ int getPrinterObjectHashCode() {
        return mPrinterObjectHashCode;
    }

    public void connect(final String macAddress, final boolean secure) {
        mConnectivityManager.connect(macAddress, secure);
    }

    public void connect(final String usbDeviceName, final int vendorId,
                        final int productId) {
        mConnectivityManager.connect(usbDeviceName, vendorId, productId);
    }

    public void connect(final UsbDevice usbDevice) {
        mConnectivityManager.connect(usbDevice);
    }

    public void connect() {
        mConnectivityManager.connect();
    }

    public void findUsbPrinters(){
        mConnectivityManager.findUsbPrinters();
    }
    public void findUsbPrintersBySerial(){
        mConnectivityManager.findUsbPrintersBySerial();
    }
    public void connectUsb(final String targetUsbSerial){
        mConnectivityManager.connectUsb(targetUsbSerial);
    }

    public String getUsbSerial(){
        return mConnectivityManager.getUsbSerial();
    }

    public void findNetworkPrinters(final String ipAddr,
                                    final int port, final int timeout) {
        mConnectivityManager.findNetworkPrinters(ipAddr, port, timeout);
    }

    public String getMacAddress() {
        return mConnectivityManager.getMacAddress();
    }

    /**
     * Resets in order: code page cache, handler state, then the link, and finally
     * PrinterHandler.ClearSecrete, so the next session starts with no cached code page.
     */
    public void disconnect() {
        mCodePage = -1;
        mPrinterHandler.initialize();
        mConnectivityManager.disconnect();
        PrinterHandler.ClearSecrete();
    }

    public void Tcp_connect(String ip, int port, int timeout) {
        mConnectivityManager.Tcp_connect(ip, port, timeout);
    }
    /**
     * Mirrors disconnect for the TCP path but does not call PrinterHandler.ClearSecrete.
     */
    public void Tcp_disconnect()
    {
        mCodePage = -1;
        mPrinterHandler.initialize();
        mConnectivityManager.Tcp_disconnect();
    }

    /**
     * After this both references are null, so any later call that delegates to them throws
     * NullPointerException. The object can't be reused.
     */
    public void shutDown() {
        disconnect();
        mConnectivityManager = null;
        mPrinterHandler = null;
    }

    public void findBluetoothPrinters() {
        mConnectivityManager.findBluetoothPrinters();
    }


    /**
     * return code page
     *
     * @return code page
     */
    public int getCodePage() {
        if (D) Log.i(TAG, "getCodePage(): " + mCodePage);
        return mCodePage;
    }

    /**
     * Set Code Page
     *
     * @param codePage code page
     */
    public void setCodePage(final int codePage) {
        if (D) Log.i(TAG, "setCodePage(" + mCodePage);
        // Stores any int unchecked. The log line prints the value held before the assignment.
        mCodePage = codePage;
    }

    /**
     * Execute command specified by byte array
     *
     * @param out      data to be sent
     * @param response Wait for response or not
     */
    public void executeCommand(final byte[] out, final boolean response) {
        if (D) Log.i("executeCommand", "out=" + Utility.toHexString(out) + ",response=" + response);
        // A null array is ignored: nothing is written and the current process stays the same.
        if (out != null) {
            // Arrays.equals compares content, so a copy of Command.INITIALIZATION also resets the
            // process to 0. With response true the process then becomes 1 after the write, so it
            // ends at 1.
            if (Arrays.equals(out, Command.INITIALIZATION)) {
                mPrinterHandler.setCurrentProcess(0);
            }
            mConnectivityManager.write(out);
            // Set waiting for responding
            if (response) {
                mPrinterHandler
                        .setCurrentProcess(1);
            }
        }
    }

    public void executeCommand(final int process, final byte[] out) {
        if (D) Log.i("executeCommand", "out=" + Utility.toHexString(out) + ",process=" + process);
        // Only ids 9, 19, 20, 22, 45 and 90 do anything. Each sets the process before writing. Any
        // other id, for example 10, writes nothing and leaves the current process unchanged.
        switch (process) {
            case 9:
                mPrinterHandler.setCurrentProcess(process);
                mConnectivityManager.write(out);
                break;
            case 19:
                mPrinterHandler.setCurrentProcess(process);
                mConnectivityManager.write(out);
                break;
            case 20:
                mPrinterHandler.setCurrentProcess(process);
                mConnectivityManager.write(out);
                break;
            case 22:
                mPrinterHandler.setCurrentProcess(process);
                mConnectivityManager.write(out);
                break;
            case 45:
                mPrinterHandler.setCurrentProcess(process);
                mConnectivityManager.write(out);
                break;
            case 90:
                mPrinterHandler.setCurrentProcess(process);
                mConnectivityManager.write(out);
                break;
        }

    }

    public void executeCommand(final int process, final int param) {
        if (D) Log.i("executeCommand", "param=" + param + ",process=" + process);
        ByteBuffer buf = null;
        // A process id with no case here writes nothing; param is used only by cases 32 and 5.
        switch (process) {

            case 32:
                // param 0 sends KICKOUT_DRAWER1 and any other value sends KICKOUT_DRAWER2. This
                // case never calls setCurrentProcess. array() returns the whole backing array
                // whatever the buffer position is.
                buf = ByteBuffer.allocate(Command.KICKOUT_DRAWER1.length);
                if (param == 0) buf.put(Command.KICKOUT_DRAWER1);
                else buf.put(Command.KICKOUT_DRAWER2);
                mConnectivityManager.write(buf.array());
                break;
            case 5:
                // Unknown ids fall back to a zero-filled request
                buf = ByteBuffer.allocate(Command.PRINTER_ID_MODEL_ID.length);
                // Maps param to a fixed request: 1, 2 and 3 give model, type and feature ids, and
                // 65 to 69 give firmware version, manufacturer, printer model, serial and code
                // page. For example, param 65 wraps PRINTER_ID_FIRMWARE_VERSION, and array() then
                // returns that same array.
                switch (param) {
                    case 1:
                        buf = ByteBuffer.wrap(Command.PRINTER_ID_MODEL_ID);
                        break;
                    case 2:
                        buf = ByteBuffer.wrap(Command.PRINTER_ID_TYPE_ID);
                        break;
                    case 3:
                        buf = ByteBuffer.wrap(Command.PRINTER_ID_FEATURE_ID);
                        break;
                    case 65:
                        buf = ByteBuffer.wrap(Command.PRINTER_ID_FIRMWARE_VERSION);
                        break;
                    case 66:
                        buf = ByteBuffer.wrap(Command.PRINTER_ID_MANUFACTURER);
                        break;
                    case 67:
                        buf = ByteBuffer.wrap(Command.PRINTER_ID_PRINTER_MODEL);
                        break;
                    case 68:
                        buf = ByteBuffer.wrap(Command.PRINTER_ID_PRODUCT_SERIAL);
                        break;
                    case 69:
                        buf = ByteBuffer.wrap(Command.PRINTER_ID_CODE_PAGE);
                        break;
                }
                // The process is set to 5 even when param matched nothing and the zero-filled
                // buffer is sent.
                mPrinterHandler.setCurrentProcess(process);
                mConnectivityManager.write(buf.array());
                break;
            // Cases 39 to 46 ignore param. Each records its own id as the process and then writes
            // one fixed command. Id 45 is also accepted by the overload taking caller-supplied
            // bytes.
            case 39:
                mPrinterHandler
                        .setCurrentProcess(process);
                mConnectivityManager
                        .write(Command.REAL_TIME_PAPER_STATUS);
                break;
            case 40:
                mPrinterHandler
                        .setCurrentProcess(process);
                mConnectivityManager
                        .write(Command.REAL_TIME_OFF_LINE_STATUS);
                break;
            case 41:
                mPrinterHandler
                        .setCurrentProcess(process);
                mConnectivityManager
                        .write(Command.REAL_TIME_ERROR_STATUS);
                break;
            case 42:
                mPrinterHandler
                        .setCurrentProcess(process);
                mConnectivityManager
                        .write(Command.REAL_TIME_PAPER_ROLL_SENSOR_STATUS);
                break;
            case 43:
                mPrinterHandler
                        .setCurrentProcess(process);
                mConnectivityManager
                        .write(Command.REAL_TIME_KIOSK_STATUS);
                break;
            case 44:
                mPrinterHandler
                        .setCurrentProcess(process);
                mConnectivityManager.write(Command.GET_PRINTER_MAXWIDTH);
                break;
            case 45:
                mPrinterHandler
                        .setCurrentProcess(process);
                mConnectivityManager.write(Command.GET_CODE_PAGE);
                break;
            case 46:
                mPrinterHandler
                        .setCurrentProcess(process);
                mConnectivityManager.write(Command.GET_CHARSET);
                break;
        }
    }
}
