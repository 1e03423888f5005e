/*
 * Binder side of IGattClientCallback: the GATT service calls these methods on the client, so the
 * client hands a subclass of this stub to registerClientCallback. asInterface gives the service a
 * Proxy that turns each call into a one-way transaction (codes 1 to 15 in the order the interface
 * declares the methods); onTransact reads the fields back in the same order and calls the
 * subclass. The descriptor is a constructor argument so that com.bt.gatt.client can carry the
 * same callback under its own name.
 */
package com.bluetooth.gatt.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;

public abstract class GattClientCallbackStub extends Binder implements IGattClientCallback {
    /**
     * Default interface token, used when a subclass calls the no-argument constructor. The sending
     * Proxy writes the token at the head of each parcel, and enforceInterface checks it. If the
     * two strings differ, enforceInterface throws a SecurityException and the callback is never
     * run.
     */
    public static final String DESCRIPTOR = "com.samsung.android.sdk.bt.gatt.IBluetoothGattCallback";

    /**
     * The name this instance answers to. It is the name attached for local lookup, the name
     * returned to interface queries and the token each incoming parcel must carry.
     */
    private final String descriptor;

    public GattClientCallbackStub() {
        this(DESCRIPTOR);
    }

    /**
     * attachInterface records this object under the given name. In the same process,
     * queryLocalInterface with that name then returns this object itself, so calls skip parceling.
     */
    protected GattClientCallbackStub(String descriptor) {
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    /**
     * A null binder gives null. A local binder already registered under DESCRIPTOR is returned as
     * is, so its methods are called directly. Anything else is wrapped in a Proxy that writes
     * DESCRIPTOR as its token. The lookup always uses the static DESCRIPTOR, not the per-instance
     * name.
     */
    public static IGattClientCallback asInterface(IBinder binder) {
        if (binder == null)
            return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IGattClientCallback)
            return (IGattClientCallback) local;
        return new Proxy(binder, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so this object is what registerClientCallback passes through
        // writeStrongBinder.
        return this;
    }

    /**
     * Reads the layout writeUuid produces: a presence int, then the uuid only if that int is
     * nonzero. Example: the int 0 yields null and consumes nothing more. Both GattProxy and
     * GattServerCallbackStub import this helper, so a change here changes the format of every
     * transaction that carries a uuid.
     */
    static ParcelUuid readUuid(Parcel p) {
        return p.readInt() != 0 ? ParcelUuid.CREATOR.createFromParcel(p) : null;
    }

    /**
     * A null uuid takes exactly one int (0). A non-null uuid takes an int 1 followed by the
     * ParcelUuid's own parcel form, which readUuid hands to ParcelUuid.CREATOR.
     */
    static void writeUuid(Parcel p, ParcelUuid uuid) {
        if (uuid != null) {
            p.writeInt(1);
            uuid.writeToParcel(p, 0);
        } else {
            p.writeInt(0);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel d, Parcel reply, int flags) throws RemoteException {
        // Interface queries are answered before the token check because they carry no token. The
        // reply is this instance's name, not DESCRIPTOR.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(descriptor);
            return true;
        }
        // Codes outside 1 to 15 fall through to Binder's default handling, which covers the other
        // system transaction codes.
        if (code < 1 || code > 15)
            return super.onTransact(code, d, reply, flags);
        // The token sits at the head of the parcel and must be consumed before any field is read.
        // A parcel with a different token throws here, before any callback runs.
        d.enforceInterface(descriptor);
        // Java evaluates arguments left to right, so each chain of d.read calls consumes fields in
        // parameter order. That order must match the writes in the matching Proxy method.
        // Reordering a parameter on one side only shifts every later field.
        switch (code) {
            case 1:
                onClientStatus(d.readByte(), d.readByte());
                break;
            case 2:
                // The boolean travels as an int; any nonzero value reads as true.
                onClientConnection(d.readByte(), d.readByte(), d.readInt() != 0, d.readString());
                break;
            case 3:
                onClientRead(d.readString(), d.readInt());
                break;
            case 4:
                // Field order for code 4: address string, srvcType, srvcInstId, presence int plus
                // service uuid, charInstId, presence int plus characteristic uuid, then the value
                // array. createByteArray reads a length and then the bytes, and gives null when
                // the length is -1.
                onClientValue(d.readString(), d.readInt(), d.readInt(), readUuid(d), d.readInt(), readUuid(d), d.createByteArray());
                break;
            case 5:
                onClientWrite(d.readString(), d.readInt(), d.readInt());
                break;
            case 6:
                onClientData(d.readString(), d.readInt(), d.createByteArray());
                break;
            case 7:
                onClientServiceChange(d.readString(), d.readInt(), d.readInt(), readUuid(d));
                break;
            case 8:
                // Code 8 carries three uuids in a row at the end: service, characteristic and
                // descriptor. Each has its own presence int, so any of them may be null
                // independently.
                onClientPhy(d.readString(), d.readInt(), d.readInt(), readUuid(d), d.readInt(), readUuid(d), readUuid(d));
                break;
            case 9:
                onClientMtu(d.readString(), d.readInt(), d.readInt(), readUuid(d), d.readInt(), readUuid(d), d.readInt());
                break;
            case 10:
                // Unlike codes 4, 8 and 9, two plain ints sit between the two uuids here, not one.
                onClientDescriptor(d.readString(), d.readInt(), d.readInt(), readUuid(d), d.readInt(), d.readInt(), readUuid(d));
                break;
            case 11:
                // Codes 11 to 14 put status right after the address, ahead of srvcType. This
                // differs from codes 4, 8 and 9, which start straight with srvcType.
                onClientNotify(d.readString(), d.readInt(), d.readInt(), d.readInt(), readUuid(d), d.readInt(), readUuid(d));
                break;
            case 12:
                onClientNotifyWithUuids(d.readString(), d.readInt(), d.readInt(), d.readInt(), readUuid(d), d.readInt(), readUuid(d), readUuid(d));
                break;
            case 13:
                onClientNotifyData(d.readString(), d.readInt(), d.readInt(), d.readInt(), readUuid(d), d.readInt(), readUuid(d), readUuid(d), d.createByteArray());
                break;
            case 14:
                onClientNotifyBytes(d.readString(), d.readInt(), d.readInt(), d.readInt(), readUuid(d), d.readInt(), readUuid(d), d.createByteArray());
                break;
            // Only code 15 can reach here, because the range check above has already sent every
            // code outside 1 to 15 elsewhere.
            default:
                onClientDisconnect(d.readString(), d.readInt());
                break;
        }
        // The result reports the code as handled. Proxy sends one-way with no reply parcel, so
        // nothing written to reply reaches the caller.
        return true;
    }

    /** The service's end: writes each callback as a one-way transaction to the client's binder. */
    public static class Proxy implements IGattClientCallback {
        /**
         * The binder the client registered. asBinder hands it back, so the service can compare or
         * unlink it.
         */
        private final IBinder remote;
        /**
         * Written as the token of every parcel. It must equal the name the receiving stub was
         * built with, or that stub's enforceInterface rejects the call.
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
         * The token goes first because the receiving onTransact checks it before reading any
         * field.
         */
        private Parcel begin() {
            Parcel p = Parcel.obtain();
            p.writeInterfaceToken(descriptor);
            return p;
        }

        /**
         * FLAG_ONEWAY makes transact return without waiting for the callee, and no reply is
         * passed. Exceptions thrown inside the client's callback never come back here. A dead
         * client can still surface as a RemoteException. The finally block recycles the parcel on
         * both paths, so callers must not touch it after send.
         */
        private void send(int code, Parcel p) throws RemoteException {
            try {
                remote.transact(code, p, null, IBinder.FLAG_ONEWAY);
            } finally {
                p.recycle();
            }
        }

        @Override
        public void onClientStatus(byte ifId, byte status) throws RemoteException {
            Parcel p = begin();
            p.writeByte(ifId);
            p.writeByte(status);
            send(1, p);
        }

        @Override
        public void onClientConnection(byte ifId, byte status, boolean isConnect, String address) throws RemoteException {
            Parcel p = begin();
            p.writeByte(ifId);
            p.writeByte(status);
            // Written as 1 or 0 to match the int that case 2 reads and tests for nonzero.
            p.writeInt(isConnect ? 1 : 0);
            p.writeString(address);
            send(2, p);
        }

        @Override
        public void onClientRead(String address, int status) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(status);
            send(3, p);
        }

        @Override
        public void onClientValue(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, byte[] value) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(srvcType);
            p.writeInt(srvcInstId);
            writeUuid(p, srvcUuid);
            p.writeInt(charInstId);
            writeUuid(p, charUuid);
            // writeByteArray writes -1 for a null array, and createByteArray on the other side
            // turns that back into null.
            p.writeByteArray(value);
            send(4, p);
        }

