/*
 * Carries bytes over an already opened and claimed USB interface. The constructor picks one bulk
 * OUT and one bulk IN endpoint and throws if either is absent. run polls the IN endpoint and posts
 * each non-empty read to service.handler as message 2. write sends a buffer in chunks and then
 * posts it as message 3. cancel releases the interface and nulls the connection, which ends the
 * read loop. API level 17 gets its own read timeout, chunk size and error handling in both run and
 * write.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

final class UsbConnectedThread extends ConnectedThreadBase {
    /** the service */
    private UsbService service;

    /** the connection to the device */
    private UsbDeviceConnection connection;

    /** the usbInterface org device's interface */
    private UsbInterface usbInterface;

    /** target device's bulk input endpoint */
    private UsbEndpoint inEndpoint;

    /** target device's bulk output endpoint  */
    private UsbEndpoint outEndpoint;

    /** the target device's serial name  */
    private String serialNumber;

    private UsbRequest mRequest = new UsbRequest();

    /**
     * new constructor
     * @param service UsbService that uses this thread
     * @param connection usbDevice connect org device
     * @param usbInterface the interface that connect org device
     */
    UsbConnectedThread(UsbService service, UsbDeviceConnection connection, UsbInterface usbInterface) {
        super(service);
        this.service = service;
        if (UsbService.debug) {
            Log.d("UsbService", "create ConnectedThread");
        }

        this.connection = connection;
        this.usbInterface = usbInterface;
        // The serial is kept only for the debug log below.
        serialNumber = connection.getSerial();
        UsbEndpoint epOut = null;
        UsbEndpoint epIn = null;
        // Non-bulk endpoints are skipped, and a later bulk endpoint replaces an earlier one of the
        // same direction, so the last of each is used.
        for(int i = 0; i < this.usbInterface.getEndpointCount(); i++) {
            UsbEndpoint tempEndpoint = this.usbInterface.getEndpoint(i);
            if(tempEndpoint.getType() == android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if(tempEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epOut = tempEndpoint;
                }else {
                    epIn = tempEndpoint;
                }
            }
        }
        // The exception leaves the constructor, so onConnected never starts a thread for an
        // interface lacking either direction.
        if(epOut == null || epIn == null) {
            throw new IllegalArgumentException("not all endpoints found");
        }

        outEndpoint = epOut;
        inEndpoint = epIn;

        if (UsbService.debug) {
            Log.d("UsbService", "device online: " + serialNumber
                + "\n/********** UsbEndpoint (USB_DIR_OUT) **********/\nAddress: "
                + outEndpoint.getAddress() + "\nAttributes: " + outEndpoint.getAttributes() +
                "\nDirection: " + outEndpoint.getDirection() + "\nEndpointNumber: "
                + outEndpoint.getEndpointNumber() + "\nInterval: " + outEndpoint.getInterval
                () + "\nMaxPacketSize: " + outEndpoint.getMaxPacketSize() + "\nType: " +
                outEndpoint.getType() + "\n/******************************/\n\n" +
                "/********** UsbEndpoint (USB_DIR_IN) **********/\nAddress: " + inEndpoint
                .getAddress() + "\nAttributes: " + inEndpoint.getAttributes() + "\nDirection: "
                + inEndpoint.getDirection() + "\nEndpointNumber: " + inEndpoint
                .getEndpointNumber() + "\nInterval: " + inEndpoint.getInterval() +
                "\nMaxPacketSize: " + inEndpoint.getMaxPacketSize() + "\nType: " + inEndpoint
                .getType() + "\n/******************************/\n");
        }
    }//constructor

    /** listening for incoming data  */
    @Override
    public final void run() {
        // One buffer of the IN endpoint's max packet size is reused for every read, so each posted
        // chunk is a copy of the first ret bytes.
        int inMax = inEndpoint.getMaxPacketSize();
        byte[] inBuffer = new byte[inMax];
        ByteBuffer byteBuffer = ByteBuffer.wrap(inBuffer);
        if (UsbService.debug) {
            Log.i("UsbService", "BEGIN mConnectedThread");
        }

        // listening the endpoint
        int ret;

        // On API 17 reads wait up to 500 ms; elsewhere they wait 10 ms.
        if (android.os.Build.VERSION.SDK_INT == 17) {
            //listening
            Log.d("UsbService", "Start USB datain thread!");
            try {
                // The loop ends when cancel sets connection to null; a cancel landing between this
                // check and the transfer shows up as a NullPointerException, reported below as a
                // lost connection.
                while(connection != null) {
                    // A result of zero or less (timeout or error) posts nothing and the loop polls
                    // again.
                    ret = connection.bulkTransfer(inEndpoint, inBuffer, inMax, 500);
                    if(ret > 0) {
                        if (UsbService.debug) {
                            Log.d("UsbService", "[" + ret + "] bulkTransfer_IN(" + inEndpoint
                                + ", " + ByteUtils.toLogString(ByteUtils.copyOfRange(inBuffer, 0, ret
                                    )) + ", " + ret + ")");
                        }

                        //send data to ui activity
                        service.handler.obtainMessage(2, ret, -1,
                            ByteUtils.copyOfRange(inBuffer, 0, ret)).sendToTarget();
                    }
                }
            } catch(NullPointerException e) {
                e.printStackTrace();
                Log.e("UsbService", "disconnected");
                service.connectionLost();
                return;
            }
            return;
        }
        else {
            Log.d("UsbService", "Start USB datain thread!");

            while(connection != null) {
                try {
                    // Exceptions here are only printed and polling continues; this path leaves
                    // only when connection becomes null and never reports connectionLost.
                    ret = connection.bulkTransfer(inEndpoint, inBuffer, inMax, 10);
                    if(ret > 0) {
                        if (UsbService.debug) {
                            Log.d("UsbService", "[" + ret + "] bulkTransfer_IN(" + ByteUtils.toLogString
                                (ByteUtils.copyOfRange(inBuffer, 0, ret)) + ", " + ret + ")");
                        }

                        //handler
                        service.handler.obtainMessage(2, ret, -1,
                            ByteUtils.copyOfRange(inBuffer, 0, ret)).sendToTarget();
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }//while
            Log.d("UsbService", "~~~ Listen time out");
            return;
        }
    }//run

    /**
     * Write to the connected OutStream.
     * @param buffer The bytes to write
     */
    @Override
    final void write(byte[] buffer) {
        // API 17 writes go in chunks of up to 16384 bytes with a 200 ms timeout per transfer.
        if (Build.VERSION.SDK_INT == 17) {
            int offset = 0;
            int ret = 0;

            while (offset < buffer.length) {
                final int MAX = 16384;
                int writeMax;
                // For a 40000-byte buffer the chunks are 16384, 16384 and 7232 bytes; since offset
                // advances by the bytes actually sent, a short transfer resends the rest from
                // there.
                if (buffer.length - offset <= MAX)
                    writeMax = buffer.length - offset;
                else
                    writeMax = MAX;

                byte[] writeBuffer = ByteUtils.copyOfRange(buffer, offset, offset + writeMax);
                ret = connection.bulkTransfer(outEndpoint, writeBuffer, writeMax, 200);

                if (UsbService.debug) {
                    Log.d("UsbService", "[" + ret + "] bulkTransfer_OUT(" + outEndpoint + ", " +
                        ByteUtils.toLogString(writeBuffer) + ", " + writeMax + ", 0)");
                }

                // A negative result reports connectionLost and stops, yet message 3 below still
                // carries the whole buffer.
                if (ret >= 0) {
                    offset += ret;
                }
                else {
                    if (UsbService.debug) {
                        Log.d("UsbService", "Exception during write");
                    }
                    service.connectionLost();
                    break;//exit
                }
            }//while

            // Share the sent message back to the UI Activity
            service.handler.obtainMessage(3, -1, -1, buffer)
                .sendToTarget();
        } else {
            int offset = 0;
            int ret = 0;

            while (offset < buffer.length) {
                try {
                    // Other API levels write 64-byte chunks, so 150 bytes go as 64, 64 and 22; a
                    // timeout of 0 makes each transfer wait with no limit.
                    final int MAX = 64;
                    int writeMax;
                    if (buffer.length - offset <= MAX)
                        writeMax = buffer.length - offset;
                    else
                        writeMax = MAX;

                    byte[] writeBuffer = ByteUtils.copyOfRange(buffer, offset, offset + writeMax);
                    ret = connection.bulkTransfer(outEndpoint, writeBuffer, writeMax, 0);
                    if (UsbService.debug) {
                        Log.d("UsbService", "[" + ret + "] bulkTransfer_OUT(" + outEndpoint + ", " +
                            ByteUtils.toLogString(writeBuffer) + ", " + ret + ")");
                    }

                    if (ret >= 0) {
                        offset += ret;
                        // Only a successful chunk skips the break; a negative result reports
                        // connectionLost, while an exception only prints and reports nothing.
                        continue;
                    }
                    if (UsbService.debug) {
                        Log.d("UsbService", "Exception during write");
                    }
                    service.connectionLost();
                }catch(Exception e) {
                    e.printStackTrace();
                }
                // Reached after any failed chunk, ending the write before the rest of the buffer
                // is sent.
                break;//exit
            }//while

            // Share the sent message back to the UI Activity
            service.handler.obtainMessage(3, -1, -1, buffer)
                .sendToTarget();
        }
    }//write

    /** usb close */
    @Override
    final void cancel() {
        if (UsbService.debug) {
            Log.d("UsbService", "UsbService.ConnectThread.cancel()");
        }
        // The interface is released before the connection is closed, and nulling connection ends
        // the read loop in run.
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            connection.close();
            connection = null;
        }
    }//cancel.
}
