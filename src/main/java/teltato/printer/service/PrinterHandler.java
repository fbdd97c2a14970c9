/*
 * Relays traffic between a printer connection service and the application, and runs a state
 * machine that matches printer replies to the request awaiting them. handleMessage receives
 * numbered messages from the service and forwards most of them to the application handler, usually
 * tagging them with the printer object's hash code. Incoming bytes go through handleAutoStatusBack
 * and then dispatchMessage, which adds them to mReceiveBuffer until the case for mCurrentProcess
 * recognises a complete reply. That case then posts a result, clears the buffer and usually
 * returns to process 0. Some replies send the next request through ServiceManager.executeCommand:
 * model query 22 leads to time-stamped challenge 90 and then width query 44, and status steps 39
 * to 43 run one after another. The challenge outcome is kept in static flags that a five-second
 * one-shot timer and the two static accessors also use.
 */
package teltato.printer.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import teltato.printer.TeltaTo;
import teltato.printer.property.CodePageManager;
import teltato.printer.property.MsrManager;
import teltato.printer.property.PropertyManager;
import teltato.printer.utility.AES;
import teltato.printer.utility.Command;
import teltato.printer.utility.Encryptor;
import teltato.printer.utility.Utility;

/**
 * The Handler that gets information back from the TeltaToService.
 */
public final class PrinterHandler extends Handler {
	private static final String TAG = "PrinterHandler";
	/**
	 * Static, so all instances share it; StartOneShotTimer replaces it on every call, and
	 * StopOneShotTimer and the runnable remove callbacks from whichever handler was created last.
	 */
	private static Handler OSThandler;
	/**
	 * Compared with the decrypted challenge payload, minus its four trailing time-stamp bytes and
	 * trimmed, in case 90.
	 */
	private static final String SecurityKey = new String("AES_WINPOS");
	/**
	 * Static; set true only when the challenge in case 90 passes, and set false on a rejected
	 * model, a failed challenge, the timeout and ClearSecrete.
	 */
	private static boolean forgivemyhide=false;
	private ServiceManager mServiceManager;
	private Context mContext;
	private Handler mApplicationHandler;

	/**
	 * Collects the bytes of the current reply; position() is the count gathered so far. It is
	 * cleared when a reply is consumed, by setCurrentProcess, and on overflow.
	 */
	private ByteBuffer mReceiveBuffer;
	/**
	 * Code of the request whose reply is awaited; 0 means no request is pending, and unsolicited
	 * status bytes are parsed in case 0. Most cases post this code as arg1 of their result.
	 */
	private int mCurrentProcess;
	private final boolean CHECK_AES_ENABLE = true;
	/**
	 * Static; set true when the challenge passes. The timeout runnable disconnects only while it
	 * is false.
	 */
	private static boolean Checked_SDK = false;
	// challenge sent to the printer; bytes 3..6 carry a time stamp
	private static byte[] checkBytes =
	{ (byte) 0x1d, 'i', ':', (byte) 0, (byte) 0, (byte) 0, (byte) 0 };
	/**
	 * ORs together the status bits of the 39 to 43 chain, which is posted as arg2 and then reset
	 * to 0; cases 0, 44, 45 and 46 also post it.
	 */
	private int mStatus;
	/**
	 * Baseline auto-status block. mAutoStatusBack starts as a copy, so a first block equal to it
	 * counts as unchanged.
	 */
	private final byte[] NORMAL_STATUS = { 0x10, (byte) 0x00, (byte) 0x00,
			(byte) 0x0f };
	/**
	 * Last auto-status block seen; handleAutoStatusBack replaces the reference whenever a
	 * different block arrives.
	 */
	private byte[] mAutoStatusBack = new byte[4];
	/**
	 * Bytes 2 to 9 of the memory switch reply read in case 27.
	 */
	private byte[] mMemorySwitch2;

	private static final boolean D = TeltaTo.D;

	int getCurrentProcess() {
		return mCurrentProcess;
	}

	/**
	 * Clearing here stops bytes left from an earlier reply from being read as the start of the new
	 * one, because every case tests the buffer from index 0.
	 */
	void setCurrentProcess(int currentProcess) {
		mCurrentProcess = currentProcess;
		mReceiveBuffer.clear();
	}

	/**
	 * Restores the idle process and the auto-status baseline, so an unchanged status block is not
	 * reported as a change. The receive buffer is left as it is.
	 */
	void initialize() {
		mCurrentProcess = 0;
		for (int i = 0; i < mAutoStatusBack.length; i++) {
			mAutoStatusBack[i] = NORMAL_STATUS[i];
		}
	}

	/**
	 * Constructor. Creates the handler that relays printer events to the application.
	 * 
	 * @param context
	 *            The application Context
	 * @param handler
	 *            A Handler to send messages back to the application
	 */
	public PrinterHandler(ServiceManager serviceManager, Context context,
			Handler handler) {
		mServiceManager = serviceManager;
		mContext = context;
		mApplicationHandler = handler;
		mCurrentProcess = 0;
		mMsrManager = new MsrManager();

		// Copies element by element, so mAutoStatusBack never shares its array with the constant
		// NORMAL_STATUS.
		for (int i = 0; i < mAutoStatusBack.length; i++) {
			mAutoStatusBack[i] = NORMAL_STATUS[i];
		}

		// Fixed 1024-byte capacity; dispatchMessage empties it and keeps only the new chunk when a
		// put would overflow.
		mReceiveBuffer = ByteBuffer.allocate(1024);
	}

	/**
	 * Constructor. Creates the handler that relays printer events to the application.
	 * 
	 * @param context
	 *            The application Context
	 * @param handler
	 *            A Handler to send messages back to the application
	 * @param looper
	 *            The Looper this handler runs on
	 */
	public PrinterHandler(ServiceManager serviceManager, Context context,
			Handler handler, Looper looper) {
		// Messages to this instance run on the given looper's thread; the other constructor uses
		// the looper of the thread that builds it.
		super(looper);
		mServiceManager = serviceManager;
		mContext = context;
		mApplicationHandler = handler;
		mCurrentProcess = 0;
		mMsrManager = new MsrManager();

		for (int i = 0; i < mAutoStatusBack.length; i++) {
			mAutoStatusBack[i] = NORMAL_STATUS[i];
		}

		mReceiveBuffer = ByteBuffer.allocate(1024);
	}

