package teltato.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import teltato.printer.TeltaTo;
import teltato.printer.service.PrinterHandler;
import teltato.printer.utility.Utility;

/**
 * Keeps one active transport in mConnectivity and sends write and disconnect to that transport
 * only. Results go back to the handler as message codes.
 */
public final class ConnectivityManager {
  // Debug logging switch
  private static final boolean D = TeltaTo.D;

  // Debugging
  private static final String TAG = "ConnectivityManager";
  private static final boolean WRITE_HEX = false;

  // Member fields
  private Connectivity mConnectivity;

  // Bluetooth adapter
  private BluetoothAdapter mBluetoothAdapter = null;

  // BluetoothService
  private BluetoothService mBluetoothService = null;

  // NetWorkService
  private NetworkService mNetworkService = null;

  // UsbService
  private UsbService mUsbService = null;

  // BroadcastThread
  private BroadcastThread mBroadcastThread;

  // Ip address
  private String mAddress;

  // Context
  private Context mContext;

  // The Handler that gets information back from the Connectivity
  private Handler mHandler;

  private enum Connectivity {
    CONNECT_NONE, CONNECT_BLUETOOTH, CONNECT_NETWORK, CONNECT_USB;
  }

  /**
   * Constructor. Prepares a new ConnectivityManager session.
   * 
   * @param context
   *          The UI Activity Context
   * @param handler
   *          A Handler to send messages back to the UI Activity
   */
  public ConnectivityManager(Context context, PrinterHandler handler) {
    mContext = context;
    mHandler = handler;
    mConnectivity = Connectivity.CONNECT_NONE;
  }

  /**
   * Connect to a specific Bluetooth printer, may take a while to complete.
   * 
   * @param address
   *          A bluetooth address.
   * @param secure
   *          Socket Security type - Secure (true) , Insecure (false).
   */
  public void connect(String address, boolean secure) {
    if (D) {
      Log.d(TAG, "++ CONNECT (BLUETOOTH) ++");
    }

    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter == null) {
      String text = "Bluetooth is not available";
      // Message 17 carries a status code in arg1 and the text length in arg2.
      mHandler.obtainMessage(TeltaTo.MESSAGE_NOTICE_MSG, 3, text.length(), text).sendToTarget();

      return;
    }

