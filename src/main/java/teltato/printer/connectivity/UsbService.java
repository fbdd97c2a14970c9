/*
 * Connects to a USB device through a CDC data interface and moves bytes between its bulk endpoints
 * and a Handler. connect cancels any running threads and starts a ConnectThread. That thread
 * either scans every attached device or opens the one it was given, claims the interface, and on
 * success passes the open connection to connected. connected builds a ConnectedThread that finds
 * the bulk IN and OUT endpoints. Its run polls IN and posts each received chunk as MESSAGE_READ,
 * while write sends data in chunks and posts MESSAGE_WRITE. The two thread fields are shared with
 * the service and are replaced under the service lock, and cancel on either thread releases the
 * interface and closes the connection.
 */
package teltato.printer.connectivity;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;

import teltato.printer.TeltaTo;
import teltato.printer.utility.Utility;

public final class UsbService extends ConnectivityService {
	private static final String TAG = "UsbService";

	/**
	 * When D is false, every debug log call is skipped, including the hex dumps of each transfer.
	 */
	private static final boolean D = TeltaTo.D;

	private static final int Connect_Timeout = 5000;

    private static Handler OSThandler;

    static final int PRINTER_INTERFACE_CLASS = 7;
    static final int PRINTER_INTERFACE_SUBCLASS = 1;
    static final int PRINTER_INTERFACE_PROTOCOL = 2;

	UsbService(Handler handler) {
		super(handler);
	}

	/**
	 * Returns the serial that the connection reported when the ConnectedThread was built, or null
	 * while no ConnectedThread is set. The cast holds because only UsbService.ConnectedThread is
	 * assigned to this field in this class.
	 */
	synchronized String getSerial() {
		if (mConnectedThread != null)
			return ((ConnectedThread) mConnectedThread).getSerial();
		return null;
	}

	/**
	 * Cancels both a pending attempt and a live connection before starting a new one. A null
	 * device makes the new thread scan every attached device, and a non-null serial limits which
	 * device is accepted. This method keeps the service lock until setState returns, and run takes
	 * the same lock before calling connected, so the connecting state is set before a successful
	 * attempt can set the connected state.
	 */
	synchronized void connect(UsbManager manager, UsbDevice device, String serial) {
		if (D) Log.d(TAG, "connect");
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectThread = new ConnectThread(manager, device, serial);
		mConnectThread.start();
		setState(TeltaTo.STATE_CONNECTING);
	}

