/*
 * Drives an ESC/POS printer from Android by turning each request (text, barcodes, bitmaps, cuts,
 * status queries, smart-card exchanges) into command bytes and handing them to one static
 * ServiceManager through executeCommand. The bytes go either as a plain write with a response flag
 * or tagged with a PROCESS_ code and an argument. Most senders first ask the static is_connected()
 * and return silently when it is false. Nothing is returned to the caller; errors are posted to
 * the application Handler as MESSAGE_ERROR_* messages whose obj is the sender's hashCode(). Nearly
 * all state is static and shared by every instance; only page mode is tracked per instance, and
 * the constructor must run before any call and shutDown() last.
 */
package teltato.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.BitSet;

import teltato.printer.charset.Uni_0600;
import teltato.printer.connectivity.ConnectivityManager;
import teltato.printer.print.BarCodeManager;
import teltato.printer.print.BitmapManager;
import teltato.printer.print.RunLengthEncoding;
import teltato.printer.property.CodePageManager;
import teltato.printer.service.PrinterHandler;
import teltato.printer.service.ServiceManager;
import teltato.printer.utility.Command;
import teltato.printer.utility.Utility;
import teltato.printer.utility.Wplog;

/**
 * This class provides printer control methods built on ESC/POS commands. <br>
 * 
 * Use the {@link #TeltaTo(Context, Handler, Looper) TeltaTo} constructor to set up the driver<br>
 * Use {@link #shutDown shutDown} method to release driver resources.<br> <br>
 * 
 * Most actions of this class return no result.<br>
 * Messages from a printer are delivered through the Handler given by the host application.<br>
 */
public class TeltaTo {

    /**
     * Compile-time switch; when true, the constructor logs the device build properties even while
     * D is off. Nothing else in this class reads it.
     */
    public static final boolean Cmd_Debug = false;

    /**
     * Enables or disables debug logging.
     */
    public static void enableDebug(boolean val) {
        // D is static, so this turns Log output on or off for every TeltaTo at once. The separate
        // L flag, which controls the SDK log, is not touched here.
        D = val;
    }