	private MsrManager mMsrManager;

	@Override
	public void handleMessage(Message msg) {
		if (D)
			Log.d(TAG, "[msg]= " + msg);
		if (TeltaTo.L == true)
		{			
			TeltaTo.sdklog.info("[PrinterHandler] handleMessage, msg="+msg);
		}
		// msg.what selects the kind of event: 1 state change, 2 bytes read, 3 write finished, 4
		// device name, 5 toast, 6 log text, and 7, 10, 11, 12 and 17 are passed through. Any other
		// code is dropped.
		switch (msg.what) {
		case 1:
			if (D)
				Log.d(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
			// For state 2 the model query (22) is sent in place of forwarding the state. The
			// application receives state 2 later from case 44, after the model, challenge and
			// width steps.
			if (msg.arg1 == 2) {
				try {
					// Blocks this handler's thread for 100 ms before the model query goes out.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mServiceManager.executeCommand(
						22,
						Command.PRINTER_ID_PRINTER_MODEL);
			} else {
				// Every other state goes to the application with the printer object's hash code as
				// obj.
				mApplicationHandler
						.obtainMessage(
								msg.what,
								msg.arg1,
								msg.arg2,
								mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
			}
			break;
		// arg1 is the number of valid bytes in obj. A read with zero or fewer bytes is ignored.
		case 2:
			if (msg.arg1 <= 0)
				return;
			byte[] readBuf = (byte[]) msg.obj;
			if (D) {
				String readMessage = new String(readBuf, 0, msg.arg1);
				Log.d(TAG,
						"[" + msg.arg1
								+ "] MESSAGE_READ: "
								+ Utility.toHexString(Utility
										.copyOfRange(readBuf, 0, msg.arg1))
								+ "\nreadMessage: " + readMessage);
			}
			// Handle Auto-Status
			boolean isAutoStatusBack = handleAutoStatusBack(readBuf, msg.arg1);
			// An auto-status block takes the first four bytes, and only the rest is treated as a
			// reply. For example, a 6-byte read posts the status and passes bytes 4 and 5 on to
			// dispatchMessage.
			if (!isAutoStatusBack) {
				dispatchMessage(Utility.copyOfRange(readBuf, 0, msg.arg1));
			} else {
				if (msg.arg1 > 4)
					dispatchMessage(Utility.copyOfRange(readBuf, 4, msg.arg1));
			}
			break;
		// Only process 21 reports the finished write, posting what 3 with arg1 21 and returning to
		// idle. In other processes nothing is sent.
		case 3:
			if (mCurrentProcess == 21) {
				mCurrentProcess = 0;
				mApplicationHandler.obtainMessage(3,
						21, -1,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
			}
			break;
		case 4:
			// save the connected device's name
			String connectedDeviceName = msg.getData().getString(
					"device_name");

			// Built on this handler, but mApplicationHandler.sendMessage makes the application
			// handler its target. obj holds the printer hash code.
			Message deviceNameMsg = obtainMessage(4,
					mServiceManager.getPrinterObjectHashCode());
			Bundle deviceNameBundle = new Bundle();
			deviceNameBundle.putString("device_name", connectedDeviceName);
			deviceNameMsg.setData(deviceNameBundle);

			mApplicationHandler.sendMessage(deviceNameMsg);

			break;
		case 5:
			String toast = msg.getData().getString("toast");

			// Same pattern as the device name: the toast text is copied into a new bundle for the
			// application.
			Message toastMsg = obtainMessage(5,
					mServiceManager.getPrinterObjectHashCode());
			Bundle toastBundle = new Bundle();
			toastBundle.putString("toast", toast);
			toastMsg.setData(toastBundle);
			mApplicationHandler.sendMessage(toastMsg);
			break;
		case 6:
			if (D)
				Log.d(TAG, (String) msg.obj);
			break;
		case 7:
		case 10:
		case 11:
		case 12:
			// Only what and obj are forwarded, so arg1 and arg2 arrive as 0.
			mApplicationHandler.obtainMessage(msg.what, msg.obj)
					.sendToTarget();
			break;
		case 17:
			// Unlike 7 to 12, code 17 keeps both args and its own obj.
			mApplicationHandler
					.obtainMessage(
							msg.what,
							msg.arg1,
							msg.arg2,
							msg.obj)
					.sendToTarget();
			break;
		default:
			break;
		}// switch
	}// handleMessage

	/**
	 * A block counts as auto-status when it has at least 4 bytes, byte 1 is 0 and byte 3 is 0x0f.
	 * The length test comes first so short reads are not indexed. Bits are remapped into ret: byte
	 * 0 keeps 0x08, 0x20 and 0x40; byte 1 maps 0x20 to 0x02 and 0x40 to 0x04; byte 2 gives 0x0c
	 * only when both of those bits are set. For example, a new block 18 20 0c 0f gives 0x08 | 0x02
	 * | 0x0c = 0x0e.
	 */
	private boolean handleAutoStatusBack(byte[] readBuf, int dataLength) {
		if (D)
			Log.d(TAG, "handle AutoStatusBack: " + readBuf);
		if ((dataLength >= 4) && (readBuf[1] == 0x00) && (readBuf[3] == 0x0f)) {
			byte[] status = Utility.copyOfRange(readBuf, 0, 4);
			int ret = 0;
			if (!Arrays.equals(status, mAutoStatusBack)) {
				mAutoStatusBack = status;
				// prepare new status data
				if ((mAutoStatusBack[0] & 0x08) == 0x08) {
					ret |= 0x08;
				}
				if ((mAutoStatusBack[0] & 0x20) == 0x20) {
					ret |= 0x20;
				}
				if ((mAutoStatusBack[0] & 0x40) == 0x40) {
					ret |= 0x40;
				}

				if ((mAutoStatusBack[1] & 0x20) == 0x20) {
					ret |= 0x02;
				}
				if ((mAutoStatusBack[1] & 0x40) == 0x40) {
					ret |= 0x04;
				}
				if ((mAutoStatusBack[2] & 0x0c) == 0x0c) {
					ret |= 0x0c;
				}
			}

			// Posted whether or not the block changed; an unchanged block posts arg2 0.
			mApplicationHandler
					.obtainMessage(
							2,
							6,
							ret,
							mServiceManager.getPrinterObjectHashCode())
					.sendToTarget();

			return true;
		} else {
			return false;
		}
	}

	// first part of a key check reply that arrived in two reads
	private byte[] oldBuffer;
	/**
	 * Static; true while the first part of a split challenge reply waits in oldBuffer. Case 90
	 * toggles it on each short read.
	 */
	private static boolean re_read = false;

	/**
	 * receives all data from the printer.
	 * 
	 * @param data
	 *            the bytes received
	 */
	public void dispatchMessage(byte[] data) {
		if(TeltaTo.L == true)
		{			
			TeltaTo.sdklog.info("[PrinterHandler] dispatchMessage="+Utility.toHexString(data));
		}

		// these processes do not collect their reply in the receive buffer
		if (mCurrentProcess != 3 && mCurrentProcess != 4
				&& mCurrentProcess != 7 
				&& mCurrentProcess != 8 
				&& mCurrentProcess != 25
				&& mCurrentProcess != 9 
				&& mCurrentProcess != 19
				&& mCurrentProcess != 20) {
			// On overflow, the bytes gathered earlier are dropped, so a reply longer than 1024
			// bytes loses its start.
			try {
				mReceiveBuffer.put(data);
			} catch (BufferOverflowException e) {
				e.printStackTrace();
				mReceiveBuffer.clear();
				mReceiveBuffer.put(data);
			}
		}
		if (D) {
			Log.d(TAG, "dispatchMessage(" + Utility.toHexString(data) + ")");
			Log.d(TAG, "CurrentProcess: " + mCurrentProcess + ", ReceiveBuffer: "
					+ Utility.toHexString(Utility.copyOfRange(mReceiveBuffer.array(), 0,
							mReceiveBuffer.position())));
			Log.d(TAG,"re-read:" + re_read);
		}
		// Each case checks its own reply framing. A case that does not yet see a complete reply
		// leaves the buffer and process as they are, so the next chunk is appended.
		switch (mCurrentProcess) {
		case 0:
			if (data.length >= 1) {
				
				// The bits are read from the start of the buffer, not from this chunk. Only a byte
				// with the fixed bit 0x10 set is decoded. The buffer is cleared either way, so a
				// non-matching reply is discarded.
				int ret = mReceiveBuffer.get(0);

				// Decoded only when the fixed bit 0x10 is set. Bit 0x04 works the other way from
				// the rest: when it is set, the drawer bit is cleared.
				if ((ret & 0x10) == 0x10) {
					if ((ret & 0x04) == 0x04) {
						TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_DRAWER_OUT_PIN
								.ordinal());
					} else {
						TeltaTo.PrinterStatus
								.set(TeltaTo.Status.BIT_DRAWER_OUT_PIN.ordinal());
					}
					if ((ret & 0x08) == 0x08) {
						TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_OFFLINE
								.ordinal());
					} else {
						TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_OFFLINE
								.ordinal());
					}
					if ((ret & 0x20) == 0x20) {
						TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_COVER_OPPEN
								.ordinal());
					} else {
						TeltaTo.PrinterStatus
								.clear(TeltaTo.Status.BIT_COVER_OPPEN.ordinal());
					}
					if ((ret & 0x40) == 0x40) {
						TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_FEDBUTTON
								.ordinal());
					} else {
						TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_FEDBUTTON
								.ordinal());
					}

					// Byte 1 holds the waiting flag (0x01) and the four error flags (0x04, 0x08,
					// 0x20, 0x40).
					ret = mReceiveBuffer.get(1);
					if ((ret & 0x01) == 0x01) {
						TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_WAITING
								.ordinal());
					} else {
						TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_WAITING
								.ordinal());
					}
					if ((ret & 0x04) == 0x04) {
						TeltaTo.PrinterStatus
								.set(TeltaTo.Status.BIT_HAS_RECOVERABLE_ERROR.ordinal());
					} else {
						TeltaTo.PrinterStatus
								.clear(TeltaTo.Status.BIT_HAS_RECOVERABLE_ERROR.ordinal());
					}
					if ((ret & 0x08) == 0x08) {
						TeltaTo.PrinterStatus
								.set(TeltaTo.Status.BIT_AUTOCUTTER_ERROR.ordinal());
					} else {
						TeltaTo.PrinterStatus
								.clear(TeltaTo.Status.BIT_AUTOCUTTER_ERROR.ordinal());
					}
					if ((ret & 0x20) == 0x20) {
						TeltaTo.PrinterStatus
								.set(TeltaTo.Status.BIT_UNRECOVERABLE_ERROR.ordinal());
					} else {
						TeltaTo.PrinterStatus
								.clear(TeltaTo.Status.BIT_UNRECOVERABLE_ERROR.ordinal());
					}
					if ((ret & 0x40) == 0x40) {
						TeltaTo.PrinterStatus
								.set(TeltaTo.Status.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
					} else {
						TeltaTo.PrinterStatus
								.clear(TeltaTo.Status.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
					}

					// Each paper flag needs both bits of its pair. For example, 0x0f sets both
					// near-end and not-present, while 0x01 sets neither.
					ret = mReceiveBuffer.get(2);
					if ((ret & 0x03) == 0x03) {
						TeltaTo.PrinterStatus
								.set(TeltaTo.Status.BIT_ROLLPAPER_NEAR_END.ordinal());
					} else {
						TeltaTo.PrinterStatus
								.clear(TeltaTo.Status.BIT_ROLLPAPER_NEAR_END.ordinal());
					}
					if ((ret & 0x0c) == 0x0c) {
						TeltaTo.PrinterStatus
								.set(TeltaTo.Status.BIT_PAPERNOTPRESENT.ordinal());
					} else {
						TeltaTo.PrinterStatus
								.clear(TeltaTo.Status.BIT_PAPERNOTPRESENT.ordinal());
					}
					// Posts what 2 with arg1 6, the same code the auto-status path uses.
					mApplicationHandler.obtainMessage(
							2, 6, mStatus,
							mServiceManager.getPrinterObjectHashCode())
							.sendToTarget();
				}//if ((ret & 0x10) == 0x10)
				mStatus = 0;
				mReceiveBuffer.clear();
			}// if (data.length >= 1)
			break;
		case 1:
			// The buffer is read as text, and the reply is complete once "_Wp" appears anywhere in
			// it, even across several chunks. The result is posted as what 8.
			if (new String(mReceiveBuffer.array(), 0, mReceiveBuffer.position()).trim()
					.indexOf("_Wp") >= 0) {
				mCurrentProcess = 0;
				mApplicationHandler.obtainMessage(8,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		// The reply is framed by 0x5f and a final 0x00. For example, 5f 41 42 00 gives position 4,
		// a 3-byte id array and the string "AB" once trim() removes the trailing zero byte.
		case 5:
			// check printer id
			if (mReceiveBuffer.get(0) == 0x5f && mReceiveBuffer.get(mReceiveBuffer.position() -1) == 0x00)
			{
				mCurrentProcess = 0;
				byte[] id = new byte[mReceiveBuffer.position() - 1];
				int i = 1;
				while((i < mReceiveBuffer.position() - 1) && (mReceiveBuffer.get(i) != 0x00))
				{
					id[i-1] = mReceiveBuffer.get(i);
					i++;
				}
				String printerId = new String(id);		
				printerId = printerId.trim();

				Message Printer_msg = mApplicationHandler
						.obtainMessage(2,
								5, -1,
								mServiceManager.getPrinterObjectHashCode());
				Bundle bundle_Printer = new Bundle();
				bundle_Printer.putString("printer_id",
						printerId);
				Printer_msg.setData(bundle_Printer);
				mApplicationHandler.sendMessage(Printer_msg);
				mReceiveBuffer.clear();
			}
			break;
		case 7:
			// Process 7 does not collect into the buffer, so only a read of exactly one byte ends
			// it; only its 0x04 bit is reported, as arg2.
			if(data.length == 1)
			{
				int status_bit = 0x00;
				if ((data[0] & 4) == 4)
				{
					status_bit |= 0x04;
				}
				mCurrentProcess = 0;

				mApplicationHandler.obtainMessage(
						2,
						7,
						status_bit,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
			}
			break;
		case 8:
			// Same one-byte pattern as process 7, reporting only bit 0x40.
			if(data.length == 1)
			{
				int status_bit = 0x00;
				if ((data[0] & 0x40) == 0x40)
				{
					status_bit |= 0x40;
				}
				
				mCurrentProcess = 0;

				mApplicationHandler.obtainMessage(
						2,
						8,
						status_bit,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
			}
			break;
		case 9:
		{
			// Any chunk ends process 9, and the raw chunk is passed on under "direct_io". Later
			// chunks of the same reply arrive while idle and are handled by case 0.
			mCurrentProcess = 0;

			Message neprinter_msg = mApplicationHandler.obtainMessage(
					2,
					9, 
					-1,
					mServiceManager.getPrinterObjectHashCode());

			Bundle bundle_neprinter = new Bundle();
			bundle_neprinter.putByteArray(
					"direct_io", data);
			neprinter_msg.setData(bundle_neprinter);
			mApplicationHandler.sendMessage(neprinter_msg);
		}
			break;
		case 11:
			// The reply 37 20 00 starts the font download. The settings block is sent first, then
			// the font file chosen by model and code page, and then process 13 is requested.
			if (mReceiveBuffer.get(0) == 0x37
					&& mReceiveBuffer.get(1) == 0x20
					&& mReceiveBuffer.get(2) == 0) {
				// Send Test Print
				
				final int capacity = Command.MEMORY_SWITCH_SETTING_FUNCTION3.length
						+ Command.DOUBLE_BYTE_FONT.length
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION3.length
						+ Command.KS5601.length
						+ Command.ENABLE_PRINTER.length
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION2.length;
				ByteBuffer setting_command = ByteBuffer
						.allocate(capacity);

				setting_command
						.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				setting_command.put(Command.DOUBLE_BYTE_FONT);
				setting_command
						.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				setting_command.put(CodePageManager.getCodePageCommand(
						mServiceManager.getCodePage(), true));
				setting_command.put(Command.ENABLE_PRINTER);
				setting_command
						.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);

				mServiceManager.executeCommand(setting_command.array(),false); 

				String model = null;
				// Maps printer model numbers to the folder that holds the font files; models not
				// listed leave model null.
				switch (mServiceManager.getPrinterModel()) {
				case 310:
				case 312:
					model = "st";
					break;
				case 330:
				case 350:
					model = "nec";
					break;
				case 35025:
					model = "rx";
					break;
				case 1002:
					model = "rx";
					break;
				case 35072:
				case 1032:
				case 35272:
					model = "nec";
					break;
				default:
					break;
				}// switch
				// Code pages 124 to 127 each select a font file, which is decrypted before it is
				// sent; any other code page sends no file.
				switch (mServiceManager.getCodePage()) {
				case 124:
					mServiceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(mContext,
							model + "/ks5601.bin")), false);
					break;
				case 125:
					mServiceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(mContext,
							model + "/big5.bin")), false);
					break;
				case 126:
					mServiceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(mContext,
							model + "/gb2312.bin")), false);
					break;
				case 127:
					mServiceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(mContext,
							model + "/shift_jis.bin")), false);
					break;
				default:
					break;
				}

				// Process 13 is set before its request goes out, so the reply is routed to case
				// 13.
				mCurrentProcess = 13;
				mServiceManager.executeCommand(mCurrentProcess, 0);
				mReceiveBuffer.clear();
			}
			break;
		case 13:
			// A framed 5f ... 00 reply ends the download, which is reported as what 3 with arg1
			// 11, the process that started it.
			if (mReceiveBuffer.get(0) == 0x5f
					&& mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00) {
				mCurrentProcess = 0;
				mApplicationHandler.obtainMessage(3,
						11, -1,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case 14:
			// Memory switch replies are 11 bytes: 37 21, eight switch bytes at 2 to 9, then 00 at
			// index 10. The speed is derived from the eight switch bytes.
			if (mReceiveBuffer.position() >= 11
					&& mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21
					&& mReceiveBuffer.get(10) == 0x00) {
				ByteBuffer memory = ByteBuffer.allocate(8);
				memory.put(mReceiveBuffer.array(), 2, 8);
				mApplicationHandler.obtainMessage(2,
						14,
						PropertyManager.getSpeed(memory.array()),
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mCurrentProcess = 0;
				mReceiveBuffer.clear();
			}
			break;
		case 15:
			// Two stages. A switch reply hands its density to ServiceManager, sends
			// MEMORY_SWITCH_SETTING_FUNCTION1 and stays in 15. The later 3-byte acknowledgment 37
			// 20 00 then writes a switch block built from ServiceManager's speed and density.
			if (mReceiveBuffer.position() >= 11
					&& mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21
					&& mReceiveBuffer.get(10) == 0x00) {
				ByteBuffer memory = ByteBuffer.allocate(8);
				memory.put(mReceiveBuffer.array(), 2, 8);
				mServiceManager.setPrintDenstiy(PropertyManager.getDensity(memory.array()));
				mServiceManager.executeCommand(Command.MEMORY_SWITCH_SETTING_FUNCTION1, false);
				mReceiveBuffer.clear();
				break;
			}
			if (mReceiveBuffer.position() == 3
					&& mReceiveBuffer.get(0) == 0x37
					&& mReceiveBuffer.get(1) == 0x20
					&& mReceiveBuffer.get(2) == 0) {
				// Reserves 9 bytes for the block returned by PropertyManager.getMemorySwitch.
				final int capacity = Command.MEMORY_SWITCH_SETTING_FUNCTION3.length
						+ 9
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION2.length;
				ByteBuffer setting_command = ByteBuffer
						.allocate(capacity);

				setting_command
						.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				setting_command.put(PropertyManager.getMemorySwitch(1,
						mServiceManager.getPrintSpeed(),
						mServiceManager.getPrintDensity()));
				setting_command
						.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
				mServiceManager.executeCommand(setting_command.array(),false);
				mCurrentProcess = 0;
				mReceiveBuffer.clear();
			}
			break;
		case 16:
			// Reads the switch reply like case 14, but posts the density as arg2.
			if (mReceiveBuffer.position() >= 11
					&& mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21
					&& mReceiveBuffer.get(10) == 0x00) {
				mCurrentProcess = 0;
				ByteBuffer memory = ByteBuffer.allocate(8);
				memory.put(mReceiveBuffer.array(), 2, 8);
				mApplicationHandler.obtainMessage(2,
						16,
						PropertyManager.getDensity(memory.array()),
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case 17:
			// Mirrors case 15 with the roles swapped: the speed read back is handed to
			// ServiceManager. The acknowledgment here has no exact-length test.
			if (mReceiveBuffer.position() >= 11
					&& mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21
					&& mReceiveBuffer.get(10) == 0x00) {
				ByteBuffer memory = ByteBuffer.allocate(8);
				memory.put(mReceiveBuffer.array(), 2, 8);
				mServiceManager.setPrintSpeed(PropertyManager.getSpeed(memory.array()));
				mServiceManager.executeCommand(Command.MEMORY_SWITCH_SETTING_FUNCTION1, false);
				mReceiveBuffer.clear();
				break;
			}
			if (mReceiveBuffer.get(0) == 0x37
					&& mReceiveBuffer.get(1) == 0x20
					&& mReceiveBuffer.get(2) == 0) {
				final int capacity = Command.MEMORY_SWITCH_SETTING_FUNCTION3.length
						+ 9
						+ Command.MEMORY_SWITCH_SETTING_FUNCTION2.length;
				ByteBuffer setting_command = ByteBuffer
						.allocate(capacity);

				setting_command
						.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
				setting_command.put(PropertyManager.getMemorySwitch(1,
						mServiceManager.getPrintSpeed(),
						mServiceManager.getPrintDensity()));
				setting_command
						.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
				mServiceManager.executeCommand(setting_command.array(),false);
				mCurrentProcess = 0;
				mReceiveBuffer.clear();
			}
			break;
		case 18:
			// The key list reply starts 37 72 40 and ends with 00. Byte 6 is sent back as soon as
			// it is recognised.
			if (mReceiveBuffer.position() >= 4
					&& mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x72
					&& mReceiveBuffer.get(2) == 0x40
					&& mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00) {
				mCurrentProcess = 0;
				mServiceManager.executeCommand(new byte[] { 6 }, false);

				// key codes come as pairs of decimal digits
				ArrayList<Integer> keyCodeList = new ArrayList<Integer>();
				// For example, 37 72 40 '0' '1' '1' '2' 00 gives codes 1 and 12; the loop stops at
				// the first 0x00 or the last byte.
				for (int index = 3; index < mReceiveBuffer.position() - 1
						&& mReceiveBuffer.get(index) != 0x00; index += 2) {
					keyCodeList.add((mReceiveBuffer.get(index) - 0x30) * 10
							+ (mReceiveBuffer.get(index + 1) - 0x30));
				}

				Message nv_msg = mApplicationHandler.obtainMessage(2,
						18, -1,
						mServiceManager.getPrinterObjectHashCode());
				// With no codes, the message goes out without a bundle.
				if (keyCodeList.size() > 0) {
					int[] keyCodes = new int[keyCodeList.size()];
					for (int k = 0; k < keyCodes.length; k++) {
						keyCodes[k] = keyCodeList.get(k);
					}
					Arrays.sort(keyCodes);
					Bundle nv_bundle = new Bundle();
					nv_bundle.putIntArray("nv_image_key_codes", keyCodes);
					nv_msg.setData(nv_bundle);
				}
				mApplicationHandler.sendMessage(nv_msg);
				mReceiveBuffer.clear();
			}
			break;
		case 19:
			// Processes 19 and 20 skip the buffer, so any chunk completes them; each reports what
			// 3 with its own code.
			mCurrentProcess = 0;
			mApplicationHandler.obtainMessage(3,
					19, -1,
					mServiceManager.getPrinterObjectHashCode())
					.sendToTarget();
			break;
		case 20:
			mCurrentProcess = 0;
			mApplicationHandler.obtainMessage(3,
					20, -1,
					mServiceManager.getPrinterObjectHashCode())
					.sendToTarget();
			break;
		case 22:
		{
			// Reads the whole 1024-byte backing array as text; trim() strips the zero bytes after
			// the reply.
			String printerModel = new String(mReceiveBuffer.array()).trim();
			// check printer id
			if (D)
				Log.d(TAG, "Model Name:" + printerModel + ",IndexOfWP:"
						+ String.valueOf(printerModel.indexOf("WP")));

			// The model is accepted either as a 5f ... 00 frame or as text containing "WP".
			// Otherwise the process stays 22 and the next chunk is appended.
			if ((mReceiveBuffer.get(0) == 0x5f && mReceiveBuffer.get(mReceiveBuffer.position() -1) == 0x00) || (printerModel.indexOf("WP") >= 0)) {
				if (mServiceManager.setPrinterModel(printerModel)) {
					// send a time-stamped challenge to check the printer
					long TimeTick = System.nanoTime();
					// Puts the low 32 bits of nanoTime into bytes 3 to 6, least significant first.
					// For example, 0x...11223344 gives 44 33 22 11, and the decoded reply must
					// echo these at bytes 12 to 15.
					checkBytes[3] = (byte) (TimeTick >> 0);
					checkBytes[4] = (byte) (TimeTick >> 8);
					checkBytes[5] = (byte) (TimeTick >> 16);
					checkBytes[6] = (byte) (TimeTick >> 24);
					// Set before sending so the challenge reply is handled in case 90. The timer
					// starts right after the send.
					mCurrentProcess = 90;
					mServiceManager.executeCommand(90,
							checkBytes);

					StartOneShotTimer();

					String SDK_VERSION = TeltaTo.get_SDK_Version();
					if (D)
					{		
						Log.d(TAG, "SDK_VERSION:" + SDK_VERSION);
					}
				} else {
					// A model that ServiceManager rejects ends the connection and clears the flag.
					mServiceManager.disconnect();
					forgivemyhide=false;
					mCurrentProcess = 0;
					mReceiveBuffer.clear();
				}
			} else {
				if (D)
					Log.d(TAG, "~~~Model Name wrong");
			}
		}
			break;			
		case 24:
			// Expects 5f, a flag, a value and 00. The value, read as 0 to 255, counts only when
			// the flag is 1; otherwise 0 is posted.
			if (mReceiveBuffer.get(0) == 0x5f
					&& mReceiveBuffer.get(3) == 0x00) {
				mCurrentProcess = 0;

				int power_saving_time = 0;
				if (mReceiveBuffer.get(1) == 0x01) {
					power_saving_time = mReceiveBuffer.get(2) & 0xFF;
				}

				mApplicationHandler.obtainMessage(
						2, 24,
						power_saving_time,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case 25:
			// Same one-byte pattern as process 7, reporting only bit 0x20.
			if(data.length == 1)
			{
				int status_bit = 0x00;
				if ((data[0] & 0x20) == 0x20)
				{
					status_bit |= 0x20;
				}
				
				mCurrentProcess = 0;

				mApplicationHandler.obtainMessage(
						2,
						25,
						status_bit,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
			}
			break;
		case 26:
			if (mReceiveBuffer.position() >= 11
					&& mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21
					&& mReceiveBuffer.get(10) == 0x00) {

				mCurrentProcess = 0;

				// Bytes 2 to 9 are the eight switch bytes, from which the single-byte code page
				// name is derived.
				byte[] memory = Utility.copyOfRange(mReceiveBuffer.array(), 2,
						10);
				String name = CodePageManager.getSingleByteCodePageName(memory);		
				
				Message codePageMsg = mApplicationHandler
						.obtainMessage(2,
								26, 
								-1,
								mServiceManager.getPrinterObjectHashCode());
				Bundle bundle = new Bundle();
				bundle.putString("code_page", name);
				codePageMsg.setData(bundle);
				mApplicationHandler.sendMessage(codePageMsg);
				mReceiveBuffer.clear();
			}	
			break;			
		case 27:
			if (mReceiveBuffer.position() >= 11
					&& mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21
					&& mReceiveBuffer.get(10) == 0x00) {
				// Keeps the switch bytes and moves on to process 28. Case 28 does nothing with
				// replies, so its bytes gather in the buffer until the process changes.
				mMemorySwitch2 = Utility.copyOfRange(mReceiveBuffer.array(), 2,
						10);
				mCurrentProcess = 28;
				mServiceManager.executeCommand(mCurrentProcess, 0);
				mReceiveBuffer.clear();
			}
			break;
		case 28:
			break;
		case 29:
			// Needs exactly 37 45 xx 00. xx goes out as a signed byte, so values of 0x80 and above
			// arrive as negative numbers.
			if (mReceiveBuffer.position() == 4
					&& mReceiveBuffer.get(0) == 0x37
					&& mReceiveBuffer.get(1) == 0x45
					&& mReceiveBuffer.get(3) == 0x00) {
				int status_bit = mReceiveBuffer.get(2);
				mCurrentProcess = 0;
				mApplicationHandler.obtainMessage(
						2, 29,
						status_bit,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case 30:
			if (mReceiveBuffer.get(0) == 0x37
					&& (mReceiveBuffer.get(1) & 0xff) == 0x80
					&& mReceiveBuffer.get(3) == 0x00) {
				mCurrentProcess = 0;
				mApplicationHandler.obtainMessage(
						2, 30,
						mReceiveBuffer.get(2),
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case 31:
			// The count is two bytes, low byte first. For example, 10 02 gives 0x0210 = 528.
			if (mReceiveBuffer.position() == 2) {
				int sensor_count = mReceiveBuffer.get(0) & 0xff;
				sensor_count = sensor_count | ((mReceiveBuffer.get(1) & 0xff) << 8);

				mCurrentProcess = 0;

				mApplicationHandler
						.obtainMessage(
								2, 31,
								sensor_count,
								mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mReceiveBuffer.clear();
			}
			break;
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		{
			if (D)
				Log.d(TAG,"SMART_CARD_RESPONSE_HEADER1: 2, SMART_CARD_RESPONSE_HEADER2: -128, SMART_CARD_RESPONSE_FOOTER: -1"
						+"\nHeader: [" + mReceiveBuffer.get(0) + " ," + mReceiveBuffer.get(1) + "]"
						+ "\nFooter: " + mReceiveBuffer.get(mReceiveBuffer.position() - 1));
			// Frame: 02, 0x80 (read as -128), a length byte, a response byte, data, and 0xFF (read
			// as -1), with at least length + 4 bytes in the buffer.
			if (mReceiveBuffer.position() >= 4
					&& mReceiveBuffer.position() >= (mReceiveBuffer.get(2) & 0xff) + 4
					&& mReceiveBuffer.get(0) == 2
					&& mReceiveBuffer.get(1) == -128
					&& mReceiveBuffer.get(mReceiveBuffer.position() - 1) == -1)
			{
				byte[] responseObject = null;
				int dataLength = mReceiveBuffer.get(2) & 0xff;
				// For example, length 3 with frame 02 80 03 90 AA BB FF gives response 0x90 and
				// data AA BB, the length minus 1 bytes after the response byte.
				if (dataLength > 1)
				{// Get Atr or APDU response.
					responseObject = Arrays.copyOfRange(
							mReceiveBuffer.array(), 3 + 1,
							dataLength - 1 + 3 + 1);
				}
				int response = mReceiveBuffer.get(3) & 0xff;
				// Unlike most results, arg1 is the process code and obj is the data rather than
				// the printer hash code; obj is null when the length is 1 or less.
				mApplicationHandler.obtainMessage(
						2,
						mCurrentProcess, 
						response,
						responseObject).sendToTarget();
				if(D)
					Log.d(TAG, "Data length: " + dataLength + ", Response: " + response + ", ATR/APDU/STAT: " + Utility.toHexString(responseObject));
				mCurrentProcess = 0;
				mReceiveBuffer.clear();
			}
		}
		break;
		case 39:
			// The shared status bits are wiped on every chunk while in 39, before the reply is
			// checked. Each step from 39 to 43 needs one byte with both 0x12 bits set.
			TeltaTo.PrinterStatus.clear();
			if (data.length == 1 && (data[0] & 0x12) == 0x12) {
				if ((data[0] & 0x08) == 0x08) {
					mStatus |= 0x08;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_OFFLINE.ordinal());
				}
				if ((data[0] & 0x20) == 0x20) {
					mStatus |= 0x20;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_WAITING.ordinal());
				}
				if ((data[0] & 0x40) == 0x40) {
					mStatus |= 0x40;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_FEDBUTTON.ordinal());
				}
				if ((data[0] & 0x04) == 0x04) {
					mStatus |= 0x04;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_DRAWER_OUT_PIN.ordinal());
				}
				// Each step requests the next one, so the five replies arrive in a fixed order.
				mCurrentProcess = 40;
				mServiceManager.executeCommand(mCurrentProcess, 0);
			}
			break;
		case 40:
			// mStatus merges all five replies into one int, so an 0x08 in the final arg2 may come
			// from any step. PrinterStatus keeps the steps apart.
			if (data.length == 1 && (data[0] & 0x12) == 0x12) {
				if ((data[0] & 0x04) == 0x04) {
					mStatus |= 0x04;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_COVER_OPPEN.ordinal());
				}
				if ((data[0] & 0x08) == 0x08) {
					mStatus |= 0x08;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_PAPERFEED_BY_BUTTON.ordinal());
				}
				if ((data[0] & 0x20) == 0x20) {
					mStatus |= 0x20;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_STOP_BY_PAPEREND.ordinal());
				}
				if ((data[0] & 0x40) == 0x40) {
					mStatus |= 0x40;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_HAS_ERROR.ordinal());
				}
				mCurrentProcess = 41;
				mServiceManager.executeCommand(mCurrentProcess, 0);
			}
			break;
		case 41:
			if (data.length == 1 && (data[0] & 0x12) == 0x12) {
				if ((data[0] & 0x04) == 0x04) {
					mStatus |= 0x04;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_HAS_RECOVERABLE_ERROR.ordinal());
				}
				if ((data[0] & 0x08) == 0x08) {
					mStatus |= 0x08;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_AUTOCUTTER_ERROR.ordinal());
				}
				if ((data[0] & 0x20) == 0x20) {
					mStatus |= 0x20;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_UNRECOVERABLE_ERROR.ordinal());
				}
				if ((data[0] & 0x40) == 0x40) {
					mStatus |= 0x40;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
				}
				mCurrentProcess = 42;
				mServiceManager.executeCommand(mCurrentProcess, 0);
			}
			break;
		case 42:
			if (data.length == 1 && (data[0] & 0x12) == 0x12) {
				if ((data[0] & 0x0c) == 0x0c) {
					mStatus |= 0x0c;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_ROLLPAPER_NEAR_END.ordinal());
				}
				if ((data[0] & 0x60) == 0x60) {
					mStatus |= 0x60;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_PAPERNOTPRESENT.ordinal());
				}
				mCurrentProcess = 43;
				mServiceManager.executeCommand(mCurrentProcess, 0);
			}
			break;
		case 43:
			// The last step posts the merged bits as what 2 with arg1 43, then resets mStatus.
			if (data.length == 1 && (data[0] & 0x12) == 0x12) {
				if ((data[0] & 0x0c) == 0x0c) {
					mStatus |= 0x0c;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_KIOSK_END1.ordinal());
				}
				if ((data[0] & 0x60) == 0x60) {
					mStatus |= 0x60;
					TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_KIOSK_END2.ordinal());
				}
				mCurrentProcess = 0;
				mApplicationHandler.obtainMessage(
						2, 43, mStatus,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mStatus = 0;
			}
			break;
		case 44:
			// The width is three ASCII digits after 5f. For example, 5f '5' '7' '6' 00 gives 576,
			// and a negative result falls back to 408.
			if (mReceiveBuffer.get(0) == 0x5f
					&& mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00) {
				if (mReceiveBuffer.get(0) == 0x5f) {
					// width is sent as three decimal digits
					TeltaTo.maxPrinterWidth = (mReceiveBuffer.get(1) - 0x30) * 100
							+ (mReceiveBuffer.get(2) - 0x30) * 10
							+ (mReceiveBuffer.get(3) - 0x30);
					if (TeltaTo.maxPrinterWidth < 0) {
						TeltaTo.maxPrinterWidth = 408;
					}
				}
				if (D)
					Log.d(TAG, "~~~MAXWIDTH: " + TeltaTo.maxPrinterWidth);
				mCurrentProcess = 0;
				mApplicationHandler.obtainMessage(
						2, 44, mStatus,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
				mStatus = 0;
				// Over TCP, the network link is closed after the width is read.
				if (TeltaTo.Device_type == TeltaTo.TYPE_TCP) {
					TeltaTo.Net_disconnect();
				}
				// Posts the connected state 2 that handleMessage held back when the model query
				// started.
				mApplicationHandler.obtainMessage(
						1, 2, -1,
						mServiceManager.getPrinterObjectHashCode())
						.sendToTarget();
			}
			break;
		case 45:
			// Byte 1 is read as one ASCII digit. The result is posted even when the 5f test fails,
			// and the buffer is not cleared here.
			if (mReceiveBuffer.get(0) == 0x5f) {
				TeltaTo.CodePageValue = mReceiveBuffer.get(1) - 0x30;
				Log.d(TAG, "~~~~codePage:" + TeltaTo.CodePageValue);
			}
			mCurrentProcess = 0;
			mApplicationHandler.obtainMessage(
					2, 45, mStatus,
					mServiceManager.getPrinterObjectHashCode())
					.sendToTarget();
			break;
		case 46:
			// Same handling as case 45, for the character set.
			if (mReceiveBuffer.get(0) == 0x5f) {
				TeltaTo.CharSetValue = mReceiveBuffer.get(1) - 0x30;
				Log.d(TAG, "~~~~charset:" + TeltaTo.CharSetValue);
			}
			mCurrentProcess = 0;
			mApplicationHandler.obtainMessage(
					2, 46, mStatus,
					mServiceManager.getPrinterObjectHashCode())
					.sendToTarget();
			break;
		case 90:
		{
			byte[] c = new byte[1024];
			if(D)
			{
				Log.d(TAG, "Begin Get SDK Process...");
				Log.d(TAG, "Check SDK Maker, message: "+ Utility.toHexString(data) );
				Log.d(TAG, "Check SDK Maker, re_read: "+ re_read );
			}

			// a short reply is the first part of a reply split over two reads
			if(data.length < 22){
				if (!re_read){
					re_read = true;				
					
					oldBuffer = Utility.copyOfRange(data, 0, data.length);
					return;
				}
				else if (re_read==true) {
					re_read = false;
					
					c = new byte[oldBuffer.length+data.length];
					System.arraycopy(oldBuffer, 0, c, 0, oldBuffer.length);
					System.arraycopy(data, 0, c, oldBuffer.length, data.length);
					
				}				
			}
			else
			{
				c = new byte[data.length];						
				c = Utility.copyOfRange(data, 0, data.length);
			}			
			if (D)
			{
				Log.d(TAG, "c: "+ Utility.toHexString(c));
			}
			byte[] decodeResult = AES.DecodeTgiiiCommand(c);	
			// If decoding fails, an error string is posted with arg2 equal to its length, and the
			// model query is sent again. The timer keeps running.
			if(decodeResult == null)
			{
				Log.d(TAG, "~~~ASE ERROR");
				String response = "Check Printer Error";
				mApplicationHandler.obtainMessage(
						2,
						this.mCurrentProcess, 
						response.length(), 
						response).sendToTarget();

				mCurrentProcess = 22;
				mServiceManager.executeCommand(
						22,
						0);
				
				mReceiveBuffer.clear();
			}
			else
			{
				if (D) {
					Log.d(TAG, "Check SDK Maker, decode result is: "
							+ Utility.toHexString(decodeResult));
				}

				try {
					String response;
					// <payload>sdk maker code + tick time</payload> 
					if (decodeResult.length >= 16
							&& (checkBytes[3] == decodeResult[12])
							&& (checkBytes[4] == decodeResult[13])
							&& (checkBytes[5] == decodeResult[14])
							&& (checkBytes[6] == decodeResult[15]))
					{
						byte[] SDKMarkArr = Utility.copyOfRange(decodeResult, 0, decodeResult.length - 4);		
						
						if ((new String(SDKMarkArr).trim()).contentEquals(SecurityKey)) 
						{
							Checked_SDK = true;	
							forgivemyhide = true;												
							// Stopping the timer here keeps the timeout runnable from
							// disconnecting a printer that passed.
							StopOneShotTimer();
							response = "Check Printer Pass";
						} 
						else 
						{
							response = "Printer not support!!";
							Checked_SDK = false;
							forgivemyhide = false;
							mServiceManager.disconnect();
						}
					} 
					else 
					{
						response = "Printer not support!!";
						mServiceManager.disconnect();
						forgivemyhide=false;
					}

					if (D)
						Log.d(TAG, "Check SDK Maker, response is: "
								+ response);

					// arg1 is still 90 when this is posted. The width query follows whether the
					// check passed or failed.
					mApplicationHandler.obtainMessage(2,
							this.mCurrentProcess, response.length(), response)
							.sendToTarget();				

					mCurrentProcess = 44;
					mServiceManager.executeCommand(
							44,
							0);

					mReceiveBuffer.clear();

				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * The Handler is created on the looper of the calling thread, and the runnable runs once on
	 * that thread after 5000 ms.
	 */
	private void StartOneShotTimer()
	{
		OSThandler = new Handler();	
		OSThandler.postDelayed(runnable, 5000);
		if (TeltaTo.D) Log.d("~~~TEST","Timer start");
	}

	/**
	 * Removes the pending runnable from the handler created by the last StartOneShotTimer call.
	 */
	private void StopOneShotTimer()
	{
		OSThandler.removeCallbacks(runnable);	
		if (TeltaTo.D) Log.d("~~~TEST","Timer stop");
	}

	/**
	 * When it fires without a passing check, it clears the flag, disconnects and posts a failure
	 * with arg1 set to whatever process is current at that moment.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {	
			OSThandler.removeCallbacks(runnable);
			if(Checked_SDK==false)
			{
				
				if (TeltaTo.D) Log.d("~~~TEST","Time out ");
				forgivemyhide = false;
				mServiceManager.disconnect();				
				String response = "Printer not support!!";
				mApplicationHandler.obtainMessage(2,
						mCurrentProcess, response.length(), response).sendToTarget();
			}
		}
	};	

	/**
	 * Returns the static flag, which every instance shares.
	 */
	static public boolean thereneedtokeepsecrete(){return forgivemyhide;}
	/**
	 * Clears the static flag for every instance; the challenge has to pass again to set it.
	 */
	public static void ClearSecrete(){forgivemyhide = false;}
}
