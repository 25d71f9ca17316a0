/*
 * Hosts the shop's web page in a TouchWebView and gives its JavaScript a JsBridge for printing,
 * scanning and opening the printer connect screen. The printer port, its connected flag and the
 * bridge are static, so other screens and worker threads reach them without the activity;
 * printText reads the port and the flag afresh on every call. fetchAndPrintText downloads text on
 * its own thread and prints it through the same bridge.
 */
package wang.yoyoo.scrj.Fyms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import bluetooth.Printer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import printing.PrintTask;
import printing.TouchWebView;
import wang.yoyoo.scrj.print.BTConnectAcivity;

/**
 * Shows the shop's page and lets it print orders, scan barcodes and connect the printer through
 * jsBridge.
 */
public class MainActivity1 extends Activity {

    /** The shared printer port; BTConnectAcivity creates it. */
    public static Printer printer;
    /**
     * Set by other screens; while false, printText refuses even if printer is set.
     */
    public static boolean printerConnected = false;
    public static String bluetoothAddress;
    /**
     * Replaced on every onCreate; fetchAndPrintText uses whichever bridge is current.
     */
    public static JsBridge jsBridge;

    public TouchWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new TouchWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "jsBridge");
        setContentView(webView);
        webView.loadUrl("https://shop.example/");
    }

    /**
     * Fetches url on a worker thread and prints the reply's text at normal size, left-aligned.
     */
    public static void fetchAndPrintText(MainActivity1 activity, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        // Stops at end of stream (-1) and also on a 0-byte read.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            reply.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // Decoded as UTF-8 and printed at normal size, left; the result is ignored, so
                    // with no printer the text is dropped without notice.
                    jsBridge.printText(1, 0, new String(reply.toByteArray(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // A network or HTTP failure is only logged and nothing prints.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * What the page calls as window.jsBridge.
     */
    public class JsBridge {

        @JavascriptInterface
        public void print(String json) {
            // Each call gets its own thread, so the page's call returns before printing is done.
            new Thread(new PrintTask(MainActivity1.this, json)).start();
        }

        /**
         * Prints text with ESC a (align: 0 left, 1 centre, 2 right) and GS ! (size 2 is double
         * width and height, 1 or less normal). Returns false when no printer is connected.
         */
        @JavascriptInterface
        public boolean printText(int size, int align, String text) {
            // Read once so the null check and the write use the same port even if the static
            // changes meanwhile.
            Printer port = printer;
            if (!printerConnected || port == null) {
                return false;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // GS ! gets (size-1)*0x11, clamped at 0: size 2 gives 0x11, size 1, 0 or less give
            // 0x00, size 3 gives 0x22. For example, printText(2, 1, "A") sends 1B 61 01 1D 21 11
            // 41. The align value is not range-checked.
            data.write(new byte[]{0x1b, 0x61, (byte) align, 0x1d, 0x21, (byte) (Math.max(size - 1, 0) * 0x11)}, 0, 6);
            // No line feed is added; callers put \n in the text.
            byte[] body = text.getBytes(Charset.forName("GBK"));
            data.write(body, 0, body.length);
            return port.write(data.toByteArray());
        }

        @JavascriptInterface
        public void scan() {
            startActivity(new Intent(MainActivity1.this, ScanActivity.class));
        }

        @JavascriptInterface
        public void connect(String msg) {
            startActivity(new Intent(MainActivity1.this, BTConnectAcivity.class).putExtra("msg", msg));
        }
    }
}
