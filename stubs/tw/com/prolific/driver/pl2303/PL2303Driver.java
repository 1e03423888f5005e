/*
 * Stand-in for Prolific's PL2303 USB-serial driver (tw.com.prolific.driver.pl2303.PL2303Driver), as
 * com.velveria.pclinklibrary.connection.PL2303Connection calls it. There is no USB cable here: the driver moves
 * bytes to and from a port peer, the thing at the other end of the serial line (a meter stand-in).
 *
 * Attaching a peer: implement {@link PL2303Driver.Port} and call {@link #attachPort(Port)} before the connection
 * is made; {@link #detachPort()} unplugs it. enumerate() finds "the device" only while a peer is attached;
 * InitByBaudRate tells the peer the line speed; write(bytes) hands the bytes to Port.write; read(buf) returns what
 * Port.read has for it, waiting at most READ_TIMEOUT_MS for the first byte (0 = nothing came); end() closes the
 * port. Every call on a driver that is not connected returns a negative value.
 */
package tw.com.prolific.driver.pl2303;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public class PL2303Driver {
    public static final int READ_TIMEOUT_MS = 20;

    public enum BaudRate {
        B9600(9600), B19200(19200), B115200(115200);

        private final int value;

        BaudRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The peer at the far end of the serial line. */
    public interface Port {
        /** The line speed the host set. */
        void setBaudRate(int baudRate);

        /** Bytes written by the host, in order. */
        void write(byte[] data) throws IOException;

        /**
         * Copies into buf the bytes the peer has sent, waiting at most timeoutMillis for the first one; returns how
         * many were copied (0 when none came).
         */
        int read(byte[] buf, int timeoutMillis) throws IOException;

        /** The host closed the port. */
        void close();
    }

    private static volatile Port attachedPort;

    public static void attachPort(Port port) {
        attachedPort = port;
    }

    public static void detachPort() {
        attachedPort = null;
    }

    private Port port;

    public PL2303Driver(UsbManager manager, Context context, String permissionAction) {
    }

    public boolean isConnected() {
        return port != null;
    }

    /** Looks for the device: found (and connected) when a port peer is attached. */
    public boolean enumerate() {
        port = attachedPort;
        return port != null;
    }

    public int InitByBaudRate(BaudRate baudRate) {
        Port p = port;
        if (p == null) {
            return -1;
        }
        p.setBaudRate(baudRate.getValue());
        return 0;
    }

    public int read(byte[] buf) {
        Port p = port;
        if (p == null) {
            return -1;
        }
        try {
            return p.read(buf, READ_TIMEOUT_MS);
        } catch (IOException e) {
            return -1;
        }
    }

    public int write(byte[] buf) {
        Port p = port;
        if (p == null) {
            return -1;
        }
        try {
            p.write(buf);
            return buf.length;
        } catch (IOException e) {
            return -1;
        }
    }

    public void end() {
        Port p = port;
        port = null;
        if (p != null) {
            p.close();
        }
    }
}
