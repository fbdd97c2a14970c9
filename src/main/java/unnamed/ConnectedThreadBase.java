/*
 * Base for threads serving a connection; write sends bytes, cancel closes.
 */
package unnamed;

public abstract class ConnectedThreadBase extends Thread {
    protected ConnectedThreadBase(ConnectionService service) {
    }

    abstract void write(byte[] buffer);

    abstract void cancel();
}
