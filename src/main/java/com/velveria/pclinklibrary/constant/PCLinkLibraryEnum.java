package com.velveria.pclinklibrary.constant;

/**
 * The library's enumerations: meter users, genders, command kinds, record types and the meter models
 * (project codes) that MeterManager knows.
 */
public class PCLinkLibraryEnum {

    /** How many users a meter keeps records for (byte 5 of the 0x24 / 0x22 reply). */
    public enum MeterUsers {
        SingleUserTypeOne(1),
        MultiUsersTypeOne(4);

        private final int mUserCount;

        MeterUsers(int userCount) {
            mUserCount = userCount;
        }

        public int getUserCount() {
            return mUserCount;
        }
    }

    /** The user whose records are read; CurrentUser is the one chosen on the meter. Its value goes in byte 5 of a command. */
    public enum User {
        CurrentUser(0),
        User1(1),
        User2(2),
        User3(3),
        User4(4);

        private final int mValue;

        User(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum GenderType {
        Female,
        Male
    }

    /** What a 0x22 command asks for. */
    public enum CmdType {
        WakeUpMeter,
        ProjectCode
    }

    /** When a glucose reading was taken (flags in byte 5 of the 0x26 reply). */
    public enum BloodGlucoseType {
        General,
        BeforeMeal,
        AfterMeal,
        ControlSolution
    }

    /** Irregular heart beat flag of a blood pressure record. */
    public enum IHB {
        None,
        Detected
    }

    /** Meter models by project code ("TD" + the code of the 0x24 reply). */
    public enum MeterModel {
        TD1035, TD1261,
        TD2501, TD2551, TD2555, TD2599,
        TD3128, TD3129, TD3132, TD3140, TD3250, TD3252, TD3258, TD3261, TD3280,
        TD4127, TD4230, TD4240, TD4255, TD4256, TD4257, TD4272, TD4279, TD4282, TD4283,
        TD8002, TD8201, TD8255
    }
}
