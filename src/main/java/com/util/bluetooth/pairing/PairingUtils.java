/*
 * Sets a Bluetooth device's pairing PIN by calling a public setPin(byte[]) looked up by reflection
 * on the given class.
 */
package com.util.bluetooth.pairing;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Answers a Bluetooth pairing request without asking the user.
 */
public class PairingUtils {

    /**
     * Sets the pairing PIN on the device through btClass's setPin(byte[]).
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        // The PIN is encoded in the platform default charset; a missing method or a failing call
        // comes out as an exception.
        return (Boolean) setPinMethod.invoke(btDevice, new Object[]{pin.getBytes()});
    }
}
