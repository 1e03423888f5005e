/*
 * Base for every parsed meter result. It holds the raw reply frames a record was built from and
 * offers three ways to flatten them into comma-separated decimal text. Subclasses only add their
 * decoded fields and pass the frame list up through the constructor.
 */
package com.velveria.pclinklibrary.meter.record;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractRecord {
    /**
     * Stored as given; getRawRxCmdList returns this same list.
     */
    private List<int[]> mRawRxCmdList;

    public AbstractRecord(List<int[]> rawRxCmdList) {
        mRawRxCmdList = rawRxCmdList;
    }

    /**
     * Joins the text of each frame with commas and no trailing comma; for example, frames {1,2}
     * and {3} give "1,2,3". An empty list gives "".
     */
    public final String convertrawRxCmdListToString() {
        StringBuilder rawRxSb = new StringBuilder();
        for (int i = 0; i < mRawRxCmdList.size(); i++) {
            int[] rawRxCmd = mRawRxCmdList.get(i);
            if (i != mRawRxCmdList.size() - 1) {
                rawRxSb.append(convertRawRxCmdToFormatString(rawRxCmd)).append(",");
            } else {
                rawRxSb.append(convertRawRxCmdToFormatString(rawRxCmd));
            }
        }
        return rawRxSb.toString();
    }

    public final List<int[]> getRawRxCmdList() {
        return mRawRxCmdList;
    }

    public final String trimVelveriaBusHeaderAndTailFromrawRxCmdListAndConvertToStringFor1035(){
        StringBuilder sbRxCmdList = new StringBuilder("");
        for (int[] rawRxCmd : mRawRxCmdList) {
            int idx = 0;
            // A frame starting with 0x51 skips its first two values; other frames are kept whole.
            // For example, {0x51,7,9,10} gives "9,10".
            if (rawRxCmd[0] == 0x51) {
                idx = 2;
            }
            sbRxCmdList.append(convertBytesToStr(rawRxCmd, idx)).append(",");
        }
        // Drops the final comma, so at least one value must have been appended; with an empty
        // list, substring(0, -1) throws.
        return sbRxCmdList.substring(0, sbRxCmdList.length() - 1);
    }

    public final String trimVelveriaBusHeaderAndTailFromrawRxCmdListAndConvertToString() {
        StringBuilder sbRxCmdList = new StringBuilder("");
        for (int[] rawRxCmd : mRawRxCmdList) {
            // Keeps positions 2 to length-3 of each frame, cutting two values at each end; for
            // example, {a,b,5,6,c,d} gives "5,6". Unlike the 1035 variant, values are not masked
            // to 8 bits.
            for (int i = 2; i < rawRxCmd.length - 2; i++) {
                sbRxCmdList.append(rawRxCmd[i]).append(",");
            }
        }
        // Needs at least one kept value in total, or substring(0, -1) throws.
        return sbRxCmdList.substring(0, sbRxCmdList.length() - 1);
    }

    private String convertBytesToStr(int[] data, int startIdx) {
        StringBuilder r = new StringBuilder();
        for (int i = startIdx; i < data.length; i++) {
            //将bytes转化为整型，而不是ASCII码
            int value = (data[i] & 0xFF);
            r.append(String.valueOf(value));
            r.append(",");
        }
        // Removes the trailing comma; this needs startIdx to be inside the array, or
        // deleteCharAt(-1) throws.
        r.deleteCharAt(r.length() - 1);
        return r.toString();
    }

    public String convertRawRxCmdToFormatString(int[] rawRxCmd) {
        // Arrays.toString gives "[1, 2, 3]"; stripping the brackets and every space leaves
        // "1,2,3".
        String tmpStr = Arrays.toString(rawRxCmd).replace("[", "").replace("]", "");
        return tmpStr.replaceAll(" ", "");
    }
}
