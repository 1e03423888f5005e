/*
 * Stand-in meter on BLE: it offers one GATT service with a write and a notify/indicate
 * characteristic (FFE0/FFE1 for the plain SN protocol, FEE7 with FEC7/FEC8 for AirSync) and wraps
 * the app's BluetoothGattCallback: what the app writes reaches the SnMeter, and the answers come
 * back, 20 bytes at a time, as characteristic changes from a thread of the meter's own. In the
 * tests, Robolectric's ShadowBluetoothGatt carries the calls.
 */
package devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SnBleMeter {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final SnMeter meter;
    private final boolean airSync;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic writeChar;
    private final BluetoothGattCharacteristic notifyChar;
    private final ExecutorService radio = Executors.newSingleThreadExecutor();

    public SnBleMeter(SnMeter meter, boolean airSync) {
        this.meter = meter;
        this.airSync = airSync;
        service = new BluetoothGattService(uuid(airSync ? "fee7" : "ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int notifyProps = airSync ? BluetoothGattCharacteristic.PROPERTY_INDICATE
                : BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE;
        notifyChar = new BluetoothGattCharacteristic(uuid(airSync ? "fec8" : "ffe1"), notifyProps,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        notifyChar.setValue(new byte[0]);
        service.addCharacteristic(notifyChar);
        if (airSync) {
            writeChar = new BluetoothGattCharacteristic(uuid("fec7"), BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(writeChar);
        } else {
            writeChar = notifyChar;
        }
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    public BluetoothGattService service() {
        return service;
    }

    public BluetoothGattCharacteristic notifyCharacteristic() {
        return notifyChar;
    }

    /** The callback to give the GATT client in place of the app's own. */
    public BluetoothGattCallback wrap(final BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(gatt, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(gatt, d, status);
                if (d.getCharacteristic() == notifyChar) {
                    sendLater(gatt, app, meter.hello());
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                List<byte[]> replies = c == writeChar && value != null ? meter.receive(value, value.length)
                        : java.util.Collections.<byte[]>emptyList();
                app.onCharacteristicWrite(gatt, c, status);
                sendLater(gatt, app, replies);
            }
        };
    }

    private void sendLater(final BluetoothGatt gatt, final BluetoothGattCallback app, final List<byte[]> packets) {
        radio.execute(new Runnable() {
            public void run() {
                for (byte[] packet : packets) {
                    for (int i = 0; i < packet.length; i += 20) {
                        synchronized (notifyChar) {
                            notifyChar.setValue(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20)));
                            app.onCharacteristicChanged(gatt, notifyChar);
                        }
                    }
                }
            }
        });
    }
}
