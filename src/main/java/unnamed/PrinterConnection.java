/*
 * Turns integer command codes into byte sequences written through a ConnectionManager, and records
 * in the shared PrinterHandler which command is awaiting a reply. The constructor builds the
 * PrinterHandler first and hands it to the ConnectionManager. disconnect stops whichever
 * Bluetooth, network or USB service is active and posts a disconnect message. sendBytes writes raw
 * data, sendCommand writes caller payloads or file contents, and sendCommandWithValue picks fixed
 * CommandCodes arrays or builds small buffers, with some codes gated on modelId. Failures are
 * reported as messages to the handler passed at construction.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Sends printer commands through a ConnectionManager.
 * 透過 ConnectionManager 傳送列印指令
 */
public final class PrinterConnection {

    /**
     * Read once at class load from Printer.ready; it only controls the log line in getCodePage.
     */
    private static final boolean debug = Printer.ready;

    /**
     * Code page last requested through codes 10, 11 or 27 of sendCommandWithValue. -1 means none
     * has been set, and disconnect restores it.
     */
    public int codePage = -1;
    /** Application context and the handler that receives result messages. 應用程式環境與接收結果訊息的處理器 */
    private Context context;
    private Handler handler;
    /** Print connection manager. 列印連線管理 */
    public ConnectionManager manager;
    /** Printer handler instance. 列印處理器實體 */
    public PrinterHandler printerHandler;
    /** Target device identifier associated with this instance. 此實例對應的目標裝置識別碼 */
    final int deviceId;
    /**
     * Codes 15 and 17 only store the requested values here. The bytes those codes send match the
     * ones for 14 and 16 and do not contain the values.
     */
    int pendingSpeed;
    /**
     * Compared with fixed model numbers by codes 11, 26 and 27 to decide whether anything is sent.
     */
    int modelId;
    int pendingDensity;

    /**
     * The PrinterHandler constructor without a looper is used when looper is null. The handler
     * must exist before the ConnectionManager, because the manager is built with it.
     */
    public PrinterConnection(int deviceId, Context context, Handler handler, Looper looper) {
        this.context = context;
        this.handler = handler;
        this.deviceId = deviceId;

        // 建立列印處理器與連線管理
        if (looper == null) {
            printerHandler = new PrinterHandler(this, this.context, this.handler);
        } else {
            printerHandler = new PrinterHandler(this, this.context, this.handler, looper);
        }

        manager = new ConnectionManager(this.context, printerHandler);
    }

    /** Disconnects from the printer and clears cached state. 中斷列印機連線並清除狀態 */
    public final void disconnect() {
        // Clears the cached code page and the handler state before the link is torn down, so
        // codePage reads -1 until a new code page command succeeds.
        codePage = -1;
        printerHandler.reset();
        ConnectionManager manager = this.manager;
        // Only the service that matches the current state is stopped and dropped. CONNECT_NONE or
        // any other state stops nothing, but still goes on to the reset and the message below.
        switch (manager.state) {
            case CONNECT_BLUETOOTH:
                if (manager.bluetoothService != null) {
                    manager.bluetoothService.stop();
                    manager.bluetoothService = null;
                }
                break;
            case CONNECT_NETWORK:
                if (manager.networkService != null) {
                    manager.networkService.stop();
                    manager.networkService = null;
                }
                break;
            case CONNECT_USB:
                if (manager.usbService != null) {
                    manager.usbService.stop();
                    manager.usbService = null;
                }
                break;
            default:
                break;
        }
        manager.state = ConnectionState.CONNECT_NONE;
        if (ConnectionManager.debug) {
            Log.d("ConnectivityManager", "-- DISCONNECT --");
        }
        // Message what 17 goes to the manager's handler with arg1 7, arg2 equal to the text length
        // 10, and the text as obj.
        manager.handler.obtainMessage(17, 7, "Disconnect".length(), "Disconnect").sendToTarget();
        PrinterHandler.resetCheckPassed();
    }

    /**
     * Sends a raw byte array to the printer.
     * 傳送原始位元組資料至列印機
     *
     * @param data        raw bytes to transmit 傳輸之資料
     * @param updateStatus flag to update status 是否需回報狀態
     */
    public final void sendBytes(byte[] data, boolean updateStatus) {
        // A null array sends nothing and leaves the state untouched.
        if (data != null) {
            // The reset sequence sets state 0 before the write. If updateStatus is also true, the
            // state ends at 1 after the write.
            if (Arrays.equals(data, CommandCodes.RESET_SEQUENCE)) {
                printerHandler.setState(0);
            }
            manager.write(data);
            if (updateStatus) {
                printerHandler.setState(1);
            }
        }
    }

