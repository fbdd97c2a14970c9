/*
 * Base for connect threads; the constructor ignores its service argument.
 */
package unnamed;

public abstract class ConnectThreadBase extends Thread {
    protected ConnectThreadBase(ConnectionService service) {
    }

    abstract void cancel();
}
