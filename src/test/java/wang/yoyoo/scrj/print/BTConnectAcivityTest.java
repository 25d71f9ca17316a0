/*
 * Tests the printer connect screen against Robolectric's Bluetooth shadows, with the adapter on
 * and one bonded device named "BlueTooth Printer" at Printers.ADDRESS. Search lists bonded devices
 * as name|address, and picking one connects the shared port, which first sends ESC + (1B 2B). A
 * printer reply of "580" makes the screen print its msg extra in GBK and finish; "800" only shows
 * the toast "80mm". Failed connects, lost links, Bluetooth off and the pairing PIN are checked
 * too.
 */
package wang.yoyoo.scrj.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import bluetooth.Printers;
import bluetooth.printer.BluetoothPrinter;

import java.io.IOException;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import wang.yoyoo.scrj.Fyms.MainActivity1;

@RunWith(RobolectricTestRunner.class)
public class BTConnectAcivityTest {

    BluetoothDevice printer = ShadowBluetoothDevice.newInstance(Printers.ADDRESS);
    BTConnectAcivity screen;

    @Before
    public void setUp() {
        // Reset because earlier tests may leave MainActivity1's static port and flag behind.
        MainActivity1.printer = null;
        MainActivity1.printerConnected = false;
        shadowOf(printer).setName("BlueTooth Printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        Intent intent = new Intent().putExtra("msg", "小票 OK\n");
        screen = Robolectric.buildActivity(BTConnectAcivity.class, intent).setup().get();
    }

    void searchAndPick() {
        screen.searchButton.performClick();
        // Picks the first entry, the only bonded device.
        screen.deviceList.performItemClick(null, 0, 0);
    }

    @Test
    public void connectsThePickedPrinterAndPrintsTheMessageOn58mm() throws Exception {
        screen.searchButton.performClick();
        // The entry is the device name and the address joined by |.
        assertEquals(Collections.singletonList("BlueTooth Printer|" + Printers.ADDRESS), screen.foundDevices);

        Printers.connect(() -> screen.deviceList.performItemClick(null, 0, 0));
        Printers.assertPrinted(new byte[]{0x1b, 0x2b});
        // A successful connect stores the picked address in MainActivity1.
        assertEquals(Printers.ADDRESS, MainActivity1.bluetoothAddress);

        // Feeding "580" into the socket's input plays the printer's reply; the screen answers by
        // printing its msg extra.
        shadowOf(Printers.socket()).getInputStreamFeeder().write("580".getBytes());
        Printers.assertPrinted("小票 OK\n".getBytes("GBK"));
        Printers.await(screen::isFinishing);
        assertTrue(MainActivity1.printerConnected);
    }

    @Test
    public void aScreenOpenedAgainPrintsItsOwnMessage() throws Exception {
        // Quitting and opening a new screen checks that the new screen prints its own msg, not the
        // first one's.
        screen.quitButton.performClick();
        Intent intent = new Intent().putExtra("msg", "第二单\n");
        screen = Robolectric.buildActivity(BTConnectAcivity.class, intent).setup().get();

        Printers.connect(this::searchAndPick);
        Printers.assertPrinted(new byte[]{0x1b, 0x2b});
        shadowOf(Printers.socket()).getInputStreamFeeder().write("580".getBytes());
        Printers.assertPrinted("第二单\n".getBytes("GBK"));
    }

    @Test
    public void anEightyMillimetrePrinterPrintsNothing() throws Exception {
        Printers.connect(this::searchAndPick);
        Printers.assertPrinted(new byte[]{0x1b, 0x2b});
        shadowOf(Printers.socket()).getInputStreamFeeder().write("800".getBytes());
        Printers.await(() -> "80mm".equals(ShadowToast.getTextOfLatestToast()));
        // An empty array checks that nothing was written after ESC +.
        Printers.assertPrinted(new byte[0]);
    }

    @Test
    public void searchWithBluetoothOffAsksToTurnItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        // With Bluetooth off, search shows a toast and lists nothing.
        screen.searchButton.performClick();
        assertEquals("请先开启蓝牙", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.foundDevices.isEmpty());
    }

    @Test
    public void aFailedConnectIsReported() throws Exception {
        // The connect is set to throw and held; closing the socket releases it, so the failure
        // arrives on the port's thread.
        shadowOf(Printers.socket()).setConnectException(new IOException("refused"));
        shadowOf(Printers.socket()).blockConnect();
        searchAndPick();
        Printers.socket().close();
        Printers.await(() -> "FAILED_CONNECT".equals(ShadowToast.getTextOfLatestToast()));
        // Expects state 1 and the flag still false.
        assertEquals(1, MainActivity1.printer.getState());
        assertFalse(MainActivity1.printerConnected);
    }

    @Test
    public void aLostConnectionIsReportedAndWritesStop() throws Exception {
        Printers.connect(this::searchAndPick);
        Printers.await(screen::isFinishing);
        // Closing the input feeder ends the read loop as a vanished printer would, giving state 1,
        // the flag false and the "连接丢失" toast.
        shadowOf(Printers.socket()).getInputStreamFeeder().close();
        Printers.await(() -> "连接丢失".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MainActivity1.printerConnected);
        assertEquals(1, MainActivity1.printer.getState());

        // A write after the loss returns false and shows the toast "LOST".
        assertFalse(MainActivity1.printer.write(new byte[]{1}));
        assertEquals("LOST", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyThePickedDeviceGetsThePin() {
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Intent request = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // A pairing request before any pick sets no PIN.
        screen.bluetoothReceiver.onReceive(screen, request.putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        assertNull(shadowOf(printer).getPin());

        searchAndPick();
        // The same Intent is reused; putExtra replaces the device each time. Only the picked
        // device gets PIN "0000".
        screen.bluetoothReceiver.onReceive(screen, request.putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        screen.bluetoothReceiver.onReceive(screen, request.putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        assertNull(shadowOf(other).getPin());
        assertArrayEquals("0000".getBytes(), shadowOf(printer).getPin());
    }
}
