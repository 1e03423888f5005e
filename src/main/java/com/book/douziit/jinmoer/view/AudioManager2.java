/*
 * Singleton recorder. prepareAudio creates a new, uniquely named file and starts MediaRecorder,
 * getVoiceLevel reads loudness while recording, and release stops it. The file path stays readable
 * afterwards through getCurrentFilePath. isPrepared links the steps, so real levels are read only
 * between a successful start and release.
 */
package com.book.douziit.jinmoer.view;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * 录音：MediaRecorder 录到 dir 下的 .amr 文件，可取当前音量等级
 */
public class AudioManager2 {

    private static AudioManager2 mInstance;

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    private boolean isPrepared;
    private AudioStateListener mListener;

    public interface AudioStateListener {
        void wellPrepared();
    }

    private AudioManager2(String dir) {
        mDir = dir;
    }

    /**
     * Only the first call's dir is used; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized AudioManager2 getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new AudioManager2(dir);
        }
        return mInstance;
    }

    public void setAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    public void prepareAudio() {
        try {
            // Cleared first so that a failed start leaves isPrepared false, and getVoiceLevel then
            // returns 1.
            isPrepared = false;
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A random UUID name gives every recording a fresh file instead of overwriting the
            // previous one.
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPrepared = true;
            // wellPrepared fires only after start has succeeded; if anything above throws, it is
            // not called.
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 音量等级 1..maxLevel */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                // getMaxAmplitude is the peak since the previous call, from 0 to 32767, so the
                // result runs from 1 to maxLevel. For example, maxLevel 7 and a peak of 16384 give
                // 7*16384/32768 + 1 = 4.
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    public void release() {
        if (mMediaRecorder != null) {
            try {
                // stop can throw, for example when called right after start. The exception is
                // caught so that release and the null reset still run.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        isPrepared = false;
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
