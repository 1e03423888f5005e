/*
 * Declares the events the Gatt service sends to a server application registered through
 * registerServerCallback: status and connection changes, service events, requests, responses and
 * raw data.
 */
package com.bluetooth.gatt.ipc;

import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;

public interface IGattServerCallback extends IInterface{

	void onServerStatus(byte ifId, byte state) throws RemoteException;

	void onServerConnection(byte ifId, byte param, boolean isConnect, String address) throws RemoteException;

	void onServerService(byte ifId, int status, int length, ParcelUuid serviceID) throws RemoteException;

	/**
	 * Both request events share their first ten parameters. This one then carries characteristic
	 * and descriptor UUIDs and a byte array, while onServerRequestData carries one UUID and the
	 * data.
	 */
	void onServerRequest(String address, int connID, int transID, int len, boolean isRead, boolean isLong, int offset, int value, ParcelUuid serviceUUID,
                      int  instanceId, ParcelUuid charUUID, ParcelUuid descUUID, byte[] ctrlData) throws RemoteException;

	void onServerRequestData(String address, int connID, int transID, int len, boolean isRead, boolean isLong, int offset, int value, ParcelUuid serviceUUID, int instanceId,
                             ParcelUuid charID, byte[] data) throws RemoteException;

	/**
	 * onServerResponseUuids has the same parameters as this one plus a trailing descriptor UUID.
	 */
	void onServerResponse(String address, int id, int reqID, boolean result, int status, int param, ParcelUuid serviceId,int offset,ParcelUuid charID) throws RemoteException;

	void onServerResponseUuids(String address, int id, int reqID, boolean isRead, int len, int state, ParcelUuid serviceId, int offset, ParcelUuid uuidCharID, ParcelUuid uuidDescriptorID) throws RemoteException;

	void onServerEvent(String address, int connID, boolean isConnect) throws RemoteException;

	void onServerData(String address, int len, byte[] data) throws RemoteException;

}
