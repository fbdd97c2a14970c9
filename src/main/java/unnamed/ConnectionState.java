/*
 * Transport that ConnectionManager routes writes to; CONNECT_NONE drops them.
 */
package unnamed;

public enum ConnectionState {
    
    CONNECT_NONE,
    CONNECT_BLUETOOTH, 
    CONNECT_NETWORK, 
    CONNECT_USB
}
