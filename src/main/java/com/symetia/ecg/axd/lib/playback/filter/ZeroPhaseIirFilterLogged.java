/*
 * Runs the same forward-backward zero-phase scheme as ZeroPhaseIirFilter with its own coefficient
 * set, and logs each lead before and after filtering. For every lead of the 12-lead interleaved
 * input, the samples are copied out, logged, filtered forward, reversed, filtered again from zero
 * state, reversed back, written as shorts into the input array, reloaded and logged again. The
 * array passed in is modified and returned.
 */
package com.symetia.ecg.axd.lib.playback.filter;

import android.util.Log;

public class ZeroPhaseIirFilterLogged {

	/**
	 * 数据是 交错的方式 ，eg:0导联，然后是1导联，然后是2导联...
	 */
	public short[] filter(short[] input) {
		Log.i("blb", "zhp filter in");
		// Integer division: a 25-sample input gives 2 samples per lead and leaves the last value
		// unfiltered.
		int dataLength = input.length / 12;
		double[] inputData = new double[dataLength];
		double[] outputData = new double[dataLength];
		// 设置一些变量
		final double[] b = new double[11];
		// b holds the weights for the current and ten previous inputs, and a those for the ten
		// previous outputs. Since a[0] is 1, the final division does not change the value.
		b[0] = 0.004932731512;
		b[1] = 0;
		b[2] = -0.02466365756;
		b[3] = 0;
		b[4] = 0.04932731512;
		b[5] = 0;
		b[6] = -0.04932731512;
		b[7] = 0;
		b[8] = 0.02466365756;
		b[9] = 0;
		b[10] = -0.004932731512;

		final double[] a = new double[b.length];
		a[0] = 1;
		a[1] = -7.172347264629;
		a[2] = 23.197104156794;
		a[3] = -44.736758286256;
		a[4] = 57.182004686747;
		a[5] = -50.739515574428;
		a[6] = 31.679952261034;
		a[7] = -13.738723903486;
		a[8] = 3.959054526248;
		a[9] = -0.684596489705;
		a[10] = 0.053825887734;

		// Each lead gets fresh zero state, so values from one lead never enter the next lead's
		// output.
		for (int j = 0; j < 12; j++) {// 逐导经行处理
			// 以分离出来一个导联数据
			for (int i = 0; i < dataLength; i++) {
				// Frame i, lead j sits at i*12 + j, so lead 0 takes elements 0, 12, 24 and so on.
				inputData[i] = input[i * 12 + j];
			}
			// Logs up to the first 200 samples of the lead.
			Log.i("blb", "filter from string:"
					+ formatSamples(inputData, 0, Math.min(200, dataLength)));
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
				// Each step computes y[n] from x[n] to x[n-10] and from y[n-1] to y[n-10];
				// input_nK and output_nK hold the values K steps back.
				iir_gain = b[0] * inputData[i] + b[1] * input_n1 + b[2]
						* input_n2 + b[3] * input_n3 + b[4] * input_n4 + b[5]
						* input_n5 + b[6] * input_n6 + b[7] * input_n7 + b[8]
						* input_n8 + b[9] * input_n9 + b[10] * input_n10;
				output_now = (iir_gain - a[1] * output_n1 - a[2] * output_n2
						- a[3] * output_n3 - a[4] * output_n4 - a[5] * output_n5
						- a[6] * output_n6 - a[7] * output_n7 - a[8] * output_n8
						- a[9] * output_n9 - a[10] * output_n10) / a[0];
				outputData[i] = output_now;
				// Delays shift from the oldest slot toward the newest, so no value is lost before
				// it moves.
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
				// The backward pass consumes the forward output last sample first. Filtering the
				// reversed data and then reversing again is what cancels the phase shift.
				inputData[n] = outputData[dataLength - 1 - n];
			}

			// Clears the forward state; left in place, it would feed end-of-signal values into the
			// start of the reversed pass.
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
				// inputData[i] has already moved into input_n1, so overwriting it with the output
				// does not affect later steps.
				inputData[i] = output_now;
			}
			// 反转一下
			double[] srcT = new double[dataLength];
			// A separate copy is needed because reversing within one array would read values it
			// has already overwritten.
			System.arraycopy(inputData, 0, srcT, 0, inputData.length);
			for (int n = 0; n < dataLength; n++) {
				inputData[n] = srcT[dataLength - 1 - n];
			}
			// 写回到输入数组
			for (int i = 0; i < dataLength; i++) {
				// Narrowing cast: fractions are truncated toward zero and out-of-range values
				// wrap, so -3.9 becomes -3.
				input[i * 12 + j] = (short) inputData[i];
			}
			for (int i = 0; i < dataLength; i++) {
				// Reloads the stored values, so the second log shows the truncated shorts rather
				// than the doubles.
				inputData[i] = input[i * 12 + j];
			}
			Log.i("blb", "filter result string:"
					+ formatSamples(inputData, 0, Math.min(200, dataLength)));
		}
		return input;
	}

	/**
	 * Builds src[begin] through src[begin+length-1] as comma-separated text with a trailing comma;
	 * length 0 yields an empty string. Callers cap length at 200 and at the lead size, so the
	 * index stays in range.
	 */
	private String formatSamples(double[] src, int begin, int length) {
		String samples = "";
		for (int i = begin; i < begin + length; i++) {
			samples += src[i] + ",";
		}
		return samples;
	}

}
