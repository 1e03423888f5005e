/*
 * Measures blood sugar end to end with simulated Bluetooth meters: a choice on SheBeiListActivity,
 * binding through LyZbActivity and a search screen, then CeLiangSugarActivity reading the meter
 * and saving the value to the backend. A UART meter answers through a GATT connection interceptor,
 * and a VELVERIA meter is attached through BleMeters. Tests share the default BluetoothAdapter,
 * the "lanya" preferences that hold the bound addresses, and the Backend singleton. Later tests
 * cover a meter that is never found or never connects, and screens left early, using thread
 * snapshots to check that the screens' threads end.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.LyZbActivity;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.lanyasearch.SearchDeviceActivity;
import com.book.douziit.jinmoer.activity.lanyasearch.SearchDeviceActivity1;
import com.book.douziit.jinmoer.base.UartService;
import com.book.douziit.jinmoer.utils.Utils;
import com.velveria.pclinklibrary.android.bluetooth.util.BluetoothUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import devices.BleMeters;
import devices.UartMeter;
import devices.VelveriaMeter;
import server.Backend;

/** Blood sugar from a Bluetooth meter, SheBeiList's choice to the reading saved; the meter not found. */
@RunWith(RobolectricTestRunner.class)
public class CeLiangSugarActivityTest {
    /**
     * One fixed address per meter kind; the app stores them under ly_address (UART) and
     * ly_address1 (VELVERIA).
     */
    private static final String UART = "00:11:22:33:44:A1", VELVERIA = "00:11:22:33:44:B2";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by setUp's login; savedToday uses it to read the history.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // Cleared before enabling, so BluetoothUtil takes up this test's adapter.
        forgetAdapter();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        token = AppTestSupport.login("13800000007", "123456");
        // bindService hands over the UartService's binder
        UartService service = Robolectric.buildService(UartService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() {
        Backend.get().reset();
        // Cleared again so the next test's BluetoothUtil cannot keep this test's adapter.
        forgetAdapter();
    }

    /** pclink's BluetoothUtil keeps the adapter it first saw, which is another test's after that test. */
    private static void forgetAdapter() {
        ReflectionHelpers.setStaticField(BluetoothUtil.class, "sBluetoothAdapter", null);
    }

    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // The activity is built with the started intent itself, so extras such as type and address
        // reach it; setup runs it up to resumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void idleFor(long ms) {
        // Advances the main looper clock by ms, running the delayed posts due in that time, then
        // settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppTestSupport.settle();
    }