	/**
	 * Called from ConnectThread.run after it has cleared mConnectThread, so the first branch
	 * normally finds null. Any old ConnectedThread is cancelled, which closes its connection. On
	 * success the device name is sent to the handler as MESSAGE_DEVICE_NAME and the state becomes
	 * connected.
	 */
	synchronized void connected(UsbDevice device, UsbDeviceConnection deviceConnection, UsbInterface intf) {
		if (D) Log.d(TAG, "connected");
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		// If the interface lacks a bulk IN or bulk OUT endpoint, the constructor throws here; the
		// interface is released, the connection closed and the failure reported.
		try {
			mConnectedThread = new ConnectedThread(device, deviceConnection, intf);
		} catch (IllegalArgumentException e) {
			deviceConnection.releaseInterface(intf);
			deviceConnection.close();
			connectionFailed();
			return;
		}
		// The reader starts before the name message and the state change are posted, so
		// MESSAGE_READ messages can reach the handler ahead of them.
		mConnectedThread.start();
		Message msg = mHandler.obtainMessage(TeltaTo.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(TeltaTo.KEY_STRING_DEVICE_NAME, device.getDeviceName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(TeltaTo.STATE_CONNECTED);
	}

	/**
	 * Holds the device, connection and interface for one connection attempt. setUsbInterface fills
	 * these fields, run reads them to judge success, and cancel clears them and closes the
	 * connection.
	 */
	private class ConnectThread extends ConnectivityService.ConnectThread {
		UsbManager mmManager;
		UsbDevice mmDevice;
		UsbDeviceConnection mmDeviceConnection;
		UsbInterface mmInterface;
		String mmSerial;

		ConnectThread(UsbManager manager, UsbDevice device, String serial) {
			mmManager = manager;
			mmDevice = device;
			mmSerial = serial;
		}

		/**
		 * With no device given, each attached device is tried in turn until one opens, matches the
		 * serial and has its interface claimed. With a device given, only that device is tried.
		 * Success is judged afterwards from the fields, because every failing path in
		 * setUsbInterface leaves the connection and interface null.
		 */
		public void run() {
			if (D) Log.i(TAG, "BEGIN mConnectThread");
			this.setName("ConnectThread");
			if (mmDevice == null) {
				int i=0;
				// A device with no matching interface passes null, which setUsbInterface rejects
				// without calling connectionFailed. A device that fails to open, reports another
				// serial or refuses the claim calls connectionFailed before the loop moves on, so
				// one scan can report several failures before a later device succeeds.
				for (UsbDevice device : mmManager.getDeviceList().values()) {
					if (D) Log.d(TAG, "[" + i++ + "] UsbDevice: " + device.toString());
					UsbInterface intf = findUsbInterface(device);
					if (setUsbInterface(device, intf)) {
						break;
					}
				}
			} else {
				UsbInterface intf = findUsbInterface(mmDevice);
				setUsbInterface(mmDevice, intf);
			}
			// mmDevice can still hold the device set in the constructor after that device failed,
			// so the connection and interface checks are what detect that case.
			if (mmDevice == null || mmDeviceConnection == null || mmInterface == null) {
				connectionFailed();
				return;
			}
			// The field is cleared under the service lock before connected runs. Otherwise
			// connected would cancel this thread, and cancel would close the very connection being
			// handed over.
			synchronized (UsbService.this) {
				mConnectThread = null;
			}
			connected(mmDevice, mmDeviceConnection, mmInterface);
		}

		/**
		 * Passing nulls makes setUsbInterface release any claimed interface, close the connection
		 * and return false without opening anything. Because setUsbInterface is synchronized on
		 * this thread object, a cancel from another thread waits for an open that is in progress
		 * and then closes it.
		 */
		void cancel() {
			setUsbInterface(null, null);
		}

		/**
		 * Returns the first interface of class CDC data with subclass 0 and protocol 0, or null
		 * when none matches, including for a device with no interfaces. Example: if interface 0 is
		 * a communications interface and interface 1 is CDC data 0/0, interface 1 is returned.
		 */
		private UsbInterface findUsbInterface(UsbDevice device) {
			if (D) Log.d(TAG, "findUsbInterface " + device);
			final int count = device.getInterfaceCount();
			for (int i = 0; i < count; i++) {
				UsbInterface intf = device.getInterface(i);
				if (D) Log.d(TAG, "[" + i + "] UsbInterface: " + intf.toString());
				if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
						&& intf.getInterfaceSubclass() == 0 && intf.getInterfaceProtocol() == 0) {
					return intf;
				}
			}
			return null;
		}

		/**
		 * Begins by releasing and closing whatever this thread already holds, so during a scan the
		 * previous candidate is given up before the next one is opened. Returns true only when the
		 * device opens, its serial matches when one is required, and the interface claim succeeds.
		 * The claim is forced, which detaches a kernel driver bound to that interface.
		 */
		private synchronized boolean setUsbInterface(UsbDevice device, UsbInterface intf) {
			if (D) Log.d(TAG, "setUsbInterface( " + device + ", " + intf + ")");
			if (mmDeviceConnection != null) {
				if (mmInterface != null) {
					mmDeviceConnection.releaseInterface(mmInterface);
					mmInterface = null;
				}
				mmDeviceConnection.close();
				mmDevice = null;
				mmDeviceConnection = null;
			}
			if (device == null || intf == null) {
				return false;
			}
			// A device without USB permission is not opened, since openDevice would throw.
			UsbDeviceConnection connection = mmManager.hasPermission(device) ? mmManager.openDevice(device) : null;
			// With a serial given, a device whose connection reports a different (or no) serial is
			// closed and skipped, so a scan can move on to the next device.
			if (connection == null || (mmSerial != null && !mmSerial.equals(connection.getSerial()))) {
				if (D) Log.d(TAG, "open failed");
				connectionFailed();
				if (connection != null) {
					connection.close();
				}
				return false;
			}
			if (D) Log.d(TAG, "open succeeded");
			// On a failed claim the new connection is closed here, because it is not yet stored in
			// a field and cancel could not reach it.
			if (!connection.claimInterface(intf, true)) {
				if (D) Log.d(TAG, "claim interface failed");
				connectionFailed();
				connection.close();
				return false;
			}
			// The connection and interface are stored only after every check has passed, so run
			// sees both set or both null.
			mmDevice = device;
			if (D) Log.d(TAG, "/********** UsbDevice **********/\nDeviceClass: " + mmDevice.getDeviceClass() +
					"\nDeviceID: " + mmDevice.getDeviceId() +
					"\nDeviceName: " + mmDevice.getDeviceName() +
					"\nDeviceProtocol: " + mmDevice.getDeviceProtocol() +
					"\nDeviceSubclass: " + mmDevice.getDeviceSubclass() +
					"\nInterfaceCount: " + mmDevice.getInterfaceCount() +
					"\nProduceId: " + mmDevice.getProductId() +
					"\nVendorId: " + mmDevice.getVendorId() +
					"\n/******************************/\n");
			mmDeviceConnection = connection;
			if (D) Log.d(TAG, "/********** UsbDeviceConnection **********/\nFileDescriptor: " + mmDeviceConnection.getFileDescriptor() +
					"\nSerial: " + mmDeviceConnection.getSerial() +
					"\n/******************************/\n");
			mmInterface = intf;
			if (D) Log.d(TAG, "/********** UsbInterface **********/\nEndpointCount: " + mmInterface.getEndpointCount() +
					"\nId: " + mmInterface.getId() +
					"\nInterfaceClass: " + mmInterface.getInterfaceClass() +
					"\nInterfaceProtocol: " + mmInterface.getInterfaceProtocol() +
					"\nInterfaceSubClass: " + mmInterface.getInterfaceSubclass() +
					"\n/******************************/\n");
			if (D) Log.d(TAG, "call start");
			return true;
		}
	}

	/**
	 * Owns the open connection for as long as the link lasts. run reads from the bulk IN endpoint
	 * and write uses the bulk OUT endpoint, both through mmDeviceConnection. cancel sets that
	 * field to null, which ends any read loop that tests it.
	 */
	private class ConnectedThread extends ConnectivityService.ConnectedThread {
		UsbDeviceConnection mmDeviceConnection;
		UsbInterface mmInterface;
		String mmSerial;
		final UsbEndpoint mmEndpointOut;
		final UsbEndpoint mmEndpointIn;
        UsbRequest Wr_request = new UsbRequest();

		/**
		 * When an interface has several bulk endpoints in one direction, the last one found is
		 * kept, and interrupt and isochronous endpoints are ignored. Throws
		 * IllegalArgumentException when either direction has no bulk endpoint, and connected
		 * catches it. The serial is read once here, so getSerial still returns it after cancel has
		 * closed the connection.
		 */
		ConnectedThread(UsbDevice device, UsbDeviceConnection connection, UsbInterface intf) {
			if (D) Log.d(TAG, "create ConnectedThread");
			mmDeviceConnection = connection;
			mmInterface = intf;
			mmSerial = mmDeviceConnection.getSerial();

			UsbEndpoint epOut = null;
			UsbEndpoint epIn = null;
			for (int i = 0; i < mmInterface.getEndpointCount(); i++) {
				UsbEndpoint ep = mmInterface.getEndpoint(i);
				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
						epOut = ep;
					} else {
						epIn = ep;
					}
				}
			}
			if (epOut == null || epIn == null) {
				throw new IllegalArgumentException("not all endpoints found");
			}
			mmEndpointOut = epOut;
			mmEndpointIn = epIn;
            if (D) Log.d(TAG, "device online: " + getSerial() + "\n"
                    + "/********** UsbEndpoint (USB_DIR_OUT) **********/\n"
                    + "Address: " + mmEndpointOut.getAddress() + "\n"
                    + "Attributes: " + mmEndpointOut.getAttributes() + "\n"
                    + "Direction: " + mmEndpointOut.getDirection() + "\n"
                    + "EndpointNumber: " + mmEndpointOut.getEndpointNumber() + "\n"
                    + "Interval: " + mmEndpointOut.getInterval() + "\n"
                    + "MaxPacketSize: " + mmEndpointOut.getMaxPacketSize() + "\n"
                    + "Type: " + mmEndpointOut.getType() + "\n"
                    + "/******************************/\n"
                    + "\n"
                    + "/********** UsbEndpoint (USB_DIR_IN) **********/\n"
                    + "Address: " + mmEndpointIn.getAddress() + "\n"
                    + "Attributes: " + mmEndpointIn.getAttributes() + "\n"
                    + "Direction: " + mmEndpointIn.getDirection() + "\n"
                    + "EndpointNumber: " + mmEndpointIn.getEndpointNumber() + "\n"
                    + "Interval: " + mmEndpointIn.getInterval() + "\n"
                    + "MaxPacketSize: " + mmEndpointIn.getMaxPacketSize() + "\n"
                    + "Type: " + mmEndpointIn.getType() + "\n"
                    + "/******************************/\n");
		}
		
