/*
 * Finds beats in four parallel signal channels and turns the intervals between them into a rate
 * per minute. Each processSample call takes one sample per channel through the same chain: a
 * derivative kept for shape checks, an integer low-pass, a moving-mean high-pass, a 15-tap
 * weighted filter whose magnitude is summed over 10 samples, and a peak picker on that sum.
 * Reported peaks are tested against per-channel thresholds that adapt every 1000 calls, then
 * placed on a 2100-sample raw history and fused across channels into one beat time. All state
 * lives in instance fields and every timing rule counts calls, so one instance must receive one
 * continuous stream in sample order; the first call clears the buffers and time is measured from
 * it.
 */
package heartrate.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Every channel has its own copy of each filter state, but the ring positions derivativeIndex,
 * ringPos, highPassHistoryIndex, integrationIndex and rawIndex are shared, so all four channels
 * advance together on every call and none can be fed alone.
 */
public class HeartRateDetector {
    boolean troughSearch;
    int slope2;
    int scanIndex;
    int peakReference0;
    int levelSnapshot0;
    int peakReference1;
    int levelSnapshot1;
    int peakReference2;
    int levelSnapshot2;
    int peakReference3;
    int levelSnapshot3;
    int defaultPosition;
    int extremeValue;
    int extremePosition;
    int windowMean;
    int maxPosition;
    int minPosition;
    int maxValue;
    int minValue;
    int localPeak;
    int lowPassScaled1;
    int lowPassScaled2;
    int integrated0;
    int integrated1;
    int integrated3;
    int slotOfChannel2;
    int sampleClock;
    private int earliestSlot;
    private int latestSlot;
    int lowPass0;
    int lowPass1;
    int lowPass2;
    int lowPass3;
    int lowPassScaled0;
    int lowPassScaled3;
    int delayed0;
    int lowPassSum0;
    int derivativeIndex;
    int sample0;
    int sample1;
    int sample2;
    int sample3;
    int delayedIndex;
    int slopeSum0;
    int slopeSum1;
    int slopeSum2;
    int slopeSum3;
    int slopeIndex;
    int slope0;
    int slope1;
    int slope3;
    int integrated2;
    /**
     * Number of rates stored in bpmList; the result array reads bpmList at beatCount - 1, so it
     * must stay equal to the list's size.
     */
    int beatCount = 0;
    /**
     * Rate from a channel's last two accepted beats, 30000 divided by the samples between them;
     * inside processSample it only feeds the search-back test, while the returned rate comes from
     * the fused beat times.
     */
    int[] channelBpm = new int[4];
    /**
     * Write slot shared by the four 64-entry high-pass rings; it wraps from 64 back to 0.
     */
    int ringPos = 0;
    /**
     * Samples per second behind every time constant here: at 500, 1000 calls span two seconds and
     * a rate is 30000 divided by an interval in samples.
     */
    int sampleRate = 500;
    /**
     * Calls the peak picker waits with no new maximum before it reports the held candidate; 48
     * calls is 96 ms at 500 per second.
     */
    int decayLimit = 48;
    int maxPeakTroughDistance;
    int refractoryPeriod;
    int slopeTaps;
    int[] slopeCoefficients;
    int[] highPassHistory0;
    int[] highPassHistory1;
    int[] highPassHistory2;
    int[] highPassHistory3;
    int highPassHistoryIndex;
    int integrationIndex;
    int[] integrationWindow0;
    int[] integrationWindow1;
    int[] integrationWindow2;
    int[] integrationWindow3;
    int[] previousIntegrated;
    int baseLevel;
    int levelScale;
    int thirdLevel;
    int defaultLevel;
    int maxLevel;
    int derivativeLength;
    int peakHistoryLength;
    int startDelaySeconds;
    int startOffset;
    /**
     * 1 while a channel's refined beat time waits to be fused; it is cleared when the time matches
     * the last emitted beat, when it is dropped as the outlying earliest time, or once a beat is
     * emitted.
     */
    int[] channelPending;
    /**
     * Refined beat position per channel as a zero-based sample index of the input stream.
     */
    int[] channelBeatTime;
    /**
     * Time of the last emitted beat in the same units; channel times within 49 samples of it count
     * as the same beat.
     */
    int lastBeatTime;
    boolean[] channelValid;
    int peakHistorySize;
    /**
     * Percent of the adaptive threshold a peak must pass to count as a beat, kept between 40 and
     * 70 and recomputed every 1000 calls.
     */
    int[] thresholdPercent;
    int[] integrationSums;
    int[] rawHistory0;
    int[] rawHistory1;
    int[] rawHistory2;
    int[] rawHistory3;
    int rawIndex;
    int rawLength;
    int searchOffset;
    int searchRadius;
    /**
     * Largest peak since the last beat that passed the lower test but not the beat threshold;
     * candidateTime holds sinceLastBeat at that moment so the search-back step can count from it.
     */
    int[] candidateLevel;
    int[] candidateTime;
    /**
     * The last 15 nonzero peaks on each channel that were not accepted as beats, oldest first; the
     * sortedPeaks arrays are sorted copies from which thresholdPercent is derived.
     */
    int[] peakHistory0;
    int[] sortedPeaks0;
    int[] peakHistory1;
    int[] sortedPeaks1;
    int[] peakHistory2;
    int[] sortedPeaks2;
    int[] peakHistory3;
    int[] sortedPeaks3;
    /**
     * Calls left during which a channel ignores peaks; set to refractoryPeriod after each beat and
     * counted down once per call.
     */
    int[] refractoryCounter;
    boolean[] searching;
    /**
     * Calls since the channel's last beat; it only starts counting once the channel has at least
     * one beat.
     */
    int[] sinceLastBeat;
    /**
     * Integrated peak reported on the current call, capped at maxLevel; zero on every call without
     * a reported peak, which keeps those calls from deciding anything.
     */
    int[] peakLevel;
    int[] previousThreshold;
    /**
     * Adaptive level from which the beat threshold, the candidate bar and the boost are all
     * derived; previousThreshold keeps the value before each adaptation.
     */
    int[] threshold;
    /**
     * Largest valid peak seen during the current two-second period; each adaptation resets it to
     * defaultLevel, so only peaks above 400 raise it again.
     */
    int[] periodMaxPeak;
    int[] channelBeatCount;
    /**
     * Rings of derivativeLength entries written at the shared derivativeIndex and read by the
     * validity scan.
     */
    int[] derivative0;
    int[] derivative1;
    int[] derivative2;
    int[] derivative3;
    int[] beatDetected;
    int[] lowPassInput0;
    int[] lowPassInput1;
    int[] lowPassInput2;
    int[] lowPassInput3;
    int[] lowPassOutput0;
    int[] lowPassOutput1;
    int[] lowPassOutput2;
    int[] lowPassOutput3;
    int[] lowPassRing0;
    int highPass0;
    int[] lowPassRing1;
    int delayed1;
    int lowPassSum1;
    int highPass1;
    int[] lowPassRing2;
    int delayed2;
    int lowPassSum2;
    int highPass2;
    int[] lowPassRing3;
    int delayed3;
    int lowPassSum3;
    int highPass3;
    /**
     * Peak reported by the picker on this call only, cleared at the start of every picking step.
     */
    int[] detectedPeak;
    int[] peakCandidate;
    /**
     * Counts calls since the candidate last rose; 0 means no candidate is being held.
     */
    int[] peakHoldCounter;
    int scanMax;
    int scanMin;
    int scanMaxIndex;
    int scanMinIndex;
    int scanSpan;
    int scanValue;
    int thresholdBoost;
    int thresholdValue;
    int boostRaw;
    /**
     * Chronological copy of rawRing0 built only when a beat needs refining; index rawLength - 1
     * holds the newest sample.
     */
    int[] orderedRaw0;
    int[] orderedRaw1;
    int[] orderedRaw2;
    int[] orderedRaw3;
    /**
     * Ring of the last 2100 raw samples of channel 0, written at rawIndex.
     */
    int[] rawRing0;
    int[] rawRing1;
    int[] rawRing2;
    int[] rawRing3;
    int beatTimeCount;
    int pendingCount;
    int fusedCount;
    int fusedSum;
    int[] pendingTimes;
    int earliestTime;
    int latestTime;
    int earliestChannel;
    int latestChannel;
    int pendingSlot;
    /**
     * Every emitted beat time in order; it grows by one entry per emitted beat, and rates are
     * computed from its last two entries.
     */
    List<Integer> peakTimeList;
    List<Integer> bpmList;
    /**
     * True only on a call that stored a new rate; processSample returns a result on that call and
     * clears the flag.
     */
    private boolean resultReady;
    /**
     * processSample calls so far, 1 on the first call; all warm-up gates compare against it.
     */
    int callCount;

