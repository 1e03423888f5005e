package com.bt.gatt.client;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.ParcelUuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothGattProxyTest {

    static class Service extends BluetoothGattStub {
        String args;

        public IBinder asBinder() { return this; }
        public List<BluetoothDevice> getConnectedDevices(int[] states) {
            args = Arrays.toString(states);
            return Collections.singletonList(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        }
        public void writeCharacteristic(byte clientIf, ParcelUuid uuid, int instanceId, int writeType) {
            args = clientIf + " " + uuid + " " + instanceId + " " + writeType;
        }
        public void readRemoteRssi(byte a) {}
        public void readCharacteristic(byte a, ParcelUuid b, int c) {}
        public void beginReliableWrite(byte a, String b) {}
        public void endReliableWrite(byte a, String b) {}
        public void flushPending(byte a) {}
        public void registerServer(ParcelUuid a, GattCallback b) {}
        public void registerClient(byte a, String b) {}
        public void registerScanCallback(ParcelUuid a, GattServerCallback b) {}
        public void addIncludedService(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, ParcelUuid h, int i, byte j, byte[] k) {}
        public void addCharacteristic(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, int h, byte i, byte[] j) {}
        public void addDescriptor(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, ParcelUuid h, byte i) {}
        public void addService(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, byte h) {}
        public void unregisterClient(byte a) {}
        public void setPreferredPhy(byte a, String b, boolean c) {}
        public void setConnectable(byte a, String b, boolean c) {}
        public void setMtuRequest(byte a, boolean b) {}
        public void discoverServices(byte a, String b) {}
        public void disconnect(byte a, String b, boolean c) {}
        public void sendResponseWithData(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, boolean h, byte[] i) {}
        public void addCharacteristicWithPermission(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, boolean h) {}
        public void startScan(byte a, String b, int c, int d, int e, byte[] f) {}
        public void setScanEnabled(byte a, boolean b) {}
        public void startScanWithUuids(byte a, boolean b, ParcelUuid[] c) {}
        public void stopScan(byte a) {}
        public void unregisterScanner(byte a, String b) {}
        public void connect(byte a, String b) {}
        public void stopMultiAdvertising(byte a, int b, int c, ParcelUuid d) {}
        public void startMultiAdvertising(byte a, int b, int c, int d, ParcelUuid e) {}
        public void removeService(byte a, int b, int c, ParcelUuid d) {}
    }

    @Test
    public void transactionsReachTheServiceAndTheReplyComesBack() throws Exception {
        Service service = new Service();
        IBluetoothGatt gatt = BluetoothGattStub.asInterface(service);

        List<BluetoothDevice> devices = gatt.getConnectedDevices(new int[]{2, 1});
        assertEquals("[2, 1]", service.args);
        assertEquals("00:11:22:33:44:55", devices.get(0).getAddress());

        ParcelUuid uuid = ParcelUuid.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
        gatt.writeCharacteristic((byte) 4, uuid, 3, 2);
        assertEquals("4 " + uuid + " 3 2", service.args);
    }
}
