/*
 * Binder side of IGattServerCallback, built like GattClientCallbackStub: the GATT service reports
 * server events to the app through a Proxy (one-way transactions, codes 1 to 9 in declaration
 * order), and onTransact reads them back into calls on the subclass. com.bt.gatt.client reuses it
 * under its own descriptor.
 */
package com.bluetooth.gatt.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;

import static com.bluetooth.gatt.ipc.GattClientCallbackStub.readUuid;
import static com.bluetooth.gatt.ipc.GattClientCallbackStub.writeUuid;

public abstract class GattServerCallbackStub extends Binder implements IGattServerCallback {
    /**
     * Default token for server events, written by Proxy and checked by enforceInterface. Both
     * sides must use the same string.
     */
    public static final String DESCRIPTOR = "com.samsung.android.sdk.bt.gatt.IBluetoothGattServerCallback";

    /**
     * The per-instance name used for local lookup, interface queries and the token check.
     */
    private final String descriptor;

    public GattServerCallbackStub() {
        this(DESCRIPTOR);
    }

    /**
     * Registers this object so that queryLocalInterface with this name returns it directly within
     * the same process.
     */
    protected GattServerCallbackStub(String descriptor) {
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    /**
     * A null binder gives null and a local stub registered under DESCRIPTOR is returned directly.
     * Otherwise a Proxy writing DESCRIPTOR is built. A stub made under another name is not matched
     * by this lookup.
     */
    public static IGattServerCallback asInterface(IBinder binder) {
        if (binder == null)
            return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IGattServerCallback)
            return (IGattServerCallback) local;
        return new Proxy(binder, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        // The stub is itself the binder handed to registerServerCallback.
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel d, Parcel reply, int flags) throws RemoteException {
        // Answered before the token check, because interface queries carry no token.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;
        }
        // Codes outside 1 to 9 go to Binder's default handling.
        if (code < 1 || code > 9)
            return super.onTransact(code, d, reply, flags);
        // Consumes and checks the leading token; a mismatch throws before any field is read.
        d.enforceInterface(descriptor);
        // Arguments are evaluated left to right, so the reads follow parameter order. Each case
        // must list its reads in the same order the matching Proxy method writes them.
        switch (code) {
            case 1:
                onServerStatus(d.readByte(), d.readByte());
                break;
            case 2:
                onServerConnection(d.readByte(), d.readByte(), d.readInt() != 0, d.readString());
                break;
            case 3:
                // Code 3 starts with a byte, not an address string, like codes 1 and 2.
                onServerService(d.readByte(), d.readInt(), d.readInt(), readUuid(d));
                break;
            case 4:
                // Layout of code 4: address, four ints, two booleans as ints, two ints, presence
                // int plus service uuid, instanceId, presence int plus characteristic uuid,
                // presence int plus descriptor uuid, and the byte array last.
                onServerRequest(d.readString(), d.readInt(), d.readInt(), d.readInt(), d.readInt() != 0, d.readInt() != 0,
                        d.readInt(), d.readInt(), readUuid(d), d.readInt(), readUuid(d), readUuid(d), d.createByteArray());
                break;
            case 5:
                // Code 5 is code 4 without the descriptor uuid, so the array follows the
                // characteristic uuid directly.
                onServerRequestData(d.readString(), d.readInt(), d.readInt(), d.readInt(), d.readInt() != 0, d.readInt() != 0,
                        d.readInt(), d.readInt(), readUuid(d), d.readInt(), readUuid(d), d.createByteArray());
                break;
            case 6:
                // Codes 6 and 7 carry their boolean in the fourth slot, after two ints, not after
                // three as in codes 4 and 5.
                onServerResponse(d.readString(), d.readInt(), d.readInt(), d.readInt() != 0, d.readInt(), d.readInt(),
                        readUuid(d), d.readInt(), readUuid(d));
                break;
            case 7:
                onServerResponseUuids(d.readString(), d.readInt(), d.readInt(), d.readInt() != 0, d.readInt(), d.readInt(),
                        readUuid(d), d.readInt(), readUuid(d), readUuid(d));
                break;
            case 8:
                onServerEvent(d.readString(), d.readInt(), d.readInt() != 0);
                break;
            // Only code 9 reaches here after the range check.
            default:
                onServerData(d.readString(), d.readInt(), d.createByteArray());
                break;
        }
        // Proxy sends one-way with no reply parcel, so nothing written to reply is seen by the
        // sender.
        return true;
    }

    /** The service's end: writes each server event as a one-way transaction to the app's binder. */
    public static class Proxy implements IGattServerCallback {
        /**
         * The app's registered binder; asBinder returns it.
         */
        private final IBinder remote;
        /**
         * The token each parcel carries; it must match the receiving stub's name.
         */
        private final String descriptor;

