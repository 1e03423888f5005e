package com.velveria.pclinklibrary.af;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The AF / irregular-beat analysis of a pulse wave judges a regular and an irregular pulse differently. */
@RunWith(RobolectricTestRunner.class)
public class RRAnalysisTest {

    private final List<Integer> sn = new ArrayList<>();
    private final List<Integer> extreme = new ArrayList<>();
    private final List<Integer> wave = new ArrayList<>();

    /**
     * A pulse wave sampled at 128 Hz, as a blood pressure meter sends it: one beat per interval, rising from its valley
     * to its peak in 0.22 s. Sequence numbers go up by one every two samples; the meter flags each valley two
     * samples after it and each peak six samples after it.
     */
    private void pulseWave(double... intervals) {
        sn.clear();
        extreme.clear();
        wave.clear();
        for (int beat = 0; beat < intervals.length; beat++) {
            int length = (int) Math.round(intervals[beat] * 128);
            int rise = 28;
            int start = wave.size();
            for (int j = 0; j < length; j++) {
                double v = j < rise ? 1 - Math.cos(Math.PI * j / rise) : 1 + Math.cos(Math.PI * (j - rise) / (length - rise));
                wave.add((int) Math.round(1000 + 500 * v));
                extreme.add(0);
            }
            if (beat > 0) {
                extreme.set(start + 2, 1);
            }
            extreme.set(start + rise + 6, 1);
        }
        for (int i = 0; i < 40; i++) { // the cuff lets go
            wave.add(1000);
            extreme.add(0);
        }
        for (int i = 0; i < wave.size(); i++) {
            sn.add((i / 2) & 0x7F);
        }
    }

    @Test
    public void regularAndIrregularPulsesGiveDifferentResults() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("af", 0);

        double[] regular = new double[25];
        for (int i = 0; i < regular.length; i++) {
            regular[i] = i % 2 == 0 ? 0.80 : 0.82;
        }
        pulseWave(regular);
        assertFalse(new RRAnalysis(context, "af").AFDiagnosis(sn, extreme, wave));
        assertEquals("0.0", prefs.getString(RRAnalysis.AF_PROB_ACC, null));
        assertEquals("0", prefs.getString(RRAnalysis.PPIS_IHB, null));

        pulseWave(0.80, 0.55, 1.10, 0.62, 0.95, 0.70, 1.15, 0.58, 0.88, 1.05, 0.60, 0.98, 0.72, 1.12, 0.66, 0.90,
                0.57, 1.08, 0.75, 0.93, 0.61, 1.02, 0.69, 0.85, 1.00);
        assertTrue(new RRAnalysis(context, "af").AFDiagnosis(sn, extreme, wave));
        assertEquals("2.0", prefs.getString(RRAnalysis.AF_PROB_ACC, null));
        assertEquals("1", prefs.getString(RRAnalysis.PPIS_IHB, null));

        // a wave with no beats in it is not enough data: the AF count goes down by one, not back to normal
        pulseWave();
        assertFalse(new RRAnalysis(context, "af").AFDiagnosis(sn, extreme, wave));
        assertEquals("1.0", prefs.getString(RRAnalysis.AF_PROB_ACC, null));
    }

    @Test
    public void flagsAtTheWavesEdgesAndWeakBeatsLeaveTheRightIntervals() {
        Context context = RuntimeEnvironment.getApplication();
        double[] regular = new double[25];
        Arrays.fill(regular, 0.80);

        // the meter flags the first valley two samples after it
        pulseWave(regular);
        extreme.set(2, 1);
        RRAnalysis analysis = new RRAnalysis(context, "af");
        assertFalse(analysis.AFDiagnosis(sn, extreme, wave));
        assertEquals(24, analysis.rrCount);

        // the samples after the last peak's flag are recovered ones, to the end of the wave
        pulseWave(regular);
        int lastPeak = extreme.lastIndexOf(1);
        for (int i = lastPeak - 1; i < extreme.size(); i++) {
            extreme.set(i, i == lastPeak ? 1 : -1);
        }
        assertFalse(analysis.AFDiagnosis(sn, extreme, wave));
        assertEquals(24, analysis.rrCount);

        // two weak beats after the first one, each much weaker than the next, are dropped with the interval over them
        pulseWave(regular);
        for (int i = 102; i < 306; i++) {
            wave.set(i, 1000 + (wave.get(i) - 1000) / (i < 204 ? 25 : 5));
        }
        analysis.AFDiagnosis(sn, extreme, wave);
        assertEquals(21, analysis.rrCount);
    }
}
