/*
 * Polls the shared printer from a background thread about every 200 ms for as long as the owning
 * connect activity's running flag stays true. Each check is posted to the UI thread through the
 * activity's search button. Once the printer reports state 3, the check ticks the radio button,
 * shows the connected address, sets both static connected flags and finishes the activity.
 */
package app.barcode;

import bluetooth.Printer;

import wang.yoyoo.scrj.Fyms.MainActivity1;
import wang.yoyoo.scrj.print.BTConnectAcivity;

public class ConnectionWatcher extends Thread {

    public final BTConnectAcivity activity;

    public ConnectionWatcher(BTConnectAcivity activity) { this.activity = activity; }

    /**
     * 循环判断连接状态，更新界面
     */
    @Override
    public void run() {
        while (this.activity.running) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop goes on; it stops only when running
                // turns false.
                e.printStackTrace();
            }
            this.activity.searchButton.post(new Runnable() {
                @Override
                public void run() {
                    Printer printer = MainActivity1.printer;
                    if (printer != null) {
                        if (printer.getState() == 3) {
                            ConnectionWatcher.this.activity.neverRadio.setChecked(true);
                            ConnectionWatcher.this.activity.deviceNameText.setText("已连接端口号：" + ConnectionWatcher.this.activity.connectedAddress);
                            BTConnectAcivity.portConnected = true;
                            MainActivity1.printerConnected = true;
                            ConnectionWatcher.this.activity.finish();
                        }
                    }
                }
            });
        }
    }
}
