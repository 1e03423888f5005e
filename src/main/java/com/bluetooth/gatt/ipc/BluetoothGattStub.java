/*
 * Receives binder transactions for the Gatt service interface and turns each one into a call on an
 * abstract IBluetoothGatt method that a subclass implements. asInterface is the client-side entry
 * point: it returns a local implementation when one is registered, and otherwise wraps the binder
 * in a GattProxy. onTransact picks a case by transaction code and reads the arguments from the
 * request parcel in a fixed order. It then calls the matching method and writes a no-exception
 * header, plus any return value, into the reply. The parcel carries no field names, so callers
 * must write each field in exactly the order its case reads it.
 */
package com.bluetooth.gatt.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;

/**
 * Abstract because it implements none of the IBluetoothGatt methods; a concrete subclass supplies
 * them and inherits the decoding below. Adding a method therefore means adding it to the
 * interface, to that subclass and as a new case here, with the caller writing arguments in the
 * same order.
 */
public abstract class BluetoothGattStub extends Binder implements IBluetoothGatt {
    /**
     * Returns null for a null binder. If the binder is a local object registered under the
     * descriptor string and that object implements IBluetoothGatt, it is returned directly and
     * calls skip parceling. Otherwise, including for a binder from another process, the result is
     * a new GattProxy around the binder.
     */
    public static IBluetoothGatt asInterface(IBinder ibinder) {
        if (ibinder == null)
            return null;
        IInterface iinterface = ibinder.queryLocalInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
        if (iinterface != null && (iinterface instanceof IBluetoothGatt))
            return (IBluetoothGatt) iinterface;
        else
            return new GattProxy(ibinder);
    }

