/*
 * Filters interleaved multi-channel 16-bit samples in place, one channel at a time. Each apply
 * method copies one channel out with mirrored padding at both ends and runs a fixed-point filter
 * over the copy. It then writes back a window shifted to cancel the filter's delay. The apply
 * methods keep their working state in locals and ignore the mode fields, stage buffers and
 * filterState. The mode setters only drive windowSize and cursor through updateWindow. Drift and
 * difference filters hold 18-column per-channel tables, so channelCount above 18 overflows them.
 */
package heartrate.tools;

public class EcgFilter500 {
	
	private short[][] stage1Buf;
	private short[][] stage2Buf;
	private short[][] stage5Buf;
	private short[][] stage6Buf;
	private short[][] stage3Buf;
	private short[][] stage4Buf;
	
	private long[][] filterState;
	
	private final int sampleCount = 400;
	private final int startLow = 0;
	private final int startMid = 0;
	private final int startHigh = 0;
	
	private final int tapSpacing = 9;
	private final int tapWidth = 10;
	private final int filterOrder = 12;
	private final int decimateFactor = 8;
	
	private int lowBandMode;
	private int highBandMode;
	private int notchMode;
	
	public int windowSize;
	private int pending;
	public int cursor;
	double pi = Math.PI;
	/**
	 * cos(0.2π) ≈ 0.809 scaled by 65536, about 53020; after the >>15 in applyDriftFilter it acts
	 * as 2·cos(0.2π) ≈ 1.618.
	 */
	double cosCoefficient = Math.cos(pi * 100 / 500) * 65536;
	
	/**
	 * Checks run low, high, notch and each overwrites the last, so notch has priority: lowBandMode
	 * 10 with highBandMode 9 gives 120. With all modes zero, windowSize keeps its old value, but
	 * cursor still resets.
	 */
	public void updateWindow(){
		cursor = 0;
		if(lowBandMode != 0)
			windowSize = 50;
		if(highBandMode != 0)
			windowSize = 120;
		if(notchMode != 0)
			windowSize = 420;
	}
	
	public void enableNotch(){
		notchMode = 8;
		updateWindow();
	}

	public void disableNotch(){
		notchMode = 0;
		updateWindow();
	}
	
	/**
	 * updateWindow only tests these mode values for non-zero, so 12 here and 10 in setLowModeLow
	 * both give a window of 50.
	 */
	public void setLowModeHigh(){
		lowBandMode = 12;
		updateWindow();
	}
	
	public void setLowModeLow(){
		lowBandMode = 10;
		updateWindow();
	}
	
	public void clearLowMode(){
		lowBandMode = 0;
		updateWindow();
	}
	
	public void enableHighMode(){
		highBandMode = 9;
		updateWindow();
	}
	
	public void clearHighMode(){
		highBandMode = 0;
		updateWindow();
	}
	
	/**
	 * The mode clears leave windowSize as it was, because updateWindow assigns nothing when every
	 * mode is zero. filterState receives the same 1, 40, 60 per-channel seeds that
	 * applyDriftFilter uses locally.
	 */
	public void initialize(){
		
		pending = 0;
		cursor = 0;
		disableNotch();
		clearHighMode();
		clearLowMode();
		stage1Buf = new short[sampleCount][18];
		stage2Buf = new short[sampleCount][18];
		stage5Buf = new short[sampleCount][18];
		stage6Buf = new short[sampleCount][18];
		stage3Buf = new short[sampleCount][18];
		stage4Buf = new short[sampleCount][18];
		filterState = new long[3][18];
		
		for(short i = 0; i < 18; i++){
			filterState[0][i] = 1;
			filterState[1][i] = 40;
			filterState[2][i] = 60;
			for(short j = 0; j < sampleCount; j++){
				stage1Buf[j][i] = 0;
				stage2Buf[j][i] = 0;
				stage5Buf[j][i] = 0;
				stage6Buf[j][i] = 0;
				stage3Buf[j][i] = 0;
				stage4Buf[j][i] = 0;
			}
		}
	}
	
