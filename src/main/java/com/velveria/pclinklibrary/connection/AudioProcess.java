/*
 * Decodes framed bytes carried in audio samples and hands each complete frame to a
 * ReceiveCommandListener. Chunks queued through addData are taken by a background ReadThread and
 * passed to soundDecode, which notch-filters them with preProcess and appends them to recordbuf.
 * Decoding first waits for a long quiet stretch to set noise thresholds, then syncs on a sharp
 * rising edge and reads edge or no-edge bit slots. It packs those bits LSB first into bytes, and
 * once a header byte and eight bytes in total have arrived, it reports them and resets all decoder
 * state. startRead, addData and stopRead control the thread's lifetime.
 */
package com.velveria.pclinklibrary.connection;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioProcess {
	private ReadThread mReadThread;
	private ReadHandler mReadHandler;

	private final int MESSAGE_STOP_THREAD = 1;

	private final int kOutputBus = 0; 
	private final int kInputBus = 1; 
	private final int SAMPLE_RATE = 44100;
	private final int OUT_SAMPLE_RATE = 44100; 
	private final int kSineFrequency = 21000; 
	private final int AMPLITUDE = 32768;
	private final int MAXBUFSIZE = 1024;
	private final int OUTCHNUM = 2;
	private final int CH_NUM = 1;
	private final int DISPLAY_DOWNSAMPLE = 1;
	private final int PKT_PER_SEC = 44; // 1024/SAMPLE_RATE = 0.023 sec = 23 ms
										// per packet => 1 sec = 43.5 packet
	private final int POINT_PER_BIT = 37; // 0.840ms/(1/SAMPLE_RATE) = 37
	private final int ONE_EDGE_DEFAULT = 3;
	private final int ZERO_EDGE_DEFAULT = 5;
	private final int NOISE_LEVEL_P = 2000;
	private final int NOISE_LEVEL_N = -2000;
	private final int SILENT_TIME = 2000;
	private final int DIFF_P_MIN = 1000;
	private final int DIFF_N_MIN = -1000;
	private final int NOISE_MIN_P = 2000;
	private final int NOISE_MIN_N = -2000;
	private final boolean NOTCH_FILTER = true;
	private final int TDBUS_HEADER = 81;
	/**
	 * Counts frames dropped because their first byte did not match TDBUS_HEADER.
	 */
	private int HdErrCount;

	/**
	 * debugwave receives a copy of the 2048-sample trigger buffer once an edge has set
	 * trigger_flag and that buffer is full.
	 */
	private short[] soundwave, debugwave;

	/**
	 * recordbuf holds filtered samples not yet consumed by the decoder, and consumed samples are
	 * removed from its front. recordbuf_pre only carries the latest filtered chunk.
	 */
	private List<Short> recordbuf, recordbuf_pre;

	/**
	 * decodeBit collects data bits until eight are available. decodeByteArray holds the bytes of
	 * the frame being decoded, header first. decodeByteBuf keeps a copy of the last frame whose
	 * checksum passed.
	 */
	private List<Byte> decodeBit;
	private List<Byte> decodeByteBuf;
	private List<Byte> decodeByteArray;

	/**
	 * Sliding window of the most recent filtered samples, capped at 2048 by addToListEnd.
	 */
	private List<Short> triggerBuffer;
	
	private ReceiveCommandListener mListener;

	/**
	 * Decoder state: detectStart turns true after a quiet period sets thresholds, clockSync after
	 * the first strong rising edge, and headerMatch after the header byte. bit_num is the slot
	 * within a 10-slot character, and slots 1 to 8 carry data.
	 */
	private boolean trigger_flag = false;
	private int decode_num = 0;
	private int bit_num = 0;
	private boolean detectStart = false;
	private boolean clockSync = false;
	private boolean headerMatch = false;// header matched flag
	/**
	 * silent_count counts consecutive in-band samples across calls. pktCount indexes pkt_max_array
	 * and pkt_min_array, which keep each scanned chunk's peak and trough.
	 */
	private int silent_count = 0;
	private int pktCount = 0;
	private int pkt_max_array[] = new int[PKT_PER_SEC];
	private int pkt_min_array[] = new int[PKT_PER_SEC];
	private int initialTime = 0;
	/**
	 * Largest positive and negative samples of the current quiet run; after detection they set the
	 * edge threshold.
	 */
	private int diff_max_p = 0;
	private int diff_max_n = 0;
	private int diff_max_temp = 0;
	private int diff_sum = 0;
	private double diff_mean = 0;
	/**
	 * Learned noise band edges. The decoder uses whichever is wider of these and
	 * NOISE_LEVEL_P/NOISE_LEVEL_N.
	 */
	private int noiseStd_P;
	private int noiseStd_N;
	private boolean micPresent;
	private int envNoise;
	private float gain;
	private float SNR;
	private int missCount;
	/**
	 * Last three filter inputs and outputs, kept between calls so the notch filter runs
	 * continuously across chunk boundaries.
	 */
	private double[] buffer_x;
	private double[] buffer_y;
	private float theta;
	
	/**
	 * Called on the thread running soundDecode, with a new list per frame: eight bytes when the
	 * checksum matches, or those eight followed by a ninth byte of value 2 when it does not.
	 */
	public interface ReceiveCommandListener { 
		public abstract void onReceiveCommand(List<Byte> commandBytes);
	}
	
	public AudioProcess(ReceiveCommandListener listener) {
		mListener = listener;
		soundwave = new short[MAXBUFSIZE];
		debugwave = new short[2048];
		recordbuf = new ArrayList<Short>();
		recordbuf_pre = new ArrayList<Short>();
		decodeBit = new ArrayList<Byte>();
		decodeByteBuf = new ArrayList<Byte>();
		decodeByteArray = new ArrayList<Byte>();
		triggerBuffer = new ArrayList<Short>();
		trigger_flag = false;
		decode_num = 0;
		bit_num = 0;
		detectStart = false;
		clockSync = false;
		headerMatch = false;// header matched flag
		silent_count = 0;
		pktCount = 0;
		pkt_max_array = new int[PKT_PER_SEC];
		pkt_min_array = new int[PKT_PER_SEC];
		initialTime = 0;
		diff_max_p = 0;
		diff_max_n = 0;
		diff_max_temp = 0;
		diff_sum = 0;
		diff_mean = 0;

		// Set up initial values for the Notch Filter
		buffer_x = new double[3];
		buffer_y = new double[3];
		buffer_x[0] = 0;
		buffer_x[1] = 0;
		buffer_x[2] = 0;
		buffer_y[0] = 0;
		buffer_y[1] = 0;
		buffer_y[2] = 0;	
	}

	/**
	 * Filters and buffers one chunk, then either advances the quiet-period search or decodes as
	 * many bit slots as the buffered samples allow. State persists in fields between calls, so
	 * chunks must arrive in order. Returns early once a ReadThread exists but is no longer alive.
	 */
	public void soundDecode(short[] audioSoundBuf, int readSize) {
		int pkt_max;
		int pkt_min;
		int[] block_max_array = new int[PKT_PER_SEC];
		int[] block_min_array = new int[PKT_PER_SEC];
		int diff_energy;
		boolean detect1bit = false;
		boolean detect0bit = false;
		int temp;
		int diff_temp;
		int i, j, k;

		// ------ NOTCH FILTER -------------
		if (NOTCH_FILTER == true) {
			recordbuf_pre = preProcess(audioSoundBuf, readSize);

			recordbuf.addAll(recordbuf_pre);

			// Original data
			if (trigger_flag == false) {
				// prepare trigger buffer for data display
				addToListEnd(triggerBuffer, recordbuf_pre, 0, recordbuf_pre.size(), 2048);
			} else if (triggerBuffer.size() < 2048) {
				// if data is not full enough, prepare trigger buffer for
				// data display
				addToListEnd(triggerBuffer, recordbuf_pre, 0, recordbuf_pre.size(), 2048);
			} else {
				addListToArray(debugwave, triggerBuffer, 0, 2048);
			}
		}
		recordbuf_pre.clear();
		// ----- END Notch Filter -----------------------

		if (detectStart == false) {
			pkt_max = recordbuf.get(0);
			pkt_min = recordbuf.get(0);

			// determine the magnitudes and the difference
			for (i = 0; i < MAXBUFSIZE
					&& silent_count <= SILENT_TIME; i++) {
				if(mReadThread!=null){
					if(mReadThread.isAlive()==false)
						return;
				}
				diff_temp = recordbuf.get(i);
				// The band is the wider of the learned and fixed levels: a learned noiseStd_P of
				// 1750 still gives 2000, while 2600 widens it to 2600.
				int noiselevel_p;
				if (noiseStd_P > NOISE_LEVEL_P)
					noiselevel_p = noiseStd_P;
				else
					noiselevel_p = NOISE_LEVEL_P;

				int noiselevel_n;
				if (noiseStd_N < NOISE_LEVEL_N)
					noiselevel_n = noiseStd_N;
				else
					noiselevel_n = NOISE_LEVEL_N;

				// Detection Method
				if (recordbuf.get(i) <= noiselevel_p
						&& recordbuf.get(i) >= noiselevel_n) {
					
					silent_count++;
					diff_sum = diff_sum + Math.abs(diff_temp);
					
					if (diff_max_p < diff_temp)
						diff_max_p = diff_temp;
					if (diff_max_n > diff_temp)
						diff_max_n = diff_temp;
					
				}else {
					silent_count = 0;
					diff_sum = 0;
					diff_max_p = 0;
					diff_max_n = 0;
				}

				if ((recordbuf.get(i)) > pkt_max)
					pkt_max = (recordbuf.get(i));

				if ((recordbuf.get(i)) < pkt_min)
					pkt_min = (recordbuf.get(i));

			}
			
			// Drops exactly the scanned samples, so the next call continues where this scan
			// stopped.
			clearListRange(recordbuf, 0, i);

			pkt_max_array[pktCount] = pkt_max;
			pkt_min_array[pktCount] = pkt_min;

			// Initialization for finding the noise level
			if (pktCount >= (PKT_PER_SEC - 1)) {
				if (initialTime >= 0) {
					int max_p_signal = pkt_max_array[0], min_p_signal = pkt_max_array[0], max_n_signal = pkt_min_array[0], min_n_signal = pkt_min_array[0];

					for (j = 0; j < (PKT_PER_SEC - 1); j++) {
						if(mReadThread!=null){
							if(mReadThread.isAlive()==false)
								return;
						}
						block_max_array[j] = 0;
						block_min_array[j] = 0;

						for (k = 0; k < 2; k++) {
							if(mReadThread!=null){
								if(mReadThread.isAlive()==false)
									return;
							}
							if (block_max_array[j] < pkt_max_array[j + k])
								block_max_array[j] = pkt_max_array[j + k];

							if (block_min_array[j] > pkt_min_array[j + k])
								block_min_array[j] = pkt_min_array[j + k];
						}

						if (max_p_signal < block_max_array[j])
							max_p_signal = block_max_array[j];
						if (min_p_signal > block_max_array[j])
							min_p_signal = block_max_array[j];
						if (max_n_signal > block_min_array[j])
							max_n_signal = block_min_array[j];
						if (min_n_signal < block_min_array[j])
							min_n_signal = block_min_array[j];
					}

					noiseStd_P = min_p_signal + 250;
					if (noiseStd_P > 10000)
						noiseStd_P = 10000;
					noiseStd_N = min_n_signal - 250;
					if (noiseStd_N < (-10000))
						noiseStd_N = -10000;
					// Calculation of environmental noise level [Just for the
					// signal analysis, no use in the decoding algorithm]
					envNoise = (noiseStd_P - noiseStd_N - 500) / 2;
					// max_p_signal / envNoise is integer division before the float cast, so SNR
					// holds a whole number here.
					SNR = (float) (envNoise == 10000 ? 1 : max_p_signal
							/ envNoise);
				} else
					initialTime++;

				pktCount = 0;
				// missCount records how many 44-chunk rounds passed before silence was found.
				missCount++;
			} else
				pktCount++;

			 // A long enough quiet run switches to edge detection, with thresholds taken from that
			 // run's extremes plus a 250 margin.
			 if( silent_count > SILENT_TIME ) {
				// Estimation of the noise level from the silent period
				detectStart = true;
				pktCount = 0;
				silent_count = 0;

				diff_mean = (diff_sum / (double) (SILENT_TIME));// mean

				noiseStd_P = diff_max_p + 250;
				noiseStd_N = diff_max_n - 250;
				if (noiseStd_P > 10000)
					noiseStd_P = 10000;
				if (noiseStd_N < (-10000))
					noiseStd_N = -10000;
				// Calculation of environmental noise level [just for signal
				// analysis]
				envNoise = (noiseStd_P - noiseStd_N - 500) / 2;

				// SNR is set to 20 only when silence was found before any full 44-chunk round.
				if (missCount == 0)
					SNR = 20;

				if (diff_mean < 200)
					diff_mean = 200;
			} 
			return;
		}
    	// Floors the edge reference, so an edge must exceed at least 3 × 1000 = 3000.
    	if (diff_max_p < DIFF_P_MIN)
    		diff_max_p = DIFF_P_MIN;
    	if (diff_max_n > DIFF_N_MIN)
    		diff_max_n = DIFF_N_MIN;
		// Works only while more than 57 samples are buffered, enough for a 37-sample slot plus
		// lookahead; any remainder waits for the next chunk.
		while (recordbuf.size() > 57
				&& (mReadThread!=null?mReadThread.isAlive():true)) {
			if (clockSync == false) {// 
				// sync on a positive edge and a minus edge
				diff_energy = (recordbuf.get(1) + recordbuf.get(2) - recordbuf.get(0) * 2);
				if (diff_max_temp > diff_energy) {
					diff_max_temp = diff_energy;
				}
				// positive edge
				if (diff_energy > 0
						&& diff_energy > diff_max_p * ONE_EDGE_DEFAULT) {
					clockSync = true;//
					bit_num++;

					// On sync, the first 1500 trigger-buffer samples are dropped (only if at least
					// 1500 are held), and 18 samples are skipped so later windows start mid-slot.
					trigger_flag = true;
					clearListRange(triggerBuffer, 0, 1500);
					clearListRange(recordbuf, 0, (int) Math
							.floor((double) POINT_PER_BIT / 2));
					continue;
				}
				// No edge: advance two samples and test again.
				clearListRange(recordbuf, 0, 2);
				continue;
			} else {// else of clock_sync ==true
				diff_energy = 0;
				detect0bit = false;
				detect1bit = false;
				temp = 0;
				// clockSync == TRUE
				while ((detect0bit == false) & temp < POINT_PER_BIT
						&& detect1bit == false) {
					if(mReadThread!=null){
						if(mReadThread.isAlive()==false)
							return;
					}
					diff_energy = (recordbuf.get(temp + 1)
							+ recordbuf.get(temp + 2) - recordbuf.get(temp));
					// positive edge
					if (diff_energy > 0
							&& diff_energy > diff_max_p * ONE_EDGE_DEFAULT) {
						detect1bit = true;
					}
					temp++;
				}

				if (detect1bit == true) {// detect 1
					if (bit_num >= 1 && bit_num <= 8) {
						decodeBit.add((byte) (1));
						decode_num++;
					}

					// At bit_num 0, or for an edge found before position 27.75, skips to 18
					// samples past the edge, while a later edge skips a full slot. For example,
					// temp 10 drops 28 samples.
					if (bit_num == 0)
						clearListRange(recordbuf, 0, (int) ((temp + Math
								.floor((double) POINT_PER_BIT / 2))));
					else if (temp < (POINT_PER_BIT * 0.75))
						clearListRange(recordbuf, 0, (int) ((temp + Math
								.floor(POINT_PER_BIT / 2))));//
					else
						clearListRange(recordbuf, 0, POINT_PER_BIT);
					bit_num++;
				} else {// detect 0 which is counted even at bit_num=0
					if (bit_num >= 1 && bit_num <= 8) {
						decodeBit.add((byte) 0);
						decode_num++;
					}
					// A 0 advances bit_num only once a character has started, so at slot 0 the
					// decoder keeps consuming slots until an edge arrives.
					if (bit_num > 0)
						bit_num++;
					//
					clearListRange(recordbuf, 0, POINT_PER_BIT);
				}

				// Slots run from 0 to 9; after slot 9 the count wraps to 0 for the next character.
				if (bit_num > 9)
					bit_num = 0;

				if ((decodeBit.size() >= 8)) {
					byte byte_convert = 0;// must be byte in java because of the sign

					// Bits are packed LSB first: 1,0,0,0,1,0,1,0 gives 1 + 16 + 64 = 81. A set bit
					// 7 wraps the byte to a negative value, and the signed checksum compare uses
					// it as such.
					for (i = 0; i < 8; i++) {// LSB first
						if(mReadThread!=null){
							if(mReadThread.isAlive()==false)
								return;
						}
						byte_convert += ((decodeBit.get(i)) << (i));
					}

					decodeByteArray.add(byte_convert);
					clearListRange(decodeBit, 0, 8);
					decode_num -= 8;
					// The first byte decides the frame: anything other than TDBUS_HEADER discards
					// all buffers and restarts with a new quiet-period search.
					if (headerMatch == false) {//
						// Header matched checking
						if (decodeByteArray.get(0) == TDBUS_HEADER) {// val = 81
							headerMatch = true;
						} else {
							HdErrCount++;
							clearListRange(decodeBit, 0, decodeBit.size());
							clearListRange(decodeByteArray, 0, decodeByteArray.size());
							clearListRange(recordbuf, 0, recordbuf.size());
							detectStart = false;
							clockSync = false;
							bit_num = 0;
							decode_num = 0;
						}
					} else if (headerMatch == true) {//
						// A frame is exactly eight bytes including the header. After reporting,
						// state resets, so the next frame again starts from silence detection.
						if (decodeByteArray.size() == 8) {
							if (confirmCheckSum(decodeByteArray)) {
								decodeByteBuf.clear();
								decodeByteBuf.addAll(decodeByteArray);
								List<Byte> sendBuff = new ArrayList<Byte>();
								sendBuff.addAll(decodeByteArray);
								mListener.onReceiveCommand(sendBuff);
							} else {
								List<Byte> sendBuff = new ArrayList<Byte>();
								sendBuff.addAll(decodeByteArray);
								sendBuff.add((byte)2);
								mListener.onReceiveCommand(sendBuff);
							}

							clearListRange(decodeBit, 0, decodeBit.size());
							clearListRange(decodeByteArray, 0, decodeByteArray.size());
							clearListRange(recordbuf, 0, recordbuf.size());
							detectStart = false;
							clockSync = false;
							headerMatch = false;
							bit_num = 0;
							decode_num = 0;

						}

					}

				}

			}
		}
	}

	/**
	 * Applies y[n] = 0.8704x[n] + 1.7214x[n-1] + 0.8704x[n-2] - 1.7214y[n-1] - 0.7409y[n-2] to the
	 * first len samples. It rounds half up through floor(y + 0.5), so 2.5 becomes 3 and -2.5
	 * becomes -2.
	 */
	public List<Short> preProcess(short[] dataSource, int len) {

		List<Short> dspSignal = new ArrayList<Short>();

		// Constants for second order notch filter.
		// b[0] b[1] b[2] a[0] a[1] a[2]
		final double iir_b[] = { 0.8704, 1.7214, 0.8704 };
		final double iir_a[] = { 1, 1.7214, 0.7409 };

		for (int i = 0; i < len; i++) {
			buffer_x[0] = buffer_x[1];
			buffer_x[1] = buffer_x[2];
			buffer_x[2] = dataSource[i];
			buffer_y[0] = buffer_y[1];
			buffer_y[1] = buffer_y[2];
			buffer_y[2] = (iir_b[0] * buffer_x[2] + iir_b[1] * buffer_x[1]
					+ iir_b[2] * buffer_x[0] - iir_a[1] * buffer_y[1] - iir_a[2]
					* buffer_y[0]);
			dspSignal.add((short)Math.floor(buffer_y[2]+ 0.5));
		}
		return dspSignal;
	}

	// Check summation (the last byte) with all bytes in the buffer
	public static boolean confirmCheckSum(List<Byte> list) {
		// Sums all bytes but the last as signed values and compares the low 8 bits with the last
		// byte; 81, 3, 4 sum to 88, so the last byte must be 88. A non-null list needs at least
		// one element, and null gives false.
		boolean result = false;

		if (list != null) {
			int check_sum = 0;
			for (int i = 0; i < list.size()-1; i++) {
				check_sum = check_sum + list.get(i);
			}
			
			// Keep only lower 8 bits as a summation
			if((byte)(check_sum & 0xFF) ==
			 list.get(list.size()-1)) result = true;
		}

		return result;
	}

	/**
	 * Removes number elements from startIndex only if all of them exist; otherwise it leaves the
	 * list untouched and returns false, so removing 1500 from a 1000-element list removes nothing.
	 * Acts only on java.util.ArrayList instances.
	 */
	private boolean clearListRange(Object list, int startIndex, int number) {
		boolean result = false;
		if (startIndex >= 0 && number > 0) {
			if (list.getClass().equals(new ArrayList<Byte>().getClass())) {
				List<Byte> tmpList = (List<Byte>) list;
				if (tmpList.size() > startIndex + number - 1) {
					result = true;
					tmpList.subList(startIndex, startIndex + number).clear();
				}
			} else if (list.getClass().equals(new ArrayList<Short>().getClass())) {
				List<Short> tmpList = (List<Short>) list;
				if (tmpList.size() > startIndex + number - 1) {
					result = true;
					tmpList.subList(startIndex, startIndex + number).clear();
				}
			}
		}
		return result;
	}

	/**
	 * Appends the source range, then trims the oldest entries so at most pool_size remain; 2000
	 * held plus 1024 added drops 976.
	 */
	private boolean addToListEnd(List<Short> destList, List<Short> sourList,
			int startIndex, int number, int pool_size) {
		boolean result = false;
		if (sourList != null && destList != null && startIndex >= 0
				&& number > 0) {
			destList
					.addAll(sourList.subList(startIndex, startIndex + number));
			if (destList.size() > pool_size)
				destList.subList(0, destList.size() - pool_size).clear();
			result = true;
		}
		return result;
	}

	/**
	 * Copies number items into the array from index 0; the source must hold startIndex + number
	 * items.
	 */
	private boolean addListToArray(short[] destArray, List<Short> sourList,
			int startIndex, int number) {
		boolean result = false;
		if (sourList != null && startIndex >= 0
				&& number > 0) {
			for (int i=0; i<number;i++){
				destArray[i]=sourList.get(startIndex+i);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Overwrites existing positions with set, so destList must already hold number items.
	 */
	private boolean addArrayToList(List<Short> destList, short[] sourArray,
			int startIndex, int number) {
		boolean result = false;
		if (destList != null && startIndex >= 0
				&& number > 0) {
			for (int i=0; i<number;i++){
				destList.set(i,sourArray[startIndex+i]);
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Clearing both references on the stop message lets a later startRead create a new thread.
	 */
	private class ReadHandler extends Handler {
	    	@Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch(msg.what){
	                case MESSAGE_STOP_THREAD:
	                    mReadThread = null;
	                    mReadHandler = null;
	                    break;
	            }
	        }
	    }
	    
	    public void startRead(){
	    	if(mReadThread==null){
	    		mReadThread = new ReadThread();
	            // new Handler() binds to the calling thread's Looper, so startRead must run on a
	            // thread that has one.
	            mReadHandler = new ReadHandler();
	            mReadThread.start();
	    	}
	    }
	    
	    /**
	     * Waits while the reader's sync flag is raised, then queues the chunk. Does nothing when
	     * no thread is running.
	     */
	    public void addData(short[] datas){
	    	if(mReadThread!=null){
	    		while(mReadThread.isSync()){
	    			Thread.yield();
	    		}
	    		mReadThread.setData(datas);
	    	}
	    }
	    
	    /**
	     * Only asks the loop to end; the thread finishes its current pass and sleep before posting
	     * the stop message.
	     */
	    public void stopRead(){
	    	if(mReadThread!=null){
	    		mReadThread.stopRun();
	    	}
	    }
	    
	    private class ReadThread extends Thread{
	    	/**
	    	 * sync is raised around queue access, and mDatas is the chunk queue, itself a
	    	 * synchronized list.
	    	 */
	    	private volatile boolean sync = false;
	    	private volatile boolean isReading = false;
	    	private List<short[]> mDatas = Collections.synchronizedList(new ArrayList<short[]>());
	    	
	    	public ReadThread(){
	    		
	    	}
	    	
	    	public boolean isSync() {
				return sync;
			}
	    	
	    	public void stopRun(){
	    		this.isReading = false;
	    	}
	    	
	    	public void setData(short[] datas){
	    		sync = true;
	    		mDatas.add(datas);
	    		sync = false;
	    	}
	    	
	    	private short[] getData(){
	    		short[] data = null;
	    		sync = true;
	    		if(mDatas.size()==0){
	    			
	    		}else{
	    			data = mDatas.get(0);
	    			mDatas.remove(0);
	    			sync = false;
	    		}
	    		return data;
	    	}
	    	
	    	@Override
	    	public void run(){
	    		// Each pass decodes at most one queued chunk and then sleeps 50 ms, so chunks
	    		// added faster than that build up in mDatas.
	    		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
	    		isReading = true;
	    		while(isReading){
		    		if( mDatas.size()>0){
			    		while(sync){
			    			Thread.yield();
		    			}
			    		short[] data = getData();
			    		if(data!=null)
			    			soundDecode(data,data.length);
		    		}
		    		try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
	    		// Asks the handler to drop the thread references once the loop has ended.
	    		mReadHandler.sendEmptyMessage(MESSAGE_STOP_THREAD);
	    	}
	    }
}
