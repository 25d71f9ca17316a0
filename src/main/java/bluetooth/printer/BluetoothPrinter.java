/*
 * Drives a Bluetooth printer through one ConnectionManager held in a static field, so every
 * instance uses the most recently constructed manager. The constructor installs a listener that
 * reports connection results to the UI handler. connect starts a ConnectThread for a validated
 * address, and write pushes bytes to the active ConnectedThread's output stream. State checks and
 * thread swaps happen while holding the manager's lock, and write refuses to send unless the
 * manager reports state 3.
 */
package bluetooth.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import bluetooth.AbstractPrinter;
import bluetooth.ConnectionManager;
import bluetooth.DeviceInfo;
import bluetooth.Printer;

import java.io.IOException;

public class BluetoothPrinter  extends AbstractPrinter implements Printer{

    public static ConnectionManager connectionManager;
    public Context context;
    public Handler handler;
    public Handler uiHandler;

    public BluetoothPrinter(Context context, final Handler handler, final Handler uiHandler) {
        this.context = context;
        this.handler = handler;
        this.uiHandler = uiHandler;
        (connectionManager = new ConnectionManager(this.context, this.handler)).deviceListener =
            new ConnectionManager.DeviceListener() {
              @Override
              public void onConnected(BluetoothDevice device) {
                 // A non-null device posts what=1 with its address and then sets state 7; a null
                 // device posts what=8 with no payload.
                 if (device != null) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.address = device.getAddress();

                    Message message = new Message();
                    message.what = 1;
                    message.obj = deviceInfo;
                    BluetoothPrinter.this.uiHandler.sendMessage(message);
                    ConnectionManager manager = BluetoothPrinter.connectionManager;
                    // This is the same lock that connect and write hold, so the state change
                    // cannot interleave with their checks.
                    synchronized (manager) {
                        manager.state = 7;
                    }
                  } else {
                    Message message = new Message();
                    message.what = 8;
                    BluetoothPrinter.this.uiHandler.sendMessage(message);
                    Log.e("", "发送的消息：" + message);
                  }
              }
            };
    }

    /**
     * Returns true only when a ConnectThread was started. It returns false in state 2 or when the
     * address fails BluetoothAdapter's format check: "00:11:22:33:AA:BB" passes, while lowercase
     * hex or a missing colon fails.
     */
    public boolean connect(String address) {
        // 正在连接时不重复连接，已连接则先断开
        if (connectionManager.getState() == 2) {
            return false;
        }
        if (connectionManager.getState() == 3) {
            connectionManager.stop();
        }
        ConnectionManager manager = connectionManager;
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothDevice remoteDevice = manager.adapter.getRemoteDevice(address);
            synchronized (manager) {
                // Cancels a pending connect attempt (only in state 2) and any live connection
                // before a new ConnectThread replaces them.
                if (manager.state == 2 && manager.connectThread != null) {
                    manager.connectThread.cancel();
                    manager.connectThread = null;
                }
                if (manager.connectedThread != null) {
                    manager.connectedThread.cancel();
                    manager.connectedThread = null;
                }
                // The one-second pause runs while the manager lock is held, so write and the
                // connection listener wait until the new thread is started.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                (manager.connectThread = manager.new ConnectThread(remoteDevice)).start();
            }
            // Setting state 2 makes later connect calls return false until the manager's state
            // changes.
            manager.setState(2);
            return true;
        }
        return false;
    }

    public boolean disconnect() {
        connectionManager.stop();
        return true;
    }

    public int getState() {
        return connectionManager.getState();
    }

    /**
     * Returns false when not in state 3 or when the stream write throws; returns true after a
     * successful write and also after the reset below.
     */
    public boolean write(byte[] data) {

        if (this.getState() != 3) {
            Toast.makeText(this.context, "LOST", Toast.LENGTH_SHORT).show();
            return false;
        }
        ConnectionManager manager = connectionManager;
        ConnectionManager.ConnectedThread thread;
        // Rechecks the state and takes the thread reference under the lock, but writes outside it
        // so a slow write does not hold the manager.
        synchronized (manager) {
            if (manager.state != 3) {
                return false;
            }
            thread = manager.connectedThread;
        }
        if (thread != null) {
            try {
                thread.outputStream.write(data);
                Log.w("BTPWRITE", new String(data));
                // Echoes the sent bytes to the manager's handler as what=3, with arg1 and arg2 set
                // to -1.
                manager.handler.obtainMessage(3, -1, -1, data).sendToTarget();
            } catch (IOException e) {
                // 写入失败时返回 false
                return false;
            }
        } else {
            // State 3 with no ConnectedThread is reset: the manager is stopped and set to state 1,
            // and the handler receives what=1 with arg1 4.
            manager.stop();
            manager.setState(1);
            manager.handler.obtainMessage(1, 4, 0).sendToTarget();
        }
        return true;
    }
}
