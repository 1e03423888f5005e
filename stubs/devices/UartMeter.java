/*
 * Stand-in for the Bluetooth glucose meter that talks through a serial-over-BLE ("UART") GATT service: service
 * 6E400001, TX 6E400003 (notify, meter to phone), RX 6E400002 (phone to meter). It holds the reading given to it
 * (mmol/L) and, once the phone turns the TX notifications on, sends it as one 14-byte packet from its own radio
 * thread: byte 9 = 0x44 (a reading), byte 10 = the tens digit, byte 11 = the rest in tenths (6.8 -> 0x00 0x44,
 * 12.3 -> 0x01 0x17); the other bytes are 0. Its end: a GATT service and a wrapper around the phone's
 * BluetoothGattCallback (in the tests, Robolectric's ShadowBluetoothGatt carries the calls).
 */
package devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UartMeter {

    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final double mmol;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic tx;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "uart-meter-radio");
        t.setDaemon(true);
        return t;
    });

    public UartMeter(double mmol) {
        this.mmol = mmol;
        service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(TX_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCC_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    public BluetoothGattService gattService() {
        return service;
    }

    public BluetoothGattCharacteristic txCharacteristic() {
        return tx;
    }

    /** The reading packet for the value held. */
    public byte[] packet() {
        long tenths = Math.round(mmol * 10);
        byte[] b = new byte[14];
        b[9] = 0x44;
        b[10] = (byte) (tenths / 100);
        b[11] = (byte) (tenths % 100);
        return b;
    }

    /** Lets the link come up, from the radio thread (gatt.connect() reports the connection to the phone). */
    public void powerOn(BluetoothGatt gatt) {
        radio.execute(gatt::connect);
    }

    /** The meter's end of the link: events go on to the phone's callback; notifications on bring the reading. */
    public BluetoothGattCallback wrap(final BluetoothGattCallback phone) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                phone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                phone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(gatt, descriptor, status);
                if (descriptor.getCharacteristic() == tx
                        && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    final byte[] value = packet();
                    radio.execute(() -> {
                        tx.setValue(value);
                        phone.onCharacteristicChanged(gatt, tx, value);
                    });
                }
            }
        };
    }
}
