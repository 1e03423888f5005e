/*
 * Drives the library's Bluetooth LE path against VelveriaMeter objects that BleMeters attaches at
 * a given address and name. The connect helper pairs, listens, connects and waits for the first
 * notification. Each test then asks MeterManager to detect the meter class and reads, clears or
 * switches off through it, using waitFor to poll conditions that settle on other threads. Other
 * tests cover the push-style KNV scale import, device search and unpairing, and the exceptions for
 * a bad checksum, no answer, and unknown or missing model codes.
 */
package com.velveria.pclinklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.velveria.pclinklibrary.android.bluetooth.util.BluetoothUtil;
import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;
import com.velveria.pclinklibrary.connection.util.ConnectionManager;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.AndroidDeviceBluetoothUtilException;
import com.velveria.pclinklibrary.exceptions.ExceedRetryTimesException;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.exceptions.NotSupportMeterException;
import com.velveria.pclinklibrary.meter.AbstractMeter;
import com.velveria.pclinklibrary.meter.GeneralBgmAndBpmMeter;
import com.velveria.pclinklibrary.meter.GeneralBgmMeter;
import com.velveria.pclinklibrary.meter.GeneralBpmMeter;
import com.velveria.pclinklibrary.meter.GeneralBpmMeter_V3;
import com.velveria.pclinklibrary.meter.GeneralIRTMeter;
import com.velveria.pclinklibrary.meter.GeneralKNVWeightScaleMeter;
import com.velveria.pclinklibrary.meter.GeneralWeightScaleMeter;
import com.velveria.pclinklibrary.meter.TD1035;
import com.velveria.pclinklibrary.meter.TD3140;
import com.velveria.pclinklibrary.meter.TD3258;
import com.velveria.pclinklibrary.meter.TD3261;
import com.velveria.pclinklibrary.meter.TD4255;
import com.velveria.pclinklibrary.meter.TD4283;
import com.velveria.pclinklibrary.meter.TD8002;
import com.velveria.pclinklibrary.meter.TD8201;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.BloodGlucoseRecord;
import com.velveria.pclinklibrary.meter.record.BloodPressureRecord;
import com.velveria.pclinklibrary.meter.record.SpO2Record;
import com.velveria.pclinklibrary.meter.record.TemperatureRecord;
import com.velveria.pclinklibrary.meter.record.WeightScaleRecord;
import com.velveria.pclinklibrary.meter.util.MeterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import devices.BleMeters;
import devices.VelveriaMeter;

/** Meters found and read over Bluetooth LE, against stand-in meters, and the library's error paths. */
@RunWith(RobolectricTestRunner.class)
public class MeterBleTest {

    /**
     * A fixed measurement time, shared by the records placed on the meters and the measure times
     * asserted on the records read back.
     */
    private static final Date TIME = time(2024, 5, 17, 8, 30);

