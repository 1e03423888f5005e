/*
 * Identifies the meter on a Bluetooth or PL2303 serial link and returns the matching
 * AbstractMeter, and offers one-command static helpers for the Bluetooth link. Detection first
 * sets the link timing to 50, 100, 5000 and 3 retries. It then gets a DeviceModelRecord, either by
 * probing with cmd 22 and cmd 24 or, for two Bluetooth device names, by building a fixed record
 * without any I/O. Finally it maps the record's project code through MeterModel to a meter class,
 * and a code missing from the enum falls back to a general meter chosen by its first digit.
 * Connection and parse errors are rethrown as new ExceedRetryTimes, NotSupportMeter or serial-port
 * exceptions, and the class keeps no state besides its log tag.
 */
package com.velveria.pclinklibrary.meter.util;

import android.text.TextUtils;
import android.util.Log;

import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;
import com.velveria.pclinklibrary.connection.PL2303Connection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.ExceedRetryTimesException;
import com.velveria.pclinklibrary.exceptions.InterruptSerialPortThreadException;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.exceptions.NotConnectSerialPortException;
import com.velveria.pclinklibrary.exceptions.NotSupportMeterException;
import com.velveria.pclinklibrary.interfaces.getStorageDataRecordInterface;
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
import com.velveria.pclinklibrary.meter.record.DeviceModelRecord;
import com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord;
import com.velveria.pclinklibrary.meter.record.SpO2Record;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

import java.util.ArrayList;
import java.util.List;

public class MeterManager {

    /**
     * Log tag used only when an unsupported project code is logged, just before
     * NotSupportMeterException is thrown.
     */
    private final static String TAG = "MeterManager";

    /**
     * Wakes the meter with cmd 22 and reads its project code with cmd 24;
     * a project code of 00 is read again with cmd 22.
     */
    public static AbstractMeter detectConnectedMeter(AndroidBluetoothConnection connection) {
        try {

            AbstractMeter meterType = null;
            DeviceModelRecord projectCodeAndRevisionNoRecord = null;
            // These four setters overwrite whatever timing the caller had set, and they must run
            // before probing because detectMeterType sends through this same connection.
            connection.setTxOneByteDelayInMillis(50);
            connection.setTxCommandDelayInMillis(100);
            connection.setRxTimeoutInMillis(5000);
            connection.setRetryTimes(3);

            // The name match ignores case, and a matching name skips probing entirely:
            // detectKNVMeterType builds a fixed record and sends nothing. A null device name takes
            // the probing path.
            if (connection.getConnectedDeviceName() != null && (connection.getConnectedDeviceName().equalsIgnoreCase("knv v125") || connection.getConnectedDeviceName().equalsIgnoreCase("diamond balance"))) {
                projectCodeAndRevisionNoRecord = detectKNVMeterType(connection);
            } else {
                projectCodeAndRevisionNoRecord = detectMeterType(connection, false);
            }

            // A null record, for example after both cmd 24 tries gave a null or 0x54 reply, leaves
            // meterType null, so this method returns null instead of throwing and callers must
            // check for it.
            if (projectCodeAndRevisionNoRecord != null) {
                //verify project code and get meter name
                meterType = getConnectedMeter(projectCodeAndRevisionNoRecord, connection);
            }

            return meterType;

        } catch (ExceedRetryTimesException exceedRetryTimesException) {
            // Each catch throws a new exception without the original as cause, so the message and
            // stack of the caught one do not reach the caller.
            throw new ExceedRetryTimesException();
        } catch (MeterCmdWrongException meterCmdWrongException) {
            // A wrong reply during detection, including the hex text built in detectMeterType, is
            // reported to the caller only as NotSupportMeterException.
            throw new NotSupportMeterException();
        } catch (NotSupportMeterException notSupportMeterException) {
            throw new NotSupportMeterException();
        }
    }


