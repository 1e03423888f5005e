/*
 * Stand-in for the USB vendor driver of the PL2303 USB-serial bridge (not on Maven Central), with only the members
 * PL2303Connection calls. No USB hardware is reached: the serial port's far end is a peer set with setPeer, an
 * InputStream (bytes the device sends) and an OutputStream (bytes written to the device), e.g. a stand-in meter of
 * package devices. enumerate() finds the port only while a peer is set.
 */
package tw.com.prolific.driver.pl2303;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PL2303Driver {

    public enum BaudRate {B9600, B19200, B115200}

    private static final int READ_WAIT_MILLIS = 20;

    private static InputStream sFromDevice;
    private static OutputStream sToDevice;

    private boolean mConnected;
    private BaudRate mBaudRate;

    /** Plugs a device into the port (null, null unplugs it). */
    public static synchronized void setPeer(InputStream fromDevice, OutputStream toDevice) {
        sFromDevice = fromDevice;
        sToDevice = toDevice;
    }

    public PL2303Driver(UsbManager usbManager, Context context, String permissionAction) {
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Looks for the port; true when a device is plugged in. */
    public boolean enumerate() {
        synchronized (PL2303Driver.class) {
            mConnected = sFromDevice != null && sToDevice != null;
        }
        return mConnected;
    }

    public int InitByBaudRate(BaudRate baudRate) {
        if (!mConnected) {
            return -1;
        }
        mBaudRate = baudRate;
        return 0;
    }

    public void end() {
        mConnected = false;
    }

    /** Reads what the device has sent, waiting a little when nothing is there; 0 when nothing came, -1 on error. */
    public int read(byte[] buffer) {
        InputStream in;
        synchronized (PL2303Driver.class) {
            in = sFromDevice;
        }
        if (!mConnected || in == null) {
            return -1;
        }
        try {
            long deadline = System.currentTimeMillis() + READ_WAIT_MILLIS;
            while (in.available() <= 0) {
                if (System.currentTimeMillis() >= deadline) {
                    return 0;
                }
                Thread.sleep(1);
            }
            return in.read(buffer, 0, Math.min(buffer.length, in.available()));
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    public int write(byte[] buffer) {
        OutputStream out;
        synchronized (PL2303Driver.class) {
            out = sToDevice;
        }
        if (!mConnected || out == null) {
            return -1;
        }
        try {
            out.write(buffer);
            out.flush();
            return buffer.length;
        } catch (IOException e) {
            return -1;
        }
    }
}
