/*
 * Opens printer connections over Bluetooth, TCP or USB and turns print requests into printer
 * command bytes. The connection methods work on the ConnectionManager inside the static
 * PrinterConnection session and report discovery results and failures as messages on its Handler.
 * The print methods build byte arrays from CommandCodes constants, the text, barcode and bitmap
 * encoders, and little-endian size fields, then pass them to session.sendBytes or
 * session.sendCommand. Nearly every print method first asks PrinterHandler.isCheckPassed() and
 * silently does nothing when it returns false, so a connection must be made and pass that check
 * before any output happens. Shared state lives in static fields: connection type, code page,
 * status bits and the session itself.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Per-instance state is only the Handler used for error messages and the label-mode flag.
 * Everything else, including the connection, is static and therefore shared by every Printer
 * object in the process.
 */
public final class Printer {
    /**
     * paperWidth is read only by printTextAsImage, which falls back to 408 when it is negative;
     * the bitmap methods take their width limit from PrinterConnection.getPaperWidth() instead.
     * codePage is written by setCodePage and read by printText, while printEncodedText asks the
     * session for its own code page.
     */
    public static int paperWidth = 576, codePage;
    /**
     * Thirty-two flags indexed by StatusBit ordinals. The status getters near the end of the class
     * read them, and no method in this class writes them.
     */
    public static BitSet statusBits = new BitSet(32);
    /**
     * 0 after the USB methods, 1 after queryBondedDevices, 2 after connectTcpAsync.
     * connectTcpWithRetry and disconnectTcp act only when it is 2, and connectBluetooth and
     * connectNetwork leave it unchanged.
     */
    public static byte connectionType;
    /**
     * Assigned by connectNetwork from its ip argument.
     */
    public static String tcpAddress;
    /**
     * aborted is the loop condition of connectTcpWithRetry, which keeps reconnecting while it
     * stays true. stateSuppressed is cleared by connectNetwork and set to the check result at the
     * start of connectTcpWithRetry.
     */
    public static boolean ready, aborted, busy, stateSuppressed;
    public static int characterSet;
    public static byte[] commandBuffer;
    /**
     * Static, yet replaced by every constructor call, so building a second Printer switches all
     * existing instances and all static methods over to the new connection and its handler.
     */
    private static PrinterConnection session;
    /**
     * Read through getLogBuffer; it must be assigned before that call, because getLogBuffer
     * dereferences it directly.
     */
    public static StringHolder sharedLog;
    /**
     * Receives messages 13, 14 and 15 from the print methods, each with this object's hashCode as
     * obj, so a listener can tell which Printer reported the failure.
     */
    private Handler handler;

    /**
     * Gates setLabelGeometry, setJustification and setAlignPosition, and decides whether
     * printQrCode adds an alignment prefix. It only records which label method was called last;
     * the printer's own mode is not read back.
     */
    private boolean labelMode;

    /**
     * Returns the shared buffer itself, so text appended by the caller is visible to every other
     * reader of sharedLog.
     */
    public static StringBuffer getLogBuffer() {
        return sharedLog.buffer;
    }

    /**
     * The Handler is kept for this instance's error messages and also given to the new
     * PrinterConnection, together with this object's hashCode as its identifier. The Looper
     * argument is not stored.
     */
    public Printer(Context ctx, Handler h, Looper l) {

        handler = h;
        session = new PrinterConnection(hashCode(), ctx, handler, null);
    }

