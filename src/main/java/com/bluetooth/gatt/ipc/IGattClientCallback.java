/*
 * Declares the events the Gatt service sends back to a client whose callback was registered
 * through registerClientCallback. Several events name an attribute by service type, service
 * instance id and service UUID, then characteristic instance id and UUID, with a descriptor UUID
 * or data bytes added where needed.
 */
package com.bluetooth.gatt.ipc;

import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;

public interface IGattClientCallback extends IInterface {

    /**
     * Only the first two events start with a byte ifId; all the others start with the device
     * address.
     */
    void onClientStatus(byte ifId, byte status) throws RemoteException;

    void onClientConnection(byte ifId, byte status, boolean isConnect, String address) throws RemoteException;

    void onClientRead(String address, int status) throws RemoteException;

    void onClientValue(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, byte[] value) throws RemoteException;

    void onClientWrite(String address, int status, int adVal) throws RemoteException;

    void onClientData(String address, int status, byte[] value) throws RemoteException;

    void onClientServiceChange(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid) throws RemoteException;

    void onClientPhy(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descUuid) throws RemoteException;

    void onClientMtu(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, int properties) throws RemoteException;

    /**
     * After the parent service fields come the included service's own type, instance id and UUID.
     */
    void onClientDescriptor(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int inclType, int inclInstId, ParcelUuid inclUuid) throws RemoteException;

    void onClientNotify(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid) throws RemoteException;

    void onClientNotifyWithUuids(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descUuid) throws RemoteException;

    /**
     * Same fields as onClientNotifyWithUuids plus the data bytes, while onClientNotifyBytes drops
     * the descriptor UUID but keeps the data.
     */
    void onClientNotifyData(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descUuid, byte[] data) throws RemoteException;

    void onClientNotifyBytes(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, byte[] data) throws RemoteException;

    void onClientDisconnect(String address, int ifId) throws RemoteException;
}
