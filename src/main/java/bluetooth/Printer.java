/*
 * Printer port contract: connect by address, disconnect, report state, write raw bytes.
 */
package bluetooth;

/**
 * A printer port: connects to a device by address and writes raw ESC/POS bytes to it.
 */
public interface Printer {

    boolean connect(String address);

    boolean disconnect();

    int getState();

    boolean write(byte[] data);
}
