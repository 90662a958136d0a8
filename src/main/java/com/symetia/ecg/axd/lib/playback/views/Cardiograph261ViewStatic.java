/*
 * Draws a static six-lead ECG strip: black background, minor and major grid, a ruler with
 * one-second ticks, the lead traces and translucent red marker bands. setData is the one entry
 * point that prepares it. It sizes the view from the recording width, scales and spaces the six
 * rows vertically, and converts the source points into line-segment buffers. It also sizes six
 * sibling views in the parent to cover one row each, wires them to open EnlargeActivity for that
 * lead, and requests a redraw. onDraw only reads the fields those steps leave behind, so nothing
 * is traced until setData has run on a view that already has layout params and a measured height.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.symetia.ecg.axd.lib.collect.bean.EffectivePointData;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.playback.userInterface.EnlargeActivity;

import heartrate.tools.Point2;

import java.util.ArrayList;
import java.util.List;

/**
 * ECG绘图类
 */
public class Cardiograph261ViewStatic extends View {
	// 基本参数
	private int smallColumns; // 小格个数
	private int largeColumns; // 大格个数
	private int largeRows; // 大格行数
	
	/**
	 * Pixel size of one small grid cell. setData replaces it with its vWidth argument, and every
	 * grid spacing, text size and amplitude conversion multiplies by it.
	 */
	protected float smallGridWidth = 10;
	protected float largeGridWidth = smallGridWidth * 5;
	protected int traceColor = Color.parseColor("#76f112");
	/**
	 * The minor grid is painted first and the major grid over it, so major lines stay visible
	 * where the two coincide.
	 */
	protected int majorGridColor = Color.parseColor("#1b4200");
	protected int minorGridColor = Color.parseColor("#092100");
	protected int backgroundColor = Color.BLACK;
	protected int labelColor = Color.parseColor("#D3D3D3");
	private int borderColor = Color.parseColor("#D3D3D3");
	/**
	 * Row count of leadParams and waveData; only the first six rows are summed into the layout
	 * height or drawn.
	 */
	private int lineCount = 12;
	/**
	 * One Paint is shared by every draw step, and each step sets its own color before drawing with
	 * it.
	 */
	protected Paint paint;
	/**
	 * Strip width in pixels, ceil(sourceWidth × paperSpeed × smallGridWidth / baseSpeed). It
	 * bounds the horizontal grid lines and the second ticks, and is copied into each lead view's
	 * width.
	 */
	private float totalWidth;
	private float sourceWidth;
	private List<EffectivePackageData> packageList;
	private float[][] waveData;

	// 各导联的折线点坐标
	private float[] leadIPoints;
	private float[] leadIIPoints;
	private float[] leadIIIPoints;
	private float[] aVRPoints;
	private float[] aVLPoints;
	private float[] aVFPoints;
	// 点们的个数
	private int leadIPointCount;
	private int leadIIPointCount;
	private int leadIIIPointCount;
	private int aVRPointCount;
	private int aVLPointCount;
	private int aVFPointCount;

	protected Context context;
	private float viewHeight;

	// 每个波形的基值位置
	float lead1Origin;// 第1个基值
	/**
	 * Y pixel where a value of 0 of the first lead lands; Y = baseY − value × unitScale ×
	 * smallGridWidth × amplitudeScale, so positive values go upward.
	 */
	float lead1BaseY;
	float lead1StartX;
	float lead2Origin;// 第2个基值
	float lead2BaseY;
	float lead2StartX;
	float lead3Origin;// 第3个基值
	float lead3BaseY;
	float lead3StartX;
	float aVROrigin;// 第4个基值
	float aVRBaseY;
	float aVRStartX;
	float aVLOrigin;// 第5个基值
	float avlBaseY;
	float avlStartX;
	float avfOrigin;// 第6个基值
	float avfBaseY;
	float avfStartX;

	/**
	 * Y pixel of the sixth lead's lowest expected value, set at the end of computeLeadOffsets.
	 */
	float lastBaseY;

