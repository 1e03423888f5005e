/*
 * Stand-in meter on a classic (RFCOMM/SPP) link: attach() takes the two ends of a socket (in the
 * tests, those of Robolectric's ShadowBluetoothSocket), reads what the app writes on a thread of
 * its own and writes the SnMeter's answers back.
 */
package devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SnClassicMeter {
    private final SnMeter meter;
    private Thread thread;

    public SnClassicMeter(SnMeter meter) {
        this.meter = meter;
    }

    public void attach(final InputStream fromApp, final OutputStream toApp) {
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                    for (byte[] packet : meter.hello()) {
                        toApp.write(packet);
                    }
                    toApp.flush();
                    byte[] buf = new byte[1024];
                    for (int n; (n = fromApp.read(buf)) > 0; ) {
                        for (byte[] reply : meter.receive(buf, n)) {
                            toApp.write(reply);
                        }
                        toApp.flush();
                    }
                } catch (IOException e) {
                    // the link closed
                } catch (InterruptedException e) {
                    // detached
                }
            }
        }, "sn-classic-meter");
        thread.setDaemon(true);
        thread.start();
    }

    public void detach() {
        if (thread != null) {
            thread.interrupt();
        }
    }
}