    /**
     * Executes a command with optional binary payload.
     * 執行列印指令並可附帶二進位資料
     *
     * @param cmd        command identifier 指令代碼
     * @param payload    optional payload or file path 可能的附加資料或檔案路徑
     */
    public final void sendCommand(int cmd, byte[] payload) {
        // Each handled code records itself as the pending state and writes payload unchanged.
        // Codes not listed do nothing.
        switch (cmd) {
            case 19:
                printerHandler.setState(cmd);
                manager.write(payload);
                break;
            case 20:
                printerHandler.setState(cmd);
                manager.write(payload);
                break;
            case 22:
                printerHandler.setState(cmd);
                manager.write(payload);
                break;
            case 45:
                printerHandler.setState(cmd);
                manager.write(payload);
                break;
            case 90:
                printerHandler.setState(cmd);
                manager.write(payload);
                break;
            // These codes write payload as a command and then fall into the file branch. If the
            // payload also names a readable file, the state moves from cmd to 21.
            case 9:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                printerHandler.setState(cmd);
                manager.write(payload);
                // Falls through: a payload naming a .bin or .fls file is also sent as file contents.
            case 21:
                // Payload bytes are decoded with the platform charset into a path, so payload must
                // not be null here. The suffix test checks letters only, so "x.bin" and "cabin"
                // both match. Any other name leaves the switch without a further write.
                String fileName = new String(payload);
                if (fileName.endsWith("bin") || fileName.endsWith("fls")) {
                    File file = new File(fileName);
                    FileInputStream input;
                    try {
                        input = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Message what 13, carrying the device id, reports a file that cannot be
                        // opened. The break here exits the whole switch.
                        handler.obtainMessage(13, Integer.valueOf(deviceId)).sendToTarget();
                        break;
                    }
                    try {
                        // available() gives the buffer size, and a single read() call fills it.
                        int length = input.available();
                        byte[] buffer = new byte[length];
                        try {
                            input.read(buffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.obtainMessage(13, Integer.valueOf(deviceId)).sendToTarget();
                            break;
                        } finally {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        manager.write(buffer);
                        // State 21 is recorded only after the file bytes have been written.
                        printerHandler.setState(21);
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            input.close();
                        } catch (IOException ioEx) {
                            ioEx.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Executes a command with an integer parameter.
     * 執行帶有整數參數的指令
     *
     * @param cmd   command code 指令代碼
     * @param value integer argument 整數參數
     */
    public final void sendCommandWithValue(int cmd, int value) {
        // value is used only by codes 5, 10, 11, 15, 17, 27 and 32; every other code ignores it.
        switch (cmd) {
            case 5:
                // Unknown values send an empty three-byte command.
                ByteBuffer optionBuffer = ByteBuffer.allocate(3);
                switch (value) {
                    case 1:
                        optionBuffer = ByteBuffer.wrap(CommandCodes.CMD_5_1);
                        break;
                    case 2:
                        optionBuffer = ByteBuffer.wrap(CommandCodes.CMD_5_2);
                        break;
                    case 3:
                        optionBuffer = ByteBuffer.wrap(CommandCodes.CMD_5_3);
                        break;
                    case 65:
                        optionBuffer = ByteBuffer.wrap(CommandCodes.CMD_5_65);
                        break;
                    case 66:
                        optionBuffer = ByteBuffer.wrap(CommandCodes.CMD_5_66);
                        break;
                    case 67:
                        optionBuffer = ByteBuffer.wrap(CommandCodes.CMD_5_67);
                        break;
                    case 68:
                        optionBuffer = ByteBuffer.wrap(CommandCodes.CMD_5_68);
                        break;
                    case 69:
                        // Value 69 reuses the CMD_13 bytes that code 13 sends.
                        optionBuffer = ByteBuffer.wrap(CommandCodes.CMD_13);
                        break;
                    default:
                        break;
                }
                printerHandler.setState(cmd);
                manager.write(optionBuffer.array());
                break;
            case 7:
            // Codes 7 and 8 write the same CMD_25 bytes as code 25, but record their own code as
            // the state.
            case 8:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_25);
                break;
            case 10:
                // 設定列印編碼
                codePage = value;
                // The three-byte buffer leaves two bytes for CODE_PAGE_PREFIX. A longer prefix
                // makes put throw BufferOverflowException.
                ByteBuffer asiiBuffer = ByteBuffer.allocate(3);
                asiiBuffer.put(CommandCodes.CODE_PAGE_PREFIX);
                asiiBuffer.put((byte) codePage);
                manager.write(asiiBuffer.array());
                break;
            case 11:
                // Only these models accept the command, and only when "rx" assets are bundled.
                if (modelId != 310 && modelId != 312 && modelId != 330 && modelId != 350 && modelId != 1002
                        && modelId != 1032 && modelId != 35025 && modelId != 35072 && modelId != 35272) {
                    // Message what 3, with arg1 11, arg2 -1 and the device id, reports the command
                    // as refused. The same message covers missing assets and asset I/O errors.
                    handler.obtainMessage(3, 11, -1, Integer.valueOf(deviceId)).sendToTarget();
                    break;
                }

                AssetManager assets = context.getAssets();
                try {
                    if (assets.list("rx").length <= 0) {
                        handler.obtainMessage(3, 11, -1, Integer.valueOf(deviceId)).sendToTarget();
                        break;
                    }

                    // codePage changes only after both the model check and the asset check pass.
                    codePage = value;
                    printerHandler.setState(cmd);
                    manager.write(CommandCodes.CMD_11);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, 11, -1, Integer.valueOf(deviceId)).sendToTarget();
                }
                break;
            case 13:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_13);
                break;
            case 14:
                // Seven bytes: PARAM_PREFIX, then 1, then zeros to the end. Codes 14 to 17 all
                // build this same array.
                ByteBuffer speedQuery = ByteBuffer.allocate(7);
                speedQuery.put(CommandCodes.PARAM_PREFIX);
                speedQuery.put((byte) 1);
                printerHandler.setState(cmd);
                manager.write(speedQuery.array());
                break;
            case 15:
                ByteBuffer speedChange = ByteBuffer.allocate(7);
                speedChange.put(CommandCodes.PARAM_PREFIX);
                speedChange.put((byte) 1);
                pendingSpeed = value;
                printerHandler.setState(cmd);
                manager.write(speedChange.array());
                break;
            case 16:
                ByteBuffer densityQuery = ByteBuffer.allocate(7);
                densityQuery.put(CommandCodes.PARAM_PREFIX);
                densityQuery.put((byte) 1);
                printerHandler.setState(cmd);
                manager.write(densityQuery.array());
                break;
            case 17:
                ByteBuffer densityChange = ByteBuffer.allocate(7);
                densityChange.put(CommandCodes.PARAM_PREFIX);
                densityChange.put((byte) 1);
                pendingDensity = value;
                printerHandler.setState(cmd);
                manager.write(densityChange.array());
                break;
            case 18:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_18);
                break;
            case 24:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_24);
                break;
            case 25:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_25);
                break;
            case 26:
                // Other models get neither a write nor a message.
                if (modelId == 275) {
                    printerHandler.setState(cmd);
                    manager.write(CommandCodes.CMD_26);
                }
                break;
            case 27:
                if (modelId == 275) {
                    codePage = value;
                    printerHandler.setState(cmd);
                    manager.write(CommandCodes.CMD_27);
                }
                break;
            case 28:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_28);
                break;
            case 30:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_30);
                break;
            case 32:
                ByteBuffer drawerPulse;
                // Zero selects CMD_32_OFF and any other value selects CMD_32_ON. The five-byte
                // buffer pads a shorter array with zeros, and this code records no state.
                if (value == 0) {
                    drawerPulse = ByteBuffer.allocate(5);
                    drawerPulse.put(CommandCodes.CMD_32_OFF);
                } else {
                    drawerPulse = ByteBuffer.allocate(5);
                    drawerPulse.put(CommandCodes.CMD_32_ON);
                }
                manager.write(drawerPulse.array());
                break;
            case 39:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_39);
                break;
            case 40:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_40);
                break;
            case 41:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_41);
                break;
            case 42:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_42);
                break;
            case 43:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_43);
                break;
            case 44:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_44);
                break;
            case 45:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_45);
                break;
            case 46:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_46);
                break;
            case 91:
                printerHandler.setState(cmd);
                manager.write(CommandCodes.CMD_91);
                break;
            // Unlisted codes are ignored without a message.
            default:
                break;
        }
    }

    /** Returns the printer's width in dots, which caps image widths. 傳回列印寬度（點） */
    public static int getPaperWidth() {
        return Printer.paperWidth;
    }

    /**
     * Current code page configured. 目前設定的字碼
     *
     * @return active code page ID 現有字碼 ID
     */
    public final int getCodePage() {
        if (debug) {
            Log.d("ServiceManager", "getCodePage(): " + codePage);
        }
        return codePage;
    }
}
