/*
 * Wraps the phone's default BluetoothAdapter, which is cached in a static field on first use, to
 * switch the radio, scan, and pair or unpair remote devices. Public operations follow one order:
 * switch the radio on (unless the phone refuses), stop any running scan, act, then pause on HTC
 * phones. Adapter state changes are awaited by polling loops without timeouts, and pairing and
 * unpairing go through BluetoothDevice methods looked up by reflection. Failures in the compound
 * operations are logged and rethrown as AndroidDeviceBluetoothUtilException with only a message.
 */
package com.velveria.pclinklibrary.android.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.velveria.pclinklibrary.exceptions.AndroidDeviceBluetoothUtilException;
import com.velveria.pclinklibrary.exceptions.NotSupportBluetoothException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Android 手機藍芽工具類別.
 * </p>
 */
public class BluetoothUtil {

    // -----------------------------------------------
    // LOG 相關屬性
    // -----------------------------------------------
    private static final String TAG = "BluetoothUtil";

    // -----------------------------------------------
    // 類別內共用屬性
    // -----------------------------------------------
    // Sleep Time，單位 1/1000 秒
    private static final int THREAD_SLEEP_TIME = 2000;
    // Android手機藍芽 ( BlueTooth )
    private static BluetoothAdapter sBluetoothAdapter = null;

    // -----------------------------------------------
    // 類別內共用方法
    // -----------------------------------------------

    /**
     * 取消搜尋週邊 BlueTooth Device.
     */
    public static synchronized void cancelDiscovery() {
        // Holds the class lock while spinning on isDiscovering with no sleep or timeout, so other
        // synchronized methods here, including getBluetoothAdapter, wait until the adapter reports
        // the scan stopped; if no scan is running it returns at once.
        Log.d(TAG, "start cancelDiscovery()");

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            while (bluetoothAdapter.isDiscovering()) {
                // wait
            }
        }

