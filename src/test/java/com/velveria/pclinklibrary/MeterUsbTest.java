/*
 * Checks the USB serial path with a VelveriaMeter behind the PL2303 driver's peer streams.
 * PL2303Connection is created and connected, then MeterManager detects TD4283 and reads its newest
 * glucose record. A connection used before connect() or after disconnect() must throw
 * NotConnectSerialPortException.
 */
package com.velveria.pclinklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.velveria.pclinklibrary.connection.PL2303Connection;
import com.velveria.pclinklibrary.connection.util.ConnectionManager;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.NotConnectSerialPortException;
import com.velveria.pclinklibrary.meter.AbstractMeter;
import com.velveria.pclinklibrary.meter.TD4283;
import com.velveria.pclinklibrary.meter.record.BloodGlucoseRecord;
import com.velveria.pclinklibrary.meter.util.MeterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import devices.VelveriaMeter;
import tw.com.prolific.driver.pl2303.PL2303Driver;

/** A meter found and read over USB serial (PL2303Connection), the stand-in meter on the driver's port. */
@RunWith(RobolectricTestRunner.class)
public class MeterUsbTest {

    /**
     * Clears the driver's peer after each test so the next one starts with nothing attached.
     */
    @After
    public void unplug() {
        PL2303Driver.setPeer(null, null);
    }

    @Test
    public void detectsTheMeterOnTheSerialPortAndReadsItsNewestRecord() {
        Date time = new Date(1715934600000L);
        VelveriaMeter meter = new VelveriaMeter(0x4283, 1).addGlucose(time, 288, 0x80);
        // Attaches the meter: its serial streams become the driver's port.
        PL2303Driver.setPeer(meter.serialIn(), meter.serialOut());

        PL2303Connection conn = ConnectionManager.createPL2303Connection(RuntimeEnvironment.getApplication());
        conn.connect();
        AbstractMeter found = MeterManager.detectConnectedMeter(conn);
        assertSame(TD4283.class, found.getClass());

        BloodGlucoseRecord record = (BloodGlucoseRecord) found.getStorageDataRecord(0, PCLinkLibraryEnum.User.CurrentUser);
        assertEquals(288, record.getGlucoseValue());
        // Flag 0x80 on the stored record must read back as AfterMeal.
        assertEquals(PCLinkLibraryEnum.BloodGlucoseType.AfterMeal, record.getType());
        // The times are compared only to the minute, since both are divided by 60000 ms. Seconds
        // need not survive the round trip.
        assertEquals(time.getTime() / 60000, record.getMeasureTime().getTime() / 60000);
        conn.disconnect();
    }

    @Test
    public void aConnectionNotConnectedOrDisconnectedSaysSo() throws Exception {
        VelveriaMeter meter = new VelveriaMeter(0x4283, 1).addGlucose(new Date(), 108, 0x40);
        PL2303Driver.setPeer(meter.serialIn(), meter.serialOut());

        PL2303Connection conn = ConnectionManager.createPL2303Connection(RuntimeEnvironment.getApplication());
        try {
            // Detection on a connection whose connect() has not been called must throw.
            MeterManager.detectConnectedMeter(conn); // connect() not called yet
            fail();
        } catch (NotConnectSerialPortException expected) {
        }
        conn.connect();
        // The state may not yet be STATE_CONNECTED when connect() returns, so the test polls every
        // 10 ms.
        while (conn.getState() != PL2303Connection.STATE_CONNECTED) {
            Thread.sleep(10);
        }
        conn.disconnect();
        // After disconnect, calling connect again must throw NotConnectSerialPortException.
        try {
            conn.connect();
            fail();
        } catch (NotConnectSerialPortException expected) {
        }
    }
}
