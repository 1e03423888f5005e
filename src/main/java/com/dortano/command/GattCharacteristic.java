/*
 * Resolves a notification's characteristic UUID to one of these constants by its four-character
 * short code. Only for the glucose measurement does it then decode the bytes into a BloodSugarData
 * record, posted through ErrorHandler under message 8198; any other or unknown UUID is ignored.
 */
package com.dortano.command;

import com.dortano.domain.BloodSugarData;
import com.dortano.handler.ErrorHandler;
import com.dortano.utils.HexUtil;

import java.util.Calendar;

public enum GattCharacteristic {
    CHAR_GLUCOSE_MEASUREMENT(0, "2A18"),
    CHAR_GLUCOSE_MEASUREMENT_CONTEXT(1, "2A34"),
    CHAR_GLUCOSE_FEATURE(2, "2A51"),
    CHAR_GLUCOSE_RECORD_ACCESS(3, "2A52"),
    CHAR_MANUFACTURER(4, "2A29"),
    CHAR_MODEL(5, "2A24"),
    CHAR_SERIAL(6, "2A25"),
    CHAR_HARDWARE(7, "2A27"),
    CHAR_FIRMWARE(8, "2A26"),
    CHAR_SOFTWARE(9, "2A26"),
    CHAR_SYSTEM_ID(10, "2A26"),
    CHAR_METER_CONTROL_EVENT(11, "556B"),
    CHAR_METER_CONTROL_COMMAND(12, "F2D8");
    
    private String uuid = null;

    GattCharacteristic(int i, String uuid) {
        this.uuid = uuid;
    }

    /**
     * Takes characters 4 to 7 of the upper-cased full UUID, so
     * 00002a18-0000-1000-8000-00805f9b34fb yields 2A18; a string under eight characters makes
     * substring throw.
     */
    private static GattCharacteristic fromUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        // the 16-bit short code sits at characters 4..8 of the full UUID
        return findByCode(uuid.toUpperCase().substring(4, 8));
    }

    private static GattCharacteristic findByCode(String code) {
        // Returns the first match in declaration order, so the shared code 2A26 always resolves to
        // CHAR_FIRMWARE.
        for (GattCharacteristic gattCharacteristic : values()) {
            if (gattCharacteristic.getUuid().equals(code)) {
                return gattCharacteristic;
            }
        }
        return null;
    }

    public String getUuid() {
        return this.uuid;
    }

    public static void onNotification(byte[] value, String uuid) {
        GattCharacteristic gattCharacteristic = fromUuid(uuid);
        if (gattCharacteristic != null) {
            switch (gattCharacteristic) {
                case CHAR_GLUCOSE_MEASUREMENT:
                    HexUtil.toHex(value);
                    // The year is two bytes, index 4 high and index 3 low; each byte is masked
                    // with 255 so values above 127 stay positive.
                    int year = ((value[4] & 255) << 8) + (value[3] & 255);
                    int month = value[5] & 255;
                    int day = value[6] & 255;
                    int hour = value[7] & 255;
                    int minute = value[8] & 255;
                    int second = value[9] & 255;
                    // mg/dL to mmol/L, truncated to one decimal
                    float mmol = (value[10] & 255) / 18.0f;
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months count from 0, hence month - 1.
                    calendar.set(year, month - 1, day, hour, minute, second);
                    BloodSugarData bloodSugarData = new BloodSugarData();
                    bloodSugarData.setCreatTime(calendar.getTime());
                    // E.g. a raw 100 gives 5.555, times 10 is 55.55, cast to 55, back to 5.5.
                    bloodSugarData.setBloodSugarValue(((int) (mmol * 10.0f)) / 10.0f);
                    bloodSugarData.setIsHistory("1");
                    ErrorHandler.sendMessage(8198, bloodSugarData);
                    return;
                default:
                    return;
            }
        }
    }
}