    // When Bluetooth is present but disabled, this returns without sending any message.
    if (mBluetoothAdapter.isEnabled()) {
      // Initialize BluetoothService
      if (mBluetoothService == null) {
        mBluetoothService = new BluetoothService(mHandler);
      }

      // Connect to a specific Bluetooth printer
      if (mBluetoothService != null) {
        // A connection is only started from state 0. Otherwise nothing happens and mConnectivity
        // keeps its old value.
        if (mBluetoothService.getState() == TeltaTo.STATE_NONE) {
          mConnectivity = Connectivity.CONNECT_BLUETOOTH;
          connectDevice(address, secure);
        }
      }
    }
  }

  /**
   * Connect to a specific network printer, may take a while to complete.
   * 
   * @param host
   *          The hostname or IP address of the printer.
   * @param port
   *          The port on which the printer is listening.
   * @param timeout
   *          The timeout to use for the connection.
   */
  public void connect(String host, int port, int timeout) {
    if (D) {
      Log.d(TAG, "++ CONNECT (Network) ++");
    }

    // Unlike Bluetooth and USB, the network service is stopped and replaced on every call, never
    // reused.
    if (mNetworkService != null) {
      mNetworkService.stop();
      mNetworkService = null;
    }

    // Initialize NetWorkServce
    mNetworkService = new NetworkService(mHandler);

    // Connect to a specific network printer
    if (mNetworkService.getState() == TeltaTo.STATE_NONE) {
      mConnectivity = Connectivity.CONNECT_NETWORK;
      // Only network connections set mAddress, which getMacAddress uses to look up the ARP table.
      mAddress = host;
      mNetworkService.connect(host, port, timeout);
    }
  }

  /**
   * Connect to a USB printer.
   */
  public void connect() {
    if (D) {
      Log.d(TAG, "++ CONNECT (USB) ++");
    }

    // The android.hardware.usb host API exists from API 12 on. On older versions this call does
    // nothing.
    if (Build.VERSION.SDK_INT >= 12) {
      // Initialize UsbService
      if (mUsbService == null) {
        mUsbService = new UsbService(mHandler);
      }

      // Connect to a USB printer
      if (mUsbService != null) {
        mConnectivity = Connectivity.CONNECT_USB;
        // Null device and null serial are passed here. The variants below pass a device or a
        // serial instead.
        mUsbService.connect((UsbManager) mContext.getSystemService(Context.USB_SERVICE), null, null);
      }
    }
  }

  /**
   * connect to usb by UsbDevice
   */
  public void connect(UsbDevice usbDevice) {
    if (D) {
      Log.d(TAG, "++ CONNECT (USB) ++");
    }

    if (Build.VERSION.SDK_INT >= 12) {
      // Initialize UsbService
      if (mUsbService == null) {
        mUsbService = new UsbService(mHandler);
      }

      // Connect to a USB printer
      if (mUsbService != null) {
        mConnectivity = Connectivity.CONNECT_USB;
        mUsbService.connect((UsbManager) mContext.getSystemService(Context.USB_SERVICE), usbDevice, null);
      }

    }
  }

  /**
   * Connect to a USB printer by serial.
   */
  public void connectUsb(String serial) {
    if (D) {
      Log.d(TAG, "++ CONNECT_USB () ++");
    }

    if (Build.VERSION.SDK_INT >= 12) {
      // Initialize UsbService
      if (mUsbService == null) {
        mUsbService = new UsbService(mHandler);
      }

      // Connect to a USB printer
      if (mUsbService != null) {
        mConnectivity = Connectivity.CONNECT_USB;
        mUsbService.connect((UsbManager) mContext.getSystemService(Context.USB_SERVICE), null, serial);
      }
    }
  }

  /**
   * Disconnect from the current printer.
   */
  public void disconnect() {
    // Disconnect
    switch (mConnectivity) {
      // Only the service matching mConnectivity is stopped. A service of another type that was
      // created earlier stays alive.
      case CONNECT_BLUETOOTH:
        if (mBluetoothService != null) {
          mBluetoothService.stop();
          mBluetoothService = null;
        }
        break;
      case CONNECT_NETWORK:
        if (mNetworkService != null) {
          mNetworkService.stop();
          mNetworkService = null;
        }
        break;
      case CONNECT_USB:
        if (mUsbService != null) {
          mUsbService.stop();
          mUsbService = null;
        }
        break;
      default:
        break;
    }

    // Back to the initial state
    mConnectivity = Connectivity.CONNECT_NONE;
    mAddress = null;

    if (D) {
      Log.d(TAG, "-- DISCONNECT --");
    }

    String text = "Disconnect";
    // Message 17 with code 7 is sent even when nothing was connected.
    mHandler.obtainMessage(TeltaTo.MESSAGE_NOTICE_MSG, 7, text.length(), text).sendToTarget();
  }

  public void Tcp_connect(String host, int port, int timeout) {
    if (D) {
      Log.d(TAG, "++ Tcp CONNECT (Network) ++");
    }

    if (mNetworkService != null) {
      mNetworkService.Tcp_stop();
      mNetworkService = null;
    }

    // Initialize NetWorkServce
    mNetworkService = new NetworkService(mHandler);

    // Connect to a specific network printer
    if (mNetworkService.getState() == TeltaTo.STATE_NONE) {
      mConnectivity = Connectivity.CONNECT_NETWORK;
      mAddress = host;
      mNetworkService.connect(host, port, timeout);
    }
  }

  /**
   * mNetworkService and mConnectivity are kept here, so later writes still go to the network
   * service.
   */
  public void Tcp_disconnect() {
    if (mNetworkService != null) {
      mNetworkService.Tcp_stop();
    }
    if (D) {
      Log.d(TAG, "-- TCP DISCONNECT --");
    }
  }

  /**
   * Finds currently paired Bluetooth printers.
   */
  public void findBluetoothPrinters() {
    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter == null) {
      // Device does not support Bluetooth
      String text = "Bluetooth is not available";
      mHandler.obtainMessage(TeltaTo.MESSAGE_NOTICE_MSG, 3, text.length(), text).sendToTarget();

      return;
    }

    if (!mBluetoothAdapter.isEnabled()) {
      // Bluetooth disabled
      String text = "Requested that Bluetooth be enabled";
      mHandler.obtainMessage(TeltaTo.MESSAGE_NOTICE_MSG, 2, text.length(), text).sendToTarget();

      return;
    }

    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
    HashSet<BluetoothDevice> pairedPrinters = new HashSet<BluetoothDevice>();

    if (pairedDevices.size() > 0) {
      for (BluetoothDevice device : pairedDevices) {
        String address = device.getAddress();

        // Check the mac address of device
        if (checkMacAddressPrefixes(address)) {
          pairedPrinters.add(device);
        }
      }
    }

    if (pairedPrinters.size() > 0) {
      mHandler.obtainMessage(TeltaTo.MESSAGE_BLUETOOTH_DEVICE_SET, pairedPrinters).sendToTarget();
    } else {
      // Message 7 carries the set of devices, or null when none matched.
      mHandler.obtainMessage(TeltaTo.MESSAGE_BLUETOOTH_DEVICE_SET, null).sendToTarget();
    }
  }

  /**
   * Establish connection with bluetooth printer.
   */
  private void connectDevice(String macAddress, boolean secure) {
    // Get a BluetoothDevice
    if (macAddress == null) {
      // Get paired bluetooth printer
      Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

      // With no address given, the first bonded device that passes the check in set iteration
      // order is used. If nothing is bonded, nothing happens and no message is sent.
      if (pairedDevices.size() > 0) {
        for (BluetoothDevice device : pairedDevices) {
          String address = device.getAddress();

          // Check the mac address of device
          if (checkMacAddressPrefixes(address)) {
            mBluetoothService.connect(device, secure);
            break;
          }
        }
      }
    } else {
      // getRemoteDevice only accepts upper-case hex MAC addresses.
      BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress.toUpperCase(Locale.getDefault()));

      // Check the mac address of device
      if (checkMacAddressPrefixes(device.getAddress())) {
        mBluetoothService.connect(device, secure);
      } else {
        mHandler.obtainMessage(TeltaTo.MESSAGE_ERROR_INVALID_ARGUMENT, null).sendToTarget();
      }
    }
  }

  /**
   * Checks the mac address of device. Every address is accepted.
   */
  private boolean checkMacAddressPrefixes(String address) {
    // Every bonded device counts as a printer, so message 13 in connectDevice is never sent.
    return true;
  }

  /**
   * Finds currently paired Usb printers.
   */
  public void findUsbPrinters() {
    UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    HashSet<UsbDevice> pairedPrinters = new HashSet<UsbDevice>();
    UsbInterface usbInterface;

    for (UsbDevice device : usbManager.getDeviceList().values()) {
      for (int i = 0, count = device.getInterfaceCount(); i < count; i++) {
        usbInterface = device.getInterface(i);
        // USB printer class interface
        if (usbInterface.getInterfaceClass() == UsbService.PRINTER_INTERFACE_CLASS && usbInterface.getInterfaceSubclass() == UsbService.PRINTER_INTERFACE_SUBCLASS && usbInterface.getInterfaceProtocol() == UsbService.PRINTER_INTERFACE_PROTOCOL) {
          pairedPrinters.add(device);
        }
      }
    }

    if (pairedPrinters.size() > 0) {
      mHandler.obtainMessage(TeltaTo.MESSAGE_USB_DEVICE_SET, pairedPrinters).sendToTarget();
    } else {
      mHandler.obtainMessage(TeltaTo.MESSAGE_USB_DEVICE_SET, null).sendToTarget();
    }
  }

  public void findUsbPrintersBySerial() {
    if (D) {
      Log.d(TAG, "findUsbPrintersBySerial()");
    }

    UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    LinkedHashMap<String, UsbDevice> pairedPrinters = new LinkedHashMap<String, UsbDevice>();
    UsbInterface usbInterface;

    for (UsbDevice device : usbManager.getDeviceList().values()) {
      for (int i = 0, count = device.getInterfaceCount(); i < count; i++) {
        usbInterface = device.getInterface(i);
        if (D) {
          String UsbInterfaceClass = "UsbInterfaceClass: " + usbInterface.getInterfaceClass();
          String UsbInterfaceSubclass = "intf.getInterfaceSubclass: " + usbInterface.getInterfaceSubclass();
          String UsbInterfaceProtocol = "intf.getInterfaceProtocol: " + usbInterface.getInterfaceProtocol();
          Log.d(TAG, "======================usb==================");
          Log.d(TAG, UsbInterfaceClass);
          Log.d(TAG, UsbInterfaceSubclass);
          Log.d(TAG, UsbInterfaceProtocol);
        }
        // CDC data interface
        if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && usbInterface.getInterfaceSubclass() == 0 && usbInterface.getInterfaceProtocol() == 0) {

          if (usbManager.hasPermission(device)) {
            Log.d(TAG, "has Permission on device: " + device.getDeviceName());
          } else {
            Log.d(TAG, "has no Permission on device: " + device.getDeviceName());
          }
          // A device without permission is not opened, since openDevice would throw.
          UsbDeviceConnection usbDeviceConnection = usbManager.hasPermission(device) ? usbManager.openDevice(device) : null;
          if (D) {
            Log.d(TAG, "UsbDeviceConnection: " + usbDeviceConnection);
          }
          // Devices that lack permission or cannot be opened are skipped, so they never appear in
          // the result.
          if (usbDeviceConnection != null) {
            String serial = usbDeviceConnection.getSerial();
            if (D) {
              Log.d(TAG, "getSerial: " + serial);
            }
            if (serial == null) {
              // The fallback key looks like "WP/dev/bus/usb/001/002".
              serial = "WP" + device.getDeviceName();
            }
            // Insertion order is kept. A repeated serial replaces the earlier device.
            pairedPrinters.put(serial, device);
            usbDeviceConnection.close();
          }
        }
      }
    }

    if (pairedPrinters.size() == 0) {
      pairedPrinters = null;
    }

    // Message 11 carries the serial-to-device map, or null when none was found.
    mHandler.obtainMessage(TeltaTo.MESSAGE_USB_SERIAL_SET, pairedPrinters).sendToTarget();

  }

  /**
   * Finds currently paired network printers.
   */
  public void findNetworkPrinters(String ipAddr, int port, int timeout) {
    if (mBroadcastThread != null) {
      mBroadcastThread.interrupt();
      mBroadcastThread = null;
    }

    mBroadcastThread = new BroadcastThread(mContext, mHandler, ipAddr, port, timeout);
    mBroadcastThread.start();
  }

  /**
   * Get the current usb serial.
   */
  public String getUsbSerial() {
    // A serial is returned only while the USB service is in state 2.
    return (mUsbService != null && mUsbService.getState() == TeltaTo.STATE_CONNECTED) ? mUsbService.getSerial() : null;
  }

  /**
   * Get the mac address of the printer.
   */
  public String getMacAddress() {
    // Get the mac address of bluetooth service
    if (mAddress == null) {
      return mAddress;
    } else {
      FileReader in = null;

      try {
        in = new FileReader("/proc/net/arp");
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();

        return null;
      }

      BufferedReader br = null;
      String line;

      br = new BufferedReader(in);
      try {
        do {
          line = br.readLine();

          if (D && line != null) {
            Log.d(TAG, line);
          }

          // Search keywords: the address must be the whole first column, not a prefix of it
          if (line != null && line.startsWith(mAddress + " ")) {
            String[] arps = line.split("[ ]+");

            if (D) {
              Log.d(TAG, "[" + arps.length + "] " + arps[3]);
            }

            return arps[3];
          }
        } while (line != null);

        br.close();
        in.close();
      } catch (IOException e) {
        e.printStackTrace();

        try {
          br.close();
          in.close();
        } catch (IOException e1) {
          e1.printStackTrace();
          return null;
        }

        return null;
      } finally {
        try {
          br.close();
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      return null;
    }
  }

  public void write(byte[] out) {
    if (D) {
      Log.d(TAG, "[" + out.length + "] write(");

      String hex = Utility.toHexString(out);

      final int page = 4096;

      // The hex dump is logged in 4096-character pieces because logcat cuts off long entries.
      for (int i = 0; i < hex.length(); i += page) {
        Log.d(TAG, hex.substring(i, i + page < hex.length() ? i + page : hex.length()));
      }

      Log.d(TAG, ")");
    }

    if (out != null) {
      // With CONNECT_NONE the data is dropped silently.
      switch (mConnectivity) {
        case CONNECT_BLUETOOTH:
          mBluetoothService.write(out);
          break;
        case CONNECT_NETWORK:
          mNetworkService.write(out);
          break;
        case CONNECT_USB:
          mUsbService.write(out);
          break;
        default:
          break;
      }
    }
  }
}
