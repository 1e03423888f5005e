/*
 * Keeps one remembered Bluetooth device in static state, along with its signal strength and a
 * flag, so any caller can read them back later. saveDevice overwrites all three at once, and
 * isConnected reports the stored flag, which is false until a save sets it.
 */
package com.dortano.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class BluetoothConnectionManager {
    private static BluetoothDevice device;
    /**
     * Holds -100 until saveDevice stores a reading.
     */
    private static int rssi = -100;
    private static boolean bleDevice = false;

    private static String namePrefix = "ExampleMeter";

    private static String filterName = "";


    private static final String TAG = BluetoothConnectionManager.class.getSimpleName();

    public static BluetoothDevice getDevice() {
        return device;
    }


    public static void saveDevice(BluetoothDevice device, int rssi, boolean bleDevice) {
        BluetoothConnectionManager.device = device;
        BluetoothConnectionManager.rssi = rssi;
        BluetoothConnectionManager.bleDevice = bleDevice;

    }

    public static boolean checkDeviceName(BluetoothDevice device, int rssi) {

        boolean in_process = true;

        String str_mac = device.getAddress();
        // Android addresses have the form AA:BB:CC:DD:EE:FF, so dropping the first nine characters
        // keeps the last three octets, e.g. DD:EE:FF.
        str_mac = str_mac.substring(9);


        try {
            // The comparison result is not used, so every device passes.
            str_mac.equals(filterName);

        } catch (Exception e) {
            Log.i(TAG, "processDeviceName Exception:" + e);
            return false;
        }
        return in_process;
    }

    public static boolean isConnected() {
        return bleDevice;
    }

}
