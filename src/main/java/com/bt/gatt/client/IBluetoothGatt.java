/*
 * Declares the calls a client can make on a remote GATT service: registering clients, servers and
 * scan callbacks, scanning, advertising, building and removing services, reading and writing
 * characteristics, connecting and listing connected devices. BluetoothGattStub.onTransact turns
 * each incoming transaction code back into one of these calls, reading fields in the same order as
 * the parameters listed here. Every method can cross a process boundary, so each one declares
 * RemoteException.
 */
package com.bt.gatt.client;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;

/**
 * Because it extends IInterface, an implementation must be able to hand back its binder through
 * asBinder; callers get an instance from BluetoothGattStub.asInterface rather than building one.
 */
public interface IBluetoothGatt extends IInterface
{    
    /**
     * Reached through transaction code 29; only the client byte is sent, with no device address.
     */
    public abstract void readRemoteRssi(byte clientIf) throws RemoteException;

    /**
     * Code 26; the stub reads uuid before instanceId, and uuid is null when the sender flagged it
     * absent.
     */
    public abstract void readCharacteristic(byte clientIf, ParcelUuid uuid, int instanceId) throws RemoteException;
    /**
     * Code 25; carries no value bytes, only the identifying uuid, instanceId and a writeType int
     * passed through unchanged.
     */
    public abstract void writeCharacteristic(byte clientIf, ParcelUuid uuid, int instanceId, int writeType)  throws RemoteException;
    /**
     * Codes 18 and 22 both carry just clientIf and address, so a begin and its matching end are
     * tied together only by those two values.
     */
    public abstract void beginReliableWrite(byte clientIf, String address) throws RemoteException;
    public abstract void endReliableWrite(byte clientIf, String address) throws RemoteException;

    public abstract void flushPending(byte clientIf) throws RemoteException;

    /**
     * Code 5; appUuid may be null, and callback is rebuilt on the receiving side from a strong
     * binder in the parcel.
     */
    public abstract void registerServer(ParcelUuid appUuid, GattCallback callback) throws RemoteException;

    public abstract void registerClient(byte clientIf, String address) throws RemoteException;

    /**
     * Code 19; unlike registerServer, the callback here is a GattServerCallback, rebuilt through
     * GattServerCallbackStub.
     */
    public abstract void registerScanCallback(ParcelUuid appUuid, GattServerCallback callback) throws RemoteException;

    /**
     * Code 14, the call with the most parameters: three nullable UUIDs, an attribute handle, a
     * permission byte and a byte array that may be null.
     */
    public abstract void addIncludedService(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid,
            int characteristicInstance, ParcelUuid characteristicUuid, ParcelUuid descriptorUuid, int attrHandle, byte permissions, byte[] value)
            throws RemoteException;

    public abstract void addCharacteristic(byte clientIf, String address, int serverIf,
            int serviceInstance, ParcelUuid serviceUuid, int characteristicInstance, ParcelUuid characteristicUuid,
            int attrHandle, byte permissions, byte[] data) throws RemoteException;

    /**
     * Code 13; three nullable UUIDs and a permission byte, with no handle or value array.
     */
    public abstract void addDescriptor(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid, int characteristicInstance,
        ParcelUuid characteristicUuid, ParcelUuid descriptorUuid, byte permissions) throws RemoteException;

    public abstract void addService(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid, int characteristicInstance, ParcelUuid characteristicUuid,
            byte permissions) throws RemoteException;

    public abstract void unregisterClient(byte clientIf) throws RemoteException;
    
    public abstract void setPreferredPhy(byte clientIf, String address, boolean enabled) throws RemoteException;

    public abstract void setConnectable(byte clientIf, String address, boolean enabled) throws RemoteException;
    public abstract void setMtuRequest(byte clientIf, boolean enabled) throws RemoteException;
    public abstract void discoverServices(byte clientIf, String address) throws RemoteException;
    public abstract void disconnect(byte clientIf, String address, boolean enabled) throws RemoteException;

    /**
     * Code 31; on the wire the enabled flag travels before the data array.
     */
    public abstract void sendResponseWithData(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid, int characteristicInstance,
        ParcelUuid characteristicUuid, boolean enabled, byte[] data) throws RemoteException;

    public abstract void addCharacteristicWithPermission(byte clientIf, String address, int serverIf, int serviceInstance, ParcelUuid serviceUuid, int characteristicInstance,
        ParcelUuid characteristicUuid, boolean enabled) throws RemoteException;

    /**
     * Code 30; carries a handle, an offset and a byte array after the address and serverIf.
     */
    public abstract void startScan(byte clientIf, String address, int serverIf, int handle, int offset, byte[] data) throws RemoteException;
    public abstract void setScanEnabled(byte clientIf, boolean enabled) throws RemoteException;
    /**
     * Code 3; uuids may be null if the sender wrote a null array.
     */
    public abstract void startScanWithUuids(byte clientIf, boolean enabled, ParcelUuid[] uuids) throws RemoteException;
    public abstract void stopScan(byte clientIf) throws RemoteException;
    public abstract void unregisterScanner(byte clientIf, String address) throws RemoteException;
    public abstract void connect(byte clientIf, String address) throws RemoteException;

    public abstract void stopMultiAdvertising(byte clientIf, int serviceType, int instanceId, ParcelUuid uuid) throws RemoteException;

    /**
     * Code 23; handleCount sits between instanceId and uuid in the transaction.
     */
    public abstract void startMultiAdvertising(byte clientIf, int serviceType, int instanceId, int handleCount, ParcelUuid uuid)
        throws RemoteException;

    public abstract void removeService(byte clientIf, int serviceType, int instanceId, ParcelUuid uuid) throws RemoteException;

    /**
     * Code 1; the returned list is written back with writeTypedList, so its elements must stay
     * Parcelable, which BluetoothDevice is.
     */
    public abstract List<BluetoothDevice> getConnectedDevices(int states[]) throws RemoteException;
}