	// Symmetric windowed-sinc FIR (taps 8 samples apart), applied in place to each interleaved channel
    public void applySincFilter(short[] dataIn, int sampleCount, int channelCount){
    	// M taps sit on each side of the centre. The lead-in reads samples 1..360, so sampleCount
    	// must be at least 361, and the 180-sample tail needs at least 180.
    	int M = 22;
    	int Ofs=360;
    	int nChan=0;
    	short[] iData;
    	short[] oData;
    	
    	long[] stopCut = new long[25];
    	
    	iData = new short[sampleCount+Ofs+(Ofs>>1)];
    	oData = new short[sampleCount+Ofs+(Ofs>>1)];
    	
    	// Calculate filter coefficients
    	for (int j=1; j<=M; j++){
    		// Distance-j tap is −sin(j·0.028π)/(jπ) scaled by 100000 and truncated, stored at M−j;
    		// j = 1 gives about −2796 at stopCut[21].
    		stopCut[M-j] = (long)((-Math.sin(((j*2*Math.PI*0.7)/50.0)))/(j*Math.PI)*100000.0);
    	}
    	
    	// center tap
    	stopCut[M] = 97200L;
    	
    	//start filtering
    	for (nChan=0; nChan<channelCount; nChan++){
    		// mirrored lead-in
    		for (int i=0; i<Ofs; i++){
        		// Mirror about sample 0 that skips sample 0 itself: iData[0] is sample 360 and
        		// iData[359] is sample 1.
        		iData[i] = (short)(dataIn[(Ofs-i)*channelCount + nChan] - 0);
        	}
    		
    		for (int i=0; i<sampleCount; i++){
        		iData[i+Ofs] = (short) (dataIn[(i*channelCount) + nChan] - 0);
        	}
    		
    		// mirrored tail
    		for (int i=sampleCount; i<(sampleCount+(Ofs>>1)); i++){
        		// Tail begins by repeating the last sample, then walks backwards through the
        		// block.
        		iData[i+Ofs] = (short)(dataIn[((sampleCount-1-(i-sampleCount))*channelCount)+nChan] - 0);
        	}
    		
    		// Each output pairs iData[i−8j] with iData[i−352+8j] around the centre iData[i−176];
    		// starting at Ofs keeps every index at 8 or above.
    		for (int i=Ofs; i<(sampleCount+Ofs+(Ofs>>1)); i++)
      	      {
    			  long accum = 0;
    			  for (int j=0; j<M; j++)
    				  accum += (stopCut[j]*(iData[(i-j*8)]+iData[(i+j*8)-(2*M*8)]));
      				  // 97200 is 100000·(1 − 0.028), the centre value matching the negated sinc
      				  // side taps; the division truncates and the short cast wraps on overflow.
      				  accum += (stopCut[M]*iData[i-M*8]);
      				  accum /= 100000L;
      				  oData[i] = (short)accum;
    	      }
    		// skip the filter delay when copying back
    		for (int i=0; i<sampleCount; i++){
        		 // Reading at offset Ofs+M·8 = 536 picks the output centred on sample i, so the
        		 // written block stays aligned.
        		 dataIn[i*channelCount + nChan] = oData[(i+Ofs+M*8)];
        	}
    	}
    	
    }
    
    // Per-channel recursive baseline (drift) removal; state rows: [0] current, [1] previous, [2] one before
    public void applyDriftFilter(short[] dataIn, int sampleCount, int channelCount){
    	// stopAdc is local and re-seeded on every call, so each block starts the tracker afresh.
    	// The 150-sample mirrored lead-in needs sampleCount of at least 151.
    	long[][] stopAdc;
    	int nChan;
        short[] iData;
        short[] oData;
        
        stopAdc = new long[3][18];
        
        iData = new short[sampleCount+200];
        oData = new short[sampleCount+200];
        
        for (int i=0; i<18; i++){
        	stopAdc[0][i] = 1;
        	stopAdc[1][i] = 40;
        	stopAdc[2][i] = 60;
        }
        
        for (nChan=0; nChan<channelCount; nChan++){
        	for (int i=0; i<150; i++){
        		iData[i] = dataIn[(((150)-i)*channelCount) + nChan];
        	}
        	for (int i=0; i<sampleCount; i++){
        		iData[i+150] = dataIn[(i*channelCount) + nChan];
        	}
        	for (int i=sampleCount; i<sampleCount+50; i++){
        		iData[i+150] = dataIn[((sampleCount-1-(i-sampleCount))*channelCount)+nChan];
        	}
        	
        	for (int i=4; i<(sampleCount+200); i++)
        	{ 
        		long tmp1;
        		long tmp2;
        		long blocker;
        		
        		tmp2 = stopAdc[1][nChan];
        		// s0 = 2·cos(0.2π)·s1 − s2 keeps an oscillation of 0.2π radians per sample going;
        		// >>15 floors away the 65536 scaling.
        		blocker=(long)(tmp2*cosCoefficient)>>15;
        		stopAdc[0][nChan]=blocker-stopAdc[2][nChan];
        		// The error between the input step x[i]−x[i−1] and the tracked step s0−s1 is
        		// floored by >>8, and that 1/256 correction nudges s0.
        		tmp1=iData[i]-stopAdc[0][nChan]-(iData[i-1]-tmp2);
        		stopAdc[0][nChan]+=tmp1>>8;
                 
                stopAdc[2][nChan]=stopAdc[1][nChan];
                stopAdc[1][nChan]=stopAdc[0][nChan];
                // Output is the input minus the tracked value, with short casts that wrap beyond
                // 16 bits.
                oData[i-4]=(short)(iData[i]-(short)stopAdc[0][nChan]);
        	}
        	
        	for (int i=0; i<(sampleCount); i++){
        		// Offset 146 maps back to iData[i+150], which is sample i. The lead-in outputs
        		// before it let the tracker settle.
        		dataIn[(i*channelCount) + nChan] = oData[(i+146)];
        	}
        }
    }
    
