/*
 * Drives MainActivity1 under Robolectric with a connected BluetoothPrinter. setUp builds the
 * activity, gives the port a main-looper handler, connects it to the shadow printer and raises
 * printerConnected. The tests check the bridge wiring and page URL, the scan and connect intents,
 * the bytes that PrintTask and fetchAndPrintText send, and when printText refuses.
 */
package wang.yoyoo.scrj.Fyms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import bluetooth.Printers;
import bluetooth.printer.BluetoothPrinter;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import printing.PrintTask;
import printing.TouchWebView;
import wang.yoyoo.scrj.print.BTConnectAcivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {

    MainActivity1 activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // One main-looper handler serves both parameters, so Printers.await's looper idling
        // processes all the port's messages.
        Handler handler = new Handler(Looper.getMainLooper());
        BluetoothPrinter port = new BluetoothPrinter(activity, handler, handler);
        MainActivity1.printer = port;
        // Returns only at state 3, so every test starts with a live link.
        Printers.connect(() -> port.connect(Printers.ADDRESS));
        // Set by hand; connecting the port does not set it here.
        MainActivity1.printerConnected = true;
    }

    static byte[] join(byte[]... lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] line : lines) {
            out.write(line, 0, line.length);
        }
        return out.toByteArray();
    }

    @Test
    public void startShowsTheShopPageWithTheBridge() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        TouchWebView webView = (TouchWebView) content.getChildAt(0);
        assertSame(MainActivity1.jsBridge, shadowOf(webView).getJavascriptInterface("jsBridge"));
        assertEquals("https://shop.example/", shadowOf(webView).getLastLoadedUrl());

        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 34, 0));
        // The touch at (12, 34) must be what TouchWebView records.
        assertArrayEquals(new int[]{12, 34}, webView.getTouchLocation());

        MainActivity1.jsBridge.scan();
        // getNextStartedActivity consumes the intent, so the next call sees the connect intent.
        assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MainActivity1.jsBridge.connect("小票");
        Intent connect = shadowOf(activity).getNextStartedActivity();
        assertEquals(BTConnectAcivity.class.getName(), connect.getComponent().getClassName());
        assertEquals("小票", connect.getStringExtra("msg"));
    }

    @Test
    public void printPrintsTheHeaderAndEachOrder() throws Exception {
        // The expected bytes show the header line, then size0 2 as GS ! 0x11 and size 0 as 0x00
        // like size 1; the second order's empty msg0 prints nothing.
        MainActivity1.jsBridge.print("[{\"id\":7,\"tno\":\"A1\",\"msg0\":\"桌号 3\",\"size0\":2,\"align0\":1,\"msg\":\"奶茶 x2\",\"size\":1,\"align\":0},"
                + "{\"id\":8,\"tno\":\"A2\",\"msg0\":\"\",\"size0\":1,\"align0\":0,\"msg\":\"咖啡\",\"size\":0,\"align\":2}]");
        Printers.assertPrinted(join(Printers.line(0x11, 1, "----------------\n本次共打印 2 单\n"),
                Printers.line(0x11, 1, "桌号 3\n"), Printers.line(0, 0, "奶茶 x2\n"), Printers.line(0, 2, "咖啡\n")));
    }

    @Test
    public void fetchAndPrintTextPrintsTheReply() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with the same UTF-8 text, so the URL's path and query don't matter;
        // port 0 picks a free port.
        server.createContext("/", exchange -> {
            byte[] reply = "已打印 A1\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            MainActivity1.fetchAndPrintText(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/printed?tno=A1");
            // Expects normal size, left, with the reply converted from UTF-8 to GBK.
            Printers.assertPrinted(Printers.line(0, 0, "已打印 A1\n"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void printingRules() throws Exception {
        MainActivity1.printerConnected = false;
        // With the flag false, nothing is written even though the port is connected.
        assertFalse(MainActivity1.jsBridge.printText(1, 0, "x"));
        Printers.assertPrinted(new byte[0]);
        MainActivity1.printerConnected = true;

        // a header id of 0 prints 0; a msg0 of two characters or less is left out
        new PrintTask(activity, "[{\"id\":0,\"tno\":\"\",\"msg0\":\"ab\",\"size0\":1,\"align0\":0,\"msg\":\"m\",\"size\":1,\"align\":0}]").run();
        Printers.assertPrinted(join(Printers.line(0x11, 1, "----------------\n本次共打印 0 单\n"), Printers.line(0, 0, "m\n")));

        // a write that fails, as when the printer drops the link, is no print
        shadowOf(Printers.socket()).getOutputStreamSink().close();
        assertFalse(MainActivity1.jsBridge.printText(1, 0, "x"));
    }
}
