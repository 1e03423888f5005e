/*
 * Holds one body composition measurement decoded by MeterCmdService.parseRx71CmdToWeightScaleRec
 * from a 34-byte 0x71 reply. The same type is what getStorageDataRecordInterface listeners
 * receive. Every value is set once in the constructor and only read afterwards.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

public class WeightScaleRecord extends AbstractRecord {
    /**
     * Built from the frame's day word plus hour and minute bytes, with the seconds always 0.
     */
    private Date mMeasureTime;
    private int mCode;
    /**
     * The parser maps a gender byte of 0 to Female and any other value to Male.
     */
    private PCLinkLibraryEnum.GenderType mGenderType;
    private int mHeight;
    /**
     * This is the frame's two-byte value divided by 10, so a word of 700 gives 70.0.
     */
    private double mWeight;
    private int mAge;
    /**
     * The parser computes this from weight and height instead of reading it from the frame. It is
     * rounded to one decimal place and left at 0 when the height is 0.
     */
    private double mBmi;
    private int mBmr;
    private double mBodyFat;
    private int mUser;
    private double mMoistureContent;
    private double mMuscleRatio;
    /**
     * This comes from a single byte divided by 10, so it ranges from 0.0 to 25.5.
     */
    private double mSkeletonWeight;

    /**
     * Seven numeric parameters follow each other here, some of them adjacent doubles, so passing
     * them in the wrong order still compiles but swaps the values silently.
     */
    public WeightScaleRecord(List<int[]> rawRxCmdList, Date measureTime, int code, PCLinkLibraryEnum.GenderType genderType,
                             int height, double weight, int age, double bmi, int bmr, double bodyFat, int user,
                             double moistureContent, double muscleRatio, double skeletonWeight) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mCode = code;
        mGenderType = genderType;
        mHeight = height;
        mWeight = weight;
        mAge = age;
        mBmi = bmi;
        mBmr = bmr;
        mBodyFat = bodyFat;
        mUser = user;
        mMoistureContent = moistureContent;
        mMuscleRatio = muscleRatio;
        mSkeletonWeight = skeletonWeight;
    }

    public Date getMeasureTime() {
        return mMeasureTime;
    }

    public int getCode() {
        return mCode;
    }

    public PCLinkLibraryEnum.GenderType getGenderType() {
        return mGenderType;
    }

    public int getHeight() {
        return mHeight;
    }

    public double getWeight() {
        return mWeight;
    }

    public int getAge() {
        return mAge;
    }

    public double getBmi() {
        return mBmi;
    }

    public int getBmr() {
        return mBmr;
    }

    public double getBodyFat() {
        return mBodyFat;
    }

    public int getUser() {
        return mUser;
    }

    public double getMoistureContent() {
        return mMoistureContent;
    }

    public double getMuscleRatio() {
        return mMuscleRatio;
    }

    public double getSkeletonWeight() {
        return mSkeletonWeight;
    }
}