        public Proxy(IBinder remote, String descriptor) {
            this.remote = remote;
            this.descriptor = descriptor;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * The token is written first, ahead of the fields, because the receiver checks it first.
         */
        private Parcel begin() {
            Parcel p = Parcel.obtain();
            p.writeInterfaceToken(descriptor);
            return p;
        }

        /**
         * One-way: transact returns without waiting, and exceptions inside the app's callback are
         * not reported back. The parcel is recycled even when transact throws.
         */
        private void send(int code, Parcel p) throws RemoteException {
            try {
                remote.transact(code, p, null, IBinder.FLAG_ONEWAY);
            } finally {
                p.recycle();
            }
        }

        @Override
        public void onServerStatus(byte ifId, byte state) throws RemoteException {
            Parcel p = begin();
            p.writeByte(ifId);
            // Two bytes, read back by the two readByte calls of case 1.
            p.writeByte(state);
            send(1, p);
        }

        @Override
        public void onServerConnection(byte ifId, byte param, boolean isConnect, String address) throws RemoteException {
            Parcel p = begin();
            p.writeByte(ifId);
            p.writeByte(param);
            // The boolean is sent as 1 or 0, and case 2 treats any nonzero value as true.
            p.writeInt(isConnect ? 1 : 0);
            p.writeString(address);
            send(2, p);
        }

        @Override
        public void onServerService(byte ifId, int status, int length, ParcelUuid serviceID) throws RemoteException {
            Parcel p = begin();
            p.writeByte(ifId);
            p.writeInt(status);
            p.writeInt(length);
            writeUuid(p, serviceID);
            send(3, p);
        }

        @Override
        public void onServerRequest(String address, int connID, int transID, int len, boolean isRead, boolean isLong, int offset, int value,
                                    ParcelUuid serviceUUID, int instanceId, ParcelUuid charUUID, ParcelUuid descUUID, byte[] ctrlData) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(connID);
            p.writeInt(transID);
            p.writeInt(len);
            // Both flags are sent as ints, in the same slots where case 4 tests them for nonzero.
            p.writeInt(isRead ? 1 : 0);
            p.writeInt(isLong ? 1 : 0);
            p.writeInt(offset);
            p.writeInt(value);
            writeUuid(p, serviceUUID);
            p.writeInt(instanceId);
            writeUuid(p, charUUID);
            // Descriptor uuid after the characteristic uuid, then the array, as case 4 reads them.
            writeUuid(p, descUUID);
            p.writeByteArray(ctrlData);
            send(4, p);
        }

        @Override
        public void onServerRequestData(String address, int connID, int transID, int len, boolean isRead, boolean isLong, int offset, int value,
                                        ParcelUuid serviceUUID, int instanceId, ParcelUuid charID, byte[] data) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(connID);
            p.writeInt(transID);
            p.writeInt(len);
            p.writeInt(isRead ? 1 : 0);
            p.writeInt(isLong ? 1 : 0);
            p.writeInt(offset);
            p.writeInt(value);
            writeUuid(p, serviceUUID);
            p.writeInt(instanceId);
            writeUuid(p, charID);
            // No descriptor uuid in code 5; the array follows the characteristic uuid.
            p.writeByteArray(data);
            send(5, p);
        }

        @Override
        public void onServerResponse(String address, int id, int reqID, boolean result, int status, int param, ParcelUuid serviceId,
                                     int offset, ParcelUuid charID) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(id);
            p.writeInt(reqID);
            // Fourth slot, after the address and two ints, where case 6 reads its boolean.
            p.writeInt(result ? 1 : 0);
            p.writeInt(status);
            p.writeInt(param);
            writeUuid(p, serviceId);
            p.writeInt(offset);
            writeUuid(p, charID);
            send(6, p);
        }

        @Override
        public void onServerResponseUuids(String address, int id, int reqID, boolean isRead, int len, int state, ParcelUuid serviceId,
                                          int offset, ParcelUuid uuidCharID, ParcelUuid uuidDescriptorID) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(id);
            p.writeInt(reqID);
            p.writeInt(isRead ? 1 : 0);
            p.writeInt(len);
            p.writeInt(state);
            writeUuid(p, serviceId);
            p.writeInt(offset);
            writeUuid(p, uuidCharID);
            // Code 7 adds this descriptor uuid after code 6's layout.
            writeUuid(p, uuidDescriptorID);
            send(7, p);
        }

        @Override
        public void onServerEvent(String address, int connID, boolean isConnect) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(connID);
            // The boolean is the last field of code 8.
            p.writeInt(isConnect ? 1 : 0);
            send(8, p);
        }

        @Override
        public void onServerData(String address, int len, byte[] data) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(len);
            // A null array is sent as length -1 and read back as null in the default branch.
            p.writeByteArray(data);
            send(9, p);
        }
    }
}
