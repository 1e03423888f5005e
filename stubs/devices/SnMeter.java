/*
 * Stand-in glucose meter speaking the SN serial frames, optionally inside the AirSync framing
 * (header FE 01, protobuf bodies). It holds the readings given to it, a clock and a correction
 * code, and answers the bytes it is sent: read current (04), history (05), set time (06), clear
 * (08), correction code (09), shut down (0B). Frames with a wrong checksum are ignored. The
 * transports (SnClassicMeter, SnBleMeter) carry its bytes.
 */
package devices;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SnMeter {
    public static class Reading {
        public final Date time;
        public final double mmol;

        public Reading(Date time, double mmol) {
            this.time = time;
            this.mmol = mmol;
        }
    }

    private final boolean airSync;
    private final boolean longHistoryRecords;
    private final List<Reading> readings = new ArrayList<Reading>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private Date clock = new Date();
    private int code = 0;
    private boolean on = true;
    private boolean corruptNextChecksum = false;
    private final List<byte[]> commands = new ArrayList<byte[]>();

    /**
     * @param airSync            SN frames travel inside AirSync packets (WEIXIN protocols)
     * @param longHistoryRecords history goes one 14-byte record per frame (WEIXIN over BLE)
     */
    public SnMeter(boolean airSync, boolean longHistoryRecords) {
        this.airSync = airSync;
        this.longHistoryRecords = longHistoryRecords;
    }

    public synchronized void addReading(Date time, double mmol) {
        readings.add(new Reading(time, mmol));
    }

    public synchronized List<Reading> readings() {
        return new ArrayList<Reading>(readings);
    }

    public synchronized Date clock() {
        return clock;
    }

    public synchronized int code() {
        return code;
    }

    public synchronized boolean isOn() {
        return on;
    }

    /** The SN frames received so far, each from LEN to CHK. */
    public synchronized List<byte[]> commands() {
        return new ArrayList<byte[]>(commands);
    }

    /** The next frame the meter sends goes out with a wrong checksum. */
    public synchronized void corruptNextChecksum() {
        corruptNextChecksum = true;
    }

    /** What the meter sends once the link is up: the AirSync auth and init requests. */
    public synchronized List<byte[]> hello() {
        List<byte[]> out = new ArrayList<byte[]>();
        if (airSync) {
            out.add(airSyncPacket(10001, 1, message(1, new byte[0])));
            byte[] init = concat(message(1, new byte[0]), bytesField(2, new byte[0]),
                    bytesField(3, new byte[]{1, 2, 3, 4}));
            out.add(airSyncPacket(10003, 2, init));
        }
        return out;
    }

    /** Takes bytes from the app and returns what the meter sends back. */
    public synchronized List<byte[]> receive(byte[] data, int length) {
        pending.write(data, 0, length);
        List<byte[]> replies = new ArrayList<byte[]>();
        byte[] buf = pending.toByteArray();
        int used = airSync ? takeAirSync(buf, replies) : takeSerial(buf, 0, buf.length, replies);
        pending.reset();
        pending.write(buf, used, buf.length - used);
        return replies;
    }

    private int takeAirSync(byte[] buf, List<byte[]> replies) {
        int pos = 0;
        while (true) {
            while (pos + 1 < buf.length && !((buf[pos] & 0xff) == 0xFE && buf[pos + 1] == 1)) {
                pos++;
            }
            if (pos + 8 > buf.length) {
                return Math.min(pos, buf.length);
            }
            int len = ((buf[pos + 2] & 0xff) << 8) | (buf[pos + 3] & 0xff);
            int cmd = ((buf[pos + 4] & 0xff) << 8) | (buf[pos + 5] & 0xff);
            if (len < 8) {
                pos += 2;
                continue;
            }
            if (pos + len > buf.length) {
                return pos;
            }
            if (cmd == 30001) {
                byte[] frames = bytesFieldOf(buf, pos + 8, len - 8, 2);
                takeSerial(frames, 0, frames.length, replies);
            }
            pos += len;
        }
    }

    /** Parses 53 4E LEN ... CHK frames; returns how many bytes were used up. */
    private int takeSerial(byte[] buf, int from, int to, List<byte[]> replies) {
        int pos = from;
        while (true) {
            while (pos + 1 < to && !(buf[pos] == 0x53 && buf[pos + 1] == 0x4E)) {
                pos++;
            }
            if (pos + 3 > to) {
                return Math.min(pos, to);
            }
            int len = buf[pos + 2] & 0xff;
            if (len < 4) {
                pos += 2;
                continue;
            }
            if (pos + 2 + len + 1 > to) {
                return pos;
            }
            byte sum = 0;
            for (int i = pos + 2; i < pos + 2 + len; i++) {
                sum += buf[i];
            }
            if (sum == buf[pos + 2 + len]) {
                byte[] frame = new byte[len];
                System.arraycopy(buf, pos + 2, frame, 0, len);
                commands.add(frame);
                answer(frame, replies);
            }
            pos += 2 + len + 1;
        }
    }

    private void answer(byte[] f, List<byte[]> replies) {
        if (!on) {
            return;
        }
        switch (f[3]) {
            case 0x04:
                if (!readings.isEmpty()) {
                    Reading r = readings.get(readings.size() - 1);
                    send(replies, 0x04, concat(time(r.time, false), value(r.mmol)));
                }
                break;
            case 0x05:
                history(replies);
                break;
            case 0x06:
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(2000 + (f[4] & 0xff), (f[5] & 0xff) - 1, f[6] & 0xff, f[7] & 0xff, f[8] & 0xff);
                clock = c.getTime();
                send(replies, 0x06, concat(new byte[7], new byte[]{f[4], f[5], f[6], f[7], f[8]}));
                break;
            case 0x08:
                readings.clear();
                send(replies, 0x08, new byte[]{0, 1});
                break;
            case 0x09:
                code = f[5] & 0xff;
                send(replies, 0x09, new byte[]{0, f[5]});
                break;
            case 0x0B:
                send(replies, 0x0B, new byte[]{1, 0});
                on = false;
                break;
            default:
                break;
        }
    }

    private void history(List<byte[]> replies) {
        if (readings.isEmpty()) {
            send(replies, 0x05, new byte[]{0, 0, 0});
            return;
        }
        if (longHistoryRecords) {
            for (int i = 0; i < readings.size(); i++) {
                Reading r = readings.get(i);
                send(replies, 0x05, concat(new byte[]{(byte) readings.size(), (byte) i}, time(r.time, true),
                        value(r.mmol), new byte[6]));
            }
            return;
        }
        int perPacket = 4;
        int total = (readings.size() + perPacket - 1) / perPacket;
        for (int p = 0; p < total; p++) {
            int n = Math.min(perPacket, readings.size() - p * perPacket);
            byte[] payload = new byte[]{(byte) total, (byte) (p + 1), (byte) n};
            for (int i = 0; i < n; i++) {
                Reading r = readings.get(p * perPacket + i);
                payload = concat(payload, time(r.time, false), value(r.mmol), new byte[1]);
            }
            send(replies, 0x05, payload);
        }
    }

    private void send(List<byte[]> replies, int cmd, byte[] payload) {
        byte[] frame = new byte[2 + 4 + payload.length + 1];
        frame[0] = 0x53;
        frame[1] = 0x4E;
        frame[2] = (byte) (4 + payload.length);
        frame[3] = 0x00;
        frame[4] = 0x04;
        frame[5] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        byte sum = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = corruptNextChecksum ? (byte) (sum + 1) : sum;
        corruptNextChecksum = false;
        if (airSync) {
            byte[] body = concat(message(1, new byte[0]), bytesField(2, frame), varintField(3, 0));
            replies.add(airSyncPacket(10002, 0, body));
        } else {
            replies.add(frame);
        }
    }

    private static byte[] time(Date date, boolean withSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        byte[] t = {(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE)};
        return withSeconds ? concat(t, new byte[]{(byte) c.get(Calendar.SECOND)}) : t;
    }

    private static byte[] value(double mmol) {
        int v = (int) Math.round(mmol * 10);
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    static byte[] airSyncPacket(int cmd, int seq, byte[] body) {
        int len = body.length + 8;
        byte[] head = {(byte) 0xFE, 1, (byte) (len >> 8), (byte) len, (byte) (cmd >> 8), (byte) cmd,
                (byte) (seq >> 8), (byte) seq};
        return concat(head, body);
    }

    private static byte[] message(int field, byte[] body) {
        return bytesField(field, body);
    }

    private static byte[] bytesField(int field, byte[] value) {
        try {
            byte[] out = new byte[CodedOutputStream.computeBytesSize(field, ByteString.copyFrom(value))];
            CodedOutputStream o = CodedOutputStream.newInstance(out);
            o.writeBytes(field, ByteString.copyFrom(value));
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] varintField(int field, int value) {
        try {
            byte[] out = new byte[CodedOutputStream.computeEnumSize(field, value)];
            CodedOutputStream.newInstance(out).writeEnum(field, value);
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytesFieldOf(byte[] buf, int off, int len, int wanted) {
        try {
            CodedInputStream in = CodedInputStream.newInstance(buf, off, len);
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == (wanted << 3 | 2)) {
                    return in.readBytes().toByteArray();
                }
                in.skipField(tag);
            }
        } catch (IOException e) {
            // a broken packet carries no frames
        }
        return new byte[0];
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
