/*
 * Test support: puts a stand-in meter (devices.VelveriaMeter) on Robolectric's Bluetooth shadows. The adapter is
 * switched on, the meter's device gets its name and is seen by LE scans (ShadowBluetoothLeScanner), and when the host
 * connects (connectGatt) the new BluetoothGatt offers the meter's service, lets its characteristic notify, routes the
 * host's callback through the meter, and comes up from the meter's radio thread.
 */
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class BleMeters {

    private BleMeters() {
    }

    public static BluetoothDevice attach(final VelveriaMeter meter, String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            BluetoothGattService service = meter.gattService();
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(service.getCharacteristic(VelveriaMeter.CHARACTERISTIC_UUID));
            shadowGatt.setGattCallback(meter.wrap(shadowGatt.getGattCallback()));
            meter.powerOn(gatt);
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0L));
        return device;
    }
}