    public HeartRateDetector() {
        // 75 samples: the widest gap allowed between the derivative's maximum and minimum for a
        // peak to be valid.
        maxPeakTroughDistance = sampleRate * 3 / 20;
        // 95 calls of refractory time after each beat, 190 ms at 500 per second.
        refractoryPeriod = sampleRate / 5 - 5;
        slopeTaps = 15;
        // The weights are symmetric and add up to 15, so a flat input comes out as 15 times
        // itself; the high-pass stage before this filter is what removes the constant level.
        slopeCoefficients = new int[]{-3, -4, -4, -3, 1, 5, 10, 11, 10, 5, 1, -3, -4, -4, -3};
        highPassHistory0 = new int[slopeTaps];
        highPassHistory1 = new int[slopeTaps];
        highPassHistory2 = new int[slopeTaps];
        highPassHistory3 = new int[slopeTaps];
        highPassHistoryIndex = 0;
        integrationIndex = 0;
        integrationWindow0 = new int[10];
        integrationWindow1 = new int[10];
        integrationWindow2 = new int[10];
        integrationWindow3 = new int[10];
        previousIntegrated = new int[4];
        // With 150 as the base, levelScale is 600, thirdLevel 200, defaultLevel 400 and maxLevel
        // 6000; defaultLevel is the start value and floor of every threshold, maxLevel the cap on
        // peaks and on thresholds after a long gap.
        baseLevel = 150;
        levelScale = baseLevel * 4;
        thirdLevel = levelScale / 3;
        defaultLevel = thirdLevel * 2;
        maxLevel = levelScale * 5 * 2;
        // sampleRate / 3 is integer division, so the ring holds 166 entries and Math.floor has
        // nothing to round.
        derivativeLength = (int) Math.floor(sampleRate / 3);
        peakHistoryLength = 15;
        startDelaySeconds = 0;
        // With startDelaySeconds 0 the offset is 0, so the warm-up gates below fall at calls 1,
        // 500, 1000 and 2000.
        startOffset = startDelaySeconds * sampleRate;
        channelPending = new int[4];
        channelBeatTime = new int[4];
        lastBeatTime = 0;
        channelValid = new boolean[4];
        peakHistorySize = peakHistoryLength;
        thresholdPercent = new int[4];
        integrationSums = new int[8];
        rawHistory0 = new int[4];
        rawHistory1 = new int[4];
        rawHistory2 = new int[4];
        rawHistory3 = new int[4];
        // Starting at -1 makes the first increment write slot 0 of the raw rings.
        rawIndex = -1;
        rawLength = 2100;
        // The raw search centres 90 samples before the newest raw sample and reaches 40 samples (2
        // * 500 / 25) to either side.
        searchOffset = 90;
        searchRadius = sampleRate * 2 / 25;
        candidateLevel = new int[4];
        candidateTime = new int[4];
        peakHistory0 = new int[peakHistorySize];
        sortedPeaks0 = new int[peakHistorySize];
        peakHistory1 = new int[peakHistorySize];
        sortedPeaks1 = new int[peakHistorySize];
        peakHistory2 = new int[peakHistorySize];
        sortedPeaks2 = new int[peakHistorySize];
        peakHistory3 = new int[peakHistorySize];
        sortedPeaks3 = new int[peakHistorySize];
        refractoryCounter = new int[4];
        searching = new boolean[4];
        sinceLastBeat = new int[4];
        peakLevel = new int[4];
        previousThreshold = new int[4];
        threshold = new int[4];
        periodMaxPeak = new int[4];
        channelBeatCount = new int[4];
        derivative0 = new int[derivativeLength];
        derivative1 = new int[derivativeLength];
        derivative2 = new int[derivativeLength];
        derivative3 = new int[derivativeLength];
        beatDetected = new int[4];
        lowPassInput0 = new int[20];
        lowPassInput1 = new int[20];
        lowPassInput2 = new int[20];
        lowPassInput3 = new int[20];
        lowPassOutput0 = new int[2];
        lowPassOutput1 = new int[2];
        lowPassOutput2 = new int[2];
        lowPassOutput3 = new int[2];
        lowPassRing0 = new int[64];
        highPass0 = 0;
        lowPassRing1 = new int[64];
        delayed1 = 0;
        lowPassSum1 = 0;
        highPass1 = 0;
        lowPassRing2 = new int[64];
        delayed2 = 0;
        lowPassSum2 = 0;
        highPass2 = 0;
        lowPassRing3 = new int[64];
        delayed3 = 0;
        lowPassSum3 = 0;
        highPass3 = 0;
        detectedPeak = new int[4];
        peakCandidate = new int[4];
        peakHoldCounter = new int[4];
        scanMax = 0;
        scanMin = 0;
        scanMaxIndex = 0;
        scanMinIndex = 0;
        scanSpan = 0;
        scanValue = 0;
        thresholdBoost = 0;
        thresholdValue = 0;
        boostRaw = 0;
        orderedRaw0 = new int[rawLength];
        orderedRaw1 = new int[rawLength];
        orderedRaw2 = new int[rawLength];
        orderedRaw3 = new int[rawLength];
        rawRing0 = new int[rawLength];
        rawRing1 = new int[rawLength];
        rawRing2 = new int[rawLength];
        rawRing3 = new int[rawLength];
        beatTimeCount = 0;
        pendingCount = 0;
        fusedCount = 0;
        fusedSum = 0;
        pendingTimes = new int[4];
        // These search values are set again on every call before use, so only their types matter
        // here.
        earliestTime = 10000;
        latestTime = 0;
        earliestChannel = 1;
        latestChannel = 1;
        pendingSlot = 1;
        peakTimeList = new ArrayList<>();
        bpmList = new ArrayList<>();
        resultReady = false;
        // Every channel starts at 40 percent, the lowest value the later clamp allows.
        for (int n = 0; n < thresholdPercent.length; n++) {
            thresholdPercent[n] = 40;
        }
        callCount = 0;
    }

    /**
     * Runs only on the first processSample call: every channel starts searching, all thresholds
     * and peak levels take defaultLevel, and the filter histories, raw rings and counters are
     * zeroed; fields it leaves alone still hold the values set by the constructor at that point.
     */
    private void reset() {
        for (int n = 0; n < searching.length; n++) {
            searching[n] = true;
        }
        for (int n = 0; n < sinceLastBeat.length; n++) {
            sinceLastBeat[n] = 0;
        }
        for (int n = 0; n < peakLevel.length; n++) {
            peakLevel[n] = defaultLevel;
        }
        for (int n = 0; n < previousThreshold.length; n++) {
            previousThreshold[n] = defaultLevel;
            threshold[n] = defaultLevel;
            periodMaxPeak[n] = defaultLevel;
        }
        for (int n = 0; n < channelBeatCount.length; n++) {
            channelBeatCount[n] = 0;
        }
        for (int n = 0; n < derivative0.length; n++) {
            derivative0[n] = 0;
            derivative1[n] = 0;
            derivative2[n] = 0;
            derivative3[n] = 0;
        }
        derivativeIndex = 0;
        for (int n = 0; n < beatDetected.length; n++) {
            beatDetected[n] = 0;
        }
        for (int n = 0; n < 20; n++) {
            lowPassInput0[n] = 0;
            lowPassInput1[n] = 0;
            lowPassInput2[n] = 0;
            lowPassInput3[n] = 0;
        }
        for (int n = 0; n < 2; n++) {
            lowPassOutput0[n] = 0;
            lowPassOutput1[n] = 0;
            lowPassOutput2[n] = 0;
            lowPassOutput3[n] = 0;
        }
        for (int n = 0; n < 64; n++) {
            lowPassRing0[n] = 0;
            lowPassRing1[n] = 0;
            lowPassRing2[n] = 0;
            lowPassRing3[n] = 0;
        }
        delayed0 = 0;
        lowPassSum0 = 0;
        highPass0 = 0;
        delayed1 = 0;
        lowPassSum1 = 0;
        highPass1 = 0;
        delayed2 = 0;
        lowPassSum2 = 0;
        highPass2 = 0;
        delayed3 = 0;
        lowPassSum3 = 0;
        highPass3 = 0;
        for (int n = 0; n < rawLength; n++) {
            orderedRaw0[n] = 0;
            orderedRaw1[n] = 0;
            orderedRaw2[n] = 0;
            orderedRaw3[n] = 0;
            rawRing0[n] = 0;
            rawRing1[n] = 0;
            rawRing2[n] = 0;
            rawRing3[n] = 0;
        }
        beatTimeCount = 0;
        sampleClock = 0;
        beatCount = 0;
    }