	/**
	 * L must already be true when this runs for sdklog to exist, because every L-guarded call
	 * elsewhere writes to sdklog without a null check. The handler given here receives each
	 * MESSAGE_ERROR_* posted by this object, and the same handler and looper are handed to the new
	 * ServiceManager.
	 */
	public TeltaTo(Context context, Handler handler, Looper looper) {
		if(L)
		{
			// sdklog is static, so each construction with L set replaces the log that earlier
			// instances were writing to.
			sdklog = new Wplog(context);
			sdklog.info("[TeltaTo] SDK Begin..");
		}
        if (D) {
            Log.i("TeltaTo", "+++ Wp PRINTER +++");
        }
        
        // All build properties go out in one Log.d call, so they stay together in logcat.
        if (D || Cmd_Debug) {
            final StringBuilder logInfo = new StringBuilder();
            logInfo.append("Build.VERSION.CODENAME: ").append(Build.VERSION.CODENAME).append("\n");
            logInfo.append("Build.VERSION.INCREMENTAL: ").append(Build.VERSION.INCREMENTAL).append("\n");
            logInfo.append("Build.VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append("\n");
            logInfo.append("Build.VERSION.SDK_INT: ").append(Build.VERSION.SDK_INT).append("\n");
            logInfo.append("Build.BOARD: ").append(Build.BOARD).append("\n");
            logInfo.append("Build.BOOTLOADER: ").append(Build.BOOTLOADER).append("\n");
            logInfo.append("Build.BRAND: ").append(Build.BRAND).append("\n");
            logInfo.append("Build.CPU_ABI: ").append(Build.CPU_ABI).append("\n");
            logInfo.append("Build.CPU_ABI2: ").append(Build.CPU_ABI2).append("\n");
            logInfo.append("Build.DEVICE: ").append(Build.DEVICE).append("\n");
            logInfo.append("Build.DISPLAY: ").append(Build.DISPLAY).append("\n");
            logInfo.append("Build.FINGERPRINT: ").append(Build.FINGERPRINT).append("\n");
            logInfo.append("Build.HARDWARE: ").append(Build.HARDWARE).append("\n");
            logInfo.append("Build.HOST: ").append(Build.HOST).append("\n");
            logInfo.append("Build.ID: ").append(Build.ID).append("\n");
            logInfo.append("Build.MANUFACTURER: ").append(Build.MANUFACTURER).append("\n");
            logInfo.append("Build.MODEL: ").append(Build.MODEL).append("\n");
            logInfo.append("Build.PRODUCT: ").append(Build.PRODUCT).append("\n");
            logInfo.append("Build.SERIAL: ").append(Build.SERIAL).append("\n");
            logInfo.append("Build.TAGS: ").append(Build.TAGS).append("\n");
            logInfo.append("Build.TIME: ").append(Build.TIME).append("\n");
            logInfo.append("Build.TYPE: ").append(Build.TYPE).append("\n");
            logInfo.append("Build.USER: ").append(Build.USER);
            
            Log.d("TeltaTo", logInfo.toString());
        }
        // Kept per instance; every error message from this object's methods is posted to this
        // handler.
        this.mApplicationHandler = handler;

        // mServiceManager is static, so constructing another TeltaTo replaces the manager used
        // by every instance. hashCode() is the id the manager receives, and the same value is the
        // obj of the error messages sent from this class.
        mServiceManager = new ServiceManager(hashCode(), context, handler, looper);
    }

    // SDK log, created only when L is set
    public static Wplog sdklog;

    /**
     * Returns the SDK log text, or a new empty StringBuffer when no log was created because L was
     * false at construction.
     */
    public StringBuffer getLog() {
    	if(L)
        	Log.d("TeltaToSDK","getLog,begin..");
        return (sdklog == null) ? new StringBuffer() : sdklog.getLog();
    }

	/**
     * Use this method to find a bluetooth printer.
     */
    public void findBluetoothPrinters() {
        if (D) {
            Log.i("TeltaTo", "++ findBluetoothPrinters() ++");
        }
        // Device_type is set only after the search has started. It is static and decides whether
        // Net_connect and Net_disconnect do anything.
        mServiceManager.findBluetoothPrinters();
        
        Device_type = TYPE_BLUETOOTH;
    }

    /**
     * Use this method to connect to a printer.<br>
     * You have to know MAC address of printer.
     * 
     * @param deviceAddress  Address of printer to connect
     */
    public void connect(String deviceAddress) {
        if (D) {
            Log.i("TeltaTo", "++ connect(" + deviceAddress + ") ++");
        }
        // Same as connect(address, false): the non-secure Bluetooth variant.
        mServiceManager.connect(deviceAddress, false);
    }

    /**
     * Use this method to connect to a printer.<br>
     * You have to know MAC address of printer.
     * 
     * @param deviceAddress  Address of printer to connect
     * @param secure  Indicate Bluetooth connection type.
     */
    public void connect(String deviceAddress, boolean secure) {
        if (D) {
            Log.i("TeltaTo", "++ connect(" + deviceAddress + ", " + secure + ") ++");
        }
    	if(L)
        	sdklog.info("\"[TeltaTo] Try connect printer by Bluetooth:"+deviceAddress+", secure:"+secure);
    	mServiceManager.connect(deviceAddress, secure);
    }

    /**
     * Use this method to connect to a network printer.<br>
     * 
     * @param IPAddres  Host of printer to connect
     * @param portNum  Port of printer
     * @param timeout  Connection timeout
     */
    public void connect(String IPAddres, int portNum, int timeout) {
        if(D)Log.i("TeltaTo", "++ connect("+IPAddres+", "+portNum+", "+timeout+") ++");
    	if(L)
        	sdklog.info( "Try connect printer by IP:"+IPAddres+", "+portNum+", "+timeout+") ++");
		// This overload leaves Device_type unchanged; Net_connect still needs TYPE_TCP, which only
		// findNetworkPrinters sets.
		mServiceManager.connect(IPAddres, portNum, timeout);
	}

	public void connect() {
        if (D) {
            Log.i("TeltaTo", "++ connect() ++");
        }
		mServiceManager.connect();
    }

	/**
	 * Retries in 50 ms steps: sleep_time / 50 attempts, each a Tcp_connect with a 50 ms timeout
	 * followed by a 50 ms sleep. It returns true as soon as SocketErr reads false after an
	 * attempt. Example: sleep_time 500 gives 10 attempts, while a sleep_time from 0 to 49 gives
	 * none, so the result is false. For any Device_type other than TYPE_TCP, nothing is tried and
	 * true is returned.
	 */
	public boolean Net_connect(String ipNum, int portNum, int sleep_time) {
		if(Device_type != TYPE_TCP)
			return true;
	    int sleep_delay = 50,loop_cnt;
		loop_cnt = sleep_time / sleep_delay;
		while ( loop_cnt-- != 0 )
		{
			mServiceManager.Tcp_connect(ipNum, portNum, sleep_delay );
			try {
				Thread.sleep(sleep_delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// SocketErr is a public static flag; this method only reads it, and false counts as a
			// successful connection.
			if(!SocketErr)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Static, so it works through the shared manager without an instance. It returns at once
	 * unless Device_type is TYPE_TCP; otherwise it asks for the TCP disconnect and then waits 100
	 * ms before returning.
	 */
	public static void Net_disconnect() {
		if(Device_type != TYPE_TCP)
			return;
	        if (D) 
	        { 	Log.i("TeltaTo", "++ disconnect() ++"); 	}
			mServiceManager.Tcp_disconnect();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }

    /**
     * Use this method to find a usb printer.<br>
     */
	public void findUsbPrinters() {
        if (D) {
            Log.d("TeltaTo", "++ findUsbPrinters() ++");
        }
        if(L)
        	sdklog.info("[TeltaTo] findUsbPrinter..");
    	
        mServiceManager.findUsbPrinters();
        
        // Switching Device_type to TYPE_USB makes Net_connect return true without trying, and
        // makes Net_disconnect return without acting.
        Device_type = TYPE_USB;
    }

	public void connect(UsbDevice device) {
		if (D) {
			Log.i("TeltaTo", "++ connect(" + device + ") ++");
		}
		mServiceManager.connect(device);
        
        // Unlike the Bluetooth and IP connect overloads, the USB ones record the connection type
        // themselves.
        Device_type = TYPE_USB;
    }

	public void findUsbPrintersBySerial() {
        if (D) {
            Log.d("TeltaTo", "++ findUsbPrintersBySerial() ++");
        }
    	
        mServiceManager.findUsbPrintersBySerial();
        
        Device_type = TYPE_USB;
    }

	public void connectUsb(String Serial) {
        if (D) {
            Log.i("TeltaTo", "++ connect(" + Serial + ") ++");
        }
        if(L)
        	sdklog.info("[TeltaTo] ConnectUsbPrinter:"+Serial);
        mServiceManager.connectUsb(Serial);
        
        Device_type = TYPE_USB;
    }

    public void findNetworkPrinters(String ipAddr, int port, int timeout) {
    	mServiceManager.findNetworkPrinters(ipAddr, port, timeout);
    	if(L)
        	sdklog.info("[TeltaTo] findNetworkPrinter: IP:"+ipAddr+"+port:"+port);
    	
    	// The only place that sets TYPE_TCP, the value that Net_connect and Net_disconnect require
    	// before they act.
    	Device_type = TYPE_TCP;
	}

    /**
     * Disconnect from current printer
     */
    public void disconnect() {
        if (D) {
            Log.i("TeltaTo", "++ disconnect() ++");
        }
        if(L)
        	sdklog.info("[TeltaTo] Disconnect");
        mServiceManager.disconnect();
    }

    /**
     * to release USB connection
     */
    public void ReleaseUSB() {
        if (D) {
            Log.i("TeltaToSDK", "++ Release USB connection");
        }
        // Sends USB_DISCONNECT as a plain write, without a response and without checking
        // is_connected(). The buffer is sized to the command, so the array holds exactly those
        // bytes.
        int capacity = Command.USB_DISCONNECT.length;

        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.put(Command.USB_DISCONNECT);
        mServiceManager.executeCommand(buffer.array(), false);

    }

    /**
     * shutDown() is not the same as disconnect().
     * it also shuts down the service manager, and should be used when you want to exit this program.
     */
    public void shutDown() {
        if (D) {
            Log.i("TeltaTo", "++ shutDown() ++");
        }

        // sdklog exists only when logging was enabled at construction
        if (sdklog != null) {
            sdklog.shutdown();
        }
        
        //release resources
        disconnect();
        // disconnect() must run before this line, because it also goes through mServiceManager,
        // which is cleared just below.
        mServiceManager.shutDown();
        // Clearing the static field leaves every TeltaTo without a manager. Any later call that
        // uses it throws NullPointerException until a new TeltaTo is constructed.
        mServiceManager = null;
    }
    
    /**
     * Get printer status
     * 
     */
    public void getStatus() {
        if (D) {
            Log.i("TeltaTo", "++ getStatus() ++");
        }
        if(L)
        	sdklog.info("[TeltaTo] getStatus");
        // Status queries go out as a PROCESS_ code with an int argument rather than raw bytes, and
        // nothing comes back from this call. This one passes 1 where the other status getters pass
        // 0. None of these getters checks is_connected() first.
        mServiceManager.executeCommand(PROCESS_GET_PRINTER_STATUS, 1);
        
    }

    public String getUsbSerial(){
    	if (D) {
    		Log.i("TeltaTo", "++ getUsbSerial() ++");
    	}
      // One of the few calls here that returns a value, taken directly from the manager.
      return mServiceManager.getUsbSerial();
    }
    
    public String getMacAddress(){
    	if (D) {
    		Log.i("TeltaTo", "++ getMacAddress() ++");
    	}
      return mServiceManager.getMacAddress();
    }
    
    //call this method to get battery status
    public void getBatteryStatus() {
        if (D) {
            Log.i("TeltaTo", "++ getBatteryStatus() ++");
        }
        mServiceManager.executeCommand(PROCESS_GET_BATTERY_STATUS, 0);
        
    }

    // get Tph thermistor Status
    public void getTphThermistorStatus() {
        if (D) {
            Log.i("TeltaTo", "++ getTphThermistorStatus() ++");
        }
        mServiceManager.executeCommand(PROCESS_GET_TPH_THEMISTOR_STATUS, 0);
        
    }

    public void getPowerMode() {
        if (D) {
            Log.i("TeltaTo", "++ getPowerMode() ++");
        }

        mServiceManager.executeCommand(PROCESS_GET_POWER_MODE, 0);
        
    }

    //get Battery Voltage Status
    public void getBatteryVoltageStatus() {
        if (D) {
            Log.i("TeltaTo", "++ getBatteryVoltageStatus() ++");
        }

        mServiceManager.executeCommand(PROCESS_GET_BATTERY_VOLTAGE_STATUS, 0);
        
    }

    /**
     * Sends the printer initialization command.
     */
    public void initialize() {
        if (D) {
            Log.i("TeltaTo", "++ initialize() ++");
        }
        // Sent as a plain write, without a response and without an is_connected() check.
        mServiceManager.executeCommand(Command.INITIALIZATION, false);
        
    }

    /**
     * Execute any raw ESC/POS command to a printer<br>
     * This command is recommended for using special function of a printer.<br>
     * Command list is described in a printer manual<br>
     * 
     * @param data  ESC/POS Command
     * @param getResponse  true : get response message from a printer. false : no response message
     */
    public void executeDirectIo(byte[] data, boolean getResponse) {

        // Does nothing while disconnected. With getResponse true, the bytes go through the
        // PROCESS_EXECUTE_DIRECT_IO path; otherwise they are written as a plain command.
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ directIo(" + data + ", " + getResponse + ") ++");
            }
            if(L)
            	sdklog.info("[TeltaTo] executeDirectIo, command:"+ Utility.toHexString(data)+", hasResponse:"+getResponse);
            // A null or empty command is dropped silently, after the log lines above have already
            // run.
            if (data == null || data.length == 0) {
                return;
            }
            if (getResponse) {
                mServiceManager.executeCommand(PROCESS_EXECUTE_DIRECT_IO, data);
            } else {
                mServiceManager.executeCommand(data, false);
            }
            
        }
    }

    /**
     * Print single-byte text with specific format.
     * The text is encoded with the code page chosen by {@link #SelectCodePage(int) SelectCodePage}.<br>
     * 
     * @param text               text to print
     * @param alignment     text alignment
     * @param attribute     text attribute(ex...{@link #TEXT_ATTRIBUTE_FONT_B TEXT_ATTRIBUTE_FONT_B}) 
     * @param size               text size (ex... {@link #TEXT_SIZE_2 TEXT_SIZE_2})
     * @param getResponse   true to request a response from the printer
     */
    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {


        // Builds one buffer containing alignment, font, underline, emphasis, reverse, character
        // size, the encoded text and a print-and-feed of one line. Every call therefore restates
        // all these settings instead of inheriting earlier ones.
        if(is_connected())  {
            if (D) {
                Log.i("TeltaTo", "++ printText(" + text + ", " + alignment + ", " + attribute + ", " + size + ", " + getResponse + ") ++");
            }
            if(L)
        		sdklog.info("[TeltaTo] printText"+text+", "+alignment+", "+attribute+", "+size+", "+getResponse+") ++");
            if (text == null) {
                return;
            }
            // The reversal happens before encoding, so "abc" prints as "cba". StringBuffer.reverse
            // keeps surrogate pairs in their original order.
            if ((attribute & TEXT_ATTRIBUTE_REVERSE_ORDER) == TEXT_ATTRIBUTE_REVERSE_ORDER) {
                // reverses the order of input string.
                text = new StringBuffer(text).reverse().toString();
                if (D) {
                    Log.d("TeltaTo", "reverse order: " + text);
                }
            }
            // Encodes with CodePageValue, the last value passed to SelectCodePage (0 until then),
            // not with a value read from the printer.
            byte[] ConvertTextbuf=CodePageManager.getBytes(text, getPrinterCodePage());

			// Sized from one variant of each setting, plus one byte for the size and one for the
			// feed count. Each alternative put below (CENTER, FONT_B, UNDERLINE_2DOT_THICK,
			// EMPHASIZED_ON and so on) must be as long as the variant counted here; a longer one
			// would make put throw BufferOverflowException.
			int capacity = Command.ALIGNMENT_LEFT.length
					+ Command.DEVICE_FONT_A.length
					+ Command.UNDERLINE_OFF.length
					+ Command.EMPHASIZED_OFF.length
					+ Command.REVERSE_OFF.length
					+ Command.CHARACTER_SIZE.length + 1
					+ Command.PRINT_AND_FEED_PAPERN.length + 1
					+ ConvertTextbuf.length;

            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            
			// Set text alignment
			if (alignment == ALIGNMENT_CENTER) {
				// Any alignment other than CENTER or RIGHT, including out-of-range values, falls
				// back to left.
				buffer.put(Command.ALIGNMENT_CENTER);
			} else if (alignment == ALIGNMENT_RIGHT) {
				buffer.put(Command.ALIGNMENT_RIGHT);
			} else {
				buffer.put(Command.ALIGNMENT_LEFT);
			}
			// Set text attribute(Font Type)
			if ((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
				// FONT_B is tested first, so attribute 3 (FONT_B | FONT_C) selects font B. When
				// neither bit is set, font A is selected.
				buffer.put(Command.DEVICE_FONT_B);
			} else if ((attribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
				buffer.put(Command.DEVICE_FONT_C);
			} else {
				buffer.put(Command.DEVICE_FONT_A);
			}
			// Set text attribute(Underline)
			if ((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
				// Attribute 12 has both underline bits set and gets the 1-dot underline, because
				// UNDERLINE1 is tested first.
				buffer.put(Command.UNDERLINE_1DOT_THICK);
			} else if ((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
				buffer.put(Command.UNDERLINE_2DOT_THICK);
			} else {
				buffer.put(Command.UNDERLINE_OFF);
			}
			// Set text attribute(Emphasized)
			if ((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
				buffer.put(Command.EMPHASIZED_ON);
			} else {
				buffer.put(Command.EMPHASIZED_OFF);
			}
			// Set text attribute(Reverse)
			if ((attribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
				buffer.put(Command.REVERSE_ON);
			} else {
				buffer.put(Command.REVERSE_OFF);
			}

            // size goes out as one raw byte after CHARACTER_SIZE, so callers combine the
            // TEXT_SIZE_HORIZONTAL and TEXT_SIZE_VERTICAL constants. For example, HORIZONTAL2 |
            // VERTICAL2 is 16 + 1 = 17.
            buffer.put(Command.CHARACTER_SIZE);
            
			buffer.put((byte) size);
			buffer.put(ConvertTextbuf);
			
			buffer.put(Command.PRINT_AND_FEED_PAPERN);
			buffer.put((byte) 0x01);
            // buffer.array() returns the whole backing array regardless of position, which is why
            // the capacity has to match exactly what was put.
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

	/**
	 * Prints Unicode text through PRN_UNITCODE_THAI_STRING instead of a code page. It sends the
	 * same setting sequence as printText, then the text as UTF-16 little-endian with a two-byte
	 * length. Unlike printText, it sends no line feed after the text and writes nothing to sdklog.
	 */
	public void printText_THAI(String text, int alignment, int attribute,
			int size, boolean getResponse) {
		if (is_connected()) {
			if (D) {
				Log.i("TeltaTo", "++ printText(" + text + ", " + attribute + ", "
						+ size + ", " + getResponse+ ") ++");

			}
			if (text == null) {
				return;
			}
			if ((attribute & TEXT_ATTRIBUTE_REVERSE_ORDER) == TEXT_ATTRIBUTE_REVERSE_ORDER) {
				// reverses the order of input string.
				text = new StringBuffer(text).reverse().toString();
				if (D) {
					Log.d("TeltaTo", "reverse order: " + text);
				}
			}

			// same magnification for width and height
			byte s_size;
			// Puts size in both nibbles so width and height scale alike: size 1 gives 0x10 + 1 =
			// 0x11, and size 3 gives 0x33. It is meant for TEXT_SIZE_1 to TEXT_SIZE_8 (0 to 7);
			// combined HORIZONTAL/VERTICAL values would not fit in a nibble.
			s_size = (byte) (size << 4);
			s_size += size;

			// Set text attribute(Font Type)
    		byte height = 0, space = 0;
    		if ((attribute & TEXT_ATTRIBUTE_FONT_B) == 0) {
    			// Font A
    			height = (byte) (size + 1);
    			space = (byte) (24 * (size + 1));
    		} else {
    			// Font B
    			height = (byte) (size + 1);
    			space = (byte) (16 * (size + 1));
    		}
			
			// ByteArrayOutputStream.write(byte[]) is inherited from OutputStream and declares
			// IOException, hence the try block around the writes below.
			ByteArrayOutputStream TxBuf = new ByteArrayOutputStream();
			 char[] buf;
			 byte[] tbuf;
			 
		        try {    	        
			    //set setting	
			    if (alignment == ALIGNMENT_CENTER) {
			    	TxBuf.write(Command.ALIGNMENT_CENTER);
			    } else if (alignment == ALIGNMENT_RIGHT) {
			    	TxBuf.write(Command.ALIGNMENT_RIGHT);
			    } else {
			    	TxBuf.write(Command.ALIGNMENT_LEFT);
			    }
				// Set text attribute(Font Type)
				if ((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
					TxBuf.write(Command.DEVICE_FONT_B);
				} else if ((attribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
					TxBuf.write(Command.DEVICE_FONT_C);
				} else {
					TxBuf.write(Command.DEVICE_FONT_A);
				}
				// Set text attribute(Underline)
				if ((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
					TxBuf.write(Command.UNDERLINE_1DOT_THICK);
				} else if ((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
					TxBuf.write(Command.UNDERLINE_2DOT_THICK);
				} else {
					TxBuf.write(Command.UNDERLINE_OFF);
				}
				// Set text attribute(Emphasized)
				if ((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
					TxBuf.write(Command.EMPHASIZED_ON);
				} else {
					TxBuf.write(Command.EMPHASIZED_OFF);
				}
				// Set text attribute(Reverse)
				if ((attribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
					TxBuf.write(Command.REVERSE_ON);
				} else {
					TxBuf.write(Command.REVERSE_OFF);
				}

				TxBuf.write(Command.CHARACTER_SIZE);
				TxBuf.write(s_size);

				// String to UTF-16 little-endian bytes
				buf = text.toCharArray();
				// Each char becomes two bytes, low then high, so U+0E01 becomes 0x01, 0x0E. Chars
				// outside the BMP are already two surrogate chars in the String and give four
				// bytes.
				int buf_len = buf.length * 2;
				tbuf = new byte[buf_len];
				for (int i = 0; i < buf.length; i++)
				{
					tbuf[i * 2] = (byte) buf[i];
					tbuf[i * 2 + 1] = (byte) (buf[i] >> 8);
				}

	            // The length counts bytes, not chars, and is written low byte first: 3 chars give
	            // buf_len 6, sent as 0x06, 0x00. write(int) keeps only the low 8 bits, so buf_len
	            // >> 8 supplies the high byte.
	            TxBuf.write(Command.PRN_UNITCODE_THAI_STRING); //is a UTF-16 Code Data
		        TxBuf.write((byte)buf_len);  // length, low byte
		        TxBuf.write(buf_len >> 8);   // length, high byte
		        TxBuf.write(tbuf);  
			
				mServiceManager.executeCommand(TxBuf.toByteArray(), getResponse);
		    	
	        } catch (IOException ie) {
	              ie.printStackTrace();
			}
		}
    }

	/**
	 * Lays code-page bytes out in three rows of Row_Text_CNT columns, pre-filled with spaces (32),
	 * and returns the rows without sending them. A byte normally takes a new column, i - len. A
	 * byte that shares the previous column first increments len, so i - len points back one
	 * column. Row_Text_CNT is 48 / (size + 1) for font A and 64 / (size + 1) for font B; for
	 * example, font A at size 1 gives 24 columns.
	 */
	private byte[][] Unicode_to_THAI_Convert(String text, int attribute,int size) {
		// Uses the code page stored by SelectCodePage, as printText does.
		byte[] Convert_tbuf = CodePageManager.getBytes(text,
				getPrinterCodePage());
		int len = 0;

		byte s_size; // USER SELECT TEXAL SIZE
		byte height = 0, space = 0;
		byte buf_size;

		s_size = (byte) (size * 16 + size);

		if ((attribute & TEXT_ATTRIBUTE_FONT_B) == 0) {
			// Font A
			buf_size = 48;
			height = (byte) (size + 1);
			space = (byte) (24 * (size + 1));
		} else {
			// Font B
			buf_size = 64;
			height = (byte) (size + 1);
			space = (byte) (16 * (size + 1));
		}

		int Row_Text_CNT = buf_size / height; // CALC TOTAL CHAR COUNT

		byte[][] THAI_Row_buf = new byte[3][Row_Text_CNT];// 3 rows

		Arrays.fill(THAI_Row_buf[0], (byte) 32);
		Arrays.fill(THAI_Row_buf[1], (byte) 32);
		Arrays.fill(THAI_Row_buf[2], (byte) 32);

		for (int i = 0; i < Convert_tbuf.length; i++) {
			byte thaicode_new;
			byte lasttoken = 0;
			thaicode_new = Convert_tbuf[i];
			// Stops once i passes the row width and returns the rows built so far; any later bytes
			// are dropped.
			if(i > THAI_Row_buf[0].length)
			{
				return THAI_Row_buf;
			}
			// These comparisons are between signed bytes: (byte) 0xA1 is -95, so every byte from
			// 0x00 to 0x7F also passes this test. Because such bytes match none of the ranges
			// below, they land in row 1 through the final else. Only bytes 0x80 to 0xA0 reach the
			// outer else.
			if (thaicode_new >= (byte) 0xA1) {
				// Bytes 0xD8 to 0xDA share the previous column and go to row 2.
				if (thaicode_new >= (byte) 0xD8 && thaicode_new <= (byte) 0xDA) {
					len++;
					THAI_Row_buf[2][i - len] = thaicode_new;
				}

				else if (thaicode_new == (byte) 0xD2) {
					// 0xD2 takes its own column in row 1, like an ordinary byte.
					THAI_Row_buf[1][i - len] = thaicode_new;
				} else if (thaicode_new == (byte) 0xD3) {
					// 0xD3 fills two rows. First it rewrites the row-0 cell of the previous
					// column: that cell becomes 0xED when it is still a space, and is otherwise
					// shifted by 0x8C - 0xE8 (0xE9 becomes 0x8D). Then len is restored, and 0xD2
					// is written in row 1 of the byte's own column.
					len++;
					byte lastbuf = THAI_Row_buf[0][i - len];

					if (lastbuf == (byte) 0x20) {
						THAI_Row_buf[0][i - len] = (byte) 0xED;
					} else {

						THAI_Row_buf[0][i - len] = (byte) (lastbuf
								- (byte) 0xE8 + (byte) 0x8C);
					}
					len--;
					THAI_Row_buf[1][i - len] = (byte) 0xD2;
				}

				else if (thaicode_new >= (byte) 0xD1
						&& thaicode_new <= (byte) 0xD7) {
					// Reached only after the 0xD2 and 0xD3 tests, so this branch handles 0xD1 and
					// 0xD4 to 0xD7, placing them in row 0 of the previous column.
					len++;
					THAI_Row_buf[0][i - len] = thaicode_new;
				}

				else if (thaicode_new == (byte) 0xE7) {
					// 0xE7 also goes to row 0 of the previous column, without merging.
					len++;
					THAI_Row_buf[0][i - len] = thaicode_new;
				} else if (thaicode_new >= (byte) 0xE8
						&& thaicode_new <= (byte) 0xEE) {
					byte offset;
					// For 0xE8 to 0xEE, the row-0 cell of the previous column decides the result.
					// After 0xD1, 0xD4, 0xD5, 0xD6 or 0xD7, the two merge into one byte,
					// thaicode_new - 0xE8 + offset; for example, 0xE9 over 0xD4 gives 0x01 + 0x96
					// = 0x97. Over any other cell, the new byte simply replaces it.
					len++;
					lasttoken = THAI_Row_buf[0][i - len];
					switch (lasttoken) {
					case (byte) 0xD1:
						offset = (byte) 0x92;
						THAI_Row_buf[0][i - len] = (byte) (thaicode_new
								- (byte) 0xE8 + offset);
						break;
					case (byte) 0xD4:
						offset = (byte) 0x96;
						THAI_Row_buf[0][i - len] = (byte) (thaicode_new
								- (byte) 0xE8 + offset);
						break;
					case (byte) 0xD5:
						offset = (byte) 0x9B;
						THAI_Row_buf[0][i - len] = (byte) (thaicode_new
								- (byte) 0xE8 + offset);
						break;
					case (byte) 0xD6:
						offset = (byte) 0xDB;
						THAI_Row_buf[0][i - len] = (byte) (thaicode_new
								- (byte) 0xE8 + offset);
						break;
					case (byte) 0xD7:
						offset = (byte) 0xFB;
						THAI_Row_buf[0][i - len] = (byte) (thaicode_new
								- (byte) 0xE8 + offset);
						break;
					default:
						THAI_Row_buf[0][i - len] = thaicode_new;
						break;
					}

				}
				else {
					THAI_Row_buf[1][i - len] = thaicode_new;
				}
			}
		else
			{
				// Bytes from 0x80 to 0xA0 take their own column in row 1.
				if (thaicode_new != (byte) 0x20)
					THAI_Row_buf[1][i - len] = thaicode_new;
			}
		}
			return THAI_Row_buf;

		}

	    /**
	     * The bytes sent are a hex listing for checking the Arabic shaping, not the shaped text
	     * itself. The listing is a header, one line per input char with its code and the table
	     * forms found for it, a separator, then the codes produced by Unicode_to_Arabic_Convert.
	     */
	    public void printText_ARABIC(String text, int attribute,
				int size, boolean getResponse) {
			if (is_connected()) {
				if (D) {
					Log.i("TeltaTo", "++ printText(" + text + ", " + attribute + ", "
							+ size + ", " + getResponse+ ") ++");
				}
				if (text == null) {
					return;
				}
				if ((attribute & TEXT_ATTRIBUTE_REVERSE_ORDER) == TEXT_ATTRIBUTE_REVERSE_ORDER) {
					// reverses the order of input string.
					text = new StringBuffer(text).reverse().toString();
					if (D) {
						Log.d("TeltaTo", "reverse order: " + text);
					}
				}

				byte s_size;
				s_size = (byte) (size << 4);
				s_size += size;

				// Converted after the optional reversal, so both parts of the listing describe the
				// same char order.
				char[] newbuf = Unicode_to_Arabic_Convert(text);
              	ByteArrayOutputStream TxBuf = new ByteArrayOutputStream();
				 
			        try {    	        
			            // dump each input char with its table forms
			            char[] buf;
			            // A new Uni_0600 is built on each call to reach its Tbl rows.
			            char[][] Tbl = new Uni_0600().Tbl;
			            buf = text.toCharArray();

                        TxBuf.write("     ISO  Fin  Init Mid \n".getBytes());
		             	for (int i=0; i<buf.length; i++)
		             	{	char output = buf[i];
		             		// Each line starts with the char code in four hex digits; for example,
		             		// U+0628 gives "0628=".
		             		String codeText = String.format("%04X", (int)output) +"=";
		             		TxBuf.write(codeText.getBytes());
		             		// Chars below U+0600 repeat their own code. Others get one line per
		             		// matching table row, so a char with no row leaves "XXXX=" with no
		             		// newline, and the next entry continues on the same line.
		             		if( output < 0x0600)
		             		{
		             			String formsText = String.format("%04X", (int)output) + "\n";
		             			TxBuf.write(formsText.getBytes());
		             		}
		             		else
		             		{
		             		for(int j=0; j < Tbl.length; j++)	
		             		{	        	
			        		 if (Tbl[j][0] == output) 
			        			 {
					        		String formsText = String.format("%04X", (int)Tbl[j][1]) + ',' + String.format("%04X", (int)Tbl[j][2]) + ',' + String.format("%04X", (int)Tbl[j][3])+ ',' + String.format("%04X", (int)Tbl[j][4])+ '\n';			        		 
					        		TxBuf.write(formsText.getBytes());				        		
			        			 }
		             		}
		             		}
		             	}
                        // After the separator, zero entries are skipped. Zeros mark input chars
                        // that matched no table row and were not ASCII, and the second char of a
                        // lam-alef pair consumed by a ligature.
                        TxBuf.write("========================\n".getBytes());
		             	// dump the converted chars
		             	for (int i=0; i < newbuf.length; i++) 
		             	{	if(newbuf[i] != 0)
		             		{
		             			String codeText = String.format("%04X", (int)newbuf[i]) + ',';
		                		TxBuf.write(codeText.getBytes());
		             		}		             		
		             	}
                        TxBuf.write("\n".getBytes());		             	
	                    // On Android the default charset is UTF-8, and the listing is pure ASCII,
	                    // so each char is one byte.
	                    mServiceManager.executeCommand(TxBuf.toByteArray(), getResponse);
	                    
			        } catch (IOException ie) {
			              ie.printStackTrace();
					}
			    }
			}
	
		// Table columns: 0 = code, 1 = isolated, 2 = final, 3 = initial, 4 = medial
		private static char[] Unicode_to_Arabic_Convert(String text) {
	        // Picks a presentation form for each char from its Tbl row by looking at its
	        // neighbours: idx_prev is the row of the previous shaped char, and idx_next the row of
	        // the next one. A table column of 0 means that form does not exist. The result has one
	        // entry per input char, and chars in no row that are not ASCII stay 0. Example with
	        // three letters that have every form: the first gets initial, the second medial (the
	        // previous joins and the next has a final form), and the last final.
	        String codeText,formsText;
	        char[] buf,newbuf;	        
	        char[][] Tbl;	 

            buf = text.toCharArray();
	        Tbl = new Uni_0600().Tbl;
            newbuf = new char[buf.length];
            
            // Starts at row 0, and an ASCII char resets it to 0, so the idx_prev checks then read
            // the forms of table row 0.
            int idx_prev=0;
            int idx_next;
                    
            for (int i = 0; i < buf.length; i++) 
            {	            	
	        	for (int j=0; j < Tbl.length; j++)	
	        	{	        	
	        		if (Tbl[j][0] == buf[i]) 
	        		{
				    	       if(D)
				    	       {
					        		codeText = String.format("%04X", (int)Tbl[j][0]);
					        		formsText = String.format("%04X", (int)Tbl[j][1]) + ',' + String.format("%04X", (int)Tbl[j][2]) + ',' + String.format("%04X", (int)Tbl[j][3])+ ',' + String.format("%04X", (int)Tbl[j][4]);			        		 
					        		Log.d(TAG,"charset :"+codeText+","+formsText);
				    	       }
	        				
						    // table index of the next char, 0 if not found
	                            idx_next = 0;
						    	for (int k=0; k < Tbl.length; k++)	
						    	{
						    		// The i < buf.length - 1 test keeps buf[i + 1] in range for
						    		// the last char. An idx_next of 0 stands both for no match and
						    		// for table row 0.
						    		if (i < buf.length - 1 && Tbl[k][0] == buf[i+1]) 
						        		{	
		                                    idx_next = k;
						        			break;
						        		}
						    	}
	        			
			        		// First char: isolated when it lacks an initial or a final form, a
			        		// lam-alef ligature when lam is followed by one of the four alef
			        		// codes, and otherwise initial.
			        		if (i==0)					
			    	    	{
			    	    		if (Tbl[j][3] == 0)			//no init?
			    	    		{
			                    newbuf[i] = Tbl[j][1];		//ISO
                                idx_prev = j;              
			                    break;
			    	    		}
			    	    		if(Tbl[j][2] == 0)		//no final?
			    	    		{
			                    newbuf[i] = Tbl[j][1];		//ISO
                                idx_prev = j;                     
			                    break;
			    	    		}
			    	    		// Lam followed by U+0622, U+0623, U+0625 or U+0627 becomes U+FEF5,
			    	    		// U+FEF7, U+FEF9 or U+FEFB. The i++ skips the alef, so its newbuf
			    	    		// slot stays 0.
			    	    		if(Tbl[j][0] == '\u0644')
			    	    		{
			    	    			// lam followed by alef forms a ligature and consumes the next char
			    	    			if (Tbl[idx_next][0] == '\u0622')
			    	    			{
			    	    				newbuf[i] = '\uFEF5';
			                            idx_prev = j;                  
			                            i++;
			    	    				break;
			    	    			}
			    	    			if (Tbl[idx_next][0] == '\u0623') 
			    	    			{
			    	    				newbuf[i] = '\uFEF7';
			                            idx_prev = j;                 
										i++;
			    	    				break;
			    	    			}
			    	    			if (Tbl[idx_next][0] == '\u0625') 
			    	    			{
			    	    				newbuf[i] = '\uFEF9';
			                            idx_prev = j;                  
										i++;
			    	    				break;		    	    				
			    	    			}		    	    		
			    	    			if (Tbl[idx_next][0] == '\u0627') 
			    	    			{
			    	    				newbuf[i] = '\uFEFB';
			                            idx_prev = j;                  
										i++;
			    	    				break;		    	    				
			    	    			}
			                    newbuf[i] = Tbl[j][3];		//Init		    		    
			                    idx_prev = j;                  
			                    break;	          
			    	    		}
					            newbuf[i] = Tbl[j][3];		//Init		    		    
					            idx_prev = j;                  
					            break;				    		     				    		  
			    	    }
			    	    
			    	    // Last char: isolated when the previous row has no initial form (nothing
			    	    // joins to it), and otherwise final.
			    	    if(i == buf.length - 1)	    		//last char
			    	    {
			    	    		if(Tbl[idx_prev][3] == 0)			//prev has no init form?
			    	    		{
					                   newbuf[i] = Tbl[j][1];		//ISO				    		     
			                           idx_prev = j;		       
			                           break;
			    	    		}
					            newbuf[i] = Tbl[j][2];		//Fin				    		     
			                    idx_prev = j;		     
					            break;				    		     				    		  
			    	     }

			    	    // A char without an initial form that follows one with an initial form
			    	    // closes the group with its final form.
			    	    if(Tbl[j][3] == 0  && Tbl[idx_prev][3] != 0 )
			    	    {
					            newbuf[i] = Tbl[j][2];		//Fin		    		    
								idx_prev = j;		    		  	                   
					            break;
			    	    }

			    	    // The previous char does not join forward (it has neither an initial nor a
			    	    // medial form), so this char starts a new group.
			    	    if(Tbl[idx_prev][3] == 0 && Tbl[idx_prev][4] == 0)
			    	    {
						    	    	// With no next char found (idx_next 0), this char stands
						    	    	// isolated.
						    	    	if (idx_next == 0)
						    	    	{
											 		newbuf[i] = Tbl[j][1];	//ISO
											 		idx_prev = j;
						                    break;
						    	    	}
						    	    	// After an ASCII char in the output, initial is used only
						    	    	// if both this char and the next have initial forms;
						    	    	// otherwise isolated. i is at least 1 here, because the
						    	    	// first char was handled above.
						    	    	if(newbuf[i-1] >= (char)0x20 && newbuf[i-1] <= (char)0x7F)// prev char is ASCII?
						    	    	{
						    	    		if(Tbl[idx_next][3] != 0 && Tbl[j][3] != 0)
								    			{
											                   newbuf[i] = Tbl[j][3];		//Init				    		    
								    			}
								    			else
								    			{
											                   newbuf[i] = Tbl[j][1];		//ISO		    		     
								    			}
											 		idx_prev = j;
										 		    break;
							    	    }
						    	    	// A lam-alef after a non-joining char uses the same
						    	    	// isolated ligatures as at the start, and idx_prev takes
						    	    	// the alef's row.
						    	    	if(Tbl[j][0] == '\u0644')
				    	    			{
				    	    				if (Tbl[idx_next][0] == '\u0622')
				    	    				{
				    	    					newbuf[i] = '\uFEF5';
												idx_prev = idx_next;
												i++;
				    	    					break;
				    	    				}
				    	    				if (Tbl[idx_next][0] == '\u0623') 
				    	    				{
				    	    					newbuf[i] = '\uFEF7';
												idx_prev = idx_next;
												i++;
				    	    					break;
				    	    				}
				    	    				if (Tbl[idx_next][0] == '\u0625') 
				    	    				{
				    	    					newbuf[i] = '\uFEF9';
												idx_prev = idx_next;
												i++;
				    	    					break;		    	    				
				    	    				}		    	    		
				    	    				if (Tbl[idx_next][0] == '\u0627') 
				    	    				{
				    	    					newbuf[i] = '\uFEFB';
												idx_prev = idx_next;
												i++;
				    	    					break;		    	    				
				    	    				}
											newbuf[i] = Tbl[j][3];		//Init
											idx_prev = j;
											break;
				    	    			}
						    	    	// In this branch the previous row is already known to lack
						    	    	// an initial form, so this test picks initial whenever the
						    	    	// char has one. A char without one goes on to the next
						    	    	// test and gets its isolated form.
						    	    	if(Tbl[idx_prev][3] == 0 && Tbl[j][3] != 0)
						    	    	{
											newbuf[i] = Tbl[j][3];		//Init
											idx_prev = j;
											break;
						    	    	}
						    	    	if(Tbl[j][3] == 0)
						    	    		newbuf[i] = Tbl[j][1];		//ISO
						    	    	else if(Tbl[j][4] == 0)
						    	    		newbuf[i] = Tbl[j][3];		//Init
						    	    	else
						    	    		newbuf[i] = Tbl[j][4];		//Mid
						    	    	idx_prev = j;
						                break;
			    	    }

			    	    // Inside a joined group, lam followed by an alef becomes one of the
			    	    // final-form ligatures U+FEF6, U+FEF8, U+FEFA or U+FEFC; any other lam
			    	    // takes its medial form.
			    	    if(Tbl[j][0] == '\u0644')
				    	{
				    	    if (Tbl[idx_next][0] == '\u0622')
				    	    {
				    	    	newbuf[i] = '\uFEF6';
								idx_prev = idx_next;
								i++;
				    	    	break;
				    	    }
				    	    if (Tbl[idx_next][0] == '\u0623') 
				    	    {
				    	    	newbuf[i] = '\uFEF8';
								idx_prev = idx_next;
								i++;
				    	    	break;
				    	    }
				    	    if (Tbl[idx_next][0] == '\u0625') 
				    	    {
				    	    	newbuf[i] = '\uFEFA';
								idx_prev = idx_next;
								i++;
				    	    	break;		    	    				
				    	    }		    	    		
				    	    if (Tbl[idx_next][0] == '\u0627') 
				    	    {
				    	    	newbuf[i] = '\uFEFC';
								idx_prev = idx_next;
								i++;
				    	    	break;		    	    				
				    	    }
							newbuf[i] = Tbl[j][4];		//Mid
							idx_prev = j;
						    break;						    		    	
						}				    	    	

			            // Any other char inside a group is medial when the next char's row has a
			            // final form, and final otherwise.
			            if(Tbl[idx_next][2] != 0)     //next has a final form?
			            {
			                newbuf[i] = Tbl[j][4];		//Mid
			                idx_prev = j;
			                break;
			            }
			            newbuf[i] = Tbl[j][2];		//Fin
			            idx_prev = j;
			            break;
				    }
	        	}//for j
	        			        		
	        	// ASCII chars are copied unchanged
                if( buf[i] >= (char)0x20 && buf[i] <= (char)0x7F )
                {
	                if(D)
	                {
				        Log.d(TAG,"charset :"+String.format("%04X", (int)buf[i]));	        		
		    	    }
                	newbuf[i] = buf[i];          	
                	idx_prev = 0;
                }
            }// for i
            
            if (D)
            {
            	for (int i = 0; i < buf.length; i++) 
                {
		       		Log.d(TAG,"Unicode["+i+"]= "+String.format("%04X", (int)newbuf[i]));
	            }
            }
			return newbuf;
		}
	
	// print double ,single byte text only
    public void printDotMatrixText(String text, int alignment, int attribute, int size, boolean getResponse) {
        // Unlike printText, this encodes with the code page the manager reports (getCodePage). It
        // folds font B, emphasis, double height and double width into one PRINT_MODE byte, ignores
        // font C and reverse, and sends no feed after the text.
        if(is_connected())  {
            if (D) {
                Log.i("TeltaTo", "++ printDotMatrixText(" + text + ", " + alignment + ", " + attribute + ", " + size + ", " + getResponse + ") ++");
            }
			if(L)
        		sdklog.info("[TeltaTo] printDotMatrix"+text+", "+alignment+", "+attribute+", "+size+", "+getResponse+") ++");

            if (text == null) {
                return;
            }
            byte[] ConvertTextbuf=CodePageManager.getBytes(text, mServiceManager.getCodePage());

			// Counts EMPHASIZED_OFF, but SETRIGHTSPACE_0 is what is sent in that place, so the two
			// must have the same length. Each alignment and underline alternative must likewise
			// match the variant counted.
			int capacity = Command.ALIGNMENT_LEFT.length
					+ Command.PRINT_MODE.length + 1
					+ Command.UNDERLINE_OFF.length
					+ Command.EMPHASIZED_OFF.length + ConvertTextbuf.length;

            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            
			// Set text alignment
			if (alignment == ALIGNMENT_CENTER) {
				buffer.put(Command.ALIGNMENT_CENTER);
			} else if (alignment == ALIGNMENT_RIGHT) {
				buffer.put(Command.ALIGNMENT_RIGHT);
			} else {
				buffer.put(Command.ALIGNMENT_LEFT);
			}
			
			// Bits: 0x01 font B, 0x08 emphasized, 0x10 double height, 0x20 double width. Example:
			// FONT_B | EMPHASIZED with size 17 (HORIZONTAL2 | VERTICAL2) gives 0x39.
			byte Print_mode = 0;
	
			if ((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
				Print_mode |= 0x01;
			}
	        
	        if ((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
	        	Print_mode |=(byte) 0x08;        		
	        }
			
			//Double width
			if ((size & TEXT_SIZE_HORIZONTAL2) == TEXT_SIZE_HORIZONTAL2) {
				// Only bit 16 and bit 1 of size are tested. Size 48 (HORIZONTAL4) still gives
				// double width, 32 (HORIZONTAL3) gives none, and larger magnifications have no
				// effect here.
				Print_mode |= (byte) 0x20;
			}
	        //Double high
			if ((size & TEXT_SIZE_VERTICAL2) == TEXT_SIZE_VERTICAL2) {
				Print_mode |= (byte) 0x10;
			}
			buffer.put(Command.PRINT_MODE);
			buffer.put(Print_mode);

            // Set text attribute(Underline)
			if ((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
				buffer.put(Command.UNDERLINE_1DOT_THICK);
			} else if ((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
				buffer.put(Command.UNDERLINE_2DOT_THICK);
			} else {
				buffer.put(Command.UNDERLINE_OFF);
			}
			buffer.put(Command.SETRIGHTSPACE_0);
			buffer.put(ConvertTextbuf);
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

    /**
     * Only the nine BAR_CODE_* systems, 65 to 73, are handled. Any other system value, like null
     * or empty data, returns without sending or reporting anything. alignment goes to
     * BarCodeManager as an argument rather than being sent as a separate command here.
     */
    public void  print1dBarcode(String data, int system, int alignment, int width, int height, int HRI, boolean getResponse)
    {
		 if(is_connected())
		 {
			 if (D) {
				 Log.i("TeltaTo", "++ print1dBarcode(" + data + ", " + system + ", " + alignment + ", " + width + ", " + height + ", " + HRI + ", " + getResponse + ") ++");
			 }
			 if(L)
				 sdklog.info("[TeltaTo] print1dBarcode"+data+", "+system+", "+alignment+", "+width+", "+height+", "+HRI+", "+getResponse+") ++");
			 if (data == null || data.length() == 0) { // null or empty?
				 return;
			 }
			 switch (system)
			 {
				 case BAR_CODE_UPC_A:
				 case BAR_CODE_UPC_E:
				 case BAR_CODE_EAN13:
				 case BAR_CODE_EAN8:
				 case BAR_CODE_CODE39:
				 case BAR_CODE_ITF:
				 case BAR_CODE_CODABAR:
				 case BAR_CODE_CODE93:
				 case BAR_CODE_CODE128:

					 // Default-charset bytes of the data; no code page is applied.
					 byte[] plaintext = data.getBytes();
			 byte[] barCodeData = BarCodeManager.get1DBarCode(plaintext, system, alignment, width, height, HRI);

				 if (barCodeData == null) {
					 // obj carries hashCode() so the application can tell which TeltaTo reported
					 // the error.
					 mApplicationHandler.obtainMessage(
							 TeltaTo.MESSAGE_ERROR_INVALID_ARGUMENT,
							 hashCode()).sendToTarget();
					 Log.i("TeltaTo", "++ print1dBarcode_ data null");
					 return;
				 }
				 int capacity = barCodeData.length;
				 ByteBuffer buffer = ByteBuffer.allocate(capacity);
				 buffer.put(barCodeData);
				 mServiceManager.executeCommand(buffer.array(), getResponse);
				 break;
			 }
		 }
    }
	
    public void printPdf417(String data, int alignment, int width, int height, boolean getResponse) {
            
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ printPdf417(" + data + ", " + alignment + ", " + width + ", " + height + ") ++");
            }
            
        	byte[] out = BarCodeManager.getPdf417(data.getBytes(), width, height);
			int capacity = Command.ALIGNMENT_LEFT.length + out.length;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);

            // Set text alignment
            switch (alignment) {
                case ALIGNMENT_CENTER   : buffer.put(Command.ALIGNMENT_CENTER);
                                          break;
                case ALIGNMENT_RIGHT    : buffer.put(Command.ALIGNMENT_RIGHT);
                                          break;
                case ALIGNMENT_LEFT     :
				default	                : buffer.put(Command.ALIGNMENT_LEFT);
                                          break;
            }

        }
    }


    /**
     * Print a QR code with error correction level L.<br>
     * When the data cannot be encoded, this method brings MESSAGE_ERROR_INVALID_ARGUMENT event.<br>
     * 
     * @param data text data
     * @param alignment   left(0) center(1) right(2)
     * @param model QR code model
     * @param size Module Size
     * @param getResponse   true to request a response from the printer
     */
    public void printQrCode(String data, int alignment, int model, int size, boolean getResponse) {

        // Checks the connection and logs, then delegates to the six-argument overload with error
        // correction level L (48), which checks and logs again.
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ printQrCode(" + data + ", " + alignment + ", " + model + ", " + size + ", " + getResponse + ") ++");
            }
            if(L)
            	sdklog.info("[TeltaTo] printQrCode("+data+", "+alignment+", "+model+", "+size+", "+getResponse+") ++");
        	printQrCode(data, alignment, model, size, QR_CODE_ERROR_CORRECTION_LEVEL_L, getResponse);
        }
    }

    // Error correction level
    // L(48),M(49),Q(50),H(51)

    public void printQrCode(String data, int alignment, int model, int size, int errorCorrectionLevel, boolean getResponse) {
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ printQrCode(" + data + ", " + alignment + ", " + model + ", " + size + ", " + errorCorrectionLevel + ", " + getResponse + ") ++");
            }
            if(L)
				sdklog.info("[TeltaTo] printQrCode("+data+", "+alignment+", "+model+", "+size+", "+errorCorrectionLevel+", "+getResponse+") ++");

			// Version 0 is passed to BarCodeManager; the seven-argument overload lets the caller
			// choose the version. data must not be null, since getBytes is called on it directly.
			byte[] out = BarCodeManager.getQrCode(data.getBytes(), model, size, errorCorrectionLevel, 0);

			if (out == null) {
	      		mApplicationHandler.obtainMessage(
	      				TeltaTo.MESSAGE_ERROR_INVALID_ARGUMENT,
	      				hashCode()).sendToTarget();
	      		return;
			}
		    int capacity = out.length;
		    // In page mode, as tracked by this instance's mIsPageMode, no alignment command is
		    // added, and the buffer holds only the QR bytes.
		    if (!mIsPageMode) {
		    	capacity += Command.ALIGNMENT_LEFT.length;
		    }
            ByteBuffer buffer = ByteBuffer.allocate(capacity);

            // Set text alignment
            if (!mIsPageMode) {
	            switch (alignment) {
	                    case ALIGNMENT_CENTER: buffer.put(Command.ALIGNMENT_CENTER);
		                            		   break;
	                    case ALIGNMENT_RIGHT : buffer.put(Command.ALIGNMENT_RIGHT);
	                            		   	   break;
	                    case ALIGNMENT_LEFT  :
	    				default	             : buffer.put(Command.ALIGNMENT_LEFT);
	                                  		   break;
	                }
            }        

	        buffer.put(out);
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

    /**
     * Print a QR code of the given version.<br>
     * When the data cannot be encoded or the buffer overflows, this method brings MESSAGE_ERROR_INVALID_ARGUMENT event.<br>
     * 
     * @param data text data
     * @param alignment   left(0) center(1) right(2)
     * @param model QR code model
     * @param size Module Size
     * @param errorCorrectionLevel QR Code Correction Level
     * @param version QR Code Version
     * @param getResponse   true to request a response from the printer
     */
    public void printQrCode(String data, int alignment, int model, int size, int errorCorrectionLevel, int version, boolean getResponse) {
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ printQrCode(" + data + ", " + alignment + ", " + model + ", " + size + ", " + errorCorrectionLevel + ", " + version + ", " + getResponse + ") ++");
            }
            if(L)
				sdklog.info("[TeltaTo] printQrCode("+data+", "+alignment+", "+model+", "+size+", "+errorCorrectionLevel+", "+version+", "+getResponse+") ++");
			byte[] out = BarCodeManager.getQrCode(data.getBytes(), model,
					size, errorCorrectionLevel, version);
			if (out == null) {
	      		mApplicationHandler.obtainMessage(
	      				TeltaTo.MESSAGE_ERROR_INVALID_ARGUMENT,
	      				hashCode()).sendToTarget();
	      		return;
			}
		    int capacity = out.length;
		    if (!mIsPageMode) {
		    	capacity += Command.ALIGNMENT_LEFT.length;
		    }
            ByteBuffer buffer = ByteBuffer.allocate(capacity);

            // Set text alignment
            if (!mIsPageMode) {
	            switch (alignment) {
	                    case ALIGNMENT_CENTER: buffer.put(Command.ALIGNMENT_CENTER);
	    				                       break;
	                    case ALIGNMENT_RIGHT : buffer.put(Command.ALIGNMENT_RIGHT);
	                                           break;
	                    case ALIGNMENT_LEFT  :
	    				default	             : buffer.put(Command.ALIGNMENT_LEFT);
	                                           break;
	                }
            }            
	        buffer.put(out);
            mServiceManager.executeCommand(buffer.array(), getResponse);
            // The overflow check runs after executeCommand, so the QR data has already been sent
            // when MESSAGE_ERROR_INVALID_ARGUMENT is posted.
            if (BarCodeManager.isOverFlow()) {
          		mApplicationHandler.obtainMessage(
        				TeltaTo.MESSAGE_ERROR_INVALID_ARGUMENT,
        				hashCode()).sendToTarget();
        		return;
            }
        }
    }

    /**
     * Alignment first, then the DataMatrix bytes from BarCodeManager, all in one buffer.
     */
    public void printDataMatrix(String data, int alignment, int size, boolean getResponse) {
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ printDataMatrix(" + data + ", " + alignment + ", " + size + ") ++");
            }
        	// data must not be null; its default-charset bytes go to BarCodeManager.
        	byte[] out = BarCodeManager.getDataMatrix(data.getBytes(), size);
			int capacity = Command.ALIGNMENT_LEFT.length + out.length;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);

            // Set text alignment
            switch (alignment) {
                case ALIGNMENT_CENTER   : buffer.put(Command.ALIGNMENT_CENTER);
                                          break;
                case ALIGNMENT_RIGHT    : buffer.put(Command.ALIGNMENT_RIGHT);
                                          break;
                case ALIGNMENT_LEFT     :
				default        	  : buffer.put(Command.ALIGNMENT_LEFT);
                                          break;
            }
            buffer.put(out);
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

    /**
     * Feed paper with number of lines.<br>
     * 
     * @param lines    the number of line to paper feed
     * @param getResponse   true to request a response from the printer
     */
    public void lineFeed(int lines, boolean getResponse) {
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ lineFeed(" + lines + ", " + getResponse + ") ++");
            }
            if(L)
            	sdklog.info("[TeltaTo] lineFeed");
            // One byte is allocated per line, so each LINE_FEED put must be a single byte. A lines
            // value of 0 sends an empty array, and a negative count makes ByteBuffer.allocate
            // throw IllegalArgumentException.
            ByteBuffer buffer = ByteBuffer.allocate(lines);
            for (int i=0; i<lines; i++) {
                buffer.put(Command.LINE_FEED);
            }
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

    public void cutPaper(int feeds, boolean getResponse) {
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ cutPaper(" + feeds + ", " + getResponse + ") ++");
            }
            if(L)
            	sdklog.info("[TeltaTo] cutPaper, feeds="+feeds+", getResponse="+getResponse);
      		int capacity = Command.PARTIAL_CUT.length + 1;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            buffer.put(Command.PARTIAL_CUT);
    		// A feeds value outside 0 to 255 is replaced by 0. Inside that range the cast keeps
    		// the unsigned value on the wire; for example, 200 is sent as 0xC8.
    		buffer.put((byte) (feeds < 0 || feeds > 0xff ? 0 : feeds));
    		mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

    public void cutPaper(boolean getResponse) {
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ cutPaper(" + getResponse + ") ++");
            }
            // Cuts without the feed byte that the overload above adds.
            mServiceManager.executeCommand(Command.PARTIAL_CUT_NO_FEED, getResponse);
        }
    }

    public void printPdf(String filePath, int pagenum, int level, boolean dither, boolean compress, boolean getResponse) {
        
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "printPdf(" + filePath + ", " + pagenum + ", " + level + "," + dither + ", " + compress + ", " + getResponse + ")");
            }
            
            // Looks up the PDF classes by name, so a missing optional library is reported as
            // MESSAGE_ERROR_CLASSES_NOT_FOUND before anything else runs.
            try {
                Class.forName("net.sf.andpdf.nio.ByteBuffer");
                Class.forName("com.sun.pdfview.PDFFile");
                Class.forName("com.sun.pdfview.PDFPage");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                mApplicationHandler.obtainMessage(TeltaTo.MESSAGE_ERROR_CLASSES_NOT_FOUND, hashCode()).sendToTarget();
                return;
            }
            // Takes the text from the last '.' onward, so only the extension is parsed:
            // "dir/receipt.pdf" gives ".pdf" and then "pdf". A path without a dot has lastIndexOf
            // -1, so max(-1, 0) passes the whole path.
            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath.substring(Math.max(filePath.lastIndexOf('.'), 0)));
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                if ("application/pdf".equals(mime.getMimeTypeFromExtension(extension))) {
                	File file = new File(filePath);
					RandomAccessFile raf;
					FileChannel channel;
					try {
						raf = new RandomAccessFile(file, "r");
						channel = raf.getChannel();
						channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
						raf.close();
                        
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
            }
        
        }

	}
    
    /**
     * Decodes the file at full size as RGB_565 and sends the alignment before handing off. The
     * alignment command therefore goes out even when decoding fails and the bitmap overload
     * returns on null. On success, that overload sends the alignment again.
     */
    public void printBitmap(String fileName, int alignment, int width, int level, boolean dither, boolean compress, boolean getResponse) {
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ printBitmap(" + fileName + ", " + alignment + ", " + width + ", " + getResponse + ") ++");
            }
            if(L)
        		sdklog.info("[TeltaTo] printBitmap(" + fileName + ", " + alignment + ", " + width + ", " + getResponse + ") ++");
        	BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
            
            // Set text alignment
            switch (alignment) {
                case ALIGNMENT_CENTER   : mServiceManager.executeCommand(Command.ALIGNMENT_CENTER, false);
                                          break;
                case ALIGNMENT_RIGHT    : mServiceManager.executeCommand(Command.ALIGNMENT_RIGHT, false);
                                          break;
                case ALIGNMENT_LEFT     :
				default       	  : mServiceManager.executeCommand(Command.ALIGNMENT_LEFT, false);
                                          break;
            }
            
        	printBitmap(bitmap, alignment, width, level, dither, compress, getResponse);
        }
    }

    /**
     * Print a bitmap in monochrome.
     * 
     * @param bitmap  Graphic to print
     * @param alignment  Alignment of input Bitmap(Graphic)
     * @param width  Graphic size
     * @param level  Black level
     * @param dither  true to print through the dithering path
     * @param compress  true to send run-length encoded data
     * @param getResponse  true to request a response from the printer
     */
    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean dither, boolean compress, boolean getResponse) {
        // Nothing is sent for a null bitmap. Width rules: BITMAP_WIDTH_FULL (-1) means the printer
        // maximum, 0 or another negative means the bitmap's own width, and the result is capped at
        // the maximum. Example with a maximum of 576: width 800 becomes 576, and width 0 on a
        // 384-pixel bitmap becomes 384.
        if (is_connected()) {
            if (bitmap == null) {
            	return;
            }
            int MAX_WIDTH = mServiceManager.getMaxWidth();
            if (width == BITMAP_WIDTH_FULL) {
            	width = 	MAX_WIDTH;
            } else if (width <= 0) {
            	width = bitmap.getWidth();
            }

            if (width > MAX_WIDTH) {
            	width = MAX_WIDTH;
            }

            // The dither path goes through the five-argument overload, which converts with the
            // last bitmap2printerData argument set to true. The other path converts with false and
            // can compress.
            if (dither) {
                if (D) {
                	Log.i("TeltaTo", "++ printBitmap(" + bitmap + ", " + alignment + ", " + width + ", " + getResponse + ") ++");
                }
    
            	printBitmap(bitmap, alignment, width, level, getResponse);
            } else {
                int height = BitmapManager.getBitmapHeight(bitmap, width);
                if (D) {
                	Log.d("TeltaTo", "bitmap width: " + width + ", bitmap height: " + height);
                }
                // Set text alignment
                switch (alignment) {
                    case ALIGNMENT_CENTER   : mServiceManager.executeCommand(Command.ALIGNMENT_CENTER, false);
                                              break;
                    case ALIGNMENT_RIGHT    : mServiceManager.executeCommand(Command.ALIGNMENT_RIGHT, false);
                                              break;
                    case ALIGNMENT_LEFT     :
    				default       	 	  : mServiceManager.executeCommand(Command.ALIGNMENT_LEFT, false);
                                              break;
                }
                byte[] imageRaw = BitmapManager.bitmap2printerData(bitmap, width, level, BitmapManager.MODE_GSV0, false);              
                
                // With compress, the whole image goes out as one RunLengthEncoding command;
                // without it, printRasterBitImage splits the image into bands.
                if (compress) {
                	mServiceManager.executeCommand(RunLengthEncoding.encode(imageRaw, width, height), getResponse);
                } else {
    				printRasterBitImage(imageRaw, width, height, alignment, getResponse);
                }
            }
        }
    }

    /**
     * Decodes at full size, normalizes the width as the bitmap overload does, then sends the
     * alignment and passes the bitmap on. An OutOfMemoryError anywhere in the try block is caught
     * and posted as MESSAGE_ERROR_OUT_OF_MEMORY.
     */
    public void printBitmap(String fileName, int alignment, int width, int level, boolean getResponse) {
    	if(is_connected())
    	{
    		if(D) {
    			Log.i("TeltaTo", "++ printBitmap("+fileName+", "+alignment+", "+width+", "+level+") ++");
    		}
            if(L)
        		sdklog.info("[TeltaTo] printBitmap("+fileName+", "+alignment+", "+width+", "+level+") ++");
                                    
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = false;
    		options.inSampleSize = 1;
    		options.inPreferredConfig = Bitmap.Config.RGB_565;
    		
			// Get MaxWidth
            int MAX_WIDTH = mServiceManager.getMaxWidth();

        	int twidth = width;
			try {
                Bitmap bitmap	= BitmapFactory.decodeFile(fileName, options);
                // A null bitmap with width 0 or negative leaves twidth as given; the overload then
                // returns on the null bitmap.
                if (width == BITMAP_WIDTH_FULL) {
                                twidth = MAX_WIDTH;
                } else if (width <= 0 && bitmap != null) {
                                twidth = bitmap.getWidth();
                }
                if (twidth > MAX_WIDTH) {
                	twidth=MAX_WIDTH;
                }

                // Set text alignment
                switch (alignment) {
                    case ALIGNMENT_CENTER   : mServiceManager.executeCommand(Command.ALIGNMENT_CENTER, false);
                                              break;
                    case ALIGNMENT_RIGHT    : mServiceManager.executeCommand(Command.ALIGNMENT_RIGHT, false);
                                              break;
                    case ALIGNMENT_LEFT     :
    				default	          : mServiceManager.executeCommand(Command.ALIGNMENT_LEFT, false);
                                              break;
                }
    			printBitmap(bitmap, alignment, twidth, level, getResponse);
    		} catch(OutOfMemoryError e) {
				e.printStackTrace();
	      		mApplicationHandler.obtainMessage(
	      				TeltaTo.MESSAGE_ERROR_OUT_OF_MEMORY,
	      				hashCode()).sendToTarget();
    		}
    	}
    }

    /**
     * Prepare monochrome printing
     * 
     * @param bitmap  Graphic to print
     * @param alignment  Alignment of input Bitmap(Graphic) (left,CENTER,right)
     * @param width  Graphic size
     * @param level  Black level
     * @param getResponse 
     */
    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
    	if(is_connected())
    	{
    		if(D) {
    			Log.i("TeltaTo", "++ printBitmap("+bitmap+", "+alignment+", "+width+", "+level+") ++");
    		}
    		
            int height;
    		byte[] imageRaw;
    		if (bitmap == null) {
    			return;
    		}

			// Get MaxWidth
            int MAX_WIDTH = mServiceManager.getMaxWidth();

            if (width == BITMAP_WIDTH_FULL) {
            	width = MAX_WIDTH;
            } else if (width <= 0) {
            	width = bitmap.getWidth();
            }

            if (width > MAX_WIDTH) {
            	width = MAX_WIDTH;
            }

            // A RuntimeException from the conversion is reported as MESSAGE_ERROR_OUT_OF_MEMORY,
            // and nothing is sent, not even the alignment.
            try {
                imageRaw = BitmapManager.bitmap2printerData(bitmap, width, level, BitmapManager.MODE_GSV0, true);
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e("TeltaTo", e.toString());
	      		mApplicationHandler.obtainMessage(
	      				TeltaTo.MESSAGE_ERROR_OUT_OF_MEMORY,
	      				hashCode()).sendToTarget();
                return;
            }
            height = BitmapManager.getBitmapHeight(bitmap, width);		
            // Set text alignment
            switch (alignment) {
                case ALIGNMENT_CENTER   : mServiceManager.executeCommand(Command.ALIGNMENT_CENTER, false);
                                          break;
                case ALIGNMENT_RIGHT    : mServiceManager.executeCommand(Command.ALIGNMENT_RIGHT, false);
                                          break;
                case ALIGNMENT_LEFT     :
				default        	  : mServiceManager.executeCommand(Command.ALIGNMENT_LEFT, false);
                                          break;
            }
			printRasterBitImage(imageRaw, width, height, alignment, getResponse);

    	}
    }

	// Sends the image in bands of at most MAX_BITMAP_HEIGHT rows
	private void printRasterBitImage(byte[] imageRaw, int width, int height, int alignment, boolean getResponse)  {
        if (is_connected()) {
            if (D) {
            	Log.d("TeltaToSDK", "printRasterBitmap(" + ", "+ width + ", "  + height + ", " + alignment + "," + getResponse + ") ++");
            }
            // The image is sent in bands of at most MAX_BITMAP_HEIGHT rows. Example: height 4000
            // gives count = 1 + 3999 / 1662 = 3, with bands of 1662, 1662 and 4000 - 2 * 1662 =
            // 676 rows.
            int count = 1;
			if(height > MAX_BITMAP_HEIGHT) {
				count += (height - 1) / MAX_BITMAP_HEIGHT;
    		}
			// Bytes per raster row. Band i starts at byte i * MAX_BITMAP_HEIGHT * wByte of
			// imageRaw, which must hold height * wByte bytes.
			int wByte = BitmapManager.bytesOfWidth(width);
            for (int i = 0; i < count; i++) {
                int h = 0;
                if (height > MAX_BITMAP_HEIGHT * (i + 1)) {
                    h = MAX_BITMAP_HEIGHT;
                } else {
                    h = height - i * MAX_BITMAP_HEIGHT;
                }
    			byte[] signal = new byte[h * wByte];
    		    System.arraycopy(imageRaw, i * MAX_BITMAP_HEIGHT * wByte, signal, 0, signal.length);

    			int capacity = Command.ALIGNMENT_LEFT.length + Command.RASTER_BIT_IMAGE_NORMAL.length + 4 + signal.length;
                ByteBuffer buffer = ByteBuffer.allocate(capacity);

                // Header: width in bytes and band height, each as 16-bit little-endian. Example:
                // wByte 72 is sent as 72, 0, and h 1662 as 0x7E, 0x06 (6 * 256 + 126).
                buffer.put(Command.RASTER_BIT_IMAGE_NORMAL);
                buffer.put((byte) (wByte % 256));
                buffer.put((byte) (wByte / 256));
                buffer.put((byte) (h % 256));
                buffer.put((byte) (h / 256));
                buffer.put(signal);
                // Only the last band asks for a response, so a caller waiting for one hears once
                // per image.
                mServiceManager.executeCommand(buffer.array(), (getResponse && (i >= (count - 1))));
            }
        }
    }

	/**
	 * Decodes the file and passes it on; a null file name returns without any message.
	 */
	public void getMonoPixels(String fileName, int width, int level) {
    	if(D) {
			Log.i("TeltaTo", "++ getMonoPixels("+fileName+", "+width+", "+level+") ++");
		}
		if(fileName==null) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap	= BitmapFactory.decodeFile(fileName, options);
		getMonoPixels(bitmap, width, level);
    }

    /**
     * Converts the bitmap as the five-argument printBitmap does, but returns the bytes to the
     * application instead of printing. MESSAGE_COMPLETE_PROCESS_BITMAP carries the width in arg1,
     * the height in arg2, hashCode() as obj, and the bytes under KEY_STRING_MONO_PIXELS; those
     * values fit printBitmap(byte[], ...). No is_connected() check is made, but mServiceManager
     * must exist for the maximum width.
     */
    public void getMonoPixels(Bitmap bitmap, int width, int level) {
        if(D){
			Log.i("TeltaTo", "++ getMonoPixels("+bitmap+", "+width+", "+level+") ++");
		}

    	byte[] imageRaw;
        int height;
		if (bitmap == null) {
			return;
		}
		// Get MaxWidth
        int MAX_WIDTH = mServiceManager.getMaxWidth();

        if (width == BITMAP_WIDTH_FULL) {
        	width = MAX_WIDTH;
        } else if (width == 0 || width < 0) {
        	width = bitmap.getWidth();
        }
		if (width > MAX_WIDTH) {
			width = MAX_WIDTH;
		}
		try {
            imageRaw = BitmapManager.bitmap2printerData(bitmap, width, level, BitmapManager.MODE_GSV0, true);
        } catch (RuntimeException e) {
            e.printStackTrace();
      		mApplicationHandler.obtainMessage(
      				TeltaTo.MESSAGE_ERROR_OUT_OF_MEMORY,
      				hashCode()).sendToTarget();
            return;
        }
		height = BitmapManager.getBitmapHeight(bitmap, width);		

        Message msg = mApplicationHandler.obtainMessage(
        		TeltaTo.MESSAGE_COMPLETE_PROCESS_BITMAP, width, height, hashCode());
        Bundle bundle = new Bundle();
        bundle.putByteArray(KEY_STRING_MONO_PIXELS, imageRaw);
        msg.setData(bundle);
        mApplicationHandler.sendMessage(msg);
	}

    /**
     * Sends prepared raster bytes as one command, without banding. Arrays longer than
     * MAX_BITMAP_SIZE (196480 bytes) are refused with MESSAGE_ERROR_NV_MEMORY_CAPACITY. width is
     * in pixels and is converted to bytes per row for the header.
     */
    public void printBitmap(byte[] imageRaw, int alignment, int width, int height, boolean getResponse)  {
        if (is_connected()) {
            if (D) {
            	Log.i("TeltaTo", "++ printBitmap("+imageRaw+", "+alignment+", "+width+", "+height+", "+getResponse+") ++");
            }
		            if(L)
        		sdklog.info("[TeltaTo] printBitmap("+imageRaw+", "+alignment+", "+width+", "+height+", "+getResponse+") ++");
            if(imageRaw == null) {
            	return;
            }
    		if(imageRaw.length > MAX_BITMAP_SIZE){
		      	mApplicationHandler.obtainMessage(
		      			TeltaTo.MESSAGE_ERROR_NV_MEMORY_CAPACITY,
		      			hashCode()).sendToTarget();
    			return;
    		}
			int capacity = Command.ALIGNMENT_LEFT.length + Command.RASTER_BIT_IMAGE_NORMAL.length + 4 + imageRaw.length;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);

            // Set text alignment
            switch (alignment) {
                case ALIGNMENT_CENTER   : buffer.put(Command.ALIGNMENT_CENTER);
                                          break;
                case ALIGNMENT_RIGHT    : buffer.put(Command.ALIGNMENT_RIGHT);
                                          break;
                case ALIGNMENT_LEFT     :
				default        	  : buffer.put(Command.ALIGNMENT_LEFT);
                                          break;
            }

            buffer.put(Command.RASTER_BIT_IMAGE_NORMAL);
			// Same header as in printRasterBitImage: bytes per row and height, each low byte then
			// high byte.
			int wByte = BitmapManager.bytesOfWidth(width);
            buffer.put((byte) (wByte % 256));
            buffer.put((byte) (wByte / 256));
            buffer.put((byte) (height % 256));
            buffer.put((byte) (height / 256));
            buffer.put(imageRaw);
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

    /**
     * Decodes twice: first only the bounds, to pick a sample size that brings the image within 640
     * by 1662, then the pixels at that reduced size.
     */
    public void printDotMatrixBitmap(String fileName, int alignment, int width, int level, boolean getResponse) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ printDotMatrixBitmap(" + fileName + ", " + alignment + ", " + width + ", " + level + ") ++");
            }
            
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(fileName, options);
            
            // Get size of bitmap image
            int inSampleSize_r = calculateInSampleSize(options, MAX_BITMAP_WIDTH, MAX_BITMAP_HEIGHT);
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize_r;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
            
        	printDotMatrixBitmap(bitmap, alignment, width, level, getResponse);
        }
    }

    /**
     * Print a bitmap in 24-dot column format.
     *
     * @param bitmap  Graphic to print
     * @param alignment  Alignment of input Bitmap(Graphic)(left,center,right)
     * @param width  Graphic size
     * @param level  Black level
     * @param getResponse
     */
    public void printDotMatrixBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        // Converts with MODE_ESC_24DOT and sends the alignment and the image as one buffer. The
        // width rules match printBitmap, with the cap applied inside the call. A conversion
        // failure is only logged; unlike the raster overloads, no message reaches the application.
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ printDotMatrixBitmap(" + bitmap + ", " + alignment + ", " + width + ", " + level + ") ++");
            }
            if (bitmap == null) {
            	return;
            }
            
            int MAX_WIDTH = mServiceManager.getMaxWidth();
                            
            if (width == BITMAP_WIDTH_FULL) {
            	width = MAX_WIDTH;
            } else if (width <= 0) {
            	width = bitmap.getWidth();
            }

            byte[] printerData;
            
            try {
            	printerData = BitmapManager.bitmap2printerData(bitmap, (width > MAX_WIDTH ? MAX_WIDTH : width), level, BitmapManager.MODE_ESC_24DOT, true);
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e("TeltaTo", e.toString());
                return;
            }
    		int capacity = Command.ALIGNMENT_LEFT.length + printerData.length;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);

            // Set text alignment
            switch (alignment) {
                case ALIGNMENT_CENTER   : buffer.put(Command.ALIGNMENT_CENTER);
                                          break;
                case ALIGNMENT_RIGHT    : buffer.put(Command.ALIGNMENT_RIGHT);
                                          break;
                case ALIGNMENT_LEFT     :
				default	          : buffer.put(Command.ALIGNMENT_LEFT);
                                          break;
            }
            
            buffer.put(printerData);
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

	/**
	 * The width is doubled before comparing, and the larger ratio is rounded as round(factor +
	 * 0.5). Example: an 800 x 1000 image gives 1600 / 640 = 2.5 and 1000 / 1662 ≈ 0.60, so
	 * round(3.0) = 3; an image within the limits keeps 1. BitmapFactory rounds a sample size down
	 * to a power of two, so 3 acts as 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw width (doubled) and height of image
        final int width = options.outWidth *2;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            double widthFit = (width * 1.0) / reqWidth;
            double heightFit = (height * 1.0) / reqHeight;
            double factor = widthFit > heightFit ? widthFit : heightFit;
            // Use the larger ratio so that both dimensions fit the requested size.
            inSampleSize = Math.round((float) (0.5 + factor));
        }
        return inSampleSize;
    }

    /**
     * You can input parameter includes 4point(x,y) and line thickness 
     * @param Xp1  left 
     * @param Yp1  top
     * @param Xp2  right
     * @param Yp2  bottom
     * @param thickness  Line thickness
     * @param getResponse
     */
    public void printLine(int Xp1, int Yp1, int Xp2, int Yp2, int thickness, boolean getResponse) {
        // Each coordinate goes out as two bytes, low then high, so the range is 0 to 65535; for
        // example, 300 is sent as 44, 1. thickness is a single byte.
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ printLine(" + Xp1 + ", " + Yp1 + ", " + Xp2 + ", " + Yp2 + ", " + thickness + ", " + getResponse + ") ++");
            }
            if(L)
        		sdklog.info("[TeltaTo] printLine("+Xp1+", "+Yp1+", "+Xp2+", "+Yp2+", "+thickness+", "+getResponse+") ++");
            
			int capacity = Command.PRINT_LINE.length + 9;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            
            buffer.put(Command.PRINT_LINE);
            buffer.put((byte) (Xp1 % 256));
            buffer.put((byte) (Xp1 / 256));
            buffer.put((byte) (Yp1 % 256));
            buffer.put((byte) (Yp1 / 256));
            buffer.put((byte) (Xp2 % 256));
            buffer.put((byte) (Xp2 / 256));
            buffer.put((byte) (Yp2 % 256));
            buffer.put((byte) (Yp2 / 256));
            buffer.put((byte) thickness);
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

    /**
     * You can input parameter includes 4point(x,y) and line thickness 
     * 
     * @param Xp1  left   
     * @param Yp1  top
     * @param Xp2  right  
     * @param Yp2  bottom
     * @param thickness  Line thickness
     * @param getResponse
     */
    public void printBox(int Xp1, int Yp1, int Xp2, int Yp2, int thickness, boolean getResponse) {
        // Same layout as printLine: four 16-bit little-endian coordinates and one thickness byte
        // after PRINT_BOX.
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ printBox(" + Xp1 + ", " + Yp1 + ", " + Xp2 + ", " + Yp2 + ", " + thickness + ", " + getResponse + ") ++");
            }
            if(L)
        		sdklog.info("[TeltaTo] printBox("+Xp1+", "+Yp1+", "+Xp2+", "+Yp2+", "+thickness+", "+getResponse+") ++");
			int capacity = Command.PRINT_BOX.length + 9;

            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            
            buffer.put(Command.PRINT_BOX);
            buffer.put((byte) (Xp1 % 256));
            buffer.put((byte) (Xp1 / 256));
            buffer.put((byte) (Yp1 % 256));
            buffer.put((byte) (Yp1 / 256));
            buffer.put((byte) (Xp2 % 256));
            buffer.put((byte) (Xp2 / 256));
            buffer.put((byte) (Yp2 % 256));
            buffer.put((byte) (Yp2 / 256));
            buffer.put((byte) thickness);
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

    /**
     * @param connectorPin {@link #DRAWER_CONNECTOR_PIN2 DRAWER_CONNECTOR_PIN2 } or {@link #DRAWER_CONNECTOR_PIN5 DRAWER_CONNECTOR_PIN5}
     */
    public void kickOutDrawer(int connectorPin) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ kickOutDrawer(" + connectorPin + ") ++");
            }
            // No bytes are built here; the pin value is the argument of the
            // PROCESS_KICK_OUT_CASH_DRAWER request.
            mServiceManager.executeCommand(PROCESS_KICK_OUT_CASH_DRAWER, connectorPin);
        }
    }

    /**
     * Decodes at full size, then defines the image through the bitmap overload; is_connected() is
     * checked in both.
     */
    public void defineNvImage(String filepath, int width, int level, int keyCode) {
        if(is_connected())   
        {
            if (D) {
                Log.i("TeltaTo", "++ defineNvImage(" + filepath + ", " + width + ", " + level + ", " + keyCode + ") ++");
            }
            if(L)
            	sdklog.info("[TeltaTo] defineNvImage("+filepath+", "+width+", "+level+", "+keyCode+") ++");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
            defineNvImage(bitmap, width, level, keyCode);
        }
    }

    /**
     * Converts the bitmap and refuses data over MAX_NV_GRAPHIC_SIZE (65535 bytes) with
     * MESSAGE_ERROR_NV_MEMORY_CAPACITY. Otherwise it sends one definition command through
     * PROCESS_DEFINE_NV_IMAGE rather than a plain write.
     */
    public void defineNvImage(Bitmap bitmap, int width, int level, int keyCode) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ defineNvImage(" + bitmap + ", " + width + ", " + level + ", " + keyCode + ") ++");
            }
            if(L)
        		sdklog.info("[TeltaTo] defineNvImage("+bitmap+", "+width+", "+level+", "+keyCode+") ++");

    		if (bitmap == null) {
    			return;
    		}
            int MAX_WIDTH = mServiceManager.getMaxWidth();

            if (width == BITMAP_WIDTH_FULL) {
            	width = MAX_WIDTH;
            } else if (width == 0 || width < 0) {
            	width = bitmap.getWidth();
            }

            if (width > MAX_WIDTH) {
            	width = MAX_WIDTH;
            }

            byte[] data;
            try {
                data = BitmapManager.bitmap2printerData(bitmap, width, level, BitmapManager.MODE_GSV0, true);
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e("TeltaTo", e.toString());
	      		mApplicationHandler.obtainMessage(
	      				TeltaTo.MESSAGE_ERROR_OUT_OF_MEMORY,
	      				hashCode()).sendToTarget();
                return;
            }
            if (data.length > MAX_NV_GRAPHIC_SIZE) {
	      		mApplicationHandler.obtainMessage(
	      				TeltaTo.MESSAGE_ERROR_NV_MEMORY_CAPACITY,
	      				hashCode()).sendToTarget();
               	return;
            }
            int height = BitmapManager.getBitmapHeight(bitmap, width);
            if (D) {
            	Log.d("TeltaTo", "data.length: " + data.length + ", width: " + width + ", height: " + height);
            }
			// Counts NV_IMAGE_DEFINITION, two length bytes, NV_IMAGE_DEFINITION_FUNCTION, two
			// key-code digits, the 0x01 byte, four size bytes, the '1' byte and the data.
			int capacity = Command.NV_IMAGE_DEFINITION.length + 2 + Command.NV_IMAGE_DEFINITION_FUNCTION.length + 2 + 1 + 4 + 1 + data.length;
            if (D) {
            	Log.d("TeltaTo", "capacity: " + capacity);
            }
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            
            buffer.put(Command.NV_IMAGE_DEFINITION);
            // The length field is capacity - 5, low byte first: a capacity of 1000 gives 995, sent
            // as 0xE3, 0x03.
            buffer.put((byte) ((capacity - 5) % 256));
            buffer.put((byte) ((capacity - 5) / 256));
            buffer.put(Command.NV_IMAGE_DEFINITION_FUNCTION);
            // keyCode becomes two ASCII digits: 7 gives '0', '7', and 42 gives '4', '2'. This
            // holds for key codes 0 to 99.
            buffer.put((byte) ((keyCode / 10) + 48));
            buffer.put((byte) ((keyCode % 10) + 48));
            buffer.put((byte) 0x01);
            // The width here is in pixels, not bytes, and is followed by the height, both
            // little-endian.
            buffer.put((byte) (width % 256));
            buffer.put((byte) (width / 256));
            buffer.put((byte) (height % 256));
            buffer.put((byte) (height / 256));
            buffer.put((byte) ('1'));
            buffer.put(data);
            mServiceManager.executeCommand(PROCESS_DEFINE_NV_IMAGE, buffer.array());
        }
    }

    /**
     * @param keyCode   two-digit key code
     * @param getResponse
     */
    public void printNvImage(int keyCode, boolean getResponse) {
        if(is_connected()) {
            if (D) {
                Log.i("TeltaTo", "++ printNvImage(" + keyCode + ", " + getResponse + ") ++");
            }
            if(L)
            	sdklog.info("[TeltaTo]  printNvImage("+keyCode+", "+getResponse+") ++");

            
			// NV_IMAGE_PRINT, the two key digits (encoded as in defineNvImage) and
			// NV_IMAGE_PRINT_FOOTER, sized exactly.
			int capacity = Command.NV_IMAGE_PRINT.length + 2 + Command.NV_IMAGE_PRINT_FOOTER.length;

            ByteBuffer buffer = ByteBuffer.allocate(capacity);

            buffer.put(Command.NV_IMAGE_PRINT);
            buffer.put((byte) ((keyCode / 10) + 48));
            buffer.put((byte) ((keyCode % 10) + 48));
            buffer.put(Command.NV_IMAGE_PRINT_FOOTER);
            mServiceManager.executeCommand(buffer.array(), getResponse);
        }
    }

    /**
     * @param keyCode   two-digit key code
     */
    public void removeNvImage(int keyCode) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ removeNvImage(" + keyCode + ") ++");
            }
 			int capacity = Command.NV_IMAGE_REMOVAL.length + 2;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
    		
            buffer.put(Command.NV_IMAGE_REMOVAL);
            buffer.put((byte) ((keyCode / 10) + 48));
            buffer.put((byte) ((keyCode % 10) + 48));
            // Removal goes through PROCESS_REMOVE_NV_IMAGE, the same code removeAllNvImage uses
            // with the all-removal command.
            mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, buffer.array());
        }
    }

    public void removeAllNvImage() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ removeAllNvImage() ++");
            }
    		if(L)
    			sdklog.info("[TeltaTo]  removeAllNvImage");
            mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, Command.NV_IMAGE_ALL_REMOVAL);
        }
    }

    public void getDefinedNvImageKeyCodes() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ getDefinedNvImageKeyCodes() ++");
            }
        	if(L)
    			sdklog.info("[TeltaTo] getDefinedNvImageKeyCodes+");
            mServiceManager.executeCommand(PROCESS_GET_NV_IMAGE_KEY_CODES, 0);
        }
    }

    /**
     * char set for multibyte. 
     */
    public void getBsCodePage() {
        if(is_connected()) 
        {
        	if (D) {
                Log.i("TeltaTo", "++ getBsCodePage() ++");
            }
        	if(L)
        		sdklog.info("[TeltaTo]  getBsCodePage()");
        	mServiceManager.executeCommand(PROCESS_GET_BS_CODE_PAGE, 0);
        }
    }
    
    /**
     * Requests the default character set code page.
     */
    public void getDefaultCodePage() {
        if(is_connected()) 
        {        	
        	if (D) {
			    Log.i("TeltaTo", "~~~ getDefaultCodePage ++");
			}
        	if(L)
        		sdklog.info("[TeltaTo]  getDefaultCodePage()");		
        	
			mServiceManager.executeCommand(PROCESS_GET_DEFAULT_CODE_PAGE, 0);
		}
    }
    
    /**
     * Requests the default character set.
     */
    public void getDefaultCharSet() {
        if(is_connected()) 
        {        	
        	if (D) {
			    Log.i("TeltaToSDK", "~~~get default charset ++");
			}
        	
			mServiceManager.executeCommand(PROCESS_GET_DEFAULT_CHAR_SET, 0);
		}
    }
    
    /**
     * @param index : code page number sent to the printer
     */
    public void SelectCodePage(int index) {
		if (is_connected()) {
			if (D) {
				Log.i("TeltaToSDK", "~~~Select CodePage:" + index);
			}	        	
			// Stored before sending and read back through getPrinterCodePage by printText.
			// CodePageValue is static, so one call changes the page for every TeltaTo.
			CodePageValue = index;
			// Sends SET_CODEPAGE with index as one byte; values from 128 to 255 keep their
			// unsigned value on the wire.
			ByteBuffer buf = ByteBuffer.allocate(Command.SET_CODEPAGE.length + 1);
	
            buf.put(Command.SET_CODEPAGE);
            buf.put((byte) index);
            mServiceManager.executeCommand(buf.array(), false); //SelectCodePage
		}    	
    }
    /**
     * @param index : char set number, only stored locally
     */
    public void SelectCharSet(int index) {
		if (is_connected()) {
			if (D) {
				Log.i("TeltaToSDK", "~~~Select char set:" + index);
			}	        	
			// Only stored in the static CharSetValue; nothing is sent to the printer.
			CharSetValue = index;
		}    	
    }
    /**
     * @return the code page last set by {@link #SelectCodePage(int) SelectCodePage}
     */
    public int getPrinterCodePage() {
		// Returns the static value shared by all instances, not a value queried from the printer.
		return CodePageValue;
    }
    /**
     * @param codePage : a code page value
     */
    public void setBsCodePage(int codePage) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setBsCodePage(" + codePage + ") ++");
            }        	
        	if (L){
				sdklog.info("[TeltaTo]  setBsCodePage");
			}
			// Starts the code page change through PROCESS_SET_BS_CODE_PAGE_START, with the value
			// as the argument.
			mServiceManager.executeCommand(PROCESS_SET_BS_CODE_PAGE_START, codePage);
        }
    }
    
    public void getPrintSpeed() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ getPrintSpeed() ++");
            }
            mServiceManager.executeCommand(PROCESS_GET_PRINT_SPEED, 0);
        }
    }

    /**
     * @param speed  PRINT_SPEED_LOW(0) ~ PRINT_SPEED_HIGH(2)
     */
    public void setPrintSpeed(int speed) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setPrintSpeed(" + speed + ") ++");
            }
			if(L)
            	sdklog.info("[TeltaTo]   setPrintSpeed("+speed+") ++");
			// speed is passed unchecked as the process argument; the constants run from
			// PRINT_SPEED_LOW (0) to PRINT_SPEED_HIGH (2).
			mServiceManager.executeCommand(PROCESS_SET_PRINT_SPEED, speed);
        }

    }

    public void getPrintDensity() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ getPrintDensity() ++");
            }
            mServiceManager.executeCommand(PROCESS_GET_PRINT_DENSITY, 0);
        }
    }

    /**
     * Sets print density to parameter<br>
     * @param density  PRINT_DENSITY_LIGHT(0) ~ PRINT_DENSITY_DARK(2)
     */
    public void setPrintDensity(int density) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setPrintDensity(" + density + ") ++");
            }
            // density is passed unchecked as the process argument, like speed above.
            mServiceManager.executeCommand(PROCESS_SET_PRINT_DENSITY, density);
        }

    }

    public void getPowerSavingMode() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ getPowerSavingModeStatus() ++");
            }

            mServiceManager.executeCommand(PROCESS_GET_POWER_SAVING_MODE, 0);
        }
    }

    /**
     * @param enabled   power saving mode, true or false.
     * @param time   if power saving mode is enabled, set time for sleep.
     */
    public void setPowerSavingMode(boolean enabled, int time) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setPowerSavingMode(" + enabled + ", " + time + ") ++");
            }
            
            // A time above 255 returns without sending anything, and 5 or below is raised to 20;
            // for example, 3 becomes 20 while 6 is sent as 6. time is ignored when disabling.
            if (enabled) {
                if (time > 255) {
                    return;
                }

                if (time <= 5) {
                    time = 20;
                }
    			int capacity = Command.ENABLE_POWER_SAVING_TIME.length + 1;
                ByteBuffer buffer = ByteBuffer.allocate(capacity);
                buffer.put(Command.ENABLE_POWER_SAVING_TIME);
                buffer.put((byte) time);
                mServiceManager.executeCommand(buffer.array(), false);
            } else {
                mServiceManager.executeCommand(Command.DISABLE_POWER_SAVING_TIME, false);
            }
        }
    }

    /**
     * @param idType  {@link #PRINTER_ID_MODEL_ID PRINTER_ID_MODEL_ID}, {@link #PRINTER_ID_TYPE_ID PRINTER_ID_TYPE_ID}, {@link #PRINTER_ID_FEATURE_ID PRINTER_ID_FEATURE_ID}
     */
    public void getPrinterId(int idType) {
        if (D) {
            Log.i("TeltaTo", "++ getPrinterId(" + idType + ") ++");
        }
        if(L)
        	sdklog.info("[TeltaTo]  getPrinterId("+idType+") ++");
        // Sent without an is_connected() check; idType is the process argument.
        mServiceManager.executeCommand(PROCESS_GET_PRINTER_ID, idType);
    }

    /**
     * Enables or disables ASB (Automatic Status Back).
     */
    public void automateStatusBack(boolean enable) 
    {        
        if(is_connected()) 
        {
        	if (D) {
                Log.i("TeltaTo", "++ automateStatusBack(" + enable + ") ++");
            }
            if(L)
            	sdklog.info("[TeltaTo]  automateStatusBack(" + enable + ") ++");
            
            if (enable) {
                // ASB on or off is a plain write without a response.
                mServiceManager.executeCommand(Command.ENABLE_ASB, false);
            } else {
                mServiceManager.executeCommand(Command.DISABLE_ASB, false);
            }
        }
    }

    public void formFeed(boolean getResponse) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ formFeed(" + getResponse + ") ++");
            }
        	if(L)
        		sdklog.info("[TeltaTo] formFeed("+getResponse+") ++");
            // A form feed leaves page mode, so the flag is cleared before sending, and later QR
            // codes get their alignment command again.
            if (mIsPageMode) {
            	mIsPageMode = false;
            }
            
            mServiceManager.executeCommand(Command.FORM_FEED, getResponse);
        }
    }


    public void setPrintColor(int color) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setPrintColor(" + color + ") ++");
            }
            // Values other than COLOR_BLACK and COLOR_RED are ignored.
            switch (color) {
                case COLOR_BLACK    :
                    mServiceManager.executeCommand(Command.PRINT_COLOR_BLACK, false);
                    break;
                case COLOR_RED      :
                    mServiceManager.executeCommand(Command.PRINT_COLOR_RED, false);
                    break;
                default             :
                    break;
            }
        }

    }

    public void setPageMode() {
        if(is_connected()) 
        {
        	if (D) {
        		Log.i("TeltaTo", "++ setPageMode() ++");
        	}
        	if(L)
        		sdklog.info("[TeltaTo] setPageMode");
        	// The flag is set before the command is sent. It belongs to this instance, while the
        	// connection is shared, so another TeltaTo does not see it.
        	mIsPageMode = true;
        	mServiceManager.executeCommand(Command.PAGE_MODE, false);
        }
    }

    public void setStandardMode() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setStandardMode() ++");
            }
        	if(L)
        		sdklog.info("[TeltaTo] setStandardMode");
            mIsPageMode = false;
            mServiceManager.executeCommand(Command.STANDARD_MODE, false);

        }
    }

    public void setPrintArea(int lx, int ty, int dx, int dy) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setPrintArea(" + lx + ", " + ty + ", " + dx + ", " + dy +") ++");
            }
            if(L)
        		sdklog.info("[TeltaTo] setPrintArea("+lx+", "+ty+", "+dx+", "+dy+") ++");
            // Outside page mode, as this instance tracks it, the call does nothing. Each of the
            // four values is two bytes, low then high.
            if (mIsPageMode) {
    			int capacity = Command.PRINT_AREA.length + 8;
                ByteBuffer buffer = ByteBuffer.allocate(capacity);

                buffer.put(Command.PRINT_AREA);
                buffer.put((byte) (lx % 256));
                buffer.put((byte) (lx / 256));
                buffer.put((byte) (ty % 256));
                buffer.put((byte) (ty / 256));
                buffer.put((byte) (dx % 256));
                buffer.put((byte) (dx / 256));
                buffer.put((byte) (dy % 256));
                buffer.put((byte) (dy / 256));
                mServiceManager.executeCommand(buffer.array(), false);
            }
        }
    }

    /**
     * @param direction  left to right(0), bottom to top(1), right to left(2), top to bottom(3)
     */
    public void setPrintDirection(int direction) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setPrintDirection(" + direction + ") ++");
            }
            if(L)
        		sdklog.info("[TeltaTo]  setPrintDirection("+direction+") ++");
            // Sent only in page mode; any direction value outside 1 to 3 selects left to right.
            if (mIsPageMode) {
		        switch (direction) {
		            case DIRECTION_90_DEGREE_ROTATION:
		                mServiceManager.executeCommand(Command.PRINT_DIRECION_BOTTOM_TO_TOP, false);
		                break;
		            case DIRECTION_180_DEGREE_ROTATION:
		                mServiceManager.executeCommand(Command.PRINT_DIRECION_RIGHT_TO_LEFT, false);
		                break;
		            case DIRECTION_270_DEGREE_ROTATION:
		                mServiceManager.executeCommand(Command.PRINT_DIRECION_TOP_TO_BOTTOM, false);
		                break;
		            case DIRECTION_0_DEGREE_ROTATION:
		            default:
		                mServiceManager.executeCommand(Command.PRINT_DIRECION_LEFT_TO_RIGHT, false);
		        }
            }
        }
    }

    /**
     * Not limited to page mode, unlike the vertical position. position is two bytes, low then
     * high; for example, 300 gives 44, 1.
     */
    public void setAbsolutePrintPosition(int position) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setAbsolutePrintPosition(" + position + ") ++");
            }

			int capacity = Command.ABSOLUTE_POSITION.length + 2;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);

            buffer.put(Command.ABSOLUTE_POSITION);
            buffer.put((byte) (position % 256));
            buffer.put((byte) (position / 256));
            mServiceManager.executeCommand(buffer.array(), false);

        }
    }

    public void setAbsoluteVerticalPrintPosition(int position) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setAbsoluteVerticalPrintPosition(" + position + ") ++");
            }
            // Sent only while this instance is in page mode.
            if (mIsPageMode) {
    			int capacity = Command.ABSOLUTE_VERTICAL_POSITION.length + 2;
                ByteBuffer buffer = ByteBuffer.allocate(capacity);
                buffer.put(Command.ABSOLUTE_VERTICAL_POSITION);
                buffer.put((byte) (position % 256));
                buffer.put((byte) (position / 256));
                mServiceManager.executeCommand(buffer.array(), false);
            }
        }
    }

    public void setMsrReaderMode() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setMsrReaderMode() ++");
            }
            
            mServiceManager.executeCommand(Command.MSR_SET_123TRACK_READER_MODE, false);

        }
    }

    public void cancelMsrReaderMode() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ cancelMsrReaderMode() ++");
            }
            
            mServiceManager.executeCommand(Command.MSR_CANCEL_READER_MODE, false);
        }
    }

    public void getMsrMode() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ getMsrMode() ++");
            }
            
            mServiceManager.executeCommand(PROCESS_GET_MSR_MODE, 0);

        }
    }

    public void setLabelMode() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setLabelMode() ++");
            }
            // The mode commands in this group are plain writes, and none of them changes
            // mIsPageMode.
            mServiceManager.executeCommand(Command.LABEL_MODE, false);
        }
    }


    public void setReceiptMode() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setReceiptMode() ++");
            }
            mServiceManager.executeCommand(Command.RECEIPT_MODE, false);
        }
    }


    public void executeAutomaticCalibration() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ executeAutoCalibration() ++");
            }
        	
            mServiceManager.executeCommand(Command.AUTOMATIC_CALIBRATION, false);
        }
    }

    /**
     * Update a firmware of a printer<br>
     * 
     * @param binaryFilePath  Path of firmware installation file.
     */
    public void updateFirmware(String binaryFilePath) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ updateFirmware(" + binaryFilePath + ") ++");
            }
            
            // The path string itself, as default-charset bytes, is the process argument; this
            // method does not read the file.
            mServiceManager.executeCommand(PROCESS_UPDATE_FIRMWARE, binaryFilePath.getBytes());
        }
    }

    /**
     * Sends the self test command.<br>
     * 
     * @param getResponse   true to request a response from the printer
     */
    public void printSelfTest(boolean getResponse) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ printSelfTest ++");
            }
            
            mServiceManager.executeCommand(Command.SELF_TEST, getResponse);
        }
    }

