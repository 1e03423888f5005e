package com.dortano.handler;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.command.SerialCommand;
import com.dortano.init.InitializationError;
import com.dortano.protocols.BleProtocol;
import com.dortano.protocols.ProtocolVersion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;

import devices.SnBleMeter;
import devices.SnClassicMeter;
import devices.SnMeter;
import server.dortano.DortanoCloud;

/** Sets the SDK up against a stand-in meter and the cloud stand-in, starting behind the licence check. */
class MeterRig {
    final Application app = RuntimeEnvironment.getApplication();
    final SN_MainHandler sdk = SN_MainHandler.getBlueToothInstance();
    final DortanoCloud cloud;
    final SnMeter meter;
    final boolean ble;
    final ProtocolVersion version;
    int connectStatus = -1;

    MeterRig(ProtocolVersion version, boolean ble) throws Exception {
        this.version = version;
        this.ble = ble;
        boolean airSync = version != ProtocolVersion.WL_1;
        meter = new SnMeter(airSync, version == ProtocolVersion.WL_WEIXIN_BLE);
        cloud = DortanoCloud.start();
        System.setProperty("dortano.sync.host", cloud.url());
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        if (ble) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SN_BluetoothLeService.class),
                    Robolectric.setupService(SN_BluetoothLeService.class).onBind(null));
        }
        // The manifest declares no AccessKey/SecretKey: initSDK refuses, and the test goes on from the
        // line after that check (openConnection).
        try {
            sdk.initSDK(app, version, ble);
            fail("initSDK passed its key check");
        } catch (InitializationError expected) {
        }
        Method open = SN_MainHandler.class.getDeclaredMethod("openConnection", BluetoothAdapter.class);
        open.setAccessible(true);
        open.invoke(sdk, adapter);
        // The SDK's parser keeps the protocol version of its first use process-wide.
        BleProtocol.getInstance(version);
        BleProtocol.setProtocolVersion(version);
        idle();
    }

    void connect(String mac) throws Exception {
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        if (ble) {
            final SnBleMeter bleMeter = new SnBleMeter(meter, version != ProtocolVersion.WL_1);
            shadowOf(device).setGattConnectionInterceptor(gatt -> {
                ShadowBluetoothGatt g = shadowOf(gatt);
                g.setGattCallback(bleMeter.wrap(g.getGattCallback()));
                g.addDiscoverableService(bleMeter.service());
                g.allowCharacteristicNotification(bleMeter.notifyCharacteristic());
                g.notifyConnection(device.getAddress());
            });
        } else {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
            new SnClassicMeter(meter).attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        }
        sdk.connectBlueTooth(device, new SC_BlueToothCallBack() {
            @Override
            public void onConnectFeedBack(int state) {
                connectStatus = state;
            }
        });
        waitFor(() -> connectStatus == 16);
        assertTrue(sdk.isConnected());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets the threads and the looper run for a while. */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    void close() {
        sdk.close();
        settle0();
        cloud.stop();
    }

    private static void settle0() {
        try {
            // The classic link shuts down on a thread of its own: the next test's parser loop
            // (static) must not start before that thread has stopped this one.
            waitFor(() -> !SerialCommand.isRunning());
            settle(300);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
