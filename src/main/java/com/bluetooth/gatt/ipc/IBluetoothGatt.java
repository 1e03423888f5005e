/*
 * Declares the calls a client makes on the Gatt service; BluetoothGattStub decodes them on the
 * service side and forwards each one to an implementation. Most methods take a leading byte id,
 * and many take a device address String. Every method declares RemoteException for failures across
 * the process boundary.
 */
package com.bluetooth.gatt.ipc;

import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;

public interface IBluetoothGatt extends IInterface {
    /**
     * The stub sends the returned list with writeTypedList, so its elements must be Parcelable.
     */
    List getConnectedDevices(int[] devices) throws RemoteException;

    /**
     * The boolean result travels back to the caller as an int, 1 or 0.
     */
    boolean setEnabledForUuids(byte appIf, boolean isEnabled, ParcelUuid[] profiles) throws RemoteException;

    boolean setEnabled(byte appIf, boolean isEnabled) throws RemoteException;

    /**
     * Returns nothing, so only an exception header comes back.
     */
    void setScanMode(byte appIf, boolean state) throws RemoteException;

    /**
     * A null appUuid is sent as a 0 marker with no UUID fields.
     */
    void registerClientCallback(ParcelUuid appUuid, IGattClientCallback callback) throws RemoteException;

    void registerClient(byte appIf) throws RemoteException;

    void setAutoConnect(byte appIf, String address, boolean isAutoConnect) throws RemoteException;

    void connectAddress(byte appIf, String address) throws RemoteException;

    void disconnectAddress(byte appIf, String address) throws RemoteException;

    void cancelConnect(byte appIf, String address) throws RemoteException;

    /**
     * The four sendResponse variants share a leading layout of byte, address, two ints, optional
     * UUID, int and optional UUID. They differ only in the trailing fields, which the stub reads
     * in the order declared here.
     */
    void sendResponse(byte appIf, String address, int requestId, int status, ParcelUuid charUuid,
                      int offset, ParcelUuid uUUID, byte responseNeeded) throws RemoteException;

    void sendResponseWithValue(byte appIf, String address, int requestId, int status, ParcelUuid charUuid,
                               int offset, ParcelUuid uUUID, int type, byte v, byte[] value)
            throws RemoteException;

    void sendResponseWithUuids(byte appIf, String address, int requestId, int status, ParcelUuid charUuid,
                               int offset, ParcelUuid uUUID, ParcelUuid descUUID, byte responseNeeded)
            throws RemoteException;

    void sendResponseFull(byte appIf, String address, int requestId, int status, ParcelUuid charUuid,
                          int offset, ParcelUuid uUUID, ParcelUuid descUUID,
                          int aInstanceId, byte v, byte[] value) throws RemoteException;

    /**
     * startAdvertising uses the same leading layout as sendResponse with a trailing boolean, and
     * startAdvertisingData appends a byte array to that.
     */
    void startAdvertising(byte appIf, String packageName, int result,
                          int timeOut, ParcelUuid charUuid, int property,
                          ParcelUuid uUUID, boolean responseNeeded) throws RemoteException;

    void startAdvertisingData(byte appIf, String packageName, int result,
                              int timeOut, ParcelUuid charUuid, int property,
                              ParcelUuid uUUID, boolean responseNeeded,
                              byte[] value) throws RemoteException;

    /**
     * Takes no arguments, so the request holds only the interface token.
     */
    void disconnectAll() throws RemoteException;

    void removeBond(byte ifId, String address) throws RemoteException;

    void setPriority(byte ifId, String address, boolean isPriority) throws RemoteException;

    void readRemoteRssi(byte ifId, String address) throws RemoteException;

    void stopScan(byte ifId) throws RemoteException;

    void registerServerCallback(ParcelUuid uuid, IGattServerCallback callback) throws RemoteException;

    void unregisterClient(byte ifId) throws RemoteException;

    void setMtuRequest(byte ifId, String address, boolean action) throws RemoteException;

    /**
     * The optional UUID comes after the three ints here, while connectDevice and
     * connectDeviceWithOptions place it right after the byte.
     */
    void startServer(byte ifId, int status, int aInstanceId, int uniqueId, ParcelUuid uuid) throws RemoteException;

    void discoverServices(byte ifId, String address) throws RemoteException;

    void startScan(byte ifId) throws RemoteException;

    void addService(byte ifId, int status, int aInstanceId, ParcelUuid uuid) throws RemoteException;

    void connectDeviceWithOptions(byte ifId, ParcelUuid uuid, int status, int type) throws RemoteException;

    void stopServer(byte ifId, int status, int aInstanceId, ParcelUuid uuid) throws RemoteException;

    void sendNotification(byte ifId, String address, int status, int oadType, int uniqueId, byte[] value) throws RemoteException;

    /**
     * The only method whose first argument is a plain int instead of a byte id.
     */
    void sendRawPacket(int uniqueId, int type, int status, byte aleert, byte[] alert) throws RemoteException;

    void connectDevice(byte ifId, ParcelUuid uuid, int status) throws RemoteException;
}