    /**
     * The running sum of x[i]−x[i−4] from i = 5 equals the last four padded samples minus the
     * constant iData[1..4] sum; >>2 floors it by 4. vptr restarts at zero on each call. The
     * lead-in needs sampleCount of at least 21.
     */
    public void applyDifferenceFilter4(short[] dataIn, int sampleCount, int channelCount){
    	int cnt=0;
    	int chn=0;
        short[] iData;
        short[] oData;
        int[][] vptr;
        
        iData = new short[sampleCount+40];
        oData = new short[sampleCount+40];
        vptr = new int[2][18];

        for (chn=0; chn<18; chn++){
        	vptr[0][chn]=0;
    		vptr[1][chn]=0;
        }
        
        for (cnt=0; cnt<channelCount; cnt++){
        	// mirror 20 samples before and after the block
        	for (int i=0; i<20; i++){
        		iData[i] = dataIn[(20-i)*channelCount + cnt];
        	}
        	for (int i=0; i<sampleCount; i++){
        		iData[i+20] = dataIn[(i*channelCount) + cnt];
        	}
        	for (int i=(0); i<20; i++){
        		iData[i+sampleCount+20] = dataIn[((sampleCount-1-i)*channelCount)+cnt];
        	}
        	
        	for (int i=5; i<(sampleCount+40); ++i)
           { 
           	int temp1;
               temp1=iData[i]-iData[((-4) + (i))];
               vptr[1][cnt]=temp1+vptr[0][cnt];
               vptr[0][cnt]=vptr[1][cnt];
               oData[(i-5)] = (short)(vptr[1][cnt]>>2);
           }
        	
        	for (int i=0; i<sampleCount; i++){
        		// oData[k+16] covers samples k−2..k+1; for k = 0 the mirror makes this 2, 1, 0, 1.
        		dataIn[(i*channelCount) + cnt] = oData[(i+16)];
        	}
        }
        
    }
    
    /**
     * Step-8 variant: the sum becomes the last eight padded samples minus the constant iData[1..8]
     * sum, floored by 8 via >>3, with the same minimum of 21 samples.
     */
    public void applyDifferenceFilter8(short[] dataIn, int sampleCount, int channelCount){
    	int cnt=0;
    	int chn=0;
        short[] iData;
        short[] oData;
        int[][] vptr;
        
        iData = new short[sampleCount+40];
        oData = new short[sampleCount+40];
        vptr = new int[2][18];

        for (chn=0; chn<18; chn++){
        	vptr[0][chn]=0;
    		vptr[1][chn]=0;
        }
        
        for (cnt=0; cnt<channelCount; cnt++){
        	// mirror 20 samples before and after the block
        	for (int i=0; i<20; i++){
        		iData[i] = dataIn[(20-i)*channelCount + cnt];
        	}
        	for (int i=0; i<sampleCount; i++){
        		iData[i+20] = dataIn[(i*channelCount) + cnt];
        	}
        	for (int i=(0); i<20; i++){
        		iData[i+sampleCount+20] = dataIn[((sampleCount-1-i)*channelCount)+cnt];
        	}
        	
        	for (int i=9; i<(sampleCount+40); ++i)
           { 
           	int temp1;
               temp1=iData[i]-iData[((-8) + (i))];
               vptr[1][cnt]=temp1+vptr[0][cnt];
               vptr[0][cnt]=vptr[1][cnt];
               oData[(i-9)] = (short)(vptr[1][cnt]>>3);
           }
        	
        	for (int i=0; i<sampleCount; i++){
        		// oData[k+14] covers samples k−4..k+3, centred half a sample before k.
        		dataIn[(i*channelCount) + cnt] = oData[(i+14)];
        	}
        }
        
    }
    
}
