/*
 * Works both sides of the meter protocol with static methods and no shared state. Each createTx
 * builder goes through createCmd, which masks every data value to one byte and appends the
 * checksum. Each parser first runs the reply through checkRx, which throws MeterCmdWrongException
 * for a wrong length, header, echoed command, direction byte or checksum. Commands whose reply
 * only confirms go through isGoodRx and yield a boolean instead of an exception. Record parsers
 * slice fields with word, parseTime and dayWordToDate and keep the raw frames inside the record.
 */
package com.velveria.pclinklibrary.meter.service;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.BloodGlucoseRecord;
import com.velveria.pclinklibrary.meter.record.BloodPressureRecord;
import com.velveria.pclinklibrary.meter.record.DeviceModelRecord;
import com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord;
import com.velveria.pclinklibrary.meter.record.SpO2DeviceStatusRecord;
import com.velveria.pclinklibrary.meter.record.SpO2Record;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.record.TemperatureRecord;
import com.velveria.pclinklibrary.meter.record.WeightScaleRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Builds the commands sent to a meter and parses its replies.
 * <p>
 * A frame is 8 values: 0x51, CMD, four data bytes, 0xA3 (host to meter) or 0xA5 (meter to host), and the low byte of
 * the sum of the first seven. The reply echoes CMD. 16-bit values are little-endian. Longer frames (0x71: 34, 0x72: 12)
 * keep the header, the direction byte before the last and the checksum last.
 * </p>
 * <ul>
 * <li>0x25 reply (time of record): [2..3] day word ((year-2000)&lt;&lt;9 | month&lt;&lt;5 | day), [4] minute, bit 7 = average,
 * [5] hour, bit 7 = blood pressure record, bit 6 = irregular heart beat.</li>
 * <li>0x26 reply: glucose [2..3] mg/dL, [4] code number, [5] bits 7-6 = 01 before meal, 10 after meal, 11 control
 * solution; blood pressure [2] systolic, [3] mean, [4] diastolic, [5] pulse; thermometer [2..3] temperature x10
 * (x100 for TD1035); SpO2 [2] SpO2 %, [4] pulse.</li>
 * <li>0x24 / 0x22 (project code) reply: [2] code low, [3] code high, as BCD ("4283"), [4] revision, [5] number of
 * users. A code of 0000 reads "00": the meter has no code under 0x24.</li>
 * <li>0x2B reply: [2..3] number of stored records, [4..5] newest index.</li>
 * <li>0x29 reply: [2] mask version, [3] firmware version, [4..5] day word of the version.</li>
 * <li>0x71 reply (34 bytes): [2..3] day word, [4] minute, [5] hour, [6] user, [7] gender (0 female), [8] age,
 * [9] height cm, [10..11] weight x10, [12..13] body fat x10, [14..15] BMR, [16..17] moisture x10,
 * [18..19] muscle x10, [20] skeleton x10.</li>
 * </ul>
 */
public class MeterCmdService {

    private static final int HEADER = 0x51;
    private static final int TO_METER = 0xA3;
    private static final int FROM_METER = 0xA5;

    /**
     * FLAG_BP_RECORD and FLAG_AVERAGE share the value 0x80 but test different bytes: the hour byte
     * [5] and the minute byte [4] of a 0x25 reply.
     */
    private static final int FLAG_BP_RECORD = 0x80;
    private static final int FLAG_IHB = 0x40;
    private static final int FLAG_AVERAGE = 0x80;

    // ---------------------------------------------------------------- frame builders

    private static int[] createCmd(int cmd, int data0, int data1, int data2, int data3) {
        // Masking means data values above 255 wrap instead of spilling into other positions; for
        // example 300 is sent as 0x2C.
        int[] tx = new int[]{HEADER, cmd, data0 & 0xFF, data1 & 0xFF, data2 & 0xFF, data3 & 0xFF, TO_METER, 0};
        // The checksum has to be computed after the frame is filled, because it covers the first
        // seven values, including the direction byte.
        tx[7] = checkSum(tx, 7);
        return tx;
    }