    /**
     * Builds a Date from calendar fields with a 1-based month. For example, m=5 becomes Calendar
     * month index 4. c.clear() zeroes seconds and milliseconds, so two calls with the same fields
     * give equal Dates.
     */
    private static Date time(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min);
        return c.getTime();
    }

    /** Listens for the meter, connects as the app does, and waits for the meter's first data. */
    static AndroidBluetoothConnection connect(VelveriaMeter meter, String address, String name) throws Exception {
        // Attaches the meter first, since LeListen below is expected to find it at this address.
        BleMeters.attach(meter, address, name);
        final AndroidBluetoothConnection conn = ConnectionManager.createAndroidBluetoothConnection(new Handler(Looper.getMainLooper()));
        // The paired list holds only this address, under key index 0 with a count of 1, so
        // LeListen must report STATE_PAIRED_METER_FOUND.
        HashMap<String, String> paired = new HashMap<>();
        paired.put("BLE_PAIRED_METER_ADDR_0", address);
        conn.updatePairedList(paired, 1);
        final CountDownLatch firstData = new CountDownLatch(1);
        // The listener finishes the link itself: when a descriptor write completes it calls
        // LeConnected, and the first characteristic notification releases the latch.
        conn.setLeConnectedListener(new AndroidBluetoothConnection.LeConnectedListener() {
            public void onConnectionStateChange_Disconnect(BluetoothGatt gatt, int status, int newState) {
            }

            public void onDescriptorWrite_Complete(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                conn.LeConnected(gatt.getDevice());
            }

            public void onCharacteristicChanged_Notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                firstData.countDown();
            }

            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            }

            public void onConnectionTimeout() {
            }
        });
        conn.LeListen();
        assertEquals(AndroidBluetoothConnection.STATE_PAIRED_METER_FOUND, conn.getState());
        // Connects to the device that listening recorded, looked up among the paired devices by
        // its address.
        conn.LeConnect(RuntimeEnvironment.getApplication(), BluetoothUtil.getPairedDevice(conn.getConnectedDeviceAddress()));
        // Waits at most five seconds for the first notification, after which the state must be
        // STATE_CONNECTED.
        assertTrue("meter sent nothing", firstData.await(5, TimeUnit.SECONDS));
        assertEquals(AndroidBluetoothConnection.STATE_CONNECTED, conn.getState());
        return conn;
    }

    /**
     * Formats the index as the last address octet in two hex digits. For example, 11 gives
     * 00:11:22:33:44:0B, so each case gets its own address.
     */
    private static String address(int i) {
        return String.format("00:11:22:33:44:%02X", i);
    }

    @Test
    public void detectsEachMeterKindAndReadsItsNewestRecord() throws Exception {
        // Each row pairs a model code with the meter class that detection must return. Two codes,
        // 0x4256 and 0x4999, both map to GeneralBgmMeter.
        Object[][] kinds = {
                {0x4283, TD4283.class}, {0x4256, GeneralBgmMeter.class}, {0x4255, TD4255.class},
                {0x4999, GeneralBgmMeter.class}, {0x3258, TD3258.class},
                {0x3250, GeneralBgmAndBpmMeter.class}, {0x3261, TD3261.class}, {0x3128, GeneralBpmMeter_V3.class},
                {0x3140, TD3140.class}, {0x3999, GeneralBpmMeter.class},
                {0x8201, TD8201.class}, {0x8002, TD8002.class},
                {0x1261, GeneralIRTMeter.class}, {0x1035, TD1035.class}, {0x2501, GeneralWeightScaleMeter.class},
        };
        for (int k = 0; k < kinds.length; k++) {
            int code = (Integer) kinds[k][0];
            // The label is four hex digits used in assertion messages, so 0x4283 gives "4283".
            String label = String.format("%04X", code);
            VelveriaMeter meter = new VelveriaMeter(code, 1);
            // The top hex digit picks the kind of record to load. For example, 0x4283 >> 12 is 4,
            // so it gets glucose records. Among the codes starting with 3, only 0x3258 takes a
            // glucose record.
            switch (code >> 12) {
                case 4:
                    // Two glucose records are loaded. The later one, at TIME, must come back as
                    // the newest (index 0) with value 108 and BeforeMeal for flag 0x40.
                    meter.addGlucose(time(2024, 5, 16, 20, 0), 150, 0x80).addGlucose(TIME, 108, 0x40);
                    break;
                case 3:
                    if (code == 0x3258) {
                        meter.addGlucose(TIME, 108, 0x40);
                    } else {
                        meter.addBloodPressure(TIME, 120, 80, 90, 72, false);
                    }
                    // Mask version 3 is set only for 0x3128, the row expected to detect as
                    // GeneralBpmMeter_V3. Every other code starting with 3 uses version 1.
                    meter.setMaskVersion(code == 0x3128 ? 3 : 1);
                    break;
                case 8:
                    meter.addSpO2(TIME, 97, 66);
                    break;
                case 1:
                    meter.addTemperature(TIME, 36.6);
                    break;
                case 2:
                    // The BMI asserted below is 23.0. Reading 175 as a height in centimetres, 70.5
                    // / 1.75² ≈ 23.02, which is 23.0 to one decimal.
                    meter.addWeight(TIME, 1, true, 40, 175, 70.5, 18.2, 1650, 55.1, 40.3, 3.1);
                    break;
            }
            // Each row connects a fresh meter with its own address and a name built from the
            // label.
            AndroidBluetoothConnection conn = connect(meter, address(k), "VELVERIA " + label);

            // The class must match the row, and the label identifies which code failed.
            AbstractMeter found = MeterManager.detectConnectedMeter(conn);
            assertSame(label, kinds[k][1], found.getClass());

            // Index 0 is the newest record, so for glucose meters it is the reading of 108 at
            // TIME, not the earlier 150.
            AbstractRecord record = found.getStorageDataRecord(0, PCLinkLibraryEnum.User.CurrentUser);
            switch (code >> 12) {
                case 4:
                    BloodGlucoseRecord bg = (BloodGlucoseRecord) record;
                    assertEquals(label, 108, bg.getGlucoseValue());
                    assertEquals(PCLinkLibraryEnum.BloodGlucoseType.BeforeMeal, bg.getType());
                    assertEquals(TIME, bg.getMeasureTime());
                    break;
                case 3:
                    if (code == 0x3258) {
                        assertEquals(108, ((BloodGlucoseRecord) record).getGlucoseValue());
                    } else {
                        BloodPressureRecord bp = (BloodPressureRecord) record;
                        assertEquals(label, 120, bp.getSystolicValue());
                        assertEquals(80, bp.getDiastolicValue());
                        assertEquals(72, bp.getPulseValue());
                        assertEquals(TIME, bp.getMeasureTime());
                    }
                    break;
                case 8:
                    assertEquals(label, 97, ((SpO2Record) record).getSpO2());
                    assertEquals(66, ((SpO2Record) record).getPulse());
                    break;
                case 1:
                    assertEquals(label, 36.6, ((TemperatureRecord) record).getTemperature(), 1e-9);
                    break;
                case 2:
                    WeightScaleRecord ws = (WeightScaleRecord) record;
                    assertEquals(70.5, ws.getWeight(), 1e-9);
                    assertEquals(23.0, ws.getBmi(), 1e-9);
                    assertEquals(PCLinkLibraryEnum.GenderType.Male, ws.getGenderType());
                    break;
            }

            // Only 0x3261 is checked for a settings write: setBPUnit(true) must set bit 0x04 of
            // the meter's first settings byte.
            if (code == 0x3261) {
                assertTrue(found.setBPUnit(true));
                assertEquals(0x04, meter.getSettingsByte(0) & 0x04);
            }
            // Snapshots the commands received so far. The count, clear and recount below must add
            // exactly three, one each.
            int stored = meter.received().size();
            // The meter must hold at least one record before the clear and none after it.
            assertTrue(label, found.getStorageNumberAndNewestIndex(PCLinkLibraryEnum.User.CurrentUser).getStorageNumber() > 0);
            assertTrue(label, found.clearMeasureRecords(PCLinkLibraryEnum.User.CurrentUser));
            assertEquals(label, 0, found.getStorageNumberAndNewestIndex(PCLinkLibraryEnum.User.CurrentUser).getStorageNumber());
            assertEquals(stored + 3, meter.received().size());

            // Switching off must bring the connection to STATE_NONE, power the meter off and leave
            // the static BluetoothGatt null before the next row connects.
            found.turnOffMeterOrBluetooth(0);
            waitFor(() -> conn.getState() == AndroidBluetoothConnection.STATE_NONE);
            assertTrue(meter.isPoweredOff());
            assertNull(AndroidBluetoothConnection.getBluetoothGatt());
        }
    }

    @Test
    public void importsAKnvScalesPushedDataIntoAWeightScaleRecord() throws Exception {
        // The KNV scale record has user 2 and female (false). Taking 160 as the height, 56.3 /
        // 1.6² ≈ 21.99 gives the BMI of 22.0 asserted below.
        VelveriaMeter scale = new VelveriaMeter(0x2599, 1).addWeight(TIME, 2, false, 35, 160, 56.3, 27.4, 1320, 51.2, 38.6, 2.4);
        AndroidBluetoothConnection conn = connect(scale, address(9), "KNV V125");
        final CountDownLatch done = new CountDownLatch(1);
        final WeightScaleRecord[] imported = new WeightScaleRecord[1];
        // This detectConnectedMeter overload takes a callback for records the scale pushes. The
        // latch lets the test wait up to five seconds for the callback.
        AbstractMeter meter = MeterManager.detectConnectedMeter(conn, record -> {
            imported[0] = record;
            done.countDown();
        });
        assertSame(GeneralKNVWeightScaleMeter.class, meter.getClass());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        WeightScaleRecord record = imported[0];
        assertEquals(56.3, record.getWeight(), 0.01);
        assertEquals(22.0, record.getBmi(), 1e-9);
        assertEquals(27.4, record.getBodyFat(), 0.01);
        assertEquals(1320, record.getBmr());
        assertEquals(PCLinkLibraryEnum.GenderType.Female, record.getGenderType());
        assertEquals(2, record.getUser());
        // The scale received no commands, so the record arrived without being requested.
        assertTrue(scale.received().isEmpty());
        conn.LeDisconnect();
    }

    @Test
    public void aKnvScalesEndMarkerAndAByteItDoesNotKnowDoNotStopTheImport() throws Exception {
        VelveriaMeter scale = new VelveriaMeter(0x2599, 1).addWeight(TIME, 2, false, 35, 160, 56.3, 27.4, 1320, 51.2, 38.6, 2.4);
        AndroidBluetoothConnection conn = connect(scale, address(10), "KNV V125");
        // Inserting at index 0 puts these two bytes ahead of the record data the connection has
        // collected, so they are parsed first.
        conn.mKNVData.addAll(0, Arrays.asList((byte) 0x56, (byte) 0x7E)); // "no record", then a byte of no known kind
        // The list is synchronized because the test thread polls its size while the callback adds
        // to it.
        final List<WeightScaleRecord> imported = Collections.synchronizedList(new ArrayList<WeightScaleRecord>());
        MeterManager.detectConnectedMeter(conn, imported::add);
        waitFor(() -> imported.size() >= 2);
        // The marker yields a null record and the unknown byte yields none, so the real record is
        // still the second entry.
        assertNull(imported.get(0));
        assertEquals(56.3, imported.get(1).getWeight(), 0.01);
        conn.LeDisconnect();
    }

    @Test
    public void aSearchKeepsWhatItFindsAndAFailedUnpairingIsReported() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter();
        final List<List<BluetoothDevice>> found = new ArrayList<>();
        // The search runs on its own thread because it returns only once discovery ends, with
        // cancelDiscovery below, while this thread sends the found broadcast.
        Thread search = new Thread(() -> found.add(BluetoothUtil.searchRemoteDevices(context)));
        search.start();
        waitFor(adapter::isDiscovering);
        BluetoothDevice device = adapter.getRemoteDevice(address(11));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling the main looper delivers the ACTION_FOUND broadcast before the scan is cancelled.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.cancelDiscovery(); // the scan ends
        // Joining also makes the list written by the search thread visible to this thread.
        search.join();
        assertEquals(Collections.singletonList(device), found.get(0));

        // a bond the phone will not remove
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Both the single-device and the list forms must throw AndroidDeviceBluetoothUtilException
        // for the bonded device.
        try {
            BluetoothUtil.unPairWithRemoteDevice(context, device);
            fail();
        } catch (AndroidDeviceBluetoothUtilException expected) {
        }
        try {
            BluetoothUtil.unPairWithRemoteDevices(context, Collections.singletonList(device));
            fail();
        } catch (AndroidDeviceBluetoothUtilException expected) {
        }
    }

    /**
     * A one-method interface, so lambdas and method references such as adapter::isDiscovering can
     * be passed to waitFor.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 10 ms and fails with "timed out" once five seconds pass. The condition is
     * checked before the deadline, so one that is already true returns at once.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void wrongChecksumUnknownCodeAndNoAnswerAreReported() throws Exception {
        // a reply with a wrong checksum
        VelveriaMeter glucose = new VelveriaMeter(0x4283, 1).addGlucose(TIME, 108, 0x40);
        AndroidBluetoothConnection conn = connect(glucose, address(1), "VELVERIA");
        AbstractMeter meter = MeterManager.detectConnectedMeter(conn);
        // The next reply's checksum is spoilt, so the following read must throw
        // MeterCmdWrongException.
        glucose.corruptNextReply();
        try {
            meter.getStorageDataRecord(0, PCLinkLibraryEnum.User.CurrentUser);
            fail();
        } catch (MeterCmdWrongException expected) {
        }

        // no answer: the command is sent the retry times, then given up
        meter = new GeneralBgmMeter(conn, PCLinkLibraryEnum.MeterUsers.SingleUserTypeOne, 0, 0, 200, 3);
        // A silent meter answers nothing, so every attempt goes unanswered until the retries run
        // out.
        glucose.setSilent(true);
        int before = glucose.received().size();
        try {
            meter.getStorageDataRecord(0, PCLinkLibraryEnum.User.CurrentUser);
            fail();
        } catch (ExceedRetryTimesException expected) {
        }
        assertEquals(3, glucose.received().size() - before);
        conn.LeDisconnect();

        // a model code the library does not know: no meter; no code at all: not supported
        assertNull(MeterManager.detectConnectedMeter(connect(new VelveriaMeter(0x5001, 1), address(2), "VELVERIA")));
        try {
            MeterManager.detectConnectedMeter(connect(new VelveriaMeter(0x0000, 1).setCodeOnlyUnder22(true), address(3), "VELVERIA"));
            fail();
        } catch (NotSupportMeterException expected) {
        }
    }
}