    /**
     * Reports the paired Bluetooth devices through the manager's Handler instead of returning
     * them. A missing adapter or a disabled radio each produce a message 17 with a code in arg1,
     * the text's length in arg2 and the text as obj.
     */
    public final void queryBondedDevices() {
        ConnectionManager manager = session.manager;
        manager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (manager.bluetoothAdapter == null) {
            manager.handler.obtainMessage(17, 3, "Bluetooth is not available".length(), "Bluetooth is not available").sendToTarget();
        } else if (!manager.bluetoothAdapter.isEnabled()) {
            manager.handler.obtainMessage(17, 2, "Requested that Bluetooth be enabled".length(),
                    "Requested that Bluetooth be enabled").sendToTarget();
        } else {
            Set<BluetoothDevice> bondedDevices = manager.bluetoothAdapter.getBondedDevices();
            HashSet<BluetoothDevice> devices = new HashSet<>();
            // Bonded devices are copied into a new HashSet, so the set the listener receives is
            // not the adapter's own.
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    device.getAddress();
                    devices.add(device);
                }
            }
            // A listener receives message 7 either with the set or with null, so null means no
            // device is paired, while an absent or disabled adapter yields message 17 instead.
            if (devices.size() > 0) {
                manager.handler.obtainMessage(7, devices).sendToTarget();
            } else {
                manager.handler.obtainMessage(7, null).sendToTarget();
            }
        }
        // Set on every path, including the ones where Bluetooth is missing or disabled.
        connectionType = 1;
    }

    /**
     * Starts a Bluetooth connection through the manager's BluetoothService, creating it on first
     * use. With no adapter, message 17 is posted; with the radio off, the call returns without any
     * message.
     */
    public final void connectBluetooth(String address) {
        ConnectionManager manager = session.manager;
        if (ConnectionManager.debug) {
            Log.d("ConnectivityManager", "++ CONNECT (BLUETOOTH) ++");
        }
        manager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (manager.bluetoothAdapter == null) {
            manager.handler.obtainMessage(17, 3, "Bluetooth is not available".length(), "Bluetooth is not available").sendToTarget();
            return;
        }
        if (manager.bluetoothAdapter.isEnabled()) {
            if (manager.bluetoothService == null) {
                manager.bluetoothService = new BluetoothService(manager.handler);
            }
            // A connection is attempted only while the service reports STATE_NONE; a call made
            // while it is connecting or connected does nothing and reports nothing.
            if (manager.bluetoothService != null && manager.bluetoothService.getState() == ConnectionService.STATE_NONE) {
                manager.state = ConnectionState.CONNECT_BLUETOOTH;
                // Whichever device the bonded set's iterator yields first is used. When nothing is
                // paired, the method returns without connecting or posting a message.
                if (address == null) {
                    // No address given: use the first bonded device
                    Set<BluetoothDevice> bondedDevices = manager.bluetoothAdapter.getBondedDevices();
                    if (bondedDevices.size() > 0) {
                        Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
                        if (iterator.hasNext()) {
                            BluetoothDevice device = iterator.next();
                            device.getAddress();
                            manager.bluetoothService.connect(device, false);
                        }
                    }
                    return;
                }
                // The address is uppercased with the default locale before lookup; getRemoteDevice
                // throws IllegalArgumentException for a string that is not a valid Bluetooth
                // address, and this method does not catch it.
                BluetoothDevice remoteDevice = manager.bluetoothAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
                remoteDevice.getAddress();
                manager.bluetoothService.connect(remoteDevice, false);
            }
        }
    }

    /**
     * Any earlier network service is stopped and discarded, so at most one exists per manager.
     * The address is kept in tcpAddress, where the reconnects read it.
     */
    public final void connectNetwork(String ip, int port, int timeout) {
        // connectionType is left unchanged, so connectTcpWithRetry and disconnectTcp ignore a
        // connection opened here unless connectTcpAsync set the type to 2 earlier. The timeout is
        // forwarded as given, unlike the fixed 50 used by the retry loop.
        ConnectionManager manager = session.manager;
        if (ConnectionManager.debug) {
            Log.d("ConnectivityManager", "++ CONNECT (Network) ++");
        }
        if (manager.networkService != null) {
            manager.networkService.stop();
            manager.networkService = null;
        }
        manager.networkService = new NetworkService(manager.handler);
        tcpAddress = ip;
        stateSuppressed = false;
        if (manager.networkService.getState() == ConnectionService.STATE_NONE) {
            manager.state = ConnectionState.CONNECT_NETWORK;
            manager.networkService.connect(ip, port, timeout);
        }
    }

    /**
     * Connects to a USB printer chosen by the UsbService itself, since null is passed for both the
     * device and the last argument.
     */
    public final void connectUsb() {
        ConnectionManager manager = session.manager;
        if (ConnectionManager.debug) {
            Log.d("ConnectivityManager", "++ CONNECT (USB) ++");
        }
        // The android.hardware.usb host API exists from API level 12, so older systems skip the
        // connect; connectionType becomes 0 on either path.
        if (Build.VERSION.SDK_INT >= 12) {
            if (manager.usbService == null) {
                manager.usbService = new UsbService(manager.handler);
            }
            if (manager.usbService != null) {
                manager.state = ConnectionState.CONNECT_USB;
                manager.usbService.connect((UsbManager) manager.context.getSystemService("usb"), null, null);
            }
        }
        connectionType = 0;
    }

    /**
     * Reconnects while aborted stays true, at most 0xC8 (200) times with a 50 ms pause each, so
     * roughly 10 seconds plus connect time. Returns false once the attempts run out. An interrupt
     * is only logged and the loop continues. A printer that has passed the check gets no state
     * change on the new socket, so the connect handshake does not start again.
     */
    public final boolean connectTcpWithRetry(String address, int port, int timeout) {
        if (connectionType != 2) return true;
        // Recorded once, before the first attempt, so every retry in this call shares the same
        // choice about the connect handshake.
        stateSuppressed = PrinterHandler.isCheckPassed();

        // Counts down from 200 and is tested before the decrement, so exactly 200 attempts run
        // before false is returned.
        int retryc = 0x00c8;
        do {
            if (retryc-- == 0) return false;
            ConnectionManager manager = session.manager;
            if (ConnectionManager.debug) {
                Log.d("ConnectivityManager", "++ Tcp CONNECT (Network) ++");
            }
            // Each attempt discards the previous service with cancel() rather than stop(), as
            // connectNetwork does, and builds a new one, so only the latest attempt's socket stays
            // alive.
            if (manager.networkService != null) {
                manager.networkService.cancel();
                manager.networkService = null;
            }
            manager.networkService = new NetworkService(manager.handler);
            if (manager.networkService.getState() == ConnectionService.STATE_NONE) {
                manager.state = ConnectionState.CONNECT_NETWORK;
                // The caller's timeout is not used here: each attempt connects with a fixed 50,
                // matching the 50 ms pause below.
                manager.networkService.connect(address, port, 50);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        } while (aborted);
        return true;
    }

    /**
     * The code page and the reply state are reset before the socket closes, so a pending reply
     * is dropped rather than parsed. The 100 ms sleep blocks the caller while the close completes.
     */
    public static void disconnectTcp() {
        // Acts only on a connection started through connectTcpAsync, where connectionType is 2;
        // for other transports it returns at once.
        if (connectionType != 2) return;
        session.codePage = -1;
        session.printerHandler.reset();
        ConnectionManager manager = session.manager;
        if (manager.networkService != null) {
            manager.networkService.cancel();
        }
        if (ConnectionManager.debug) {
            Log.d("ConnectivityManager", "-- TCP DISCONNECT --");
        }
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as connectUsb except that the caller picks the device, typically one of the values
     * reported by findUsbPrintersBySerial.
     */
    public final void connectUsbDevice(UsbDevice usbDevice) {
        ConnectionManager manager = session.manager;
        if (ConnectionManager.debug) {
            Log.d("ConnectivityManager", "++ CONNECT (USB) ++");
        }
        if (Build.VERSION.SDK_INT >= 12) {
            if (manager.usbService == null) {
                manager.usbService = new UsbService(manager.handler);
            }
            if (manager.usbService != null) {
                manager.state = ConnectionState.CONNECT_USB;
                manager.usbService.connect((UsbManager) manager.context.getSystemService("usb"), usbDevice, null);
            }
        }
        connectionType = 0;
    }

    /**
     * Scans every attached USB device and reports the printers as message 11, with obj holding a
     * map from serial string to UsbDevice. Each device is opened briefly to read its serial and
     * closed again before the message is sent.
     */
    public final void findUsbPrintersBySerial() {
        ConnectionManager manager = session.manager;
        if (ConnectionManager.debug) {
            Log.d("ConnectivityManager", "findUsbPrintersBySerial()");
        }
        UsbManager usbManager = (UsbManager) manager.context.getSystemService("usb");
        LinkedHashMap<String, UsbDevice> printers = new LinkedHashMap<>();
        Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            int interfaceCount = device.getInterfaceCount();
            // Every interface of a device is tested, so a device with two matching interfaces is
            // opened twice and stored twice under the same key.
            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (ConnectionManager.debug) {
                    Log.d("ConnectivityManager", "======================usb==================");
                    Log.d("ConnectivityManager", "UsbInterfaceClass: " + usbInterface.getInterfaceClass());
                    Log.d("ConnectivityManager", "intf.getInterfaceSubclass: " + usbInterface.getInterfaceSubclass());
                    Log.d("ConnectivityManager", "intf.getInterfaceProtocol: " + usbInterface.getInterfaceProtocol());
                }
                // CDC data interface (class 10, subclass 0, protocol 0)
                if (usbInterface.getInterfaceClass() == 10 && usbInterface.getInterfaceSubclass() == 0 && usbInterface.getInterfaceProtocol() == 0) {
                    // These two lines log whether or not debug logging is on; the permission
                    // result does not change the flow, because openDevice below decides.
                    if (usbManager.hasPermission(device)) {
                        Log.d("ConnectivityManager", "has Permission on device: " + device.getDeviceName());
                    } else {
                        Log.d("ConnectivityManager", "has no Permission on device: " + device.getDeviceName());
                    }
                    // UsbManager.openDevice returns null when the app lacks permission for the
                    // device, and such a device is left out of the map with no message of its own.
                    UsbDeviceConnection connection = usbManager.openDevice(device);
                    if (ConnectionManager.debug) {
                        Log.d("ConnectivityManager", "UsbDeviceConnection: " + connection);
                    }
                    if (connection != null) {
                        String serial = connection.getSerial();
                        if (ConnectionManager.debug) {
                            Log.d("ConnectivityManager", "getSerial: " + serial);
                        }
                        // Devices without a readable serial are keyed by "WP" followed by their
                        // device name, for example "WP/dev/bus/usb/001/002", which stays unique
                        // per attached device.
                        if (serial == null) {
                            serial = "WP" + device.getDeviceName();
                        }
                        // A duplicate serial keeps its first insertion position in the
                        // LinkedHashMap but takes the latest device as its value.
                        printers.put(serial, device);
                        connection.close();
                    }
                }
            }
        }
        // An empty scan is reported as null rather than an empty map, so the listener must test
        // for null.
        LinkedHashMap<String, UsbDevice> result = printers.size() == 0 ? null : printers;
        manager.handler.obtainMessage(11, result).sendToTarget();
        connectionType = 0;
    }

    /**
     * Replaces any running LAN search thread with a new one; the old thread is only interrupted,
     * not joined, so the two may briefly overlap.
     */
    public final void connectTcpAsync(String address, int port, int timeout) {
        ConnectionManager manager = session.manager;
        if (manager.lanSearch != null) {
            manager.lanSearch.interrupt();
            manager.lanSearch = null;
        }
        (manager.lanSearch = new LanSearchThread(manager.context, manager.handler, address, port, timeout)).start();
        // Type 2 is what enables connectTcpWithRetry and disconnectTcp for this connection.
        connectionType = 2;
    }

    public final void disconnect() {
        session.disconnect();
    }

    /**
     * Stops every transport service of the manager, closing its sockets and USB connection.
     */
    public final void release() {
        ConnectionManager manager = session.manager;
        if (manager.bluetoothService != null) {
            manager.bluetoothService.stop();
        }
        if (manager.networkService != null) {
            manager.networkService.stop();
        }
        if (manager.usbService != null) {
            manager.usbService.stop();
        }
    }

    /**
     * Sends without the isCheckPassed gate, so it also works before the check has passed. The
     * buffer is sized 6 regardless of STATUS_REQUEST's length; the whole array is sent, so a
     * shorter constant leaves trailing zero bytes and a longer one throws BufferOverflowException.
     */
    public final void requestStatus() {
        ByteBuffer bcode = ByteBuffer.allocate(0x06);
        bcode.put(CommandCodes.STATUS_REQUEST);
        session.sendBytes(bcode.array(), false);
    }

    /**
     * Sends command 39 with value 1 without the isCheckPassed gate.
     */
    public final void cancelPrint() {
        session.sendCommandWithValue(39, 1);
    }

    /**
     * Null or empty arrays are dropped here, before reaching the session, and so is any data sent
     * while the check has not passed.
     */
    public final void sendBytes(byte[] data, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            if (data != null && data.length != 0)
                session.sendBytes(data, waitForPrintComplete);
        }
    }

    /**
     * alignment: 1 center, 2 right, anything else left. fontStyle bits: 0x01 font B (wins over
     * 0x02 font C), 0x04 1-dot underline (wins over 0x08 2-dot), 0x10 bold, 0x20 reverse, 0x40
     * reverses the string before encoding. The text is encoded with the static codePage last
     * stored by setCodePage.
     */
    public final void printText(String data, int alignment, int fontStyle, int size, boolean waitForPrintComplete) {
        // For example, fontStyle 0x15 sets 0x01, 0x04 and 0x10, so the text is sent in font B,
        // 1-dot underline and bold, with reverse off. The waitForPrintComplete argument is not
        // forwarded; the bytes are sent with false.
        if (PrinterHandler.isCheckPassed()) {
            if (data == null) return;
            // The string is reversed by UTF-16 unit, so a character stored as a surrogate pair has
            // its two halves swapped.
            if ((fontStyle & 0x40) == 0x40)
                data = new StringBuffer(data).reverse().toString();

            byte[] textBytes = CodePageEncoder.encode(data, codePage);
            // The 21 fixed bytes must equal the combined length of the five style constants,
            // CHARACTER_SIZE, the size byte, TEXT_SUFFIX and the trailing 1. If any constant
            // changes length, the copy overruns with ArrayIndexOutOfBoundsException or leaves zero
            // bytes at the end.
            byte[] messages = new byte[textBytes.length + 21];


            int count = 0;
            // Each style group always writes one constant, choosing the off or default variant
            // when no bit is set, so every style is reset on every call.
            byte[] alignCommand = CommandCodes.ALIGN_LEFT;
            if (alignment == 1) alignCommand = CommandCodes.ALIGN_CENTER;
            else if (alignment == 2) alignCommand = CommandCodes.ALIGN_RIGHT;

            for (byte b : alignCommand) messages[count++] = b;

            byte[] fontCommand = CommandCodes.FONT_A;
            if ((fontStyle & 0x01) == 0x01)
                fontCommand = CommandCodes.FONT_B;
            else if ((fontStyle & 0x02) == 0x02)
                fontCommand = CommandCodes.FONT_C;

            for (byte b : fontCommand) messages[count++] = b;

            byte[] underlineCommand = CommandCodes.UNDERLINE_OFF;
            if ((fontStyle & 0x04) == 0x04)
                underlineCommand = CommandCodes.UNDERLINE_1_DOT;
            else if ((fontStyle & 0x08) == 0x08)
                underlineCommand = CommandCodes.UNDERLINE_2_DOTS;

            for (byte b : underlineCommand) messages[count++] = b;

            byte[] boldCommand = CommandCodes.BOLD_OFF;
            if ((fontStyle & 0x10) == 0x10)
                boldCommand = CommandCodes.BOLD_ON;

            for (byte b : boldCommand) messages[count++] = b;

            byte[] reverseCommand = CommandCodes.REVERSE_OFF;
            if (((fontStyle & 0x20) == 0x20) || (fontStyle == 0x20))
                reverseCommand = CommandCodes.REVERSE_ON;

            for (byte b : reverseCommand) messages[count++] = b;

            for (byte b : CommandCodes.CHARACTER_SIZE) messages[count++] = b;

            // size is written as a raw byte right after CHARACTER_SIZE, so only its low 8 bits
            // reach the printer.
            messages[count++] = (byte) size;

            for (int j = 0; j < textBytes.length; j++) messages[count++] = textBytes[j];

            for (byte b : CommandCodes.TEXT_SUFFIX) messages[count++] = b;

            // The trailing 1 is a raw byte after TEXT_SUFFIX and is part of the 21 counted fixed
            // bytes.
            messages[count++] = 1;

            session.sendBytes(messages, false);
        }
    }

    /**
     * Same style prefix as printText, but the text goes out as UTF-16 little-endian after
     * UNICODE_TEXT and a two-byte length, so no code page is involved. Reversal and the
     * waitForPrintComplete flag behave as in printText.
     */
    public final void printUnicodeText(String data, int alignment, int fontStyle, int size, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            if (data == null) return;
            if ((fontStyle & 0x40) == 0x40)
                data = new StringBuffer(data).reverse().toString();

            // Repeats size in both nibbles: 2 gives 0x22 and 1 gives 0x11. Values of 16 or more
            // overflow the byte.
            byte sizeParam = (byte) (size + size * 0x10);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                byte[] alignCommand = CommandCodes.ALIGN_LEFT;
                if (alignment == 1) alignCommand = CommandCodes.ALIGN_CENTER;
                else if (alignment == 2) alignCommand = CommandCodes.ALIGN_RIGHT;
                os.write(alignCommand);

                byte[] fontCommand = CommandCodes.FONT_A;
                if ((fontStyle & 0x01) == 0x01) fontCommand = CommandCodes.FONT_B;
                else if ((fontStyle & 0x02) == 0x02)
                    fontCommand = CommandCodes.FONT_C;
                os.write(fontCommand);

                byte[] underlineCommand = CommandCodes.UNDERLINE_OFF;
                if ((fontStyle & 0x04) == 0x04) underlineCommand = CommandCodes.UNDERLINE_1_DOT;
                else if ((fontStyle & 0x08) == 0x08)
                    underlineCommand = CommandCodes.UNDERLINE_2_DOTS;
                os.write(underlineCommand);

                byte[] boldCommand = CommandCodes.BOLD_OFF;
                if ((fontStyle & 0x10) == 0x10) boldCommand = CommandCodes.BOLD_ON;
                os.write(boldCommand);

                byte[] reverseCommand = CommandCodes.REVERSE_OFF;
                // Unlike printText, only the 0x20 bit is tested; the outcome is the same.
                if ((fontStyle & 0x20) == 0x20)
                    reverseCommand = CommandCodes.REVERSE_ON;
                os.write(reverseCommand);

                os.write(CommandCodes.CHARACTER_SIZE);
                os.write(sizeParam);

                // UTF-16LE text
                char[] bbub = data.toCharArray();
                int l = bbub.length;
                byte[] cbuf = new byte[(l * 2)];
                for (int i = 0; i < bbub.length; i++) {
                    cbuf[i * 0x2] = (byte) bbub[i];
                    cbuf[(i * 0x2) + 1] = ((byte) (bbub[i] >> 8));
                }
                os.write(CommandCodes.UNICODE_TEXT);
                // The byte count is written low byte first; 4 bytes give 0x04 0x00. Text longer
                // than 32767 units exceeds 16 bits and the length wraps.
                byte pL = (byte) ((cbuf.length));
                byte pH = ((byte) (cbuf.length >> 8));
                os.write(pL);
                os.write(pH);
                os.write(cbuf);
                session.sendBytes(os.toByteArray(), false);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a readable hexadecimal dump instead of printable glyphs: a header line, then one line
     * per input character with its code and, for table entries, its four shaped forms, then a
     * separator and the codes chosen by shapeArabic. The align and waitForPrintComplete arguments
     * do not affect the bytes produced.
     */
    public final void printArabicText(String data, int fontStyle, int align, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            if (data == null) return;
            if ((fontStyle & 0x40) == 0x40)
                data = new StringBuffer(data).reverse().toString();

            char[] arabicData = shapeArabic(data);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                // As the header line labels them, columns 1 to 4 of each table row hold the
                // isolated, final, initial and medial forms of the letter in column 0.
                char[][] tableData = new ArabicShapingTable().table;

                char[] arabicCharArray = data.toCharArray();
                // getBytes() uses the platform default charset; every character written here is
                // ASCII, so the result is the same for the usual charsets.
                os.write(("     ISO  Fin  Init Mid \n").getBytes());
                for (int i = 0; i < arabicCharArray.length; i++) {
                    os.write((String.format("%04X", (int) arabicCharArray[i]) + "=").getBytes());
                    // Code points below U+0600, before the Unicode Arabic block, are echoed as
                    // their own code, for example "0041=0041".
                    if (arabicCharArray[i] < 1536) {
                        os.write((String.format("%04X", (int) arabicCharArray[i]) + "\n").getBytes());
                        continue;
                    }
                    // All 256 rows are scanned, so a character with several matching rows prints
                    // several lines and one with no row prints only its "XXXX=" prefix with no
                    // line break.
                    for (int j = 0; j < 256; j++)
                        if (tableData[j][0] == arabicCharArray[i])
                            os.write((String.format("%04X", (int) tableData[j][1]) + "," + String.format("%04X", (int) tableData[j][2]) + "," + String.format("%04X", (int) tableData[j][3]) + "," + String.format("%04X", (int) tableData[j][4]) + "\n").getBytes());

                }
                os.write(("========================\n").getBytes());

                // Zero entries are the slots that shapeArabic left empty, such as the alef
                // absorbed into a lam-alef ligature or a character absent from the table, and they
                // are skipped.
                for (int i = 0; i < arabicData.length; i++) {
                    if (arabicData[i] != 0) {
                        os.write((String.format("%04X", (int) arabicData[i]) + ",").getBytes());
                    }
                }
                os.write(("\n").getBytes());
                session.sendBytes(os.toByteArray(), false);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one presentation form per character of input by looking at its table row, the row of
     * the following character (index) and the row of the preceding one (prevIndex). Columns 1 to 4
     * are used as isolated, final, initial and medial, and a column value of 0 means the letter
     * has no such form. The returned array has the input's length; ASCII characters are copied
     * through, while characters absent from the table and alefs absorbed into a ligature are left
     * as 0.
     */
    private static char[] shapeArabic(String input) {
        char[] array = input.toCharArray();
        char[][] tableData = new ArabicShapingTable().table;
        char[] temp = new char[array.length];
        // Row 0 is what the first character is compared against, and the row an ASCII character
        // resets to, so row 0's columns decide whether the letter after it counts as joined.
        int prevIndex = 0;

        for (int i = 0; i < array.length; i++) {
            int j = 0;
            int index;
            while (true) {
                // Character not in the table: its slot stays 0 unless it is ASCII, and the
                // previous row carries over to the next character.
                if (j >= 256) {
                    index = prevIndex;
                    break;
                }
                if (tableData[j][0] == array[i]) {
                    // Table row of the following character
                    index = 0;
                    // Finds the row of the next character. For the last character, or a next
                    // character missing from the table, index ends as 0, which the branches below
                    // treat as nothing following.
                    while (true) {
                        if (index >= 256) {
                            index = 0;
                            break;
                        }
                        if (i < array.length - 1 && tableData[index][0] == array[i + 1]) {
                            break;
                        }
                        index++;
                    }

                    // Lam followed by an alef variant is replaced by a lam-alef ligature
                    if (i == 0) {
                        // First character: isolated when it has no initial form, no final form, or
                        // nothing joinable follows; otherwise the initial form, with lam plus an
                        // alef variant giving an isolated ligature. For example, U+0644 followed
                        // by U+0627 yields U+FEFB and a 0 in the second slot, when lam's row has
                        // nonzero initial and final columns and alef's row is not row 0.
                        if (tableData[j][3] == 0) {
                            temp[i] = tableData[j][1];
                        } else if (tableData[j][2] == 0 || index == 0) {
                            temp[i] = tableData[j][1];
                        } else if (tableData[j][0] == '\u0644') {
                            if (tableData[index][0] == '\u0622') {
                                // U+0644 lam followed by U+0622, U+0623, U+0625 or U+0627 becomes
                                // the isolated lam-alef ligature U+FEF5, U+FEF7, U+FEF9 or U+FEFB.
                                // i is advanced so the alef gets no glyph of its own, and the
                                // alef's row becomes prevIndex, as in the branches below.
                                temp[i] = '\ufef5';
                                i++;
                                break;
                            } else if (tableData[index][0] == '\u0623') {
                                temp[i] = '\ufef7';
                                i++;
                                break;
                            } else if (tableData[index][0] == '\u0625') {
                                temp[i] = '\ufef9';
                                i++;
                                break;
                            } else if (tableData[index][0] == '\u0627') {
                                temp[i] = '\ufefb';
                                i++;
                                break;
                            } else {
                                temp[i] = tableData[j][3];
                            }
                        } else {
                            temp[i] = tableData[j][3];
                        }
                    } else if (i == array.length - 1) {
                        if (tableData[prevIndex][3] == 0) {
                            temp[i] = tableData[j][1];
                        } else {
                            temp[i] = tableData[j][2];
                        }
                    } else if (tableData[j][3] == 0 && tableData[prevIndex][3] != 0) {
                        temp[i] = tableData[j][2];
                    } else if (tableData[prevIndex][3] == 0 && tableData[prevIndex][4] == 0) {
                        if (index == 0) {
                            temp[i] = tableData[j][1];
                        } else if (temp[i - 1] >= ' ' && temp[i - 1] <= '\u007f' && tableData[j][0] != '\u0644') {
                            if (tableData[index][2] != 0 && tableData[j][3] != 0) {
                                temp[i] = tableData[j][3];
                            } else {
                                temp[i] = tableData[j][1];
                            }
                        } else if (tableData[j][0] == '\u0644') {
                            if (tableData[index][0] == '\u0622') {
                                temp[i] = '\ufef5';
                                i++;
                                break;
                            }
                            if (tableData[index][0] == '\u0623') {
                                temp[i] = '\ufef7';
                                i++;
                                break;
                            }
                            if (tableData[index][0] == '\u0625') {
                                temp[i] = '\ufef9';
                                i++;
                                break;
                            }
                            if (tableData[index][0] == '\u0627') {
                                temp[i] = '\ufefb';
                                i++;
                                break;
                            }
                            temp[i] = tableData[j][3];
                        } else if (tableData[prevIndex][3] == 0 && tableData[j][3] != 0) {
                            temp[i] = tableData[j][3];
                        } else if (tableData[j][3] == 0) {
                            temp[i] = tableData[j][1];
                        } else if (tableData[j][4] == 0) {
                            temp[i] = tableData[j][3];
                        } else {
                            temp[i] = tableData[j][4];
                        }
                    } else if (tableData[j][0] == '\u0644') {
                        if (tableData[index][0] == '\u0622') {
                            temp[i] = '\ufef6';
                            i++;
                            break;
                        }
                        if (tableData[index][0] == '\u0623') {
                            temp[i] = '\ufef8';
                            i++;
                            break;
                        }
                        if (tableData[index][0] == '\u0625') {
                            temp[i] = '\ufefa';
                            i++;
                            break;
                        }
                        if (tableData[index][0] == '\u0627') {
                            temp[i] = '\ufefc';
                            i++;
                            break;
                        }
                        temp[i] = tableData[j][4];
                    } else if (tableData[index][2] != 0) {
                        temp[i] = tableData[j][4];
                    } else {
                        temp[i] = tableData[j][2];
                    }
                    // Reached only when no ligature was made; the ligature branches break earlier,
                    // leaving index at the alef's row.
                    index = j;
                    break;
                }
                j++;
            }
            // Tested after any i++ from a ligature, so it then looks at the absorbed alef, which
            // is not ASCII and makes prevIndex the alef's row.
            if (array[i] >= ' ' && array[i] <= '\u007f') {
                temp[i] = array[i];
                prevIndex = 0;
            } else {
                prevIndex = index;
            }
        }

        return temp;
    }

    /**
     * Same style prefix as printText, but the text is encoded as Big5 and no reversal, suffix or
     * code page applies. The waitForPrintComplete flag is not forwarded.
     */
    public final void printBig5Text(String data, int alignment, int fontStyle, int size, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            try {
                byte[] textBytes = data.getBytes("big5");
                // 18 fixed bytes: the five style constants, CHARACTER_SIZE and the size byte.
                // The + 1 is never filled, so the text is followed by one 0 byte and no suffix,
                // unlike printText. An unsupported "big5" charset surfaces as an IOException and
                // is only logged.
                byte[] messages = new byte[textBytes.length + 18 + 1];

                int count = 0;
                byte[] alignCommand = CommandCodes.ALIGN_LEFT;
                if (alignment == 1) alignCommand = CommandCodes.ALIGN_CENTER;
                else if (alignment == 2) alignCommand = CommandCodes.ALIGN_RIGHT;

                for (byte b : alignCommand) messages[count++] = b;

                byte[] fontCommand = CommandCodes.FONT_A;
                if ((fontStyle & 0x01) == 0x01)
                    fontCommand = CommandCodes.FONT_B;
                else if ((fontStyle & 0x02) == 0x02)
                    fontCommand = CommandCodes.FONT_C;

                for (byte b : fontCommand) messages[count++] = b;

                byte[] underlineCommand = CommandCodes.UNDERLINE_OFF;
                if ((fontStyle & 0x04) == 0x04)
                    underlineCommand = CommandCodes.UNDERLINE_1_DOT;
                else if ((fontStyle & 0x08) == 0x08)
                    underlineCommand = CommandCodes.UNDERLINE_2_DOTS;

                for (byte b : underlineCommand) messages[count++] = b;

                byte[] boldCommand = CommandCodes.BOLD_OFF;
                if ((fontStyle & 0x10) == 0x10)
                    boldCommand = CommandCodes.BOLD_ON;

                for (byte b : boldCommand) messages[count++] = b;

                byte[] reverseCommand = CommandCodes.REVERSE_OFF;
                if ((fontStyle & 0x20) == 0x20)
                    reverseCommand = CommandCodes.REVERSE_ON;

                for (byte b : reverseCommand) messages[count++] = b;

                for (byte b : CommandCodes.CHARACTER_SIZE) messages[count++] = b;

                messages[count++] = (byte) size;

                for (int j = 0; j < textBytes.length; j++) messages[count++] = textBytes[j];

                session.sendBytes(messages, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A shorter form of styled text: one combined print-mode byte replaces the separate font, bold
     * and size commands, and font C and reverse are not available. The text is encoded with the
     * session's code page, not the static codePage set by setCodePage.
     */
    public final void printEncodedText(String data, int alignment, int fontStyle, int size, boolean waitForPrintComplete) {

        if (PrinterHandler.isCheckPassed()) {
            if (data == null) return;

            byte[] textBuf = CodePageEncoder.encode(data, session.getCodePage());
            // 12 fixed bytes: alignment, PRINT_MODE, the mode byte, the underline constant and
            // TEXT_PREFIX.
            byte[] messages = new byte[textBuf.length + 12];

            int count = 0;
            byte[] alignCommand = CommandCodes.ALIGN_LEFT;
            if (alignment == 1) alignCommand = CommandCodes.ALIGN_CENTER;
            else if (alignment == 2) alignCommand = CommandCodes.ALIGN_RIGHT;

            for (byte b : alignCommand) messages[count++] = b;

            // Builds one mode byte. fontStyle 0x01 sets 0x01 and 0x10 sets 0x08. size 0x10 sets
            // 0x20 and size 0x01 sets 0x10. For example, fontStyle 0x11 with size 0x11 gives
            // 0x39.
            int printMode = 0;
            if ((fontStyle & 0x01) == 0x01)
                printMode |= 0x01;
            if ((fontStyle & 0x10) == 0x10)
                printMode |= 0x08;
            if ((size & 0x10) == 0x10) printMode |= 0x20;
            if ((size & 0x01) == 0x01) printMode |= 0x10;

            for (byte b : CommandCodes.PRINT_MODE) messages[count++] = b;

            messages[count++] = (byte) printMode;

            byte[] underlineCommand = CommandCodes.UNDERLINE_OFF;
            if ((fontStyle & 0x04) == 0x04) underlineCommand = CommandCodes.UNDERLINE_1_DOT;
            else if ((fontStyle & 0x08) == 0x08) underlineCommand = CommandCodes.UNDERLINE_2_DOTS;
            for (byte b : underlineCommand) messages[count++] = b;

            for (byte b : CommandCodes.TEXT_PREFIX) messages[count++] = b;

            for (int j = 0; j < textBuf.length; j++) messages[count++] = textBuf[j];

            session.sendBytes(messages, false);
        }
    }

    /**
     * Accepts only type codes 65 to 73 inclusive; any other type, and null or empty data, returns
     * silently without a message. The data string is converted with the platform default charset
     * before encoding.
     */
    public final void print1dBarcode(String data, int type, int alignment, int width, int height, int hriPos, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            if (data == null) return;
            if (data.length() == 0) return;

            switch (type) {
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73: {
                    byte[] data_ = BarcodeEncoder.encode(data.getBytes(), type, alignment, width, height, hriPos);
                    // An encoding failure is reported as message 13 with this object's hashCode as
                    // obj, then nothing is sent.
                    if (data_ == null) {
                        handler.obtainMessage(13, hashCode()).sendToTarget();
                        Log.i("TeltaTo", "++ print1dBarcode_ data null");
                        return;
                    }
                    ByteBuffer buffer = ByteBuffer.allocate(data_.length);
                    buffer.put(data_);
                    session.sendBytes(buffer.array(), waitForPrintComplete);
                    break;
                }
            }
        }
    }

    /**
     * Sends num copies of LINE_FEED in one packet; num must not be negative, since
     * ByteBuffer.allocate throws IllegalArgumentException for a negative capacity.
     */
    public final void sendNullBytes(int num, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {

            ByteBuffer buffer = ByteBuffer.allocate(num);
            for (int i = 0; i < num; i++) buffer.put(CommandCodes.LINE_FEED);
            session.sendBytes(buffer.array(), false);
        }
    }

    /**
     * Sends a 4-byte packet made of PARTIAL_CUT followed by one value byte, and waits for
     * completion regardless of the waitForPrintComplete argument.
     */
    public final void setPrintDensity(int density, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {

            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put(CommandCodes.PARTIAL_CUT);
            // Values outside 0 to 255 become 0 instead of being truncated, so 300 is sent as 0
            // rather than 44.
            buffer.put((byte) ((density < 0 || density > 255) ? 0 : density));
            session.sendBytes(buffer.array(), true);
        }
    }

    /**
     * Decodes the file at full size in RGB_565 and hands it to printBitmap.
     * BitmapFactory.decodeFile returns null for an unreadable or unsupported file; the alignment
     * command is still sent, and printBitmap then returns without printing.
     */
    public final void printImageFile(String path, int imageMode, int scale, int threshold, boolean diffusion, boolean compressed, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = 1;
            opt.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;

            Bitmap bitmap = BitmapFactory.decodeFile(path, opt);

            switch (imageMode) {
                case 1:
                    session.sendBytes(CommandCodes.ALIGN_CENTER, false);
                    break;
                case 2:
                    session.sendBytes(CommandCodes.ALIGN_RIGHT, false);
                    break;
                default:
                    session.sendBytes(CommandCodes.ALIGN_LEFT, false);
            }

            // printBitmap sends its own alignment command again, so the printer receives it twice;
            // waitForPrintComplete is not forwarded.
            printBitmap(bitmap, imageMode, scale, threshold, diffusion, compressed, false);
        }
    }

    /**
     * Threshold-converts the bitmap at the chosen width and sends it either as one RLE-compressed
     * packet or as raster packets through sendRasterData. With diffusion set, the work is handed
     * to printBitmapRaster instead, before any alignment is sent here.
     */
    public final void printBitmap(Bitmap bitmap, int imageMode, int scale, int threshold, boolean diffusion, boolean compressed, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            if (bitmap == null) return;

            int maxWidth = PrinterConnection.getPaperWidth();
            // -1 selects the limit from PrinterConnection.getPaperWidth(), and any other
            // value of 0 or below selects the bitmap's own width. The result is then capped at
            // that limit. With a limit of 576 and scale 0, an 800-pixel bitmap is sent 576 wide.
            scale = (scale == -1) ? maxWidth : (scale <= 0) ? bitmap.getWidth() : scale;
            if (scale > maxWidth) scale = maxWidth;

            if (diffusion) {
                printBitmapRaster(bitmap, imageMode, scale, threshold, waitForPrintComplete);
                return;
            }
            byte[] data;
            // Height is computed for the final width, after the cap, so it matches the rows
            // encodeBitmap produces.
            int height = BitmapPrinter.scaledHeightAt(bitmap, scale);
            switch (imageMode) {
                case 1:
                    session.sendBytes(CommandCodes.ALIGN_CENTER, false);
                    break;
                case 2:
                    session.sendBytes(CommandCodes.ALIGN_RIGHT, false);
                    break;
                default:
                    session.sendBytes(CommandCodes.ALIGN_LEFT, false);
            }
            data = BitmapPrinter.encodeBitmap(bitmap, scale, threshold, 0, false);
            // The compressed path sends a single packet regardless of height, while the
            // uncompressed path is split into bands of at most 1662 rows.
            if (compressed) session.sendBytes(RleCompressor.compress(data, scale, height), waitForPrintComplete);
            else sendRasterData(data, scale, height, imageMode, waitForPrintComplete);
        }
    }

    /**
     * Like the uncompressed path of printBitmap, but encodeBitmap is called with its last argument
     * true and a RuntimeException during encoding is caught.
     */
    public final void printBitmapRaster(Bitmap bitmap, int imageMode, int scale, int threshold, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            if (bitmap == null) return;

            int maxWidth = PrinterConnection.getPaperWidth();
            scale = (scale == -1) ? maxWidth : (scale <= 0) ? bitmap.getWidth() : scale;
            if (scale > maxWidth) scale = maxWidth;


            byte[] data;
            try {
                data = BitmapPrinter.encodeBitmap(bitmap, scale, threshold, 0, true);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                Log.e("TeltaTo", "" + ex);
                handler.obtainMessage(14, hashCode()).sendToTarget();
                return;
            }

            int height = BitmapPrinter.scaledHeightAt(bitmap, scale);
            switch (imageMode) {
                case 1:
                    session.sendBytes(CommandCodes.ALIGN_CENTER, false);
                    break;
                case 2:
                    session.sendBytes(CommandCodes.ALIGN_RIGHT, false);
                    break;
                default:
                    session.sendBytes(CommandCodes.ALIGN_LEFT, false);
            }

            sendRasterData(data, scale, height, imageMode, waitForPrintComplete);
        }
    }

    // Sends raster image data in packets of at most 1662 lines
    private void sendRasterData(byte[] data, int width, int height, int imageMode, boolean waitForPrintComplete) {
        // For example, height 4000 with a 72-byte row gives three packets of 1662, 1662 and 676
        // rows. data must hold at least bytesPerRow(width) * height bytes, or System.arraycopy
        // throws IndexOutOfBoundsException.
        if (PrinterHandler.isCheckPassed()) {
            int numParts;
            // Ceiling division: 3324 rows give (3323 / 1662) + 1 = 2 parts, and 3325 rows give 3.
            if (height > 1662) {
                numParts = (height - 1) / 1662 + 1;
            } else {
                numParts = 1;
            }
            int sliceL = BitmapPrinter.bytesPerRow(width);
            int nextPart;
            for (int partCnt = 0; partCnt < numParts; partCnt = nextPart) {
                nextPart = partCnt + 1;
                int y;
                // Every band but the last is full; the last takes the remainder, height minus the
                // rows already sent.
                if (height > nextPart * 1662) {
                    y = 1662;
                } else {
                    y = height - partCnt * 1662;
                }
                byte[] slice = new byte[sliceL * y];
                // Bands start at partCnt * 1662 rows into data, each row being sliceL bytes.
                System.arraycopy(data, partCnt * 1662 * sliceL, slice, 0, slice.length);
                // The 11 spare bytes cover RASTER_IMAGE plus the four size bytes; the whole array
                // is sent, so a constant shorter than 7 bytes leaves zeros at the end and a longer
                // one throws BufferOverflowException.
                ByteBuffer buffer = ByteBuffer.allocate(slice.length + 11);
                buffer.put(CommandCodes.RASTER_IMAGE);

                // Width in bytes and height in rows go out as 16-bit values, low byte first: a
                // 72-byte row gives 0x48 0x00 and 1662 rows give 0x7E 0x06.
                buffer.put((byte) (sliceL % 256));
                buffer.put((byte) (sliceL / 256));
                buffer.put((byte) (y % 256));
                buffer.put((byte) (y / 256));

                buffer.put(slice);

                // Only the last band carries the caller's wait flag; earlier bands are sent
                // without waiting.
                session.sendBytes(buffer.array(), partCnt >= numParts - 1 && waitForPrintComplete);
            }
        }
    }

    /**
     * Decodes the file at a reduced size so that twice its width fits 640 and its height fits
     * 1662, then prints it through printBitmapColumns. The first decode reads only the bounds, so
     * the full image is never loaded.
     */
    public final void printImageFileScaled(String path, int imageMode, int scale, int threshold, boolean compressed) {
        if (PrinterHandler.isCheckPassed()) {
            int mMaxRasterWidth = 640;
            int mMaxRasterHeight = 1662;
            BitmapFactory.Options options = new BitmapFactory.Options();
            int scaling_factor = 1;
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(path, options);
            int scale_w = options.outWidth * 2;
            int scale_h = options.outHeight;

            if (scale_h > mMaxRasterHeight || scale_w > mMaxRasterWidth) {

                int wt = mMaxRasterWidth;
                int ht = mMaxRasterHeight;

                double cw = (double) scale_w * 1.0 / (double) wt;
                double ch = (double) scale_h * 1.0 / (double) ht;
                double ratio = cw > ch ? cw : ch;
                // For a 1000 x 800 image, scale_w is 2000, so cw = 3.125 and ch about 0.48; ratio
                // 3.125 plus 0.5 rounds to 4.
                scaling_factor = Math.round((float) (ratio + 0.5));
            }

            options.inJustDecodeBounds = false;
            // BitmapFactory rounds inSampleSize down to a power of two, so a computed factor of 3
            // decodes at half size, not a third.
            options.inSampleSize = scaling_factor;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            printBitmapColumns(bitmap, imageMode, scale, threshold, false);
        }
    }

    /**
     * Converts the bitmap with encodeBitmap's third argument set to 24 and sends it in one packet
     * together with its alignment prefix. A RuntimeException during encoding is only logged;
     * unlike the raster methods, no message is posted.
     */
    public final void printBitmapColumns(Bitmap bitmap, int imageMode, int scale, int threshold, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            if (bitmap == null) return;

            int maxWidth = PrinterConnection.getPaperWidth();
            scale = (scale == -1) ? maxWidth : (scale <= 0) ? bitmap.getWidth() : scale;
            if (scale > maxWidth) scale = maxWidth;


            byte[] data = null;
            try {
                data = BitmapPrinter.encodeBitmap(bitmap, scale, threshold, 24, true);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                Log.e("TeltaTo", "" + ex);
                return;
            }

            // Three extra bytes are reserved for the alignment constant written ahead of the image
            // data in the same packet.
            ByteBuffer buffer = ByteBuffer.allocate(data.length + 3);
            switch (imageMode) {
                case 1:
                    buffer.put(CommandCodes.ALIGN_CENTER);
                    break;
                case 2:
                    buffer.put(CommandCodes.ALIGN_RIGHT);
                    break;
                default:
                    buffer.put(CommandCodes.ALIGN_LEFT);
                    break;
            }

            buffer.put(data);
            session.sendBytes(buffer.array(), waitForPrintComplete);
        }
    }

    public final void setRightSpacing(int spacing) {
        if (PrinterHandler.isCheckPassed())
            session.sendCommandWithValue(32, spacing);
    }

    /**
     * The width argument becomes printBitmapAt's scale, so -1, values of 0 or below, and values
     * above the paper width follow that method's rules.
     */
    public final void printImageFileAt(String path, int threshold, int width, int enhance) {
        if (PrinterHandler.isCheckPassed()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            printBitmapAt(bitmap, width, threshold, enhance);
        }
    }

    /**
     * Sends the image through session command 19 inside a header that carries the packet length,
     * an enhance value, the width and the height. Images whose encoded data exceed 65535 bytes are
     * refused with message 15, and encoding failures raise message 14.
     */
    public final void printBitmapAt(Bitmap bitmap, int scale, int threshold, int enhance) {
        if (PrinterHandler.isCheckPassed()) {
            if (bitmap == null) return;

            int maxWidth = PrinterConnection.getPaperWidth();
            scale = (scale == -1) ? maxWidth : (scale == 0 || scale < 0) ? bitmap.getWidth() : scale;
            if (scale > maxWidth) scale = maxWidth;

            byte[] data;
            try {
                data = BitmapPrinter.encodeBitmap(bitmap, scale, threshold, 0, true);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                Log.e("TeltaTo", "" + ex);
                handler.obtainMessage(14, hashCode()).sendToTarget();
                return;
            }
            if (data.length > 65535) {
                handler.obtainMessage(15, hashCode()).sendToTarget();
                return;
            }

            int height = BitmapPrinter.scaledHeightAt(bitmap, scale);

            // The 16 fixed bytes must equal BMP_HEADER and BMP_PARAMS plus the ten single bytes
            // written below, or the allocation is wrong.
            int total = data.length + 16;
            ByteBuffer buffer = ByteBuffer.allocate(total);
            buffer.put(CommandCodes.BMP_HEADER);

            // The length field counts the packet minus 5 bytes, low byte first: 10000 data bytes
            // give total 10016, so 10011 is sent as 0x1B 0x27.
            buffer.put((byte) ((total - 5) % 256));
            buffer.put((byte) ((total - 5) / 256));

            buffer.put(CommandCodes.BMP_PARAMS);

            // Enhance as two ASCII digits, so 7 is sent as '0' '7'; only 0 to 99 fit.
            buffer.put((byte) ((enhance / 10) + 0x30));
            buffer.put((byte) ((enhance % 10) + 0x30));

            buffer.put((byte) 1);

            // Width and height as 16-bit values, low byte first; width 576 gives 0x40 0x02.
            buffer.put((byte) (scale % 256));
            buffer.put((byte) (scale / 256));

            buffer.put((byte) (height % 256));
            buffer.put((byte) (height / 256));

            buffer.put((byte) 0x31);
            buffer.put(data);
            session.sendCommand(19, buffer.array());
        }
    }

    /**
     * The 11-byte buffer holds NV_IMAGE_PRINT, the two digits and NV_IMAGE_SCALE; the whole array
     * is sent, waiting for completion, so shorter constants leave trailing zeros.
     */
    public final void setBarcodeHeight(int keyCode, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(11);
            buffer.put(CommandCodes.NV_IMAGE_PRINT);

            // Key code as two ASCII digits, so 45 is sent as '4' '5'. Only 0 to 99 are meaningful.
            buffer.put((byte) ((keyCode / 10) + 0x30));
            buffer.put((byte) ((keyCode % 10) + 0x30));

            buffer.put(CommandCodes.NV_IMAGE_SCALE);
            session.sendBytes(buffer.array(), true);
        }
    }

    /**
     * The 9-byte buffer holds NV_IMAGE_DELETE and the two digits, and the full array goes through
     * session command 20.
     */
    public final void setBarcodeWidth(int keyCode) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(9);
            buffer.put(CommandCodes.NV_IMAGE_DELETE);

            // Key code as two ASCII digits, with the same 0 to 99 range as above.
            buffer.put((byte) ((keyCode / 10) + 0x30));
            buffer.put((byte) ((keyCode % 10) + 0x30));

            session.sendCommand(20, buffer.array());
        }
    }

    public final void printStatus() {
        if (PrinterHandler.isCheckPassed()) session.sendCommand(20, CommandCodes.NV_IMAGE_DELETE_ALL);
    }

    public final void clearMode() {
        if (PrinterHandler.isCheckPassed())
            session.sendCommandWithValue(18, 0);
    }


    /**
     * Asks for the printer's MSR mode (command 30); the reply comes back as message 2 with arg1
     * 30 and the mode in arg2.
     */
    public final void getMsrMode() {
        if (PrinterHandler.isCheckPassed())
            session.sendCommandWithValue(30, 0);
    }

    public final void setCharacterSpacing() {
        if (PrinterHandler.isCheckPassed())
            session.sendCommandWithValue(45, 0);
    }

    /**
     * The value is also stored in the static codePage, which printText reads on later calls for
     * every Printer instance.
     */
    public final void setCodePage(int codePage) {
        if (PrinterHandler.isCheckPassed()) {
            Printer.codePage = codePage;
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put(CommandCodes.CODE_PAGE);
            // Only the low 8 bits of codePage reach the printer, while the stored int keeps the
            // full value.
            buffer.put((byte) codePage);

            session.sendBytes(buffer.array(), false);
        }
    }

    /**
     * Not gated by isCheckPassed; the command value sent is fixed and does not depend on pattern.
     */
    public final void printTestPattern(int pattern) {
        session.sendCommandWithValue(0x05, 0x43);
    }

    /**
     * Sends LABEL_PRINT and waits for completion, and clears labelMode, so the label layout
     * methods are ignored until enableLabelMode is called again.
     */
    public final void setLabelMode(boolean printImmediatly) {
        if (PrinterHandler.isCheckPassed()) {
            if (labelMode) labelMode = false;
            session.sendBytes(CommandCodes.LABEL_PRINT, true);
        }

    }

    /**
     * Must precede setLabelGeometry, setJustification and setAlignPosition, which do nothing while
     * labelMode is false.
     */
    public final void enableLabelMode() {
        if (PrinterHandler.isCheckPassed()) {
            labelMode = true;
            session.sendBytes(CommandCodes.LABEL_MODE_ON, false);
        }
    }

    public final void disableLabelMode() {
        if (PrinterHandler.isCheckPassed()) {
            labelMode = false;
            session.sendBytes(CommandCodes.LABEL_MODE_OFF, false);
        }
    }

    /**
     * Four 16-bit values, each low byte first; a width of 576 is sent as 0x40 0x02. Ignored unless
     * enableLabelMode was called since the last setLabelMode or disableLabelMode.
     */
    public final void setLabelGeometry(int printAreaWidth, int mediaSize, int gap, int offsetGap) {
        if (PrinterHandler.isCheckPassed() && labelMode) {
            ByteBuffer buffer = ByteBuffer.allocate(10);

            buffer.put(CommandCodes.LABEL_GEOMETRY);

            buffer.put((byte) (printAreaWidth % 256));
            buffer.put((byte) (printAreaWidth / 256));

            buffer.put((byte) (mediaSize % 256));
            buffer.put((byte) (mediaSize / 256));

            buffer.put((byte) (gap % 256));
            buffer.put((byte) (gap / 256));

            buffer.put((byte) (offsetGap % 256));
            buffer.put((byte) (offsetGap / 256));

            session.sendBytes(buffer.array(), false);
        }
    }

    /**
     * The mapping differs from the text methods: 1 center, 2 right, 3 left, and any other value
     * the default constant.
     */
    public final void setJustification(int pos) {
        if (PrinterHandler.isCheckPassed() && labelMode) {
            switch (pos) {
                case 1:
                    session.sendBytes(CommandCodes.LABEL_ALIGN_CENTER, false);
                    break;
                case 2:
                    session.sendBytes(CommandCodes.LABEL_ALIGN_RIGHT, false);
                    break;
                case 3:
                    session.sendBytes(CommandCodes.LABEL_ALIGN_LEFT, false);
                    break;
                default:
                    session.sendBytes(CommandCodes.LABEL_ALIGN_DEFAULT, false);
                    break;
            }
        }
    }

    /**
     * Sends ABSOLUTE_POSITION followed by position as a 16-bit value, low byte first; 300 gives
     * 0x2C 0x01.
     */
    public final void setLineHeight(int position) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put(CommandCodes.ABSOLUTE_POSITION);

            buffer.put((byte) (position % 256));
            buffer.put((byte) (position / 256));

            session.sendBytes(buffer.array(), false);
        }
    }

    /**
     * Same byte layout as setLineHeight, but with LABEL_POSITION and only in label mode.
     */
    public final void setAlignPosition(int pos) {
        if (PrinterHandler.isCheckPassed() && labelMode) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put(CommandCodes.LABEL_POSITION);

            buffer.put((byte) (pos % 256));
            buffer.put((byte) (pos / 256));

            session.sendBytes(buffer.array(), false);
        }
    }


    public final void printLabelEnd() {
        if (PrinterHandler.isCheckPassed())
            session.sendBytes(CommandCodes.LABEL_END, false);
    }


    public final void formFeed() {
        if (PrinterHandler.isCheckPassed())
            session.sendBytes(CommandCodes.FORM_FEED, false);
    }

    /**
     * Converted with the platform default charset and sent through session command 21 with no
     * style prefix.
     */
    public final void printRawText(String data) {
        if (PrinterHandler.isCheckPassed()) {
            byte[] printBuf = data.getBytes();
            session.sendCommand(21, printBuf);
        }
    }

    /**
     * Any mode other than PART_CUT_MODE, null included, produces a full cut. The feedImmediatly
     * and waitForPrintComplete arguments do not change the bytes sent.
     */
    public final void cutPaper(byte feedLine, CutMode mode, boolean feedImmediatly, boolean waitForPrintComplete) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            if (mode == CutMode.PART_CUT_MODE) { //partcut
                buffer.put(CommandCodes.PARTIAL_CUT);
                buffer.put(feedLine);
                session.sendBytes(buffer.array(), false);
            } else { //fullcut
                buffer.put(CommandCodes.FULL_CUT);
                buffer.put(feedLine);
                session.sendBytes(buffer.array(), false);
            }
        }
    }

    public final void beginPageMode() {
        if (PrinterHandler.isCheckPassed())
            session.sendBytes(CommandCodes.PAGE_MODE_BEGIN, false);
    }

    public final void endPageMode() {
        if (PrinterHandler.isCheckPassed())
            session.sendBytes(CommandCodes.PAGE_MODE_END, false);
    }

    /**
     * fd is appended unchanged after the two fixed bytes, so all 256 byte values pass through.
     */
    public final void feedDots(byte fd) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte) 0x1b);
            buffer.put((byte) 0x4a);
            buffer.put(fd);
            session.sendBytes(buffer.array(), false);
        }
    }

    /**
     * The 7-byte packet holds ALIGN_CENTER, two fixed bytes, control and function; the data
     * argument is not written.
     */
    public final void sendGsCommand(byte control, byte function, int data) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(7);
            buffer.put(CommandCodes.ALIGN_CENTER);
            buffer.put((byte) 0x1c);
            buffer.put((byte) 0x70);
            buffer.put(control);
            buffer.put(function);
            session.sendBytes(buffer.array(), false);
        }
    }

    public final void beep(byte beep) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put(CommandCodes.BEEP);
            buffer.put(beep);
            session.sendBytes(buffer.array(), false);
        }
    }

    /**
     * edge as a 16-bit value, low byte first, after LEFT_POSITION.
     */
    public final void setLeftPosition(int edge) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put(CommandCodes.LEFT_POSITION);
            buffer.put((byte) (edge % 256));
            buffer.put((byte) (edge / 256));
            session.sendBytes(buffer.array(), false);
        }
    }

    public final void setPageLength(byte moduleSize) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.put(CommandCodes.QR_MODULE_SIZE);
            buffer.put(moduleSize);
            session.sendBytes(buffer.array(), false);
        }
    }

    /**
     * The seven fixed bytes plus level fill the 8-byte buffer exactly.
     */
    public final void printQrModel(byte level) {
        if (PrinterHandler.isCheckPassed()) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.put(new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45});
            buffer.put(level);
            session.sendBytes(buffer.array(), false);
        }
    }

    /**
     * Returns the same flag that gates the print methods, so an open socket that has not passed
     * the check still reads as not connected.
     */
    public static boolean isConnected() {
        return PrinterHandler.isCheckPassed();
    }

    /**
     * Each status getter reads one bit at its StatusBit ordinal, so reordering the StatusBit
     * constants changes which bit every getter reports.
     */
    public static boolean isDrawerOutPin() {
        return statusBits.get(StatusBit.BIT_DRAWER_OUT_PIN.ordinal());
    }

    public static boolean isOffline() {
        return statusBits.get(StatusBit.BIT_OFFLINE.ordinal());
    }

    public static boolean isWaiting() {
        return statusBits.get(StatusBit.BIT_WAITING.ordinal());
    }

    public static boolean isFeedButtonPressed() {
        return statusBits.get(StatusBit.BIT_FEDBUTTON.ordinal());
    }

    public static boolean isCoverOpen() {
        return statusBits.get(StatusBit.BIT_COVER_OPPEN.ordinal());
    }

    public static boolean isPaperFeedByButton() {
        return statusBits.get(StatusBit.BIT_PAPERFEED_BY_BUTTON.ordinal());
    }

    public static boolean isStoppedByPaperEnd() {
        return statusBits.get(StatusBit.BIT_STOP_BY_PAPEREND.ordinal());
    }

    public static boolean hasError() {
        return statusBits.get(StatusBit.BIT_HAS_ERROR.ordinal());
    }

    public static boolean hasRecoverableError() {
        return statusBits.get(StatusBit.BIT_HAS_RECOVERABLE_ERROR.ordinal());
    }

    public static boolean isAutoCutterError() {
        return statusBits.get(StatusBit.BIT_AUTOCUTTER_ERROR.ordinal());
    }

    public static boolean isUnrecoverableError() {
        return statusBits.get(StatusBit.BIT_UNRECOVERABLE_ERROR.ordinal());
    }

    public static boolean isAutoRecoverableError() {
        return statusBits.get(StatusBit.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
    }

    public static boolean isRollPaperNearEnd() {
        if (statusBits.get(StatusBit.BIT_ROLLPAPER_NEAR_END.ordinal())) {
            return true;
        }
        return false;
    }

    public static boolean isPaperNotPresent() {
        if (statusBits.get(StatusBit.BIT_PAPERNOTPRESENT.ordinal())) {
            return true;
        }
        return false;
    }

    public static boolean isKioskEnd1() {
        return statusBits.get(StatusBit.BIT_KIOSK_END1.ordinal());
    }

    public static boolean isKioskEnd2() {
        return statusBits.get(StatusBit.BIT_KIOSK_END2.ordinal());
    }

    /**
     * True when any status bit is set; a printer reporting no conditions at all reads as false
     * here.
     */
    public static boolean hasStatus() {
        return !statusBits.isEmpty();
    }

    /**
     * Renders the text onto a bitmap 40 pixels high at 40-pixel text size and prints it through
     * printBitmap with threshold 50. Text wider than the bitmap is clipped, and the font and
     * fontSize arguments are not used.
     */
    public final void printTextAsImage(String data, int font, int align, int fontSize, boolean fontStyleBold) {
        if (PrinterHandler.isCheckPassed()) {

            // A paperWidth of 0 makes Bitmap.createBitmap throw IllegalArgumentException, which
            // the catch below only logs.
            int size = (paperWidth < 0) ? 408 : paperWidth;
            try {
                Paint mTextPaint = new Paint();
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTextSize(40.0F);

                mTextPaint.setColor(Color.BLACK);
                mTextPaint.setFakeBoldText(fontStyleBold);

                int baseX = 0;
                // baseX is the anchor for the chosen alignment: 0 for left, size / 2 for center,
                // size for right, so the text lines up with the bitmap's edges or middle.
                switch (align) {
                    case 0:
                        mTextPaint.setTextAlign(Paint.Align.LEFT);
                        break;
                    case 1:
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                        baseX = size / 2;
                        break;
                    case 2:
                        mTextPaint.setTextAlign(Paint.Align.RIGHT);
                        baseX = size;
                        break;
                    default:
                        mTextPaint.setTextAlign(Paint.Align.LEFT);
                        break;
                }

                // The baseline sits at the font's ascent below the top, so the tallest glyphs
                // touch the top edge.
                float baseY = -mTextPaint.ascent();
                mTextPaint.measureText(data);
                mTextPaint.descent();

                Bitmap image = Bitmap.createBitmap(size, 40, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(image);
                canvas.drawText(data, baseX, baseY, mTextPaint);
                // align doubles as printBitmap's imageMode, so 1 and 2 also select the printer's
                // center and right alignment; size is capped again at
                // PrinterConnection.getPaperWidth().
                printBitmap(image, align, size, 50, false, false, false);
            } catch (IllegalArgumentException ex) {
                Log.d("TeltaToSDK", ex.getMessage());
            }
        }

    }

    public static String getSdkVersion() {
        return "1.0.12-" + Build.VERSION.SDK_INT;
    }

    /**
     * Encodes the QR data with the platform default charset and sends it in one packet. An
     * encoding failure posts message 13 with this object's hashCode. feedLine is passed to
     * sendBytes as its wait flag.
     */
    public final void printQrCode(String data, int type, int model, int size, boolean feedLine) {
        if (PrinterHandler.isCheckPassed() && PrinterHandler.isCheckPassed()) {
            byte[] cc = BarcodeEncoder.encodeQrCode(data.getBytes(), model, size, 48, 0);
            if (cc == null) {
                handler.obtainMessage(13, hashCode()).sendToTarget();
                return;
            }
            int len = cc.length;
            // Outside label mode, three extra bytes are reserved for the alignment constant
            // written ahead of the QR data.
            if (!labelMode) {
                len += 3;
            }
            ByteBuffer bcode = ByteBuffer.allocate(len);
            if (!labelMode) {
                switch (0) {
                    case 1:
                        bcode.put(CommandCodes.ALIGN_CENTER);
                        break;
                    case 2:
                        bcode.put(CommandCodes.ALIGN_RIGHT);
                        break;
                    default:
                        bcode.put(CommandCodes.ALIGN_LEFT);
                }
            }

            bcode.put(cc);
            session.sendBytes(bcode.array(), feedLine);
        }


    }

}
