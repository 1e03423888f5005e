package com.bluetooth.gatt.ipc;

import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;

public interface IGattClientCallback extends IInterface {

    void onClientStatus(byte ifId, byte status) throws RemoteException;

    void onClientConnection(byte ifId, byte status, boolean isConnect, String address) throws RemoteException;

    void onClientRead(String address, int status) throws RemoteException;

    void onClientValue(String address, int status, int length, ParcelUuid param, int ad, ParcelUuid param4, byte[] value) throws RemoteException;

    void onClientWrite(String address, int status, int adVal) throws RemoteException;

    void onClientData(String address, int status, byte[] value) throws RemoteException;

    void onClientServiceChange(String address, int status, int length, ParcelUuid child) throws RemoteException;

    void onClientPhy(String address, int status, int length, ParcelUuid parent, int parentUuid, ParcelUuid child, ParcelUuid childUuid) throws RemoteException;

    void onClientMtu(String address, int param1, int param2, ParcelUuid param3, int param4, ParcelUuid param5, int mtu) throws RemoteException;

    void onClientDescriptor(String address, int status, int length, ParcelUuid parent, int parentId, int parentVal, ParcelUuid parentUUid) throws RemoteException;

    void onClientNotify(String address, int status, int length, int value, ParcelUuid param4, int param5, ParcelUuid param6) throws RemoteException;

    void onClientNotifyWithUuids(String address, int status, int length, int value, ParcelUuid param4, int param5, ParcelUuid param6, ParcelUuid param7) throws RemoteException;

    void onClientNotifyData(String address, int status, int length, int value, ParcelUuid param4, int param5, ParcelUuid param6, ParcelUuid param7, byte[] data) throws RemoteException;

    void onClientNotifyBytes(String address, int status, int length, int value, ParcelUuid param4, int param5, ParcelUuid param6, byte[] data) throws RemoteException;

    void onClientDisconnect(String address, int ifId) throws RemoteException;
}