	private int widthFactor = 8;// 包的宽度乘以因数。如31包的宽度为"31*8"
	/**
	 * Candidate amplitude multipliers. The automatic search in computeLayout starts at index 1, so
	 * 2 is never picked automatically, and the 0.5 floor applied afterwards overrides 0.2.
	 */
	private float[] scaleOptions = new float[] { 2, 1, (float) 0.5, (float) 0.2 };
	/**
	 * Converts raw values to small grid cells: 32 raw units span one cell at an amplitude scale of
	 * 1.
	 */
	private float unitScale = 0.03125f;// 单位比例
	private int samplingRate = 25000;
	private int maxChannels = 8;// 通道数
	/**
	 * Divisor of every horizontal conversion: pixels = source units × paperSpeed × smallGridWidth
	 * / 500.
	 */
	private float baseSpeed = 500;
	private int gridDivisions = 8;

	private int lineIndex;
	/**
	 * Set from setData's pSpeed. Besides the width conversion, it sets the ruler spacing: one
	 * second spans paperSpeed small cells.
	 */
	private float paperSpeed=25f;
	private int[] viewIds;
	/**
	 * Pixels per source-width unit, paperSpeed × smallGridWidth / baseSpeed; drawMarkers places
	 * every marker band with it.
	 */
	float pixelScale;
	/**
	 * Marker indexes, drawn by drawMarkers and sent with every lead view's click.
	 */
	private List<Integer> markedPositions = new ArrayList<Integer>();
	/**
	 * Height, in small cells, withheld from the space that computeLayout divides into row gaps.
	 */
	private float topMargin = 3;
	private int scrollOffset = 0;
	/**
	 * Working copy of per-lead parameters. [i][0] is the highest and [i][1] the lowest expected
	 * value, since each baseline puts [i][0] at the top of its row. [i][2] sizes that lead's point
	 * buffer.
	 */
	float[][] leadParams = new float[lineCount][3];
	int selectedIndex = 0;
	private View parentView;
	/**
	 * Stays 0 until computeLayout first runs; computeLeadOffsets and fillPointBuffers multiply by
	 * it.
	 */
	private float amplitudeScale; // later initialize

	public Cardiograph261ViewStatic(Context context) {
		this(context, null, 0);
		// Overrides the 0.5 set by the three-argument constructor, so a view built in code uses
		// one pixel per source unit until setData runs.
		pixelScale = 1f;
	}

	public Cardiograph261ViewStatic(Context context, AttributeSet attrs, int defStyle) {
		// This constructor, and the one- and two-argument ones through it, create paint and the point
		// buffers that onDraw and setData use; the four-argument one creates its own.
		super(context, attrs, defStyle);
		paint = new Paint();
		this.context = context;
		packageList = new ArrayList<EffectivePackageData>();
		waveData = new float[lineCount][1];
		// With the field defaults, 10 × 25 / 500 = 0.5.
		pixelScale = smallGridWidth * paperSpeed / baseSpeed;
		leadIPoints = new float[1];
		leadIIPoints = new float[1];
		leadIIIPoints = new float[1];
		aVRPoints = new float[1];
		aVLPoints = new float[1];
		aVFPoints = new float[1];
	}

	public Cardiograph261ViewStatic(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		paint = new Paint();
		this.context = context;
		packageList = new ArrayList<EffectivePackageData>();
		waveData = new float[lineCount][1];
		leadIPoints = new float[1];
		leadIIPoints = new float[1];
		leadIIIPoints = new float[1];
		aVRPoints = new float[1];
		aVLPoints = new float[1];
		aVFPoints = new float[1];
		pixelScale = 1f;
	}