    /**
     * parcel is the request and parcel1 the reply; flags is passed on only for codes this switch
     * does not handle. Each case reads exactly the fields for one method, in parameter order, so
     * one extra or missing read shifts every later field.
     */
    public boolean onTransact(int code, Parcel parcel, Parcel parcel1, int flags) throws RemoteException {
        // Starts true for each transaction and doubles as the true value when decoding booleans.
        // Cases 2 and 3 overwrite it with the method result and case 15 with the last argument, so
        // nothing after those writes may assume it is still true.
        boolean flag = true;
        switch (code) {
            case INTERFACE_TRANSACTION:
                // Answers the platform's descriptor query with the interface string only, without
                // a no-exception header.
                parcel1.writeString("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                break;
            case 1:
                // Every case starts by checking the interface token the caller wrote first in the
                // request; a mismatch throws SecurityException before any argument is read.
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                int[] ai = parcel.createIntArray();
                List bluetoothdevice = getConnectedDevices(ai);
                // The no-exception header goes before any result because the caller reads it
                // first; the device list then follows as a typed list.
                parcel1.writeNoException();
                parcel1.writeTypedList(bluetoothdevice);
                break;
            case 2:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte byte0 = parcel.readByte();
                boolean flag1;
                boolean flag2;
                // Booleans arrive as ints, and any nonzero value means true. E.g. a request of
                // byte 3 followed by int 5 calls setEnabled(3, true).
                if (parcel.readInt() != 0)
                    flag1 = flag;
                else
                    flag1 = false;
                flag2 = setEnabled(byte0, flag1);
                parcel1.writeNoException();
                // Turns the result into the reply int: a true result leaves flag true and writes
                // 1, while a false one clears it and writes 0.
                if (!flag2)
                    flag = false;
                parcel1.writeInt(flag ? 1 : 0);
                break;
            case 3:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte byte1 = parcel.readByte();
                boolean flag3;
                boolean flag4;
                if (parcel.readInt() != 0)
                    flag3 = flag;
                else
                    flag3 = false;
                // The UUID array is read only after the boolean int, matching the order the caller
                // writes them.
                flag4 = setEnabledForUuids(byte1, flag3, parcel.createTypedArray(ParcelUuid.CREATOR));
                parcel1.writeNoException();
                if (!flag4)
                    flag = false;
                parcel1.writeInt(flag ? 1 : 0);
                break;
            case 4:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte byte2 = parcel.readByte();
                boolean flag5;
                if (parcel.readInt() != 0)
                    flag5 = flag;
                else
                    flag5 = false;
                // setScanMode returns nothing, so the reply holds only the no-exception header;
                // the same holds for every later case.
                setScanMode(byte2, flag5);
                parcel1.writeNoException();
                break;
            case 5:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                ParcelUuid parceluuid;
                // A nullable ParcelUuid is preceded by an int marker: 0 means null and no UUID
                // fields follow, while nonzero means the UUID itself is read next.
                if (parcel.readInt() != 0)
                    parceluuid = ParcelUuid.CREATOR.createFromParcel(parcel);
                else
                    parceluuid = null;
                // The callback binder is read after the UUID and wrapped through
                // GattClientCallbackStub.asInterface before the call.
                registerClientCallback(parceluuid, GattClientCallbackStub.asInterface(parcel.readStrongBinder()));
                parcel1.writeNoException();
                break;
            case 6:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                registerClient(parcel.readByte());
                parcel1.writeNoException();
                break;
            case 7:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte byte3 = parcel.readByte();
                String s = parcel.readString();
                boolean flag6;
                if (parcel.readInt() != 0)
                    flag6 = flag;
                else
                    flag6 = false;
                setAutoConnect(byte3, s, flag6);
                parcel1.writeNoException();
                break;
            // Case 9 appears before case 8; switch dispatch is by value, so the order of the cases
            // has no effect.
            case 9:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                disconnectAddress(parcel.readByte(), parcel.readString());
                parcel1.writeNoException();
                break;
            case 8:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                connectAddress(parcel.readByte(), parcel.readString());
                parcel1.writeNoException();
                break;
            case 10:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                cancelConnect(parcel.readByte(), parcel.readString());
                parcel1.writeNoException();
                break;
            case 11:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte appIf11 = parcel.readByte();
                String s1 = parcel.readString();
                int j = parcel.readInt();
                int k = parcel.readInt();
                ParcelUuid parceluuid1;
                int l;
                ParcelUuid parceluuid7;
                byte byte4;
                // The int between the two optional UUIDs is read only after the first marker and,
                // when present, its UUID. E.g. markers 0 and 1 give a null first UUID, then l,
                // then a second UUID read from the parcel.
                if (parcel.readInt() != 0)
                    parceluuid1 = ParcelUuid.CREATOR.createFromParcel(parcel);
                else
                    parceluuid1 = null;
                l = parcel.readInt();
                // Preset to null so that a 0 marker leaves it null without an else branch.
                parceluuid7 = null;
                if (parcel.readInt() != 0)
                    parceluuid7 = ParcelUuid.CREATOR.createFromParcel(parcel);
                byte4 = parcel.readByte();
                sendResponse(appIf11, s1, j, k, parceluuid1, l, parceluuid7, byte4);
                parcel1.writeNoException();
                break;
            case 12:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte appIf12 = parcel.readByte();
                String s2 = parcel.readString();
                int i1 = parcel.readInt();
                int j1 = parcel.readInt();
                ParcelUuid parceluuid2;
                int k1;
                ParcelUuid parceluuid8;
                int l1;
                byte byte5;
                byte abyte0[];
                if (parcel.readInt() != 0)
                    parceluuid2 = ParcelUuid.CREATOR.createFromParcel(parcel);
                else
                    parceluuid2 = null;
                k1 = parcel.readInt();
                parceluuid8 = null;
                if (parcel.readInt() != 0)
                    parceluuid8 = ParcelUuid.CREATOR.createFromParcel(parcel);
                // Same fields as case 11 up to the second UUID; an int, the byte and a byte array
                // then take the place of the trailing byte alone.
                l1 = parcel.readInt();
                byte5 = parcel.readByte();
                // createByteArray returns null when the caller wrote a null array, so the value
                // may reach the method as null.
                abyte0 = parcel.createByteArray();
                sendResponseWithValue(appIf12, s2, i1, j1, parceluuid2, k1, parceluuid8, l1, byte5, abyte0);
                parcel1.writeNoException();
                break;


            case 13:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte appIf13 = parcel.readByte();
                String s3 = parcel.readString();
                int i2 = parcel.readInt();
                int j2 = parcel.readInt();
                ParcelUuid parceluuid3;
                int k2;
                ParcelUuid parceluuid9;
                ParcelUuid parceluuid10;
                byte byte6;
                if (parcel.readInt() != 0)
                    parceluuid3 = ParcelUuid.CREATOR.createFromParcel(parcel);
                else
                    parceluuid3 = null;
                k2 = parcel.readInt();
                // Two optional UUIDs in a row, each with its own marker; a 0 for the first does
                // not skip the second marker.
                parceluuid9 = null;
                if (parcel.readInt() != 0)
                    parceluuid9 = ParcelUuid.CREATOR.createFromParcel(parcel);
                parceluuid10 = null;
                if (parcel.readInt() != 0)
                    parceluuid10 = ParcelUuid.CREATOR.createFromParcel(parcel);
                byte6 = parcel.readByte();
                sendResponseWithUuids(appIf13, s3, i2, j2, parceluuid3, k2, parceluuid9, parceluuid10, byte6);
                parcel1.writeNoException();
                break;

            case 14:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte appIf14 = parcel.readByte();
                String s4 = parcel.readString();
                int i3 = parcel.readInt();
                int j3 = parcel.readInt();
                ParcelUuid parceluuid4;
                int k3;
                ParcelUuid parceluuid11;
                ParcelUuid parceluuid12;
                int l2;
                byte byte7;
                byte abyte1[];
                if (parcel.readInt() != 0)
                    parceluuid4 = ParcelUuid.CREATOR.createFromParcel(parcel);
                else
                    parceluuid4 = null;
                k3 = parcel.readInt();
                parceluuid11 = null;
                if (parcel.readInt() != 0)
                    parceluuid11 = ParcelUuid.CREATOR.createFromParcel(parcel);
                parceluuid12 = null;
                if (parcel.readInt() != 0)
                    parceluuid12 = ParcelUuid.CREATOR.createFromParcel(parcel);
                // Case 14 combines the UUID pair of case 13 with the trailing int, byte and byte
                // array of case 12.
                l2 = parcel.readInt();
                byte7 = parcel.readByte();
                abyte1 = parcel.createByteArray();
                sendResponseFull(appIf14, s4, i3, j3, parceluuid4, k3, parceluuid11, parceluuid12, l2, byte7, abyte1);
                parcel1.writeNoException();
                break;
            case 15:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte byte8 = parcel.readByte();
                String s5 = parcel.readString();
                int i4 = parcel.readInt();
                int j4 = parcel.readInt();
                ParcelUuid parceluuid5;
                int k4;
                ParcelUuid parceluuid13;
                if (parcel.readInt() != 0)
                    parceluuid5 = ParcelUuid.CREATOR.createFromParcel(parcel);
                else
                    parceluuid5 = null;
                k4 = parcel.readInt();
                parceluuid13 = null;
                if (parcel.readInt() != 0)
                    parceluuid13 = ParcelUuid.CREATOR.createFromParcel(parcel);
                // The last argument is decoded by clearing flag on 0, and flag itself is passed as
                // the boolean: an int of 0 gives false and any other int gives true.
                if (parcel.readInt() == 0)
                    flag = false;
                startAdvertising(byte8, s5, i4, j4, parceluuid5, k4, parceluuid13, flag);
                parcel1.writeNoException();
                break;
            case 16:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                removeBond(parcel.readByte(), parcel.readString());
                parcel1.writeNoException();
                break;
            case 17:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId2 = parcel.readByte();
                String address2 = parcel.readString();
                boolean isPriority;
                if (parcel.readInt() != 0)
                    isPriority = flag;
                else
                    isPriority = false;
                setPriority(ifId2, address2, isPriority);
                parcel1.writeNoException();
                break;
            case 18:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId3 = parcel.readByte();
                String address3 = parcel.readString();
                readRemoteRssi(ifId3, address3);
                parcel1.writeNoException();
                break;
            case 19:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                ParcelUuid uuid = null;
                if (parcel.readInt() != 0) {
                    uuid = ParcelUuid.CREATOR.createFromParcel(parcel);
                }
                // Same layout as case 5, but the binder is wrapped as a server callback through
                // GattServerCallbackStub.
                IGattServerCallback gattServerCallback = GattServerCallbackStub.asInterface(parcel.readStrongBinder());
                registerServerCallback(uuid, gattServerCallback);
                parcel1.writeNoException();
                break;
            case 20:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId4 = parcel.readByte();
                unregisterClient(ifId4);
                parcel1.writeNoException();
                break;
            case 21:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId5 = parcel.readByte();
                String address5 = parcel.readString();
                boolean action;
                if (parcel.readInt() != 0) {
                    action = flag;
                } else {
                    action = false;
                }
                setMtuRequest(ifId5, address5, action);
                parcel1.writeNoException();
                break;
            case 22:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId6 = parcel.readByte();
                String address6 = parcel.readString();
                discoverServices(ifId6, address6);
                parcel1.writeNoException();
                break;

            case 23:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId7 = parcel.readByte();
                int status8 = parcel.readInt();
                int count8 = parcel.readInt();
                int attempt8 = parcel.readInt();
                // Here the optional UUID comes last, after the byte and three ints.
                ParcelUuid uuid8 = null;
                if (parcel.readInt() != 0) {
                    uuid8 = ParcelUuid.CREATOR.createFromParcel(parcel);
                }
                startServer(ifId7, status8, count8, attempt8, uuid8);
                parcel1.writeNoException();
                break;

            case 24:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId8 = parcel.readByte();
                int status9 = parcel.readInt();
                int count9 = parcel.readInt();
                ParcelUuid uuid9 = null;
                if (parcel.readInt() != 0) {
                    uuid9 = ParcelUuid.CREATOR.createFromParcel(parcel);
                }
                addService(ifId8, status9, count9, uuid9);
                parcel1.writeNoException();
                break;
            case 25:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId9 = parcel.readByte();
                // In cases 25 and 26 the optional UUID follows the byte directly, before the ints.
                ParcelUuid uuid10 = null;
                if (parcel.readInt() != 0) {
                    uuid10 = ParcelUuid.CREATOR.createFromParcel(parcel);
                }
                int unknow10 = parcel.readInt();
                int attempt10 = parcel.readInt();
                connectDeviceWithOptions(ifId9, uuid10, unknow10, attempt10);
                parcel1.writeNoException();
                break;
            case 26:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId10 = parcel.readByte();
                ParcelUuid uuid11 = null;
                if (parcel.readInt() != 0) {
                    uuid11 = ParcelUuid.CREATOR.createFromParcel(parcel);
                }
                int attempt11 = parcel.readInt();
                connectDevice(ifId10, uuid11, attempt11);
                parcel1.writeNoException();
                break;
            case 27:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId12 = parcel.readByte();
                stopScan(ifId12);
                parcel1.writeNoException();
                break;
            case 28:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId13 = parcel.readByte();
                int status13 = parcel.readInt();
                int count13 = parcel.readInt();
                ParcelUuid uuid13 = null;
                if (parcel.readInt() != 0) {
                    uuid13 = ParcelUuid.CREATOR.createFromParcel(parcel);
                }
                stopServer(ifId13, status13, count13, uuid13);
                parcel1.writeNoException();
                break;
            case 29:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId14 = parcel.readByte();
                startScan(ifId14);
                parcel1.writeNoException();
                break;
            case 30:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId15 = parcel.readByte();
                String address15 = parcel.readString();
                int count15 = parcel.readInt();
                int count15a = parcel.readInt();
                int attempt15 = parcel.readInt();
                // No optional fields here: the layout is byte, address, three ints, then the byte
                // array.
                byte[] alert = parcel.createByteArray();
                sendNotification(ifId15, address15, count15, count15a, attempt15, alert);
                parcel1.writeNoException();
                break;
            case 31:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                byte ifId16 = parcel.readByte();
                String address16 = parcel.readString();
                int result16 = parcel.readInt();
                int timeOut16 = parcel.readInt();
                ParcelUuid uuid16 = null;
                if (parcel.readInt() != 0) {
                    uuid16 = ParcelUuid.CREATOR.createFromParcel(parcel);
                }
                int property16 = parcel.readInt();
                ParcelUuid data16 = null;
                if (parcel.readInt() != 0) {
                    data16 = ParcelUuid.CREATOR.createFromParcel(parcel);
                }
                // response16 stays false for a 0 int and otherwise takes flag, which is still true
                // at this point.
                boolean response16 = false;
                if (parcel.readInt() != 0) {
                    response16 = flag;
                }
                byte[] value16 = parcel.createByteArray();
                // Same layout as case 15, with a byte array appended after the boolean.
                startAdvertisingData(ifId16, address16, result16, timeOut16, uuid16, property16, data16, response16, value16);
                parcel1.writeNoException();
                break;
            case 32:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                // The only case whose first argument is a plain int rather than a byte; the byte
                // comes fourth.
                int uniqueId17 = parcel.readInt();
                int unknow17 = parcel.readInt();
                int status17 = parcel.readInt();
                byte alert17 = parcel.readByte();
                byte[] value17 = parcel.createByteArray();
                sendRawPacket(uniqueId17, unknow17, status17, alert17, value17);
                parcel1.writeNoException();
                break;

            case 33:
                parcel.enforceInterface("com.samsung.android.sdk.bt.gatt.IBluetoothGatt");
                // No arguments follow the token.
                disconnectAll();
                parcel1.writeNoException();
                break;


            default:
                // Codes not listed, including 0 and anything above 33, go to Binder.onTransact,
                // which handles the platform's built-in transactions and returns false for the
                // rest.
                return super.onTransact(code, parcel, parcel1, flags);

        }
        // Only handled codes reach this line; returning true tells the caller of onTransact that
        // the transaction was processed.
        return true;
    }
}
