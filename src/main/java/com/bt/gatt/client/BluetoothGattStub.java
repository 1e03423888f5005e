/*
 * Receives binder transactions for IBluetoothGatt and turns each one into a call on the concrete
 * subclass. asInterface is the entry for callers: it returns the local object when the binder
 * lives in this process and otherwise wraps it in BluetoothGattProxy. onTransact switches on the
 * transaction code, checks the interface token, reads arguments from the parcel in a fixed order,
 * calls the matching abstract method and then writes an empty success header to the reply. The
 * read order in each case must match exactly what the sending side writes, because parcel fields
 * carry no names.
 */
package com.bt.gatt.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.List;

/**
 * Abstract because the IBluetoothGatt methods, and asBinder from IInterface, come from a subclass;
 * this class contributes only the binder dispatch and the asInterface factory.
 */
public abstract class BluetoothGattStub extends Binder
    implements IBluetoothGatt
{

    /**
     * Picks between direct calls and remote calls for the same interface, so callers can use the
     * result the same way in either case.
     */
    public static IBluetoothGatt asInterface(IBinder binder)
    {
        // A null binder, for example before a service connection is bound, yields null instead of
        // a wrapper that would fail on first use.
        if(binder == null)
        {
            return null;
        }
        // queryLocalInterface returns an object only when one was attached to this binder under
        // the same descriptor in this process; the instanceof check guards against an object of
        // another type registered under that name.
        IInterface localInterface = binder.queryLocalInterface("com.broadcom.bt.gatt.IBluetoothGatt");
        if(localInterface != null && (localInterface instanceof IBluetoothGatt))
        {
            return (IBluetoothGatt)localInterface;
        } else
        {
            // Any other binder, typically one from another process, is wrapped so that each call
            // is marshalled into a transaction.
            return new BluetoothGattProxy(binder);
        }
    }

    /**
     * Returns true when the code was handled here; unknown codes go to Binder so that its built-in
     * transactions keep working.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        // Set to true by every explicit case; only the default branch can leave it false, through
        // the value Binder returns.
        boolean handled = false;
        switch(code)
        {
            // Answers the standard descriptor query with the same string that every other case
            // enforces; no exception header is written for this code.
            case Binder.INTERFACE_TRANSACTION: 
                reply.writeString("com.broadcom.bt.gatt.IBluetoothGatt");
                handled = true;
                break;
            // Connected devices query: the only case that writes a result after the exception
            // header.
            case 1:
            {
                // enforceInterface reads and checks the token the caller wrote first, so it has to
                // run before any argument is read; a caller using another descriptor is rejected
                // here instead of having its bytes read as arguments.
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");
                // The states array may be null if the sender wrote a null array; it is passed to
                // the subclass as is.
                List devices = getConnectedDevices(data.createIntArray());

                reply.writeNoException();
                // Reply layout is the empty exception header followed by the typed list, and the
                // reading side must consume them in that order.
                reply.writeTypedList(devices);
                handled = true;
                break;
            }
            // Scan enable toggle: a byte client id followed by an int flag.
            case 2:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");
                byte clientIf = data.readByte();
                boolean enabled;
                // Booleans travel as ints, and any nonzero value counts as true, so a sender
                // writing 1 or 5 both enable.
                if(data.readInt() != 0)
                {
                    enabled = true;
                }
                else
                {
                    enabled = false;
                }

                setScanEnabled(clientIf, enabled);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 3:
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");
                // Java evaluates arguments left to right, so the byte, the int flag and the UUID
                // array are still read in wire order even though they are read inline.
                startScanWithUuids(data.readByte(), data.readInt() != 0, data.createTypedArray(ParcelUuid.CREATOR));

                reply.writeNoException();
                handled = true;
                break;
            case 4:
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                // Same inline pattern: client byte first, then the int read as a boolean.
                setMtuRequest(data.readByte(), data.readInt() != 0);
                reply.writeNoException();
                handled = true;
                break;
            case 5:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                // Starts null so that an absent UUID stays null rather than holding a value from
                // elsewhere.
                ParcelUuid appUuid = null;
                // Nullable UUIDs are preceded by an int presence flag: a flag of 0 means no UUID
                // body follows and nothing more is read, while a nonzero flag means a UUID body
                // comes next.
                if(data.readInt() != 0)
                {
                    appUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // The callback arrives as a strong binder and is turned into a GattCallback
                // through GattCallbackStub.asInterface before reaching registerServer.
                registerServer(appUuid, GattCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                handled = true;
                break;
            }
            case 6:
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                // Only the client byte identifies what is unregistered.
                unregisterClient(data.readByte());
                reply.writeNoException();
                handled = true;
                break;
            case 7:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                // Client byte then address string is the common prefix for the address-based calls
                // in cases 7 through 22.
                byte clientIf = data.readByte();
                String address = data.readString();

                boolean enabled;
                if(data.readInt() != 0)
                {
                    enabled = true;
                }
                else
                {
                    enabled = false;
                }

                setConnectable(clientIf, address, enabled);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 8:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                // No reply data beyond the exception header, as in every case except 1.
                registerClient(clientIf, address);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 9:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                // Same two-field layout as cases 8 and 10; only the code decides which method
                // runs.
                unregisterScanner(clientIf, address);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 10:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                connect(clientIf, address);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 11:
            {
                // Service add layout: client byte, address, serverIf, service instance, flagged
                // service UUID, characteristic instance, flagged characteristic UUID, permission
                // byte.
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                int serverIf = data.readInt();

                int serviceInstance = data.readInt();

                ParcelUuid serviceUuid = null;
                if(data.readInt() != 0)
                {
                    serviceUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                int characteristicInstance = data.readInt();

                ParcelUuid characteristicUuid = null;
                if(data.readInt() != 0)
                {
                    characteristicUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // The permission byte is the last field, so it can only be read correctly if both
                // UUID flags were consumed first.
                byte permissions = data.readByte();

                addService(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid, permissions);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 12:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                int serverIf = data.readInt();

                int serviceInstance = data.readInt();

                ParcelUuid serviceUuid = null;
                if(data.readInt() != 0)
                {
                    serviceUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                int characteristicInstance = data.readInt();

                // The flag is held in a variable here, but it follows the same rule as the inline
                // checks: zero means no UUID body follows.
                int hasCharacteristicUuid = data.readInt();
                ParcelUuid characteristicUuid = null;
                if(hasCharacteristicUuid != 0)
                {
                    characteristicUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // The attribute handle follows the characteristic UUID, which is where this layout
                // leaves the one used in case 11.
                int attrHandle = data.readInt();

                byte permissions = data.readByte();

                // The value array follows the permission byte and may be null if the sender wrote
                // a null array.
                byte value[] = data.createByteArray();
                addCharacteristic(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid, attrHandle, permissions, value);


                reply.writeNoException();
                handled = true;
                break;
            }
            case 13:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                int serverIf = data.readInt();

                int serviceInstance = data.readInt();
                ParcelUuid serviceUuid = null;
                if(data.readInt() != 0)
                {
                    serviceUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                int characteristicInstance = data.readInt();

                ParcelUuid characteristicUuid = null;
                if(data.readInt() != 0)
                {
                    characteristicUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // A third presence flag, so a sender omitting all three UUIDs writes three zero
                // ints in their places.
                ParcelUuid descriptorUuid = null;
                if(data.readInt() != 0)
                {
                    descriptorUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                byte permissions = data.readByte();

                addDescriptor(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid, descriptorUuid, permissions);

                reply.writeNoException();
                handled = true;
                break;
            }
            case 14:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                int serverIf = data.readInt();

                int serviceInstance = data.readInt();

                ParcelUuid serviceUuid = null;
                if(data.readInt() != 0)
                {
                    serviceUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                int characteristicInstance = data.readInt();

                ParcelUuid characteristicUuid = null;
                if(data.readInt() != 0)
                {
                    characteristicUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                ParcelUuid descriptorUuid = null;
                if(data.readInt() != 0)
                {
                    descriptorUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // In this layout the handle comes after all three UUIDs and before the permission
                // byte and value array.
                int attrHandle = data.readInt();

                byte permissions = data.readByte();

                byte value[] = data.createByteArray();
                addIncludedService(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid, descriptorUuid, attrHandle, permissions, value);

                reply.writeNoException();
                handled = true;
                break;
            }
            case 15:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                int serverIf = data.readInt();

                int serviceInstance = data.readInt();
                ParcelUuid serviceUuid = null;
                if(data.readInt() != 0)
                {
                    serviceUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                int characteristicInstance = data.readInt();

                ParcelUuid characteristicUuid = null;
                if(data.readInt() != 0)
                {
                    characteristicUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // Here a boolean takes the last slot where case 11 has a permission byte, so the
                // two layouts cannot be told apart by their leading fields.
                boolean enabled;
                if(data.readInt() != 0)
                {
                    enabled = true;
                }
                else
                {
                    enabled = false;
                }

                addCharacteristicWithPermission(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid, enabled);


                reply.writeNoException();
                handled = true;
                break;
            }
            case 16:
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                // The client byte and address are read inline and, through left-to-right argument
                // evaluation, keep their wire order.
                discoverServices(data.readByte(), data.readString());
                reply.writeNoException();
                handled = true;
                break;
            case 17:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();


                boolean enabled;
                if(data.readInt() != 0)
                {
                    enabled = true;
                }
                else
                {
                    enabled = false;
                }

                // Same client, address and boolean layout as cases 7 and 21.
                setPreferredPhy(clientIf, address, enabled);

                reply.writeNoException();
                handled = true;
                break;
            }
            case 18:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                beginReliableWrite(clientIf, address);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 19:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                ParcelUuid appUuid = null;
                if(data.readInt() != 0)
                {
                    appUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // Like case 5, but the binder is turned into a GattServerCallback through
                // GattServerCallbackStub.
                registerScanCallback(appUuid, GattServerCallbackStub.asInterface(data.readStrongBinder()));

                reply.writeNoException();
                handled = true;
                break;
            }
            case 20:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                // The client byte is the only field.
                flushPending(clientIf);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 21:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();
                boolean enabled;
                if(data.readInt() != 0)
                {
                    enabled = true;
                }
                else
                {
                    enabled = false;
                }

                // Disconnect carries a boolean after the address, unlike connect in case 10.
                disconnect(clientIf, address, enabled);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 22:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                // Pairs with case 18; both send only client and address.
                endReliableWrite(clientIf, address);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 23:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                // Advertising start layout: client byte, serviceType, instanceId, handleCount,
                // then a flagged UUID.
                byte clientIf = data.readByte();

                int serviceType = data.readInt();

                int instanceId = data.readInt();

                int handleCount = data.readInt();

                ParcelUuid uuid = null;
                if(data.readInt() != 0)
                {
                    uuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                startMultiAdvertising(clientIf, serviceType, instanceId, handleCount, uuid);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 24:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();   
                int serviceType = data.readInt();

                int instanceId = data.readInt();
                ParcelUuid uuid = null;
                if(data.readInt() != 0)
                {
                    uuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // The stop layout drops handleCount, so a sender reusing the start layout would
                // shift the UUID flag by one int.
                stopMultiAdvertising(clientIf, serviceType, instanceId, uuid);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 25:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");
                
                byte clientIf = data.readByte();

                // In the read and write cases the UUID comes before the instance id, the reverse
                // of cases 23, 24 and 28.
                ParcelUuid uuid = null;
                if(data.readInt() != 0)
                {
                    uuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                int instanceId = data.readInt();

                int writeType = data.readInt();

                // writeType is read after instanceId and passed on without checks.
                writeCharacteristic(clientIf, uuid, instanceId, writeType);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 26:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();

                ParcelUuid uuid = null;
                if(data.readInt() != 0)
                {
                    uuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                int instanceId = data.readInt();
                // Mirrors case 25 without the trailing write type.
                readCharacteristic(clientIf, uuid, instanceId);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 27:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                // The client byte alone selects the scan to stop.
                stopScan(clientIf);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 28:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();

                int serviceType = data.readInt();
                int instanceId = data.readInt();
                ParcelUuid uuid = null;
                if(data.readInt() != 0)
                {
                    uuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // Same field order as case 24, dispatched to removeService instead.
                removeService(clientIf, serviceType, instanceId, uuid);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 29:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");
                byte clientIf = data.readByte();
                // The client byte alone is read.
                readRemoteRssi(clientIf);
                reply.writeNoException();
                handled = true;
                break;
            }
            case 30:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");


                byte clientIf = data.readByte();
                String address = data.readString();

                int serverIf = data.readInt();

                int handle = data.readInt();

                int offset = data.readInt();

                byte value[] = data.createByteArray();
                // Layout is client, address, serverIf, handle, offset, then a byte array that may
                // be null.
                startScan(clientIf, address, serverIf, handle, offset, value);


                reply.writeNoException();
                handled = true;
                break;
            }
            case 31:
            {
                data.enforceInterface("com.broadcom.bt.gatt.IBluetoothGatt");

                byte clientIf = data.readByte();
                String address = data.readString();

                int serverIf = data.readInt();

                int serviceInstance = data.readInt();
                ParcelUuid serviceUuid = null;
                if(data.readInt() != 0)
                {
                    serviceUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                int characteristicInstance = data.readInt();
                ParcelUuid characteristicUuid = null;
                if(data.readInt() != 0)
                {
                    characteristicUuid = ParcelUuid.CREATOR.createFromParcel(data);
                }

                // In this layout the boolean comes before the data array, so the sender must write
                // the flag first.
                boolean enabled;
                if(data.readInt() != 0)
                {
                    enabled = true;
                }
                else
                {
                    enabled = false;
                }

                byte value[] = data.createByteArray();
                // Nine arguments in the order they were read; a change to either side's order must
                // be made on both.
                sendResponseWithData(clientIf, address, serverIf, serviceInstance, serviceUuid, characteristicInstance, characteristicUuid, enabled, value)
;
                reply.writeNoException();
                handled = true;
                break;
            }
            // Codes with no case here, including Binder's own, are left to Binder, which returns
            // false for codes it does not know.
            default:
                handled = super.onTransact(code, data, reply, flags);
                break;
        }
        // Returning false tells the binder runtime the transaction was not recognised.
        return handled;
    }
}
