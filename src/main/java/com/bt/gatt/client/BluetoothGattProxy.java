/*
 * The client's end of IBluetoothGatt, handed out by BluetoothGattStub.asInterface: each call
 * becomes one transaction on the service's binder, its arguments written in the order
 * BluetoothGattStub.onTransact reads them (a nullable ParcelUuid as a presence int, then the
 * uuid; a boolean as an int). Only code 1 carries a result after the exception header.
 */
package com.bt.gatt.client;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;

/**
 * Holds only the remote binder and keeps no state between calls; each method builds its own Parcel
 * and hands it to call or send.
 */
class BluetoothGattProxy implements IBluetoothGatt {
    /**
     * Written as the interface token ahead of every call's arguments, so it must equal the
     * descriptor the service side expects.
     */
    private static final String DESCRIPTOR = "com.broadcom.bt.gatt.IBluetoothGatt";
    private final IBinder remote;

    BluetoothGattProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Starts most calls: the token, then clientIf as a single byte, which the reading side must
     * take as a byte.
     */
    private static Parcel begin(byte clientIf) {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(DESCRIPTOR);
        p.writeByte(clientIf);
        return p;
    }

    /**
     * Adds the device address as a string after clientIf; a null address is written as a null
     * string.
     */
    private static Parcel begin(byte clientIf, String address) {
        Parcel p = begin(clientIf);
        p.writeString(address);
        return p;
    }

    /**
     * writeToParcel with flag 0 writes the uuid itself after the marker; a null uuid writes only
     * the 0.
     */
    private static void writeUuid(Parcel p, ParcelUuid uuid) {
        if (uuid != null) {
            p.writeInt(1);
            uuid.writeToParcel(p, 0);
        } else {
            p.writeInt(0);
        }
    }

    /** clientIf, address, serverIf, service instance and uuid, characteristic instance and uuid: codes 11 to 15 and 31. */
    private static Parcel beginAttribute(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid,
                                         int characteristicInstance, ParcelUuid characteristicUuid) {
        // Each of the six callers appends its trailing fields after this prefix, so reordering
        // here changes the layout of all six calls at once.
        Parcel p = begin(clientIf, address);
        p.writeInt(serverIf);
        p.writeInt(serviceInstance);
        writeUuid(p, serviceUuid);
        p.writeInt(characteristicInstance);
        writeUuid(p, characteristicUuid);
        return p;
    }

