/*
 * Runs a Bluetooth RFCOMM link to one device on two worker threads and reports everything to the
 * caller's Handler. ConnectThread opens the socket and, on success, hands it to a new
 * ConnectedThread, which reads until the stream ends and forwards each chunk. Both threads, stop()
 * and setState() synchronize on the manager. Each thread's canceled flag tells a deliberate close
 * from a real failure, so only an unrequested failure or loss sets state 1 and sends its message.
 * Callers create and start a ConnectThread themselves; this class never does.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Holds the Bluetooth connection to the printer. States: 0 none, 1 idle after a failure or a loss,
 * 2 connecting, 3 connected. Each state change goes to the handler as what 1 with the state in
 * arg1; connection results go as what 1 with arg1 6 (connected, obj a DeviceInfo), 5 (failed) or
 * 4 (lost), and the printer's replies as what 2 with the byte count in arg1 and the bytes in obj.
 */
public class ConnectionManager {

    /**
     * The well-known Serial Port Profile UUID; the socket is opened to the device's service record
     * for it.
     */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothAdapter adapter;
    public Handler handler;
    /**
     * Changed by setState, from callers and from both threads; getState reads it under the same
     * lock.
     */
    public int state;
    public DeviceListener deviceListener;
    /**
     * Each thread clears its own reference when it fails, ends or hands over; stop() clears both.
     */
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;

    public ConnectionManager(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
    }

    public interface DeviceListener {
        void onConnected(BluetoothDevice device);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
        // Every call posts a message, even when the state is unchanged: what 1, arg1 the state,
        // arg2 -1.
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    /**
     * Cancels before setState(0) so the canceled flags are already set when the closed sockets
     * wake the threads, which then report neither failure nor loss.
     */
    public synchronized void stop() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        setState(0);
    }

    public class ConnectThread extends Thread {
        public final BluetoothDevice device;
        public BluetoothSocket socket;
        public volatile boolean canceled;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                // Discovery is stopped first because an ongoing scan slows the connect attempt;
                // connect() blocks until it succeeds or throws.
                adapter.cancelDiscovery();
                socket.connect();
            } catch (IOException e) {
                // Under the manager's lock so stop() can't run in between: if stop() canceled this
                // thread, the failure is its own doing and goes unreported.
                synchronized (ConnectionManager.this) {
                    if (!canceled) {
                        cancel();
                        connectThread = null;
                        setState(1);
                        // Sent after setState(1), so the handler sees state 1 first, then arg1 5.
                        handler.obtainMessage(1, 5, -1).sendToTarget();
                    }
                }
                return;
            }
            synchronized (ConnectionManager.this) {
                // A cancel that came after connect() succeeded discards the link here, and no
                // ConnectedThread starts.
                if (canceled) {
                    return;
                }
                connectThread = null;
                (connectedThread = new ConnectedThread(socket)).start();
            }
            // The listener runs on this worker thread, not the handler's; the handler then gets
            // arg1 6 with the address, then state 3.
            if (deviceListener != null) {
                deviceListener.onConnected(device);
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.address = device.getAddress();
            handler.obtainMessage(1, 6, -1, deviceInfo).sendToTarget();
            setState(3);
        }

        public void cancel() {
            // The flag is set before the close so the blocked thread, woken by the closed socket,
            // sees it.
            canceled = true;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class ConnectedThread extends Thread {
        public final BluetoothSocket socket;
        public InputStream inputStream;
        public OutputStream outputStream;
        public volatile boolean canceled;

        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Replies go out in chunks of at most 1024 bytes, each copied so the next read can
            // reuse the buffer; a 3-byte read gives what 2, arg1 3, obj those 3 bytes.
            byte[] buffer = new byte[1024];
            int bytes;
            while (true) {
                try {
                    bytes = inputStream.read(buffer);
                } catch (IOException e) {
                    // A read error counts as end of stream; either one ends the loop.
                    bytes = -1;
                }
                if (bytes < 0) {
                    break;
                }
                handler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
            }
            synchronized (ConnectionManager.this) {
                // A close by cancel() also ends the read, but the flag keeps it from being
                // reported as a loss (arg1 4).
                if (!canceled) {
                    connectedThread = null;
                    setState(1);
                    handler.obtainMessage(1, 4, -1).sendToTarget();
                }
            }
        }

        public void cancel() {
            canceled = true;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
