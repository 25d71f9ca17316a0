/*
 * Test helpers that act as the printer on Robolectric's shadow Bluetooth socket for the fixed
 * ADDRESS and the serial UUID the app connects with. connect() holds the app's connect until the
 * port reaches state 3, and assertPrinted() drains exactly what the app wrote. line() builds the
 * bytes printText writes. await() polls a condition while idling the main looper, so handler
 * messages get delivered.
 */
package bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import bluetooth.printer.BluetoothPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowBluetoothDevice;

/** The printer end of Robolectric's Bluetooth socket, as the tests see it. */
public class Printers {
    public static final String ADDRESS = "00:11:22:33:AA:BB";

    public static BluetoothSocket socket() throws IOException {
        return ShadowBluetoothDevice.newInstance(ADDRESS).createRfcommSocketToServiceRecord(ConnectionManager.SERIAL_PORT_UUID);
    }

    /** Connects the port the way the connect screen does, holding the socket until state 2. */
    public static void connect(Runnable connect) throws Exception {
        // Blocking before the call keeps connect() pending while the caller's code runs;
        // unblocking lets it finish.
        shadowOf(socket()).blockConnect();
        connect.run();
        shadowOf(socket()).unblockConnect();
        // Waits on BluetoothPrinter's static connectionManager, so the port under test must use
        // that manager.
        await(() -> BluetoothPrinter.connectionManager.getState() == 3);
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 5 s; each round idles the main looper so posted messages are
        // handled before the next check.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle so messages posted just as the condition came true are handled too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads exactly the expected bytes from what the app wrote to the printer. */
    public static void assertPrinted(byte[] expected) throws Exception {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        await(() -> {
            // Reads no more than expected.length bytes, so extra output stays in the sink and the
            // final available() check fails. With an empty array the condition holds at once and
            // only that check remains.
            while (sink.available() > 0 && printed.size() < expected.length) {
                printed.write(sink.read());
            }
            return printed.size() == expected.length;
        });
        assertArrayEquals(expected, printed.toByteArray());
        assertEquals(0, sink.available());
    }

    /** ESC a align, GS ! size, then the text in GBK. */
    public static byte[] line(int size, int align, String text) {
        byte[] body = text.getBytes(Charset.forName("GBK"));
        byte[] line = new byte[6 + body.length];
        // Unlike printText, size here is the raw GS ! byte: line(0x11, ...) matches printText(2,
        // ...), and line(0, ...) matches size 1.
        System.arraycopy(new byte[]{0x1b, 0x61, (byte) align, 0x1d, 0x21, (byte) size}, 0, line, 0, 6);
        System.arraycopy(body, 0, line, 6, body.length);
        return line;
    }
}