    private static int checkSum(int[] frame, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += frame[i];
        }
        // For example, 0x51 + 0x24 + 0xA3 = 0x118, which keeps only 0x18.
        return sum & 0xFF;
    }

    public static int[] createTx22Cmd(PCLinkLibraryEnum.CmdType cmdType) {
        return createCmd(0x22, cmdType == PCLinkLibraryEnum.CmdType.ProjectCode ? 0x01 : 0x00, 0, 0, 0);
    }

    public static int[] createTx24Cmd() {
        return createCmd(0x24, 0, 0, 0, 0);
    }

    public static int[] createTx25Cmd(int index, PCLinkLibraryEnum.User user) {
        // The record index is split little-endian across two bytes, so index 300 (0x12C) is sent
        // as 0x2C then 0x01. Indexes above 65535 lose their high bits.
        return createCmd(0x25, index & 0xFF, (index >> 8) & 0xFF, 0, userValue(user));
    }

    public static int[] createTx26Cmd(int index, PCLinkLibraryEnum.User user) {
        return createCmd(0x26, index & 0xFF, (index >> 8) & 0xFF, 0, userValue(user));
    }

    public static int[] createTx29Cmd() {
        return createCmd(0x29, 0, 0, 0, 0);
    }

    public static int[] createSpO2MeterTx29Cmd() {
        return createCmd(0x29, 0x01, 0, 0, 0);
    }

    public static int[] createTx21Cmd() {
        return createCmd(0x21, 0, 0, 0, 0);
    }

    public static int[] createTx21Cmds() {
        return createCmd(0x21, 0, 0, 0, 0);
    }

    public static int[] createTx31Cmd(int[] rx21Cmd) {
        // This echoes data bytes [2..5] of a 0x21 reply back to the meter. The array must have at
        // least six elements, or an ArrayIndexOutOfBoundsException is thrown.
        return createCmd(0x31, rx21Cmd[2], rx21Cmd[3], rx21Cmd[4], rx21Cmd[5]);
    }

    public static int[] createTx2BCmd(PCLinkLibraryEnum.User user) {
        return createCmd(0x2B, 0, 0, 0, userValue(user));
    }

    public static int[] createTx41Cmd(int intervalTime, boolean factoryReset) {
        return createCmd(0x41, intervalTime, factoryReset ? 1 : 0, 0, 0);
    }

    public static int[] createTx43Cmd(int mmhgUnlock, int holdTime, int pressureMode, int bgmRestartNumber) {
        return createCmd(0x43, mmhgUnlock, holdTime, pressureMode, bgmRestartNumber);
    }

    public static int[] createTx46Cmd() {
        return createCmd(0x46, 0, 0, 0, 0);
    }

    public static int[] createTx47Cmd(int data3, int data4) {
        return createCmd(0x47, 0, data3, data4, 0);
    }

    public static int[] createTx49Cmd() {
        return createCmd(0x49, 0, 0, 0, 0);
    }

    public static int[] createTx50Cmd() {
        return createCmd(0x50, 0, 0, 0, 0);
    }

    public static int[] createTx50Cmd(int deviceIndex) {
        return createCmd(0x50, deviceIndex, 0, 0, 0);
    }

    public static int[] createTx52Cmd() {
        return createCmd(0x52, 0, 0, 0, 0);
    }

    public static int[] createTx52Cmd(PCLinkLibraryEnum.User user) {
        return createCmd(0x52, 0, 0, 0, userValue(user));
    }

    public static int[] createTx71Cmd(int index) {
        return createCmd(0x71, index & 0xFF, (index >> 8) & 0xFF, 0, 0);
    }

    public static int[] createTx72Cmd(int code, PCLinkLibraryEnum.GenderType genderType, int height, int age, int unit) {
        // The 0x72 frame is 12 long: data in [2..9] (with [7..9] always 0), the direction byte in
        // [10] and the checksum of the first 11 values in [11].
        int[] tx = new int[]{HEADER, 0x72, code & 0xFF, genderType == PCLinkLibraryEnum.GenderType.Male ? 1 : 0,
                height & 0xFF, age & 0xFF, unit & 0xFF, 0, 0, 0, TO_METER, 0};
        tx[11] = checkSum(tx, 11);
        return tx;
    }

    public static int[] createTx74Cmd(int unit) {
        return createCmd(0x74, unit, 0, 0, 0);
    }

    public static int[] createTxBACmd() {
        return createCmd(0xBA, 0, 0, 0, 0);
    }

    private static int userValue(PCLinkLibraryEnum.User user) {
        // A null user is sent as 0 instead of throwing.
        return user == null ? 0 : user.getValue();
    }

    // ---------------------------------------------------------------- reply checks

    /** Throws MeterCmdWrongException unless rx is a meter reply of the given length to cmd with a good checksum. */
    private static void checkRx(int[] rx, int cmd, int length) {
        // Length and null are checked first so that the index reads below cannot go out of bounds.
        // Using length - 2 lets one check serve the 8-, 12- and 34-long frames.
        if (rx == null || rx.length != length) {
            throw new MeterCmdWrongException("wrong length of reply to cmd " + String.format("%02X", cmd) + ": " + convertToHexString(rx));
        }
        if (rx[0] != HEADER || rx[1] != cmd || rx[length - 2] != FROM_METER) {
            throw new MeterCmdWrongException("wrong reply to cmd " + String.format("%02X", cmd) + ": " + convertToHexString(rx));
        }
        // The checksum is recomputed over everything except the last value, using the same rule as
        // the outgoing frames.
        if (rx[length - 1] != checkSum(rx, length - 1)) {
            throw new MeterCmdWrongException("wrong checksum in reply: " + convertToHexString(rx));
        }
    }

    /**
     * Turns a failed check into false for replies that only acknowledge a command.
     */
    private static boolean isGoodRx(int[] rx, int cmd, int length) {
        try {
            checkRx(rx, cmd, length);
            return true;
        } catch (MeterCmdWrongException e) {
            return false;
        }
    }

    private static List<int[]> rawList(int[]... rxCmds) {
        // The list is wrapped in an ArrayList, so the record gets a list that can be resized
        // rather than the fixed-size view from Arrays.asList.
        return new ArrayList<int[]>(Arrays.asList(rxCmds));
    }

    private static int word(int[] rx, int index) {
        // Low byte first: [2]=0x2C and [3]=0x01 give 300.
        return rx[index] | (rx[index + 1] << 8);
    }

    private static Date dayWordToDate(int dayWord, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time's seconds and milliseconds, so two parses of the same
        // frame produce equal Dates.
        calendar.clear();
        // The year offset is in bits 15..9, the month in bits 8..5 and the day in bits 4..0.
        // Calendar months start at 0, so month 3 (stored as 3<<5 = 0x60) is set as 2.
        calendar.set(2000 + (dayWord >> 9), ((dayWord >> 5) & 0x0F) - 1, dayWord & 0x1F, hour, minute, 0);
        return calendar.getTime();
    }

    private static Date parseTime(int[] rx25) {
        // The masks strip the flag bits that share these bytes (bits 7..6 of the hour, bit 7 of
        // the minute), so flags never change the time.
        return dayWordToDate(word(rx25, 2), rx25[5] & 0x1F, rx25[4] & 0x3F);
    }

    // ---------------------------------------------------------------- parsers

    public static DeviceModelRecord parseRx22Cmd(int[] rx) {
        checkRx(rx, 0x22, 8);
        return toDeviceModelRecord(rx);
    }

    public static DeviceModelRecord parseRx24Cmd(int[] rx) {
        checkRx(rx, 0x24, 8);
        return toDeviceModelRecord(rx);
    }

    private static DeviceModelRecord toDeviceModelRecord(int[] rx) {
        // Formatting each byte with %02X prints a BCD byte's two digits unchanged, high byte
        // first. An all-zero code becomes the two-character "00" instead of "0000".
        String projectCode = (rx[2] == 0 && rx[3] == 0) ? "00" : String.format("%02X%02X", rx[3], rx[2]);
        // A user count of 0 or 1 both map to a single-user meter.
        PCLinkLibraryEnum.MeterUsers users = rx[5] > 1 ? PCLinkLibraryEnum.MeterUsers.MultiUsersTypeOne
                : PCLinkLibraryEnum.MeterUsers.SingleUserTypeOne;
        return new DeviceModelRecord(rawList(rx), projectCode, String.valueOf(rx[4]), users);
    }

    public static MaskOrFirmwareVersionWithDateRecord parseRx29Cmd(int[] rx) {
        checkRx(rx, 0x29, 8);
        // The version date has no time part, so its hour and minute are set to 0.
        return new MaskOrFirmwareVersionWithDateRecord(rawList(rx), rx[2], rx[3], dayWordToDate(word(rx, 4), 0, 0));
    }

    public static SpO2DeviceStatusRecord parseRx21Cmd(int[] rx) {
        checkRx(rx, 0x21, 8);
        return new SpO2DeviceStatusRecord(rawList(rx), rx[2], rx[3]);
    }

    public static StorageNumberAndNewestIndexRecord parseRx2BCmd(PCLinkLibraryEnum.User user, int[] rx) {
        return parseRx2BCmd(user, rx, true);
    }

    /**
     * @param hasNewestIndex whether the meter reports its newest index in [4..5]; a meter that does not always keeps
     *                       its newest record at index 0
     */
    public static StorageNumberAndNewestIndexRecord parseRx2BCmd(PCLinkLibraryEnum.User user, int[] rx, boolean hasNewestIndex) {
        checkRx(rx, 0x2B, 8);
        // If the meter does not report a newest index, 0 is stored regardless of what bytes [4..5]
        // contain.
        return new StorageNumberAndNewestIndexRecord(rawList(rx), user, word(rx, 2), hasNewestIndex ? word(rx, 4) : 0);
    }

    public static SpO2Record parseRx49Cmd(int[] rx) {
        checkRx(rx, 0x49, 8);
        // The measurement time is when the reply is parsed, not a time the meter sent.
        return new SpO2Record(rawList(rx), new Date(), rx[2], rx[4]);
    }

    public static boolean parseRx21Cmds(int[] rx) {
        return isGoodRx(rx, 0x21, 8);
    }

    public static boolean parseRx31Cmds(int[] rx) {
        return isGoodRx(rx, 0x31, 8);
    }

    public static boolean parseRx41Cmds(int[] rx) {
        return isGoodRx(rx, 0x41, 8);
    }

    public static boolean parseRx46Cmds(int[] rx) {
        return isGoodRx(rx, 0x46, 8);
    }

    public static boolean parseRx47Cmds(int[] rx) {
        return isGoodRx(rx, 0x47, 8);
    }

    public static boolean parseRx52Cmd(int[] rx) {
        return isGoodRx(rx, 0x52, 8);
    }

    public static boolean parseRx72Cmd(int[] rx) {
        return isGoodRx(rx, 0x72, 12);
    }

    public static boolean parseRx74Cmds(int[] rx) {
        return isGoodRx(rx, 0x74, 8);
    }

    /** A glucose record, or a blood pressure record when the meter flags it so (bit 7 of the hour). */
    public static AbstractRecord parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(PCLinkLibraryEnum.User user, int[] rx25, int[] rx26) {
        checkRx(rx25, 0x25, 8);
        checkRx(rx26, 0x26, 8);
        // A record flagged as blood pressure ignores the glucose bits of [5] entirely.
        if ((rx25[5] & FLAG_BP_RECORD) != 0) {
            return toBloodPressureRecord(user, rx25, rx26);
        }
        PCLinkLibraryEnum.BloodGlucoseType type;
        // Only bits 7..6 decide the type: for example 0x45 masks to 0x40 (BeforeMeal), and 0x05
        // masks to 0x00 (General).
        switch (rx26[5] & 0xC0) {
            case 0x40:
                type = PCLinkLibraryEnum.BloodGlucoseType.BeforeMeal;
                break;
            case 0x80:
                type = PCLinkLibraryEnum.BloodGlucoseType.AfterMeal;
                break;
            case 0xC0:
                type = PCLinkLibraryEnum.BloodGlucoseType.ControlSolution;
                break;
            default:
                type = PCLinkLibraryEnum.BloodGlucoseType.General;
                break;
        }
        // The glucose value is the two-byte word [2..3] and the code number is [4].
        return new BloodGlucoseRecord(rawList(rx25, rx26), parseTime(rx25), user, false, word(rx26, 2), rx26[4], type,
                PCLinkLibraryEnum.BloodGlucoseType.General, 0);
    }

    public static AbstractRecord parseRx25CmdAndRx26CmdToBloodPressureRec(PCLinkLibraryEnum.User user, int[] rx25, int[] rx26) {
        checkRx(rx25, 0x25, 8);
        checkRx(rx26, 0x26, 8);
        return toBloodPressureRecord(user, rx25, rx26);
    }

    public static AbstractRecord parseRx25CmdAndRx26CmdToBloodPressureRec_V3(PCLinkLibraryEnum.User user, int[] rx25, int[] rx26) {
        return parseRx25CmdAndRx26CmdToBloodPressureRec(user, rx25, rx26);
    }

    public static AbstractRecord parseRx25CmdAndRx26CmdToBloodPressureRecFor3140(PCLinkLibraryEnum.User user, int[] rx25, int[] rx26) {
        return parseRx25CmdAndRx26CmdToBloodPressureRec(user, rx25, rx26);
    }

    private static BloodPressureRecord toBloodPressureRecord(PCLinkLibraryEnum.User user, int[] rx25, int[] rx26) {
        boolean ihb = (rx25[5] & FLAG_IHB) != 0;
        boolean avg = (rx25[4] & FLAG_AVERAGE) != 0;
        // Mean is read from [3] but passed after diastolic from [4], matching the constructor's
        // order rather than the frame's order.
        return new BloodPressureRecord(rawList(rx25, rx26), parseTime(rx25), user, rx26[2], rx26[4], rx26[3], rx26[5],
                ihb, false, avg, false, ihb ? PCLinkLibraryEnum.IHB.Detected : PCLinkLibraryEnum.IHB.None);
    }

    public static AbstractRecord parseRx25CmdAndRx26CmdToSpO2Rec(PCLinkLibraryEnum.User user, int[] rx25, int[] rx26) {
        checkRx(rx25, 0x25, 8);
        checkRx(rx26, 0x26, 8);
        return new SpO2Record(rawList(rx25, rx26), parseTime(rx25), rx26[2], rx26[4]);
    }

    public static AbstractRecord parseRx25CmdAndRx26CmdToTemperatureRec(PCLinkLibraryEnum.User user, int[] rx25, int[] rx26) {
        checkRx(rx25, 0x25, 8);
        checkRx(rx26, 0x26, 8);
        // For example, a word of 365 gives 36.5.
        return new TemperatureRecord(rawList(rx25, rx26), parseTime(rx25), user, word(rx26, 2) / 10.0);
    }

    public static AbstractRecord parseRx25CmdAndRx26CmdToTemperatureRecFor1035(PCLinkLibraryEnum.User user, int[] rx25, int[] rx26) {
        checkRx(rx25, 0x25, 8);
        checkRx(rx26, 0x26, 8);
        // The same reading uses one more decimal place here, so 3650 gives 36.5.
        return new TemperatureRecord(rawList(rx25, rx26), parseTime(rx25), user, word(rx26, 2) / 100.0);
    }

    public static AbstractRecord parseRx71CmdToWeightScaleRec(int[] rx) {
        // The whole 34-value frame is checked before any field is read, so the fixed indexes below
        // stay in range.
        checkRx(rx, 0x71, 34);
        int height = rx[9];
        double weight = word(rx, 10) / 10.0;
        double bmi = 0;
        if (height > 0) {
            // For example, height 175 and weight 70.0 give 70 / 1.75² = 22.857, which is ×10 and
            // rounded to 229, then gives 22.9.
            bmi = Math.round(weight / Math.pow(height / 100.0, 2) * 10) / 10.0;
        }
        // The time fields use the same masks as a 0x25 frame. The user byte [6] goes into both the
        // code and the user argument.
        return new WeightScaleRecord(rawList(rx), dayWordToDate(word(rx, 2), rx[5] & 0x1F, rx[4] & 0x3F), rx[6],
                rx[7] == 0 ? PCLinkLibraryEnum.GenderType.Female : PCLinkLibraryEnum.GenderType.Male, height, weight,
                rx[8], bmi, word(rx, 14), word(rx, 12) / 10.0, rx[6], word(rx, 16) / 10.0, word(rx, 18) / 10.0,
                rx[20] / 10.0);
    }

    // ---------------------------------------------------------------- helpers

    public static byte[] intArrayToByteArray(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so 0xA5 becomes the signed byte -91.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    public static String convertToHexString(int[] values) {
        if (values == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int value : values) {
            // The & 0xFF mask keeps negative bytes at two digits. An empty array gives an empty
            // string after trim.
            sb.append(String.format("%02X ", value & 0xFF));
        }
        return sb.toString().trim();
    }

    public static String convertToHexString(byte[] values) {
        if (values == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte value : values) {
            sb.append(String.format("%02X ", value & 0xFF));
        }
        return sb.toString().trim();
    }
}
