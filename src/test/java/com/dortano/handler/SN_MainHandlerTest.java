package com.dortano.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortano.Impl.SC_BlueToothSearchCallBack;
import com.dortano.Impl.SC_CmdCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.Impl.SC_DataCallBack;
import com.dortano.Impl.SC_ModifyCodeSetCmdCallBack;
import com.dortano.Impl.SC_TimeSetCmdCallBack;
import com.dortano.command.ProtobufCommand;
import com.dortano.command.SerialCommand;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.sync.BloodSugarRecord;
import com.dortano.sync.SugarDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMeterDevice.class)
public class SN_MainHandlerTest {
    private static final Date MAY_6 = new Date(124, 4, 6, 7, 8);
    private MeterRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.close();
        }
    }

    private BloodSugarData readCurrent() throws Exception {
        final AtomicReference<BloodSugarData> got = new AtomicReference<>();
        rig.sdk.readCurrentTestData(new SC_CurrentDataCallBack<BloodSugarData>() {
            public void onReceiveSucess(BloodSugarData data) { got.set(data); }
            public void onStatusChange(int status) { }
            public void onReceiveSyncData(BloodSugarData data) { }
        });
        MeterRig.waitFor(() -> got.get() != null);
        return got.get();
    }

    /** Current value and history from a stand-in meter; the history lands in the local store. */
    private void readsCurrentAndHistory(ProtocolVersion version, boolean ble, String mac) throws Exception {
        rig = new MeterRig(version, ble);
        rig.meter.addReading(new Date(124, 4, 5, 22, 30), 7.2);
        rig.meter.addReading(MAY_6, 5.6);
        rig.connect(mac);

        BloodSugarData current = readCurrent();
        assertEquals(5.6f, current.getBloodSugarValue(), 0.001f);
        assertEquals(MAY_6, current.getCreatTime());

        rig.sdk.readHistoryDatas(new SC_DataCallBack<ArrayList<BloodSugarData>>() {
            public void onReceiveSucess(ArrayList<BloodSugarData> list, int index, int total) { }
            public void onStatusChange(int state) { }
        });
        MeterRig.waitFor(() -> storedValues().contains("7.2") && storedValues().contains("5.6"));
        ArrayList<BloodSugarRecord> uploaded = new ArrayList<>();
        for (BloodSugarRecord r : SugarDao.getPendingRecords()) {
            if (r.getBloodSugarValue().equals("7.2")) uploaded.add(r);
        }
        SugarDao.markUploaded(uploaded); // marks that record alone, by its id
        assertFalse(storedValues().contains("7.2"));
        assertTrue(storedValues().contains("5.6"));

        // a reading whose local save failed has no row: the ones after it are marked all the same
        BloodSugarData unsaved = new BloodSugarData();
        unsaved.setCreatTime(new Date(124, 4, 1, 8, 0));
        SugarDao.markUploaded(new ArrayList<>(Arrays.asList(unsaved, current)));
        for (BloodSugarRecord r : SugarDao.getPendingRecords()) {
            assertFalse(mac.equals(r.getMacAddress()));
        }
    }

    private static List<String> storedValues() {
        List<String> values = new ArrayList<>();
        for (BloodSugarRecord r : SugarDao.getPendingRecords()) {
            values.add(r.getBloodSugarValue());
        }
        return values;
    }

    @Test
    public void readsOverClassicSerialFrames() throws Exception {
        readsCurrentAndHistory(ProtocolVersion.WL_1, false, "00:0E:0B:00:00:01");
    }

    @Test
    public void readsOverClassicAirSync() throws Exception {
        readsCurrentAndHistory(ProtocolVersion.WL_WEIXIN, false, "00:11:22:33:44:55");
    }

    @Test
    public void readsOverBleSerialFrames() throws Exception {
        readsCurrentAndHistory(ProtocolVersion.WL_1, true, "00:0E:0B:00:00:02");
    }

    @Test
    public void readsOverBleAirSync() throws Exception {
        readsCurrentAndHistory(ProtocolVersion.WL_WEIXIN_BLE, true, "00:0E:0B:00:00:03");
    }

    /** A packet the last link cut off halfway must not swallow what the meter sends on the next one. */
    @Test
    public void packetCutOffByTheLastLinkIsDropped() throws Exception {
        rig = new MeterRig(ProtocolVersion.WL_WEIXIN, false);
        for (byte b : new byte[]{(byte) 0xFE, 1, 0, 72, 0x75, 0x31, 0, 0}) {
            ProtobufCommand.feed(b);
        }
        rig.meter.addReading(MAY_6, 5.6);
        rig.connect("00:11:22:33:44:55");
        assertEquals(5.6f, readCurrent().getBloodSugarValue(), 0.001f);
        MeterRig.waitFor(() -> !rig.cloud.authRequests().isEmpty());
    }

    /** A packet with an empty body ends with its header: the next one is read. */
    @Test
    public void packetWithAnEmptyBodyEndsAtItsHeader() throws Exception {
        rig = new MeterRig(ProtocolVersion.WL_WEIXIN, false);
        rig.meter.addReading(MAY_6, 5.6);
        rig.connect("00:11:22:33:44:55");
        byte[] empty = {(byte) 0xFE, 1, 0, 8, 0x75, 0x31, 0, 0};
        SerialCommand.enqueueData(empty, empty.length, null);
        assertEquals(5.6f, readCurrent().getBloodSugarValue(), 0.001f);
    }

    /** A reply that ends at the end of the receive ring is read once, not the ring's old bytes after it. */
    @Test
    public void replyEndingAtTheRingsEndIsReadOnce() throws Exception {
        rig = new MeterRig(ProtocolVersion.WL_1, false);
        rig.meter.addReading(MAY_6, 5.6);
        rig.connect("00:0E:0B:00:00:07");
        readCurrent(); // its 14-byte reply lies at the ring's start
        final List<BloodSugarData> again = new ArrayList<>();
        rig.sdk.registerReceiveBloodSugarData(new SC_CurrentDataCallBack<BloodSugarData>() {
            public void onReceiveSucess(BloodSugarData data) { again.add(data); }
            public void onStatusChange(int status) { }
            public void onReceiveSyncData(BloodSugarData data) { }
        });
        for (String pos : new String[]{"readPos", "writePos"}) { // the next reply fills the ring to its end
            Field f = SerialCommand.class.getDeclaredField(pos);
            f.setAccessible(true);
            f.setInt(null, 1000 - 14);
        }
        readCurrent();
        MeterRig.settle(2500);
        assertTrue(again.isEmpty());
    }

    /** A search started stays under way until it ends. */
    @Test
    public void searchIsUnderWay() throws Exception {
        rig = new MeterRig(ProtocolVersion.WL_1, false);
        rig.sdk.searchBlueToothDevice(new SC_BlueToothSearchCallBack<BlueToothInfo>() {
            public void onBlueToothSeaching(BlueToothInfo device) { }
        });
        MeterRig.idle();
        assertTrue(rig.sdk.isSearching());
    }

    @Test
    public void refusedAuthorisationKeepsTheHistoryBack() throws Exception {
        rig = new MeterRig(ProtocolVersion.WL_1, false);
        rig.meter.addReading(MAY_6, 5.6);
        rig.connect("00:0E:0B:00:00:04");
        SN_MainHandler.isUploadBusy = true; // an upload under way: the cloud's answer ends it
        final List<ArrayList<BloodSugarData>> delivered = new ArrayList<>();
        rig.sdk.readHistoryDatas(new SC_DataCallBack<ArrayList<BloodSugarData>>() {
            public void onReceiveSucess(ArrayList<BloodSugarData> list, int index, int total) { delivered.add(list); }
            public void onStatusChange(int state) { }
        });
        MeterRig.waitFor(() -> storedValues().contains("5.6") && !rig.cloud.authRequests().isEmpty());
        MeterRig.waitFor(() -> !SN_MainHandler.isUploadBusy);
        MeterRig.settle(500);
        assertTrue(delivered.isEmpty());
        assertFalse(SugarDao.isAuthValid());
        assertNull(SugarDao.getAuthTokens());
    }

    @Test
    public void clearSetTimeCodeAndShutDown() throws Exception {
        rig = new MeterRig(ProtocolVersion.WL_1, false);
        rig.meter.addReading(MAY_6, 5.6);
        rig.connect("00:0E:0B:00:00:05");

        final int[] cleared = {-1};
        rig.sdk.clearHistory(new SC_CmdCallBack() {
            public void onCmdFeedback(int resultCode) { cleared[0] = resultCode; }
        });
        MeterRig.waitFor(() -> cleared[0] == 1);
        assertTrue(rig.meter.readings().isEmpty());

        final Date when = new Date(125, 5, 14, 9, 30);
        final AtomicReference<Date> echoed = new AtomicReference<>();
        rig.sdk.setMCTime(when, new SC_TimeSetCmdCallBack() {
            public void onTimeSetCmdFeedback(Date date) { echoed.set(date); }
        });
        MeterRig.waitFor(() -> echoed.get() != null);
        assertEquals(when, echoed.get());
        assertEquals(when, rig.meter.clock());

        final byte[] code = {0};
        rig.sdk.modifyCode((byte) 7, new SC_ModifyCodeSetCmdCallBack() {
            public void onModifyCodeCmdFeedback(byte c) { code[0] = c; }
        });
        MeterRig.waitFor(() -> code[0] == 7);
        assertEquals(7, rig.meter.code());

        final List<Integer> states = new ArrayList<>();
        rig.app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra(SN_MainHandler.EXTRA_MC_STATUS, -1));
            }
        }, new IntentFilter(SN_MainHandler.ACTION_SN_MC_STATE));
        rig.sdk.shutDownMC();
        MeterRig.waitFor(() -> states.contains(254));
        assertFalse(rig.meter.isOn());
    }

    @Test
    public void frameWithBadChecksumIsDropped() throws Exception {
        rig = new MeterRig(ProtocolVersion.WL_1, false);
        rig.meter.addReading(MAY_6, 5.6);
        rig.connect("00:0E:0B:00:00:06");
        final List<BloodSugarData> got = new ArrayList<>();
        SC_CurrentDataCallBack<BloodSugarData> callBack = new SC_CurrentDataCallBack<BloodSugarData>() {
            public void onReceiveSucess(BloodSugarData data) { got.add(data); }
            public void onStatusChange(int status) { }
            public void onReceiveSyncData(BloodSugarData data) { }
        };
        rig.meter.corruptNextChecksum();
        rig.sdk.readCurrentTestData(callBack);
        MeterRig.waitFor(() -> rig.meter.commands().size() == 1);
        MeterRig.settle(1500);
        assertTrue(got.isEmpty());

        rig.sdk.readCurrentTestData(callBack);
        MeterRig.waitFor(() -> got.size() == 1);
    }
}
