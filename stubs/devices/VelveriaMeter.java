/*
 * Stand-in for a meter of the com.velveria.pclinklibrary family (glucose, glucose + blood pressure, blood pressure,
 * SpO2, thermometer, weight scale, and the KNV scale that pushes its data). It holds the readings given to it and
 * answers the 8-byte frames the library sends (0x51 CMD d0 d1 d2 d3 0xA3 sum; it replies 0x51 CMD ... 0xA5 sum) by the
 * layouts MeterCmdService parses: 0x22 wake / project code, 0x24 project code, 0x25 time and 0x26 value of a stored
 * record, 0x2B record count, 0x29 version, 0x21 / 0x31 settings or SpO2 status, 0x41, 0x46 battery, 0x47, 0x49 live
 * SpO2, 0x50 power off (no answer), 0x52 clear, 0x71 weight record (34 bytes), 0x72 user profile (12 bytes), 0x74
 * unit, 0xBA.
 * Its ends: over Bluetooth LE, a GATT service and a callback wrapper that sees the host's writes and answers with
 * notifications from its own radio thread (on notifications enabled it announces itself, a KNV scale pushes its 0x33
 * and 0x55 data); over USB serial, an InputStream / OutputStream pair for the PL2303Driver stand-in; over the audio
 * jack, a frame played as 44.1 kHz PCM samples.
 */
package devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VelveriaMeter {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int HEADER = 0x51;
    private static final int FROM_METER = 0xA5;

    private final int mProjectCode;
    private final int mUsers;
    private boolean mCodeOnlyUnder22;
    private int mMaskVersion = 1;
    private int mBattery = 3;
    private int mUnit;
    private int[] mSettings = new int[4];

    /** Stored records, newest first: the data bytes of the 0x25 and 0x26 replies. */
    private final List<int[][]> mRecords = new ArrayList<int[][]>();
    private final List<int[]> mWeightRecords = new ArrayList<int[]>();
    private int[] mLiveSpO2 = new int[4];
    private byte[][] mKnvPush;

    private final List<int[]> mReceived = Collections.synchronizedList(new ArrayList<int[]>());
    private final List<Integer> mFrame = new ArrayList<Integer>();
    private volatile boolean mSilent;
    private volatile boolean mCorruptNext;
    private volatile boolean mPoweredOff;

    /**
     * @param projectCode the model's project code as BCD, e.g. 0x4283
     * @param users       how many users the meter keeps records for
     */
    public VelveriaMeter(int projectCode, int users) {
        mProjectCode = projectCode;
        mUsers = users;
    }

    // ------------------------------------------------------------------ readings and settings

    public synchronized VelveriaMeter addGlucose(Date time, int mgdl, int mealFlags) {
        mRecords.add(0, new int[][]{timeData(time, 0, 0), {mgdl & 0xFF, mgdl >> 8, 0, mealFlags}});
        return this;
    }

    public synchronized VelveriaMeter addBloodPressure(Date time, int systolic, int diastolic, int mean, int pulse, boolean irregular) {
        mRecords.add(0, new int[][]{timeData(time, 0x80 | (irregular ? 0x40 : 0), 0), {systolic, mean, diastolic, pulse}});
        return this;
    }

    /** A thermometer reading in degrees Celsius; kept x100 by the TD1035, x10 by the others. */
    public synchronized VelveriaMeter addTemperature(Date time, double celsius) {
        int value = (int) Math.round(celsius * (mProjectCode == 0x1035 ? 100 : 10));
        mRecords.add(0, new int[][]{timeData(time, 0, 0), {value & 0xFF, value >> 8, 0, 0}});
        return this;
    }

    public synchronized VelveriaMeter addSpO2(Date time, int spo2, int pulse) {
        mRecords.add(0, new int[][]{timeData(time, 0, 0), {spo2, 0, pulse, 0}});
        mLiveSpO2 = new int[]{spo2, 0, pulse, 0};
        return this;
    }

    /** A weight scale reading (for the 0x71 record and, on a KNV scale, the pushed 0x33 / 0x55 data). */
    public synchronized VelveriaMeter addWeight(Date time, int user, boolean male, int age, int heightCm, double weightKg,
                                                double bodyFat, int bmr, double moisture, double muscle, double skeleton) {
        int w = (int) Math.round(weightKg * 10), bf = (int) Math.round(bodyFat * 10);
        int mo = (int) Math.round(moisture * 10), mu = (int) Math.round(muscle * 10), sk = (int) Math.round(skeleton * 10);
        int[] t = timeData(time, 0, 0);
        int[] rx = new int[34];
        rx[0] = HEADER;
        rx[1] = 0x71;
        System.arraycopy(t, 0, rx, 2, 4);
        rx[6] = user;
        rx[7] = male ? 1 : 0;
        rx[8] = age;
        rx[9] = heightCm;
        put16(rx, 10, w);
        put16(rx, 12, bf);
        put16(rx, 14, bmr);
        put16(rx, 16, mo);
        put16(rx, 18, mu);
        rx[20] = sk;
        rx[32] = FROM_METER;
        rx[33] = sum(rx, 33);
        mWeightRecords.add(0, rx);
        mKnvPush = new byte[][]{
                {0x33, (byte) user, (byte) (male ? 1 : 0), (byte) age, (byte) heightCm},
                {0x55, (byte) (w >> 8), (byte) w, (byte) (bf >> 8), (byte) bf, (byte) (bmr >> 8), (byte) bmr,
                        (byte) (mo >> 8), (byte) mo, (byte) (mu >> 8), (byte) mu, (byte) sk}};
        return this;
    }

    public VelveriaMeter setMaskVersion(int maskVersion) {
        mMaskVersion = maskVersion;
        return this;
    }

    /** The meter reports no code under 0x24 ("00") and its real code under 0x22. */
    public VelveriaMeter setCodeOnlyUnder22(boolean codeOnlyUnder22) {
        mCodeOnlyUnder22 = codeOnlyUnder22;
        return this;
    }

    /** A silent meter takes commands and answers none. */
    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    /** The next reply goes out with a wrong checksum. */
    public void corruptNextReply() {
        mCorruptNext = true;
    }

    public boolean isPoweredOff() {
        return mPoweredOff;
    }

    /** Every frame the meter was sent, in order. */
    public List<int[]> received() {
        synchronized (mReceived) {
            return new ArrayList<int[]>(mReceived);
        }
    }

    public synchronized int getSettingsByte(int i) {
        return mSettings[i];
    }

    private static int[] timeData(Date time, int hourFlags, int minuteFlags) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int dayWord = ((c.get(Calendar.YEAR) - 2000) << 9) | ((c.get(Calendar.MONTH) + 1) << 5) | c.get(Calendar.DAY_OF_MONTH);
        return new int[]{dayWord & 0xFF, dayWord >> 8, c.get(Calendar.MINUTE) | minuteFlags, c.get(Calendar.HOUR_OF_DAY) | hourFlags};
    }

    private static void put16(int[] frame, int index, int value) {
        frame[index] = value & 0xFF;
        frame[index + 1] = (value >> 8) & 0xFF;
    }

    private static int sum(int[] frame, int length) {
        int s = 0;
        for (int i = 0; i < length; i++) {
            s += frame[i];
        }
        return s & 0xFF;
    }

    private static int[] reply(int cmd, int d0, int d1, int d2, int d3) {
        int[] rx = new int[]{HEADER, cmd, d0 & 0xFF, d1 & 0xFF, d2 & 0xFF, d3 & 0xFF, FROM_METER, 0};
        rx[7] = sum(rx, 7);
        return rx;
    }

    private static int[] reply(int cmd, int[] data) {
        return reply(cmd, data[0], data[1], data[2], data[3]);
    }

    // ------------------------------------------------------------------ the protocol

    /** Answers one frame the host sent: the reply, or null when the meter does not answer. */
    public int[] answer(int[] tx) {
        mReceived.add(tx.clone());
        if (mSilent || mPoweredOff) {
            return null;
        }
        int[] rx = answerFrame(tx);
        if (rx != null && mCorruptNext) {
            mCorruptNext = false;
            rx[rx.length - 1] = (rx[rx.length - 1] + 1) & 0xFF;
        }
        return rx;
    }

    private synchronized int[] answerFrame(int[] tx) {
        int last = tx.length - 1;
        if (tx[0] != HEADER || tx[last - 1] != 0xA3 || tx[last] != sum(tx, last)) {
            return null; // not a frame for this meter
        }
        int cmd = tx[1];
        int index = tx[2] | (tx[3] << 8);
        int user = tx[5];
        int[] code = {mProjectCode & 0xFF, (mProjectCode >> 8) & 0xFF, 1, mUsers};
        switch (cmd) {
            case 0x22:
                return tx[2] == 0x01 ? reply(0x22, code) : reply(0x22, 0, 0, 0, 0);
            case 0x24:
                return mCodeOnlyUnder22 ? reply(0x24, 0, 0, 1, mUsers) : reply(0x24, code);
            case 0x25:
            case 0x26: {
                int[] data = index < mRecords.size() ? mRecords.get(index)[cmd - 0x25] : new int[4];
                return reply(cmd, data);
            }
            case 0x2B: {
                int count = mRecords.size() + mWeightRecords.size();
                int newest = count == 0 ? 0xFFFF : 0;
                return reply(0x2B, count & 0xFF, count >> 8, newest & 0xFF, newest >> 8);
            }
            case 0x29: {
                int[] t = timeData(new Date(), 0, 0);
                return reply(0x29, mMaskVersion, 1, t[0], t[1]);
            }
            case 0x21:
                return reply(0x21, mSettings);
            case 0x31:
                mSettings = new int[]{tx[2], tx[3], tx[4], tx[5]};
                return reply(0x31, mSettings);
            case 0x41:
            case 0x47:
            case 0xBA:
                return reply(cmd, tx[2], tx[3], tx[4], tx[5]);
            case 0x46:
                return reply(0x46, mBattery, 0, 0, 0);
            case 0x49:
                return reply(0x49, mLiveSpO2);
            case 0x50:
                mPoweredOff = true;
                return null;
            case 0x52:
                mRecords.clear();
                mWeightRecords.clear();
                return reply(0x52, 0, 0, 0, user);
            case 0x71:
                return index < mWeightRecords.size() ? mWeightRecords.get(index).clone() : null;
            case 0x72: {
                int[] rx = Arrays.copyOf(tx, 12);
                rx[10] = FROM_METER;
                rx[11] = sum(rx, 11);
                return rx;
            }
            case 0x74:
                mUnit = tx[2];
                return reply(0x74, mUnit, 0, 0, 0);
            default:
                return null;
        }
    }

    /** Collects bytes into frames (12 bytes for 0x72, else 8) and answers each whole one. */
    private List<int[]> take(byte[] bytes) {
        List<int[]> replies = new ArrayList<int[]>();
        synchronized (mFrame) {
            for (byte b : bytes) {
                if (mFrame.isEmpty() && (b & 0xFF) != HEADER) {
                    continue;
                }
                mFrame.add(b & 0xFF);
                int length = mFrame.size() >= 2 && mFrame.get(1) == 0x72 ? 12 : 8;
                if (mFrame.size() == length) {
                    int[] tx = new int[length];
                    for (int i = 0; i < length; i++) {
                        tx[i] = mFrame.get(i);
                    }
                    mFrame.clear();
                    int[] rx = answer(tx);
                    if (rx != null) {
                        replies.add(rx);
                    }
                }
            }
        }
        return replies;
    }

    private static byte[] toBytes(int[] frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        return bytes;
    }

    // ------------------------------------------------------------------ USB serial end

    private final ArrayDeque<Byte> mToHost = new ArrayDeque<Byte>();

    /** What the meter sends down the serial line. */
    public InputStream serialIn() {
        return new InputStream() {
            @Override
            public int read() {
                synchronized (mToHost) {
                    Byte b = mToHost.poll();
                    return b == null ? -1 : b & 0xFF;
                }
            }

            @Override
            public int available() {
                synchronized (mToHost) {
                    return mToHost.size();
                }
            }
        };
    }

    /** Where the host writes to the meter over the serial line. */
    public OutputStream serialOut() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                for (int[] rx : take(new byte[]{(byte) b})) {
                    synchronized (mToHost) {
                        for (byte r : toBytes(rx)) {
                            mToHost.add(r);
                        }
                    }
                }
            }
        };
    }

    // ------------------------------------------------------------------ Bluetooth LE end

    private final ExecutorService mRadio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "meter-radio");
        t.setDaemon(true);
        return t;
    });

    /** The meter's GATT service: one characteristic the host writes commands to and gets replies from as notifications. */
    public BluetoothGattService gattService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return service;
    }

    /** Lets the link come up, from the radio thread (gatt.connect() reports the connection to the host). */
    public void powerOn(BluetoothGatt gatt) {
        mPoweredOff = false;
        mRadio.execute(gatt::connect);
    }

    /**
     * The meter's end of the link: every event goes on to the host's callback, and the meter answers the host's
     * writes with notifications.
     */
    public BluetoothGattCallback wrap(final BluetoothGattCallback host) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                host.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                host.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                host.onDescriptorWrite(gatt, descriptor, status);
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                    if (mProjectCode == 0x2599) {
                        byte[][] push;
                        synchronized (VelveriaMeter.this) {
                            push = mKnvPush;
                        }
                        if (push != null) {
                            for (byte[] data : push) {
                                notifyHost(host, gatt, characteristic, data);
                            }
                        }
                    } else {
                        notifyHost(host, gatt, characteristic, toBytes(reply(0x22, 0, 0, 0, 0)));
                    }
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] written = characteristic.getValue().clone();
                host.onCharacteristicWrite(gatt, characteristic, status);
                for (int[] rx : take(written)) {
                    notifyHost(host, gatt, characteristic, toBytes(rx));
                }
                if (mPoweredOff) {
                    mRadio.execute(gatt::disconnect);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                host.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                host.onCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                host.onCharacteristicChanged(gatt, characteristic, value);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                host.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                host.onMtuChanged(gatt, mtu, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                host.onReadRemoteRssi(gatt, rssi, status);
            }
        };
    }

    private void notifyHost(final BluetoothGattCallback host, final BluetoothGatt gatt,
                            final BluetoothGattCharacteristic characteristic, final byte[] value) {
        mRadio.execute(() -> {
            characteristic.setValue(value);
            host.onCharacteristicChanged(gatt, characteristic, value);
        });
    }

    // ------------------------------------------------------------------ audio jack end

    public static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_BIT = 37;
    private static final int EDGE_AMPLITUDE = 16000;
    private static final int EDGE_LENGTH = 4;
    private static final int AUDIO_BLOCK = 1024;

    /**
     * A frame as the meter plays it into the audio jack: 16-bit PCM at 44.1 kHz, in whole blocks of 1024 samples.
     * Silence first, then each byte as 10 slots of 37 samples: a start pulse, 8 data slots LSB first (a pulse is a 1,
     * none a 0) and a stop slot; silence after.
     */
    public static short[] playAudio(int[] frame) {
        int lead = 3 * AUDIO_BLOCK;
        int length = lead + frame.length * 10 * SAMPLES_PER_BIT + 2 * AUDIO_BLOCK;
        length = ((length + AUDIO_BLOCK - 1) / AUDIO_BLOCK) * AUDIO_BLOCK;
        short[] pcm = new short[length];
        int pos = lead;
        for (int value : frame) {
            pulse(pcm, pos); // start
            for (int bit = 0; bit < 8; bit++) {
                if (((value >> bit) & 1) != 0) {
                    pulse(pcm, pos + (bit + 1) * SAMPLES_PER_BIT);
                }
            }
            pos += 10 * SAMPLES_PER_BIT;
        }
        return pcm;
    }

    private static void pulse(short[] pcm, int at) {
        for (int i = 0; i < EDGE_LENGTH; i++) {
            pcm[at + i] = (short) EDGE_AMPLITUDE;
        }
    }

    /** The reply to a command as the meter plays it into the audio jack (null when it does not answer). */
    public short[] playAnswer(int[] tx) {
        int[] rx = answer(tx);
        return rx == null ? null : playAudio(rx);
    }
}