    /**
     * Same flow as detectConnectedMeter, except that true is passed as skipCmd22, so no wake-up
     * command is sent and probing starts directly with cmd 24.
     */
    public static AbstractMeter detectConnectedMeterSkipCmd22(AndroidBluetoothConnection connection) {
        try {

            AbstractMeter meterType = null;
            DeviceModelRecord projectCodeAndRevisionNoRecord = null;
            connection.setTxOneByteDelayInMillis(50);
            connection.setTxCommandDelayInMillis(100);
            connection.setRxTimeoutInMillis(5000);
            connection.setRetryTimes(3);

            if (connection.getConnectedDeviceName() != null && (connection.getConnectedDeviceName().equalsIgnoreCase("knv v125") || connection.getConnectedDeviceName().equalsIgnoreCase("diamond balance"))) {
                projectCodeAndRevisionNoRecord = detectKNVMeterType(connection);
            } else {
                projectCodeAndRevisionNoRecord = detectMeterType(connection, true);
            }

            if (projectCodeAndRevisionNoRecord != null) {
                //verify project code and get meter name
                meterType = getConnectedMeter(projectCodeAndRevisionNoRecord, connection);
            }

            return meterType;

        } catch (ExceedRetryTimesException exceedRetryTimesException) {
            throw new ExceedRetryTimesException();
        } catch (MeterCmdWrongException meterCmdWrongException) {
            throw new NotSupportMeterException();
        } catch (NotSupportMeterException notSupportMeterException) {
            throw new NotSupportMeterException();
        }
    }


    /**
     * Same flow as the one-argument version, but the callback is passed on to getConnectedMeter.
     * The callback is used only for the TD2599 case, which is the code the two KNV device names
     * produce, and the other overloads pass null there.
     */
    public static AbstractMeter detectConnectedMeter(AndroidBluetoothConnection connection, getStorageDataRecordInterface getStorageDataRecordInterface) {
        try {

            AbstractMeter meterType = null;
            DeviceModelRecord projectCodeAndRevisionNoRecord = null;
            connection.setTxOneByteDelayInMillis(50);
            connection.setTxCommandDelayInMillis(100);
            connection.setRxTimeoutInMillis(5000);
            connection.setRetryTimes(3);

            if (connection.getConnectedDeviceName() != null && (connection.getConnectedDeviceName().equalsIgnoreCase("knv v125") || connection.getConnectedDeviceName().equalsIgnoreCase("diamond balance"))) {
                projectCodeAndRevisionNoRecord = detectKNVMeterType(connection);
            } else {
                projectCodeAndRevisionNoRecord = detectMeterType(connection, false);
            }

            if (projectCodeAndRevisionNoRecord != null) {
                //verify project code and get meter name
                meterType = getConnectedMeter(projectCodeAndRevisionNoRecord, connection, getStorageDataRecordInterface);
            }

            return meterType;

        } catch (ExceedRetryTimesException exceedRetryTimesException) {
            throw new ExceedRetryTimesException();
        } catch (MeterCmdWrongException meterCmdWrongException) {
            throw new NotSupportMeterException();
        } catch (NotSupportMeterException notSupportMeterException) {
            throw new NotSupportMeterException();
        }
    }

    public static boolean isMeasuring(int[] returnCmd) {
        // Checks the value at index 1 against 0x47, 0x48, 0x4B and 0x4C; for example {0x51, 0x4B,
        // ...} gives true. A null array gives false, but an array shorter than 2 throws
        // ArrayIndexOutOfBoundsException.
        return (returnCmd != null) && (returnCmd[1] == 0x47 || returnCmd[1] == 0x48 || returnCmd[1] == 0x4B || returnCmd[1] == 0x4C);
    }

    public static int[] getMeasurementCmd(AndroidBluetoothConnection connection) {
        try {

            connection.setTxOneByteDelayInMillis(50);
            connection.setTxCommandDelayInMillis(100);
            connection.setRxTimeoutInMillis(5000);
            connection.setRetryTimes(3);

            // Nothing is sent here; the method only reads, passing 16 to receiveUtilLength, and
            // the caller can test the result with isMeasuring.
            return connection.receiveUtilLength(16);
        } catch (ExceedRetryTimesException exceedRetryTimesException) {
            throw new ExceedRetryTimesException();
        }
    }

    public static void startMeasurement(AndroidBluetoothConnection connection, int mmhg_unlock, int hold_time, int pressureMode, int bgm_ReStart_number) {
        try {

            connection.setTxOneByteDelayInMillis(50);
            connection.setTxCommandDelayInMillis(100);
            connection.setRxTimeoutInMillis(5000);
            connection.setRetryTimes(3);

            // The cmd 43 frame is built from the four arguments and sent with send, not
            // sendAndReceive, so no reply is read here.
            connection.send(MeterCmdService.createTx43Cmd(mmhg_unlock, hold_time, pressureMode, bgm_ReStart_number));
        } catch (ExceedRetryTimesException exceedRetryTimesException) {
            throw new ExceedRetryTimesException();
        }
    }