        @Override
        public void onClientWrite(String address, int status, int adVal) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(status);
            p.writeInt(adVal);
            send(5, p);
        }

        @Override
        public void onClientData(String address, int status, byte[] value) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(status);
            p.writeByteArray(value);
            send(6, p);
        }

        @Override
        public void onClientServiceChange(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(srvcType);
            p.writeInt(srvcInstId);
            writeUuid(p, srvcUuid);
            send(7, p);
        }

        @Override
        public void onClientPhy(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descUuid) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(srvcType);
            p.writeInt(srvcInstId);
            writeUuid(p, srvcUuid);
            p.writeInt(charInstId);
            writeUuid(p, charUuid);
            // The descriptor uuid goes after the characteristic uuid, matching the order of the
            // three readUuid calls in case 8.
            writeUuid(p, descUuid);
            send(8, p);
        }

        @Override
        public void onClientMtu(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, int properties) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(srvcType);
            p.writeInt(srvcInstId);
            writeUuid(p, srvcUuid);
            p.writeInt(charInstId);
            writeUuid(p, charUuid);
            // The trailing int follows the characteristic uuid, as case 9 reads it.
            p.writeInt(properties);
            send(9, p);
        }

        @Override
        public void onClientDescriptor(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int inclType, int inclInstId, ParcelUuid inclUuid) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(srvcType);
            p.writeInt(srvcInstId);
            writeUuid(p, srvcUuid);
            // Two plain ints between the uuids, as case 10 reads them.
            p.writeInt(inclType);
            p.writeInt(inclInstId);
            writeUuid(p, inclUuid);
            send(10, p);
        }

        @Override
        public void onClientNotify(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            // Status is written before srvcType, the order cases 11 to 14 expect.
            p.writeInt(status);
            p.writeInt(srvcType);
            p.writeInt(srvcInstId);
            writeUuid(p, srvcUuid);
            p.writeInt(charInstId);
            writeUuid(p, charUuid);
            send(11, p);
        }

        @Override
        public void onClientNotifyWithUuids(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descUuid) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(status);
            p.writeInt(srvcType);
            p.writeInt(srvcInstId);
            writeUuid(p, srvcUuid);
            p.writeInt(charInstId);
            writeUuid(p, charUuid);
            writeUuid(p, descUuid);
            send(12, p);
        }

        @Override
        public void onClientNotifyData(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, ParcelUuid descUuid, byte[] data) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(status);
            p.writeInt(srvcType);
            p.writeInt(srvcInstId);
            writeUuid(p, srvcUuid);
            p.writeInt(charInstId);
            writeUuid(p, charUuid);
            writeUuid(p, descUuid);
            // The array goes last, after the descriptor uuid, as case 13 reads it.
            p.writeByteArray(data);
            send(13, p);
        }

        @Override
        public void onClientNotifyBytes(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId, ParcelUuid charUuid, byte[] data) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(status);
            p.writeInt(srvcType);
            p.writeInt(srvcInstId);
            writeUuid(p, srvcUuid);
            p.writeInt(charInstId);
            writeUuid(p, charUuid);
            p.writeByteArray(data);
            send(14, p);
        }

        @Override
        public void onClientDisconnect(String address, int ifId) throws RemoteException {
            Parcel p = begin();
            p.writeString(address);
            p.writeInt(ifId);
            // Code 15 is handled by the default branch of onTransact.
            send(15, p);
        }
    }
}
