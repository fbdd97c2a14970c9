package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Owns one already-connected socket: run() forwards everything read to the owner's handler, and
 * write() sends bytes and echoes them back.
 */
final class SocketConnectedThread extends ConnectedThreadBase {
    private NetworkService owner;

    /** the socket */
    private Socket socket;

    /** the input stream of socket */
    private InputStream inputStream;

    /** the output stream of socket */
    private OutputStream outputStream;

    /**
     * constructor for an established connected socket.
     * @param owner NetworkService that has socket
     * @param socket the connected socket
     */
    SocketConnectedThread(NetworkService owner, Socket socket) {
        super(owner);
        if (NetworkService.debug) {
            Log.d(NetworkService.TAG, "create ConnectedThread: " + socket.getInetAddress());
        }
        this.owner = owner;
        this.socket = socket;
        // If either stream cannot be obtained, the error is only logged and that field stays null;
        // the constructor never throws for it.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the socket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        }catch (IOException e) {
            Log.e(NetworkService.TAG, "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    /** listening for incoming data  */
    @Override
    public final void run() {
        if (NetworkService.debug) {
            Log.i(NetworkService.TAG, "BEGIN mConnectedThread");
        }
        byte[] buffer = new byte[1024];
        int bytes;
        // listening the InputStream
        try {
            while (true) {
                // Read from the InputStream
                bytes = this.inputStream.read(buffer);
                // read() returns -1 only when the peer has closed the stream. This exit and a read
                // error on a socket that cancel() has not closed call connectionLost and set
                // Printer.aborted.
                if (bytes < 0) {
                    break;
                }
                if (NetworkService.debug) {
                    Log.d(NetworkService.TAG, "[" + bytes + "] read(" + ByteUtils.toLogString(ByteUtils.copyOfRange(buffer, 0, bytes)
                    ) + ")");
                    Log.d(NetworkService.TAG, "timeout=" + 0);
                }

                // Send the obtained bytes to the UI Activity
                owner.handler.obtainMessage(2, bytes, -1, ByteUtils.copyOfRange(buffer, 0, bytes)).sendToTarget();
                Printer.aborted = false;
            }//while
            this.owner.connectionLost();
            Printer.aborted = true;
        }catch (IOException e) {
            if (NetworkService.debug) {
                Log.w(NetworkService.TAG, "~~~disconnected socket", e);
            }
            if (!this.socket.isClosed()) {
                this.owner.connectionLost();
                Printer.aborted = true;
            }
        }//try
    }//run

    /**
     * Write to the connected OutStream.
     * @param buffer The bytes to write
     */
    @Override
    final void write(byte[] buffer) {
        try {
            // On IOException the error is logged only in debug builds, and no echo message is
            // sent.
            this.outputStream.write(buffer);

            // Share the sent message back to the UI Activity
            this.owner.handler.obtainMessage(3, -1, -1, buffer).sendToTarget();
        }catch (IOException e) {
            if (NetworkService.debug) {
                Log.e(NetworkService.TAG, "Exception during write", e);
            }
        }
    }//write

    /** socket close */
    @Override
    final void cancel() {
        try {
            // Closing the socket also makes a read that is blocked in run() throw, which ends that
            // thread.
            this.socket.close();
        }catch (IOException e) {
            Log.e(NetworkService.TAG, "close() of connect socket failed", e);
        }
    }//cancel
}
