/*
 * Applies a fixed IIR filter, which uses ten past inputs and ten past outputs, to 12-lead
 * interleaved samples, first forward and then backward, which cancels the filter's phase shift.
 * For each lead, the samples are copied out, run through the difference equation, reversed, run
 * again from fresh state, reversed back and stored as shorts in the caller's array.
 */
package com.symetia.ecg.axd.lib.playback.filter;

import android.util.Log;

/**
 * 此类用来 使用算法。 有向前和向后，来达到零相移的效果
 */
public class ZeroPhaseIirFilter {

	/**
	 * 数据是 交错的方式 ，eg:0导联，然后是1导联，然后是2导联...
	 */
	public short[] filter(short[] input) {
		Log.i("blb", "zhp filter in");
		// Integer division gives the samples per lead, so when the length is not a multiple of 12,
		// the trailing 1 to 11 values are left untouched. Both work buffers are reused for every
		// lead.
		int dataLength = input.length / 12;
		double[] inputData = new double[dataLength];
		double[] outputData = new double[dataLength];
		// b weights the current and ten previous inputs, and a weights the ten previous outputs.
		// a[0] is 1, so the final division leaves the value unchanged.
		final double[] b = new double[11];
		b[0] = 0.000255117218;
		b[1] = 0;
		b[2] = -0.001275586092;
		b[3] = 0;
		b[4] = 0.002551172184;
		b[5] = 0;
		b[6] = -0.002551172184;
		b[7] = 0;
		b[8] = 0.001275586092;
		b[9] = 0;
		b[10] = -0.000255117218;

		final double[] a = new double[b.length];
		a[0] = 1;
		a[1] = -8.587996466814;
		a[2] = 33.248111341613;
		a[3] = -76.436727269376;
		a[4] = 115.590125194878;
		a[5] = -120.16617550298;
		a[6] = 86.984401581015;
		a[7] = -43.295430838324;
		a[8] = 14.181788043946;
		a[9] = -2.760595197254;
		a[10] = 0.242499113296;

		// Each lead is filtered on its own, with state started at zero, so one lead's history
		// never leaks into the next lead's output.
		for (int j = 0; j < 12; j++) {//逐导经行处理
			// 以分离出来一个导联数据
			for (int i = 0; i < dataLength; i++) {
				// Lead j of frame i is at i*12 + j, so lead 3 of frame 2 is element 27.
				inputData[i] = input[i * 12 + j];
			}
			// 每个导联的滤波状态从零开始
			double input_n1 = 0;
			double input_n2 = 0;
			double input_n3 = 0;
			double input_n4 = 0;
			double input_n5 = 0;
			double input_n6 = 0;
			double input_n7 = 0;
			double input_n8 = 0;
			double input_n9 = 0;
			double input_n10 = 0;
			double output_n1 = 0;
			double output_n2 = 0;
			double output_n3 = 0;
			double output_n4 = 0;
			double output_n5 = 0;
			double output_n6 = 0;
			double output_n7 = 0;
			double output_n8 = 0;
			double output_n9 = 0;
			double output_n10 = 0;
			double output_now = 0;
			double iir_gain = 0;
			// 前向
			for (int i = 0; i < dataLength; i++) {
				// Direct-form difference equation: y[n] = (sum of b[k]*x[n-k] minus sum of
				// a[k]*y[n-k] for k=1..10) / a[0], where input_nK and output_nK hold x[n-K] and
				// y[n-K].
				iir_gain = b[0] * inputData[i] + b[1] * input_n1 + b[2]
						* input_n2 + b[3] * input_n3 + b[4] * input_n4 + b[5]
						* input_n5 + b[6] * input_n6 + b[7] * input_n7 + b[8]
						* input_n8 + b[9] * input_n9 + b[10] * input_n10;
				output_now = (iir_gain - a[1] * output_n1 - a[2] * output_n2
						- a[3] * output_n3 - a[4] * output_n4 - a[5] * output_n5
						- a[6] * output_n6 - a[7] * output_n7 - a[8] * output_n8
						- a[9] * output_n9 - a[10] * output_n10) / a[0];
				outputData[i] = output_now;
				// Delays are shifted oldest first, so each one takes its neighbour's value before
				// that neighbour is overwritten.
				output_n10 = output_n9;
				output_n9 = output_n8;
				output_n8 = output_n7;
				output_n7 = output_n6;
				output_n6 = output_n5;
				output_n5 = output_n4;
				output_n4 = output_n3;
				output_n3 = output_n2;
				output_n2 = output_n1;
				output_n1 = output_now;
				input_n10 = input_n9;
				input_n9 = input_n8;
				input_n8 = input_n7;
				input_n7 = input_n6;
				input_n6 = input_n5;
				input_n5 = input_n4;
				input_n4 = input_n3;
				input_n3 = input_n2;
				input_n2 = input_n1;
				input_n1 = inputData[i];
			}
			for (int n = 0; n < dataLength; n++) {
				// Feeds the forward output in reverse, so the second pass runs backward in time.
				inputData[n] = outputData[dataLength - 1 - n];
			}

			// The backward pass restarts from zero state; otherwise the forward pass's end values
			// would feed the start of the reversed signal.
			input_n1 = 0;
			input_n2 = 0;
			input_n3 = 0;
			input_n4 = 0;
			input_n5 = 0;
			input_n6 = 0;
			input_n7 = 0;
			input_n8 = 0;
			input_n9 = 0;
			input_n10 = 0;
			output_n1 = 0;
			output_n2 = 0;
			output_n3 = 0;
			output_n4 = 0;
			output_n5 = 0;
			output_n6 = 0;
			output_n7 = 0;
			output_n8 = 0;
			output_n9 = 0;
			output_n10 = 0;
			// 逆向
			for (int i = 0; i < dataLength; i++) {
				iir_gain = b[0] * inputData[i] + b[1] * input_n1 + b[2]
						* input_n2 + b[3] * input_n3 + b[4] * input_n4 + b[5]
						* input_n5 + b[6] * input_n6 + b[7] * input_n7 + b[8]
						* input_n8 + b[9] * input_n9 + b[10] * input_n10;
				output_now = (iir_gain - a[1] * output_n1 - a[2] * output_n2
						- a[3] * output_n3 - a[4] * output_n4 - a[5] * output_n5
						- a[6] * output_n6 - a[7] * output_n7 - a[8] * output_n8
						- a[9] * output_n9 - a[10] * output_n10) / a[0];
				output_n10 = output_n9;
				output_n9 = output_n8;
				output_n8 = output_n7;
				output_n7 = output_n6;
				output_n6 = output_n5;
				output_n5 = output_n4;
				output_n4 = output_n3;
				output_n3 = output_n2;
				output_n2 = output_n1;
				output_n1 = output_now;
				input_n10 = input_n9;
				input_n9 = input_n8;
				input_n8 = input_n7;
				input_n7 = input_n6;
				input_n6 = input_n5;
				input_n5 = input_n4;
				input_n4 = input_n3;
				input_n3 = input_n2;
				input_n2 = input_n1;
				input_n1 = inputData[i];
				// Writing in place is safe because inputData[i] was already pushed into input_n1
				// above and is not read again in this pass.
				inputData[i] = output_now;
			}
			// 反转一下
			double[] srcT = new double[dataLength];
			System.arraycopy(inputData, 0, srcT, 0, inputData.length);
			for (int n = 0; n < dataLength; n++) {
				// Reverses again so the result is back in forward time order; srcT is needed
				// because reversing within one array would read values it has already overwritten.
				inputData[n] = srcT[dataLength-1 - n];
			} 
			// 写回到输入数组
			for (int i = 0; i < dataLength; i++) {
				// The double to short cast truncates toward zero, and values outside the short
				// range wrap after the int step, so 40000.7 becomes -25536.
				input[i * 12 + j] = (short) inputData[i];
			}
			// 重新读回该导联数据
			for (int i = 0; i < dataLength; i++) {
				// Reloads the lead from the truncated shorts just stored.
				inputData[i] = input[i * 12 + j];
			}
		}
		// Returns the same array that was passed in, so the caller's input is modified.
		return input;
	}
	 
}
