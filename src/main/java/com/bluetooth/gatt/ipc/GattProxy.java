/*
 * The client's end of IBluetoothGatt, handed out by BluetoothGattStub.asInterface: each call
 * becomes one transaction on the service's binder, its arguments written in the order
 * BluetoothGattStub.onTransact reads them (a nullable ParcelUuid as a presence int, then the
 * uuid; a boolean as an int). The reply carries the exception header and, for codes 1 to 3, the
 * result.
 */
package com.bluetooth.gatt.ipc;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;

import static com.bluetooth.gatt.ipc.GattClientCallbackStub.writeUuid;

/**
 * Holds nothing but the service binder. Every method blocks on a transaction with flags 0 and then
 * checks the reply for an exception, even when it returns void.
 */
class GattProxy implements IBluetoothGatt {
    /**
     * The same string GattProfileProxy uses as its bind action, and the token the service's stub
     * enforces on each call.
     */
    private static final String DESCRIPTOR = "com.samsung.android.sdk.bt.gatt.IBluetoothGatt";
    private final IBinder remote;

    GattProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Puts the token first so the service can check it before reading arguments.
     */
    private static Parcel begin() {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(DESCRIPTOR);
        return p;
    }

    /** Sends the transaction and returns the reply after its exception header; the caller recycles it. */
    private Parcel call(int code, Parcel data) throws RemoteException {
        // The reply parcel belongs to the caller on success and is recycled here on failure.
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make this a two-way call: the thread waits until the service's onTransact
            // returns.
            remote.transact(code, data, reply, 0);
            // readException consumes the reply header and rethrows any exception the service wrote
            // there. A result can therefore only be read after this line succeeds.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The argument parcel is recycled on every path, so callers must not use it after
            // call.
            data.recycle();
        }
    }

    private void send(int code, Parcel data) throws RemoteException {
        // For void methods the reply holds only the exception header. It is still read, so
        // service-side failures still reach the caller.
        call(code, data).recycle();
    }

    /**
     * Used by codes 2 and 3, whose reply carries an int after the header; any nonzero value means
     * true.
     */
    private boolean callBoolean(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    /**
     * The head shared by most address-based codes: interface id byte, then address string.
     */
    private static Parcel begin(byte ifId, String address) {
        Parcel p = begin();
        p.writeByte(ifId);
        p.writeString(address);
        return p;
    }

    /** ifId, address, two ints, a uuid, an int and a uuid: the common head of codes 11 to 15 and 31. */
    private static Parcel beginAttribute(byte ifId, String address, int a, int b, ParcelUuid u1, int c, ParcelUuid u2) {
        // Example for sendResponse (code 11): byte appIf, string address, requestId, status,
        // presence int plus charUuid, offset, presence int plus uUUID, then responseNeeded is
        // appended after this head.
        Parcel p = begin(ifId, address);
        p.writeInt(a);
        p.writeInt(b);
        writeUuid(p, u1);
        p.writeInt(c);
        writeUuid(p, u2);
        return p;
    }

    @Override
    public List getConnectedDevices(int[] devices) throws RemoteException {
        Parcel p = begin();
        // writeIntArray writes the length and then the ints; a null array is sent as length -1.
        p.writeIntArray(devices);
        Parcel reply = call(1, p);
        try {
            // Reads an element count followed by each device behind a presence int. A count of -1
            // gives null, not an empty list.
            return reply.createTypedArrayList(BluetoothDevice.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean setEnabled(byte appIf, boolean isEnabled) throws RemoteException {
        Parcel p = begin();
        p.writeByte(appIf);
        // The boolean travels as an int, 1 or 0.
        p.writeInt(isEnabled ? 1 : 0);
        return callBoolean(2, p);
    }

    @Override
    public boolean setEnabledForUuids(byte appIf, boolean isEnabled, ParcelUuid[] profiles) throws RemoteException {
        Parcel p = begin();
        p.writeByte(appIf);
        p.writeInt(isEnabled ? 1 : 0);
        // writeTypedArray writes the length and then each ParcelUuid behind its own presence int,
        // so null entries survive the trip; a null array is sent as -1.
        p.writeTypedArray(profiles, 0);
        return callBoolean(3, p);
    }

    @Override
    public void setScanMode(byte appIf, boolean state) throws RemoteException {
        Parcel p = begin();
        p.writeByte(appIf);
        p.writeInt(state ? 1 : 0);
        send(4, p);
    }

    @Override
    public void registerClientCallback(ParcelUuid appUuid, IGattClientCallback callback) throws RemoteException {
        Parcel p = begin();
        writeUuid(p, appUuid);
        // Passing the callback's binder, usually a GattClientCallbackStub, lets the service reach
        // it later through that stub's asInterface. A null callback sends a null binder.
        p.writeStrongBinder(callback != null ? callback.asBinder() : null);
        send(5, p);
    }

    @Override
    public void registerClient(byte appIf) throws RemoteException {
        Parcel p = begin();
        p.writeByte(appIf);
        send(6, p);
    }

    @Override
    public void setAutoConnect(byte appIf, String address, boolean isAutoConnect) throws RemoteException {
        Parcel p = begin(appIf, address);
        p.writeInt(isAutoConnect ? 1 : 0);
        send(7, p);
    }

    @Override
    public void connectAddress(byte appIf, String address) throws RemoteException {
        // Codes 8, 9, 10, 16, 18 and 22 carry only the id and address head.
        send(8, begin(appIf, address));
    }

    @Override
    public void disconnectAddress(byte appIf, String address) throws RemoteException {
        send(9, begin(appIf, address));
    }

    @Override
    public void cancelConnect(byte appIf, String address) throws RemoteException {
        send(10, begin(appIf, address));
    }

    @Override
    public void sendResponse(byte appIf, String address, int requestId, int status, ParcelUuid charUuid,
                             int offset, ParcelUuid uUUID, byte responseNeeded) throws RemoteException {
        Parcel p = beginAttribute(appIf, address, requestId, status, charUuid, offset, uUUID);
        p.writeByte(responseNeeded);
        send(11, p);
    }

    @Override
    public void sendResponseWithValue(byte appIf, String address, int requestId, int status, ParcelUuid charUuid,
                                      int offset, ParcelUuid uUUID, int type, byte v, byte[] value) throws RemoteException {
        // Code 12 appends an int, a byte and the value array after the shared head.
        Parcel p = beginAttribute(appIf, address, requestId, status, charUuid, offset, uUUID);
        p.writeInt(type);
        p.writeByte(v);
        p.writeByteArray(value);
        send(12, p);
    }

    @Override
    public void sendResponseWithUuids(byte appIf, String address, int requestId, int status, ParcelUuid charUuid,
                                      int offset, ParcelUuid uUUID, ParcelUuid descUUID, byte responseNeeded) throws RemoteException {
        Parcel p = beginAttribute(appIf, address, requestId, status, charUuid, offset, uUUID);
        // Codes 13 and 14 add the descriptor uuid right after the shared head; code 14 then adds
        // an int, a byte and the array.
        writeUuid(p, descUUID);
        p.writeByte(responseNeeded);
        send(13, p);
    }

    @Override
    public void sendResponseFull(byte appIf, String address, int requestId, int status, ParcelUuid charUuid,
                                 int offset, ParcelUuid uUUID, ParcelUuid descUUID,
                                 int aInstanceId, byte v, byte[] value) throws RemoteException {
        Parcel p = beginAttribute(appIf, address, requestId, status, charUuid, offset, uUUID);
        writeUuid(p, descUUID);
        p.writeInt(aInstanceId);
        p.writeByte(v);
        p.writeByteArray(value);
        send(14, p);
    }

    @Override
    public void startAdvertising(byte appIf, String packageName, int result, int timeOut, ParcelUuid charUuid,
                                 int property, ParcelUuid uUUID, boolean responseNeeded) throws RemoteException {
        // Codes 15 and 31 reuse the shared head with packageName in the address slot and result,
        // timeOut and property in the int slots.
        Parcel p = beginAttribute(appIf, packageName, result, timeOut, charUuid, property, uUUID);
        p.writeInt(responseNeeded ? 1 : 0);
        send(15, p);
    }

    @Override
    public void removeBond(byte ifId, String address) throws RemoteException {
        send(16, begin(ifId, address));
    }

    @Override
    public void setPriority(byte ifId, String address, boolean isPriority) throws RemoteException {
        Parcel p = begin(ifId, address);
        p.writeInt(isPriority ? 1 : 0);
        send(17, p);
    }

    @Override
    public void readRemoteRssi(byte ifId, String address) throws RemoteException {
        send(18, begin(ifId, address));
    }

    @Override
    public void registerServerCallback(ParcelUuid uuid, IGattServerCallback callback) throws RemoteException {
        Parcel p = begin();
        writeUuid(p, uuid);
        // Same pattern as code 5, for a server callback binder.
        p.writeStrongBinder(callback != null ? callback.asBinder() : null);
        send(19, p);
    }

    @Override
    public void unregisterClient(byte ifId) throws RemoteException {
        Parcel p = begin();
        p.writeByte(ifId);
        send(20, p);
    }

    @Override
    public void setMtuRequest(byte ifId, String address, boolean action) throws RemoteException {
        Parcel p = begin(ifId, address);
        p.writeInt(action ? 1 : 0);
        send(21, p);
    }

    @Override
    public void discoverServices(byte ifId, String address) throws RemoteException {
        send(22, begin(ifId, address));
    }

    @Override
    public void startServer(byte ifId, int status, int aInstanceId, int uniqueId, ParcelUuid uuid) throws RemoteException {
        // Codes 23, 24 and 28 have no address: the byte is followed directly by ints and then a
        // uuid.
        Parcel p = begin();
        p.writeByte(ifId);
        p.writeInt(status);
        p.writeInt(aInstanceId);
        p.writeInt(uniqueId);
        writeUuid(p, uuid);
        send(23, p);
    }

    @Override
    public void addService(byte ifId, int status, int aInstanceId, ParcelUuid uuid) throws RemoteException {
        Parcel p = begin();
        p.writeByte(ifId);
        p.writeInt(status);
        p.writeInt(aInstanceId);
        writeUuid(p, uuid);
        send(24, p);
    }

    @Override
    public void connectDeviceWithOptions(byte ifId, ParcelUuid uuid, int status, int type) throws RemoteException {
        Parcel p = begin();
        p.writeByte(ifId);
        // In codes 25 and 26 the uuid comes before the ints, the reverse of codes 23, 24 and 28.
        writeUuid(p, uuid);
        p.writeInt(status);
        p.writeInt(type);
        send(25, p);
    }

    @Override
    public void connectDevice(byte ifId, ParcelUuid uuid, int status) throws RemoteException {
        Parcel p = begin();
        p.writeByte(ifId);
        writeUuid(p, uuid);
        p.writeInt(status);
        send(26, p);
    }

    @Override
    public void stopScan(byte ifId) throws RemoteException {
        Parcel p = begin();
        p.writeByte(ifId);
        send(27, p);
    }

    @Override
    public void stopServer(byte ifId, int status, int aInstanceId, ParcelUuid uuid) throws RemoteException {
        Parcel p = begin();
        p.writeByte(ifId);
        p.writeInt(status);
        p.writeInt(aInstanceId);
        writeUuid(p, uuid);
        send(28, p);
    }

    @Override
    public void startScan(byte ifId) throws RemoteException {
        Parcel p = begin();
        p.writeByte(ifId);
        send(29, p);
    }

    @Override
    public void sendNotification(byte ifId, String address, int status, int oadType, int uniqueId, byte[] value) throws RemoteException {
        // Code 30 appends three ints and the value array to the id and address head.
        Parcel p = begin(ifId, address);
        p.writeInt(status);
        p.writeInt(oadType);
        p.writeInt(uniqueId);
        p.writeByteArray(value);
        send(30, p);
    }

    @Override
    public void startAdvertisingData(byte appIf, String packageName, int result, int timeOut, ParcelUuid charUuid,
                                     int property, ParcelUuid uUUID, boolean responseNeeded, byte[] value) throws RemoteException {
        // Code 31 is code 15's layout followed by one byte array.
        Parcel p = beginAttribute(appIf, packageName, result, timeOut, charUuid, property, uUUID);
        p.writeInt(responseNeeded ? 1 : 0);
        p.writeByteArray(value);
        send(31, p);
    }

    @Override
    public void sendRawPacket(int uniqueId, int type, int status, byte aleert, byte[] alert) throws RemoteException {
        // The only code whose parcel starts with ints instead of an interface id byte.
        Parcel p = begin();
        p.writeInt(uniqueId);
        p.writeInt(type);
        p.writeInt(status);
        p.writeByte(aleert);
        p.writeByteArray(alert);
        send(32, p);
    }

    @Override
    public void disconnectAll() throws RemoteException {
        // Code 33 carries nothing after the token.
        send(33, begin());
    }
}