	public Cardiograph261ViewStatic(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.e("onDraw", "Cardiograph261");
		// Layers are painted back to front, so the translucent markers, drawn last, tint the
		// traces beneath them.
		drawBackground(canvas);
		drawGrid(canvas);
		drawTraces(canvas);
		drawMarkers(canvas);
		Log.i("lyj", "-------------swidth:" + smallGridWidth);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The height stored here is replaced by getMeasuredHeight() whenever setData runs
		// computeLayout.
		viewHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * viewWidth is the recording width in source units, vWidth becomes the small cell size, and
	 * scale 0 asks for automatic amplitude scaling. parent must contain the six views named in
	 * viewIds.
	 */
	public void setData(List<EffectivePointData> sourceData, List<Integer> markPositions, final View parent,
			float viewWidth, final float[][] leadParams, final int[] viewIds, final int lineIndex, float pSpeed,
			float scale, float vWidth) {
		smallGridWidth = vWidth;
		parentView = parent;
		sourceWidth = viewWidth;
		// getLayoutParams() returns null for a view without a parent layout or explicitly set
		// params, and the width assignment would then throw.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();

		// Example: viewWidth 5000, pSpeed 25 and vWidth 10 give 5000 × 25 × 10 / 500 = 2500
		// pixels.
		totalWidth = (float) Math.ceil(sourceWidth * pSpeed * smallGridWidth / baseSpeed);

		layoutParams.width = (int) Math.ceil(sourceWidth * pSpeed * smallGridWidth / baseSpeed);
		setLayoutParams(layoutParams);
		Log.i("lyj", "------width param:" + sourceWidth + ", source size:" + sourceData.size());
		paperSpeed = pSpeed;
		// Order matters. computeLayout sets amplitudeScale, rowHeight and the copied leadParams.
		// computeLeadOffsets turns those into baselines. fillPointBuffers needs both the baselines
		// and leadParams[i][2].
		computeLayout(leadParams, scale);
		computeLeadOffsets();
		fillPointBuffers(sourceData);
		// These are stored before bindLeadViews, whose click handlers send the field values at
		// click time.
		this.lineIndex = lineIndex;
		this.viewIds = viewIds;
		bindLeadViews();
		markedPositions.clear();
		// Copies the markers into the existing list, so later changes to the caller's
		// markPositions do not affect drawing.
		markedPositions.addAll(markPositions);
		pixelScale = pSpeed * smallGridWidth / baseSpeed;
		invalidate();
	}

	/**
	 * Rebuilds all six buffers from scratch. Points from each item of sourceData are appended in
	 * list order, one lead at a time within each item.
	 */
	private void fillPointBuffers(List<EffectivePointData> sourceData) {
		leadIPointCount = 0;
		leadIPoints = null;
		// Room for ceil(leadParams[i][2]) + 50 segments of four floats. Since n points use 4n − 2
		// floats, a value of 100 gives 600 floats, enough for 150 points.
		leadIPoints = new float[((int) Math.ceil(this.leadParams[0][2]) + 50) * 4];
		leadIIPointCount = 0;
		leadIIPoints = null;
		leadIIPoints = new float[((int) Math.ceil(this.leadParams[1][2]) + 50) * 4];
		leadIIIPointCount = 0;
		leadIIIPoints = null;
		leadIIIPoints = new float[((int) Math.ceil(this.leadParams[2][2]) + 50) * 4];
		aVRPointCount = 0;
		aVRPoints = null;
		aVRPoints = new float[((int) Math.ceil(this.leadParams[3][2]) + 50) * 4];
		aVLPointCount = 0;
		aVLPoints = null;
		aVLPoints = new float[((int) Math.ceil(this.leadParams[4][2]) + 50) * 4];
		aVFPointCount = 0;
		aVFPoints = null;
		aVFPoints = new float[((int) Math.ceil(this.leadParams[5][2]) + 50) * 4];

		for (int i = 0; i < sourceData.size(); i++) {
			EffectivePointData sourceItemData = sourceData.get(i);
			List<Point2> oneGuideData = sourceItemData.getOneGuideData();
			for (int j = 0; j < oneGuideData.size(); j++) {
				Point2 point = oneGuideData.get(j);
				// Points with index −1 are skipped, so the trace joins the kept neighbours on
				// either side.
				if (point.getIndex() != -1) {
					// The first kept point only opens the polyline and uses two floats.
					if (leadIPointCount == 0) {
						leadIPoints[leadIPointCount] = point.getPosX();
						// Screen Y grows downward, so the value is subtracted from the baseline.
						// Value 320 with cell 10 and scale 1 gives 320 × 1/32 × 10 = 100 pixels
						// above lead1BaseY.
						leadIPoints[leadIPointCount + 1] = lead1BaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						leadIPointCount = leadIPointCount + 2;

					} else {
						leadIPoints[leadIPointCount] = point.getPosX();
						leadIPoints[leadIPointCount + 1] = lead1BaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;
						leadIPoints[leadIPointCount + 2] = point.getPosX();
						leadIPoints[leadIPointCount + 3] = lead1BaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						leadIPointCount = leadIPointCount + 4;
					}
				}
			}
			
			// The other five leads repeat the same scheme, each against its own baseline, buffer
			// and counter.
			List<Point2> twoGuideData = sourceItemData.getTwoGuideData();
			for (int j = 0; j < twoGuideData.size(); j++) {
				Point2 point = twoGuideData.get(j);
				if (point.getIndex() != -1) {
					if (leadIIPointCount == 0) {
						leadIIPoints[leadIIPointCount] = point.getPosX();
						leadIIPoints[leadIIPointCount + 1] = lead2BaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						leadIIPointCount = leadIIPointCount + 2;
					} else {

						leadIIPoints[leadIIPointCount] = point.getPosX();
						leadIIPoints[leadIIPointCount + 1] = lead2BaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;
						leadIIPoints[leadIIPointCount + 2] = point.getPosX();
						leadIIPoints[leadIIPointCount + 3] = lead2BaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						leadIIPointCount = leadIIPointCount + 4;
					}
				}
			}
			
			List<Point2> threeGuideData = sourceItemData.getThreeGuideData();
			for (int j = 0; j < threeGuideData.size(); j++) {
				Point2 point = threeGuideData.get(j);
				if (point.getIndex() != -1) {
					if (leadIIIPointCount == 0) {
						leadIIIPoints[leadIIIPointCount] = point.getPosX();
						leadIIIPoints[leadIIIPointCount + 1] = lead3BaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						leadIIIPointCount = leadIIIPointCount + 2;
					} else {

						leadIIIPoints[leadIIIPointCount] = point.getPosX();
						leadIIIPoints[leadIIIPointCount + 1] = lead3BaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;
						leadIIIPoints[leadIIIPointCount + 2] = point.getPosX();
						leadIIIPoints[leadIIIPointCount + 3] = lead3BaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						leadIIIPointCount = leadIIIPointCount + 4;
					}
				}
			}
			
			List<Point2> avrGuideData = sourceItemData.getAVRGuideData();
			for (int j = 0; j < avrGuideData.size(); j++) {
				Point2 point = avrGuideData.get(j);
				if (point.getIndex() != -1) {
					if (aVRPointCount == 0) {
						aVRPoints[aVRPointCount] = point.getPosX();
						aVRPoints[aVRPointCount + 1] = aVRBaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						aVRPointCount = aVRPointCount + 2;
					} else {

						aVRPoints[aVRPointCount] = point.getPosX();
						aVRPoints[aVRPointCount + 1] = aVRBaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;
						aVRPoints[aVRPointCount + 2] = point.getPosX();
						aVRPoints[aVRPointCount + 3] = aVRBaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						aVRPointCount = aVRPointCount + 4;
					}
				}
			}
			
			List<Point2> avlGuideData = sourceItemData.getAVLGuideData();
			for (int j = 0; j < avlGuideData.size(); j++) {
				Point2 point = avlGuideData.get(j);
				if (point.getIndex() != -1) {
					if (aVLPointCount == 0) {
						aVLPoints[aVLPointCount] = point.getPosX();
						aVLPoints[aVLPointCount + 1] = avlBaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						aVLPointCount = aVLPointCount + 2;
					} else {

						aVLPoints[aVLPointCount] = point.getPosX();
						aVLPoints[aVLPointCount + 1] = avlBaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;
						aVLPoints[aVLPointCount + 2] = point.getPosX();
						aVLPoints[aVLPointCount + 3] = avlBaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						aVLPointCount = aVLPointCount + 4;
					}
				}
			}
			
			List<Point2> avfGuideData = sourceItemData.getAVFGuideData();
			for (int j = 0; j < avfGuideData.size(); j++) {
				Point2 point = avfGuideData.get(j);
				if (point.getIndex() != -1) {
					if (aVFPointCount == 0) {
						aVFPoints[aVFPointCount] = point.getPosX();
						aVFPoints[aVFPointCount + 1] = avfBaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						aVFPointCount = aVFPointCount + 2;
					} else {

						aVFPoints[aVFPointCount] = point.getPosX();
						aVFPoints[aVFPointCount + 1] = avfBaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;
						aVFPoints[aVFPointCount + 2] = point.getPosX();
						aVFPoints[aVFPointCount + 3] = avfBaseY - point.getPosY()
								* unitScale * smallGridWidth * amplitudeScale;

						aVFPointCount = aVFPointCount + 4;
					}
				}
			}
			
		}
	}

	private void computeLayout(final float[][] leadParams, final float scale) {

		// Rows the caller does not supply keep their previous contents (zeros on first use), and
		// more than twelve rows or three columns would overrun this.leadParams.
		for (int i = 0; i < leadParams.length; i++) {
			for (int j = 0; j < leadParams[i].length; j++) {
				this.leadParams[i][j] = leadParams[i][j];
			}
		}
		for (int i = 0; i < this.leadParams.length; i++) {
			// t is the lead's span in small cells at scale 1. Moving the top value clamps it into
			// 5 to 20 cells (160 to 640 raw units). For example, top 1000 and bottom 0 give 31.25,
			// so the top becomes 640; all-zero rows get span 5.
			float t = (this.leadParams[i][0] - this.leadParams[i][1]) * unitScale;
			if (t > 20) {
				this.leadParams[i][0] = this.leadParams[i][1] + (10 * 64);
			} else if (t < 5) {
				this.leadParams[i][0] = this.leadParams[i][1] + (10 * 16);
			}
		}
		// Uses the height from the last measure pass, so the view must be measured before setData.
		viewHeight = getMeasuredHeight();
		float waveTotalAmplitude = 0;
		// 只有前6个导联计入总幅度
		for (int i = 0; i < this.leadParams.length; i++) {
			if (i < 6) {
				// Total height of the six rows in small cells at scale 1, between 30 and 120 after
				// clamping.
				waveTotalAmplitude = waveTotalAmplitude + (this.leadParams[i][0] - this.leadParams[i][1]) * unitScale;
			}
		}
		// Takes the first option from 1 downward whose scaled total fits the height in cells minus
		// topMargin. With height 800 and cell 10, 77 cells are free: a total of 60 fits at 1,
		// while 120 needs 0.5.
		if (scale == 0) {
			for (int i = 1; i < this.scaleOptions.length; i++) {
				if (this.scaleOptions[i] * waveTotalAmplitude <= viewHeight / this.smallGridWidth - this.topMargin) {
					this.amplitudeScale = this.scaleOptions[i];
					break;
				} else {
					Log.i("lyj", "impropriate scale");
				}
			}
		} else {
			amplitudeScale = scale;
		}
		// Floors both automatic and caller-given scales. If no option fit, the previous value
		// stays before this floor, which turns a first-use 0 into 0.5.
		if (amplitudeScale < 0.5) {
			amplitudeScale = (float) 0.5;
		}

		// The space left after the scaled traces and topMargin is split into seven gaps, matching
		// the view heights in bindLeadViews: 1.5 gaps for the first and last views and one for
		// each of the middle four. Example: (800 − 600 − 30) / 7 ≈ 24.3 pixels; the result is
		// negative when the scaled traces are taller than the view.
		rowHeight = (viewHeight - waveTotalAmplitude * amplitudeScale * smallGridWidth - topMargin * smallGridWidth) / 7;
	}

	private void setViewWidth(int packagesCount) {
		totalWidth = pixelScale * packagesCount * widthFactor;
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = (int) Math.ceil(totalWidth);
		setLayoutParams(layoutParams);
	}

	private void getLinesArrayFromDataSource() {
		fillLeadLine(leadIPoints, 0, amplitudeScale, lead1Origin, lead1BaseY, lead1StartX);
		fillLeadLine(leadIIPoints, 1, amplitudeScale, lead2Origin, lead2BaseY, lead2StartX);
		fillLeadLine(leadIIIPoints, 2, amplitudeScale, lead3Origin, lead3BaseY, lead3StartX);
		fillLeadLine(aVRPoints, 3, amplitudeScale, aVROrigin, aVRBaseY, aVRStartX);
		fillLeadLine(aVLPoints, 4, amplitudeScale, aVLOrigin, avlBaseY, avlStartX);
		fillLeadLine(aVFPoints, 5, amplitudeScale, avfOrigin, avfBaseY, avfStartX);
	}
	/**
	 * 根据一个导联的信号，将原始的数据封装成一组Y坐标，用以绘制折线图
	 * 
	 * @param float points
	 *            待填充的数组
	 * @param int lineIndex
	 *            数组对应的导联索引
	 * @param float scale
	 *            放大倍数
	 * @param float origin
	 *            该导联的比基坐标
	 * @param float baseY
	 *            该导联认为的坐标轴坐标值
	 * @param float startX
	 *            该导联x轴的理论偏移量
	 */
	private void fillLeadLine(float[] points, int lineIndex, float scale, float origin, float baseY, float startX) {
		float widthPerSegment = smallGridWidth * 25f / baseSpeed; // 两个相邻采样点间的x轴坐标间隔
		int tempCounter = 0;
		for (int i = 0; i < waveData[lineIndex].length - 1; i++) {
			points[tempCounter * 4] = startX;
			points[tempCounter * 4 + 1] = baseY - (waveData[lineIndex][i]) * unitScale * smallGridWidth * scale;
			startX = startX + widthPerSegment;
			points[tempCounter * 4 + 2] = startX;
			points[tempCounter * 4 + 3] = baseY - (waveData[lineIndex][i + 1]) * unitScale * smallGridWidth
					* scale;
			tempCounter++;
		}
	}

	/**
	 * Each view gets the strip width and one row of height. Stacked from y = 0, the heights sum to
	 * 7 gaps plus all spans, and each boundary falls midway between two traces.
	 */
	private void bindLeadViews() {
		final View lead1 = parentView.findViewById(viewIds[0]);

		final ViewGroup.LayoutParams layoutParams1 = lead1.getLayoutParams();
		layoutParams1.width = (int) Math.ceil(totalWidth);
		// From the top edge to half a gap below the first lead's lowest value, which equals 1.5
		// gaps plus its span.
		layoutParams1.height = (int) (lead1BaseY + rowHeight / 2 - leadParams[0][1] * unitScale * smallGridWidth
				* amplitudeScale);
		lead1.setLayoutParams(layoutParams1);
		lead1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// signalInt is the lead index 0–5; lineIndex, smallGridWidth and the marker list
				// are read from the fields when the view is clicked. The cast holds because
				// markedPositions is created as an ArrayList.
				Intent intent = new Intent(context, EnlargeActivity.class);
				intent.putExtra("signalInt", 0);
				intent.putExtra("lineIndex", lineIndex);
				intent.putExtra("smallGridWidth", smallGridWidth);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markedPositions);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		bindLeadView(viewIds[1], 1, amplitudeScale);
		bindLeadView(viewIds[2], 2, amplitudeScale);
		bindLeadView(viewIds[3], 3, amplitudeScale);
		bindLeadView(viewIds[4], 4, amplitudeScale);
		final View lastLead = parentView.findViewById(viewIds[5]);

		final ViewGroup.LayoutParams layoutParams6 = lastLead.getLayoutParams();
		layoutParams6.width = (int) Math.ceil(totalWidth);
		// rowHeight × 3 is evaluated before dividing by 2 in float, giving 1.5 gaps: half a gap
		// more than a middle view, below the sixth trace.
		layoutParams6.height = (int) (rowHeight * 3/2 + (leadParams[5][0] - leadParams[5][1]) * unitScale
				* smallGridWidth * amplitudeScale);
		lastLead.setLayoutParams(layoutParams6);
		lastLead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EnlargeActivity.class);
				intent.putExtra("signalInt", 5);
				intent.putExtra("lineIndex", lineIndex);
				intent.putExtra("smallGridWidth", smallGridWidth);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markedPositions);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		});
	}

	/**
	 * Sizes one of the four middle lead views to one gap plus its scaled span, with i as the lead
	 * index sent to EnlargeActivity.
	 */
	private void bindLeadView(int id, final int i, float scale) {

		View lead = parentView.findViewById(id);
		ViewGroup.LayoutParams layoutParamsLead = lead.getLayoutParams();
		layoutParamsLead.width = (int) Math.ceil(totalWidth);
		layoutParamsLead.height = (int) (rowHeight + (leadParams[i][0] - leadParams[i][1]) * unitScale
				* smallGridWidth * scale);
		lead.setLayoutParams(layoutParamsLead);
		lead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EnlargeActivity.class);
				intent.putExtra("signalInt", i);
				intent.putExtra("lineIndex", lineIndex);
				intent.putExtra("smallGridWidth", smallGridWidth);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markedPositions);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 绘制网格
	 * 
	 * @param canvas
	 */
	private void drawGrid(Canvas canvas) {
		// ------------normal grid------------------
		// 纵向
		smallColumns = (int) (totalWidth / smallGridWidth);
		paint.setColor(minorGridColor);
		paint.setStrokeWidth(2);
		// Vertical minor lines run to the measured width and span viewHeight; horizontal ones run
		// to the measured height and span totalWidth.
		for (int tall = 0; tall <= getMeasuredWidth() / smallGridWidth; tall++) {
			canvas.drawLine(tall * smallGridWidth, 0 * smallGridWidth, tall * smallGridWidth, viewHeight,
					paint);
		}
		// 横向
		for (int wide = 0; wide <= getMeasuredHeight() / smallGridWidth; wide++) {
			canvas.drawLine((float) (0), wide * smallGridWidth, totalWidth, wide * smallGridWidth, paint);
		}

		// ------------important grid------------------
		largeGridWidth = smallGridWidth * 5;
		paint.setColor(majorGridColor);
		largeColumns = (int) (totalWidth / largeGridWidth);
		// Major lines every five small cells, drawn over the minor ones.
		for (int tall = 0; tall <= getMeasuredWidth() / largeGridWidth; tall++) {
			canvas.drawLine(tall * largeGridWidth, 0, tall * largeGridWidth, viewHeight, paint);
		}
		largeRows = (int) (viewHeight / largeGridWidth);
		for (int wide = 0; wide <= getMeasuredHeight() / largeGridWidth; wide++) {
			canvas.drawLine((float) (0), wide * largeGridWidth, totalWidth, wide * largeGridWidth, paint);
		}

		// 画刻度值
		paint.setColor(Color.parseColor("#1baa00"));
		// Text is 2.2 cells tall.
		paint.setTextSize(smallGridWidth * (float) 2.2);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawLine(0, 0, getMeasuredWidth(), 0, paint);
		// One second spans paperSpeed cells: 25 × 10 = 250 pixels, so a 2500-pixel strip gets
		// labels 0 to 10.
		float widthPerSecond = smallGridWidth * paperSpeed;
		int count = (int) (totalWidth / widthPerSecond);
		// A strip shorter than one second gives count 0, and no label is drawn, not even 0.
		if (count > 0) {
			for (int i = 0; i <= count; i++) {
				paint.setColor(Color.WHITE);
				// Label half a cell right of its tick, baseline three cells down, below the
				// two-cell tick drawn next.
				canvas.drawText("" + (i) + "秒", widthPerSecond * i + smallGridWidth / 2, smallGridWidth * 3, paint);
				paint.setColor(Color.parseColor("#1baa00"));
				canvas.drawLine(widthPerSecond * i, 0, widthPerSecond * i, 2 * smallGridWidth, paint);
			}
		}

	}

	/**
	 * 绘制背景
	 * 
	 * @param canvas
	 */
	private void drawBackground(Canvas canvas) {
		canvas.drawColor(backgroundColor);
	}

	/**
	 * Gap between rows in pixels, from computeLayout; every baseline and lead view height depends
	 * on it.
	 */
	private float rowHeight;

	/**
	 * 计算各导联基线的界面Y坐标
	 */
	private void computeLeadOffsets() {

		// Origins and start X are 0 for every lead.
		lead1Origin = 0;// 第一行波形比基值位置
		// The first lead's top value lands at y = rowHeight. Each later baseline is the previous
		// one plus a gap plus (its top − previous bottom) × cell × unitScale × amplitudeScale.
		lead1BaseY = rowHeight + leadParams[0][0] * smallGridWidth * unitScale
				* amplitudeScale;
		lead1StartX = lead1Origin;

		lead2Origin = 0;// 第二行波形比基值位置
		// Example: gap 24, cell 10, scale 1, both leads spanning 0 to 160. lead1BaseY = 24 + 50 =
		// 74, and lead2BaseY = 74 + 24 + 50 = 148.
		lead2BaseY = lead1BaseY + rowHeight + (leadParams[1][0] - leadParams[0][1])
				* smallGridWidth * unitScale * amplitudeScale;
		lead2StartX = lead2Origin;

		lead3Origin = 0;// 第三行波形比基值位置
		lead3BaseY = lead2BaseY + rowHeight + (leadParams[2][0] - leadParams[1][1])
				* smallGridWidth * unitScale * amplitudeScale;
		lead3StartX = lead3Origin;

		aVROrigin = 0;// 第四行波形比基值位置
		aVRBaseY = lead3BaseY + rowHeight + (leadParams[3][0] - leadParams[2][1])
				* smallGridWidth * unitScale * amplitudeScale;
		aVRStartX = aVROrigin;

		aVLOrigin = 0;// 第五行波形比基值位置
		avlBaseY = aVRBaseY + rowHeight + (leadParams[4][0] - leadParams[3][1])
				* smallGridWidth * unitScale * amplitudeScale;
		avlStartX = aVLOrigin;

		avfOrigin = 0;// 第六行波形比基值位置
		avfBaseY = avlBaseY + rowHeight + (leadParams[5][0] - leadParams[4][1])
				* smallGridWidth * unitScale * amplitudeScale;
		avfStartX = avfOrigin;

		// 10 / 320 equals unitScale, so this is the Y of the sixth lead's lowest value.
		lastBaseY = avfBaseY
				- leadParams[5][1] / 320f * 10
				* smallGridWidth * amplitudeScale;

	}

	/**
	 * 绘制所有标记
	 * 
	 * @param canvas
	 */
	private void drawMarkers(Canvas canvas) {
		// Alpha 0x88 leaves the markers half transparent.
		paint.setColor(Color.parseColor("#88ff0000"));
		for (int i = 0; i < markedPositions.size(); i++) {
			// Index × 16 source units through pixelScale, with bands 15 units wide, leaves a
			// one-unit gap between adjacent indexes. Index 3 at pixelScale 0.5 spans 24 to 31.5
			// pixels.
			float left = markedPositions.get(i) * 16 * pixelScale;
			canvas.drawRect(left, 0, left + 15 * pixelScale, getMeasuredHeight(), paint);
		}
	}

	/**
	 * 绘制波形
	 * 
	 * @param canvas
	 */
	private void drawTraces(Canvas canvas) {
		paint.setColor(traceColor);
		paint.setAntiAlias(true);
		// Passing count − 2 drops the trailing copy of the last point, leaving n − 1 segments. A
		// lone point gives count 2 and draws nothing, and the length check skips the constructors'
		// one-element buffers.
		if (leadIPoints.length >= 6 && leadIPointCount > 0) {
			canvas.drawLines(leadIPoints, 0, leadIPointCount - 2, paint);
		}
		if (leadIIPoints.length >= 6 && leadIIPointCount > 0) {
			canvas.drawLines(leadIIPoints, 0, leadIIPointCount - 2, paint);
		}
		if (leadIIIPoints.length >= 6 && leadIIIPointCount > 0) {
			canvas.drawLines(leadIIIPoints, 0, leadIIIPointCount - 2, paint);
		}
		if (aVRPoints.length >= 6 && aVRPointCount > 0) {
			canvas.drawLines(aVRPoints, 0, aVRPointCount - 2, paint);
		}
		if (aVLPoints.length >= 6 && aVLPointCount > 0) {
			canvas.drawLines(aVLPoints, 0, aVLPointCount - 2, paint);
		}
		if (aVFPoints.length >= 6 && aVFPointCount > 0) {
			canvas.drawLines(aVFPoints, 0, aVFPointCount - 2, paint);
		}
	}

}
