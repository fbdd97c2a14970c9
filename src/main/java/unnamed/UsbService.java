package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * これは、USB接続を行うサービスです。
 */
public final class UsbService extends ConnectionService {
    /**
     * Fixed once when the class is initialized; later changes to Printer.ready do not affect it.
     */
    static final boolean debug = Printer.ready;
    /**
     * コンストラクター サービス
     * @param handler    A Handler to send messages back to the UI Activity
     */
    public UsbService(Handler handler) {
        super(handler);
    }

    /**
     * スタートから接続を開始
     * @param usbManager UsbManager object
     * @param device     The UsbDevice to connect
     * @param serial     device serial, not used
     */
    public final synchronized void connect(UsbManager usbManager, UsbDevice device, String serial) {
        if (debug) {
            Log.d("UsbService", "connect");
        }

        // 既存の接続を閉じる
        if(connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        //実行されているもののためにConnectedThreadをキャンセルする
        if(connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // 指定されたデバイス用のスレッドを接続します。
        this.connectThread = new UsbConnectThread(this, usbManager, device, null);
        this.connectThread.start();

        // ハンドラーに変更を設定するアクティビティ
        setState(STATE_CONNECTING);
    }

    /**
     * 接続が行われた後に始まる ConnectedThread を開始する
     *
     * @param usbDevice UsbDevice that connected
     * @param usbDeviceConnection the opened connection
     * @param usbInterface usbInterface uses
     */
    final synchronized void onConnected(UsbDevice usbDevice, UsbDeviceConnection usbDeviceConnection, UsbInterface usbInterface) {
        if (debug) {
            Log.d("UsbService", "connected");
        }

        // 現在の接続を閉じる
        if(connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        //実行されているもののためにConnectedThreadをキャンセルする
        if(connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // ConnectedThreadを開始する

        this.connectedThread = new UsbConnectedThread(this, usbDeviceConnection, usbInterface);
        this.connectedThread.start();

            /* 接続されたデバイスの名前を UI Activity に送信します  */
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", usbDevice.getDeviceName());
        msg.setData(bundle);
        handler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }
}
