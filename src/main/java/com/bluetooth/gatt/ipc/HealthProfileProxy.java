/*
 * The GATT client proxy (profile type 7) that ProfileProxyFactory hands to the listener. Once
 * bound it registers a client callback with the service; the service's callbacks fill in each
 * device's services, characteristics and descriptors, and go on to the GattCallbackAdapter set
 * with registerApp. By their layouts, codes 11 to 15 of IBluetoothGatt (named sendResponse,
 * sendResponseWithValue, sendResponseWithUuids, sendResponseFull and startAdvertising) are the
 * characteristic read and write, descriptor read and write and notification switch, so the
 * client calls below use them that way.
 */
package com.bluetooth.gatt.ipc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each request method below reports only whether the call reached the service; the outcome arrives
 * later through ClientCallback. ClientCallback also fills the services cache that those methods
 * read their keys from.
 */
public class HealthProfileProxy extends GattProfileProxy {
    private final BluetoothStateCallbackStub stateCallback = new BluetoothStateCallbackStub(this);
    /**
     * Discovery results are keyed by device address. Every access to the map, and to the lists
     * inside it, synchronizes on the map itself.
     */
    private final Map<String, List<GattService>> services = new HashMap<String, List<GattService>>();
    private final ClientCallback clientCallback = new ClientCallback();
    private GattCallbackAdapter callback;
    /**
     * Stays 0 until the service reports a value through onClientStatus, so any request sent before
     * that passes 0 as the client id.
     */
    private byte clientIf;

    HealthProfileProxy(Context context, BluetoothProfile.ServiceListener listener) {
        super(context, listener, 7);
    }

    @Override
    void onBound() {
        try {
            // A fresh random UUID is registered on each bind. The same clientCallback object is
            // passed every time, so all service events reach one ClientCallback.
            gatt.registerClientCallback(new ParcelUuid(UUID.randomUUID()), clientCallback);
        } catch (RemoteException e) {
            // Clearing gatt makes connect, discoverServices and the read, write and notification
            // calls return false, and makes cancelConnection do nothing, because each checks gatt
            // first.
            gatt = null;
        }
    }