    /**
     * Feeds one sample per channel (samples[channel][0]) and returns
     * {beat time, bpm} when a new rate is available, otherwise null.
     */
    public int[] processSample(short[][] samples) {
        // Counting before anything else makes the first call number 1, which is the call that runs
        // reset() and zeroes the peak picker.
        callCount++;
        if (callCount == 1) {
            reset();
        }
        // Only element 0 of rows 0 to 3 is read; fewer than four rows or an empty row throws
        // ArrayIndexOutOfBoundsException.
        sample0 = samples[0][0];
        sample1 = samples[1][0];
        sample2 = samples[2][0];
        sample3 = samples[3][0];
        // Cleared so beatDetected only reflects decisions made on this call.
        for (int n = 0; n < beatDetected.length; n++) {
            beatDetected[n] = 0;
        }

        // five-point derivative of the raw signal
        derivative0[derivativeIndex] = sample0 * 2 + rawHistory0[0] - rawHistory0[2] - rawHistory0[3] * 2;
        // Each channel computes 2x[n] + x[n-1] - x[n-3] - 2x[n-4], since rawHistory[0] holds the
        // previous sample and rawHistory[3] the one four back; the history must not be shifted
        // before this step.
        derivative1[derivativeIndex] = sample1 * 2 + rawHistory1[0] - rawHistory1[2] - rawHistory1[3] * 2;
        derivative2[derivativeIndex] = sample2 * 2 + rawHistory2[0] - rawHistory2[2] - rawHistory2[3] * 2;
        derivative3[derivativeIndex] = sample3 * 2 + rawHistory3[0] - rawHistory3[2] - rawHistory3[3] * 2;
        // The shift runs from the top down so no value is overwritten before it is copied; after
        // it, slot 0 takes the current sample for the next call.
        for (int n = 3; n >= 1; n--) {
            rawHistory0[n] = rawHistory0[n - 1];
            rawHistory1[n] = rawHistory1[n - 1];
            rawHistory2[n] = rawHistory2[n - 1];
            rawHistory3[n] = rawHistory3[n - 1];
        }
        rawHistory0[0] = sample0;
        rawHistory1[0] = sample1;
        rawHistory2[0] = sample2;
        rawHistory3[0] = sample3;
        // After the wrap, derivativeIndex points at the oldest entry, which is where the validity
        // scan starts.
        derivativeIndex++;
        if (derivativeIndex == derivativeLength) {
            derivativeIndex = 0;
        }

        // low-pass filter
        lowPass0 = lowPassOutput0[0] * 2 - lowPassOutput0[1] + sample0 - lowPassInput0[9] * 2 + lowPassInput0[19];
        // y[n] = 2y[n-1] - y[n-2] + x[n] - 2x[n-10] + x[n-20], where lowPassInput[9] and [19] hold
        // the samples 10 and 20 back; the filter's gain on a constant input is 10 squared, 100,
        // hence the scaling below.
        lowPass1 = lowPassOutput1[0] * 2 - lowPassOutput1[1] + sample1 - lowPassInput1[9] * 2 + lowPassInput1[19];
        lowPass2 = lowPassOutput2[0] * 2 - lowPassOutput2[1] + sample2 - lowPassInput2[9] * 2 + lowPassInput2[19];
        lowPass3 = lowPassOutput3[0] * 2 - lowPassOutput3[1] + sample3 - lowPassInput3[9] * 2 + lowPassInput3[19];
        lowPassOutput0[1] = lowPassOutput0[0];
        lowPassOutput0[0] = lowPass0;
        // lowPass0 / 100 is int division truncating toward zero, so -150 gives -1, and Math.floor
        // then has nothing left to round; the result is back on the input's scale.
        lowPassScaled0 = (int) Math.floor(lowPass0 / 100);
        lowPassOutput1[1] = lowPassOutput1[0];
        lowPassOutput1[0] = lowPass1;
        lowPassScaled1 = (int) Math.floor(lowPass1 / 100);
        lowPassOutput2[1] = lowPassOutput2[0];
        lowPassOutput2[0] = lowPass2;
        lowPassScaled2 = (int) Math.floor(lowPass2 / 100);
        lowPassOutput3[1] = lowPassOutput3[0];
        lowPassOutput3[0] = lowPass3;
        lowPassScaled3 = (int) Math.floor(lowPass3 / 100);
        // Moving from index 18 down keeps every value intact until copied; slot 19 drops the
        // sample 20 back.
        for (int n = 18; n >= 0; n--) {
            lowPassInput0[n + 1] = lowPassInput0[n];
            lowPassInput1[n + 1] = lowPassInput1[n];
            lowPassInput2[n + 1] = lowPassInput2[n];
            lowPassInput3[n + 1] = lowPassInput3[n];
        }
        lowPassInput0[0] = sample0;
        lowPassInput1[0] = sample1;
        lowPassInput2[0] = sample2;
        lowPassInput3[0] = sample3;

        // high-pass filter: delayed sample minus running mean
        lowPassSum0 = lowPassSum0 + lowPassScaled0 - lowPassRing0[ringPos];
        // Running sum of the last 64 scaled values: the new value is added and the one about to be
        // overwritten at ringPos, stored 64 calls ago, is removed, so no loop over the ring is
        // needed.
        lowPassSum1 = lowPassSum1 + lowPassScaled1 - lowPassRing1[ringPos];
        lowPassSum2 = lowPassSum2 + lowPassScaled2 - lowPassRing2[ringPos];
        lowPassSum3 = lowPassSum3 + lowPassScaled3 - lowPassRing3[ringPos];
        // The slot 32 positions behind the write slot holds the value from 32 calls ago; with
        // ringPos 5 that is slot 37.
        delayedIndex = (ringPos - 32 + 64) % 64;
        delayed0 = lowPassRing0[delayedIndex];
        delayed1 = lowPassRing1[delayedIndex];
        delayed2 = lowPassRing2[delayedIndex];
        delayed3 = lowPassRing3[delayedIndex];
        // The 64-sample mean, by integer division, is subtracted from the value 32 calls back,
        // near the middle of the averaged span, so the mean and the value line up in time.
        highPass0 = (int) Math.floor(delayed0 - lowPassSum0 / 64);
        highPass1 = (int) Math.floor(delayed1 - lowPassSum1 / 64);
        highPass2 = (int) Math.floor(delayed2 - lowPassSum2 / 64);
        highPass3 = (int) Math.floor(delayed3 - lowPassSum3 / 64);
        // The new value is stored only after the old one was taken out of the sum and the delayed
        // value was read.
        lowPassRing0[ringPos] = lowPassScaled0;
        lowPassRing1[ringPos] = lowPassScaled1;
        lowPassRing2[ringPos] = lowPassScaled2;
        lowPassRing3[ringPos] = lowPassScaled3;
        ringPos++;
        if (ringPos > 63) {
            ringPos = ringPos % 64;
        }

        // slope filter
        slopeSum0 = 0;
        // The newest high-pass value goes in first; once highPassHistoryIndex advances, slopeIndex
        // points at the oldest of the 15 stored values.
        slopeSum1 = 0;
        slopeSum2 = 0;
        slopeSum3 = 0;
        highPassHistory0[highPassHistoryIndex] = highPass0;
        highPassHistory1[highPassHistoryIndex] = highPass1;
        highPassHistory2[highPassHistoryIndex] = highPass2;
        highPassHistory3[highPassHistoryIndex] = highPass3;
        highPassHistoryIndex++;
        if (highPassHistoryIndex >= slopeTaps) {
            highPassHistoryIndex = 0;
        }
        slopeIndex = highPassHistoryIndex;
        for (int n = 0; n < slopeTaps; n++) {
            // pos walks backward from slopeIndex: n = 0 takes the oldest slot, n = 1 the newest, n
            // = 2 the one before it, and so on around the ring.
            int pos = (slopeIndex + slopeTaps - n) % slopeTaps;
            slopeSum0 += highPassHistory0[pos] * slopeCoefficients[n];
            slopeSum1 += highPassHistory1[pos] * slopeCoefficients[n];
            slopeSum2 += highPassHistory2[pos] * slopeCoefficients[n];
            slopeSum3 += highPassHistory3[pos] * slopeCoefficients[n];
        }
        // Only the magnitude is kept, so rising and falling edges feed the integrator alike.
        if (slopeSum0 < 0) {
            slopeSum0 = -slopeSum0;
        }
        if (slopeSum1 < 0) {
            slopeSum1 = -slopeSum1;
        }
        if (slopeSum2 < 0) {
            slopeSum2 = -slopeSum2;
        }
        if (slopeSum3 < 0) {
            slopeSum3 = -slopeSum3;
        }
        // Integer division by 8, then a clamp: a sum of 2000 gives 250, 5000 gives 625 which is
        // cut to 512, and 30 gives 3 which falls under 4 and becomes 0.
        slope0 = (int) Math.floor(slopeSum0 / 8);
        slope1 = (int) Math.floor(slopeSum1 / 8);
        slope2 = (int) Math.floor(slopeSum2 / 8);
        slope3 = (int) Math.floor(slopeSum3 / 8);
        if (slope0 > 512) {
            slope0 = 512;
        }
        if (slope0 < 4) {
            slope0 = 0;
        }
        if (slope1 > 512) {
            slope1 = 512;
        }
        if (slope1 < 4) {
            slope1 = 0;
        }
        if (slope2 > 512) {
            slope2 = 512;
        }
        if (slope2 < 4) {
            slope2 = 0;
        }
        if (slope3 > 512) {
            slope3 = 512;
        }
        if (slope3 < 4) {
            slope3 = 0;
        }

        // moving-window integration
        integrationIndex++;
        // The index advances before use, and the slot it reaches holds the value from 10 calls
        // ago, the one leaving the window.
        if (integrationIndex >= 10) {
            integrationIndex = 0;
        }
        // Removing the outgoing value before adding the new one keeps integrationSums[0] equal to
        // the sum of integrationWindow0; ten slopes of 100 give a sum of 1000 and an integrated
        // value of 500.
        integrationSums[0] = integrationSums[0] - integrationWindow0[integrationIndex];
        integrationSums[0] = integrationSums[0] + slope0;
        integrationWindow0[integrationIndex] = slope0;
        if (integrationSums[0] / 2 > maxLevel) {
            integrated0 = maxLevel;
        } else {
            integrated0 = (int) Math.floor(integrationSums[0] / 2);
        }
        integrationSums[1] = integrationSums[1] - integrationWindow1[integrationIndex];
        integrationSums[1] = integrationSums[1] + slope1;
        integrationWindow1[integrationIndex] = slope1;
        if (integrationSums[1] / 2 > maxLevel) {
            integrated1 = maxLevel;
        } else {
            integrated1 = (int) Math.floor(integrationSums[1] / 2);
        }
        integrationSums[2] = integrationSums[2] - integrationWindow2[integrationIndex];
        integrationSums[2] = integrationSums[2] + slope2;
        integrationWindow2[integrationIndex] = slope2;
        if (integrationSums[2] / 2 > maxLevel) {
            integrated2 = maxLevel;
        } else {
            integrated2 = (int) Math.floor(integrationSums[2] / 2);
        }
        integrationSums[3] = integrationSums[3] - integrationWindow3[integrationIndex];
        integrationSums[3] = integrationSums[3] + slope3;
        integrationWindow3[integrationIndex] = slope3;
        if (integrationSums[3] / 2 > maxLevel) {
            integrated3 = maxLevel;
        } else {
            integrated3 = (int) Math.floor(integrationSums[3] / 2);
        }

        // peak picking on the integrated signal
        for (int n = 0; n < detectedPeak.length; n++) {
            detectedPeak[n] = 0;
        }
        // Peak-picker state is zeroed on the first call together with reset().
        if (callCount == 1) {
            for (int n = 0; n < 4; n++) {
                peakCandidate[n] = 0;
                peakHoldCounter[n] = 0;
            }
        }
        // A running counter grows by one per call, so it measures calls since the candidate last
        // rose.
        if (peakHoldCounter[0] > 0) {
            peakHoldCounter[0]++;
        }
        // A rising value above the held candidate replaces it and restarts the counter at 1, but
        // only once the candidate exceeds 2, so tiny bumps never start a countdown; for example a
        // rise to 300 at call t is released at call t + 48 unless a higher value arrives first.
        if (integrated0 > previousIntegrated[0] && integrated0 > peakCandidate[0]) {
            peakCandidate[0] = integrated0;
            if (peakCandidate[0] > 2) {
                peakHoldCounter[0] = 1;
            }
        } else if (peakHoldCounter[0] > decayLimit) {
            // Reached on the first call whose counter passed 48 with no new maximum; the candidate
            // is released as this call's peak and the picker starts over from 0.
            detectedPeak[0] = peakCandidate[0];
            peakCandidate[0] = 0;
            peakHoldCounter[0] = 0;
        }
        // Stored after the comparison so the next call compares against this call's value.
        previousIntegrated[0] = integrated0;
        if (peakHoldCounter[1] > 0) {
            peakHoldCounter[1]++;
        }
        if (integrated1 > previousIntegrated[1] && integrated1 > peakCandidate[1]) {
            peakCandidate[1] = integrated1;
            if (peakCandidate[1] > 2) {
                peakHoldCounter[1] = 1;
            }
        } else if (peakHoldCounter[1] > decayLimit) {
            detectedPeak[1] = peakCandidate[1];
            peakCandidate[1] = 0;
            peakHoldCounter[1] = 0;
        }
        previousIntegrated[1] = integrated1;
        if (peakHoldCounter[2] > 0) {
            peakHoldCounter[2]++;
        }
        if (integrated2 > previousIntegrated[2] && integrated2 > peakCandidate[2]) {
            peakCandidate[2] = integrated2;
            if (peakCandidate[2] > 2) {
                peakHoldCounter[2] = 1;
            }
        } else if (peakHoldCounter[2] > decayLimit) {
            detectedPeak[2] = peakCandidate[2];
            peakCandidate[2] = 0;
            peakHoldCounter[2] = 0;
        }
        previousIntegrated[2] = integrated2;
        if (peakHoldCounter[3] > 0) {
            peakHoldCounter[3]++;
        }
        if (integrated3 > previousIntegrated[3] && integrated3 > peakCandidate[3]) {
            peakCandidate[3] = integrated3;
            if (peakCandidate[3] > 2) {
                peakHoldCounter[3] = 1;
            }
        } else if (peakHoldCounter[3] > decayLimit) {
            detectedPeak[3] = peakCandidate[3];
            peakCandidate[3] = 0;
            peakHoldCounter[3] = 0;
        }
        previousIntegrated[3] = integrated3;

        // validate each peak by the shape of the recent derivative
        for (int ch = 0; ch < 4; ch++) {
            // peakLevel takes the released peak, or 0 when none was released, and is capped at
            // maxLevel.
            peakLevel[ch] = detectedPeak[ch];
            if (peakLevel[ch] > maxLevel) {
                peakLevel[ch] = maxLevel;
            }
            scanMax = 0;
            scanMin = 0;
            scanMaxIndex = 0;
            scanMinIndex = 0;
            scanSpan = 0;
            scanValue = 0;
            // The scan starts at the oldest ring entry and covers 80 entries, those written 165
            // down to 86 calls before this one.
            scanIndex = derivativeIndex;
            if (ch == 0) {
                for (int n = 0; n < 80; n++) {
                    scanValue = derivative0[scanIndex];
                    if (scanValue > scanMax) {
                        scanMax = scanValue;
                        scanMaxIndex = n;
                    } else if (scanValue < scanMin) {
                        scanMin = scanValue;
                        scanMinIndex = n;
                    }
                    scanIndex++;
                    if (scanIndex == derivativeLength) {
                        scanIndex = 0;
                    }
                }
            }
            if (ch == 1) {
                for (int n = 0; n < 80; n++) {
                    scanValue = derivative1[scanIndex];
                    if (scanValue > scanMax) {
                        scanMax = scanValue;
                        scanMaxIndex = n;
                    } else if (scanValue < scanMin) {
                        scanMin = scanValue;
                        scanMinIndex = n;
                    }
                    scanIndex++;
                    if (scanIndex == derivativeLength) {
                        scanIndex = 0;
                    }
                }
            }
            if (ch == 2) {
                for (int n = 0; n < 80; n++) {
                    scanValue = derivative2[scanIndex];
                    if (scanValue > scanMax) {
                        scanMax = scanValue;
                        scanMaxIndex = n;
                    } else if (scanValue < scanMin) {
                        scanMin = scanValue;
                        scanMinIndex = n;
                    }
                    scanIndex++;
                    if (scanIndex == derivativeLength) {
                        scanIndex = 0;
                    }
                }
            }
            if (ch == 3) {
                for (int n = 0; n < 80; n++) {
                    scanValue = derivative3[scanIndex];
                    if (scanValue > scanMax) {
                        scanMax = scanValue;
                        scanMaxIndex = n;
                    } else if (scanValue < scanMin) {
                        scanMin = scanValue;
                        scanMinIndex = n;
                    }
                    scanIndex++;
                    if (scanIndex == derivativeLength) {
                        scanIndex = 0;
                    }
                }
            }
            // scanMin becomes the magnitude of the most negative value; both extremes start at 0,
            // so a channel with no sign change keeps one of them at 0.
            scanMin = -scanMin;
            // A peak is valid only if each extreme exceeds one eighth of the other and they lie
            // fewer than 75 entries apart; max 800 and min -120 pass since 120 > 100, while min
            // -90 fails, and an all-zero window fails because 0 > 0 is false.
            if (scanMax > scanMin / 8 && scanMin > scanMax / 8 && Math.abs(scanMaxIndex - scanMinIndex) < maxPeakTroughDistance) {
                channelValid[ch] = true;
            } else {
                channelValid[ch] = false;
            }
            // Only valid peaks after the first 500 calls raise the period maximum, so start-up
            // transients stay out of the threshold.
            if (periodMaxPeak[ch] < peakLevel[ch] && callCount > sampleRate && channelValid[ch]) {
                periodMaxPeak[ch] = peakLevel[ch];
            }
        }
        // On call 1 this replaces the defaultLevel set by reset() with 17, so the first adaptation
        // is driven by the peaks actually seen.
        if (callCount == startOffset + 1) {
            for (int ch = 0; ch < 4; ch++) {
                periodMaxPeak[ch] = 17;
            }
        }

        // threshold adaptation every two seconds
        if (callCount % (sampleRate * 2) == 0) {
            if (callCount >= sampleRate + startOffset) {
                // On calls 1000 and 2000 the threshold is simply the period maximum.
                if (callCount <= sampleRate * 3 + sampleRate + startOffset) {
                    for (int ch = 0; ch < 4; ch++) {
                        previousThreshold[ch] = periodMaxPeak[ch];
                        threshold[ch] = periodMaxPeak[ch];
                    }
                } else {
                    // Later the threshold moves toward the period maximum: from 1200, a maximum of
                    // 500 gives 500 * 5 / 3 = 833, 900 gives (900 + 1200) / 2 = 1050, 4000 doubles
                    // it to 2400, and 1500 gives (1500 + 2400) / 3 = 1300.
                    for (int ch = 0; ch < 4; ch++) {
                        previousThreshold[ch] = threshold[ch];
                        if (periodMaxPeak[ch] < threshold[ch]) {
                            if (periodMaxPeak[ch] * 2 < threshold[ch]) {
                                threshold[ch] = periodMaxPeak[ch] * 5 / 3;
                            } else {
                                threshold[ch] = (periodMaxPeak[ch] + threshold[ch]) / 2;
                            }
                        } else if (periodMaxPeak[ch] > threshold[ch] * 3) {
                            threshold[ch] *= 2;
                        } else {
                            threshold[ch] = (periodMaxPeak[ch] + threshold[ch] * 2) / 3;
                        }
                    }
                }
                // Long gaps without beats override the blend, but only for channels that have had
                // a beat.
                for (int ch = 0; ch < 4; ch++) {
                    if (channelBeatCount[ch] > 0) {
                        // After more than 2000 calls without a beat, a period that saw a valid
                        // peak above 400 sets the threshold straight to that peak.
                        if (sinceLastBeat[ch] > sampleRate * 4 && periodMaxPeak[ch] > defaultLevel) {
                            threshold[ch] = periodMaxPeak[ch];
                        } else if (sinceLastBeat[ch] > sampleRate * 6 && periodMaxPeak[ch] > defaultLevel) {
                            threshold[ch] = periodMaxPeak[ch];
                            candidateLevel[ch] = 0;
                            candidateTime[ch] = 0;
                            if (ch == 0) {
                                for (int n = 0; n < peakHistoryLength; n++) {
                                    peakHistory0[n] = 0;
                                    sortedPeaks0[n] = 0;
                                    derivative0[n] = 0;
                                }
                            }
                            if (ch == 1) {
                                for (int n = 0; n < peakHistoryLength; n++) {
                                    peakHistory1[n] = 0;
                                    sortedPeaks1[n] = 0;
                                    derivative1[n] = 0;
                                }
                            }
                            if (ch == 2) {
                                for (int n = 0; n < peakHistoryLength; n++) {
                                    peakHistory2[n] = 0;
                                    sortedPeaks2[n] = 0;
                                    derivative2[n] = 0;
                                }
                            }
                            if (ch == 3) {
                                for (int n = 0; n < peakHistoryLength; n++) {
                                    peakHistory3[n] = 0;
                                    sortedPeaks3[n] = 0;
                                    derivative3[n] = 0;
                                }
                            }
                            refractoryCounter[ch] = 0;
                            searching[ch] = true;
                            sinceLastBeat[ch] = 0;
                            peakLevel[ch] = defaultLevel;
                            previousThreshold[ch] = defaultLevel;
                            threshold[ch] = defaultLevel;
                            periodMaxPeak[ch] = defaultLevel;
                            channelBeatCount[ch] = 0;
                            derivativeIndex = 0;
                            beatDetected[ch] = 0;
                        } else if (sinceLastBeat[ch] > sampleRate * 10) {
                            // Reached when the gap exceeds 5000 calls and the period maximum is at
                            // most 400, since a larger maximum takes the first branch; the channel
                            // restarts from defaultLevel with no beats, candidates or peak
                            // history, and the first 15 entries of its derivative ring are zeroed.
                            threshold[ch] = periodMaxPeak[ch];
                            candidateLevel[ch] = 0;
                            candidateTime[ch] = 0;
                            if (ch == 0) {
                                for (int n = 0; n < peakHistoryLength; n++) {
                                    peakHistory0[n] = 0;
                                    sortedPeaks0[n] = 0;
                                    derivative0[n] = 0;
                                }
                            }
                            if (ch == 1) {
                                for (int n = 0; n < peakHistoryLength; n++) {
                                    peakHistory1[n] = 0;
                                    sortedPeaks1[n] = 0;
                                    derivative1[n] = 0;
                                }
                            }
                            if (ch == 2) {
                                for (int n = 0; n < peakHistoryLength; n++) {
                                    peakHistory2[n] = 0;
                                    sortedPeaks2[n] = 0;
                                    derivative2[n] = 0;
                                }
                            }
                            if (ch == 3) {
                                for (int n = 0; n < peakHistoryLength; n++) {
                                    peakHistory3[n] = 0;
                                    sortedPeaks3[n] = 0;
                                    derivative3[n] = 0;
                                }
                            }
                            refractoryCounter[ch] = 0;
                            searching[ch] = true;
                            sinceLastBeat[ch] = 0;
                            peakLevel[ch] = defaultLevel;
                            previousThreshold[ch] = defaultLevel;
                            threshold[ch] = defaultLevel;
                            periodMaxPeak[ch] = defaultLevel;
                            channelBeatCount[ch] = 0;
                            // derivativeIndex is shared, so this restart also moves the derivative
                            // write position for the other three channels.
                            derivativeIndex = 0;
                            beatDetected[ch] = 0;
                        }
                    }
                    // Every period starts again from 400; the threshold never drops below 400, and
                    // after more than 1000 calls without a beat it is also capped at 6000.
                    periodMaxPeak[ch] = defaultLevel;
                    if (threshold[ch] < defaultLevel) {
                        threshold[ch] = defaultLevel;
                    }
                    if (sinceLastBeat[ch] > sampleRate * 2) {
                        if (threshold[ch] > maxLevel) {
                            threshold[ch] = maxLevel;
                        }
                    }
                }
                // The peak histories are copied first because sortAscending sorts the array it is
                // given in place.
                for (int n = 0; n < peakHistorySize; n++) {
                    sortedPeaks0[n] = peakHistory0[n];
                    sortedPeaks1[n] = peakHistory1[n];
                    sortedPeaks2[n] = peakHistory2[n];
                    sortedPeaks3[n] = peakHistory3[n];
                }
                sortedPeaks0 = sortAscending(sortedPeaks0);
                sortedPeaks1 = sortAscending(sortedPeaks1);
                sortedPeaks2 = sortAscending(sortedPeaks2);
                sortedPeaks3 = sortAscending(sortedPeaks3);
                // Index 15 - 3 = 12 of the ascending copy is the third-largest of the last 15
                // non-beat peaks, or 0 if fewer than three have been stored.
                peakReference0 = sortedPeaks0[peakHistorySize - 2 - 1];
                levelSnapshot0 = threshold[0];
                peakReference1 = sortedPeaks1[peakHistorySize - 2 - 1];
                levelSnapshot1 = threshold[1];
                peakReference2 = sortedPeaks2[peakHistorySize - 2 - 1];
                levelSnapshot2 = threshold[2];
                peakReference3 = sortedPeaks3[peakHistorySize - 2 - 1];
                levelSnapshot3 = threshold[3];
                // The percent is about 175 times peak over threshold, clamped to 40..70: with
                // threshold 2000 the divisor is 80, so a peak of 600 gives 4200 / 80 = 52 and 1200
                // gives 105, cut to 70; the threshold was floored at 400 just above, so the
                // divisor is at least 16.
                thresholdPercent[0] = peakReference0 * 7 / maxOf(levelSnapshot0 / 25, 1);
                thresholdPercent[0] = maxOf(minOf(70, thresholdPercent[0]), 40);
                thresholdPercent[1] = peakReference1 * 7 / maxOf(levelSnapshot1 / 25, 1);
                thresholdPercent[1] = maxOf(minOf(70, thresholdPercent[1]), 40);
                thresholdPercent[2] = peakReference2 * 7 / maxOf(levelSnapshot2 / 25, 1);
                thresholdPercent[2] = maxOf(minOf(70, thresholdPercent[2]), 40);
                thresholdPercent[3] = peakReference3 * 7 / maxOf(levelSnapshot3 / 25, 1);
                thresholdPercent[3] = maxOf(minOf(70, thresholdPercent[3]), 40);
            }
        }

        // beat decision per channel
        if (callCount >= sampleRate * 2 + startOffset) {
            for (int ch = 0; ch < 4; ch++) {
                // sinceLastBeat only counts once a channel has had a beat, so the first beat never
                // produces a rate.
                if (channelBeatCount[ch] > 0) {
                    sinceLastBeat[ch]++;
                }
                // The refractory branch below keeps searching true and counts down, so peaks
                // during those 95 calls are ignored.
                if (refractoryCounter[ch] <= 0) {
                    if (searching[ch]) {
                        thresholdBoost = 0;
                        thresholdValue = 0;
                        boostRaw = 0;
                        // Within 250 calls of the previous beat, and once at least two beats
                        // exist, the bar is raised: at 150 calls and threshold 2000 the raw boost
                        // is (100 * 10 / 500) * 200 = 400, under the cap of 2000 / 3 = 666.
                        if (sinceLastBeat[ch] < sampleRate / 2 && channelBeatCount[ch] > 1) {
                            boostRaw = sampleRate / 2 - sinceLastBeat[ch];
                            boostRaw = boostRaw * 10 / sampleRate;
                            boostRaw *= threshold[ch] / 10;
                            thresholdBoost = (int) Math.floor(boostRaw);
                            if (thresholdBoost < 0) {
                                thresholdBoost = 0;
                            } else if (thresholdBoost > threshold[ch] / 3) {
                                thresholdBoost = threshold[ch] / 3;
                            }
                        }
                        // With threshold 2000 and 40 percent the bar is 200 * 40 / 10 = 800 plus
                        // the boost, then clamped to 600..1000, so a boost of 400 lifts it only to
                        // 1000.
                        thresholdValue = threshold[ch] / 10;
                        thresholdValue = thresholdValue * thresholdPercent[ch] / 10 + thresholdBoost;
                        if (thresholdValue < threshold[ch] / 10 * 3) {
                            thresholdValue = threshold[ch] / 10 * 3;
                        } else if (thresholdValue > threshold[ch] / 10 * 5) {
                            thresholdValue = threshold[ch] / 10 * 5;
                        }
                        // A valid peak over the bar ends the search and is counted as a beat
                        // further down on this same call.
                        if (peakLevel[ch] > thresholdValue && channelValid[ch]) {
                            searching[ch] = false;
                        } else if (peakLevel[ch] > threshold[ch] / 4 + thresholdBoost && peakLevel[ch] > defaultLevel / 2 && channelValid[ch]) {
                            // A valid peak above a quarter of the threshold plus the boost, and
                            // above 200, is kept as a candidate if it beats the one already held.
                            if (candidateLevel[ch] < peakLevel[ch]) {
                                candidateLevel[ch] = peakLevel[ch];
                                candidateTime[ch] = sinceLastBeat[ch];
                            }
                        }
                        // Only peaks not accepted as beats enter the history, so thresholdPercent
                        // rises when large non-beat peaks are common relative to the threshold.
                        if (ch == 0 && peakLevel[ch] > 0 && searching[ch]) {
                            for (int n = 0; n < minOf(peakHistorySize, peakHistoryLength) - 1; n++) {
                                peakHistory0[n] = peakHistory0[n + 1];
                            }
                            peakHistory0[peakHistorySize - 1] = peakLevel[ch];
                        }
                        if (ch == 1 && peakLevel[ch] > 0 && searching[ch]) {
                            for (int n = 0; n < minOf(peakHistorySize, peakHistoryLength) - 1; n++) {
                                peakHistory1[n] = peakHistory1[n + 1];
                            }
                            peakHistory1[peakHistorySize - 1] = peakLevel[ch];
                        }
                        if (ch == 2 && peakLevel[ch] > 0 && searching[ch]) {
                            for (int n = 0; n < minOf(peakHistorySize, peakHistoryLength) - 1; n++) {
                                peakHistory2[n] = peakHistory2[n + 1];
                            }
                            peakHistory2[peakHistorySize - 1] = peakLevel[ch];
                        }
                        if (ch == 3 && peakLevel[ch] > 0 && searching[ch]) {
                            for (int n = 0; n < minOf(peakHistorySize, peakHistoryLength) - 1; n++) {
                                peakHistory3[n] = peakHistory3[n + 1];
                            }
                            peakHistory3[peakHistorySize - 1] = peakLevel[ch];
                        }
                        // search back for a missed beat when the gap is too long for the current rate
                        if (callCount > sampleRate * 10) {
                            if (channelBpm[ch] > 30 && channelBpm[ch] < 200) {
                                // The gap must exceed both 15000 / bpm / 5 * 8 and 500 calls: at
                                // 40 per minute the first bound is 375 / 5 * 8 = 600, while above
                                // about 48 per minute the 500-call bound is the larger.
                                if (sinceLastBeat[ch] > 15000 / channelBpm[ch] / 5 * 8 && sinceLastBeat[ch] > sampleRate && candidateLevel[ch] > 0) {
                                    // The held candidate is not counted as a beat; the gap is
                                    // measured from it instead, and the refractory time is set to
                                    // end 95 calls after it.
                                    sinceLastBeat[ch] -= candidateTime[ch];
                                    refractoryCounter[ch] = maxOf(sampleRate / 5 - 5 - sinceLastBeat[ch], 0);
                                    candidateTime[ch] = 0;
                                    candidateLevel[ch] = 0;
                                }
                            }
                        }
                    }
                    if (!searching[ch]) {
                        // With two or more beats the rate is 30000 / sinceLastBeat, so a gap of
                        // 400 calls gives 75; the refractory period keeps that gap at 96 or more.
                        if (peakLevel[ch] > 0 && channelValid[ch]) {
                            beatDetected[ch] = 1;
                            channelBeatCount[ch]++;
                            refractoryCounter[ch] = refractoryPeriod;
                            if (channelBeatCount[ch] > 1) {
                                channelBpm[ch] = sampleRate * 60 / sinceLastBeat[ch];
                            }
                            sinceLastBeat[ch] = 0;
                        }
                        // The search resumes after every decision, whether or not a beat was
                        // counted.
                        searching[ch] = true;
                    }
                } else {
                    // While refractory, any peak is ignored and the count falls by one per call.
                    searching[ch] = true;
                    refractoryCounter[ch]--;
                }
            }
        }

        // rawIndex advances before the write, so it always points at the newest raw sample.
        rawIndex++;
        if (rawIndex >= rawLength) {
            rawIndex = 0;
        }
        rawRing0[rawIndex] = samples[0][0];
        rawRing1[rawIndex] = samples[1][0];
        rawRing2[rawIndex] = samples[2][0];
        rawRing3[rawIndex] = samples[3][0];

        // refine the beat position on the raw signal
        if (beatDetected[0] == 1) {
            Log.i("blb", "start index 0");
            channelPending[0] = 1;
            // Unrolls the ring oldest first: the slot at rawIndex lands at 2099 and the slot after
            // it at 0; until 2100 samples have arrived the oldest entries are still zero, but the
            // search reads no further back than 175 samples.
            for (int n = 0; n < rawLength; n++) {
                if (n <= rawIndex) {
                    orderedRaw0[rawLength - rawIndex - 1 + n] = rawRing0[n];
                } else {
                    orderedRaw0[n - rawIndex - 1] = rawRing0[n];
                }
            }
            // Position 2010, 89 samples before the newest, is the fallback when no sample in the
            // window qualifies.
            defaultPosition = rawLength - searchOffset;
            extremeValue = 0;
            extremePosition = 0;
            int sum = 0;
            // The mean is taken over positions 1924 to 2093, 170 samples that reach 45 beyond the
            // peak window on each side.
            for (int n = rawLength - searchOffset - searchRadius - searchOffset / 2 - 1; n < rawLength - searchOffset + searchRadius + searchOffset / 2 - 1; n++) {
                sum += orderedRaw0[n];
            }
            windowMean = sum / (rawLength - searchOffset + searchRadius + searchOffset / 2 - 1 - (rawLength - searchOffset - searchRadius - searchOffset / 2 - 1));
            // Maximum and minimum are sought over positions 1969 to 2048; each starts from
            // position 1970, which lies inside that range.
            maxPosition = rawLength - searchOffset - searchRadius;
            for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                if (orderedRaw0[n] > orderedRaw0[maxPosition]) {
                    maxPosition = n;
                }
            }
            minPosition = rawLength - searchOffset - searchRadius;
            for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                if (orderedRaw0[n] < orderedRaw0[minPosition]) {
                    minPosition = n;
                }
            }
            troughSearch = false;
            maxValue = orderedRaw0[maxPosition];
            minValue = orderedRaw0[minPosition];
            // The deflection counts as a peak when the maximum lies at least as far above the mean
            // as the minimum lies below it, or is over 25 above and more than two thirds of that
            // depth; mean 1000, max 1100, min 850 gives a trough, since 100 is not above 150 * 2 /
            // 3, while max 1110 gives a peak.
            if (maxValue + minValue >= windowMean * 2) {
                troughSearch = false;
            } else if (maxValue - windowMean > 25 && maxValue - windowMean > (windowMean - minValue) * 2 / 3) {
                troughSearch = false;
            } else {
                troughSearch = true;
            }
            if (!troughSearch) {
                extremeValue = orderedRaw0[defaultPosition];
                extremePosition = defaultPosition;
                // The k loop adds 2x[n] - x[n+k] - x[n-k] for k = 1..5, so localPeak is 1 only
                // when the sample exceeds the mean of its ten neighbours; positions 1964 to 2053
                // are read.
                for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                    localPeak = 0;
                    for (int k = 1; k <= 5; k++) {
                        localPeak = localPeak + orderedRaw0[n] * 2 - orderedRaw0[n + k] - orderedRaw0[n - k];
                    }
                    if (localPeak > 0) {
                        localPeak = 1;
                    } else {
                        localPeak = 0;
                    }
                    if (extremeValue < orderedRaw0[n] && localPeak == 1) {
                        extremeValue = orderedRaw0[n];
                        extremePosition = n;
                    }
                }
            } else {
                // For a trough the lowest sample that is not above its neighbours' mean wins,
                // starting from the value at 2010.
                extremeValue = orderedRaw0[defaultPosition];
                extremePosition = defaultPosition;
                for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                    localPeak = 0;
                    for (int k = 1; k <= 5; k++) {
                        localPeak = localPeak + orderedRaw0[n] * 2 - orderedRaw0[n + k] - orderedRaw0[n - k];
                    }
                    if (localPeak > 0) {
                        localPeak = 1;
                    } else {
                        localPeak = 0;
                    }
                    if (extremeValue > orderedRaw0[n] && localPeak == 0) {
                        extremeValue = orderedRaw0[n];
                        extremePosition = n;
                    }
                }
            }
            // Position 2099 is sample callCount - 1 counting from 0, so position 2010 on call 5000
            // becomes 2010 + 5000 - 2100 = 4910.
            channelBeatTime[0] = extremePosition + callCount - 2100;
        }
        // Channel 1 is refined exactly as channel 0, using its own arrays.
        if (beatDetected[1] == 1) {
            Log.i("blb", "start index 1");
            channelPending[1] = 1;
            for (int n = 0; n < rawLength; n++) {
                if (n <= rawIndex) {
                    orderedRaw1[rawLength - rawIndex - 1 + n] = rawRing1[n];
                } else {
                    orderedRaw1[n - rawIndex - 1] = rawRing1[n];
                }
            }
            defaultPosition = rawLength - searchOffset;
            extremeValue = 0;
            extremePosition = 0;
            int sum = 0;
            for (int n = rawLength - searchOffset - searchRadius - searchOffset / 2 - 1; n < rawLength - searchOffset + searchRadius + searchOffset / 2 - 1; n++) {
                sum += orderedRaw1[n];
            }
            windowMean = sum / (rawLength - searchOffset + searchRadius + searchOffset / 2 - 1 - (rawLength - searchOffset - searchRadius - searchOffset / 2 - 1));
            maxPosition = rawLength - searchOffset - searchRadius;
            for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                if (orderedRaw1[n] > orderedRaw1[maxPosition]) {
                    maxPosition = n;
                }
            }
            minPosition = rawLength - searchOffset - searchRadius;
            for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                if (orderedRaw1[n] < orderedRaw1[minPosition]) {
                    minPosition = n;
                }
            }
            troughSearch = false;
            maxValue = orderedRaw1[maxPosition];
            minValue = orderedRaw1[minPosition];
            if (maxValue + minValue >= windowMean * 2) {
                troughSearch = false;
            } else if (maxValue - windowMean > 25 && maxValue - windowMean > (windowMean - minValue) * 2 / 3) {
                troughSearch = false;
            } else {
                troughSearch = true;
            }
            if (!troughSearch) {
                extremeValue = orderedRaw1[defaultPosition];
                extremePosition = defaultPosition;
                for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                    localPeak = 0;
                    for (int k = 1; k <= 5; k++) {
                        localPeak = localPeak + orderedRaw1[n] * 2 - orderedRaw1[n + k] - orderedRaw1[n - k];
                    }
                    if (localPeak > 0) {
                        localPeak = 1;
                    } else {
                        localPeak = 0;
                    }
                    if (extremeValue < orderedRaw1[n] && localPeak == 1) {
                        extremeValue = orderedRaw1[n];
                        extremePosition = n;
                    }
                }
            } else {
                extremeValue = orderedRaw1[defaultPosition];
                extremePosition = defaultPosition;
                for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                    localPeak = 0;
                    for (int k = 1; k <= 5; k++) {
                        localPeak = localPeak + orderedRaw1[n] * 2 - orderedRaw1[n + k] - orderedRaw1[n - k];
                    }
                    if (localPeak > 0) {
                        localPeak = 1;
                    } else {
                        localPeak = 0;
                    }
                    if (extremeValue > orderedRaw1[n] && localPeak == 0) {
                        extremeValue = orderedRaw1[n];
                        extremePosition = n;
                    }
                }
            }
            channelBeatTime[1] = extremePosition + callCount - 2100;
        }
        // Channel 2 is refined exactly as channel 0, using its own arrays.
        if (beatDetected[2] == 1) {
            Log.i("blb", "start index 2");
            channelPending[2] = 1;
            for (int n = 0; n < rawLength; n++) {
                if (n <= rawIndex) {
                    orderedRaw2[rawLength - rawIndex - 1 + n] = rawRing2[n];
                } else {
                    orderedRaw2[n - rawIndex - 1] = rawRing2[n];
                }
            }
            defaultPosition = rawLength - searchOffset;
            extremeValue = 0;
            extremePosition = 0;
            int sum = 0;
            for (int n = rawLength - searchOffset - searchRadius - searchOffset / 2 - 1; n < rawLength - searchOffset + searchRadius + searchOffset / 2 - 1; n++) {
                sum += orderedRaw2[n];
            }
            windowMean = sum / (rawLength - searchOffset + searchRadius + searchOffset / 2 - 1 - (rawLength - searchOffset - searchRadius - searchOffset / 2 - 1));
            maxPosition = rawLength - searchOffset - searchRadius;
            for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                if (orderedRaw2[n] > orderedRaw2[maxPosition]) {
                    maxPosition = n;
                }
            }
            minPosition = rawLength - searchOffset - searchRadius;
            for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                if (orderedRaw2[n] < orderedRaw2[minPosition]) {
                    minPosition = n;
                }
            }
            troughSearch = false;
            maxValue = orderedRaw2[maxPosition];
            minValue = orderedRaw2[minPosition];
            if (maxValue + minValue >= windowMean * 2) {
                troughSearch = false;
            } else if (maxValue - windowMean > 25 && maxValue - windowMean > (windowMean - minValue) * 2 / 3) {
                troughSearch = false;
            } else {
                troughSearch = true;
            }
            if (!troughSearch) {
                extremeValue = orderedRaw2[defaultPosition];
                extremePosition = defaultPosition;
                for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                    localPeak = 0;
                    for (int k = 1; k <= 5; k++) {
                        localPeak = localPeak + orderedRaw2[n] * 2 - orderedRaw2[n + k] - orderedRaw2[n - k];
                    }
                    if (localPeak > 0) {
                        localPeak = 1;
                    } else {
                        localPeak = 0;
                    }
                    if (extremeValue < orderedRaw2[n] && localPeak == 1) {
                        extremeValue = orderedRaw2[n];
                        extremePosition = n;
                    }
                }
            } else {
                extremeValue = orderedRaw2[defaultPosition];
                extremePosition = defaultPosition;
                for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                    localPeak = 0;
                    for (int k = 1; k <= 5; k++) {
                        localPeak = localPeak + orderedRaw2[n] * 2 - orderedRaw2[n + k] - orderedRaw2[n - k];
                    }
                    if (localPeak > 0) {
                        localPeak = 1;
                    } else {
                        localPeak = 0;
                    }
                    if (extremeValue > orderedRaw2[n] && localPeak == 0) {
                        extremeValue = orderedRaw2[n];
                        extremePosition = n;
                    }
                }
            }
            channelBeatTime[2] = extremePosition + callCount - 2100;
        }
        // Channel 3 is refined exactly as channel 0, using its own arrays.
        if (beatDetected[3] == 1) {
            Log.i("blb", "start index 3");
            channelPending[3] = 1;
            for (int n = 0; n < rawLength; n++) {
                if (n <= rawIndex) {
                    orderedRaw3[rawLength - rawIndex - 1 + n] = rawRing3[n];
                } else {
                    orderedRaw3[n - rawIndex - 1] = rawRing3[n];
                }
            }
            defaultPosition = rawLength - searchOffset;
            extremeValue = 0;
            extremePosition = 0;
            int sum = 0;
            for (int n = rawLength - searchOffset - searchRadius - searchOffset / 2 - 1; n < rawLength - searchOffset + searchRadius + searchOffset / 2 - 1; n++) {
                sum += orderedRaw3[n];
            }
            windowMean = sum / (rawLength - searchOffset + searchRadius + searchOffset / 2 - 1 - (rawLength - searchOffset - searchRadius - searchOffset / 2 - 1));
            maxPosition = rawLength - searchOffset - searchRadius;
            for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                if (orderedRaw3[n] > orderedRaw3[maxPosition]) {
                    maxPosition = n;
                }
            }
            minPosition = rawLength - searchOffset - searchRadius;
            for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                if (orderedRaw3[n] < orderedRaw3[minPosition]) {
                    minPosition = n;
                }
            }
            troughSearch = false;
            maxValue = orderedRaw3[maxPosition];
            minValue = orderedRaw3[minPosition];
            if (maxValue + minValue >= windowMean * 2) {
                troughSearch = false;
            } else if (maxValue - windowMean > 25 && maxValue - windowMean > (windowMean - minValue) * 2 / 3) {
                troughSearch = false;
            } else {
                troughSearch = true;
            }
            if (!troughSearch) {
                extremeValue = orderedRaw3[defaultPosition];
                extremePosition = defaultPosition;
                for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                    localPeak = 0;
                    for (int k = 1; k <= 5; k++) {
                        localPeak = localPeak + orderedRaw3[n] * 2 - orderedRaw3[n + k] - orderedRaw3[n - k];
                    }
                    if (localPeak > 0) {
                        localPeak = 1;
                    } else {
                        localPeak = 0;
                    }
                    if (extremeValue < orderedRaw3[n] && localPeak == 1) {
                        extremeValue = orderedRaw3[n];
                        extremePosition = n;
                    }
                }
            } else {
                extremeValue = orderedRaw3[defaultPosition];
                extremePosition = defaultPosition;
                for (int n = rawLength - searchOffset - searchRadius - 1; n < rawLength - searchOffset + searchRadius - 1; n++) {
                    localPeak = 0;
                    for (int k = 1; k <= 5; k++) {
                        localPeak = localPeak + orderedRaw3[n] * 2 - orderedRaw3[n + k] - orderedRaw3[n - k];
                    }
                    if (localPeak > 0) {
                        localPeak = 1;
                    } else {
                        localPeak = 0;
                    }
                    if (extremeValue > orderedRaw3[n] && localPeak == 0) {
                        extremeValue = orderedRaw3[n];
                        extremePosition = n;
                    }
                }
            }
            channelBeatTime[3] = extremePosition + callCount - 2100;
        }

        // fuse the channel beat times into one beat
        pendingCount = 0;
        // Fusion runs on every call, since pending channel times persist until a beat is emitted
        // or they are dropped.
        fusedCount = 0;
        fusedSum = 0;
        for (int n = 0; n < pendingTimes.length; n++) {
            pendingTimes[n] = 0;
        }
        earliestTime = Integer.MAX_VALUE;
        latestTime = 0;
        earliestChannel = 0;
        latestChannel = 0;
        pendingSlot = 0;
        for (int ch = 0; ch < 4; ch++) {
            if (channelPending[ch] == 1) {
                // A pending time within 49 samples of the last emitted beat is taken as that beat
                // again and dropped; with lastBeatTime 4910, a time of 4940 is dropped.
                if (Math.abs(channelBeatTime[ch] - lastBeatTime) <= 49) {
                    channelPending[ch] = 0;
                } else {
                    pendingCount++;
                }
            }
        }
        earliestSlot = 0;
        latestSlot = 0;
        // Collects the remaining pending times and notes which channels hold the earliest and
        // latest.
        for (int ch = 0; ch < 4; ch++) {
            if (channelPending[ch] == 1) {
                pendingTimes[pendingSlot] = channelBeatTime[ch];
                if (ch == 2) {
                    slotOfChannel2 = pendingSlot;
                }
                if (channelBeatTime[ch] < earliestTime) {
                    earliestTime = channelBeatTime[ch];
                    earliestChannel = ch;
                    earliestSlot = pendingSlot;
                }
                if (channelBeatTime[ch] > latestTime) {
                    latestTime = channelBeatTime[ch];
                    latestChannel = ch;
                    latestSlot = pendingSlot;
                }
                pendingSlot++;
            }
        }
        // At least two channels must agree before a beat is fused; a lone channel's time waits for
        // another channel to report.
        if (pendingCount >= 2) {
            // If the times span more than 50 samples the earliest is dropped; at most one is
            // removed, so at least one channel remains and fusedCount is never 0 below.
            if (channelBeatTime[latestChannel] - channelBeatTime[earliestChannel] > 50) {
                channelPending[earliestChannel] = 0;
            }
            for (int ch = 0; ch < 4; ch++) {
                if (channelPending[ch] == 1) {
                    fusedCount++;
                    fusedSum += channelBeatTime[ch];
                }
            }
            // A beat is emitted only when the current sample is more than 125 past the averaged
            // time and that average lies more than 80 past the last beat; an average of 3000 waits
            // until sampleClock reaches 3126.
            if (sampleClock > fusedSum / fusedCount + 125 && fusedSum / fusedCount > lastBeatTime + 80) {
                // When channel 1 took part, its time is used as the beat time; otherwise the
                // average of the remaining channels is used.
                if (channelPending[1] == 1) {
                    beatTimeCount++;
                    peakTimeList.add(channelBeatTime[1]);
                    if (beatTimeCount > 1) {
                        Log.i("blb", "start index 4");
                        // Integer division runs before Math.floor: times 1000 and 1400 give 30000
                        // / 400 = 75, while a gap of 90 gives 333, which is over 310, so no rate
                        // is stored though the time is still kept; either branch stores the rate
                        // the same way.
                        if (beatCount == 0 && Math.floor(sampleRate * 60
                                / (peakTimeList.get(beatTimeCount - 1) - peakTimeList.get(beatTimeCount - 1 - 1))) <= 310.0) {
                            bpmList.add((int) Math.floor(sampleRate * 60
                                    / (peakTimeList.get(beatTimeCount - 1) - peakTimeList.get(beatTimeCount - 1 - 1))));
                            beatCount++;
                            resultReady = true;
                        } else if (beatCount > 0 && Math.floor(sampleRate * 60
                                / (peakTimeList.get(beatTimeCount - 1) - peakTimeList.get(beatTimeCount - 1 - 1))) <= 310.0) {
                            bpmList.add((int) Math.floor(sampleRate * 60
                                    / (peakTimeList.get(beatTimeCount - 1) - peakTimeList.get(beatTimeCount - 1 - 1))));
                            beatCount++;
                            resultReady = true;
                        }
                    }
                    // All pending times are cleared so they cannot join the next beat.
                    for (int ch = 0; ch < 4; ch++) {
                        channelPending[ch] = 0;
                    }
                    // lastBeatTime becomes the time just added, which the 49-sample and 80-sample
                    // tests compare against.
                    lastBeatTime = peakTimeList.get(beatTimeCount - 1);
                } else {
                    beatTimeCount++;
                    peakTimeList.add(fusedSum / fusedCount);
                    if (beatTimeCount > 1) {
                        Log.i("blb", "start index 5");
                        if (beatCount == 0 && Math.floor(sampleRate * 60
                                / (peakTimeList.get(beatTimeCount - 1) - peakTimeList.get(beatTimeCount - 1 - 1))) <= 310.0) {
                            bpmList.add((int) Math.floor(sampleRate * 60
                                    / (peakTimeList.get(beatTimeCount - 1) - peakTimeList.get(beatTimeCount - 1 - 1))));
                            beatCount++;
                            resultReady = true;
                        } else if (beatCount > 0 && Math.floor(sampleRate * 60
                                / (peakTimeList.get(beatTimeCount - 1) - peakTimeList.get(beatTimeCount - 1 - 1))) <= 310.0) {
                            bpmList.add((int) Math.floor(sampleRate * 60
                                    / (peakTimeList.get(beatTimeCount - 1) - peakTimeList.get(beatTimeCount - 1 - 1))));
                            beatCount++;
                            resultReady = true;
                        }
                    }
                    for (int ch = 0; ch < 4; ch++) {
                        channelPending[ch] = 0;
                    }
                    lastBeatTime = peakTimeList.get(beatTimeCount - 1);
                }
            }
        }
        // sampleClock starts at 0 on the first call and is incremented last, so during a call it
        // equals the current sample's zero-based index.
        sampleClock++;
        // A result is returned only on the call that stored a new rate; every other call returns
        // null.
        if (resultReady) {
            if (beatCount >= 1) {
                int[] result = {lastBeatTime, bpmList.get(beatCount - 1)};
                resultReady = false;
                return result;
            }
        }
        resultReady = false;
        return null;
    }

    /**
     * Bubble sort in place over the whole array; it returns the same array it was given.
     */
    private int[] sortAscending(int[] values) {
        for (int pass = 1; pass < values.length; pass++) {
            for (int n = 0; n < values.length - pass; n++) {
                if (values[n] > values[n + 1]) {
                    int swap = values[n];
                    values[n] = values[n + 1];
                    values[n + 1] = swap;
                }
            }
        }
        return values;
    }

    /**
     * Returns the larger of the two values.
     */
    private int maxOf(int value, int other) {
        return value <= other ? other : value;
    }

    /**
     * Returns the smaller of the two values.
     */
    private int minOf(int value, int other) {
        return value > other ? other : value;
    }
}
