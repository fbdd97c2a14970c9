/*
 * Finds, opens and claims a USB interface on a background thread, then hands it to the service.
 * With no device given, run walks the UsbManager's device list and stops at the first device whose
 * interface of class 10, subclass 0 and protocol 0 can be opened and claimed; with a device given,
 * only that one is tried. setUsbInterface keeps the device, connection and interface fields set
 * together, releasing any held ones before opening new ones, and cancel calls it with nulls only
 * to release. On success run hands all three to service.onConnected; otherwise it calls
 * service.connectionFailed.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

final class UsbConnectThread extends ConnectThreadBase {
    /** service */
    private UsbService service;

    /**
     * Used both to list attached devices and to open the chosen one.
     */
    private UsbManager usbManager;

    /** the device usbManager try to connect  */
    private UsbDevice device;

    /** the interface usbManager try to connect org UsbDevice */
    private UsbInterface usbInterface;

    /** the connection usbManager try to connect org UsbDevice*/
    private UsbDeviceConnection connection;

    /** the target device's serial name  */
    private String serialNumber;

    /**
     * constructor
     * @param service UsbService that uses this thread
     * @param usbManager UsbManager that has instruction object
     * @param device the device to connect
     * @param serial device serial
     */
    UsbConnectThread(UsbService service, UsbManager usbManager, UsbDevice
        device, String serial) {
        super(service);
        this.service = service;
        this.usbManager = usbManager;
        this.device = device;
        // When null, setUsbInterface accepts a connection whatever serial it reports.
        serialNumber = serial;
    }

    /**
     * USB接続の呼び出しを実行します。
     */
    @Override
    public final void run() {
        if (UsbService.debug) {
            Log.i("UsbService", "BEGIN mConnectThread");
        }
        setName("ConnectThread");

        // With no device chosen, every attached device is tried in map order until one opens and
        // claims.
        if (device == null) {
            int i = 0;
            for (UsbDevice tempDevice : usbManager.getDeviceList().values()) {
                if (UsbService.debug) {
                    Log.d("UsbService", "[" + i + "] UsbDevice: " + tempDevice.toString());
                    // The counter advances only when debug is on, so it serves only as a log
                    // index.
                    i++;
                }

                UsbInterface usbInterface = findUsbInterface(tempDevice);
                // A device with no matching interface passes a null interface, which makes
                // setUsbInterface return false and moves the loop on.
                if (setUsbInterface(tempDevice, usbInterface)) {
                    break;
                }
            }
        }else {
            UsbInterface usbInterface = findUsbInterface(device);
            // The result is not needed here because the field check below shows whether the open
            // succeeded.
            setUsbInterface(device, usbInterface);
        }

        // All three fields are set only by a successful claim in setUsbInterface, so this holds
        // only after one.
        if (device != null && connection != null && usbInterface != null) {
            // 接続スレッドの参照を解除する
            synchronized (service) {
                // Clearing the reference first matters: onConnected cancels any non-null
                // connectThread, and cancelling this one would close the connection it just
                // claimed.
                service.connectThread = null;
            }

            // 接続スレッドを開始します。
            service.onConnected(device, connection, usbInterface);
            return;
        }
        // 失敗を知らせます
        service.connectionFailed();
    }

    /**
     * 接続を閉じるための関数コンテキスト
     */
    @Override
    final void cancel() {
        // Passing nulls only releases the held interface and closes the connection, leaving all
        // three fields null.
        setUsbInterface(null, null);
    }

    /**
     * Returns the first interface matching the class, subclass and protocol triple, or null when
     * none matches, including a device with zero interfaces.
     */
    private static UsbInterface findUsbInterface(UsbDevice usbDevice) {
        if (UsbService.debug) {
            Log.d("UsbService", "findUsbInterface " + usbDevice);
        }

        UsbInterface usbInterface;

        int interfaceCount = usbDevice.getInterfaceCount();
        for(int i = 0; i < interfaceCount; i++){
            UsbInterface tempInterface = usbDevice.getInterface(i);
            if (UsbService.debug) {
                Log.d("UsbService", "[" + i + "] UsbInterface: " + tempInterface.toString());
            }

            if(tempInterface.getInterfaceClass() == 10
                && tempInterface.getInterfaceSubclass() == 0
                && tempInterface.getInterfaceProtocol() == 0 ) {
                usbInterface = tempInterface;
                return usbInterface;
            }
        }

        return null;
    }

    /**
     * Synchronized because cancel may run on another thread while run is opening or claiming.
     */
    private synchronized boolean setUsbInterface(UsbDevice usbDevice, UsbInterface usbInterface) {
        if (UsbService.debug) {
            Log.d("UsbService", "setUsbInterface( " + usbDevice + ", " + usbInterface + ")");
        }

        // Any previously held interface is released and its connection closed before a new open,
        // so at most one connection is held.
        if (connection != null) {
            if (this.usbInterface != null) {
                connection.releaseInterface(this.usbInterface);
                this.usbInterface = null;
            }
            connection.close();
            device = null;
            connection = null;
        }

        if (usbDevice != null && usbInterface != null) {
            UsbDeviceConnection deviceConnection = usbManager.openDevice(usbDevice);
            // When a serial is requested, a connection that reports a different or no serial counts
            // as a failed open.
            if (deviceConnection == null || (serialNumber != null && !serialNumber.equals
                (deviceConnection.getSerial()))) {
                if (UsbService.debug) {
                    Log.d("UsbService", "open failed");
                }
                service.connectionFailed();
                return false;
            }else {
                if (UsbService.debug) {
                    Log.d("UsbService", "open succeeded");
                }
            }

            // インタフェースを取得する
            if (deviceConnection.claimInterface(usbInterface, true)) {
                device = usbDevice;
                if (UsbService.debug) {
                    Log.d("UsbService", "/********** UsbDevice **********/\nDeviceClass: " + device
                        .getDeviceClass() + "\nDeviceID: " + device.getDeviceId() +
                        "\nDeviceName: " + device.getDeviceName() + "\nDeviceProtocol: " +
                        device
                            .getDeviceProtocol() + "\nDeviceSubclass: " + device
                        .getDeviceSubclass() + "\nInterfaceCount: " + device.getInterfaceCount()
                        + "\nProduceId: " + device.getProductId() + "\nVendorId: " + device
                        .getVendorId() + "\n/******************************/\n");
                }

                connection = deviceConnection;
                if (UsbService.debug) {
                    Log.d("UsbService", "/********** UsbDeviceConnection **********/\nFileDescriptor: " +
                        connection.getFileDescriptor() + "\nSerial: " + connection.getSerial() +
                        "\n/******************************/\n");
                }

                this.usbInterface = usbInterface;
                if (UsbService.debug) {
                    Log.d("UsbService", "/********** UsbInterface **********/\nEndpointCount: " +
                        this.usbInterface.getEndpointCount() + "\nId: " + this.usbInterface
                        .getId() + "\nInterfaceClass: " + this.usbInterface
                        .getInterfaceClass() + "\nInterfaceProtocol: " + this.usbInterface
                        .getInterfaceProtocol() + "\nInterfaceSubClass: " + this.usbInterface
                        .getInterfaceSubclass() + "\n/******************************/\n");
                }

                if (UsbService.debug) {
                    Log.d("UsbService", "call start");
                }

                return true;
            }else {
                if (UsbService.debug) {
                    Log.d("UsbService", "claim interface failed");
                }
                service.connectionFailed();
                // On a failed claim the opened connection is closed, and the fields stay null so
                // run reports failure.
                deviceConnection.close();
            }
        }
        return false;
    }
}
