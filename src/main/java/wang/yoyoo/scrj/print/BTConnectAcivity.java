/*
 * Screen for choosing a Bluetooth device and connecting the printer shared through
 * MainActivity1.printer. onCreate wires the list and buttons, installs mainHandler to react to
 * printer messages, creates or rewires the shared printer, starts a ConnectionWatcher and
 * registers bluetoothReceiver. onDestroy unregisters the receiver and stops the watcher. The
 * search button fills foundDevices with bonded devices and starts discovery, FOUND broadcasts add
 * unbonded ones, and tapping an entry reconnects the printer to that address. A type 2 message
 * whose text contains "580" sends the "msg" extra to the printer, and the watcher closes the
 * screen once the printer reaches state 3.
 */
package wang.yoyoo.scrj.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.barcode.ConnectionWatcher;

import bluetooth.DeviceInfo;
import bluetooth.Printer;
import bluetooth.printer.BluetoothPrinter;

import com.util.bluetooth.pairing.PairingUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import wang.yoyoo.scrj.Fyms.MainActivity1;
import wang.yoyoo.scrj.R;

public class BTConnectAcivity extends Activity {
    public ListView deviceList;
    public ArrayAdapter<String> deviceAdapter;
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Entries are "name|address" strings. The adapter shows this same list, so every change needs
     * notifyDataSetChanged.
     */
    public List<String> foundDevices = new ArrayList<>();
    public Button searchButton;
    public Button quitButton;

    public Thread watcherThread;

    /**
     * Read by the ConnectionWatcher loop; onDestroy clears it to end that thread.
     */
    public boolean running = true;
    /**
     * Set after a list tap starts a connection. The watcher shows it, and PAIRING_REQUEST handling
     * matches against it.
     */
    public String connectedAddress;
    public TextView deviceNameText;
    public RadioButton neverRadio;
    /**
     * Holds the "msg" intent extra, which is sent to the printer when a "580" reply arrives.
     */
    public String printMessage;
    /**
     * Static, so it outlives this screen: the watcher sets it true and a list tap clears it.
     */
    public static boolean portConnected = false;

    /**
     * Static so the shared port can be repointed at the handler of whichever instance was created
     * last.
     */
    public static Handler mainHandler;

