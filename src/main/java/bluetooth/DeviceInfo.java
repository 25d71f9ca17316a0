/*
 * Carries a connected device's Bluetooth address as the payload of a UI handler message.
 */
package bluetooth;

public class DeviceInfo {

    public DeviceInfo() {

    }
    // 设备连接的蓝牙地址
    public String address;
}