        Log.d(TAG, "end cancelDiscovery()");
    }

    public static boolean checkMeterSeries(String name) {
        // Case-sensitive substring test: a name containing lowercase fora matches, while one with
        // only FORA does not; a null name throws NullPointerException.
        if (name.contains("velveria") || name.contains("diamond") || name.contains("fora")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 使其變速執行。 HTC部分藍芽機型配對時,強制需要一點延遲差異行走。
     *
     * @param milliSecond 延遲時間，單位 1/1000 秒
     */
    public static void deviceDelay(final int milliSecond) {
        try {
            // The thread sleeps for milliSecond only when Build.MANUFACTURER uppercased equals
            // HTC; other vendors return at once, and an interrupt is logged before the method
            // returns early.
            String phoneVendor = android.os.Build.MANUFACTURER;
            Log.d(TAG, "Manufacturer:" + phoneVendor);

            if (phoneVendor.toUpperCase().equals("HTC") == true) {
                Log.d(TAG, "hTC device need to delay:" + milliSecond
                        + " millisecond");

                Thread.sleep(milliSecond);
            }
        } catch (InterruptedException e) {
            Log.w(TAG, e.getMessage(), e);
        }

    }

    /**
     * 取得 Bluetooth adapter.
     *
     * @return Bluetooth Adapter.
     */
    public static synchronized BluetoothAdapter getBluetoothAdapter() {

        // Filled lazily under the class lock, so the adapter is fetched once and then shared by
        // every method here.
        if (sBluetoothAdapter == null) {
            // 取得藍芽裝置
            sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // On a phone without Bluetooth the field stays null, so every call fails again with
        // NotSupportBluetoothException, which is unchecked because no throws clause declares it.
        if (sBluetoothAdapter == null) {
            // 看看這個手機裝置是否支援 Bluetooth
            Log.e(TAG, "Mobile device does not support Bluetooth.");
            throw new NotSupportBluetoothException(
                    "Mobile device does not support Bluetooth.");
        }

        return sBluetoothAdapter;
    }

    /**
     * 取得已配對的 Remote Bluetooth Device.
     *
     * @param address Remote Bluetooth Device 的 MAC address
     */
    public static BluetoothDevice getPairedDevice(String address) {
        try {

            // Any failure, including the no-Bluetooth exception and a null address, becomes
            // AndroidDeviceBluetoothUtilException; the cause is only logged, not chained.
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

            // 確認手機藍芽模組是否啟動
            turnOnBlutoothModule();

            // Returns the adapter's device object for the uppercased address without checking its
            // bond state; a malformed address makes getRemoteDevice throw, and the catch converts
            // that exception.
            return bluetoothAdapter.getRemoteDevice(address.toUpperCase());
        } catch (Exception e) {
            Log.e(TAG, "Search remote Bluetooth device fail.", e);
            throw new AndroidDeviceBluetoothUtilException(
                    "Search remote Bluetooth device fail.");
        }
    }

    /**
     * 取得已配對的 Remote Bluetooth Device.
     */
    public static List<BluetoothDevice> getPairedDevices() {
        try {

            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

            // 確認手機藍芽模組是否啟動
            turnOnBlutoothModule();

            // 存放已配對 bluetooth device 物件
            List<BluetoothDevice> pairedRemoteDeviceList = new ArrayList<BluetoothDevice>();

            // The bonded set is copied into a new list, so callers may change the result; with no
            // bonded devices the list is empty.
            Set<BluetoothDevice> pairedRemoteDeviceSet = bluetoothAdapter
                    .getBondedDevices();
            if (pairedRemoteDeviceSet.size() > 0) {
                for (BluetoothDevice pairedBluetoothDevice : pairedRemoteDeviceSet) {
                    pairedRemoteDeviceList.add(pairedBluetoothDevice);
                }
            }

            return pairedRemoteDeviceList;
        } catch (Exception e) {
            Log.e(TAG, "Search remote Bluetooth device fail.", e);
            throw new AndroidDeviceBluetoothUtilException(
                    "Search remote Bluetooth device fail.");
        }
    }

    /**
     * 配對(pairing) Remote Bluetooth Device.
     *
     * @param applicationContext
     * @param remoteDeviceList 準備進行配對的 Remote Device list.
     * @return 已配對的 Remote Device list.
     */
    public static List<BluetoothDevice> pairWithRemoteDevices(
            final Context applicationContext,
            final List<BluetoothDevice> remoteDeviceList) {
        // The radio is turned on and scanning stopped first. A PIN-answering receiver is then
        // registered before any bond starts, so pairing requests raised by createBond are handled,
        // and it is unregistered after the loop.
        try {

            // 確認手機藍芽模組是否啟動
            turnOnBlutoothModule();

            // 停止 bluetooth device 搜尋
            BluetoothUtil.cancelDiscovery();

            // 接收配對請求廣播，自動設定 PIN
            BroadcastReceiver pairBTDeviceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Each PAIRING_REQUEST is answered with the same fixed PIN for whichever
                    // device the intent names; the result of setPin is ignored.
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    BluetoothUtil.setPin(device, "111111");
                }
            };

            applicationContext.registerReceiver(pairBTDeviceReceiver,
                    new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));

            // 存放已配對完成的 bluetooth device 物件
            List<BluetoothDevice> pairedRemoteDeviceList = new ArrayList<BluetoothDevice>();

            // Devices are paired one at a time. A device is added when createBond returns true
            // and taken out again when the bond ends in BOND_NONE rather than BOND_BONDED, so only bonded
            // devices stay in the result.
            for (BluetoothDevice remoteDevice : remoteDeviceList) {
                // 使其與 Bluetooth device 配對(pairing)
                if (BluetoothUtil.createBond(remoteDevice)) {
                    pairedRemoteDeviceList.add(remoteDevice);
                }

                // 等待配對(pairing)結束 (BOND_NONE 或 BOND_BONDED)
                int deviceBondState;
                // Spins with no timeout while the state is BOND_BONDING; BOND_NONE and BOND_BONDED end
                // the wait.
                do {
                    deviceBondState = remoteDevice.getBondState();
                } while (deviceBondState != BluetoothDevice.BOND_NONE && deviceBondState != BluetoothDevice.BOND_BONDED);

                // 配對失敗 (BOND_NONE) 則不列入已配對清單
                if (deviceBondState != BluetoothDevice.BOND_BONDED) {
                    pairedRemoteDeviceList.remove(remoteDevice);
                }

                // 使其變速執行。 HTC部分藍芽機型配對時,強制需要一點延遲差異行走。
                BluetoothUtil.deviceDelay(THREAD_SLEEP_TIME);
            }

            // 取消註冊廣播接收器
            applicationContext.unregisterReceiver(pairBTDeviceReceiver);

            return pairedRemoteDeviceList;
        } catch (Exception e) {
            // Any exception from a step above aborts the remaining devices and is rethrown as
            // AndroidDeviceBluetoothUtilException with only a message.
            Log.e(TAG, "Pair remote Bluetooth device fail.", e);
            throw new AndroidDeviceBluetoothUtilException(
                    "Pair remote Bluetooth device fail.");
        }
    }

    /**
     * 搜尋週邊 Bluetooth Device.
     */
    public static List<BluetoothDevice> searchRemoteDevices(
            final Context localContext) {
        try {

            // 確認手機藍芽模組是否啟動
            turnOnBlutoothModule();

            // 取消搜尋週邊 Bluetooth Device
            BluetoothUtil.cancelDiscovery();

            // Final so the anonymous receiver can append to it; entries arrive through broadcasts
            // while the receiver is registered.
            final List<BluetoothDevice> remoteDeviceList = new ArrayList<BluetoothDevice>();

            // 接收 Bluetooth device 搜尋網路廣播
            BroadcastReceiver discoverBTDeviceReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // 收到廣播內容的動作
                    String action = intent.getAction();

                    // 找到 bluetooth device
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        BluetoothDevice device = intent
                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        // 只取出尚未和Smart Phone配對(pairing)過的 Bluetooth device
                        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                            // BOND_BONDING and BOND_BONDED are both skipped, so a device in the middle of
                            // bonding is also left out.
                            remoteDeviceList.add(device);
                        }
                    }

                }
            };

            // Android手機藍芽裝置透過廣播器來進行 Bluetooth device 搜尋
            localContext.registerReceiver(discoverBTDeviceReceiver,
                    new IntentFilter(BluetoothDevice.ACTION_FOUND));

            // 開始搜尋藍牙裝置
            BluetoothUtil.startDiscovery();

            // 等待搜尋結束
            while (getBluetoothAdapter().isDiscovering()) {
                btThreadSleep();
            }

            // 取消註冊廣播接收器
            localContext.unregisterReceiver(discoverBTDeviceReceiver);

            // The receiver stays registered until the adapter reports the scan over, so the list
            // holds the devices found during the whole scan.
            return remoteDeviceList;
        } catch (Exception e) {
            Log.e(TAG, "Search remote Bluetooth device fail.", e);
            throw new AndroidDeviceBluetoothUtilException(
                    "Search remote Bluetooth device fail.");
        }
    }

    /**
     * 開始搜尋週邊 BlueTooth Device.
     */
    public static synchronized void startDiscovery() {
        // Does nothing if a scan is already running; otherwise it starts one and, if the adapter
        // accepted it, spins under the class lock, with no timeout, until isDiscovering turns true.
        Log.d(TAG, "start startDiscovery()");

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

        if (bluetoothAdapter.isDiscovering() == false && bluetoothAdapter.startDiscovery()) {

            while (bluetoothAdapter.isDiscovering() == false) {
                // wait
            }
        }

        Log.d(TAG, "end startDiscovery()");
    }

    /**
     * Turn off bluetooth module.
     */
    public static synchronized void turnOffBlutoothModule() {
        Log.d(TAG, "start turnOffBlutoothModule()");

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

        if (bluetoothAdapter.isEnabled() == true && bluetoothAdapter.disable()) {

            // Once the radio accepted the request the spin has no timeout and holds the class lock.
            while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
                // wait
            }

            Log.d(TAG, "Disable Bluetooth");
        }

        Log.d(TAG, "end turnOffBlutoothModule()");
    }

    /**
     * Turn on bluetooth module.
     */
    public static synchronized void turnOnBlutoothModule() {
        Log.d(TAG, "start turnOnBlutoothModule()");

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

        // 查看手機藍芽模組是否啟動 blueTooth adapter
        // 沒有啟動則主動啟動 blueTooth adapter
        if (bluetoothAdapter.isEnabled() == false && bluetoothAdapter.enable()) {

            // Once the radio accepted the request the caller blocks,
            // holding the class lock, until the radio is fully on, which every public operation
            // relies on before scanning or bonding. A refused request returns at once.
            while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                // wait
            }

            Log.d(TAG, "Enable Bluetooth");
        }

        Log.d(TAG, "end turnOnBlutoothModule()");
    }

    /**
     * 取消(un-pair)配對(pairing) Remote Bluetooth Device.
     *
     * @param applicationContext
     * @param pairedRemoteDevice 準備進行取消配對(un-pairing) 的 Remote Device.
     */
    public static void unPairWithRemoteDevice(final Context applicationContext,
                                              final BluetoothDevice pairedRemoteDevice) {
        // Waits for BOND_NONE, so the call returns only once the device is unbonded, and then
        // applies the HTC delay; a refused removeBond on a device still bonded is a failure.
        try {

            // 確認手機藍芽模組是否啟動
            turnOnBlutoothModule();

            // 停止 bluetooth device 搜尋
            BluetoothUtil.cancelDiscovery();

            // 使其與 Bluetooth device 取消配對(pairing)
            if (!BluetoothUtil.removeBond(pairedRemoteDevice)
                    && pairedRemoteDevice.getBondState() != BluetoothDevice.BOND_NONE) {
                throw new AndroidDeviceBluetoothUtilException(
                        "Un-pair remote Bluetooth device fail.");
            }

            while (pairedRemoteDevice.getBondState() != BluetoothDevice.BOND_NONE) {
                // wait
            }

            // 使其變速執行。 HTC部分藍芽機型配對時,強制需要一點延遲差異行走。
            BluetoothUtil.deviceDelay(THREAD_SLEEP_TIME);
        } catch (Exception e) {
            Log.e(TAG, "Un-pair remote Bluetooth device fail.", e);
            throw new AndroidDeviceBluetoothUtilException(
                    "Un-pair remote Bluetooth device fail.");
        }
    }

    /**
     * 取消(un-pair)配對(pairing) Remote Bluetooth Device.
     *
     * @param applicationContext
     * @param pairedRemoteDeviceList 準備進行取消配對(un-pairing) 的 Remote Device list.
     */
    public static void unPairWithRemoteDevices(
            final Context applicationContext,
            final List<BluetoothDevice> pairedRemoteDeviceList) {
        try {

            // 確認手機藍芽模組是否啟動
            turnOnBlutoothModule();

            // 停止 bluetooth device 搜尋
            BluetoothUtil.cancelDiscovery();

            // Devices are unbonded one after another, each fully waited for and followed by the
            // HTC delay; an exception on one device, or a refused removeBond on a device still
            // bonded, skips the rest.
            for (BluetoothDevice pairedRemoteDevice : pairedRemoteDeviceList) {
                // 使其與 Bluetooth device 取消配對(pairing)
                if (!BluetoothUtil.removeBond(pairedRemoteDevice)
                        && pairedRemoteDevice.getBondState() != BluetoothDevice.BOND_NONE) {
                    throw new AndroidDeviceBluetoothUtilException(
                            "Un-pair remote Bluetooth device fail.");
                }

                while (pairedRemoteDevice.getBondState() != BluetoothDevice.BOND_NONE) {
                    // wait
                }

                // 使其變速執行。 HTC部分藍芽機型配對時,強制需要一點延遲差異行走。
                BluetoothUtil.deviceDelay(THREAD_SLEEP_TIME);
            }
        } catch (Exception e) {
            Log.e(TAG, "Un-pair remote Bluetooth device fail.", e);
            throw new AndroidDeviceBluetoothUtilException(
                    "Un-pair remote Bluetooth device fail.");
        }
    }

    // -----------------------------------------------
    // 類別內私用方法
    // -----------------------------------------------

    private static void btThreadSleep() {
        try {
            // Sleeps THREAD_SLEEP_TIME, 2000 ms; an interrupt is logged and the method returns
            // early.
            Thread.sleep(THREAD_SLEEP_TIME);
        } catch (InterruptedException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    private static byte[] convertPinToBytes(String pinCode) {
        // Returns null for a null PIN, for an encoding failure, and for a UTF-8 length outside 1
        // to 16 bytes: four digits give 4 bytes and are kept, while an empty string or 17
        // characters give null.
        byte[] pinBytes = null;

        if (pinCode == null) {
            pinBytes = null;
        } else {
            try {
                pinBytes = pinCode.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                return pinBytes;
            }

            if ((pinBytes.length <= 0) || (pinBytes.length > 16)) {
                pinBytes = null;
            }
        }

        return pinBytes;
    }

    /**
     * 與 Bluetooth device 配對(pairing)
     *
     * @param bluetoothDevice
     */
    private static boolean createBond(BluetoothDevice bluetoothDevice) {
        // getName runs before the try, so a null device throws NullPointerException; every
        // reflective failure, including a null Boolean result, is logged and reported as false.
        Log.d(TAG, "BluetoothDevice Name : " + bluetoothDevice.getName());

        boolean isProcessSuccess = false;

        try {

            // 與 Bluetooth device 配對(pairing)
            Method createBondMethod = BluetoothDevice.class
                    .getMethod("createBond", new Class[]{});
            isProcessSuccess = ((Boolean) createBondMethod.invoke(bluetoothDevice,
                    new Object[0])).booleanValue();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        Log.d(TAG, "createBond(...) Result : " + isProcessSuccess);

        return isProcessSuccess;
    }

    /**
     * 取消與 Bluetooth device 配對(pairing)
     *
     * @param bluetoothDevice
     */
    private static boolean removeBond(BluetoothDevice bluetoothDevice) {
        // Same pattern as createBond: removeBond is called by reflection, and any failure is
        // logged and returned as false.
        Log.d(TAG, "BluetoothDevice Name : " + bluetoothDevice.getName());

        boolean isProcessSuccess = false;

        try {

            Method removeBondMethod = BluetoothDevice.class
                    .getMethod("removeBond", new Class[]{});
            isProcessSuccess = ((Boolean) removeBondMethod.invoke(bluetoothDevice,
                    new Object[0])).booleanValue();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        Log.d(TAG, "removeBond(...) Result : " + isProcessSuccess);

        return isProcessSuccess;
    }

    private static boolean setPin(BluetoothDevice bluetoothDevice,
                                  String pin) {
        Log.d(TAG, "BluetoothDevice Name : " + bluetoothDevice.getName());

        boolean isProcessSuccess = false;

        try {

            // The PIN passes through convertPinToBytes first, so an out-of-range PIN reaches the
            // platform setPin as a null array; any exception yields false.
            Method setPinMethod = BluetoothDevice.class.getMethod("setPin",
                    new Class[]{byte[].class});
            isProcessSuccess = ((Boolean) setPinMethod.invoke(bluetoothDevice,
                    new Object[]{BluetoothUtil.convertPinToBytes(pin)}))
                    .booleanValue();

            Log.d(TAG, "BluetoothDevice.setPin(...) is called");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        Log.d(TAG, "setPin(...) Result : " + isProcessSuccess);

        return isProcessSuccess;
    }

}