    /** Sets the adapter that receives this client's GATT events. */
    public void registerApp(GattCallbackAdapter callback) {
        this.callback = callback;
    }

    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        if (gatt == null)
            return false;
        try {
            // These are two separate calls: if the first throws, the connect call is skipped and
            // false is returned.
            gatt.setAutoConnect(clientIf, device.getAddress(), autoConnect);
            gatt.connectAddress(clientIf, device.getAddress());
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public void cancelConnection(BluetoothDevice device) {
        if (gatt == null)
            return;
        try {
            gatt.cancelConnect(clientIf, device.getAddress());
        } catch (RemoteException e) {
            // the service went away: nothing left to cancel
        }
    }

    public boolean discoverServices(BluetoothDevice device) {
        if (gatt == null)
            return false;
        synchronized (services) {
            // The cached list is dropped before asking again because onClientServiceChange only
            // appends; without this a second discovery would list each service twice. Until new
            // callbacks arrive, getServices returns an empty list.
            services.remove(device.getAddress());
        }
        try {
            gatt.discoverServices(clientIf, device.getAddress());
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public List<GattService> getServices(BluetoothDevice device) {
        synchronized (services) {
            List<GattService> list = services.get(device.getAddress());
            // Returns a new list on every call, empty for a device never discovered, so callers
            // may change it without touching the cache. The GattService objects inside it are
            // still the cached ones.
            return list != null ? new ArrayList<GattService>(list) : new ArrayList<GattService>();
        }
    }

    /**
     * The service comes from the characteristic, and a characteristic without one returns false
     * with no call. The service's type, instance id and UUID plus the characteristic's instance id
     * and UUID are the same key that findCharacteristic later matches in the callbacks.
     */
    public boolean readCharacteristic(GattCharacteristic c) {
        GattService s = c.getService();
        if (gatt == null || s == null)
            return false;
        try {
            gatt.sendResponse(clientIf, s.getDevice().getAddress(), s.getType(), s.getInstanceId(),
                    new ParcelUuid(s.getUuid()), c.getInstanceId(), new ParcelUuid(c.getUuid()), (byte) 0);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Whatever c.getValue() holds at this moment is sent, together with c's write type, so the new
     * value is set on c first.
     */
    public boolean writeCharacteristic(GattCharacteristic c) {
        GattService s = c.getService();
        if (gatt == null || s == null)
            return false;
        try {
            gatt.sendResponseWithValue(clientIf, s.getDevice().getAddress(), s.getType(), s.getInstanceId(),
                    new ParcelUuid(s.getUuid()), c.getInstanceId(), new ParcelUuid(c.getUuid()),
                    c.getWriteType(), (byte) 0, c.getValue());
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean setCharacteristicNotification(GattCharacteristic c, boolean enable) {
        GattService s = c.getService();
        if (gatt == null || s == null)
            return false;
        try {
            // enable is passed straight through, so this one call both switches notifications on
            // and switches them off.
            gatt.startAdvertising(clientIf, s.getDevice().getAddress(), s.getType(), s.getInstanceId(),
                    new ParcelUuid(s.getUuid()), c.getInstanceId(), new ParcelUuid(c.getUuid()), enable);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * The characteristic comes from the descriptor and the service from that characteristic. The
     * descriptor is named by its UUID alone, and the characteristic's write type is sent for the
     * descriptor write.
     */
    public boolean writeDescriptor(GattDescriptor d) {
        GattCharacteristic c = d.getCharacteristic();
        GattService s = c.getService();
        if (gatt == null || s == null)
            return false;
        try {
            gatt.sendResponseFull(clientIf, s.getDevice().getAddress(), s.getType(), s.getInstanceId(),
                    new ParcelUuid(s.getUuid()), c.getInstanceId(), new ParcelUuid(c.getUuid()),
                    new ParcelUuid(d.getUuid()), c.getWriteType(), (byte) 0, d.getValue());
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Turns an address reported by the service into a BluetoothDevice through the default adapter.
     */
    private static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /**
     * A service matches only when its type, instance id and UUID all agree, so two services with
     * the same UUID but instance ids 0 and 1 stay distinct. Returns null for an unknown address or
     * a null UUID.
     */
    private GattService findService(String address, int type, int instanceId, ParcelUuid uuid) {
        synchronized (services) {
            List<GattService> list = services.get(address);
            if (list != null && uuid != null) {
                for (GattService s : list) {
                    if (s.getType() == type && s.getInstanceId() == instanceId && s.getUuid().equals(uuid.getUuid()))
                        return s;
                }
            }
            return null;
        }
    }

    private GattCharacteristic findCharacteristic(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid,
                                                  int charInstId, ParcelUuid charUuid) {
        // Inside the matched service, a characteristic matches on instance id and UUID. The result
        // is null when the service is not cached or charUuid is null.
        GattService s = findService(address, srvcType, srvcInstId, srvcUuid);
        if (s != null && charUuid != null) {
            for (Object o : s.characteristics) {
                GattCharacteristic c = (GattCharacteristic) o;
                if (c.getInstanceId() == charInstId && c.getUuid().equals(charUuid.getUuid()))
                    return c;
            }
        }
        return null;
    }

    private GattDescriptor findDescriptor(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid,
                                          int charInstId, ParcelUuid charUuid, ParcelUuid descUuid) {
        GattCharacteristic c = findCharacteristic(address, srvcType, srvcInstId, srvcUuid, charInstId, charUuid);
        // The descriptor is found by UUID only, through the characteristic's getDescriptor. The
        // result is null if either lookup key is missing.
        return c != null && descUuid != null ? c.getDescriptor(descUuid.getUuid()) : null;
    }

    /** The service's calls back to this client, read by their layouts. */
    private final class ClientCallback extends GattClientCallbackStub {
        @Override
        public void onClientStatus(byte ifId, byte status) {
            // This is the only place clientIf is set; connect and the other requests use the
            // latest value reported here.
            clientIf = ifId;
            // Events reach the adapter only after registerApp has set one; events that arrive
            // earlier are not kept.
            if (callback != null)
                callback.onStateChanged(status);
        }

        @Override
        public void onClientConnection(byte ifId, byte status, boolean isConnect, String address) {
            // status is not passed on; isConnect alone picks STATE_CONNECTED or
            // STATE_DISCONNECTED.
            if (callback != null)
                callback.onDeviceConnectionChanged(device(address),
                        isConnect ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
        }

        // discovery finished
        @Override
        public void onClientRead(String address, int status) {
            if (callback != null)
                callback.onDeviceStateChanged(device(address), status);
        }

        // notification: service type, instance, uuid, characteristic instance, uuid, value
        @Override
        public void onClientValue(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId,
                                  ParcelUuid charUuid, byte[] value) {
            // The value is stored on the characteristic before the adapter is told, so
            // onCharacteristicChanged can read it from c. An event for a characteristic not in the
            // cache is dropped, value included.
            GattCharacteristic c = findCharacteristic(address, srvcType, srvcInstId, srvcUuid, charInstId, charUuid);
            if (c != null) {
                c.setValue(value);
                if (callback != null)
                    callback.onCharacteristicChanged(c);
            }
        }

        @Override
        public void onClientWrite(String address, int status, int adVal) {
            // status and adVal are forwarded unchanged with the device built from the address.
            if (callback != null)
                callback.onDeviceWriteResult(device(address), status, adVal);
        }

        @Override
        public void onClientData(String address, int status, byte[] value) {
            // The length is taken from the array: a 3-byte value passes 3, and a null value passes
            // 0 together with null.
            if (callback != null)
                callback.onDeviceDataChanged(device(address), value != null ? value.length : 0, value);
        }

        // a discovered service
        @Override
        public void onClientServiceChange(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid) {
            synchronized (services) {
                // A device's list is created with its first reported service. Every report
                // appends, with no duplicate check, which is why discoverServices clears the list
                // first.
                List<GattService> list = services.get(address);
                if (list == null) {
                    list = new ArrayList<GattService>();
                    services.put(address, list);
                }
                list.add(new GattService(device(address), srvcUuid.getUuid(), srvcInstId, srvcType));
            }
        }

        // a discovered descriptor
        @Override
        public void onClientPhy(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId,
                                ParcelUuid charUuid, ParcelUuid descUuid) {
            // Dropped unless onClientMtu has already added the characteristic, so the service must
            // report the service, then the characteristic, then its descriptors, in that order.
            GattCharacteristic c = findCharacteristic(address, srvcType, srvcInstId, srvcUuid, charInstId, charUuid);
            if (c != null)
                c.addDescriptor(new GattDescriptor(c, descUuid.getUuid(), 0));
        }

        // a discovered characteristic with its properties
        @Override
        public void onClientMtu(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid, int charInstId,
                                ParcelUuid charUuid, int properties) {
            // Added only to a service already in the cache; a characteristic reported before its
            // service is lost.
            GattService s = findService(address, srvcType, srvcInstId, srvcUuid);
            if (s != null)
                s.addCharacteristic(new GattCharacteristic(s, charUuid.getUuid(), charInstId, properties, 0));
        }

        // a discovered included service
        @Override
        public void onClientDescriptor(String address, int srvcType, int srvcInstId, ParcelUuid srvcUuid,
                                       int inclType, int inclInstId, ParcelUuid inclUuid) {
            // The included service is attached only to its parent and is not put in the services
            // map, so findService cannot find it by its own type, instance id and UUID.
            GattService s = findService(address, srvcType, srvcInstId, srvcUuid);
            if (s != null)
                s.addIncludedService(new GattService(device(address), inclUuid.getUuid(), inclInstId, inclType));
        }

        // characteristic written
        @Override
        public void onClientNotify(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid,
                                   int charInstId, ParcelUuid charUuid) {
            // A write result for a characteristic not in the cache is dropped without reaching the
            // adapter.
            GattCharacteristic c = findCharacteristic(address, srvcType, srvcInstId, srvcUuid, charInstId, charUuid);
            if (c != null && callback != null)
                callback.onCharacteristicWrite(c, status);
        }

        // descriptor written
        @Override
        public void onClientNotifyWithUuids(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid,
                                            int charInstId, ParcelUuid charUuid, ParcelUuid descUuid) {
            GattDescriptor d = findDescriptor(address, srvcType, srvcInstId, srvcUuid, charInstId, charUuid, descUuid);
            if (d != null && callback != null)
                callback.onDescriptorWrite(d, status);
        }

        // descriptor read, with its value
        @Override
        public void onClientNotifyData(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid,
                                       int charInstId, ParcelUuid charUuid, ParcelUuid descUuid, byte[] data) {
            GattDescriptor d = findDescriptor(address, srvcType, srvcInstId, srvcUuid, charInstId, charUuid, descUuid);
            if (d != null) {
                // The read value is stored on the descriptor before onDescriptorRead, so the
                // handler reads it from d.
                d.setValue(data);
                if (callback != null)
                    callback.onDescriptorRead(d, status);
            }
        }

        // characteristic read, with its value
        @Override
        public void onClientNotifyBytes(String address, int status, int srvcType, int srvcInstId, ParcelUuid srvcUuid,
                                        int charInstId, ParcelUuid charUuid, byte[] data) {
            GattCharacteristic c = findCharacteristic(address, srvcType, srvcInstId, srvcUuid, charInstId, charUuid);
            if (c != null) {
                // Same order as for descriptors: the value is set on c first, then the adapter
                // gets c and the status.
                c.setValue(data);
                if (callback != null)
                    callback.onCharacteristicRead(c, status);
            }
        }

        /**
         * Nothing is cleared on this event; cached services for the address stay until the next
         * discoverServices.
         */
        @Override
        public void onClientDisconnect(String address, int ifId) {
        }
    }
}