    public static Handler statusHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_connect_layout);

        this.searchButton = findViewById(R.id.btnSearch);
        this.searchButton.setOnClickListener(new ButtonClickListener());
        this.quitButton = findViewById(R.id.btnQuit);
        this.quitButton.setOnClickListener(new ButtonClickListener());

        this.neverRadio = findViewById(R.id.rb_never);
        this.deviceNameText = findViewById(R.id.dev_name);

        this.deviceList = findViewById(R.id.listView1);
        this.deviceAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, this.foundDevices);
        this.deviceList.setAdapter(this.deviceAdapter);
        this.deviceList.setOnItemClickListener(new DeviceItemClickListener());

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        this.printMessage = getIntent().getStringExtra("msg");

        // Created in onCreate without a looper argument, so it handles messages on the UI thread.
        // For what 2, obj carries a read buffer and arg1 its length; for what 1, arg1 carries a
        // state code.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        byte[] readBuf = (byte[]) msg.obj;

                        Log.i("MainActivity", "readBuf:" + readBuf[0]);
                        // Replies whose first byte is any of these six values are skipped without
                        // being turned into text.
                        if ((readBuf[0] != 0x13) && (readBuf[0] != 0x11) && (readBuf[0] != 0x08) && (readBuf[0] != 0x01) && (readBuf[0] != 0x04) && (readBuf[0] != 0x02)) {
                            // Decoded with the platform default charset, using only the first arg1
                            // bytes of the buffer.
                            String readMessage = new String(readBuf, 0, msg.arg1);

                            Log.e("", "readMessage" + readMessage);
                            // "800" is tested first, so a reply such as "5800", which contains
                            // both strings, shows 80mm and prints nothing.
                            if (readMessage.contains("800")) {
                                Toast.makeText(BTConnectAcivity.this, "80mm", Toast.LENGTH_SHORT).show();
                                Log.e("", "纸张宽度:80mm");
                            } else if (readMessage.contains("580")) {
                                // A null, empty or one-character message is not sent, but the 58mm
                                // toast still shows.
                                if ((printMessage != null) && (printMessage.length() > 1)) {
                                    Printer port = MainActivity1.printer;
                                    byte[] data;
                                    try {
                                        // Encoded as GBK, falling back to the platform default
                                        // charset if GBK is unsupported.
                                        data = printMessage.getBytes("GBK");
                                    } catch (UnsupportedEncodingException e) {
                                        data = printMessage.getBytes();
                                    }
                                    // 超过 100 字节时分段发送
                                    if (data.length > 100) {
                                        // Example: 250 bytes go out as chunks of 100, 100 and 50,
                                        // with an 86 ms sleep after each chunk, the last included.
                                        // These sleeps run on the UI thread.
                                        for (int offset = 0; offset < data.length; offset += 100) {
                                            byte[] chunk = new byte[100];
                                            if (data.length - offset < 100) {
                                                chunk = new byte[data.length - offset];
                                            }
                                            System.arraycopy(data, offset, chunk, 0, chunk.length);
                                            port.write(chunk);
                                            try {
                                                Thread.sleep(86L);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        port.write(data);
                                    }
                                }
                                Toast.makeText(BTConnectAcivity.this, "58mm", Toast.LENGTH_SHORT).show();
                                Log.e("", "纸张宽度:58mm");
                            }
                        }
                        break;
                    // arg1 codes 6, 2, 5 and 4 are handled; any other code is ignored.
                    case 1:
                        switch (msg.arg1) {
                            case 6:
                                // obj may be null, in which case the previously stored address is
                                // kept.
                                if (msg.obj != null) {
                                    MainActivity1.bluetoothAddress = ((DeviceInfo) msg.obj).address;
                                }
                                MainActivity1.printerConnected = true;
                                // Writes these two bytes through the shared printer right after
                                // marking it connected.
                                MainActivity1.printer.write(new byte[]{0x1b ,0x2b});
                                Toast.makeText(BTConnectAcivity.this.getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(BTConnectAcivity.this.getApplicationContext(), "STATE_CONNECTING", Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                // Failure (5) and loss (4) both clear the shared connected flag,
                                // while state 2 only shows a toast.
                                MainActivity1.printerConnected = false;
                                Toast.makeText(BTConnectAcivity.this.getApplicationContext(), "FAILED_CONNECT", Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                MainActivity1.printerConnected = false;
                                Toast.makeText(BTConnectAcivity.this.getApplicationContext(), "连接丢失", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                }
                // Reached for every message, whichever branch ran.
                super.handleMessage(msg);
            }
        };
        // A plain handler with no overridden handleMessage, passed only to a newly built printer.
        statusHandler = new Handler();
        // The port is static and shared. It is only created when none exists; a later instance
        // of this activity hands its handler to the existing port, so it prints its own message.
        if (MainActivity1.printer == null) {
            MainActivity1.printer = new BluetoothPrinter(BTConnectAcivity.this, mainHandler, statusHandler);
        } else {
            BluetoothPrinter.connectionManager.handler = mainHandler;
        }
        // Started after the shared printer is set up, and keeps polling until onDestroy clears
        // running.
        this.watcherThread = new ConnectionWatcher(this);
        this.watcherThread.start();

        IntentFilter filter = new IntentFilter();

        // Only FOUND, PAIRING_REQUEST and BOND_STATE_CHANGED get specific handling; the two
        // adapter actions are only logged by the receiver's extras loop.
        filter.addAction("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");

        // Registered here and unregistered in onDestroy, so broadcasts are handled only while this
        // activity exists.
        registerReceiver(this.bluetoothReceiver, filter);
    }

    /**
     * Shared by both buttons, which are told apart by view identity.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == BTConnectAcivity.this.searchButton) {
                // With the adapter off, nothing is cleared or searched, and the user only gets a
                // toast.
                if (BTConnectAcivity.this.bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(BTConnectAcivity.this, "请先开启蓝牙", Toast.LENGTH_LONG).show();

                    return;
                }
                // A running discovery is cancelled first, so startDiscovery below begins a fresh
                // scan.
                if (BTConnectAcivity.this.bluetoothAdapter.isDiscovering()) {
                    BTConnectAcivity.this.bluetoothAdapter.cancelDiscovery();
                }
                // The list is rebuilt from bonded devices. Discovery then appends further entries
                // through FOUND broadcasts, which the receiver limits to unbonded devices.
                BTConnectAcivity.this.foundDevices.clear();
                for (BluetoothDevice device : BTConnectAcivity.this.bluetoothAdapter.getBondedDevices()) {
                    String str = device.getName() + "|" + device.getAddress();
                    BTConnectAcivity.this.foundDevices.add(str);
                    BTConnectAcivity.this.deviceAdapter.notifyDataSetChanged();
                }
                BTConnectAcivity.this.bluetoothAdapter.startDiscovery();
            } else if (v == BTConnectAcivity.this.quitButton) {
                BTConnectAcivity.this.finish();
            }
        }
    }

    public class DeviceItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // Discovery is stopped before the connect attempt.
            if (BTConnectAcivity.this.bluetoothAdapter.isDiscovering()) {
                BTConnectAcivity.this.bluetoothAdapter.cancelDiscovery();
            }
            String info = BTConnectAcivity.this.foundDevices.get(position);
            // The address is the text after the first "|". A device with a null name still works,
            // because its entry reads "null|address".
            String address = info.split("\\|")[1];

            Log.e("address", address);

            BluetoothDevice device = BTConnectAcivity.this.bluetoothAdapter
                    .getRemoteDevice(address);
            try {

                // The flags, the radio button and the label are reset, and the old link is
                // dropped, before connecting to the new address.
                portConnected = false;
                MainActivity1.printerConnected = false;
                MainActivity1.printer.disconnect();
                BTConnectAcivity.this.neverRadio.setChecked(false);
                BTConnectAcivity.this.deviceNameText.setText("已连接端口号：null");

                MainActivity1.printer.connect(device.getAddress());
                // PAIRING_REQUEST compares the incoming device against this address.
                BTConnectAcivity.this.connectedAddress = device.getAddress();
                Log.e("", "地址：" + device.toString());
            } catch (Exception e) {
                // Any exception from disconnect or connect is only logged; the flags stay cleared
                // and connectedAddress may keep its earlier value.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Lets the watcher loop end after its current 200 ms sleep.
        this.running = false;
        unregisterReceiver(this.bluetoothReceiver);
        super.onDestroy();
    }

    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String str = null;
            BluetoothDevice device = null;
            Bundle b = intent.getExtras();
            // Every extra is logged by key before any action is handled.
            Object[] lstName = b.keySet().toArray();

            // 显示所有收到的消息及其细节
            for (int i = 0; i < lstName.length; i++) {
                String keyName = lstName[i].toString();
                Log.e(keyName, String.valueOf(b.get(keyName)));
            }
            if ("android.bluetooth.device.action.FOUND".equals(action)) {
                device = (BluetoothDevice) intent
                        .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Bonded devices are already listed by the search button, so only unbonded ones are
                // added here.
                if (device.getBondState() != BluetoothDevice.BOND_NONE) {
                    return;
                }
                str = device.getName() + "|" + device.getAddress();
                // The same "name|address" string is added only once, however many FOUND broadcasts
                // repeat it.
                if (BTConnectAcivity.this.foundDevices.indexOf(str) == -1) {
                    BTConnectAcivity.this.foundDevices.add(str);
                }
                BTConnectAcivity.this.deviceAdapter.notifyDataSetChanged();
            } else if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(action)) {
                device = (BluetoothDevice) intent
                        .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Pairing requests are answered only for the device the user last tapped, with
                // addresses compared case-insensitively.
                if (device == null || BTConnectAcivity.this.connectedAddress == null
                        || !device.getAddress().equalsIgnoreCase(BTConnectAcivity.this.connectedAddress)) {
                    return;
                }
                try {
                    // The PIN is set through PairingUtils, then cancelPairingUserInput is invoked
                    // by reflection. Each step has its own catch, so the second step runs even if
                    // the first fails.
                    PairingUtils.setPin(device.getClass(), device, "0000");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Method cancelMethod = device.getClass().getMethod("cancelPairingUserInput");

                    cancelMethod.invoke(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED"
                    .equals(action)) {
                device = (BluetoothDevice) intent
                        .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Bond states are only logged.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.e("BlueToothTestActivity", "取消配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e("BlueToothTestActivity", "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e("BlueToothTestActivity", "完成配对");
                        break;
                }
            }
        }
    };
}
