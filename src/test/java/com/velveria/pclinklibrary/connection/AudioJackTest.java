/*
 * Plays PCM produced by VelveriaMeter into AudioProcess in 1024-sample blocks. AudioProcess passes
 * each decoded byte list to a callback that records it and hands it to AudioVelveriaCmdProc, whose
 * listener collects read values. A valid glucose reply must yield one value. A reply with a spoilt
 * checksum must come out flagged without reaching the listener.
 */
package com.velveria.pclinklibrary.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import devices.VelveriaMeter;

/** A meter's frames played into the audio jack are decoded by AudioProcess and parsed by AudioVelveriaCmdProc. */
@RunWith(RobolectricTestRunner.class)
public class AudioJackTest {

    /**
     * Arrays.copyOfRange pads past the end with zeros, so every block is 1024 samples. For
     * example, 2500 samples give three blocks, the last ending in 572 zeros.
     */
    private static void play(AudioProcess audio, short[] pcm) {
        for (int i = 0; i < pcm.length; i += 1024) {
            audio.addData(Arrays.copyOfRange(pcm, i, i + 1024));
        }
    }

    @Test
    public void decodesAReadingAndDropsAFrameWithAWrongChecksum() throws Exception {
        final List<Integer> values = new ArrayList<>();
        // Only OnReadValue is overridden; ListenerAdapter supplies empty bodies for the other
        // callbacks.
        AudioVelveriaCmdProc proc = new AudioVelveriaCmdProc(new ListenerAdapter() {
            @Override
            public void OnReadValue(List<Byte> list, int value, int type) {
                values.add(value);
            }
        });
        // The list is synchronized because the test thread reads it while AudioProcess adds
        // decoded frames.
        final List<List<Byte>> decoded = Collections.synchronizedList(new ArrayList<List<Byte>>());
        AudioProcess audio = new AudioProcess(commandBytes -> {
            decoded.add(commandBytes);
            proc.parseData(commandBytes);
        });
        audio.startRead();

        VelveriaMeter meter = new VelveriaMeter(0x4283, 1).addGlucose(new java.util.Date(), 108, 0x40);
        // ReadMeasureValue is set before each reply is played, and set again before the second
        // frame.
        proc.setStatus(AudioVelveriaCmdProc.MeasureStatus.ReadMeasureValue);
        // playAnswer turns the meter's reply to this eight-byte command into PCM samples.
        play(audio, meter.playAnswer(new int[]{0x51, 0x26, 0, 0, 0, 0, 0xA3, 0x1A}));
        // A single ten-second deadline covers both waits in this test. The main looper is idled
        // inside the loop so work posted to it runs.
        long deadline = System.currentTimeMillis() + 10000;
        while (values.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList(108), values);
        // The decoded reply carries 0x6C, which is 108, in its third byte and 0x40 in its sixth,
        // matching the glucose record placed on the meter.
        assertEquals(Arrays.asList((byte) 0x51, (byte) 0x26, (byte) 0x6C, (byte) 0, (byte) 0, (byte) 0x40, (byte) 0xA5, (byte) 0xC8),
                decoded.get(0));

        // the same reply with its checksum spoilt is flagged by AudioProcess and not handed on
        proc.setStatus(AudioVelveriaCmdProc.MeasureStatus.ReadMeasureValue);
        // playAudio encodes these bytes directly. They equal the reply above except for the last
        // byte, 0xC9 instead of 0xC8.
        play(audio, VelveriaMeter.playAudio(new int[]{0x51, 0x26, 0x6C, 0, 0, 0x40, 0xA5, 0xC9}));
        while (decoded.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The bad frame comes out with a ninth byte, 2, added by AudioProcess, and values still
        // holds one entry because the parser reported nothing for it.
        assertEquals(9, decoded.get(1).size());
        assertEquals(2, (int) decoded.get(1).get(8));
        assertEquals(1, values.size());
        audio.stopRead();
    }

    /**
     * Empty implementations of every parseDataListener callback, including both OnStripPullOut
     * overloads.
     */
    private static class ListenerAdapter implements AudioVelveriaCmdProc.parseDataListener {
        public void OnError(List<Byte> list, int errCode) {}
        public void OnStripInsert(List<Byte> list, boolean isStripInsert) {}
        public void OnStripType(List<Byte> list) {}
        public void OnStripPullOut(List<Byte> list, boolean isQA) {}
        public void OnStripPullOut(List<Byte> list) {}
        public void OnResultAvailable(List<Byte> list) {}
        public void OnCodeCard(List<Byte> list) {}
        public void OnCodeCardRemove(List<Byte> list) {}
        public void OnBgmWakeUp(List<Byte> list) {}
        public void OnBgmMeasuring(List<Byte> list) {}
        public void OnClear(List<Byte> list) {}
        public void OnReadValue(List<Byte> list, int value, int type) {}
        public void OnReadTemperatureValue(List<Byte> list, float value, int AD) {}
        public void OnReadValueTimeout() {}
        public void OnSleep(List<Byte> list) {}
        public void OnReset(List<Byte> list) {}
        public void OnProjectCode(List<Byte> list, String projectCode, String SSID, int userNumber) {}
        public void OnSerialNumber1(List<Byte> list, String SSID) {}
        public void OnSerialNumber2(List<Byte> list, String SSID) {}
        public void OnFWVersion(List<Byte> list) {}
    }
}
