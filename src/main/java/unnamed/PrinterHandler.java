/*
 * Routes a printer connection's events to a UI handler and turns the printer's raw byte replies
 * into results for it. handleMessage forwards connection, name and toast events, mostly tagged
 * with session.deviceId. It strips an automatic status header from each read chunk and passes the
 * rest to dispatchReply. dispatchReply collects bytes in the 1024-byte receiveBuffer and reads
 * them according to processState, the reply currently awaited. Most states, once a reply is
 * complete, post a result to uiHandler with what 2 and arg1 equal to the state, then return to
 * state 0 or send the next command through session. A connection is checked by querying the model
 * name, sending a time-based challenge and checking the echoed bytes, and the outcome is kept in
 * the static checkPassed flag.
 */
package unnamed;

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

import teltato.printer.property.MsrManager;

/**
 * <p>
 * 接受連線裝置回傳命令執行結果
 */
public final class PrinterHandler extends Handler {
	/**
	 * Connection used to send every follow-up command; its deviceId tags most messages posted to
	 * uiHandler.
	 */
	PrinterConnection session;
	/**
	 * Binds to the calling thread's Looper, as the no-argument Handler constructor does, and sets
	 * up the same state as the Looper-taking constructor.
	 */
	public PrinterHandler(PrinterConnection connection, Context context, Handler uiHandler) {
		this.session = connection;
		this.context = context;
		this.uiHandler = uiHandler;
		processState = 0;
		new ByteTables();
		// Seeds the baseline with expectedHeader, so a first automatic status equal to 10 00 00 0F
		// counts as unchanged and reports 0.
		for(int i = 0; i < lastStatusHeader.length; i++){
			lastStatusHeader[i] = expectedHeader[i];
		}
		receiveBuffer = ByteBuffer.allocate(1024);
	}
	private Context context;
	Handler uiHandler;
	/**
	 * Same setup as the other constructor, but messages run on the given looper.
	 */
	public PrinterHandler(PrinterConnection connection, Context context, Handler uiHandler, Looper looper) {
		super(looper);
		this.session = connection;
		this.context = context;
		this.uiHandler = uiHandler;
		processState = 0;
		new ByteTables();
		for(int i = 0; i < lastStatusHeader.length; i++){
			lastStatusHeader[i] = expectedHeader[i];
		}
		receiveBuffer = ByteBuffer.allocate(1024);
	}
	/**
	 * Handler 目標狀態
	 */
	int processState;
	/**
	 * Clearing the buffer means the reply for the new state starts at index 0, which every get(0)
	 * framing check in dispatchReply relies on; callers set the state before sending the command
	 * whose reply they expect.
	 */
	final void setState(int nextProcessState){
		processState = nextProcessState;
		receiveBuffer.clear();
	}
	/**
	 * Returns to idle and restores the status header baseline; unlike setState it leaves
	 * receiveBuffer as it is.
	 */
	public final void reset(){
		this.processState = 0;
		for(int i = 0; i < lastStatusHeader.length; i++){
			lastStatusHeader[i] = expectedHeader[i];
		}
	}
	/**
	 * Static, so shared by all instances; true while the first short part of a state 90 reply
	 * waits in pendingBytes for the next chunk.
	 */
	private static boolean rereadPending;
	private byte[] pendingBytes;
	/**
	 * 接收Buffer暫存資料
	 */
	private ByteBuffer receiveBuffer;
	/**
	 * Collects the raw status masks across states 39 to 43; it is sent as arg2 in states 0, 43,
	 * 44, 45 and 46, and zeroed after states 0, 43 and 44.
	 */
	private int statusBits;
	/**
	 * Read once, when the class is initialized; later changes to Printer.ready do not switch
	 * logging.
	 */
	private static final boolean debugLog = Printer.ready;
	/**
	 * Challenge sent to the printer; bytes 3..6 carry a time based value that the printer must echo back.
	 */
	private static byte[] challengeBytes = { 0x1D, 0x69, 0x3A, 0, 0, 0, 0 };
	/**
	 * Created in state 22 on the thread running dispatchReply; it runs timeoutTask 5000 ms later
	 * unless a passed check removes it.
	 */
	static Handler timeoutHandler;
	Runnable timeoutTask = new PrinterSupportCheck(this);
	/**
	 * Dispatches on msg.what. Read chunks are decoded here, state changes and names are forwarded,
	 * and what 7, 10, 11, 12 and 17 go straight to uiHandler. Case 3 acts only while state 21 is
	 * pending, and unknown codes are dropped.
	 */
	@Override
	public final void handleMessage(Message msg) {
		if (debugLog) Log.d("PrinterHandler", "[msg]= "+ msg);
		switch (msg.what) {
			case 1: // state change
				if (debugLog) Log.d("PrinterHandler", "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// On state 2, the handler thread sleeps 100 ms, then sends the model name query.
				// 22 matches the model name case in dispatchReply. Every other state is
				// forwarded to the UI.
				if(msg.arg1 == 2){
					try{
						Thread.sleep(100L);
					}catch(InterruptedException ex){
						ex.printStackTrace();
					}
					session.sendCommand(22, CommandCodes.MODEL_NAME_QUERY);
				}else{
					// Any connection state other than 2 reaches the UI with this session's
					// deviceId as obj.
					uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, session.deviceId).sendToTarget();
				}
				break;
			case 2: // data read
				// arg1 is the byte count; the array in obj can be longer, so only its first arg1
				// bytes are used.
				if (msg.arg1 > 0) {
					final byte[] readBuffer = (byte[]) msg.obj;
					if (debugLog) {
						String readMessage = new String(readBuffer, 0, msg.arg1);
						Log.d("PrinterHandler", "[" + msg.arg1 + "] MESSAGE_READ: " + ByteUtils.toHex(ByteUtils.subBytes(readBuffer, 0, msg.arg1)) + "\nreadMessage: " + readMessage);
					}
					int length = msg.arg1;
					if (debugLog) Log.d("PrinterHandler", "handle AutoStatusBack: " + readBuffer);
					boolean hasStatusHeader = true;
					// automatic status back: 4-byte header with byte 1 == 0 and byte 3 == 0x0F
					if (length >= 4 && readBuffer[1] == 0 && readBuffer[3] == 0x0F) {
						byte[] header = ByteUtils.subBytes(readBuffer, 0, 4);
						int autoStatus;
						// Only a header that differs from the last one yields bits; a repeat
						// reports 0. Example: 18 00 00 0F after 10 00 00 0F gives byte 0 bit 0x08,
						// so autoStatus is 0x08. Byte 1 bits 0x20 and 0x40 map to 0x02 and 0x04;
						// byte 2 needs both 0x0C bits.
						if (!Arrays.equals(header, lastStatusHeader)) {
							lastStatusHeader = header;
							autoStatus = (lastStatusHeader[0] & 0x08) == 0x08 ? 0x08 : 0;
							if ((lastStatusHeader[0] & 0x20) == 0x20) autoStatus |= 0x20;
							if ((lastStatusHeader[0] & 0x40) == 0x40) autoStatus |= 0x40;
							if ((lastStatusHeader[1] & 0x20) == 0x20) autoStatus |= 0x02;
							if ((lastStatusHeader[1] & 0x40) == 0x40) autoStatus |= 0x04;
							if ((lastStatusHeader[2] & 0x0C) == 0x0C) autoStatus |= 0x0C;
						} else {
							autoStatus = 0;
						}
						// Posted for every header chunk, even when nothing changed and autoStatus
						// is 0.
						uiHandler.obtainMessage(2, 6, autoStatus, session.deviceId).sendToTarget();
					} else {
						hasStatusHeader = false;
					}
					// Without a header the whole chunk is parsed; with one, only what follows the
					// 4 header bytes, so a 4-byte header-only chunk stops here.
					if (!hasStatusHeader) {
						dispatchReply(ByteUtils.subBytes(readBuffer, 0, msg.arg1));
					}
					else if (msg.arg1 > 4) {
						dispatchReply(ByteUtils.subBytes(readBuffer, 4, msg.arg1));
					}
				}
				break;
			case 3:
				// A message of what 3 only matters while state 21 is awaited; it ends that state
				// and tells the UI with arg1 21.
				if(processState == 21){
					processState = 0;
					uiHandler.obtainMessage(3, 21, -1,
						session.deviceId).sendToTarget();
				}
				break;
			case 4: // device name
				{
					// The message is obtained from this handler, but sendMessage sets its target
					// to uiHandler, so it is delivered there.
					String device_name = msg.getData().getString("device_name");
					Message sc = obtainMessage(4, session.deviceId);
					Bundle bundle = new Bundle();
					bundle.putString("device_name", device_name);
					sc.setData(bundle);
					uiHandler.sendMessage(sc);
				}
				break;
			case 5: // toast
				{
					String toast = msg.getData().getString("toast");
					Message s = obtainMessage(5, session.deviceId);
					Bundle bundle = new Bundle();
					bundle.putString("toast", toast);
					s.setData(bundle);
					uiHandler.sendMessage(s);
				}
				break;
			case 6: // debug text
				if (debugLog) Log.d("PrinterHandler", (String) msg.obj);
				break;
			case 17:
				uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
				break;
			case 7:
			case 10:
			case 11:
			case 12:
				uiHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Decides whether the bytes buffered in state 0 form a card-swipe frame and keeps the decoded
	 * tracks.
	 */
	private final MsrManager msrManager = new MsrManager();

	/**
	 * Baseline automatic status header, also used by reset.
	 */
	private final byte[] expectedHeader = new byte[] { 0x10, 0x00, 0x00, 0x0F }; 
	
	/**
	 * Last automatic status header seen; replaced by the new header array whenever a different one
	 * arrives.
	 */
	private byte[] lastStatusHeader = new byte[ expectedHeader.length];
	
	/**
	 * States 3, 4, 7, 8, 9, 19, 20 and 25 skip the buffer: 7, 8, 9 and 25 read only the current
	 * chunk, and the rest ignore the bytes. All other states append and check framing until a full
	 * reply is buffered. A reply is complete when it starts with 0x5F and ends with 0x00, when it
	 * starts 37 21 with a zero at index 10, or when it meets a state's own rule.
	 */
	private void dispatchReply(byte[] message){
		if (this.processState != 3
				&& this.processState != 4
				&& this.processState != 7
				&& this.processState != 8
				&& this.processState != 25
				&& this.processState != 9
				&& this.processState != 19
				&& this.processState != 20) {
			try {
				receiveBuffer.put(message);
			} catch (BufferOverflowException ex) {
				ex.printStackTrace();
				receiveBuffer.clear();
				receiveBuffer.put(message);
			}
		}
		if (debugLog) {
			Log.d("PrinterHandler", "dispatchMessage("+ ByteUtils.toHex(message)+")");
			Log.d("PrinterHandler", "CurrentProcess: "+ processState +", ReceiveBuffer: "+ ByteUtils.toHex(ByteUtils.subBytes(receiveBuffer.array(), 0, receiveBuffer.position())));
			Log.d("PrinterHandler", "re-read:"+ rereadPending);
		}
		switch (processState) {
			case 0:
				// An empty chunk leaves the buffer untouched. Otherwise the buffer is cleared
				// below, so a chunk in state 0 that is neither a status byte nor a card-swipe
				// frame is dropped.
				if (message.length > 0) {
					// The buffer is cleared after each non-empty chunk in this state, so index 0
					// is normally this chunk's first byte. Example: 0x18 & 0x93 is 0x10, a status
					// byte with the offline bit; 0x12 & 0x93 is 0x12, so it is not one.
					byte b = receiveBuffer.get(0); 
					
					// The fixed bits of an automatic status (0x10 set; 0x01, 0x02 and 0x80 clear)
					// mark its first byte; a real-time reply has 0x02 set. Bit 0x04 set clears the
					// drawer bit, so it is inverted.
					if ( ( b & 0x93 ) == 0x10 ) {
						if ((b&0x04) == 0x04)
							Printer.statusBits.clear(StatusBit.BIT_DRAWER_OUT_PIN.ordinal());
						else
							Printer.statusBits.set(StatusBit.BIT_DRAWER_OUT_PIN.ordinal());
						//Byte28 bit3是暫停狀態
						if ((b&0x08) == 0x08)
							Printer.statusBits.set(StatusBit.BIT_OFFLINE.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_OFFLINE.ordinal());
						//Byte28 bit5是開蓋狀態
						if ((b&0x20) == 0x20)
							Printer.statusBits.set(StatusBit.BIT_COVER_OPPEN.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_COVER_OPPEN.ordinal());
						//Byte28 bit6是進紙鈕狀態
						if ((b&0x40) == 0x40)
							Printer.statusBits.set(StatusBit.BIT_FEDBUTTON.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_FEDBUTTON.ordinal());
						
						//Byte29 bit0，設定為1表示過紙中
						b = receiveBuffer.get(1);
						if ((b&0x01) == 0x01)
							Printer.statusBits.set(StatusBit.BIT_WAITING.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_WAITING.ordinal());
						//Byte29 bit2是可回復錯誤，設定1表示可回復錯誤
						if ((b&0x04) == 0x04)
							Printer.statusBits.set(StatusBit.BIT_HAS_RECOVERABLE_ERROR.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_HAS_RECOVERABLE_ERROR.ordinal());
						//Byte29 bit3是切刀錯誤
						if ((b&0x08) == 0x08)
							Printer.statusBits.set(StatusBit.BIT_AUTOCUTTER_ERROR.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_AUTOCUTTER_ERROR.ordinal());
						//Byte29 bit5是無法恢復錯誤，設定1表示無法恢復錯誤
						if ((b&0x20) == 0x20)
							Printer.statusBits.set(StatusBit.BIT_UNRECOVERABLE_ERROR.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_UNRECOVERABLE_ERROR.ordinal());
						//Byte29 bit6是自動恢復式錯誤，設定1表示自動恢復式錯誤
						if ((b&0x40) == 0x40)
							Printer.statusBits.set(StatusBit.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
						//Byte30 bit1.0是接近終端印表機紙捲
						b = receiveBuffer.get(2);
						if ((b&0x03) == 0x03)
							Printer.statusBits.set(StatusBit.BIT_ROLLPAPER_NEAR_END.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_ROLLPAPER_NEAR_END.ordinal());
						//Byte30 bit3.2是紙捲結束感測器
						if ((b&0x0C) == 0x0C)
							Printer.statusBits.set(StatusBit.BIT_PAPERNOTPRESENT.ordinal());
						else
							Printer.statusBits.clear(StatusBit.BIT_PAPERNOTPRESENT.ordinal());
						// The decoded flags go to the shared Printer.statusBits set; the message
						// carries the statusBits field, which this branch does not set and which
						// is zeroed just after.
						uiHandler.obtainMessage(
							2, 6,
							statusBits,
							session.deviceId).sendToTarget();							
					} else if (msrManager.handleMsrData(ByteUtils.subBytes(receiveBuffer.array(), 0, receiveBuffer.position()))) {
						// A card swiped at the printer: its tracks, cut at their zero padding.
						Bundle tracks = new Bundle();
						byte[][] trackDatas = msrManager.getTrackDatas();
						for (int t = 0; t < trackDatas.length; t++) {
							// A null track stays null under its key; otherwise the track is cut
							// where the search finds a zero byte, and if none is found (-1) it is
							// stored whole. Keys run msr_track1, msr_track2 and so on.
							int end = trackDatas[t] == null ? -1 : ByteUtils.linearSearch(trackDatas[t], new byte[] { 0 });
							tracks.putByteArray("msr_track" + (t + 1), end < 0 ? trackDatas[t] : ByteUtils.subBytes(trackDatas[t], 0, end));
						}
						// Swipe results go out as what 2 with arg1 23 and the tracks in the
						// bundle.
						Message swipe = uiHandler.obtainMessage(2, 23, -1, session.deviceId);
						swipe.setData(tracks);
						uiHandler.sendMessage(swipe);
					}
					statusBits=0;

					receiveBuffer.clear();
				}
				break;
			case 1: {
				// Chunks accumulate until the buffered text contains "_Wp"; until then the state
				// stays 1 and the buffer keeps growing.
				String model = new String(receiveBuffer.array(), 0, receiveBuffer.position()).trim();
				int idx = model.indexOf("_Wp");
				if (idx >= 0) {
					processState = 0;
					Message s = uiHandler.obtainMessage(8, session.deviceId);
					uiHandler.sendMessage(s);
					receiveBuffer.clear();
				}
				break;
			}
			case 5: // printer id
				// Complete when framed 0x5F ... 0x00. Example: 5F 41 42 00 gives position 4 and a
				// 3-byte array {41 42 00}; trim drops the zero, so the ID is "AB".
				if (receiveBuffer.get(0) == 0x5F
					&& receiveBuffer.get(receiveBuffer.position() - 1) == 0x00) {
					processState = 0;
					byte[] printerIDBytes = new byte[receiveBuffer.position() - 1];
					for (int idx = 1; receiveBuffer.get(idx) != 0 && idx < receiveBuffer.position(); idx++) {
						printerIDBytes[idx - 1] = receiveBuffer.get(idx);
					}
					String _printerId = new String(printerIDBytes).trim();
					Message s = uiHandler.obtainMessage(2, 5,
						-1,
						session.deviceId);
					Bundle bundle = new Bundle();
					bundle.putString("printer_id", _printerId);
					s.setData(bundle);
					uiHandler.sendMessage(s);
					receiveBuffer.clear();
				}
				break;
			case 11: // font download acknowledged
				// The next steps run only once the printer answers 37 20 00.
				if (receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x20 && receiveBuffer.get(2) == 0x00) {
					// Writes a 42-byte packet, sends its whole backing array including any unused
					// zero tail, then sends an asset chosen by model folder and code page after
					// decryptDesEde.
					ByteBuffer byteBuffer = ByteBuffer.allocate(42);
					byteBuffer.put(CommandCodes.PACKET_START);
					byteBuffer.put(CommandCodes.FONT_DOWNLOAD_BEGIN);
					byteBuffer.put(CommandCodes.PACKET_START);
					byteBuffer.put(CodePageEncoder.getFontBytes(this.session.getCodePage(), true));
					byteBuffer.put(CommandCodes.FONT_DOWNLOAD_END);
					byteBuffer.put(CommandCodes.PACKET_END);
					this.session.sendBytes(byteBuffer.array(), false);
					// font folder depends on the printer model
					String folder = null;
					switch (this.session.modelId) {
						case 310:
						case 312:
							folder = "st";
							break;
						case 330:
						case 350:
						case 1032:
						case 35072:
						case 35272:
							folder = "nec";
							break;
						case 1002:
						case 35025:
							folder = "rx";
							break;
						default:
							break;
					}
					// Only code pages 124 to 127 have an asset to send; for others only the header
					// packet goes out before moving on.
					switch (this.session.getCodePage()) {
						case 124:
							this.session.sendBytes(DesDecryptor.decryptDesEde(ByteUtils.readAsset(this.context, folder + "/ks5601.bin")), false);
							break;
						case 125:
							this.session.sendBytes(DesDecryptor.decryptDesEde(ByteUtils.readAsset(this.context, folder + "/big5.bin")), false);
							break;
						case 126:
							this.session.sendBytes(DesDecryptor.decryptDesEde(ByteUtils.readAsset(this.context, folder + "/gb2312.bin")), false);
							break;
						case 127:
							this.session.sendBytes(DesDecryptor.decryptDesEde(ByteUtils.readAsset(this.context, folder + "/shift_jis.bin")), false);
							break;
						default:
							break;
					}
					// State 13 then waits for the 5F ... 00 reply to command 13.
					processState = 13;
					this.session.sendCommandWithValue(processState, 0);
					receiveBuffer.clear();
				}
				break;
			case 22: { // model name
				// Reads all 1024 bytes of the backing array, not just the buffered ones; trim
				// removes the zero tail. The && pair binds first, so either a 5F ... 00 frame or
				// text holding "WP" is accepted.
				String modelName = new String(receiveBuffer.array()).trim();
				if (debugLog) Log.d("PrinterHandler", "Model Name:" + modelName + ",IndexOfWP:" + String.valueOf(modelName.indexOf("WP")));
				if (receiveBuffer.get(0) == 0x5F && receiveBuffer.get(receiveBuffer.position() - 1) == 0x00
						|| modelName.indexOf("WP") >= 0) {
					PrinterConnection connection = this.session;
					boolean busy = Printer.busy;
					// Bytes 3 to 6 of the challenge take the low 32 bits of nanoTime, low byte
					// first. Example: 0x...CDEF1234 gives 34 12 EF CD.
					connection.modelId = 2002;
					long nanoTime = System.nanoTime();
					challengeBytes[3] = (byte) (int) (nanoTime >> 0);
					challengeBytes[4] = (byte) (int) (nanoTime >> 8);
					challengeBytes[5] = (byte) (int) (nanoTime >> 16);
					challengeBytes[6] = (byte) (int) (nanoTime >> 24);
					processState = 90;
					this.session.sendCommand(processState, challengeBytes);
					(timeoutHandler = new Handler()).postDelayed(timeoutTask, 5000L);
					boolean ready = Printer.ready;
					String sdkVersion = Printer.getSdkVersion();
					if (debugLog) Log.d("PrinterHandler", "SDK_VERSION:" + sdkVersion);
					// Returns without clearing the buffer, so the challenge reply is appended to
					// what is already buffered.
					return;
				}
				if (debugLog) Log.d("PrinterHandler", "~~~Model Name wrong");
				break;
			}
			case 90: // challenge response
			{
				// State 90 works on the raw chunks, not the buffer.
				byte[] challengeBytesReceiveBuffer = new byte[1024];
				if (debugLog) {
					Log.d("PrinterHandler", "Begin Get SDK Process...");
					Log.d("PrinterHandler", "Check SDK Maker, message: "+ ByteUtils.toHex(message));
					Log.d("PrinterHandler", "Check SDK Maker, re_read: "+ rereadPending);
				}
				// A reply under 22 bytes is taken as split. The first part is stored and the
				// second appended: 16 + 16 bytes gives 32. A chunk of 22 bytes or more is used
				// alone, even while a part is pending.
				if (message.length < 22) {
					if (! rereadPending) {
						rereadPending = true;
						pendingBytes = ByteUtils.subBytes(message, 0, message.length);
						return;
					} else if (rereadPending) {
						rereadPending = false;
						challengeBytesReceiveBuffer = new byte[pendingBytes.length + message.length];
						System.arraycopy(pendingBytes, 0, challengeBytesReceiveBuffer, 0, pendingBytes.length);
						System.arraycopy(message, 0, challengeBytesReceiveBuffer, pendingBytes.length, message.length);
					}
				} else {
					challengeBytesReceiveBuffer = ByteUtils.subBytes(message, 0, message.length);
				}
				if (debugLog) Log.d("PrinterHandler", "c: "+ ByteUtils.toHex(challengeBytesReceiveBuffer));
				byte[] decodeBytes = TgiiiDecoder.decodeTgiiiCommand(challengeBytesReceiveBuffer);
				// If decoding fails, the UI gets arg1 90, arg2 the text length and the text as
				// obj, and the model name query (state 22) is sent again.
				if (decodeBytes == null) {
					Log.d("PrinterHandler", "~~~ASE ERROR");
					String checkPrinterError = "Check Printer Error";
					uiHandler.obtainMessage(2, processState,
						checkPrinterError.length(),
						checkPrinterError)
							.sendToTarget();
					
					processState = 22;
					this.session.sendCommandWithValue(processState, 0);
					receiveBuffer.clear();
					return;
				}
				if (debugLog) {
					Log.d("PrinterHandler", "Check SDK Maker, decode result is: "+ ByteUtils.toHex(decodeBytes));
				}
				try {
					String s;
					// Decoded bytes 12 to 15 must echo challenge bytes 3 to 6. Then the leading
					// bytes must trim to "AES_WINPOS" before the check passes and the timeout is
					// cancelled; any mismatch disconnects the session.
					if ( challengeBytes[3] == decodeBytes[12]
						&& challengeBytes[4] == decodeBytes[13]
						&& challengeBytes[5] == decodeBytes[14]
						&& challengeBytes[6] == decodeBytes[15] ) {
						byte[] cmd_id = ByteUtils.subBytes(decodeBytes, 0, decodeBytes.length - 4);
						String printerName = new String(cmd_id);
						if (printerName.trim().contentEquals("AES_WINPOS")) {
							printerSupported = true;
							checkPassed = true;
							timeoutHandler.removeCallbacks(timeoutTask);
							boolean ready = Printer.ready;
							s = "Check Printer Pass";
						} else {
							s = "Printer not support!!";
							printerSupported = false;
							checkPassed = false;
							this.session.disconnect();
						}
					} else {
						s = "Printer not support!!";
						this.session.disconnect();
						checkPassed = false;
					}
					// Pass or fail, the result goes to the UI and state 44 asks for the maximum
					// paper width.
					boolean ready = Printer.ready;
					uiHandler.obtainMessage(2,
						processState,
						s.length(),
						s)
							.sendToTarget();
					processState = 44;
					this.session.sendCommandWithValue(processState, 0);
					receiveBuffer.clear();
					return;
				} catch (RuntimeException ex) {
					ex.printStackTrace();
					return;
				}
			}
			case 7:
				// Only a single-byte reply counts; bit 0x04 gives arg2 4, otherwise 0.
				if (message.length == 1) {
					int asbStatus = 0;
					if (( message[0] & 0x4 ) == 0x4) {
						asbStatus = 4;
					}
					processState = 0;
					uiHandler.obtainMessage(
						2, 7,
						asbStatus,
						session.deviceId).sendToTarget();
				}
				break;
			case 8:
				// Single-byte reply; bit 0x40 gives arg2 64.
				if (message.length == 1) {
					int iCoverSt = 0;
					if (( message[0] & 0x40 ) == 0x40) {
						iCoverSt = 64;
					}
					processState = 0;
					uiHandler.obtainMessage(
						2, 8,
						iCoverSt,
						session.deviceId).sendToTarget();
				}
				break;
			case 9:
				// The first chunk alone ends the state and goes to the UI under "direct_io"; later
				// chunks are handled as state 0.
				processState = 0;
				{
					Message reply = uiHandler.obtainMessage(2, 9,
						-1,
						session.deviceId);
					Bundle bundle = new Bundle();
					bundle.putByteArray("direct_io", message);
					reply.setData(bundle);
					uiHandler.sendMessage(reply);
				}
				break;
			case 13:
				// 5F ... 00 ends font download; the UI gets what 3 with arg1 11.
				if (receiveBuffer.get(0) == 0x5F && receiveBuffer.get(receiveBuffer.position() - 1) == 0x00) {
					processState = 0;
					uiHandler.obtainMessage(3, 11, -1, session.deviceId).sendToTarget();
					receiveBuffer.clear();
				}
				break;
			case 14: {
				// Reply 37 21, eight data bytes at indexes 2 to 9, then 0x00 at index 10; the data
				// bytes are copied into an 8-byte array and turned into the speed sent as arg2.
				if (receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x21 && receiveBuffer.get(10) == 0x00) {
					ByteBuffer byteBuffer = ByteBuffer.allocate(8);
					byteBuffer.put(receiveBuffer.array(), 2, 10 - 2);
					uiHandler.obtainMessage(2, 14,
						ByteUtils.printSpeed(byteBuffer.array()),
						session.deviceId).sendToTarget();
					processState = 0;
					receiveBuffer.clear();
				}
				break;
			}
			case 15:
				// This is a two-step exchange. A 37 21 reply stores the density and asks for more
				// with READ_NEXT. A reply of exactly 37 20 00 then writes the stored speed and
				// density back in one packet.
				if (receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x21 && receiveBuffer.get(10) == 0x00) {
					ByteBuffer byteBuffer = ByteBuffer.allocate(8);
					byteBuffer.put(receiveBuffer.array(), 2, 10 - 2);
					this.session.pendingDensity = ByteUtils.printDensity(byteBuffer.array());
					this.session.sendBytes(CommandCodes.READ_NEXT, false);
					receiveBuffer.clear();
				} else if (receiveBuffer.position() == 3 && receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x20 && receiveBuffer.get(2) == 0x00) {
					ByteBuffer byteBuffer = ByteBuffer.allocate(24);
					byteBuffer.put(CommandCodes.PACKET_START);

					byteBuffer.put(ByteUtils.buildPacket(1, this.session.pendingSpeed, this.session.pendingDensity));

					byteBuffer.put(CommandCodes.PACKET_END);

					this.session.sendBytes(byteBuffer.array(), false);

					processState = 0;
					receiveBuffer.clear();
				}
				break;
			case 16:
				// Same 37 21 frame as state 14, with its 8 data bytes read as a density for arg2.
				if (receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x21 && receiveBuffer.get(10) == 0x00) {
					int intVal;

					processState = 0;

					ByteBuffer byteBuffer = ByteBuffer.allocate(8);
					byteBuffer.put(receiveBuffer.array(), 2, 10 - 2);
					intVal = ByteUtils.printDensity(byteBuffer.array());

					Message m = uiHandler.obtainMessage(2, 16,
						intVal,
						session.deviceId);
					uiHandler.sendMessage(m);
					receiveBuffer.clear();
				}
				break;
			case 17:
				// Mirrors state 15 but reads the speed first; its second branch accepts 37 20 00
				// at any buffered length.
				if (receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x21 && receiveBuffer.get(10) == 0x00) {
					ByteBuffer byteBuffer = ByteBuffer.allocate(8);
					byteBuffer.put(receiveBuffer.array(), 2, 10 - 2);
					this.session.pendingSpeed = ByteUtils.printSpeed(byteBuffer.array());
					this.session.sendBytes(CommandCodes.READ_NEXT, false);
					receiveBuffer.clear();
				} else if (receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x20 && receiveBuffer.get(2) == 0x00) {
					ByteBuffer byteBuffer = ByteBuffer.allocate(24);
					byteBuffer.put(CommandCodes.PACKET_START);
					
					byteBuffer.put(ByteUtils.buildPacket(1, this.session.pendingSpeed, this.session.pendingDensity));
					byteBuffer.put(CommandCodes.PACKET_END);
					
					this.session.sendBytes(byteBuffer.array(), false);
					processState = 0;
					receiveBuffer.clear();
				}
				break;
			case 18: // NV image key codes
				// Reply 37 72 40, pairs of ASCII digits, then 0x00; a single byte 6 is sent back
				// before parsing. Example: 37 72 40 '0' '5' '1' '2' 00 gives sorted codes 5 and
				// 12. With no codes the message has no bundle.
				if (receiveBuffer.position() >= 4 && receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x72
						&& receiveBuffer.get(2) == 0x40 && receiveBuffer.get(receiveBuffer.position() - 1) == 0x00) {
					processState = 0;
					this.session.sendBytes(new byte[] { 6 }, false);
					ArrayList<Integer> keycodes = new ArrayList<>();
					for (int idx = 3; idx < receiveBuffer.position() - 1 && receiveBuffer.get(idx) != 0; idx += 2) {
						keycodes.add(((receiveBuffer.get(idx) - '0') * 10)
							+ (receiveBuffer.get(idx + 1) - '0'));
					}
					Message reply = uiHandler.obtainMessage(2, 18,
						-1,
						session.deviceId);
					if (keycodes.size() > 0) {
						int[] _keycodes = new int[keycodes.size()];
						for (int i = 0; i < _keycodes.length; i++)
							_keycodes[i] = keycodes.get(i);
						Arrays.sort(_keycodes);
						Bundle bundle = new Bundle();
						bundle.putIntArray("nv_image_key_codes", _keycodes);
						reply.setData(bundle);
					}
					uiHandler.sendMessage(reply);
					receiveBuffer.clear();
				}
				break;
			case 19:
				// Any chunk ends states 19 and 20 and posts what 3 with the state as arg1.
				processState = 0;
				uiHandler.obtainMessage(3,
						19, -1, session.deviceId).sendToTarget();
				break;
			case 20:
				processState = 0;
				uiHandler.obtainMessage(3, 20, -1,
						session.deviceId).sendToTarget();
				break;
			case 24:
				// Frame 5F, flag, value, 00; the value is reported unsigned only when the flag
				// byte is 1, else 0.
				if (receiveBuffer.get(0) == 0x5F && receiveBuffer.get(3) == 0x00) {
					processState = 0;
					int value = receiveBuffer.get(1) == 1 ? receiveBuffer.get(2) & 0xFF : 0;
					uiHandler.obtainMessage(2, 24, value, session.deviceId).sendToTarget();
					receiveBuffer.clear();
				}
				break;
			case 25:
				// Single-byte reply; bit 0x20 gives arg2 0x20.
				if (message.length == 1) {
					int data = 0;
					if ((message[0] & 0x20 ) == 0x20) {
						data = 0x20;
					}
					processState = 0;
					uiHandler.obtainMessage(
						2, 25,
						data,
						session.deviceId).sendToTarget();
				}
				break;
			case 26:
				// The 8 data bytes at indexes 2 to 9 are turned into a code page name in the
				// bundle.
				if (receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x21 && receiveBuffer.get(10) == 0x00) {
					processState = 0;
					String codePage = CodePageEncoder.getCodePageName(ByteUtils.subBytes(receiveBuffer.array(), 2, 10));
					Message cp = uiHandler.obtainMessage(2, 26, -1, session.deviceId);
					Bundle bundle = new Bundle();
					bundle.putString("code_page", codePage);
					cp.setData(bundle);
					uiHandler.sendMessage(cp);
					receiveBuffer.clear();
				}
				break;
			case 27:
				// A valid 37 21 frame moves on to state 28 and sends its command.
				if (receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x21 && receiveBuffer.get(10) == 0x00) {
					ByteUtils.subBytes(receiveBuffer.array(), 2, 10);
					processState = 28;
					this.session.sendCommandWithValue(processState, 0);
					receiveBuffer.clear();
				}
				break;
			case 28:
				// Returns at once; state 28 is not among the skipped states, so chunks keep being
				// appended until the state changes.
				return;
			case 29:
				// Exactly 4 bytes, 37 45 v 00; v is a signed byte, so 0xFF reaches arg2 as -1.
				if (receiveBuffer.position() == 4 && receiveBuffer.get(0) == 0x37 && receiveBuffer.get(1) == 0x45
						&& receiveBuffer.get(3) == 0x00) {
					byte value = receiveBuffer.get(2);
					processState = 0;
					uiHandler.obtainMessage(2, 29, value, session.deviceId).sendToTarget();
					receiveBuffer.clear();
				}
				break;
			case 30:
				// Frame 37 80 v 00; byte 1 is masked to 0x80 before comparing, and v is passed
				// signed.
				if (receiveBuffer.get(0) == 0x37 && (receiveBuffer.get(1) & 0xFF) == 0x80 && receiveBuffer.get(3) == 0x00) {
					processState = 0;
					uiHandler.obtainMessage(2, 30, receiveBuffer.get(2), session.deviceId).sendToTarget();
					receiveBuffer.clear();
				}
				break;
			case 31:
				if (receiveBuffer.position() == 2) {
					// little-endian 16-bit value
					int value = (receiveBuffer.get(0) & 0xFF) | (receiveBuffer.get(1) & 0xFF) << 8;
					processState = 0;
					uiHandler.obtainMessage(2, 31, value, session.deviceId).sendToTarget();
					receiveBuffer.clear();
				}
				break;
			case 33: // smart card responses
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
				if (debugLog) Log.d("PrinterHandler", "SMART_CARD_RESPONSE_HEADER1: 2, SMART_CARD_RESPONSE_HEADER2: -128, SMART_CARD_RESPONSE_FOOTER: -1"
					+"\nHeader: ["+ receiveBuffer.get(0)
					+" ,"+ receiveBuffer.get(1)
					+"]\nFooter: "+ receiveBuffer.get(receiveBuffer.position() - 1));
				// Frame 02 80 len status data ... FF; data is len minus 1 bytes from index 4.
				// Example: len 3 copies indexes 4 and 5. If len is 1 or less, obj is null. arg1 is
				// the state before it is reset.
				if (receiveBuffer.get(0) == 2 
						&& receiveBuffer.get(1) == -128 
						&& receiveBuffer.get(receiveBuffer.position() - 1) == -1) {
					
					int len = (receiveBuffer.get(2) & 0xFF);
					byte[] _message = null;
					if( len > 1 )
						_message = Arrays.copyOfRange(receiveBuffer.array(), 4, (len - 1 + 4) );
					
					int status = (receiveBuffer.get(3) & 0xFF);
					uiHandler.obtainMessage(2, processState, status, _message).sendToTarget();
					processState = 0;
					receiveBuffer.clear();
				}
				break;
			case 39: // P1
				// Starts a four-query chain, 39 to 43, each expecting one byte with both 0x12 bits
				// set. The shared set is cleared for every chunk here, even one that is rejected.
				Printer.statusBits.clear();
				if ((message.length == 1) && ((byte)(message[0] & 0x12) == 0x12)) {
					byte data = (byte)(message[0] & 0x08);
					if (data == 0x08) {
						// statusBits takes the raw masks of every byte, so one mask can come from
						// different queries; only Printer.statusBits keeps their meanings apart.
						statusBits |= 0x08;
						Printer.statusBits.set(StatusBit.BIT_OFFLINE.ordinal());
					}
					data = (byte)(message[0] & 0x20);
					if (data == 0x20) {
						statusBits |= 0x20;
						Printer.statusBits.set(StatusBit.BIT_WAITING.ordinal());
					}
					data = (byte)(message[0] & 0x40);
					if (data == 0x40) {
						statusBits |= 0x40;
						Printer.statusBits.set(StatusBit.BIT_FEDBUTTON.ordinal());
					}
					data = (byte)(message[0] & 0x04);
					if (data == 0x04) {
						statusBits |= 0x04;
						Printer.statusBits.set(StatusBit.BIT_DRAWER_OUT_PIN.ordinal());
					}
					
					// Each accepted byte sends the next query; a rejected byte leaves the state
					// waiting.
					processState = 40;
					this.session.sendCommandWithValue(processState, 0);
				}
				break;
			case 40: // P2
				// Second byte of the chain: cover, button feed, paper-end stop and error flags.
				if ((message.length == 1) && ((byte)(message[0] & 0x12) == 0x12)) {
					byte data = (byte)(message[0] & 0x04);
					if (data == 0x04) {
						statusBits |= 0x04;
						Printer.statusBits.set(StatusBit.BIT_COVER_OPPEN.ordinal());
					}
					data = (byte)(message[0] & 0x08);
					if (data == 0x08) {
						statusBits |= 0x08;
						Printer.statusBits.set(StatusBit.BIT_PAPERFEED_BY_BUTTON.ordinal());
					}
					data = (byte)(message[0] & 0x20);
					if (data == 0x20) {
						statusBits |= 0x20;
						Printer.statusBits.set(StatusBit.BIT_STOP_BY_PAPEREND.ordinal());
					}
					data = (byte)(message[0] & 0x40);
					if (data == 0x40) {
						statusBits |= 0x40;
						Printer.statusBits.set(StatusBit.BIT_HAS_ERROR.ordinal());
					}
					processState = 41;
					this.session.sendCommandWithValue(processState, 0);
				}
				break;
				
			case 41: // P3-1
				// Third byte: recoverable, cutter, unrecoverable and auto-recoverable error flags.
				if ((message.length == 1) && ((byte)( message[0] & 0x12 ) == 0x12)){
					byte data = (byte)( message[0] & 0x04 );
					if (data == 0x04) {
						statusBits |= 0x04;
						Printer.statusBits.set(StatusBit.BIT_HAS_RECOVERABLE_ERROR.ordinal());
					}
					data = (byte)( message[0] & 0x08 );
					if (data == 0x08) {
						statusBits |= 0x08;
						Printer.statusBits.set(StatusBit.BIT_AUTOCUTTER_ERROR.ordinal());
					}
					data = (byte)( message[0] & 0x20 );
					if (data == 0x20) {
						statusBits |= 0x20;
						Printer.statusBits.set(StatusBit.BIT_UNRECOVERABLE_ERROR.ordinal());
					}
					data = (byte)( message[0] & 0x40 );
					if (data == 0x40) {
						statusBits |= 0x40;
						Printer.statusBits.set(StatusBit.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
					}
					processState = 42;
					this.session.sendCommandWithValue(processState, 0);
				}
				break;
				
			case 42: // P3-2
				// Both bits of each pair, 0x0C and 0x60, must be set for the flag.
				if ((message.length == 1) && ((byte)(message[0] & 0x12) == 0x12)) {
					byte data = 0;
					data = (byte)(message[0] & 0x0C);
					if (data == 0x0C) {
						statusBits |= 0x0C;
						Printer.statusBits.set(StatusBit.BIT_ROLLPAPER_NEAR_END.ordinal());
					}
					data = (byte)(message[0] & 0x60);
					if (data == 0x60) {
						statusBits |= 0x60;
						Printer.statusBits.set(StatusBit.BIT_PAPERNOTPRESENT.ordinal());
					}
					processState = 43;
					this.session.sendCommandWithValue(processState, 0);
				}
				break;
				
			case 43: // P4
				// Last byte of the chain; it reports the collected masks with arg1 43 and zeroes
				// them.
				if ((message.length == 1) && ((byte)(message[0] & 0x12) == 0x12)) {
					byte data = 0;
					data = (byte)(message[0] & 0x0C);

					if (data == 0x0C) {
						statusBits |= 0x0C;
						Printer.statusBits.set(StatusBit.BIT_KIOSK_END1.ordinal());
					}
					data = (byte)(message[0] & 0x60);
					if (data == 0x60) {
						statusBits |= 0x60;
						Printer.statusBits.set(StatusBit.BIT_KIOSK_END2.ordinal());
					}

					processState = 0;
					uiHandler.obtainMessage(2, 43,
						statusBits,
						session.deviceId).sendToTarget();
					statusBits = 0;
				}
				break;
			case 44: // max paper width
				// Reply 5F, three ASCII digits, then 00. Example: 5F '5' '7' '6' 00 gives 576. A
				// negative result falls back to 408.
				if ((receiveBuffer.get(0) == 0x5F && receiveBuffer.get(receiveBuffer.position() - 1) == 0x00)) {
					String strHead = new String(receiveBuffer.array()).trim();
					if(receiveBuffer.get(0) == 0x5F) {
						int iMaxWidth = (int) (receiveBuffer.get(1) - 0x30) * 100 + (int) (receiveBuffer.get(2) - 0x30) * 10 + (int) (receiveBuffer.get(3) - 0x30);
						Printer.paperWidth = iMaxWidth;
						if(Printer.paperWidth < 0)
							Printer.paperWidth = 408;
					}
					if (debugLog) Log.d("PrinterHandler", "~~~MAXWIDTH: "+ Printer.paperWidth);
					processState = 0;
					uiHandler.obtainMessage(2, 44,
						statusBits, session.deviceId).sendToTarget();
					statusBits = 0;
					// When Printer.connectionType is 2, Printer.disconnectTcp is called before the
					// UI gets what 1 with arg1 2.
					if(Printer.connectionType == 2)
						Printer.disconnectTcp();
					uiHandler.obtainMessage( 1, 2, -1,
						session.deviceId).sendToTarget();
				}
				break;
			case 45: {
				// Any chunk ends this state; only a 0x5F reply sets the code page from the ASCII
				// digit at byte 1, so '3' gives 3.
				if(receiveBuffer.get(0) == 0x5F) {
					Printer.codePage = receiveBuffer.get(1) - 0x30;
					Log.d("PrinterHandler", "~~~~codePage:"+ Printer.codePage);
				}
				processState = 0;
				uiHandler.obtainMessage(2, 45,
					statusBits, session.deviceId).sendToTarget();
				break;
			}
			case 46: {
				// Same single-digit reply as state 45, stored as the character set.
				if(receiveBuffer.get(0) == 0x5F) {
					Printer.characterSet = receiveBuffer.get(1) - 0x30;
					Log.d("PrinterHandler", "~~~~charset:"+ Printer.characterSet);
				}
				processState = 0;
				uiHandler.obtainMessage(2, 46,
					statusBits, session.deviceId).sendToTarget();
				break;
			}
			default:
				break;
		}
	}
	/**
	 * True only after a state 90 check passes; static, so shared by all handlers.
	 */
	public static boolean isCheckPassed() {
		return checkPassed;
	}
	/**
	 * Clears the shared result, so isCheckPassed reports false until the next passed check.
	 */
	public static void resetCheckPassed() {
		checkPassed = false;
	}
	static boolean checkPassed = false;
	/**
	 * Set true on a pass and false when the name does not match; an echo mismatch leaves it
	 * unchanged.
	 */
	static boolean printerSupported = false;
}
