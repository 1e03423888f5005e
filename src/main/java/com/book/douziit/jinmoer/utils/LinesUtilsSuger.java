/*
 * Turns each SugarDataBean into eight slot values and draws them through the base getAxisPoints.
 * Every day becomes one more line on the shared chart, all using the same eight X labels.
 */
package com.book.douziit.jinmoer.utils;

import com.book.douziit.jinmoer.bean.SugarDataBean;

import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * 血糖折线图：横坐标为一天的 8 个时段，每天一条线，没有测量的时段不画点
 */
public class LinesUtilsSuger extends LinesUtils {
    private static final String[] PERIODS = {"空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨"};

    public void getAxisPoints(List<SugarDataBean> list, LineChartView lineChart) {
        for (SugarDataBean bean : list) {
            double[] slots = {bean.kf, bean.zch, bean.wq, bean.wh, bean.wcq, bean.wch, bean.sq, bean.lc};
            String[] values = new String[slots.length];
            for (int i = 0; i < slots.length; i++) {
                // A value of 0 means not measured. It becomes null, which the base method skips;
                // kf 6.1 with every other slot 0 draws only the point at x 0.
                values[i] = slots[i] == 0 ? null : String.valueOf(slots[i]);
            }
            getAxisPoints(values, PERIODS, lineChart);
        }
    }
}