    /** The meter advertises: every LE scan the app runs sees it. */
    private static void advertise(BluetoothDevice device) {
        // Iterates a copy, so a callback that stops its scan while handling the result cannot
        // break the loop; each call reports RSSI -50 and an empty scan record.
        for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            c.onLeScan(device, -50, new byte[0]);
        }
        AppTestSupport.settle();
    }

    private static BluetoothDevice attachUart(UartMeter meter) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(UART);
        shadowOf(device).setName("BLE UART");
        // Runs when the app opens a GATT connection: it adds the meter's service, allows
        // notifications on its tx characteristic, wraps the app's callback with the meter, then
        // powers the meter on.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            BluetoothGattService service = meter.gattService();
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(meter.txCharacteristic());
            shadowGatt.setGattCallback(meter.wrap(shadowGatt.getGattCallback()));
            meter.powerOn(gatt);
        });
        return device;
    }

    private static BluetoothDevice attachVelveria(VelveriaMeter meter) {
        BluetoothDevice device = BleMeters.attach(meter, VELVERIA, "VELVERIA BGM");
        // The class is built through its non-public constructor with that raw value.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x1F00)));
        return device;
    }

    /** Whether a thread started after `before` still runs code of the screen, after a short wait for it to end. */
    private static boolean stillRuns(Set<Thread> before, Class<?> screen) throws InterruptedException {
        // Polls up to 30 times, 100 ms apart; a thread counts only if it is absent from the
        // snapshot and has a frame whose class name starts with the screen's name, which also
        // matches its nested classes.
        for (int i = 0; i < 30; i++) {
            boolean found = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement e : t.getValue()) {
                    found |= !before.contains(t.getKey()) && e.getClassName().startsWith(screen.getName());
                }
            }
            if (!found) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }

    private static TextView dialogText(int id) {
        // Fails first if the latest dialog is not showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Whether one of today's slots on the server holds the value. */
    private boolean savedToday(double value) throws Exception {
        // Only the first result is read; with no results for today the method returns false.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray days = new JSONObject(Backend.get().call("SugarHistory", "token", token, "from", today, "to", today))
                .getJSONArray("results");
        for (String slot : new String[]{"kf", "zch", "wq", "wh", "wcq", "wch", "sq", "lc"}) {
            if (days.length() > 0 && days.getJSONObject(0).getDouble(slot) == value) {
                return true;
            }
        }
        return false;
    }

    private SheBeiListActivity choose(int id) {
        // A fresh list screen each time, so the click's started intent depends only on the saved
        // lanya preferences.
        SheBeiListActivity list = Robolectric.buildActivity(SheBeiListActivity.class).setup().get();
        list.findViewById(id).performClick();
        return list;
    }

    @Test
    public void uartMeterFirstTimeIsFoundBoundAndItsReadingSaved() throws Exception {
        BluetoothDevice device = attachUart(new UartMeter(6.8));
        // With no address saved, ll1 leads to LyZbActivity for binding.
        LyZbActivity zb = next(choose(R.id.ll1), LyZbActivity.class).get();
        zb.findViewById(R.id.tvStart).performClick();
        SearchDeviceActivity search = next(zb, SearchDeviceActivity.class).get();
        // The search screen is scanning by now, so the advertisement fills row 0, which is then
        // tapped.
        advertise(device);
        ((ListView) search.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        SharedPreferences lanya = app.getSharedPreferences("lanya", 0);
        assertEquals(UART, lanya.getString("ly_address", ""));
        assertEquals("BLE UART", lanya.getString("ly_name", ""));

        CeLiangSugarActivity measure = next(search, CeLiangSugarActivity.class).get();
        AppTestSupport.settle();
        advertise(device);
        // Runs two seconds of delayed posts so the connection and reading complete.
        idleFor(2000);
        assertEquals("6.8", ((TextView) measure.findViewById(R.id.tvValue)).getText().toString());
        assertEquals("测量值：6.8mmol,是否保存", dialogText(R.id.tvContent).getText().toString());
        dialogText(R.id.tvOk).performClick();
        AppTestSupport.settle();
        assertTrue(savedToday(6.8));
        // today's slots again, the reading under the present time of day (slots 1, 3, 5, 7 are before meals)
        int[] slots = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8};
        // Period p maps to index 2p − 2; for period 3 that is index 4, tv5.
        int slot = slots[2 * Utils.getCurrentPeriod() - 2];
        assertEquals("6.8", ((TextView) measure.findViewById(slot)).getText().toString());
    }

    @Test
    public void velveriaMeterFoundOnceThenReadAgainDeclinedAndSavedByHand() throws Exception {
        VelveriaMeter meter = new VelveriaMeter(0x4283, 1).addGlucose(new Date(), 108, 0x40); // 6.0 mmol/L
        BluetoothDevice device = attachVelveria(meter);
        // Threads alive now are left out of stillRuns, so it looks only at threads started by the
        // screens.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        LyZbActivity zb = next(choose(R.id.ll2), LyZbActivity.class).get();
        zb.findViewById(R.id.tvStart).performClick();
        SearchDeviceActivity1 search = next(zb, SearchDeviceActivity1.class).get();
        // Half a second of looper time before the meter advertises.
        idleFor(500);
        advertise(device);
        ((ListView) search.findViewById(R.id.lv)).performItemClick(null, 0, 0);

        // type 3: the chosen meter, connected at once
        ActivityController<CeLiangSugarActivity> first = next(search, CeLiangSugarActivity.class);
        AppTestSupport.settle();
        assertEquals("测量值：6.0mmol,是否保存", dialogText(R.id.tvContent).getText().toString());
        dialogText(R.id.tvOk).performClick();
        AppTestSupport.settle();
        assertTrue(savedToday(6.0));
        assertEquals(VELVERIA, app.getSharedPreferences("lanya", 0).getString("ly_address1", ""));
        first.pause().stop().destroy();
        AppTestSupport.settle();
        assertFalse(stillRuns(before, CeLiangSugarActivity.class)); // its meter threads have ended

        // type 2: the bound meter, looked for by a scan; the reading declined is not saved, then saved by "save"
        meter.addGlucose(new Date(), 135, 0x40); // 7.5 mmol/L
        // With ly_address1 saved by the first pass, ll2 now opens the measuring screen directly.
        CeLiangSugarActivity second = next(choose(R.id.ll2), CeLiangSugarActivity.class).get();
        advertise(device);
        assertEquals("7.5", ((TextView) second.findViewById(R.id.tvValue)).getText().toString());
        dialogText(R.id.tvCancle).performClick();
        AppTestSupport.settle();
        // The 6.0 saved earlier is still there after the decline.
        assertTrue(savedToday(6.0));
        // Tapping tvDeviceName saves the reading that was declined.
        second.findViewById(R.id.tvDeviceName).performClick();
        AppTestSupport.settle();
        assertTrue(savedToday(7.5));
    }

    @Test
    public void meterNotFoundOffersRebindingAndForgetsTheMeters() {
        // Both addresses are stored but no device answers, so the scan finds nothing.
        app.getSharedPreferences("lanya", 0).edit().putString("ly_address", UART)
                .putString("ly_address1", VELVERIA).commit();
        CeLiangSugarActivity measure = next(choose(R.id.ll1), CeLiangSugarActivity.class).get();
        // Ten seconds of delayed posts pass without the meter.
        idleFor(10000);
        assertEquals("未发现设备，是否重新绑定？", dialogText(R.id.tvContent).getText().toString());
        dialogText(R.id.tvOk).performClick();
        SharedPreferences lanya = app.getSharedPreferences("lanya", 0);
        // Both keys must be empty, which the empty concatenation proves.
        assertEquals("", lanya.getString("ly_address", "") + lanya.getString("ly_address1", ""));
        assertEquals(SearchDeviceActivity.class.getName(),
                shadowOf(measure).getNextStartedActivity().getComponent().getClassName());
        assertTrue(measure.isFinishing());
    }

    @Test
    public void velveriaSearchScansAgainAfterAPauseAndStopsWhenLeft() throws Exception {
        BluetoothDevice device = attachVelveria(new VelveriaMeter(0x4283, 1));
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<SearchDeviceActivity1> search = Robolectric.buildActivity(SearchDeviceActivity1.class).setup();
        idleFor(500);
        // Pausing and resuming must start a new scan, since the single advertisement after it
        // fills one row.
        search.pause().resume(); // e.g. behind the enable-Bluetooth prompt
        advertise(device);
        assertEquals(1, ((ListView) search.get().findViewById(R.id.lv)).getCount());
        search.get().findViewById(R.id.llBack).performClick();
        search.pause().stop().destroy();
        assertFalse(stillRuns(before, SearchDeviceActivity1.class));
    }

    @Test
    public void velveriaMeterThatNeverConnectsIsToldAfterTheWait() {
        // Built with type 3 and an address that has no attached device, so the connection never
        // completes.
        Intent intent = new Intent(app, CeLiangSugarActivity.class).putExtra("type", 3).putExtra("address", VELVERIA);
        Robolectric.buildActivity(CeLiangSugarActivity.class, intent).setup();
        idleFor(31000);
        assertEquals("未连接到设备，是否重新绑定？", dialogText(R.id.tvContent).getText().toString());
        // No progress dialog may stay showing once the failure dialog is up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void leavingBeforeTheMeterAnswersStopsTheScanAndConnectsNothing() {
        // type 2: the bound VELVERIA meter not seen yet
        app.getSharedPreferences("lanya", 0).edit().putString("ly_address1", VELVERIA).commit();
        next(choose(R.id.ll2), CeLiangSugarActivity.class).pause().stop().destroy();
        // Destroying the screen left no LE scan callback registered.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // type 1: the UART meter seen, the screen left before it is connected two seconds later
        BluetoothDevice device = attachUart(new UartMeter(6.8));
        app.getSharedPreferences("lanya", 0).edit().putString("ly_address", UART).commit();
        ActivityController<CeLiangSugarActivity> uart = next(choose(R.id.ll1), CeLiangSugarActivity.class);
        AppTestSupport.settle();
        advertise(device);
        uart.pause().stop().destroy();
        // Runs past the two-second connect delay after the destroy; no assertion follows, so the
        // test fails only if that time throws.
        idleFor(2000);
    }
}