//external IC
    public void powerDownSmartCard() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ powerDownSmartCard() ++");
            }
            // Smart-card requests go through PROCESS_ codes, each paired with its Command bytes,
            // rather than as plain writes.
            mServiceManager.executeCommand(PROCESS_SMART_CARD_POWER_DOWN, Command.SMART_CARD_POWER_DOWN);
        }
    }
    public void powerUpSmartCard() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ powerUpSmartCard() ++");
            }
            mServiceManager.executeCommand(PROCESS_SMART_CARD_POWER_UP, Command.SMART_CARD_POWER_UP);
        }
    }

    /**
     * 
     * @param apdu  Request APDU
     */
    public void exchangeApdu(byte[] apdu) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ exchangeApdu(" +Utility.toHexString(apdu)+ ") ++");                
            }
        	
			// The length prefix is a single byte, so it matches the APDU only up to 255 bytes.
			int capacity = Command.SMART_CARD_EXCHANGE_APDU.length + 1 + apdu.length;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            buffer.put(Command.SMART_CARD_EXCHANGE_APDU);
            buffer.put((byte) apdu.length);
            buffer.put(apdu);
            mServiceManager.executeCommand(PROCESS_SMART_CARD_EXCHANGE_APDU, buffer.array());
        }
    }

    /**
     * Set the smart card operating mode. 
     * @param operatingMode   SMART_CARD_MODE_APDU(0), SMART_CARD_MODE_TPDU(1)
     */
    public void changeOperatingMode(int operatingMode) {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ changeOperatingMode(" + operatingMode +  ") ++");
            }
        	
        	// Any mode other than SMART_CARD_MODE_TPDU selects APDU mode.
        	if (operatingMode == SMART_CARD_MODE_TPDU) {
                mServiceManager.executeCommand(PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_TPDU_MODE);
        	} else {
                mServiceManager.executeCommand(PROCESS_SMART_CARD_CHANGE_MODE, Command.SMART_CARD_SET_APDU_MODE);
        	}
        	                
        }
    }

    /**
     * get status of smart card(external IC) 
     */
    public void getSmartCardStatus() {
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ getSmartCardStatus() ++");
            }
        	         
            mServiceManager.executeCommand(PROCESS_SMART_CARD_STATUS, Command.SMART_CARD_STATUS);
        }
    }

    /**
     * @param selection   SMART_CARD_SELECT_SMART_CARD(48), SMART_CARD_SELECT_SAM1(49) ,  SMART_CARD_SELECT_SAM2(50)
     */
    public void selectSmartCard(int selection){
        if(is_connected()) 
        {
            if (D) {
                Log.i("TeltaTo", "++ setSmartCard(" + selection +  ") ++");
            }
        	
    		// Values other than 48, 49 and 50 send nothing.
    		switch (selection) {
    		case SMART_CARD_SELECT_SMART_CARD:
                mServiceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SMART_CARD);
                break;
            case SMART_CARD_SELECT_SAM1:
                mServiceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM1);
                break;
            case SMART_CARD_SELECT_SAM2:
                mServiceManager.executeCommand(PROCESS_SMART_CARD_SELECT, Command.SMART_CARD_SELECT_SAM2);
                break;
            default:
                break;
            }
        }
    }

    /**
     * @param getResponse   true to request a response from the printer
     */
    public void SP_cutPaper(CutType cutMode, boolean getResponse) {
        if(is_connected()) 
        {
            if(L)
            {
            	if (cutMode == CutType.PART_CUT_MODE) {
                	sdklog.info("[TeltaTo]   Partial cutPaper (" + getResponse + ") ++");
                }
        		else{
                	sdklog.info("[TeltaTo] Full cutPaper (" + cutMode + ", " + cutMode + ") ++");
                }
            }

            // Partial and full cuts use the NO_FEED commands. A null cutMode takes the full-cut
            // branch.
            if (cutMode == CutType.PART_CUT_MODE) {
            	if (D) {
                    Log.i("TeltaTo", "++ Partial cutPaper (" + getResponse + ") ++");
                }
                mServiceManager.executeCommand(Command.PARTIAL_CUT_NO_FEED, getResponse);
	
        	}
    		else{   //FULL_CUT_MODE
	    		if (D) {
                    Log.i("TeltaTo", "++ Full cutPaper (" + cutMode + ", " + cutMode + ") ++");
                }
                mServiceManager.executeCommand(Command.FULL_CUT_NO_FEED, getResponse);
    		}
        }
    }

	/**
	 * feeds is a signed byte, so only 0 to 127 pass; (byte) 200 is -56 and is replaced by 0. The
	 * capacity counts PARTIAL_CUT, so the other three cut commands must have its length. The
	 * partial-cut sdklog line is written only when D is also set.
	 */
	public void SP_cutPaper(byte feeds, CutType cutMode, boolean isBackStart, boolean getResponse) {
		if (is_connected()) 
		{
			int capacity = Command.PARTIAL_CUT.length + 1;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
			if (feeds < 0 || feeds > 0xff) {
				feeds = 0;
			}
	
			if (cutMode == CutType.PART_CUT_MODE) {
				if (D) {
				Log.i("TeltaTo", "++ Partial cutPaper (" + isBackStart + ") ++");
								if (L) {
	        	sdklog.info("[TeltaTo]  Partial cutPaper (" + isBackStart + ") ++");
					}  
				}
				
				if(isBackStart)
					buffer.put(Command.PARTIAL_CUT_AND_START);
				else
            		buffer.put(Command.PARTIAL_CUT);
				
            	buffer.put(feeds);
            	mServiceManager.executeCommand(buffer.array(), getResponse);
			} else {
				if (D) {
					Log.i("TeltaTo", "++ Full cutPaper(" + cutMode + ", "
						+ isBackStart + ") ++");
				}
				if (L) {
				sdklog.info("[TeltaTo] Full cutPaper(" 
						+ cutMode + ", " + isBackStart + ") ++");
				}
				if(isBackStart)
					buffer.put(Command.FULL_CUT_AND_START);
				else					
	            	buffer.put(Command.FULL_CUT);
				
	            buffer.put(feeds);
	            mServiceManager.executeCommand(buffer.array(), getResponse);
			}
		}
	}

	/**
	 * Encodes with the Java Big5 charset and sends the alignment, font, underline, emphasis,
	 * reverse and size settings followed by the text, with no feed command after it. An encoding
	 * failure is only printed; no message goes to the application.
	 */
	public void SP_printBig5(String str, int alignment,
	        int attribute, int size, boolean getResponse) 
	{
		if (is_connected()) 
		{
		 	
		 try {
			 	
			 	if (D) {
			 	Log.i("TeltaTo", "++ printBig5(" + str + getResponse + ") ++");
			 	}
	    		if(L)
	        		sdklog.info("[TeltaTo] printBig5(" + str + getResponse + ") ++");
			 	
			     //BIG5轉換碼PRINT操作
			     
		            byte[] big5;
					big5 = str.getBytes("big5");
			int capacity = Command.ALIGNMENT_LEFT.length
					+ Command.DEVICE_FONT_A.length
					+ Command.UNDERLINE_OFF.length
					+ Command.EMPHASIZED_OFF.length
					+ Command.REVERSE_OFF.length
					+ Command.CHARACTER_SIZE.length + 1 + big5.length
					+ 1;

            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            
			// Set text alignment
			if (alignment == ALIGNMENT_CENTER) {
				buffer.put(Command.ALIGNMENT_CENTER);
			} else if (alignment == ALIGNMENT_RIGHT) {
				buffer.put(Command.ALIGNMENT_RIGHT);
			} else {
				buffer.put(Command.ALIGNMENT_LEFT);
			}
			// Set text attribute(Font Type)
			if ((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
				buffer.put(Command.DEVICE_FONT_B);
			} else if ((attribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
				buffer.put(Command.DEVICE_FONT_C);
			} else {
				buffer.put(Command.DEVICE_FONT_A);
			}
			// Set text attribute(Underline)
			if ((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
				buffer.put(Command.UNDERLINE_1DOT_THICK);
			} else if ((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
				buffer.put(Command.UNDERLINE_2DOT_THICK);
			} else {
				buffer.put(Command.UNDERLINE_OFF);
			}
			// Set text attribute(Emphasized)
			if ((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
				buffer.put(Command.EMPHASIZED_ON);
			} else {
				buffer.put(Command.EMPHASIZED_OFF);
			}
			// Set text attribute(Reverse)
			if ((attribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
				buffer.put(Command.REVERSE_ON);
			} else {
				buffer.put(Command.REVERSE_OFF);
			}

            buffer.put(Command.CHARACTER_SIZE);
            
			buffer.put((byte) size);
			buffer.put(big5);
        mServiceManager.executeCommand(buffer.array(), getResponse); //SP_printBig5
			} catch (IOException ie) {
				ie.printStackTrace();
    }
		}	
	}

	/**
	 * Same command layout as SP_printBig5, with the charset chosen by name through codepage.
	 */
	public void SP_printText(String codepage, String str, int alignment,
	        int attribute, int size, boolean getResponse) 
	{
		if (is_connected()) 
		{
		 	
		 try {
			 	
			 	if (D) {
			 	Log.i("TeltaTo", "codepage= " + codepage + " " + str + getResponse + ") ++");
			 	}
	    		if(L)
	        		sdklog.info("[TeltaTo] codepage= "+codepage+" "+str + getResponse + ") ++");
			 	
		            byte[] textBytes;
					// codepage is a Java charset name. An unknown name throws
					// UnsupportedEncodingException, nothing is sent, and the application gets
					// MESSAGE_ERROR_INVALID_ARGUMENT.
					textBytes = str.getBytes(codepage);
			int capacity = Command.ALIGNMENT_LEFT.length
					+ Command.DEVICE_FONT_A.length
					+ Command.UNDERLINE_OFF.length
					+ Command.EMPHASIZED_OFF.length
					+ Command.REVERSE_OFF.length
					+ Command.CHARACTER_SIZE.length + 1 + textBytes.length
					+ 1;

            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            
			// Set text alignment
			if (alignment == ALIGNMENT_CENTER) {
				buffer.put(Command.ALIGNMENT_CENTER);
			} else if (alignment == ALIGNMENT_RIGHT) {
				buffer.put(Command.ALIGNMENT_RIGHT);
			} else {
				buffer.put(Command.ALIGNMENT_LEFT);
			}
			// Set text attribute(Font Type)
			if ((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
				buffer.put(Command.DEVICE_FONT_B);
			} else if ((attribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
				buffer.put(Command.DEVICE_FONT_C);
			} else {
				buffer.put(Command.DEVICE_FONT_A);
			}
			// Set text attribute(Underline)
			if ((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
				buffer.put(Command.UNDERLINE_1DOT_THICK);
			} else if ((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
				buffer.put(Command.UNDERLINE_2DOT_THICK);
			} else {
				buffer.put(Command.UNDERLINE_OFF);
			}
			// Set text attribute(Emphasized)
			if ((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
				buffer.put(Command.EMPHASIZED_ON);
			} else {
				buffer.put(Command.EMPHASIZED_OFF);
			}
			// Set text attribute(Reverse)
			if ((attribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
				buffer.put(Command.REVERSE_ON);
			} else {
				buffer.put(Command.REVERSE_OFF);
			}

            buffer.put(Command.CHARACTER_SIZE);
            
			buffer.put((byte) size);
			buffer.put(textBytes);
        mServiceManager.executeCommand(buffer.array(), getResponse);
			} catch (IOException ie) {
				ie.printStackTrace();
				mApplicationHandler.obtainMessage(
						TeltaTo.MESSAGE_ERROR_INVALID_ARGUMENT,
						hashCode()).sendToTarget();
    }
		}	
	}

	/**
	 * Sends only WP_PAGE_MODE_ON. mIsPageMode is left unchanged, so QR codes still get an
	 * alignment command, and setPrintArea still needs setPageMode.
	 */
	public void SP_SetPageMode() {		
		if (is_connected()) {
			if(L)
				sdklog.info("[TeltaTo] SP_SetPageMode, mode=");
			mServiceManager.executeCommand(Command.WP_PAGE_MODE_ON, false);
        }
    }
    
    /**
     * Sends WP_PAGE_MODE_OFF; mIsPageMode is not touched.
     */
    public void SP_PrintPageMode() {        
    	if (is_connected()) {
    	mServiceManager.executeCommand(Command.WP_PAGE_MODE_OFF, false);
        }
    }

	/**
	 * Three bytes: 27, 'J' and Feedno as given.
	 */
	public void SP_PrintFeedPaperDot(byte Feedno) {

		if (is_connected()) {

			ByteBuffer buffer = ByteBuffer.allocate(3);
			//ESC:Escape=27
			buffer.put((byte) 27);
			//"J"=74
			buffer.put((byte) 'J');

			//Feeding paper
			buffer.put(Feedno);

			mServiceManager.executeCommand(buffer.array(), false);
		}
	}

	/**
	 * The alignment command is followed by four bytes: 28, 'p', MM1 and MM2. The buffer is always
	 * sent without a response.
	 */
	public void SP_PrintNVimage(byte MM1, byte MM2, int alignment , boolean getResponse)
	{
        if(is_connected()) 
            {
            if (D) {
                Log.i("TeltaTo", "++ print NV image(" + alignment + " ++");
            }
            if(L)
        		sdklog.info("[TeltaTo] print NV image(" + alignment + " ++");
            
			int capacity = Command.ALIGNMENT_LEFT.length+4;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
                
			// Set text alignment
			if (alignment == ALIGNMENT_CENTER) {
				buffer.put(Command.ALIGNMENT_CENTER);
			} else if (alignment == ALIGNMENT_RIGHT) {
				buffer.put(Command.ALIGNMENT_RIGHT);
			} else {
				buffer.put(Command.ALIGNMENT_LEFT);
			}
			
			buffer.put((byte) 28);
			buffer.put((byte) 'p');
			buffer.put(MM1);
			buffer.put(MM2);
            
            mServiceManager.executeCommand(buffer.array(), false); //SP_PrintNVimage
        }
	}
    

	public void SP_SetPaperBackFed(byte backid) {
		if (is_connected()) {
			if (D) {
				Log.i("TeltaTo", "++ Paper back feed(" + backid + ", ++)");
			}
			if (L){
				sdklog.info("[TeltaTo] Paper back feed(" + backid);
			}  
			// The fixed capacity of 4 fits PAPER_BACK_FEED plus backid only when the command is
			// three bytes long; all four bytes of the array are sent either way.
			int capacity = 4;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			buffer.put(Command.PAPER_BACK_FEED);
            buffer.put(backid);
            mServiceManager.executeCommand(buffer.array(), false);

		}
	}

	//set dot position
	public void SP_SetDotposition(int position) {
		if (is_connected()) {
			if (D) {
				Log.i("TeltaTo", "++ Set Dot postiont(" + position + ", ++)");
			}
			if (L){
				sdklog.info("[TeltaTo] Set Dot postiont(" + position);
			}  
			// SET_DOT_POSITION plus position as two bytes, low then high, in a fixed 4-byte
			// buffer.
			int capacity = 4;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);

			buffer.put(Command.SET_DOT_POSITION);
			buffer.put((byte) (position % 256));
			buffer.put((byte) (position / 256));

			mServiceManager.executeCommand(buffer.array(), false);
		}

	}

	//set qr code Version
	public void SP_SetQRcodeVersion(byte verid) {

		if (is_connected()) {
			if (D) {
				Log.i("TeltaTo", "++ Set QR code Version" + verid + ", ++)");
			}
			if (L){
				sdklog.info("[TeltaTo] Set QR code Version" + verid);
			}  
			// Fixed 8-byte buffer: SelectQrCodeVersion followed by verid.
			int capacity = 8;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			
			buffer.put(Command.SelectQrCodeVersion);// QR Version		
            buffer.put(verid);
			mServiceManager.executeCommand(buffer.array(), false);

		}
	}
	//set qr code Correction Level
	public void SP_SelectCorrectionLevel(byte Level) {

		if (is_connected()) {
			if (D) {
				Log.i("TeltaTo", "++ Set QRcodeCorrectionLevel" + Level + ", ++)");
			}
			if (L){
				sdklog.info("[TeltaTo]  Set QRcodeCorrectionLevel" + Level + ", ++)");
			}  
			int capacity = 8;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			//Set QR Code Correct Level
			buffer.put(new byte[] {29,40,107,3,0,49,69});// QR Error Correct
			// Accepts '0' to '3' (48 to 51), the same numbers as QR_CODE_ERROR_CORRECTION_LEVEL_L
			// to _H. Anything else, including a plain 2, is sent as '0'. The seven-byte prefix
			// plus this byte fill the buffer exactly.
			if(Level >='0' && Level <= '3')   //is a valid value
				buffer.put(Level);
			else
				buffer.put((byte)'0');			

			mServiceManager.executeCommand(buffer.array(), false);

		}
	}

    /**
     * @return  true if connection is established
     */
    public static boolean is_connected() {
    	// Static, so it reports the shared connection for every instance; the gated methods above
    	// return silently when it is false.
    	return PrinterHandler.thereneedtokeepsecrete();
    }    
    
    /**
     * Reads bit 0 of the shared PrinterStatus, the ordinal of BIT_DRAWER_OUT_PIN.
     */
    public static boolean is_DrawerOpen()
    {
    	return PrinterStatus.get( Status.BIT_DRAWER_OUT_PIN.ordinal() );
    }
    
    public static boolean is_PrinterOffline()
    {
    	return PrinterStatus.get( Status.BIT_OFFLINE.ordinal() );
    }
    
    public static boolean is_PrinterWaitforRecover()
    {
    	return PrinterStatus.get( Status.BIT_WAITING.ordinal() );
    }
    
    public static boolean is_PaperFedByButton()
    {
    	return PrinterStatus.get( Status.BIT_FEDBUTTON.ordinal() );
    }
    
    public static boolean is_CoverOpen()
    {
    	return PrinterStatus.get( Status.BIT_COVER_OPPEN.ordinal() );
    }
    
    public static boolean is_PaperFeedByButton_A()
    {
    	return PrinterStatus.get( Status.BIT_PAPERFEED_BY_BUTTON.ordinal() );
    }
    
    public static boolean is_StopByPaperEnd()
    {
    	return PrinterStatus.get( Status.BIT_STOP_BY_PAPEREND.ordinal() );
    }
    
    public static boolean is_ErrorOccurred()
    {
    	return PrinterStatus.get( Status.BIT_HAS_ERROR.ordinal() );
    }
    
    public static boolean is_HasRecoverableError()
    {
    	return PrinterStatus.get( Status.BIT_HAS_RECOVERABLE_ERROR.ordinal() );
    }
    
    public static boolean is_AutoCutterError()
    {
    	return PrinterStatus.get( Status.BIT_AUTOCUTTER_ERROR.ordinal() );
    }
    
    public static boolean is_UnRecoverableError()
    {
    	return PrinterStatus.get( Status.BIT_UNRECOVERABLE_ERROR.ordinal() );
    }
    
    public static boolean is_AutoRecoverableError()
    {
    	return PrinterStatus.get( Status.BIT_AUTO_RECOVERABLE_ERROR.ordinal() );
    }

    public static boolean is_RollPaperNearEnd()
    {
    	if( PrinterStatus.get( Status.BIT_ROLLPAPER_NEAR_END.ordinal() ) )
    	{   
    		return true ;
      	}
    	else
    	{
    		return false; 
    	}
    }
    
    public static boolean is_PaperNotPresent()
    {
    	if(  PrinterStatus.get( Status.BIT_PAPERNOTPRESENT.ordinal() ) )
    	{   
    		return true ;
      	}
    	else
    	{
    		return false; 
    	}
    }
    
    public static boolean is_KioskParm1()
    {
    	return PrinterStatus.get( Status.BIT_KIOSK_END1.ordinal() );
    }
    
    public static boolean is_KioskParm2()
    {
    	return PrinterStatus.get( Status.BIT_KIOSK_END2.ordinal() );
    }
    
    public static boolean is_AnyErrors()
    {
    	// True when any bit is set, including bits that are not errors, such as the drawer pin or
    	// paper fed by button.
    	return !PrinterStatus.isEmpty();
    }

    public void getPrinterMaxWidth() {
        if(D){
			Log.i("TeltaTo", "++ getPrinterMaxWidth() ++");
		}
        // Asks the printer for its width. getmaxPrinterWidth returns the static maxPrinterWidth,
        // not the manager's getMaxWidth that the bitmap methods use.
        mServiceManager.executeCommand(PROCESS_GET_MAXWIDTH_STATUS, 0);
    }

    public void TestTimeout()
    {
    	// Sends TIMEOUT_TEST as a plain write, without a response or an is_connected() check.
    	mServiceManager.executeCommand(Command.TIMEOUT_TEST, false);
    }

	/**
	 * Print text as image.<br>
	 * You don't have to define a code page.<br>
	 * 
	 * Actually this method do these steps:<br>
	 *  1. Draw the string on a bitmap.<br>
	 *  2. Print the bitmap without dithering or compression.<br>
	 * 
	 * @param text   Text to print as image
	 * @param size   Font size
	 * @param alignment   {@link #ALIGNMENT_LEFT ALIGNMENT_LEFT }, {@link #ALIGNMENT_CENTER ALIGNMENT_CENTER},  {@link #ALIGNMENT_RIGHT ALIGNMENT_RIGHT}
	 * @param graylevel  Black level for mono-graphic printing
	 * @param U  Not used
	 * @param B  Emphasized printing
	 * 
	 */
	public void StringToBitMap(String  text,int size, int alignment, int graylevel, boolean U, boolean B)
	{
	   // Draws the text into a bitmap as wide as maxPrinterWidth (408 when that field is negative)
	   // and tall enough for ascent plus descent. It then prints the bitmap through the
	   // non-dither, uncompressed raster path without a response.
	   if (is_connected()) {
	   int bmpWidth,X = 0;
	   boolean isDithering = false;
	   if(maxPrinterWidth < 0){					
		   bmpWidth = 408;
	   }else{
		   bmpWidth = TeltaTo.maxPrinterWidth;	
	   }
       try
       {
          android.graphics.Paint pt   = new android.graphics.Paint();
          pt.setColor(Color.WHITE);
          pt.setTextSize(size);
		  pt.setColor(Color.BLACK);
		  pt.setFakeBoldText(B); //Emphasized printing
		  
		  // X is the anchor for the chosen Paint alignment: 0 for left, the middle for center, the
		  // right edge for right. Text wider than the bitmap is clipped at its edges.
		  switch (alignment) {
	        case ALIGNMENT_LEFT : pt.setTextAlign(Paint.Align.LEFT); 
				X=0;					
	                              break;
	        case ALIGNMENT_CENTER :  pt.setTextAlign(Paint.Align.CENTER);  
				X= bmpWidth/2;	
	                                   break;
	        case ALIGNMENT_RIGHT :  pt.setTextAlign(Paint.Align.RIGHT);  	
				X=bmpWidth;	
	                               break;
	        default      	  : pt.setTextAlign(Paint.Align.LEFT);  
	                          break;
	      }

           // Drawing at y = -ascent puts the top of the tallest glyphs at row 0.
           float baseline = -pt.ascent(); // ascent() is negative
           int width = (int) (pt.measureText(text) + 0.5f); // round
           int height = (int) (baseline + pt.descent() + 0.5f);
          // The bitmap is height pixels tall (ascent plus descent) and bmpWidth wide, so
          // descenders fit. createBitmap throws IllegalArgumentException when height is 0, as
          // for size 0, and that is caught below.
          Bitmap bitmap = Bitmap.createBitmap(bmpWidth, height, Bitmap.Config.ARGB_8888);

          Canvas textcanvas = new Canvas(bitmap);
		  textcanvas.drawText(text, X, baseline, pt);
		  
		  // bmpWidth is passed as the width, so printBitmap caps it at the printer's maximum.
		  printBitmap(bitmap, alignment, bmpWidth, graylevel, isDithering, isDithering,false);
       }
       catch(IllegalArgumentException ex)
       {
    	    Log.d(TAG,ex.getMessage());
       }
    }
   }

	public static String get_SDK_Version(){
		// The static SDK_VERSION string followed by the device API level number.
		return SDK_VERSION + Build.VERSION.SDK_INT;
	}
	
	public int getmaxPrinterWidth(){
		 return maxPrinterWidth;
	}
    /*******************************************
     * Definition section
     ********************************************/
    public static boolean D = false;
    /**
     * Guards every sdklog write, and must already be true at construction for sdklog to exist.
     */
    public static boolean L = false;
	/**
	 * The default 0 equals TYPE_USB, so Net_connect returns true and Net_disconnect does nothing
	 * until findNetworkPrinters sets TYPE_TCP.
	 */
	public static byte Device_type = 0;	
	public static byte []  D_buf  = new byte[50];
	/**
	 * Read only by StringToBitMap, for the bitmap width, and by getmaxPrinterWidth; the bitmap
	 * print methods take their maximum from the manager.
	 */
	public static int maxPrinterWidth = 576;
	/**
	 * 0 is also CODE_PAGE_437_USA, the page printText encodes with until SelectCodePage is called.
	 */
	public static int CodePageValue = 0; 
	public static int CharSetValue = 0; 
	public static boolean SocketErr = false;

    // Alignment
    public static final int ALIGNMENT_LEFT = 0;
    public static final int ALIGNMENT_CENTER = 1;
    public static final int ALIGNMENT_RIGHT = 2;

    // Automatic status
    public static final int AUTO_STATUS_AUTO_RECOVERABLE_ERROR = 4;
    public static final int AUTO_STATUS_COVER_OPEN = 32;
    public static final int AUTO_STATUS_NO_PAPER = 12;
    public static final int AUTO_STATUS_OFF_LINE = 8;
    public static final int AUTO_STATUS_PAPER_FED = 64;
    public static final int AUTO_STATUS_UNRECOVERABLE_ERROR = 2;

    // 1D bar code systems
    public static final int BAR_CODE_UPC_A = 65;
    public static final int BAR_CODE_UPC_E = 66;
    public static final int BAR_CODE_EAN13 = 67;
    public static final int BAR_CODE_EAN8 = 68;
    public static final int BAR_CODE_CODE39 = 69;
    public static final int BAR_CODE_ITF = 70;
    public static final int BAR_CODE_CODABAR = 71;
    public static final int BAR_CODE_CODE93 = 72;
    public static final int BAR_CODE_CODE128 = 73;

    /**
     * BITMAP_WIDTH_FULL selects the printer maximum. BITMAP_WIDTH_NONE, like any other value of 0
     * or below, selects the bitmap's own width.
     */
    public static final int BITMAP_WIDTH_FULL = -1;
    public static final int BITMAP_WIDTH_NONE = 0;

    // Code pages
    public static final byte CODE_PAGE_1252_LATIN1 = 16;
    public static final byte CODE_PAGE_437_USA = 0;
    public static final byte CODE_PAGE_737_GREEK = 14;
    public static final byte CODE_PAGE_775_BALTIC = 33;
    public static final byte CODE_PAGE_850_MULTILINGUAL = 2;
    public static final byte CODE_PAGE_851_GREEK = 11;
    public static final byte CODE_PAGE_852_LATIN2 = 18;
    public static final byte CODE_PAGE_853_TURKISH = 12;
    public static final byte CODE_PAGE_857_TURKISH = 13;
    public static final byte CODE_PAGE_858_EURO = 19;
    public static final byte CODE_PAGE_860_PORTUGUESE = 3;
    public static final byte CODE_PAGE_863_CANADIAN_FRENCH = 4;
    public static final byte CODE_PAGE_864_ARABIC = 37;
    public static final byte CODE_PAGE_865_NORDIC = 5;
    public static final byte CODE_PAGE_866_CYRILLIC2 = 17;
    public static final byte CODE_PAGE_ISO8859_15_LATIN9 = 40;
    public static final byte CODE_PAGE_ISO8859_2_EURO = 39;
    public static final byte CODE_PAGE_ISO8859_7_GREEK = 15;
    public static final byte CODE_PAGE_KATAKANA = 1;
    public static final byte CODE_PAGE_KU42_THAI42 = 20;
    public static final byte CODE_PAGE_KZ1048_KAZAKHSTAN = 53;
    public static final byte CODE_PAGE_PC1098_FARSI = 41;
    public static final byte CODE_PAGE_PC1118_LITHUANIAN = 42;
    public static final byte CODE_PAGE_PC1119_LITHUANIAN = 43;
    public static final byte CODE_PAGE_PC1125_UKRAINIAN = 44;
    public static final byte CODE_PAGE_PC720_ARABIC = 32;
    public static final byte CODE_PAGE_PC855_CYRILLIC = 34;
    public static final byte CODE_PAGE_PC861_ICELAND = 35;
    public static final byte CODE_PAGE_PC862_HEBREW = 36;
    public static final byte CODE_PAGE_PC869_GREEK = 38;
    public static final byte CODE_PAGE_TCVN_3_VIETNAM = 30;
    public static final byte CODE_PAGE_TCVN_3_VIETNAM_II = 31;
    public static final byte CODE_PAGE_THAI14 = 23;
    public static final byte CODE_PAGE_THAI16 = 24;
    public static final byte CODE_PAGE_THAI17 = 25;
    public static final byte CODE_PAGE_THAI18 = 26;
    public static final byte CODE_PAGE_TIS11_THAI11 = 21;
    public static final byte CODE_PAGE_TIS13_THAI13 = 22;
    public static final byte CODE_PAGE_WPC1250_EURO = 45;
    public static final byte CODE_PAGE_WPC1251_CYRILLIC = 46;
    public static final byte CODE_PAGE_WPC1253_CREEK = 47;
    public static final byte CODE_PAGE_WPC1254_TURKISH = 48;
    public static final byte CODE_PAGE_WPC1255_HEBREW = 49;
    public static final byte CODE_PAGE_WPC1256_ARABIC = 50;
    public static final byte CODE_PAGE_WPC1257_BALTIC = 51;
    public static final byte CODE_PAGE_WPC1258_VIETNAMESE = 52;

    // Print color
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_RED = 1;

    // Double byte fonts
    public static final byte DOUBLE_BYTE_FONT_BIG5 = 125;
    public static final byte DOUBLE_BYTE_FONT_GB2312 = 126;
    public static final byte DOUBLE_BYTE_FONT_KS5601 = 124;
    public static final byte DOUBLE_BYTE_FONT_SHIFT_JIS = 127;

    // Cash drawer connector
    public static final int DRAWER_CONNECTOR_PIN2 = 0;
    public static final int DRAWER_CONNECTOR_PIN5 = 1;

    // HRI character position
    public static final int HRI_CHARACTER_NOT_PRINTED = 0;
    public static final int HRI_CHARACTERS_ABOVE_BAR_CODE = 1;
    public static final int HRI_CHARACTERS_BELOW_BAR_CODE = 2;
    public static final int HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = 3;

    public static final int MAXI_CODE_MODE2 = 50;
    public static final int MAXI_CODE_MODE3 = 51;
    public static final int MAXI_CODE_MODE4 = 52;

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_LOG = 6;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    public static final int MESSAGE_PRINT_COMPLETE = 8;
    public static final int MESSAGE_COMPLETE_PROCESS_BITMAP = 9;
    public static final int MESSAGE_USB_DEVICE_SET = 10;
    public static final int MESSAGE_USB_SERIAL_SET = 11;
    public static final int MESSAGE_NETWORK_DEVICE_SET = 12;
    // Error codes
    public static final int MESSAGE_ERROR_INVALID_ARGUMENT = 13;
    public static final int MESSAGE_ERROR_OUT_OF_MEMORY = 14;
    public static final int MESSAGE_ERROR_NV_MEMORY_CAPACITY = 15;
    public static final int MESSAGE_ERROR_CLASSES_NOT_FOUND = 16;
    public static final int MESSAGE_NOTICE_MSG = 17;

    // Connection type
    public static final int TYPE_USB = 0;
    public static final int TYPE_BLUETOOTH = 1;
    public static final int TYPE_TCP = 2;
    // Direction type
    static final public int DIRECTION_0_DEGREE_ROTATION 	= 0;
    static final public int DIRECTION_90_DEGREE_ROTATION 	= 1;
    static final public int DIRECTION_180_DEGREE_ROTATION 	= 2;
    static final public int DIRECTION_270_DEGREE_ROTATION 	= 3;

     public static final int MSG_CODE_1 = 0x01;
     public static final int MSG_CODE_2 = 0x02;
     public static final int MSG_CODE_3 = 0x03;
     public static final int MSG_CODE_DEVICE_NAME = 0x04;
     public static final int MSG_CODE_UNABLE_CONNECT = 0x05;
     public static final int MSG_CODE_CONNECT_LOST = 0x06;
     public static final int MSG_CODE_DISCONNECT = 0x07;

    // MSR modes
    public static final int MSR_MODE_TRACK123_COMMAND = 65;
    public static final int MSR_MODE_TRACK1_AUTO = 66;
    public static final int MSR_MODE_TRACK2_AUTO = 67;
    public static final int MSR_MODE_TRACK3_AUTO = 68;
    public static final int MSR_MODE_TRACK12_AUTO = 69;
    public static final int MSR_MODE_TRACK23_AUTO = 70;
    public static final int MSR_MODE_TRACK123_AUTO = 71;
    public static final int MSR_MODE_NOT_USED = 72;

    // Key names
    public static final String KEY_STRING_DEVICE_NAME = "device_name";
    public static final String KEY_STRING_DIRECT_IO = "direct_io";
    public static final String KEY_STRING_CODE_PAGE = "code_page";
    public static final String KEY_STRING_TOAST = "toast";
    public static final String KEY_STRING_MONO_PIXELS = "mono_pixels";
    public static final String KEY_STRING_MSR_TRACK1 = "msr_track1";
    public static final String KEY_STRING_MSR_TRACK2 = "msr_track2";
    public static final String KEY_STRING_MSR_TRACK3 = "msr_track3";
    public static final String KEY_STRING_PRINTER_ID = "printer_id";
    public static final String NV_IMAGE_KEY_CODES = "nv_image_key_codes";

    // Max width used when sampling dot-matrix bitmaps from files
    private static final int MAX_BITMAP_WIDTH = 640;
    // Max height of one raster band.
    private static final int MAX_BITMAP_HEIGHT = 1662;
    // Max length of data bytes of a raw bitmap.
    private static final int MAX_BITMAP_SIZE = 196480;
    // Max length of data bytes of bitmap for NV graphics operation.
    private static final int MAX_NV_GRAPHIC_SIZE = 65535;

    // Printer ID types
    public static final int PRINTER_ID_MODEL_ID = 1;
    public static final int PRINTER_ID_TYPE_ID = 2;
    public static final int PRINTER_ID_FEATURE_ID = 3;
    public static final int PRINTER_ID_FIRMWARE_VERSION = 65;
    public static final int PRINTER_ID_MANUFACTURER = 66;
    public static final int PRINTER_ID_PRINTER_MODEL = 67;
    public static final int PRINTER_ID_PRODUCT_SERIAL = 68;
    public static final int PRINTER_ID_CODE_PAGE = 69;

    // Print density
    public static final int PRINT_DENSITY_LIGHT = 0;
    public static final int PRINT_DENSITY_DEFAULT = 1;
    public static final int PRINT_DENSITY_DARK = 2;

    // Print speed
    public static final int PRINT_SPEED_LOW = 0;
    public static final int PRINT_SPEED_MEDIUM = 1;
    public static final int PRINT_SPEED_HIGH = 2;

    // QR code
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_L = 48;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_M = 49;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_Q = 50;
    public static final int QR_CODE_ERROR_CORRECTION_LEVEL_H = 51;
    public static final int QR_CODE_MODEL1 = 49;
    public static final int QR_CODE_MODEL2 = 50;

    // Smart card
    public static final int SMART_CARD_MODE_APDU = 0;
    public static final int SMART_CARD_MODE_TPDU = 1;
    public static final int SMART_CARD_SELECT_SMART_CARD = 48;
    public static final int SMART_CARD_SELECT_SAM1 = 49;
    public static final int SMART_CARD_SELECT_SAM2 = 50;
    public static final byte SMART_CARD_STATUS_BIT_INSERTED = 8;
    public static final byte SMART_CARD_STATUS_BIT_POWERED = 4;
    public static final byte SMART_CARD_STATUS_BIT_POWER_18V = 3;
    public static final byte SMART_CARD_STATUS_BIT_POWER_3V = 2;
    public static final byte SMART_CARD_STATUS_BIT_POWER_5V = 1;
    public static final int SMART_CARD_STATUS_CODE_APDU_COMMAND_LENGTH_WRONG = 190;
    public static final int SMART_CARD_STATUS_CODE_ATR_TCK_INAVALID = 247;
    public static final int SMART_CARD_STATUS_CODE_ATR_TOO_LONG = 163;
    public static final int SMART_CARD_STATUS_CODE_ATR_TS_INVALID = 248;
    public static final int SMART_CARD_STATUS_CODE_CARD_NOT_PRESENT = 254;
    public static final int SMART_CARD_STATUS_CODE_CARD_PROTOCOL_ERROR = 189;
    public static final int SMART_CARD_STATUS_CODE_CARD_TOO_LONG = 176;
    public static final int SMART_CARD_STATUS_CODE_COMMAND_SUCCESSFUL = 0;
    public static final int SMART_CARD_STATUS_CODE_DEFECTIVE_VOLTAGE = 3;
    public static final int SMART_CARD_STATUS_CODE_EMV_PROTOCOL_ERROR = 187;
    public static final int SMART_CARD_STATUS_CODE_EXCESSIVE_CURRENT = 2;
    public static final int SMART_CARD_STATUS_CODE_PARITY_ERROR = 253;
    public static final int SMART_CARD_STATUS_CODE_SHORT_CIRCUITING = 162;
    public static final int SMART_CARD_STATUS_CODE_WRONG_COMMAND_LENGTH = 1;
    public static final int[] SMART_CARD_STATUS_CODE_INVALID_BYTE = {7, 8, 9, 10, 21};

    // Connection state
    public static final int STATE_NONE = 0;             // Connection status: Do nothing
    public static final int STATE_CONNECTING = 1;       // Connection status: in preparation for connecting to a remote device
    public static final int STATE_CONNECTED = 2;        // Connection status: in a connected state

    // Printer status values
    public static final int STATUS_BATTERY_FULL = 48;
    public static final int STATUS_BATTERY_HIGH = 49;
    public static final int STATUS_BATTERY_LOW = 51;
    public static final int STATUS_BATTERY_LOW_VOLTAGE = 32;
    public static final int STATUS_BATTERY_MIDDLE = 50;
    public static final int STATUS_COVER_OPEN = 4;
    public static final int STATUS_ERROR_OCCURRED = 64;
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_PAPER_FED = 8;
    public static final int STATUS_PAPER_NEAR_END = 12;
    public static final int STATUS_PAPER_NOT_PRESENT = 96;
    public static final int STATUS_PRINTING_STOPPED = 32;
    public static final int STATUS_SMPS_MODE = 64;
    public static final int STATUS_TPH_OVER_HEATING = 4;

    // Text attributes
    public static final int TEXT_ATTRIBUTE_FONT_A = 0;
    public static final int TEXT_ATTRIBUTE_FONT_B = 1;
    public static final int TEXT_ATTRIBUTE_FONT_C = 2;
    public static final int TEXT_ATTRIBUTE_UNDERLINE1 = 4;
    public static final int TEXT_ATTRIBUTE_UNDERLINE2 = 8;
    public static final int TEXT_ATTRIBUTE_EMPHASIZED = 16;
    public static final int TEXT_ATTRIBUTE_REVERSE = 32;
    public static final int TEXT_ATTRIBUTE_REVERSE_ORDER = 64;

    // Text sizes
    public static final int TEXT_SIZE_1 = 0;
    public static final int TEXT_SIZE_2 = 1;
    public static final int TEXT_SIZE_3 = 2;
    public static final int TEXT_SIZE_4 = 3;
    public static final int TEXT_SIZE_5 = 4;
    public static final int TEXT_SIZE_6 = 5;
    public static final int TEXT_SIZE_7 = 6;
    public static final int TEXT_SIZE_8 = 7;
    public static final int TEXT_SIZE_HORIZONTAL1 = 0;
    public static final int TEXT_SIZE_HORIZONTAL2 = 16;
    public static final int TEXT_SIZE_HORIZONTAL3 = 32;
    public static final int TEXT_SIZE_HORIZONTAL4 = 48;
    public static final int TEXT_SIZE_HORIZONTAL5 = 64;
    public static final int TEXT_SIZE_HORIZONTAL6 = 80;
    public static final int TEXT_SIZE_HORIZONTAL7 = 96;
    public static final int TEXT_SIZE_HORIZONTAL8 = 112;
    public static final int TEXT_SIZE_VERTICAL1 = 0;
    public static final int TEXT_SIZE_VERTICAL2 = 1;
    public static final int TEXT_SIZE_VERTICAL3 = 2;
    public static final int TEXT_SIZE_VERTICAL4 = 3;
    public static final int TEXT_SIZE_VERTICAL5 = 4;
    public static final int TEXT_SIZE_VERTICAL6 = 5;
    public static final int TEXT_SIZE_VERTICAL7 = 6;
    public static final int TEXT_SIZE_VERTICAL8 = 7;

    public enum ASBv1 
	{
		BIT_ASB_DRAWER_OUT_PIN	(0x0004),	// Drawer kick-out connector pin
		BIT_ASB_OFFLINE			(0x0008),	// Offline
		BIT_ASB_COVEROPEN		(0x0020),	// Cover is open
		BIT_ASB_PAPERFEED_BY_BUTTON	(0x0040);	// Paper feed by a paper feed switch
		
		private final int value;
		
		private ASBv1(int value) {
			this.value = value;
		}
	};
	public enum ASBv2 
	{
		BIT_ASB_WAITING						(0x0001),	// Printer is waiting for recovering error
		BIT_ASB_PAPERBUTTON_PUSHED			(0x0002),	// Paper feed button is pressed
		BIT_ASB_HAS_RECOVERABLE_ERROR 		(0x0004),	// Has some kind of recoverable error
		BIT_ASB_AUTOCUTTER_ERROR			(0x0008),	// Auto cutter error
		BIT_ASB_UNRECOVERABLE_ERROR			(0x0020),	// Has unrecoverable error
		BIT_ASB_AUTO_RECOVERABLE_ERROR 		(0x0040);	// Has auto recoverable error
		
		private final int value;
		
		private ASBv2(int value) {
			this.value = value;
		}
	};
	public enum ASBv3 
	{
		BIT_ASB_ROLLPAPER_NEAR_END1		(0x0001),	// Roll paper near end
		BIT_ASB_ROLLPAPER_NEAR_END2		(0x0002),	// Roll paper near end
		BIT_ASB_PAPERNOTPRESENT1		(0x0004),	// Roll paper not present
		BIT_ASB_PAPERNOTPRESENT2		(0x0008);	// Roll paper not present
		
		private final int value;
		
		private ASBv3(int value) {
			this.value = value;
		}
	};
    /**
     * The is_ getters index PrinterStatus by ordinal, not by these values. BIT_PAPERNOTPRESENT is
     * bit 13 there, though its value is 0x4000 (bit 14), so whatever fills PrinterStatus must
     * index by ordinal too.
     */
    public enum Status 
	{
		BIT_DRAWER_OUT_PIN 	(0x0000001),
		BIT_OFFLINE 		(0x0000002),
		BIT_WAITING 		(0x0000004),
		BIT_FEDBUTTON	 	(0x0000008),
		BIT_COVER_OPPEN 	(0x0000010),
		BIT_PAPERFEED_BY_BUTTON 	(0x0000020),
		BIT_STOP_BY_PAPEREND 	(0x0000040),
		BIT_HAS_ERROR 		(0x0000080),
		BIT_HAS_RECOVERABLE_ERROR 		(0x0000100),
		BIT_AUTOCUTTER_ERROR 			(0x0000200),
		BIT_UNRECOVERABLE_ERROR 		(0x0000400),
		BIT_AUTO_RECOVERABLE_ERROR 		(0x0000800),
		BIT_ROLLPAPER_NEAR_END 			(0x0001000),
		BIT_PAPERNOTPRESENT 			(0x0004000),
		BIT_KIOSK_END1 	(0x0010000),
		BIT_KIOSK_END2 	(0x0020000),
		BIT_KIOSK_END3 	(0x0040000),
		BIT_KIOSK_END4 	(0x0080000),
		BIT_END 	 		(0x0100000);
		
		private final long value;
		
		private Status(long value) {
			this.value = value;
		}
	};

    public enum NationalCharSetType
    {
        USA,
        FRANCE,
        GERMANY,
        UK,
        DENMARK_I,
        SWEDEN,
        ITALY,
        SPAIN_I,
        JAPAN,
        NORWAY,
        DENMARK_II,
        SPAIN_II,
        LATIN_AMERICAN,
        KOREA
    }

    public enum CutType
    {
        PART_CUT_MODE,
        FULL_CUT_MODE
    }

	/**
	 * Shared by all instances. The 32 only sizes the set initially; it grows if higher bits are
	 * set, and bits never set read as false.
	 */
	public static BitSet PrinterStatus = new BitSet(32);	// 32-bit flag

    // Process type
    public static final int PROCESS_NONE = 0;
    public static final int PROCESS_RESPONSE = 1;
    public static final int PROCESS_GET_PRINTER_ID = 5;
    public static final int PROCESS_AUTO_STATUS_BACK = 6;
    public static final int PROCESS_GET_TPH_THEMISTOR_STATUS = 7;
    public static final int PROCESS_GET_POWER_MODE = 8;
    public static final int PROCESS_EXECUTE_DIRECT_IO = 9;
    public static final int PROCESS_SET_SINGLE_BYTE_FONT = 10;
    public static final int PROCESS_SET_DOUBLE_BYTE_FONT = 11;
    public static final int PROCESS_GET_DOUBLE_BYTE_FONT = 13;
    public static final int PROCESS_GET_PRINT_SPEED = 14;
    public static final int PROCESS_SET_PRINT_SPEED = 15;
    public static final int PROCESS_GET_PRINT_DENSITY = 16;
    public static final int PROCESS_SET_PRINT_DENSITY = 17;
    public static final int PROCESS_GET_NV_IMAGE_KEY_CODES = 18;
    public static final int PROCESS_DEFINE_NV_IMAGE = 19;
    public static final int PROCESS_REMOVE_NV_IMAGE = 20;
    public static final int PROCESS_UPDATE_FIRMWARE = 21;
    public static final int PROCESS_CONNECTED = 22;
    public static final int PROCESS_MSR_TRACK = 23;
    public static final int PROCESS_GET_POWER_SAVING_MODE = 24;
    public static final int PROCESS_GET_BATTERY_VOLTAGE_STATUS = 25;
    public static final int PROCESS_GET_BS_CODE_PAGE = 26;
    public static final int PROCESS_SET_BS_CODE_PAGE_START = 27;
    public static final int PROCESS_SET_BS_CODE_PAGE = 28;
    public static final int PROCESS_GET_BATTERY_STATUS = 29;
    public static final int PROCESS_GET_MSR_MODE = 30;
    public static final int PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE = 31;
    public static final int PROCESS_KICK_OUT_CASH_DRAWER = 32;
    public static final int PROCESS_SMART_CARD_POWER_DOWN = 33;
    public static final int PROCESS_SMART_CARD_POWER_UP = 34;
    public static final int PROCESS_SMART_CARD_EXCHANGE_APDU = 35;
    public static final int PROCESS_SMART_CARD_CHANGE_MODE = 36;
    public static final int PROCESS_SMART_CARD_STATUS = 37;
    public static final int PROCESS_SMART_CARD_SELECT = 38;
    public static final int PROCESS_GET_PRINTER_STATUS = 39;
    public static final int PROCESS_GET_OFFLINE_STATUS = 40;
    public static final int PROCESS_GET_ERROR_STATUS = 41;
    public static final int PROCESS_GET_PAPER_ROLL_SENSOR_STATUS = 42;
    public static final int PROCESS_GET_KIOSK_STATUS = 43;
    public static final int PROCESS_GET_MAXWIDTH_STATUS = 44;
    public static final int PROCESS_GET_DEFAULT_CODE_PAGE = 45;
    public static final int PROCESS_GET_DEFAULT_CHAR_SET = 46;
    public static final int PROCESS_GET_SDK_MAKER = 90;
    public static final int PROCESS_TIMEOUT_TEST = 91;

    public static final String EXECUTE_DIRECT_IO = "EXECUTE_DIRECT_IO";

    private static final String SDK_VERSION  = "1.0.12-";

	public static String SelectDevice;

    /*******************************************
     * initialized section
     ********************************************/
    public static final String TAG = "TeltaToSDK";
    private Handler mApplicationHandler;
    /**
     * Static: one manager for all instances, replaced by each constructor and set to null by
     * shutDown.
     */
    private static ServiceManager mServiceManager;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Per instance, unlike the connection. It is set by setPageMode and cleared by setStandardMode
	 * and formFeed, and it decides whether QR codes get an alignment command and whether print
	 * area, direction and vertical position are sent.
	 */
	private boolean mIsPageMode;
}