    /** Sends the transaction and returns the reply after its exception header; the caller recycles it. */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make this a two-way call that blocks until the service has written its
            // reply.
            remote.transact(code, data, reply, 0);
            // Throws again the exception the service wrote into the reply header, if any; the
            // catch below then recycles the reply.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void send(int code, Parcel data) throws RemoteException {
        // For calls with no result, the reply is recycled as soon as its exception header has been
        // checked.
        call(code, data).recycle();
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices(int[] states) throws RemoteException {
        // There is no clientIf here, so the token is written by hand instead of through begin.
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(DESCRIPTOR);
        p.writeIntArray(states);
        Parcel reply = call(1, p);
        try {
            // Reads the device list with BluetoothDevice.CREATOR; a null list written by the
            // service comes back as null.
            return reply.createTypedArrayList(BluetoothDevice.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setScanEnabled(byte clientIf, boolean enabled) throws RemoteException {
        Parcel p = begin(clientIf);
        p.writeInt(enabled ? 1 : 0);
        send(2, p);
    }

    @Override
    public void startScanWithUuids(byte clientIf, boolean enabled, ParcelUuid[] uuids) throws RemoteException {
        Parcel p = begin(clientIf);
        p.writeInt(enabled ? 1 : 0);
        // writeTypedArray writes the length and then each uuid, or -1 alone for a null array.
        p.writeTypedArray(uuids, 0);
        send(3, p);
    }

    @Override
    public void setMtuRequest(byte clientIf, boolean enabled) throws RemoteException {
        Parcel p = begin(clientIf);
        p.writeInt(enabled ? 1 : 0);
        send(4, p);
    }

    @Override
    public void registerServer(ParcelUuid appUuid, GattCallback callback) throws RemoteException {
        // Registration carries no clientIf: the app uuid and the callback's binder follow the
        // token, and a null callback sends a null binder.
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(DESCRIPTOR);
        writeUuid(p, appUuid);
        p.writeStrongBinder(callback != null ? callback.asBinder() : null);
        send(5, p);
    }

    @Override
    public void unregisterClient(byte clientIf) throws RemoteException {
        // Sends nothing beyond the token and clientIf, as do codes 20, 27 and 29.
        send(6, begin(clientIf));
    }

    @Override
    public void setConnectable(byte clientIf, String address, boolean enabled) throws RemoteException {
        Parcel p = begin(clientIf, address);
        p.writeInt(enabled ? 1 : 0);
        send(7, p);
    }

    @Override
    public void registerClient(byte clientIf, String address) throws RemoteException {
        // Codes 8, 9, 10, 16, 18 and 22 all send just the token, clientIf and address.
        send(8, begin(clientIf, address));
    }

    @Override
    public void unregisterScanner(byte clientIf, String address) throws RemoteException {
        send(9, begin(clientIf, address));
    }

    @Override
    public void connect(byte clientIf, String address) throws RemoteException {
        send(10, begin(clientIf, address));
    }

    @Override
    public void addService(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid,
                           int characteristicInstance, ParcelUuid characteristicUuid, byte permissions) throws RemoteException {
        Parcel p = beginAttribute(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid);
        p.writeByte(permissions);
        send(11, p);
    }

    @Override
    public void addCharacteristic(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid,
                                  int characteristicInstance, ParcelUuid characteristicUuid, int attrHandle, byte permissions,
                                  byte[] data) throws RemoteException {
        Parcel p = beginAttribute(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid);
        // attrHandle and permissions precede the value bytes; code 14 puts a descriptor uuid ahead
        // of the same three.
        p.writeInt(attrHandle);
        p.writeByte(permissions);
        // A null array is sent as length -1 with no bytes, so the reader can tell it from an empty
        // one.
        p.writeByteArray(data);
        send(12, p);
    }

    @Override
    public void addDescriptor(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid,
                              int characteristicInstance, ParcelUuid characteristicUuid, ParcelUuid descriptorUuid,
                              byte permissions) throws RemoteException {
        Parcel p = beginAttribute(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid);
        // descriptorUuid uses the same presence marker, placed after the characteristic uuid and
        // before permissions.
        writeUuid(p, descriptorUuid);
        p.writeByte(permissions);
        send(13, p);
    }

    @Override
    public void addIncludedService(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid,
                                   int characteristicInstance, ParcelUuid characteristicUuid, ParcelUuid descriptorUuid,
                                   int attrHandle, byte permissions, byte[] value) throws RemoteException {
        Parcel p = beginAttribute(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid);
        writeUuid(p, descriptorUuid);
        p.writeInt(attrHandle);
        p.writeByte(permissions);
        p.writeByteArray(value);
        send(14, p);
    }

    @Override
    public void addCharacteristicWithPermission(byte clientIf, String address, int serverIf, int serviceInstance,
                                                ParcelUuid serviceUuid, int characteristicInstance,
                                                ParcelUuid characteristicUuid, boolean enabled) throws RemoteException {
        Parcel p = beginAttribute(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid);
        p.writeInt(enabled ? 1 : 0);
        send(15, p);
    }

    @Override
    public void discoverServices(byte clientIf, String address) throws RemoteException {
        send(16, begin(clientIf, address));
    }

    @Override
    public void setPreferredPhy(byte clientIf, String address, boolean enabled) throws RemoteException {
        Parcel p = begin(clientIf, address);
        p.writeInt(enabled ? 1 : 0);
        send(17, p);
    }

    @Override
    public void beginReliableWrite(byte clientIf, String address) throws RemoteException {
        send(18, begin(clientIf, address));
    }

    @Override
    public void registerScanCallback(ParcelUuid appUuid, GattServerCallback callback) throws RemoteException {
        // Mirrors registerServer field for field but goes out as code 19 with a GattServerCallback
        // binder.
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(DESCRIPTOR);
        writeUuid(p, appUuid);
        p.writeStrongBinder(callback != null ? callback.asBinder() : null);
        send(19, p);
    }

    @Override
    public void flushPending(byte clientIf) throws RemoteException {
        send(20, begin(clientIf));
    }

    @Override
    public void disconnect(byte clientIf, String address, boolean enabled) throws RemoteException {
        Parcel p = begin(clientIf, address);
        p.writeInt(enabled ? 1 : 0);
        send(21, p);
    }

    @Override
    public void endReliableWrite(byte clientIf, String address) throws RemoteException {
        send(22, begin(clientIf, address));
    }

    @Override
    public void startMultiAdvertising(byte clientIf, int serviceType, int instanceId, int handleCount, ParcelUuid uuid)
            throws RemoteException {
        // The order is serviceType, instanceId, handleCount, then the uuid; the stop and remove
        // calls use the same order without handleCount.
        Parcel p = begin(clientIf);
        p.writeInt(serviceType);
        p.writeInt(instanceId);
        p.writeInt(handleCount);
        writeUuid(p, uuid);
        send(23, p);
    }

    @Override
    public void stopMultiAdvertising(byte clientIf, int serviceType, int instanceId, ParcelUuid uuid) throws RemoteException {
        Parcel p = begin(clientIf);
        p.writeInt(serviceType);
        p.writeInt(instanceId);
        writeUuid(p, uuid);
        send(24, p);
    }

    @Override
    public void writeCharacteristic(byte clientIf, ParcelUuid uuid, int instanceId, int writeType) throws RemoteException {
        Parcel p = begin(clientIf);
        // Unlike the advertising calls, the uuid comes before instanceId here and in
        // readCharacteristic.
        writeUuid(p, uuid);
        p.writeInt(instanceId);
        p.writeInt(writeType);
        send(25, p);
    }

    @Override
    public void readCharacteristic(byte clientIf, ParcelUuid uuid, int instanceId) throws RemoteException {
        Parcel p = begin(clientIf);
        writeUuid(p, uuid);
        p.writeInt(instanceId);
        send(26, p);
    }

    @Override
    public void stopScan(byte clientIf) throws RemoteException {
        send(27, begin(clientIf));
    }

    @Override
    public void removeService(byte clientIf, int serviceType, int instanceId, ParcelUuid uuid) throws RemoteException {
        Parcel p = begin(clientIf);
        p.writeInt(serviceType);
        p.writeInt(instanceId);
        writeUuid(p, uuid);
        send(28, p);
    }

    @Override
    public void readRemoteRssi(byte clientIf) throws RemoteException {
        send(29, begin(clientIf));
    }

    @Override
    public void startScan(byte clientIf, String address, int serverIf, int handle, int offset, byte[] data) throws RemoteException {
        // After the address come serverIf, handle and offset as ints, and then the byte array.
        Parcel p = begin(clientIf, address);
        p.writeInt(serverIf);
        p.writeInt(handle);
        p.writeInt(offset);
        p.writeByteArray(data);
        send(30, p);
    }

    @Override
    public void sendResponseWithData(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid,
                                     int characteristicInstance, ParcelUuid characteristicUuid, boolean enabled, byte[] data)
            throws RemoteException {
        // The boolean goes between the attribute prefix and the data bytes, as in code 15 but with
        // a byte array after it.
        Parcel p = beginAttribute(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid);
        p.writeInt(enabled ? 1 : 0);
        p.writeByteArray(data);
        send(31, p);
    }
}
