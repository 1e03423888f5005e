/*
 * Tests HealthProfileProxy under Robolectric against a fake GATT service bound in-process. The
 * fake service announces one service through the client callback, echoes a read request into
 * readArgs and answers with a notify callback. The test checks that the proxy builds the service,
 * characteristic and descriptor objects from those callbacks and forwards a characteristic read
 * with the right identifiers.
 */
package com.bluetooth.gatt.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HealthProfileProxyTest {
    /**
     * This address is used both for the connected-device list and for the expected fields of
     * readArgs.
     */
    static final String ADDR = "00:11:22:33:44:55";
    static final ParcelUuid SVC = ParcelUuid.fromString("00001808-0000-1000-8000-00805f9b34fb");
    static final ParcelUuid CHR = ParcelUuid.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    /**
     * These are 16-bit UUIDs on the Bluetooth base UUID. The test only needs CHR and CCC to differ
     * so that the descriptor lookup can be told apart from the characteristic.
     */
    static final ParcelUuid CCC = ParcelUuid.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A GATT service with one meter: answers discovery and reads through the client callback. */
    static class Service extends BluetoothGattStub {
        /**
         * discoverServices and sendResponse dereference this field, so registerClientCallback must
         * run before either of them.
         */
        IGattClientCallback client;
        String readArgs;

        public IBinder asBinder() { return this; }
        public void registerClientCallback(ParcelUuid appUuid, IGattClientCallback cb) throws RemoteException {
            client = cb;
            // The status byte 5 is the value the test later expects as the first field of
            // readArgs.
            cb.onClientStatus((byte) 5, (byte) 0);
        }
        public void discoverServices(byte ifId, String address) throws RemoteException {
            client.onClientServiceChange(address, 0, 1, SVC);
            // The same CHR UUID is announced as instance 2 here and as instance 3 below. The read
            // is expected to use instance 2, the first one announced.
            client.onClientMtu(address, 0, 1, SVC, 2, CHR, 0x30);
            client.onClientPhy(address, 0, 1, SVC, 2, CHR, CCC);
            client.onClientMtu(address, 0, 1, SVC, 3, CHR, 0x10); // a second one with the same uuid
            // onClientRead is called at the end of discovery, after every service, characteristic
            // and descriptor callback has been sent.
            client.onClientRead(address, 0);
        }
        public void sendResponse(byte ifId, String address, int type, int inst, ParcelUuid svc, int charInst, ParcelUuid chr, byte auth) throws RemoteException {
            // The auth byte is left out, so the assertion covers only the identifying fields.
            readArgs = ifId + " " + address + " " + type + " " + inst + " " + svc + " " + charInst + " " + chr;
            // The reply reuses the request's identifiers, so the proxy can match the bytes to the
            // characteristic being read.
            client.onClientNotifyBytes(address, 0, type, inst, svc, charInst, chr, new byte[]{7, 8});
        }
        public List getConnectedDevices(int[] states) {
            // Only the first requested state is looked at; a request for STATE_CONNECTED returns
            // the single device at ADDR.
            return states[0] == BluetoothProfile.STATE_CONNECTED
                    ? Collections.singletonList(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR)) : Collections.emptyList();
        }
        public boolean setEnabledForUuids(byte a, boolean b, ParcelUuid[] c) { return false; }
        public boolean setEnabled(byte a, boolean b) { return false; }
        public void setScanMode(byte a, boolean b) {}
        public void registerClient(byte a) {}
        public void setAutoConnect(byte a, String b, boolean c) {}
        public void connectAddress(byte a, String b) {}
        public void disconnectAddress(byte a, String b) {}
        public void cancelConnect(byte a, String b) {}
        public void sendResponseWithValue(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, int h, byte i, byte[] j) {}
        public void sendResponseWithUuids(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, ParcelUuid h, byte i) {}
        public void sendResponseFull(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, ParcelUuid h, int i, byte j, byte[] k) {}
        public void startAdvertising(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, boolean h) {}
        public void startAdvertisingData(byte a, String b, int c, int d, ParcelUuid e, int f, ParcelUuid g, boolean h, byte[] i) {}
        public void disconnectAll() {}
        public void removeBond(byte a, String b) {}
        public void setPriority(byte a, String b, boolean c) {}
        public void readRemoteRssi(byte a, String b) {}
        public void stopScan(byte a) {}
        public void registerServerCallback(ParcelUuid a, IGattServerCallback b) {}
        public void unregisterClient(byte a) {}
        public void setMtuRequest(byte a, String b, boolean c) {}
        public void startServer(byte a, int b, int c, int d, ParcelUuid e) {}
        public void startScan(byte a) {}
        public void addService(byte a, int b, int c, ParcelUuid d) {}
        public void connectDeviceWithOptions(byte a, ParcelUuid b, int c, int d) {}
        public void stopServer(byte a, int b, int c, ParcelUuid d) {}
        public void sendNotification(byte a, String b, int c, int d, int e, byte[] f) {}
        public void sendRawPacket(int a, int b, int c, byte d, byte[] e) {}
        public void connectDevice(byte a, ParcelUuid b, int c) {}
    }

    @Test
    public void clientDiscoversAndReadsThroughTheBoundService() {
        Application app = RuntimeEnvironment.getApplication();
        Service service = new Service();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "vendor.gatt";
        info.serviceInfo.name = "vendor.gatt.GattService";
        // The PackageManager is taught to resolve GattProfileProxy.ACTION to the component that
        // the next line binds.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(GattProfileProxy.ACTION), info);
        // Binding to that component hands back the fake Service as the IBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("vendor.gatt", "vendor.gatt.GattService"), service);

        // One-element arrays let the anonymous callbacks store results that the test reads
        // afterwards.
        final HealthProfileProxy[] proxy = new HealthProfileProxy[1];
        assertTrue(ProfileProxyFactory.requestProfileProxy(app, new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile p) { proxy[0] = (HealthProfileProxy) p; }
            public void onServiceDisconnected(int profile) {}
        }, 7));
        // Running the main looper delivers the bind result, and with it onServiceConnected, before
        // proxy[0] is used.
        shadowOf(Looper.getMainLooper()).idle();

        final byte[][] read = new byte[1][];
        proxy[0].registerApp(new GattCallbackAdapter() {
            public void onCharacteristicRead(GattCharacteristic c, int status) { read[0] = c.getValue(); }
        });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
        // CONNECTED comes from the fake getConnectedDevices returning the device at ADDR.
        assertEquals(BluetoothProfile.STATE_CONNECTED, proxy[0].getConnectionState(device));
        assertTrue(proxy[0].discoverServices(device));

        GattService s = proxy[0].getServices(device).get(0);
        GattCharacteristic c = s.getCharacteristic(CHR.getUuid());
        assertEquals(CCC.getUuid(), c.getDescriptor(CCC.getUuid()).getUuid());
        // Looking up instance 3 must return the second characteristic with the same UUID, not the
        // first.
        assertEquals(3, s.getCharacteristicByInstance(CHR.getUuid(), 3).getInstanceId());
        assertTrue(proxy[0].readCharacteristic(c));
        // The expected fields are ifId 5 from registration, type 0, service instance 1,
        // characteristic instance 2, plus the address and UUIDs.
        assertEquals("5 " + ADDR + " 0 1 " + SVC + " 2 " + CHR, service.readArgs);
        // The bytes from onClientNotifyBytes must reach onCharacteristicRead through the
        // registered adapter.
        assertArrayEquals(new byte[]{7, 8}, read[0]);
    }
}