    public static SpO2Record getMeasurementCmdForSpO2(AndroidBluetoothConnection connection) {
        try {
            // Unlike getMeasurementCmd and startMeasurement, this method does not reset the timing
            // first and uses whatever settings the connection already has.
            int[] rxCmd = connection.sendAndReceive(MeterCmdService.createTx49Cmd());
            return MeterCmdService.parseRx49Cmd(rxCmd);
        } catch (ExceedRetryTimesException exceedRetryTimesException) {
            throw new ExceedRetryTimesException();
        }
    }

    public static void turnOffMeter(AndroidBluetoothConnection connection) {
        // Sends cmd 50 with argument 0. No reply is read, and no exception is mapped.
        connection.send(MeterCmdService.createTx50Cmd(0));
    }

    public static boolean setMeterInterval(AndroidBluetoothConnection connection, int intervalTime) {
        try {
            // Uses cmd 41 with the reset flag false. Every exception, including a parse failure of
            // the reply, surfaces as ExceedRetryTimesException.
            int[] rxCmd = connection.sendAndReceive(MeterCmdService.createTx41Cmd(intervalTime, false));
            return MeterCmdService.parseRx41Cmds(rxCmd);
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    public static boolean factoryReset(AndroidBluetoothConnection connection, int intervalTime) {
        try {
            // Same cmd 41 as setMeterInterval but with the reset flag true; intervalTime is still
            // placed in the frame.
            int[] rxCmd = connection.sendAndReceive(MeterCmdService.createTx41Cmd(intervalTime, true));
            return MeterCmdService.parseRx41Cmds(rxCmd);
        } catch (Exception exception) {
            throw new ExceedRetryTimesException();
        }
    }


    public static boolean clearMeterData(AndroidBluetoothConnection connection, PCLinkLibraryEnum.User user) {
        try {
            // The cmd 52 frame is built for the given user, and the boolean comes from
            // parseRx52Cmd checking the reply.
            int[] rxCmd = connection.sendAndReceive(MeterCmdService.createTx52Cmd(user));
            return MeterCmdService.parseRx52Cmd(rxCmd);
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    public static int getMeterCount(AndroidBluetoothConnection connection, PCLinkLibraryEnum.User user) {
        try {
            int[] rxCmd = connection.sendAndReceive(MeterCmdService.createTx2BCmd(user));
            // The same user is passed to both building and parsing the cmd 2B frame, and only the
            // storage number is taken from the parsed record.
            return MeterCmdService.parseRx2BCmd(user, rxCmd).getStorageNumber();
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    public static boolean setMeterUnit(AndroidBluetoothConnection connection, int tm_unit) {
        try {
            // Any failure to send, receive or parse cmd 74 is reported as
            // ExceedRetryTimesException, not as a parse error.
            int[] rxCmd = connection.sendAndReceive(MeterCmdService.createTx74Cmd(tm_unit));
            return MeterCmdService.parseRx74Cmds(rxCmd);
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    public static boolean sendCmd47(AndroidBluetoothConnection connection, int data3) {
        // data4 is the opposite flag of data3: data3 1 gives (1, 0), while data3 0, or any other
        // value such as 2, gives data4 1, for example (0, 1) or (2, 1).
        int data4 = 1;
        if (data3 == 1) {
            data4 = 0;
        }
        try {
            int[] rxCmd = connection.sendAndReceive(MeterCmdService.createTx47Cmd(data3, data4));
            return MeterCmdService.parseRx47Cmds(rxCmd);
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }

    public static int getBatteryStatus(AndroidBluetoothConnection connection) {
        // Stays 0 when parseRx46Cmds rejects the reply, so a rejected reply and a reported state
        // of 0 look the same to the caller.
        int batteryState = 0;
        try {
            int[] rxCmd = connection.sendAndReceive(MeterCmdService.createTx46Cmd());
            if (MeterCmdService.parseRx46Cmds(rxCmd)) {
                // The battery state is the raw value at index 2 of the accepted cmd 46 reply.
                batteryState = rxCmd[2];
            }
            return batteryState;
        } catch (Exception e) {
            throw new ExceedRetryTimesException();
        }
    }


    /**
     * Probes in two phases: at most two wake-up sends unless skipped, then at most two cmd 24
     * reads. It returns on the first cmd 24 reply that is non-null and whose value at index 1 is
     * not 0x54, and it returns null if both tries fail that test.
     */
    private static DeviceModelRecord detectMeterType(AndroidBluetoothConnection connection, boolean skipCmd22) {

        DeviceModelRecord projectCodeAndRevisionNoRecord = null;
        int[] returnCmd = null;

        try {
            /**
             * first wake up meter with cmd 22
             * then check again typeModel by using cmd 24
             * */
            if (!skipCmd22) {
                // At most two wake-up sends. The loop stops early on an 8-value reply or on any
                // exception, and a reply of another length causes exactly one more send. The
                // wake-up reply itself is not kept past the next cmd 24 read.
                for (int i = 0; i < 2; i++) {
                    try {
                        returnCmd = connection.sendAndReceive(MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.WakeUpMeter));

                        // an 8-value reply means the meter is awake
                        if (returnCmd != null && returnCmd.length == 8) {
                            break;
                        }

                    } catch (Exception e) {
                        // any error ends the wake-up and goes on with cmd 24
                        break;
                    }
                }
            }
            /** second check again typeModel using project code  */
            for (int i = 0; i < 2; i++) {
                try {
                    // returnCmd is overwritten before parsing, so a later MeterCmdWrongException
                    // reports this reply. It still reports the wake-up reply if this send throws.
                    returnCmd = connection.sendAndReceive(MeterCmdService.createTx24Cmd());

                    // a reply with cmd byte 0x54 is retried
                    if (returnCmd != null && returnCmd[1] != 0x54) {
                        projectCodeAndRevisionNoRecord = MeterCmdService.parseRx24Cmd(returnCmd);
                    } else {
                        // A null reply is retried as well. When both tries are null or 0x54, the
                        // loop ends and the final return gives null.
                        continue;
                    }

                    if (projectCodeAndRevisionNoRecord != null) {
                        //if typeModel under cmd 24 is 00 ,then use cmd 22 to check typeModel
                        if (projectCodeAndRevisionNoRecord.getProjectCode().equals("00")) {
                            // returnCmd is cleared before the cmd 22 send, so if that send throws
                            // MeterCmdWrongException the catch sees null and returns the cmd 24
                            // record whose code is still 00.
                            returnCmd = null;
                            returnCmd = connection.sendAndReceive(MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.ProjectCode));
                            projectCodeAndRevisionNoRecord = null;
                            // The cmd 22 record replaces the cmd 24 record entirely, including the
                            // user type that getConnectedMeter later reads.
                            projectCodeAndRevisionNoRecord = MeterCmdService.parseRx22Cmd(returnCmd);
                        }
                    }

                    // Reached on the first usable reply; the second pass of the loop only happens
                    // through the continue above.
                    return projectCodeAndRevisionNoRecord;

                } catch (ExceedRetryTimesException exceedRetryTimesException) {
                    // Rethrown unchanged and caught before the general Exception clause, so
                    // exhausting the retries is not reported as NotSupportMeterException.
                    throw exceedRetryTimesException;
                } catch (MeterCmdWrongException wrongException) {
                    // a wrong reply ends the retries
                    if (returnCmd != null) {
                        // The hex of the last reply is added to the message, though
                        // detectConnectedMeter then replaces this exception with
                        // NotSupportMeterException.
                        throw new MeterCmdWrongException("wrong cmd in detect meter: " + MeterCmdService.convertToHexString(returnCmd));
                    } else {
                        return projectCodeAndRevisionNoRecord;
                    }
                } catch (Exception e) {
                    // Any other failure, such as a one-value reply making index 1 throw, ends
                    // detection as NotSupportMeterException.
                    throw new NotSupportMeterException();
                }
            }

            return projectCodeAndRevisionNoRecord;

        } catch (ExceedRetryTimesException exceedRetryTimesException) {
            throw new ExceedRetryTimesException();
        }
    }

    private static DeviceModelRecord detectKNVMeterType(AndroidBluetoothConnection connection) {

        // No command is sent: the record has an empty raw-data list, an empty third field and
        // SingleUserTypeOne.
        List<int[]> rawDataArrayList = new ArrayList<>();
        // Formats 0x25 and 0x99 as two hex digits each, giving the string 2599, which matches the
        // TD2599 case in getConnectedMeter.
        String hexString = String.format("%02X%02X", 0x25, 0x99);
        return new DeviceModelRecord(rawDataArrayList, hexString, "", PCLinkLibraryEnum.MeterUsers.SingleUserTypeOne);
    }

    private static AbstractMeter getConnectedMeter(DeviceModelRecord projectCodeAndRevisionNoRecord, AndroidBluetoothConnection connection) {

        // Passes a null callback, so a TD2599 match reached through this overload gets a null
        // storage interface.
        return getConnectedMeter(projectCodeAndRevisionNoRecord, connection, null);
    }

    private static AbstractMeter getConnectedMeter(DeviceModelRecord projectCodeAndRevisionNoRecord, AndroidBluetoothConnection connection, getStorageDataRecordInterface getStorageDataRecordInterface) {
        AbstractMeter abstractMeter = null;
        try {
            // valueOf throws IllegalArgumentException for any name not in MeterModel, and the
            // catch below turns that into the first-digit fallback. A null project code becomes
            // "TDnull", fails here, and then fails the empty check, ending in
            // NotSupportMeterException.
            PCLinkLibraryEnum.MeterModel meterModel = PCLinkLibraryEnum.MeterModel.valueOf("TD" + projectCodeAndRevisionNoRecord.getProjectCode());
            PCLinkLibraryEnum.MeterUsers meterUsers = projectCodeAndRevisionNoRecord.getUser();

            switch (meterModel) {
                case TD3250:
                case TD3252:
                    // Most cases pass 50, 100, 5000 and 3, the same four numbers the detect
                    // methods set on the connection. TD8002 passes 15 as the last value, and
                    // TD8201 uses a constructor without these values.
                    abstractMeter = new GeneralBgmAndBpmMeter(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                case TD3258:
                    abstractMeter = new TD3258(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                case TD3261:
                case TD3280:
                    abstractMeter = new TD3261(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                case TD4256:
                case TD4257:
                case TD4272:
                case TD4279:
                    abstractMeter = new GeneralBgmMeter(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                case TD4127:
                case TD4282:
                case TD4283:
                    abstractMeter = new TD4283(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                // TD4240 and TD4230 build the same TD4283 class as the case above.
                case TD4240:
                case TD4230:
                    abstractMeter = new TD4283(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                case TD4255:
                    abstractMeter = new TD4255(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                case TD3129:
                case TD3128:
                case TD3132:
                case TD3140:
                    // mask version 3 selects the V3 BPM
                    int[] returnCmd29 = connection.sendAndReceive(MeterCmdService.createTx29Cmd());
                    MaskOrFirmwareVersionWithDateRecord maskOrFirmwareVersionWithDateRecord = MeterCmdService.parseRx29Cmd(returnCmd29);
                    // Any mask version other than 3 builds TD3140, whichever of the four project
                    // codes was read.
                    if (maskOrFirmwareVersionWithDateRecord.getMaskVersion() == 3) {
                        abstractMeter = new GeneralBpmMeter_V3(connection, meterUsers, 50, 100, 5000, 3);
                    } else {
                        abstractMeter = new TD3140(connection, meterUsers, 50, 100, 5000, 3);
                    }
                    break;
                case TD1261:
                    abstractMeter = new GeneralIRTMeter(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                case TD1035:
                    abstractMeter = new TD1035(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                case TD8255:
                case TD8201:
                    abstractMeter = new TD8201(connection, meterUsers);
                    break;
                case TD8002:
                    abstractMeter = new TD8002(connection, meterUsers, 50, 100, 5000, 15);
                    break;
                case TD2501:
                case TD2551:
                case TD2555:
                    abstractMeter = new GeneralWeightScaleMeter(connection, meterUsers, 50, 100, 5000, 3);
                    break;
                case TD2599:
                    // The only case that uses the storage callback, which is null when reached
                    // through the two-argument overload.
                    abstractMeter = new GeneralKNVWeightScaleMeter(connection, meterUsers, 50, 100, 5000, 3, getStorageDataRecordInterface);
                    break;
                default:
                    // A MeterModel constant with no case here leaves abstractMeter null, and null
                    // is returned without an exception.
                    break;
            }

        } catch (IllegalArgumentException illegalArgumentException) {
            String projectCode = projectCodeAndRevisionNoRecord.getProjectCode();
            // The fallback needs a non-empty code of exactly four characters, and its first
            // character picks the family: for example 3999, missing from the enum, gives
            // GeneralBpmMeter, while a code like 12 throws NotSupportMeterException.
            if (!TextUtils.isEmpty(projectCode) && projectCode.length() == 4) {
                PCLinkLibraryEnum.MeterUsers meterUsers = projectCodeAndRevisionNoRecord.getUser();

                // A non-digit first character makes Integer.valueOf throw NumberFormatException
                // from inside this catch block, so it leaves the method instead of selecting a
                // meter.
                switch (Integer.valueOf(projectCode.substring(0, 1))) {
                    case 1:
                        abstractMeter = new GeneralIRTMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case 2:
                        abstractMeter = new GeneralWeightScaleMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case 3:
                        abstractMeter = new GeneralBpmMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case 4:
                        abstractMeter = new GeneralBgmMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case 8:
                        abstractMeter = new TD8201(connection, meterUsers);
                        break;
                    default:
                        // First digits 0, 5, 6, 7 and 9 leave abstractMeter null, so null is
                        // returned for such codes.
                        break;
                }
            } else {
                Log.e(TAG, "not support meter", illegalArgumentException);
                throw new NotSupportMeterException();
            }
        }

        return abstractMeter;
    }


    /**
     * Unlike the Bluetooth version, there is no device-name shortcut and the wake-up is always
     * sent. Any exception not listed, including MeterCmdWrongException, ends up as
     * NotSupportMeterException through the last catch.
     */
    public static AbstractMeter detectConnectedMeter(PL2303Connection connection) {
        try {

            AbstractMeter meterType = null;
            DeviceModelRecord projectCodeAndRevisionNoRecord = null;
            connection.setTxOneByteDelayInMillis(50);
            connection.setTxCommandDelayInMillis(100);
            connection.setRxTimeoutInMillis(5000);
            connection.setRetryTimes(3);
            projectCodeAndRevisionNoRecord = detectMeterType(connection);

            if (projectCodeAndRevisionNoRecord != null) {
                //verify project code and get meter name
                meterType = getConnectedMeter(projectCodeAndRevisionNoRecord, connection);
            }

            return meterType;

        } catch (NotConnectSerialPortException notConnectSerialPortException) {
            throw new NotConnectSerialPortException();
        } catch (InterruptSerialPortThreadException interruptSerialPortThreadException) {
            throw new InterruptSerialPortThreadException();
        } catch (NotSupportMeterException notSupportMeterException) {
            throw new NotSupportMeterException();
        } catch (ExceedRetryTimesException exceedRetryTimesException) {
            throw new ExceedRetryTimesException();
        } catch (Exception e) {
            throw new NotSupportMeterException();
        }
    }

    /**
     * Serial-link counterpart of the Bluetooth detectMeterType, differing in the wake-up loop and
     * in how a null cmd 24 reply is handled.
     */
    private static DeviceModelRecord detectMeterType(PL2303Connection pl2303Connection) {

        DeviceModelRecord projectCodeAndRevisionNoRecord = null;
        int[] returnCmd = null;

        try {

            /**
             * first wake up meter with cmd 22
             * then check again typeModel by using cmd 24
             * */
            for (int i = 0; i < 2; i++) {
                try {
                    // Always sent twice: there is no early break on success, and the reply is not
                    // stored.
                    pl2303Connection.sendAndReceive(MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.WakeUpMeter));
                } catch (NotConnectSerialPortException notConnectSerialPortException) {
                    throw new NotConnectSerialPortException();
                } catch (InterruptSerialPortThreadException interruptSerialPortThreadException) {
                    throw new InterruptSerialPortThreadException();
                } catch (ExceedRetryTimesException exceedRetryTimesException) {
                    throw new ExceedRetryTimesException();
                } catch (MeterCmdWrongException meterCmdWrongException) {
                    // a wrong reply during wake-up ends the detection
                    return projectCodeAndRevisionNoRecord;
                } catch (Exception e) {
                    // Any unlisted failure during wake-up aborts detection as
                    // NotSupportMeterException instead of moving on to cmd 24.
                    throw new NotSupportMeterException();
                }
            }

            /** second check again typeModel using project code  */
            for (int i = 0; i < 2; i++) {
                try {
                    returnCmd = pl2303Connection.sendAndReceive(MeterCmdService.createTx24Cmd());

                    // A null reply is not retried here: the record keeps its earlier value, which
                    // is null on the first pass, and the return below gives null at once.
                    if (returnCmd != null) {
                        // A reply whose value at index 1 is 0x54 is retried, using up one of the
                        // two tries.
                        if (returnCmd[1] == 0x54) {
                            continue;
                        }
                        projectCodeAndRevisionNoRecord = MeterCmdService.parseRx24Cmd(returnCmd);
                    }

                    if (projectCodeAndRevisionNoRecord != null) {
                        //if typeModel under cmd 24 is 00 ,then use cmd 22 to check typeModel
                        if (projectCodeAndRevisionNoRecord.getProjectCode().equals("00")) {
                            returnCmd = null;
                            // returnCmd is cleared before this send, so a MeterCmdWrongException
                            // raised by the send returns the record with code 00 instead of
                            // throwing.
                            returnCmd = pl2303Connection.sendAndReceive(MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.ProjectCode));
                            projectCodeAndRevisionNoRecord = null;
                            projectCodeAndRevisionNoRecord = MeterCmdService.parseRx22Cmd(returnCmd);
                        }
                    }

                    return projectCodeAndRevisionNoRecord;

                } catch (NotConnectSerialPortException notConnectSerialPortException) {
                    throw new NotConnectSerialPortException();
                } catch (InterruptSerialPortThreadException interruptSerialPortThreadException) {
                    throw new InterruptSerialPortThreadException();
                } catch (ExceedRetryTimesException exceedRetryTimesException) {
                    throw new ExceedRetryTimesException();
                } catch (MeterCmdWrongException wrongException) {
                    // a wrong reply ends the retries
                    if (returnCmd != null) {
                        // Includes the last reply as hex, but detectConnectedMeter's general catch
                        // still turns this into NotSupportMeterException.
                        throw new MeterCmdWrongException("wrong cmd in detect meter: " + MeterCmdService.convertToHexString(returnCmd));
                    } else {
                        return projectCodeAndRevisionNoRecord;
                    }
                } catch (Exception e) {
                    throw new NotSupportMeterException();
                }
            }

            return projectCodeAndRevisionNoRecord;

        } catch (NotConnectSerialPortException notConnectSerialPortException) {
            throw new NotConnectSerialPortException();
        } catch (InterruptSerialPortThreadException interruptSerialPortThreadException) {
            throw new InterruptSerialPortThreadException();
        } catch (ExceedRetryTimesException exceedRetryTimesException) {
            throw new ExceedRetryTimesException();
        }
    }

    private static AbstractMeter getConnectedMeter(DeviceModelRecord projectCodeAndRevisionNoRecord, PL2303Connection connection) {

        // The serial variant has no TD2599 case and takes no callback, so the code 2599 reaches
        // the default case and null is returned.
        AbstractMeter abstractMeter = null;
        try {
            // other 4xxx codes use the general BGM with shorter delays
            if (projectCodeAndRevisionNoRecord.getProjectCode().startsWith("4") && !projectCodeAndRevisionNoRecord.getProjectCode().equals("4256")
                    && !projectCodeAndRevisionNoRecord.getProjectCode().equals("4257") && !projectCodeAndRevisionNoRecord.getProjectCode().equals("4272")
                    && !projectCodeAndRevisionNoRecord.getProjectCode().equals("4283") && !projectCodeAndRevisionNoRecord.getProjectCode().equals("4279")
                    && !projectCodeAndRevisionNoRecord.getProjectCode().equals("4255") && !projectCodeAndRevisionNoRecord.getProjectCode().equals("4240")
                    && !projectCodeAndRevisionNoRecord.getProjectCode().equals("4230")) {
                PCLinkLibraryEnum.MeterUsers meterUsers = projectCodeAndRevisionNoRecord.getUser();
                // Only this branch passes 25 and 50; every other case in the method passes 50 and
                // 100.
                abstractMeter = new GeneralBgmMeter(connection, meterUsers, 25, 50, 5000, 3);
            } else {
                // Reached only for codes not starting with 4, or for one of the eight excluded
                // 4xxx codes; an unknown name throws IllegalArgumentException into the fallback
                // below.
                PCLinkLibraryEnum.MeterModel meterModel = PCLinkLibraryEnum.MeterModel.valueOf("TD" + projectCodeAndRevisionNoRecord.getProjectCode());
                PCLinkLibraryEnum.MeterUsers meterUsers = projectCodeAndRevisionNoRecord.getUser();

                switch (meterModel) {
                    case TD3250:
                    case TD3252:
                        abstractMeter = new GeneralBgmAndBpmMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case TD3258:
                        abstractMeter = new TD3258(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case TD3261:
                    case TD3280:
                        abstractMeter = new TD3261(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case TD4256:
                    case TD4257:
                    case TD4272:
                    case TD4279:
                        abstractMeter = new GeneralBgmMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case TD4127:
                    case TD4282:
                    case TD4283:
                        abstractMeter = new TD4283(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case TD4240:
                    case TD4230:
                        abstractMeter = new TD4283(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case TD4255:
                        abstractMeter = new TD4255(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case TD3129:
                    case TD3128:
                    case TD3132:
                    case TD3140:
                        // mask version 3 selects the V3 BPM
                        int[] returnCmd29 = connection.sendAndReceive(MeterCmdService.createTx29Cmd());
                        MaskOrFirmwareVersionWithDateRecord maskOrFirmwareVersionWithDateRecord = MeterCmdService.parseRx29Cmd(returnCmd29);
                        if (maskOrFirmwareVersionWithDateRecord.getMaskVersion() == 3) {
                            abstractMeter = new GeneralBpmMeter_V3(connection, meterUsers, 50, 100, 5000, 3);
                        } else {
                            abstractMeter = new TD3140(connection, meterUsers, 50, 100, 5000, 3);
                        }
                        break;
                    case TD1261:
                        abstractMeter = new GeneralIRTMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case TD1035:
                        abstractMeter = new TD1035(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case TD8255:
                    case TD8201:
                        abstractMeter = new TD8201(connection, meterUsers);
                        break;
                    case TD8002:
                        abstractMeter = new TD8002(connection, meterUsers, 50, 100, 5000, 15);
                        break;
                    case TD2501:
                    case TD2551:
                    case TD2555:
                        abstractMeter = new GeneralWeightScaleMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    default:
                        // Enum constants without a case here, including TD2599, leave
                        // abstractMeter null.
                        break;
                }
            }

        } catch (IllegalArgumentException illegalArgumentException) {
            String projectCode = projectCodeAndRevisionNoRecord.getProjectCode();
            // Same four-character, first-digit fallback as the Bluetooth variant: for example 1999
            // gives GeneralIRTMeter, and an empty or null code throws NotSupportMeterException.
            if (!TextUtils.isEmpty(projectCode) && projectCode.length() == 4) {
                PCLinkLibraryEnum.MeterUsers meterUsers = projectCodeAndRevisionNoRecord.getUser();

                // A non-digit first character throws NumberFormatException from this catch block,
                // and detectConnectedMeter then reports it as NotSupportMeterException.
                switch (Integer.valueOf(projectCode.substring(0, 1))) {
                    case 1:
                        abstractMeter = new GeneralIRTMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case 2:
                        abstractMeter = new GeneralWeightScaleMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case 3:
                        abstractMeter = new GeneralBpmMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case 4:
                        abstractMeter = new GeneralBgmMeter(connection, meterUsers, 50, 100, 5000, 3);
                        break;
                    case 8:
                        abstractMeter = new TD8201(connection, meterUsers);
                        break;
                    default:
                        break;
                }
            } else {
                Log.e(TAG, "not support meter", illegalArgumentException);
                throw new NotSupportMeterException();
            }
        }

        // May be null, for an enum constant without a case or a fallback digit without a case, and
        // detectConnectedMeter passes that null to its caller.
        return abstractMeter;
    }
}