		String getSerial() {
			return mmSerial;
		}

		/**
		 * The read path depends on the API level. On exactly JELLY_BEAN_MR1, reads use a 500 ms
		 * timeout and the loop ends on a null connection or a NullPointerException. On other
		 * levels, reads use a 10 ms timeout, any exception is printed, and the loop keeps going
		 * until cancel sets the connection to null.
		 */
		public void run() {
            // Queued (UsbRequest) transfers are disabled; bulk transfers are used instead
            boolean Qmethod = false;
            // Each read asks for at most one packet of the IN endpoint, so a 64-byte endpoint
            // gives buffers and reads of 64 bytes.
            final int maxLen = mmEndpointIn.getMaxPacketSize();
            byte[] In_buf = new byte[maxLen];

            ByteBuffer qbuf = ByteBuffer.wrap(In_buf);

			if (D) Log.i(TAG, "BEGIN mConnectedThread");
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Log.d(TAG, "Start USB datain thread!");
                    if (Qmethod) {
                        UsbRequest Rd_request = new UsbRequest();
                        Rd_request.initialize(mmDeviceConnection, mmEndpointIn);

                        while (mmDeviceConnection != null) {
                            try {
                                if (Rd_request.queue(qbuf, maxLen)) {
                                } else {
                                    connectionLost();
                                    Log.d(TAG, "Error queueing request.");
                                }
                                UsbRequest response = mmDeviceConnection.requestWait();
                                if (response == null) {
                                    connectionLost();
                                    Log.d(TAG, "Null response");
                                }
                                int bytes = qbuf.position();
                                if (bytes > 0) {
                                    if (D) {
                                        Log.d(TAG, "[" + bytes + "] bulkTransfer_IN(" + mmEndpointIn + ", "
                                                + Utility.toHexString(Utility.copyOfRange(In_buf, 0, bytes)) + ", " + bytes + ")");
                                    }
                                    mHandler.obtainMessage(TeltaTo.MESSAGE_READ, bytes, -1, Utility.copyOfRange(In_buf, 0, bytes)).sendToTarget();
                                }
                            } catch (NullPointerException e) {
                                Rd_request.close();
                                cancel();
                                Log.d(TAG, "!~~~USB exception");
                            }
                        }
                    } else {
                        // The connection is tested on every pass because cancel from another
                        // thread can set it to null between reads. A zero or negative result, such
                        // as a timeout, posts nothing and the loop polls again.
                        while (true) {
                            try {
                                if (mmDeviceConnection != null) {
                                    int bytes = mmDeviceConnection.bulkTransfer(mmEndpointIn, In_buf, In_buf.length, 500);
                                    if (bytes > 0) {
                                        if (D) {
                                            Log.d(TAG, "[" + bytes + "] bulkTransfer_IN(" + mmEndpointIn + ", "
                                                    + Utility.toHexString(Utility.copyOfRange(In_buf, 0, bytes)) + ", " + bytes + ")");
                                        }
                                        // Only the first bytes bytes of In_buf are posted, with
                                        // arg1 set to the count and arg2 to -1, because In_buf is
                                        // reused by the next read. Example: 5 bytes received into
                                        // a 64-byte buffer post a 5-byte array with arg1 = 5.
                                        mHandler.obtainMessage(TeltaTo.MESSAGE_READ, bytes, -1, Utility.copyOfRange(In_buf, 0, bytes)).sendToTarget();
                                    }
                                } else {
                                    break;
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                Log.e(TAG, "disconnected");
                                connectionLost();
                                break;
                            }
                        }
                    }
            } else {
                Log.d(TAG, "Start USB datain thread!");
                if (Qmethod) {
                    UsbRequest Rd_request = new UsbRequest();
                    Rd_request.initialize(mmDeviceConnection, mmEndpointIn);
                    while (mmDeviceConnection != null) {
                        try {
                            if (Rd_request.queue(qbuf, maxLen)) {
                                int bytes = qbuf.position();
                                if (bytes > 0) {
                                    if (D) {
                                        Log.d(TAG, "[" + bytes + "] Queue_IN(" + mmEndpointIn + ", "
                                                + Utility.toHexString(Utility.copyOfRange(In_buf, 0, bytes)) + ", " + bytes + ")");
                                    }
                                    mHandler.obtainMessage(TeltaTo.MESSAGE_READ, bytes, -1, Utility.copyOfRange(In_buf, 0, bytes)).sendToTarget();
                                }
                            }
                        } catch (NullPointerException e) {
                            Rd_request.close();
                            cancel();
                            Log.d(TAG, "!~~~USB exception");
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    while (mmDeviceConnection != null) {
                        try {
                            // The short 10 ms timeout means each pass returns quickly, so the loop
                            // condition sees a cancel soon. When no data arrives, bulkTransfer
                            // returns a negative value and nothing is posted.
                            int bytes = mmDeviceConnection.bulkTransfer(mmEndpointIn, In_buf, maxLen, 10);
                            if (bytes > 0) {
                                if (D) {
                                    Log.d(TAG, "[" + bytes + "] bulkTransfer_IN("
                                            + Utility.toHexString(Utility.copyOfRange(In_buf, 0, bytes)) + ", " + bytes + ")");
                                }
                                mHandler.obtainMessage(TeltaTo.MESSAGE_READ, bytes, -1, Utility.copyOfRange(In_buf, 0, bytes)).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only once cancel has set the connection to null, which is the loop's
                    // only way out.
                    Log.d(TAG, "~~~ Listen time out");
                }
            }
		}

		/**
		 * Sends buffer through the bulk OUT endpoint in chunks sized for the API level. When the
		 * loop ends, whether it sent everything or stopped on an error, MESSAGE_WRITE is posted
		 * with the whole buffer and arg1 and arg2 set to -1.
		 */
		void write(byte[] buffer) {
            boolean Qmethod = false;

			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
                if (Qmethod) {
                    Wr_request.initialize(mmDeviceConnection, mmEndpointOut);

                    Wr_request.queue(ByteBuffer.wrap(buffer), buffer.length);
                    if (D) {
                        Log.d(TAG, "[" + buffer.length + "] USB queue OUT(" + mmEndpointOut + ", "
                                + Utility.toHexString(buffer) + ", " + buffer.length + ", 0)");
                    }
                    mHandler.obtainMessage(TeltaTo.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
                } else {
                    int transferedBytes = 0;
                    while (transferedBytes < buffer.length) {
                        // On JELLY_BEAN_MR1, chunks are at most 16384 bytes and each transfer has
                        // a 200 ms timeout. Example: if each transfer takes its full chunk, a
                        // 40000-byte buffer goes out as 16384, 16384 and 7232 bytes.
                        final int length = (buffer.length - transferedBytes > 16384) ? 16384 : (buffer.length - transferedBytes);
                        byte[] chunk = Utility.copyOfRange(buffer, transferedBytes, transferedBytes + length);
                        int timeout = 200;
                        int bytes = mmDeviceConnection.bulkTransfer(mmEndpointOut, chunk, length, timeout);

                        if (D)
                            Log.d(TAG, "[" + bytes + "] bulkTransfer_OUT(" + mmEndpointOut + ", " + Utility.toHexString(chunk) + ", " + length + ", 0" + ")");
                        // transferedBytes advances by what the device actually took, so after a
                        // short transfer the next chunk starts at the first unsent byte. A zero
                        // result sends the same chunk again, and a negative result reports
                        // connectionLost and stops.
                        if (bytes >= 0) {
                            transferedBytes += bytes;
                        } else {
                            if (D) Log.d(TAG, "Exception during write");
                            connectionLost();
                            break;
                        }
                    }
                    mHandler.obtainMessage(TeltaTo.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
                }
			} else {
                if (Qmethod) {
                    Wr_request.initialize(mmDeviceConnection, mmEndpointOut);

                    Wr_request.queue(ByteBuffer.wrap(buffer), buffer.length);
                    if (D) {
                        Log.d(TAG, "[" + buffer.length + "] USB queue OUT(" + mmEndpointOut + ", "
                                + Utility.toHexString(buffer) + ", " + buffer.length + ", 0)");
                    }
                    mHandler.obtainMessage(TeltaTo.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
                } else {
                    int transferedBytes = 0;
                    while (transferedBytes < buffer.length) {
                        try {
                            // On other API levels, chunks are at most 64 bytes and the timeout is
                            // 0, which Android treats as waiting with no limit. Example: a
                            // 150-byte buffer goes out as 64, 64 and 22 bytes when each transfer
                            // is taken whole.
                            final int length = (buffer.length - transferedBytes > 64) ? 64 : (buffer.length - transferedBytes);
                            byte[] chunk = Utility.copyOfRange(buffer, transferedBytes, transferedBytes + length);
                            int timeout = 0;
                            int bytes = mmDeviceConnection.bulkTransfer(mmEndpointOut, chunk, length, timeout);

                            if (D)
                                Log.d(TAG, "[" + bytes + "] bulkTransfer_OUT(" + mmEndpointOut + ", " + Utility.toHexString(chunk)
                                        + ", " + bytes + ")");
                            // As on the other path, progress follows the count the device
                            // accepted, and a negative count reports connectionLost and stops.
                            if (bytes >= 0) {
                                transferedBytes += bytes;
                            } else {
                                if (D) Log.d(TAG, "Exception during write");
                                connectionLost();
                                break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    mHandler.obtainMessage(TeltaTo.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
                }
			}

		}

		/**
		 * Releases the interface and closes the connection once. Because the fields are then null,
		 * a second call does nothing. Setting mmDeviceConnection to null is also what stops the
		 * read loops in run, since they test that field.
		 */
		void cancel() {
			if (D) Log.d(TAG, "UsbService.ConnectThread.cancel()");

			if (mmDeviceConnection != null) {
				if (mmInterface != null) {
					mmDeviceConnection.releaseInterface(mmInterface);
					mmInterface = null;
				}
				mmDeviceConnection.close();
				mmDeviceConnection = null;
			}
		}
	}
}
