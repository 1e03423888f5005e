/*
 * Bridges Android BLE callbacks to the library's blocking send/receive model. GATT callbacks
 * arrive on a Bluetooth thread and append bytes to mRxBuffer, while receive blocks the calling
 * thread on that same list, used as a monitor, until enough bytes come or the receive timeout
 * passes. The list's lock also guards mCommandSent and mNotifyFired, so clearing the buffer in
 * send never interleaves with the first-unsolicited check in onData. The calls are expected in
 * this order: updatePairedList, LeListen, LeConnect on the found device, LeConnected once the
 * listener hears the descriptor write, then send/receive pairs, and LeDisconnect to tear down.
 */
package com.velveria.pclinklibrary.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velveria.pclinklibrary.meter.service.MeterCmdService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * A meter over Bluetooth LE.
 * <p>
 * LeListen scans for the paired meters' addresses and reports state 6 when one is seen; LeConnect connects to it,
 * discovers the meter service and enables notifications on its characteristic; the listener is told when that is done
 * and answers with LeConnected. Commands are written to the characteristic and the meter's replies come back as
 * notifications into a receive buffer (a KNV scale's pushed data goes to mKNVData). The first data the meter sends
 * before any command is handed to the listener's onCharacteristicChanged_Notify, once per connection.
 * </p>
 * State changes go to the handler as what=1, arg1=state.
 */
public class AndroidBluetoothConnection extends AbstractConnection {
    private static final String TAG = "AndroidBluetoothConnection";

    /**
     * 16-bit UUIDs fff0 and fff1 on the Bluetooth base UUID. 2902 is the standard Client
     * Characteristic Configuration descriptor, written to switch notifications on at the meter.
     */
    public static final UUID METER_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID METER_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String PAIRED_METER_ADDR_KEY = "BLE_PAIRED_METER_ADDR_";
    /**
     * In milliseconds: 10 seconds after LeConnect, onConnectionTimeout fires unless the state has
     * reached STATE_CONNECTED.
     */
    public static final int CONNECT_TIMEOUT = 10000;

    // Constants that indicate the current connection state (arg1 of the handler message)
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    /**
     * Reported by the scan callback only. It is not a connection, so the caller still has to call
     * LeConnect.
     */
    public static final int STATE_PAIRED_METER_FOUND = 6;

    /**
     * Static, so getBluetoothGatt sees the last GATT connected by any instance. Each instance
     * clears it only when it still holds that instance's own GATT.
     */
    private static BluetoothGatt sBluetoothGatt;

    private final Handler mHandler;
    private int mState = STATE_NONE;
    private final List<String> mPairedAddresses = new ArrayList<String>();
    private String mConnectedDeviceName;
    private String mConnectedDeviceAddress;
    private LeConnectedListener mLeConnectedListener;
    private BluetoothLeScanner mScanner;
    /**
     * The live GATT. The disconnect callback compares against it to ignore GATTs already given up.
     */
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    private Handler mTimeoutHandler;

    /**
     * Received values as unsigned 0..255. The list also serves as the monitor for the wait and
     * notify calls between onData and receive.
     */
    private final List<Integer> mRxBuffer = new ArrayList<Integer>();
    /**
     * Set by send, reset by LeConnect. While it is false, the first notification counts as
     * unsolicited.
     */
    private boolean mCommandSent;
    private boolean mNotifyFired;

    public interface LeConnectedListener {
        void onConnectionStateChange_Disconnect(BluetoothGatt gatt, int status, int newState);

        void onDescriptorWrite_Complete(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

        void onCharacteristicChanged_Notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onConnectionTimeout();
    }

    public AndroidBluetoothConnection() {
        this(null);
    }

    public AndroidBluetoothConnection(Handler handler) {
        mHandler = handler;
        // Settings kept by AbstractConnection. Of these, only the 5000 ms receive timeout is read
        // in this class, by waitForBytes.
        setTxOneByteDelayInMillis(50);
        setTxCommandDelayInMillis(100);
        setRxTimeoutInMillis(5000);
        setRetryTimes(3);
        // Synchronized because onData adds to it from the Bluetooth thread while other threads
        // read it.
        mKNVData = Collections.synchronizedList(new ArrayList<Byte>());
    }

    public static BluetoothGatt getBluetoothGatt() {
        return sBluetoothGatt;
    }

    public String getConnectedDeviceName() {
        return mConnectedDeviceName;
    }

    public String getConnectedDeviceAddress() {
        return mConnectedDeviceAddress;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Synchronized together with getState, so callback threads and callers see one consistent
     * state. With the no-argument constructor the handler is null, and state changes are only
     * kept, not posted.
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        if (mHandler != null) {
            mHandler.obtainMessage(1, state, -1).sendToTarget();
        }
    }

    /** The addresses to listen for, under the keys BLE_PAIRED_METER_ADDR_0 .. count-1. */
    public void updatePairedList(HashMap<String, String> pairedList, int count) {
        // The list is cleared and refilled under its lock, so a scan result arriving meanwhile
        // sees a whole list. For example, with count 2, key _0 set to a lower-case address and key
        // _1 missing, the list ends up holding that one address in upper case, matching the
        // upper-cased scan address.
        synchronized (mPairedAddresses) {
            mPairedAddresses.clear();
            for (int i = 0; i < count; i++) {
                String address = pairedList.get(PAIRED_METER_ADDR_KEY + i);
                if (address != null && address.length() > 0) {
                    mPairedAddresses.add(address.toUpperCase());
                }
            }
        }
    }

    public void setLeConnectedListener(LeConnectedListener listener) {
        mLeConnectedListener = listener;
    }

    private boolean isKNVDevice() {
        // For these names, notifications go to mKNVData instead of mRxBuffer, so receive never
        // sees them.
        return mConnectedDeviceName != null && (mConnectedDeviceName.equalsIgnoreCase("knv v125")
                || mConnectedDeviceName.equalsIgnoreCase("diamond balance"));
    }

    // ---------------------------------------------------------------- listen, connect, disconnect

    /** Scans for the paired meters; when one is seen the scan stops and state 6 is reported. */
    public void LeListen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on a device without Bluetooth. The scanner can be null when
        // Bluetooth is off.
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.e(TAG, "Bluetooth LE scanner not available");
            return;
        }
        mScanner = scanner;
        setState(STATE_LISTEN);
        // Scans without filters; each result is checked against the paired list in the callback.
        scanner.startScan(mScanCallback);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            boolean paired;
            synchronized (mPairedAddresses) {
                paired = mPairedAddresses.contains(device.getAddress().toUpperCase());
            }
            // The state check drops any further match once one has moved the state off
            // STATE_LISTEN. This covers, for example, a device reported twice before stopScan
            // takes effect.
            if (!paired || getState() != STATE_LISTEN) {
                return;
            }
            stopScan();
            mConnectedDeviceAddress = device.getAddress();
            mConnectedDeviceName = device.getName();
            setState(STATE_PAIRED_METER_FOUND);
        }
    };

    private void stopScan() {
        // Cleared before stopping, so a second stopScan call does nothing.
        BluetoothLeScanner scanner = mScanner;
        mScanner = null;
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    public void LeConnect(Context context, BluetoothDevice device) {
        stopScan();
        mConnectedDeviceAddress = device.getAddress();
        mConnectedDeviceName = device.getName();
        // Reset under the buffer lock, so the first data of this new connection is again reported
        // as unsolicited.
        synchronized (mRxBuffer) {
            mRxBuffer.clear();
            mCommandSent = false;
            mNotifyFired = false;
        }
        mKNVData.clear();
        setState(STATE_CONNECTING);

        mTimeoutHandler = new Handler(Looper.getMainLooper());
        // The timeout runnable runs on the main thread.
        mTimeoutHandler.postDelayed(mTimeoutRunnable, CONNECT_TIMEOUT);

        // autoConnect false asks for a direct connection.
        BluetoothGatt gatt = device.connectGatt(context, false, mGattCallback);
        // Only stored when no GATT is held. The connected callback later sets mGatt to the GATT
        // that actually connected.
        if (mGatt == null) {
            mGatt = gatt;
        }
    }

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Only STATE_CONNECTED suppresses it, and that state comes only from LeConnected. A
            // link that discovers services but is never confirmed within 10 s still times out.
            if (getState() != STATE_CONNECTED) {
                LeConnectedListener listener = mLeConnectedListener;
                if (listener != null) {
                    listener.onConnectionTimeout();
                }
            }
        }
    };

    private void cancelTimeout() {
        Handler handler = mTimeoutHandler;
        if (handler != null) {
            handler.removeCallbacks(mTimeoutRunnable);
        }
    }

    /** Called once the meter's notifications are on: the connection is ready for commands. */
    public void LeConnected(BluetoothDevice device) {
        // Cancelled first, so the timeout cannot fire after the connection is confirmed.
        cancelTimeout();
        mConnectedDeviceAddress = device.getAddress();
        setState(STATE_CONNECTED);
    }

    public void LeDisconnect() {
        stopScan();
        cancelTimeout();
        // Fields are cleared before disconnecting, so the later disconnect callback for this GATT
        // finds gatt != mGatt and returns without notifying the listener.
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mCharacteristic = null;
        if (sBluetoothGatt == gatt) {
            sBluetoothGatt = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        synchronized (mRxBuffer) {
            mRxBuffer.clear();
            // A waiting receive wakes, finds the buffer too short, and waits again until its own
            // deadline.
            mRxBuffer.notifyAll();
        }
        setState(STATE_NONE);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A CONNECTED report with a failure status falls into neither branch and is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                mGatt = gatt;
                sBluetoothGatt = gatt;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (gatt != mGatt) {
                    return; // already given up by LeDisconnect
                }
                mGatt = null;
                mCharacteristic = null;
                if (sBluetoothGatt == gatt) {
                    sBluetoothGatt = null;
                }
                // Closing releases the GATT client. Both references were cleared first, so nothing
                // uses it afterwards.
                gatt.close();
                setState(STATE_NONE);
                LeConnectedListener listener = mLeConnectedListener;
                if (listener != null) {
                    listener.onConnectionStateChange_Disconnect(gatt, status, newState);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(METER_SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(METER_CHARACTERISTIC_UUID);
            // Without the service or characteristic the link stays open with mCharacteristic null.
            // send then only logs, and the connect timeout fires later.
            if (characteristic == null) {
                Log.e(TAG, "meter service not found on " + gatt.getDevice().getAddress());
                return;
            }
            mCharacteristic = characteristic;
            // Enabling notifications locally is not enough; the descriptor write turns them on at
            // the meter too.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
            // Without the descriptor, no write happens, so onDescriptorWrite never comes and the
            // listener is never told the connection is ready.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The status is passed through unchecked; the listener decides whether to call
            // LeConnected.
            LeConnectedListener listener = mLeConnectedListener;
            if (listener != null) {
                listener.onDescriptorWrite_Complete(gatt, descriptor, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The two-argument form reads the value from the characteristic; the three-argument
            // form is given it. Both feed onData.
            onData(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onData(gatt, characteristic, value);
        }
    };

    private void onData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null) {
            return;
        }
        boolean firstUnsolicited;
        synchronized (mRxBuffer) {
            // KNV data is only collected. There is no notifyAll because no receive waits on
            // mKNVData.
            if (isKNVDevice()) {
                for (byte b : value) {
                    mKNVData.add(b);
                }
            } else {
                for (byte b : value) {
                    // Masked to unsigned, so byte -1 (0xFF) is stored as 255.
                    mRxBuffer.add(b & 0xFF);
                }
                mRxBuffer.notifyAll();
            }
            // True only for the first notification after LeConnect that arrives before any send.
            // Later notifications, or any after a send, leave it false.
            firstUnsolicited = !mNotifyFired && !mCommandSent;
            if (firstUnsolicited) {
                mNotifyFired = true;
            }
        }
        // Listeners are called after the buffer lock is released, so a slow listener does not hold
        // up a receive on another thread.
        LeConnectedListener listener = mLeConnectedListener;
        if (listener != null) {
            listener.onCharacteristicChanged(gatt, characteristic);
            if (firstUnsolicited) {
                listener.onCharacteristicChanged_Notify(gatt, characteristic);
            }
        }
    }

    // ---------------------------------------------------------------- send and receive

    /** Writes a command to the meter; what the meter sent before it is dropped. */
    @Override
    public void send(int[] txCmd) {
        // Read once, so a concurrent disconnect cannot null them between the check and the write.
        BluetoothGatt gatt = mGatt;
        BluetoothGattCharacteristic characteristic = mCharacteristic;
        synchronized (mRxBuffer) {
            // Cleared before the write, so only bytes arriving after this command are read as its
            // reply. mCommandSent is set even if the write is then skipped.
            mRxBuffer.clear();
            mCommandSent = true;
        }
        if (gatt == null || characteristic == null) {
            Log.e(TAG, "not connected, cannot send " + MeterCmdService.convertToHexString(txCmd));
            return;
        }
        Log.i(TAG, "Send txCmd: " + MeterCmdService.convertToHexString(txCmd));
        characteristic.setValue(MeterCmdService.intArrayToByteArray(txCmd));
        gatt.writeCharacteristic(characteristic);
    }

    /** Waits up to the receive timeout for rxCmdLength values; null when they do not come. */
    @Override
    public int[] receive(int rxCmdLength) {
        // wait releases the monitor, so onData can still add bytes while this call holds the lock.
        synchronized (mRxBuffer) {
            if (!waitForBytes(rxCmdLength)) {
                return null;
            }
            // Takes exactly rxCmdLength values. Any extra bytes stay at the front of the buffer
            // for the next receive.
            return takeBytes(rxCmdLength);
        }
    }

    @Override
    public int[] receive2(int rxCmdLength) {
        return receive(rxCmdLength);
    }

    /** Waits up to the receive timeout for rxCmdLength values and returns what came (null when nothing did). */
    public int[] receiveUtilLength(int rxCmdLength) {
        synchronized (mRxBuffer) {
            // The wait's result is ignored, and whatever arrived is returned. For example, asked
            // for 8 with 5 arrived by the timeout, it returns those 5; with none it returns null.
            waitForBytes(rxCmdLength);
            if (mRxBuffer.isEmpty()) {
                return null;
            }
            return takeBytes(Math.min(rxCmdLength, mRxBuffer.size()));
        }
    }

    // call with mRxBuffer held
    private boolean waitForBytes(int length) {
        // A fixed deadline means each wake-up, whether spurious or for too few bytes, only waits
        // out the rest. For example, with a 5000 ms timeout, a wake at 1200 ms with 3 of 8 bytes
        // waits 3800 ms more.
        long deadline = System.currentTimeMillis() + getRxTimeoutInMillis();
        while (mRxBuffer.size() < length) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                mRxBuffer.wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up, the same as a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    // call with mRxBuffer held
    private int[] takeBytes(int length) {
        int[] rxCmd = new int[length];
        for (int i = 0; i < length; i++) {
            // Takes values from the front, in the order they arrived.
            rxCmd[i] = mRxBuffer.remove(0);
        }
        Log.i(TAG, "Receive rxCmd: " + MeterCmdService.convertToHexString(rxCmd));
        return rxCmd;
    }
}
