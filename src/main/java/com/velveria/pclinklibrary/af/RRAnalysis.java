/*
 * Turns a stream of wave samples into beat-to-beat (RR) intervals and grades how irregular they
 * are, keeping a small decision state between calls. AFDiagnosis is the entry point. It reads the
 * stored counters and calls PrepareRR, which builds the samples, finds alternating peaks and
 * valleys, measures sequence-number gaps, and derives and filters the intervals. PrepareRR also
 * sets rrCount, rrMean, rrStd, signalQuality and isIHB. AFAnalysis then classifies the filtered
 * intervals from 0 to 3, and the updated state is written back to SharedPreferences. The working
 * lists are instance fields that are cleared and refilled on every PrepareRR call, so an instance
 * holds only its latest run.
 */
package com.velveria.pclinklibrary.af;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RRAnalysis {
	/**
	 * Preference keys paired with their string defaults; every read and write in this class goes
	 * through the String branch of the preference helpers.
	 */
	public static final String IS_AF = "IS_AF";
    public static final String DEFAULT_IS_AF = "0";
	public static final String PPIS_IHB = "PPIS_IHB";
    public static final String DEFAULT_PPIS_IHB = "0";
	public static final String AF_PROB_ACC = "AF_PROB_ACC";
    public static final String DEFAULT_AF_PROB_ACC = "0";
	/**
	 * Public output of PrepareRR and the input AFAnalysis receives from AFDiagnosis; the same list
	 * object is cleared on the next PrepareRR call, so callers holding it see it change.
	 */
	public List<RRInterval> RRIntervalArray_Denoise;
	public List<BPWave> BPWaveArray;
	/**
	 * rrCount, rrMean and rrStd describe the final filtered intervals; rrMean is also read inside
	 * PrepareRR before it is recomputed, and it keeps its old value when too few intervals exist.
	 */
	public int rrCount;
	public double rrMean;
	public double rrStd;
	public double signalQuality;
	/**
	 * Loaded from preferences at the start of each AFDiagnosis call and latched to 1 by the
	 * counter logic there.
	 */
	private int isAF;
	/**
	 * Updated only when PrepareRR ends with more than one interval; otherwise the previous run's
	 * value is persisted again.
	 */
	private boolean isIHB;
	/**
	 * Divides sample spans into seconds (128 samples gives 1.0), and is also the offset that keeps
	 * sequence-number differences non-negative.
	 */
	private final int SAMPLE_RATE = 128;
	/**
	 * Peaks and valleys as found in step 1; the _Denoise copy has weak beats removed in step 3.
	 */
	private List<RRPoint> RRLocationArray;
	private List<RRPoint> RRLocationArray_Denoise;
	/**
	 * One entry per detected sequence-number gap, with its sample position and lost-sample count.
	 */
	private List<LossPoint> DataLossArray;
	private List<RRInterval> RRIntervalArray;
	private Context context;
	private String shared_preference_name;

    public RRAnalysis(Context context, String shared_preference_name){
		this.context = context;
		this.shared_preference_name = shared_preference_name;
    }

   //rr prepare
    public void PrepareRR(List<Integer> snList, List<Integer> peakList, List<Integer> pointList){
    	// The first call allocates all six lists together; later calls clear them, so one null
    	// check on BPWaveArray guards all of them.
    	if(BPWaveArray==null){
			BPWaveArray = new ArrayList<BPWave>();
			RRLocationArray = new ArrayList<RRPoint>();
			RRLocationArray_Denoise = new ArrayList<RRPoint>();
			DataLossArray = new ArrayList<LossPoint>();
			RRIntervalArray = new ArrayList<RRInterval>();
			RRIntervalArray_Denoise = new ArrayList<RRInterval>();
		}else{
			BPWaveArray.clear();
			RRLocationArray.clear();
			RRLocationArray_Denoise.clear();
			DataLossArray.clear();
			RRIntervalArray.clear();
			RRIntervalArray_Denoise.clear();
		}

    	// Fills BPWaveArray with one sample per index of snList, which fixes the length every
    	// later step works on.
    	readBPWave(BPWaveArray,snList,peakList,pointList);  	

		// With no samples, the method returns before any statistics, so rrMean, rrStd,
		// signalQuality and isIHB keep their previous values.
		rrCount = 0;
		if(BPWaveArray.size()==0)
			return;

		int peak_sum = 0;
		int loss_pkt_sum = 0, recover_pt_sum = 0,peak_miss = 0;
		boolean searchPeak = true;
		LossPoint dataloss;
		boolean ispeak = false;
		boolean isvalley = false;
		BPWave databpwave1,databpwave_1, databpwave2, databp1, databp2, databp11, databp21,  databpwave3;
		int buffer_min, buffer_max, buffer_min2;
		// Both windows span 13 samples centred on the candidate (6 before, itself, 6 after).
		int peak_buffer_num = 13;
		int valley_buffer_num = 13;
		int local_max = 0, local_min = 0;
		int maxpoint = 0, minpoint = 0;

		//Step 1. Find RR Location (from sample 18: the look-back below reaches up to 18 samples before i)
		for(int i = 18; i < BPWaveArray.size()-peak_buffer_num; i++){
			// The scan starts at 18 because the inside-run branch looks back as far as i-12 and
			// then 6 more samples for the window. It stops 13 before the end so windows ending
			// near i+1 stay in range.
			databpwave1 = BPWaveArray.get(i);
			if(databpwave1.getIsExtreme()==1){
				databpwave_1 = BPWaveArray.get(i-1);
				// A 0 before a flagged sample marks the start of a flagged run: only two fixed
				// look-back positions are tried. Otherwise (else branch) the wider 8-sample
				// look-back is used.
				if(databpwave_1.getIsExtreme()==0){
					databp1 = BPWaveArray.get(i-6);
					databp2 = BPWaveArray.get(i-5);
					// Takes the larger of samples i-6 and i-5; ties keep i-6.
					maxpoint = i-6;
					local_max = databp1.getValue();
					if(databp1.getValue()<databp2.getValue()){
						maxpoint = i-5;
						local_max = databp2.getValue();
					}

					buffer_max = local_max;
					buffer_min2 = local_max;
					buffer_min = local_max;
					// scan the buffer around the candidate peak
					for(int k = 0; k < peak_buffer_num; k++){
						// Covers maxpoint-6 through maxpoint+6. k below 6 tracks the minimum to
						// the left and the rest the minimum from the centre rightward, so the peak
						// must be the window maximum and rise above some sample on each side.
						BPWave databpwave_temp = BPWaveArray.get(maxpoint-6+k);
						buffer_max = processBigForBPWaveArray(databpwave_temp, buffer_max);
						if(k < 6)
							buffer_min = processLessForBPWaveArray(databpwave_temp, buffer_min);
						else
							buffer_min2 = processLessForBPWaveArray(databpwave_temp,buffer_min2);
					}
					// Non-short-circuit &; all three terms are evaluated, with the same result as
					// &&.
					ispeak = (local_max==buffer_max) & (local_max>buffer_min) & (local_max>buffer_min2);
					if(ispeak){
						// In this branch a peak is recorded only while searchPeak is set, so
						// consecutive peaks without a valley are dropped here; a recorded valley
						// sets it again.
						if(searchPeak){
							RRPoint dataRR = new RRPoint(maxpoint,local_max,true);
							RRLocationArray.add(dataRR);
							// Together with the loop increment, this resumes 9 samples later so
							// the same extreme is not found twice.
							i = i + 8;
							searchPeak = false;
						}
					}else{
						// Valley candidate is the smaller of samples i-2 and i-1; ties keep i-2.
						databp11 = BPWaveArray.get(i-2);
						databp21 = BPWaveArray.get(i-1);
						minpoint = i-2;
						local_min = databp11.getValue();
						if(databp11.getValue()>databp21.getValue()){
							minpoint = i-1;
							local_min =databp21.getValue();
						}		
						buffer_min = local_min;
						buffer_max = local_min;
						// Window minpoint-6..minpoint+6, since 13/2 is 6.
						isvalley = isValley(valley_buffer_num, minpoint,valley_buffer_num/2,buffer_min,buffer_max,local_min);

						if(isvalley){
							RRPoint dataRR = new RRPoint(minpoint,local_min,false);
							RRLocationArray.add(dataRR);
							i = i + 8;
							searchPeak = true;
						}
					}
				}else{
					// Inside a flagged run: the maximum of samples i-5 down to i-12 (i-5 is
					// compared twice). The strict < keeps the latest index on ties.
					local_max = BPWaveArray.get(i-5).getValue();
					maxpoint = i - 5;
					for(int k = 0; k < 8; k++){
						BPWave databpwave_2 = BPWaveArray.get(i-5-k);
						if(local_max<databpwave_2.getValue()){
							local_max = databpwave_2.getValue();
							maxpoint = i-5-k;
						}
					}
					buffer_max = local_max;
					buffer_min = local_max;
					buffer_min2 = local_max;
					// scan the buffer around the candidate peak
					for(int k = 0; k < peak_buffer_num; k++){
						BPWave databpwave_temp = BPWaveArray.get(maxpoint-6+k);
						buffer_max = processBigForBPWaveArray(databpwave_temp, buffer_max);
						if(k < 6)
							buffer_min = processLessForBPWaveArray(databpwave_temp, buffer_min);
						else
							buffer_min2 = processLessForBPWaveArray(databpwave_temp,buffer_min2);
					}
					ispeak = (local_max==buffer_max) & (local_max>buffer_min) & (local_max>buffer_min2);
					if(ispeak){
						List<Object> result=new ArrayList<Object>();
						// Records the peak without checking searchPeak, then moves i to the first
						// sample past the run flagged 1 or -1. The loop's own increment adds one
						// more.
						processIsExtreme(maxpoint, local_max, true, databpwave1, i, result);
						i = (int)result.get(0);
						databpwave1 = (BPWave)result.get(1);
						searchPeak = false;
					}else{
						// Minimum of samples i-1 down to i-8, again keeping the latest index on
						// ties.
						local_min = BPWaveArray.get(i-1).getValue();
						minpoint = i - 1;
						for(int k = 0; k < 8; k++){
							BPWave databpwave_2 = BPWaveArray.get(i-1-k);
							if(local_min>databpwave_2.getValue()){
								local_min = databpwave_2.getValue();
								minpoint = i-1-k;
							}
						}
						buffer_min = local_min;
						buffer_max = local_min;
						isvalley = isValley(valley_buffer_num, minpoint,valley_buffer_num/2,buffer_min,buffer_max,local_min);
						if(isvalley){
							List<Object> result=new ArrayList<Object>();
							processIsExtreme(minpoint, local_min, false, databpwave1, i, result);
							i = (int)result.get(0);
							databpwave1 = (BPWave)result.get(1);
							searchPeak = true;
						}
					}
				}
			}
		}

		// Fraction of samples not lost, computed in step 2 and used only for signalQuality.
		double BTQuality;

		// Step 2. Data Loss Detection
		for(int i = 0; i < BPWaveArray.size()/2 - 1; i++){
			// Samples two apart are expected to carry consecutive sequence numbers, so each number
			// covers two samples; the middle sample of the pair is read but not compared.
			databpwave1 = BPWaveArray.get(i*2);
			databpwave2 = BPWaveArray.get(i*2+1);
			databpwave3 = BPWaveArray.get(i*2+2);
			//if there are data loss
			if(((databpwave3.getSN()-databpwave1.getSN()+SAMPLE_RATE) & 0x7F) > 1){
				// Adding 128 and masking to 7 bits gives the wrapped gap: 127 to 0 gives 1 (no
				// loss), and 5 to 8 gives 3, so (3-1)*2 = 4 samples lost. A repeated number gives
				// 0 and is not counted.
				dataloss = new LossPoint(i*2,((databpwave3.getSN()-databpwave1.getSN()-1+SAMPLE_RATE) & 0x7F) * 2);
				DataLossArray.add(dataloss);
				loss_pkt_sum = loss_pkt_sum + dataloss.getCount();
			}
			// count recovered points and peaks
			if(databpwave1.getIsExtreme()==-1)
				recover_pt_sum = recover_pt_sum + 2;
			else if(databpwave1.getIsExtreme()==1)
				peak_sum = peak_sum + 2;
		}
		// Example: 60 lost samples against 1000 received gives 0.94; losses can exceed the size
		// and make this negative.
		BTQuality = 1-((double)loss_pkt_sum/BPWaveArray.size());
		         
		//Step3. RRI Generation
		double old_rrvalue;
		RRInterval rr_interval;
		RRPoint rrdata;
		
		if (RRLocationArray.size()>0)
        {	
			int peak1  = 0, peak1_index = 0;
			int peak2  = 0, peak2_index = 0;
			int valley1 = 0, valley1_index = 0;
		    int valley2 = 0, valley2_index = 0;
			int search_state = 0;

			// Denoising works on a copy, so RRLocationArray keeps every detected point.
			RRLocationArray_Denoise.addAll(RRLocationArray);
		    for (int i = 0; i < RRLocationArray_Denoise.size(); i++)
		    {
		        rrdata = RRLocationArray_Denoise.get(i);
			  // States: 0 waits for a first valley, 1 for its peak, 2 for the next valley, 3 for
			  // the next peak. Repeated points of the same kind are skipped, so a beat is a valley
			  // followed by its later peak.
			  switch (search_state)
		        {
		            case  0:
		                if(!rrdata.getIsPeak())
            			{
            				valley1 = rrdata.getValue();
							valley1_index = i;
		                	search_state = 1;
		 				}
		                break;
		            case  1:
				        if (rrdata.getIsPeak())
				        {
				        	peak1 = rrdata.getValue();
							peak1_index = i;
				            search_state = 2;
				        }
		                break;		
		            case  2:
		                if(!rrdata.getIsPeak())
            			{
            				valley2 = rrdata.getValue();	
							valley2_index = i;
		                	search_state = 3;
		 				}
		                break;	
		            case  3:
				        if (rrdata.getIsPeak())
				        {
				        	peak2 = rrdata.getValue();	
							peak2_index = i;
				            // Amplitude is peak minus valley. Example: beats of 20 (100→120) and
				            // 90 (90→180): 90 > 60, so the first beat is removed.
				            search_state = 2;
							// drop the weaker of two neighbouring beats
							if(peak2-valley2>(peak1-valley1)*3){
								// Removing the peak first keeps valley1_index valid, because the
								// valley was found before its peak and has the lower index. The
								// other kept indices then drop by 2.
								RRLocationArray_Denoise.remove(peak1_index);
								RRLocationArray_Denoise.remove(valley1_index);
								// Steps i back over the two removed entries so the scan stays
								// aligned; state 2 makes the surviving beat the reference.
								i = i - 2;	
								peak1 = peak2;
								peak1_index = peak2_index - 2;
								valley1 = valley2;
								valley1_index = valley2_index - 2;							
							}
							else if(peak1-valley1>(peak2-valley2)*3){
								// The second beat is dropped instead and the first stays the
								// reference; again the higher index is removed first.
								RRLocationArray_Denoise.remove(peak2_index);
								RRLocationArray_Denoise.remove(valley2_index);
								i = i - 2;	
							}
							else{
								peak1 = peak2;
								peak1_index = peak2_index;
								valley1 = valley2;
								valley1_index = valley2_index;		
							}
				        }
		                break;		
		            default:		
		                break;	
		        }
		    }
 
			// A peak seeds the next interval; step 1 places every point at index 6 or more, so the
			// >0 test skips only the very first peak.
			int peak_location1  = 0;
		    for (int i = 0; i < RRLocationArray_Denoise.size(); i++)
		    {
		        rrdata = RRLocationArray_Denoise.get(i);
        
	        	if(rrdata.getIsPeak()){
	        		if(peak_location1>0){
			    		// Peak locations 100 and 228 give 128 samples, so the value is 1.0
			    		// seconds; both location arguments are the later peak.
			    		rr_interval = new RRInterval((double)(rrdata.getLocation()-peak_location1)/SAMPLE_RATE,rrdata.getLocation()-peak_location1,rrdata.getLocation(),rrdata.getLocation());
						RRIntervalArray.add(rr_interval);
			    	}
	        		peak_location1=rrdata.getLocation();
	        	}
		    }
		}

		//Step4. RRI Validation
		List<Double> rrArray;
		rrArray = new ArrayList<Double>();
		// Zero means no previous interval, so the first interval is always accepted.
		old_rrvalue = 0;
		if( RRIntervalArray.size() > 0){
		    for (int i = 0; i < RRIntervalArray.size(); i++)
		    {
				RRInterval dataRR = RRIntervalArray.get(i);
		        // Accepts values strictly between 0.4 and 1.8 times the previous interval. With
		        // previous 0.8 that range is 0.32..1.44; a value exactly on a bound is neither
		        // accepted nor counted as a miss.
		        if((old_rrvalue == 0) || (((dataRR.getValue()<old_rrvalue*1.8) && (dataRR.getValue()>old_rrvalue*0.4)))){
		        	rrArray.add(dataRR.getValue());
                }

				if (old_rrvalue > 0 && (dataRR.getValue()>old_rrvalue*1.8 || dataRR.getValue()< old_rrvalue*0.4)){
					peak_miss++;
				}
		        // The previous value moves on even after a rejection, so a rejected 1.6 becomes
		        // the reference for the next interval.
		        old_rrvalue = dataRR.getValue();
		    }
		}
			   
		if (rrArray.size()>1){
			// A first interval more than 1.5 times the second is treated as a missed beat, e.g.
			// 1.5 against 0.9.
			if(rrArray.get(0)>rrArray.get(1)*1.5){
		  		rrArray.remove(0);
		  		peak_miss++;
		    }
		    // These first statistics only feed the mean used by the filtering below; they are
		    // overwritten after it.
		    rrStd = standardDeviation(rrArray);
		    rrMean = average(rrArray);
		}

		rrCount = rrArray.size();	
		// Filtering starts again from all intervals, not from the accepted subset; only rrMean
		// carries over from the validation pass.
		RRIntervalArray_Denoise.addAll(RRIntervalArray);

		if( RRIntervalArray_Denoise.size() > 0)
		{
			for (int i = 0; i < RRIntervalArray_Denoise.size()-1; i++)
			{
				RRInterval dataRR = RRIntervalArray_Denoise.get(i);
				RRInterval dataRR2 = RRIntervalArray_Denoise.get(i+1);
				// With rrMean 0.8, an interval above 1.44 is dropped; i-- re-checks the element
				// that moves into slot i.
				if(dataRR.getValue() > rrMean*1.8)
				{
					RRIntervalArray_Denoise.remove(i);
					i--;
				}
				else if(dataRR.getValue()+dataRR2.getValue() < rrMean*1.1)
				{
					// Two short neighbours whose sum is below 1.1 times the mean are merged into
					// the later one. Example: 0.4+0.45 = 0.85 < 0.88. The merged entry, now at i,
					// is not re-tested because i is not stepped back.
					dataRR2.setValue(dataRR.getValue()+dataRR2.getValue());
					dataRR2.setInterval(dataRR.getInterval()+dataRR2.getInterval());
					RRIntervalArray_Denoise.remove(i);
				}
			}
			if(RRIntervalArray_Denoise.size() > 0)
			{
				// The loop stops before the last element, so only the long-interval test is
				// applied to it here.
				RRInterval dataRR = RRIntervalArray_Denoise.get(RRIntervalArray_Denoise.size()-1);
				if(dataRR.getValue()>rrMean*1.8)  RRIntervalArray_Denoise.remove(RRIntervalArray_Denoise.size()-1);

			}
		}
		rrArray.clear();
			for (int i = 0; i < RRIntervalArray_Denoise.size(); i++)
			rrArray.add(RRIntervalArray_Denoise.get(i).getValue());

		// From here on, rrCount and the statistics describe RRIntervalArray_Denoise; with exactly
		// one interval the n-1 divisor makes rrStd NaN.
		rrCount = rrArray.size();	

		if (rrCount>0){	
			rrStd = standardDeviation(rrArray);
			rrMean = average(rrArray);	
		}

		// Example: 1 miss, 12 intervals and BTQuality 0.88 give 0.85; with 2 misses the same data
		// falls to 0.7.
		if (peak_miss<=2 & rrCount>=11 & BTQuality>0.9)
			signalQuality = 0.95;
	    else if (peak_miss<=1 & rrCount>=11 & BTQuality>0.85)
			signalQuality = 0.85;
		else
			signalQuality = 0.7;

        //IHB
		if(rrCount > 1)
		{
		    // Runs on the final filtered values and the new rrMean.
		    isIHB = IHBAnalysis(rrArray);
		}
    }

	/**
	 * Classifies the newest intervals: 3 when there are fewer than 11, otherwise 0, 1 or 2 from
	 * four irregularity features checked against thresholds that depend on the window. v1 is the
	 * spread of successive differences over the mean. v2 is the same measure after removing
	 * outliers around the median. v3 is computed on a 3-point median-filtered series. v4 is a
	 * template-match ratio. Each feature is scale-free because it is divided by a mean.
	 */
	public int AFAnalysis(List<RRInterval> rrInputArray)
	{
		 //diffRR, sampEn, EVE, RR_Median
	    int class_result;
	    int window_length;
		List<Double> rrArray;
		List<Double> deltaRRArray;
		rrArray = new ArrayList<Double>();
		deltaRRArray = new ArrayList<Double>();
		double deltaRRTh, strictDeltaRRTh;
		double deletTh, strictDeletTh;
		double en_Th, stricten_Th;
		double toleranceTh;
	    double medianTh, strictMedianTh;
	    double std_deltaRR, v1; 
	    double mean_RR, v2, v3, v4; 
		RRInterval datarr,datarr1, datarr2, datarr3, datarr11, datarr21;
	    double RRItolerance;
	    double tmp_a, tmp_b ,tmp_c;
	    double medianValue, rr_S, rr_E;
	    RRInterval rk,rkmedian,sk;
		List<RRInterval> RRIsurvival;	    
  		List<Double> survivalDeltaRR;

		int ff, bb, fff, bbb;
		List<Integer> RRIsurvivalIndex;
		List<Integer> sortedIndex;
		double srrmean, std_sdRRI, std_NSF_RRI, mean_NSF_RRI;
		double middle, median;
		List<Double> filteredRRI;
		List<Double> deltafilteredRRI;
	    double tolerance;
	    int numset1, numset2;
		List<RRInterval> srkmedian;
		List<RRInterval> sortedArray, sourceArray;
	    List<Double> tempArray;
	    List<Double> inputNSArray;
		sourceArray = new ArrayList<RRInterval> ();
		tempArray = new ArrayList<Double> ();
		inputNSArray = new ArrayList<Double> ();
		RRIsurvival = new ArrayList<RRInterval>();
		survivalDeltaRR = new ArrayList<Double> ();
		RRIsurvivalIndex = new ArrayList<Integer> ();
		filteredRRI = new ArrayList<Double> ();
		deltafilteredRRI = new ArrayList<Double> ();
		srkmedian = new ArrayList<RRInterval> ();
		sortedArray = new ArrayList<RRInterval> ();

	    window_length = rrInputArray.size();	
	    if (window_length >= 11)
	    {
			// Window sizes 11, 15, 19 and 23 are picked by input length, and only the newest
			// intervals are kept. An input of 13 uses the last 11; 23 or more always uses the last
			// 23.
			if (window_length>=11 && window_length<15)
			{
				deltaRRTh = 0.084;
				strictDeltaRRTh = 0.099;
				deletTh = 18;
				strictDeletTh = 0.075;
				medianTh = 0.015;
				strictMedianTh = 0.032;
				toleranceTh = 0.0748;
				en_Th = 1.5;
				stricten_Th = 2;
				for (int i=window_length-11; i<window_length; i++){
					datarr1 = rrInputArray.get(i);
					rrArray.add(datarr1.getValue());
				}
            	
                for (int i=0; i<10; i++){               
                    deltaRRArray.add(rrArray.get(i+1)-rrArray.get(i));
               }
                // From here window_length equals rrArray.size() and is always odd, so
                // window_length/2 is the exact middle.
                window_length = 11;
			}
	    	else if (window_length>=15 && window_length<19)
	   		{
	   			deltaRRTh = 0.104;
				strictDeltaRRTh = 0.11;
				deletTh = 13.2;
				strictDeletTh = 0.077;
				medianTh = 0.021;
				strictMedianTh = 0.035;
				toleranceTh = 0.051000000000000004;
				en_Th = 1.9;
				stricten_Th = 3;
				for (int i=window_length-15; i<window_length; i++){
					datarr1 = rrInputArray.get(i);
					rrArray.add(datarr1.getValue());
				}
				
                for (int i=0; i<14; i++){                    
                    deltaRRArray.add(rrArray.get(i+1) - rrArray.get(i));                    
                }
                window_length = 15;
       		}
	   		else if (window_length>=19 && window_length<23)
	   		{
	   			deltaRRTh = 0.114;
				strictDeltaRRTh = 0.122;
				deletTh = 10.3;
				strictDeletTh = 0.078;
				medianTh = 0.029;
				strictMedianTh = 0.038;
				toleranceTh = 0.0442;
				en_Th = 2;
				stricten_Th = 3.4;
				for (int i=window_length-19; i<window_length; i++){
					datarr1 = rrInputArray.get(i);
					rrArray.add(datarr1.getValue());
				}
				
                for (int i=0; i<18; i++){                    
                    deltaRRArray.add(rrArray.get(i+1) - rrArray.get(i));                    
                }
                window_length = 19;
         	}
       		else
       		{
	   			deltaRRTh = 0.122;
				strictDeltaRRTh = 0.123;
				deletTh = 8.6;
				strictDeletTh = 0.078;
				medianTh = 0.032;
				strictMedianTh = 0.041;
				toleranceTh = 0.0408;
				en_Th = 2.3;
				stricten_Th = 4;
				for (int i=window_length-23; i<window_length; i++){
					datarr1 = rrInputArray.get(i);
					rrArray.add(datarr1.getValue());
				}		
				
                for (int i=0; i<22; i++){                    
                    deltaRRArray.add(rrArray.get(i+1) - rrArray.get(i));                    
                }
                window_length = 23;
			}

			//RRI analysis: deltaRR, median, EVE, sampen
 			  //diffRR
   				std_deltaRR = standardDeviation(deltaRRArray);
	  			// v1 example: a difference std of 0.08 over a mean of 0.8 gives 0.1.
	  			mean_RR = average(rrArray);
	  			v1 = std_deltaRR/mean_RR;

			//median
			   sourceArray.clear();
			   // Wraps each value with its position i; the survival step sorts the getIndex values
			   // to put the kept intervals back in time order.
			   for(int i = 0; i<rrArray.size();i++){
					datarr = new RRInterval(rrArray.get(i), 0,i,0);
					sourceArray.add(datarr);
				}

			   // Ascending bubble sort by value; equal values keep their input order.
			   sortedArray = sortingRR(sourceArray);	
			   
			   // For 11 values this is index 5, the true median.
			   datarr = sortedArray.get(window_length/2);
		   	   medianValue = datarr.getValue();

			   srkmedian.clear();
			   srkmedian.addAll(sortedArray);
		  
			   //deviation of each RR from the median
		       for (int i=0; i<srkmedian.size(); i++){
  		           // srkmedian holds each sorted value minus the median, so it is ascending too:
  		           // rr_S (first) is at most 0 and rr_E (last) at least 0.
  		           rk = srkmedian.get(i);		     
             	   rkmedian = new RRInterval((rk.getValue()-medianValue),0,0,0);
    			   sk=rkmedian;
  				   srkmedian.set(i,sk);			
    		   }	
			   
			   datarr2 = srkmedian.get(0);
		       rr_S = datarr2.getValue();
			   // Walks down from the middle looking for a deviation below both 0.75*rr_S and
			   // -0.05. Without a hit ff ends at ceil(n/4), which is 3 for n=11; a hit at f leaves
			   // f+1.
			   for (ff=(int)Math.floor(window_length/2);ff>(int)Math.ceil(window_length/4.0);ff--){
			       datarr2 = srkmedian.get(ff);
		 		   if (datarr2.getValue()<rr_S*0.75 && datarr2.getValue()<-0.05){
   				       ff +=1;
  					   break;
 				   }  
 			   }
		 	   
		 	   datarr2 = srkmedian.get(window_length-1);
		       rr_E = datarr2.getValue();
		 	   // Walks up from the middle looking for a deviation above both 0.75*rr_E and 0.05.
		 	   // For n=11 it checks 5..7, and without a hit bb ends at 8.
		 	   for (bb=(int)Math.floor(window_length/2.0);bb<=(int)Math.ceil(window_length*0.75)-2;bb++){
			       datarr3 = srkmedian.get(bb);
				   if (datarr3.getValue()>rr_E*0.75 && datarr3.getValue()>0.05){
			           bb -=1;
					   break;
				   }
		 	   }			    
			   // For n=11 with no hits this gives ff=4 and bb=7: the central core of sorted values
			   // used to measure normal spread.
			   ff=ff+1;		
  			   bb=bb-1; 
			    
	   		   // At least four core values are needed; otherwise v2 falls back to 0.1.
	   		   if(bb-ff >=3){
				   tempArray.clear();
	  
				//RRIeve_mean ver.
				   for (int i=ff; i<=bb; i++){
						datarr3 = sortedArray.get(i);
						tempArray.add(datarr3.getValue());
				   }

					RRItolerance = standardDeviation(tempArray);
			    	// Lower-tail test: tmp_a is negative and tmp_c positive because rr_S<=0<=rr_E.
			    	// A value is cut when it lies far below the median and sits a large gap below
			    	// the next value.
			    	for (fff=ff-1; fff>= 0; fff--){
						datarr3 = srkmedian.get(fff);
						datarr11 = sortedArray.get(fff);
						datarr21 = sortedArray.get(fff+1);
						tmp_a = deletTh*RRItolerance*(rr_S/(rr_E-rr_S)); 
						tmp_b = datarr21.getValue() - datarr11.getValue();
						tmp_c = 0.75*deletTh*RRItolerance*(rr_S/(rr_S-rr_E));
				 		if(datarr3.getValue()<tmp_a && tmp_b>tmp_c){
					 		fff +=1;
					 		break;
				 		}
			    	}

					// A hit at position f leaves fff at f+2; no hit leaves fff at 0.
					fff +=1;
			    	// The pre-increment makes bbb run upward from 1 to n-1 over the whole sorted
			    	// array. A hit at b ends at b-2 after the next decrement; no hit ends at n-1.
			    	for (bbb=0; ++bbb<window_length;){
				 		datarr3 = srkmedian.get(bbb);
						datarr11 = sortedArray.get(bbb-1);
						datarr21 = sortedArray.get(bbb);
						tmp_a = deletTh*RRItolerance*(rr_E/(rr_E-rr_S));
						tmp_b = datarr21.getValue() - datarr11.getValue();
						tmp_c = 0.75*deletTh*RRItolerance*(rr_E/(rr_E-rr_S));

				 		if(datarr3.getValue()>tmp_a && tmp_b>tmp_c){
					 		bbb -=1;
					 		break;
			    		}
				 	}
				 
 				   bbb -=1;
				    
				   RRIsurvival.clear();
				   RRIsurvivalIndex.clear();				   
				   survivalDeltaRR.clear();
					    
				   //selected RR and its index...
			    	for (int i=fff; i<=bbb; i++){
						// Collects the original positions of the sorted values kept between fff
						// and bbb.
						datarr3 = sortedArray.get(i);
						RRIsurvivalIndex.add(datarr3.getIndex());
						
				   }  
				 
				   sortedIndex = sorting(RRIsurvivalIndex);
							
				   //new RRI array.. ( index of RRI)
				   for (int i=0; i<sortedIndex.size(); i++){
						// Sorting the positions rebuilds the kept intervals in time order from the
						// unsorted sourceArray.
						datarr3 = new RRInterval(sourceArray.get(sortedIndex.get(i)));
						RRIsurvival.add(datarr3);						
				   }
			
				   //new delta RRI without EVE
				   for (int i=0; i<RRIsurvival.size()-1; i++){
						datarr11 = RRIsurvival.get(i);
						datarr21 = RRIsurvival.get(i+1);
						// Differences are divided by the position gap, so a change of 0.06 across
						// positions 2 and 5 counts as 0.02 per step.
						survivalDeltaRR.add((datarr21.getValue() - datarr11.getValue())/(datarr21.getIndex()-datarr11.getIndex()));
				   }
			       
				   std_sdRRI = standardDeviation(survivalDeltaRR);

				   srrmean = 0;
				   for (int i=0; i<RRIsurvival.size(); i++){
						datarr3 = RRIsurvival.get(i);
						srrmean +=datarr3.getValue();
				   }   
				   srrmean = srrmean/RRIsurvival.size();
				   // v2 is the spread of those per-step changes over the mean of the kept
				   // intervals.
				   v2 = std_sdRRI/srrmean;	 
			    } else{
			    	v2 =0.1;
			    }
				   
            //NSF_RRI, diff(NSF_RRI), std_diff(NSF_RRI)/mean(NSF_RRI)
            	filteredRRI.clear();
            	deltafilteredRRI.clear();
				double deltarr1;
				double deltarr2;
				//filter
	            for (int i=0; i<(window_length-2); i++){
  					// Each filtered value is the median of three consecutive intervals, giving n-2
  					// values; index 1 of the sorted triple is the middle.
  					inputNSArray.clear();
  					inputNSArray.addAll(rrArray.subList(i,i+3));
		  			inputNSArray = sortDoubleList(inputNSArray);   		  			
		  			middle = inputNSArray.size()/2;
  		  			median = inputNSArray.get((int)middle);
  		  			filteredRRI.add(median);
	            }
		 
		 		for (int i=0; i<(filteredRRI.size()-1); i++){
		 			deltarr2 = filteredRRI.get(i+1);
		 			deltarr1 = filteredRRI.get(i);
 		 			deltafilteredRRI.add(deltarr2 - deltarr1);
	  		 	}
		  
		  		// v3 is the spread of the filtered series' differences over its mean.
		  		std_NSF_RRI = standardDeviation(deltafilteredRRI);
		  		mean_NSF_RRI = average(filteredRRI);	  		
		  		v3 = std_NSF_RRI/mean_NSF_RRI;

		  		numset1=0;
	         	numset2=0;
				// Example: mean 0.8 with toleranceTh 0.0748 gives a tolerance of about 0.06.
				tolerance = mean_RR*toleranceTh;
			    for (int i=0; i<(window_length-2); i++){
			    	// Counts every pair of differences closer than the tolerance (length-1
			    	// matches); the bounds cover all n-1 differences.
			    	for (int j=i+1; j<(window_length-1); j++){
						if (Math.abs(deltaRRArray.get(i)-deltaRRArray.get(j)) < tolerance)
			   					numset1=numset1+1;
		 			}
		 		}
				  	  
				for (int i=0; i<(window_length-3); i++){
					for (int j=i+1; j<(window_length-2); j++){			  	
					  	// A length-2 match needs both neighbouring difference pairs within
					  	// tolerance, so numset2 never exceeds numset1.
					  	deltarr1 = Math.abs(deltaRRArray.get(i)-deltaRRArray.get(j));
					  	deltarr2 = Math.abs(deltaRRArray.get(i+1)-deltaRRArray.get(j+1));
				
					  	if (Math.max(deltarr1, deltarr2) < tolerance)
					   		numset2=numset2+1;
					}
				}
                
				// Ratio of length-1 to length-2 match counts, the ratio that sample entropy takes
				// the logarithm of; a larger ratio means less repeating structure.
				if(numset2 ==0)
		    		v4 = 4; // theoretical max. RRI_entropy
		    	else 
		    		v4 = (double)numset1/(double)numset2;
		   
                // All four features at or above the base thresholds give 1, and the strict set
                // gives 2. v2 is compared against deltaRRTh and strictDeletTh here.
                if(v4 >= en_Th & v1 >= deltaRRTh & v2 >= deltaRRTh & v3>= medianTh)
		   			if(v4 >= stricten_Th & v1 >= strictDeltaRRTh & v2 >= strictDeletTh & v3>= strictMedianTh)
				        class_result = 2;
		   			else
		   				    class_result = 1; 
                else
		    	  	    class_result = 0;
	    }else{
	    	// Fewer than 11 intervals: not enough data.
	    	class_result = 3;
        }
	    
	    return class_result;    
	}
 
	/**
	 * Flags irregular beats when more than two intervals fall outside 0.833..1.25 times rrMean,
	 * and only when rrCount exceeds 11. Example: mean 0.8 gives bounds 0.6664 and 1.0.
	 */
	private boolean IHBAnalysis(List<Double> array) 
	{
		boolean is_ihb;
		double ihbTh_L, ihbTh_H;
		int ihb_count = 0;
		
		is_ihb = false;
		ihbTh_L = rrMean*0.833;
		ihbTh_H = rrMean*1.25;
				
		if (rrCount>11)
		{
			for (int i=0; i<array.size(); i++)
			{
				if(array.get(i) > ihbTh_H | array.get(i) < ihbTh_L)
					ihb_count++;
		    }
		}
	   	    
		if(ihb_count>2)
			is_ihb = true;
	    
		return is_ihb;
	}

	/**
	 * 0: Normal
	 * 1: Possible
	 * 2: Positive
	 * 3: Not Enough Data(>11)
	 * **/
	public boolean AFDiagnosis(List<Integer> snList, List<Integer> peakList, List<Integer> pointList){
		// AF_acc is stored as a double string such as "2.0" and parsed back; isAF as an int
		// string.
		double AF_acc = Double.valueOf(getValueFromSharedPreferences(context, AF_PROB_ACC, DEFAULT_AF_PROB_ACC).toString());
		isAF = Integer.valueOf(getValueFromSharedPreferences(context, IS_AF, DEFAULT_IS_AF).toString());
		int AFCheck = 3;

		PrepareRR(snList, peakList, pointList);

		// Without any interval AFAnalysis is skipped and the class stays 3.
		if (rrCount>0)
			AFCheck = AFAnalysis(RRIntervalArray_Denoise);          
	            
		// AF_acc works as a counter: class 0 resets both values; class 1 steps 0→1→2, and from 2
		// sets isAF and drops to 1; class 2 sets 2, or from 2 sets isAF and drops to 1; class 3
		// lowers 2 to 1. Example: two class-2 results in a row return true and then false, with
		// isAF latched to 1.
		switch(AFCheck){
		case 0: //normal
			AF_acc = 0.0;
			isAF = 0;
			break;
		case 1: //possible
			if(AF_acc==0)
				AF_acc = 1;
			else if(AF_acc==1)
				AF_acc = 2;
			else if(AF_acc==2){ 
				AF_acc = 1;
				isAF = 1;
			}
			break;
		case 2://positive
			if(AF_acc==2){
				isAF = 1;
				AF_acc = 1;
			}else
				AF_acc = 2;
			break;
		case 3: //not enough data
			if(AF_acc==2)
				AF_acc = 1;
			break;
		}
		// The values are written as strings, matching the String defaults used when they are read.
		setValueToSharedPreferences(context, AF_PROB_ACC, String.valueOf(AF_acc));
		setValueToSharedPreferences(context, IS_AF, String.valueOf(isAF));
		setValueToSharedPreferences(context, PPIS_IHB, (isIHB)? "1":"0");
		// True only when the counter sits at 2 after this update.
		return (AF_acc==2)? true:false;
	}

    /**
     * Sample standard deviation with an n-1 divisor; one value gives 0/0 and an empty list gives
     * NaN.
     */
    private double standardDeviation(List<Double> array) 
	{
		int arraycount = array.size();
		double square_diff_sum = 0;
		double data;
		double std, mean;

		mean = average(array);
    	for(int i = 0; i < arraycount; i++)
    {
    	    data = array.get(i);
	        square_diff_sum = square_diff_sum + (data - mean) * (data - mean);
	}
	   
	    std = Math.sqrt(square_diff_sum / (arraycount - 1));
	    return std;
	}
	    
	/**
	 * An empty list gives 0.0/0, which is NaN.
	 */
	private double average(List<Double> array) 
    {
        int arraycount = array.size();
        double sum = 0;
        double mean;
        
        for(int i = 0; i<arraycount;i++)             
           sum = sum + array.get(i);
      	 
      	mean = sum/arraycount;
      	return mean;

	}
	
	/**
	 * Returns a new list ordered by value after n passes of adjacent swaps. Swapped entries are
	 * new RRInterval objects built from the list entries, with value, interval and index
	 * exchanged.
	 */
	private List<RRInterval> sortingRR(List<RRInterval> sourceArray)
	{
        int arraycount = sourceArray.size();
        RRInterval rrdata1, rrdata2, rrdata_buf;
        List<RRInterval> sortedArray;
        
        rrdata_buf = new RRInterval();
        sortedArray = new ArrayList<RRInterval>(); 
        sortedArray.addAll(sourceArray);
          
		for(int k = 0;k < arraycount; k++){
			for(int i = 0;i < arraycount-1;i++){
				rrdata1 = new RRInterval(sortedArray.get(i));
       			rrdata2 = new RRInterval(sortedArray.get(i+1));        
         
         		 if (rrdata1.getValue() > rrdata2.getValue()){
            		rrdata_buf.setValue(rrdata1.getValue());
            		rrdata_buf.setInterval(rrdata1.getInterval());
            		rrdata_buf.setIndex(rrdata1.getIndex());
            
            		rrdata1.setValue(rrdata2.getValue()); 
	            	rrdata1.setInterval(rrdata2.getInterval());            
	            	rrdata1.setIndex(rrdata2.getIndex()); 
	
    	        	rrdata2.setValue(rrdata_buf.getValue()); 
        	    	rrdata2.setInterval(rrdata_buf.getInterval());            
            		rrdata2.setIndex(rrdata_buf.getIndex());
            
		        	sortedArray.set(i,rrdata1); 
        		 	sortedArray.set(i+1,rrdata2);            
         		}
			}
		}
	
		return sortedArray;
	}

	/**
	 * Returns an ascending copy; the argument list is left unchanged.
	 */
	private List<Integer> sorting(List<Integer> sourceArray)
	{
        List<Integer> sortedArray;
  
		sortedArray = new ArrayList<Integer>();  
        sortedArray.addAll(sourceArray);
        sortArray(sortedArray);
        
        return sortedArray;
	}
		
	private void sortArray(List<Integer> array)
	{
		Collections.sort(array);
	}
	
	/**
	 * Ascending copy of the argument, used for the 3-point medians.
	 */
	private List<Double> sortDoubleList(List<Double> array){
		List<Double> list = new ArrayList<Double>();
		list.addAll(array);
		Collections.sort(list);
		return list;
	}
	
	/**
	 * One sample per index of snList; peakList and pointList must be at least as long.
	 */
	private void readBPWave(List<BPWave> readWaveArray, List<Integer> snList, List<Integer> peakList, List<Integer> pointList)
	{
		if (readWaveArray!=null)
		{
			for (int i=0;i<snList.size();i++)
			{ 			
				BPWave bpwavedata = new BPWave(snList.get(i), pointList.get(i),
													peakList.get(i));
				readWaveArray.add(bpwavedata);
			}		
		}
	}
	
	/**
	 * Running maximum: returns the sample's value if it is larger, otherwise the value passed in.
	 */
	private int processBigForBPWaveArray(BPWave databpwave_temp, int originalValue){
		return (databpwave_temp.getValue()>originalValue)? databpwave_temp.getValue():originalValue;
	}
	
	/**
	 * Running minimum counterpart of processBigForBPWaveArray.
	 */
	private int processLessForBPWaveArray(BPWave databpwave_temp, int originalValue){
		return (databpwave_temp.getValue()<originalValue)? databpwave_temp.getValue():originalValue;
	}
	
	/**
	 * The window runs from minpoint-offset for valley_buffer_num samples. A valley must equal the
	 * window minimum and lie strictly below its maximum, so a flat window is rejected.
	 */
	private boolean isValley(int valley_buffer_num, int minpoint, int buffer_index_offset, int buffer_min, int buffer_max, int local_min){
		boolean isvalley;
		for(int k = 0; k < valley_buffer_num; k++){
			BPWave databpwave_temp = BPWaveArray.get(minpoint-buffer_index_offset+k);
			buffer_min = processLessForBPWaveArray(databpwave_temp,buffer_min);
			buffer_max = processBigForBPWaveArray(databpwave_temp,buffer_max);
		}
		isvalley = (local_min==buffer_min) & (local_min<buffer_max);
		
		return isvalley;
	}
	
	/**
	 * Java passes i and the sample by value, so the advanced index and the sample reached are
	 * handed back as result[0] and result[1].
	 */
	private void processIsExtreme(int location, int value, boolean peak ,BPWave databpwave1, int i, List<Object> result){
		RRPoint dataRR = new RRPoint(location, value, peak);
		RRLocationArray.add(dataRR);
		// Stops at the first sample not flagged 1 or -1, or at the array end, where i equals the
		// size and the caller's loop ends.
		while(databpwave1.getIsExtreme()==1 || databpwave1.getIsExtreme()==-1){
			i = i + 1;
			if(i<BPWaveArray.size()){
				databpwave1 = BPWaveArray.get(i);
			}else{
				break;
			}
		}
		result.add(i);
		result.add(databpwave1);
	}
	
	/**
	 * Chooses the typed put by the value's runtime class and writes synchronously with commit. Any
	 * other type throws.
	 */
	private void setValueToSharedPreferences(Context context, String configName,
            Object configValue) {
        if (configValue instanceof Boolean) {
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit()
                    .putBoolean(configName, (Boolean) configValue).commit();
        } else if (configValue instanceof Float) {
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit()
                    .putFloat(configName, (Float) configValue).commit();
        } else if (configValue instanceof Integer) {
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit()
                    .putInt(configName, (Integer) configValue).commit();
        } else if (configValue instanceof Long) {
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit()
                    .putLong(configName, (Long) configValue).commit();
        } else if (configValue instanceof String) {
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit()
                    .putString(configName, (String) configValue).commit();
        } else {
            throw new RuntimeException("Save fail");
        }

    }

	/**
	 * Chooses the typed get by the default's exact class. Any exception during the read returns
	 * the default; a default of another class throws.
	 */
	private Object getValueFromSharedPreferences(Context context, String configName,
            Object configDefaultValue) {
        try {
            if (configDefaultValue.getClass() == Boolean.class) {
            	configDefaultValue = context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE)
                        .getBoolean(configName, (Boolean) configDefaultValue);
            	return configDefaultValue;
            } else if (configDefaultValue.getClass() == Float.class) {
            	configDefaultValue = context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE)
                        .getFloat(configName, (Float) configDefaultValue);
            	return configDefaultValue;
            } else if (configDefaultValue.getClass() == Integer.class) {
            	configDefaultValue = context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE)
                        .getInt(configName, (Integer) configDefaultValue);
            	return configDefaultValue;
            } else if (configDefaultValue.getClass() == Long.class) {
            	configDefaultValue = context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE)
                        .getLong(configName, (Long) configDefaultValue);
            	return configDefaultValue;
            } else if (configDefaultValue.getClass() == String.class) {
            	configDefaultValue = context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE)
                        .getString(configName, (String) configDefaultValue);
            	return configDefaultValue;
            }
        } catch (ClassCastException ignored) {
            return configDefaultValue;
        } catch (Exception e) {
            return configDefaultValue;
        }
        throw new RuntimeException("Restore fail");
    }
}
