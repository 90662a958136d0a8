/*
 * Draws a static multi-row ECG page: a black background with minor and major grids, a seconds
 * ruler, six waveform rows taken from the V1–V6 lists of each EffectivePointData, and translucent
 * red marker bands. setData prepares everything in a fixed order. It sets the width, then
 * computeLayout picks a gain and row spacing from the lead envelopes, and computeOffsets places
 * the row baselines. fillWaveBuffers then turns points into line-segment buffers, and six
 * clickable views in the root view are sized and wired. onDraw only reads the fields these steps
 * fill, so setData must run after the view has been measured and has layout params.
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

public class Cardiograph262ViewStatic extends View {

	protected int waveColor = Color.parseColor("#76f112");//*波形线段的颜色
	protected int majorGridColor = Color.parseColor("#1b4200");//*大网格的颜色
	protected int minorGridColor = Color.parseColor("#092100");//*小网格的颜色
	protected int backgroundColor = 0xff000000;// *背景颜色
	protected int textColor = Color.parseColor("#D3D3D3");// *文字颜色
	private int labelColor = Color.parseColor("#D3D3D3");// *文字颜色


	protected Paint paint;
	protected Context context;

	//**********绘图变量********
	protected float smallGridSize = 10f;
	/**
	 * Computed once from the initial 10-pixel grid; drawGrid recomputes it because setData can
	 * change smallGridSize.
	 */
	protected float largeGridSize = smallGridSize*5;
	private float plotWidth;//* 视图需要绘制内容的内容宽度
	private float plotHeight;//* 视图需要绘制内容的内容高度

	private int leadCount=12;//* 导联数
	private int zoomFactor=8;
	private float[] scaleSteps = new float[]{2f, 1f, 0.5f, 0.2f};//*标尺增益尺寸
	/**
	 * 32 relative units make 1 mV, since 32 × 0.03125 = 1.
	 */
	private float mvPerUnit =0.03125f;//*每个相对单位代表的电压（单位：毫伏）
	private int sampleRate=25000;//*数字信号的采样频率
	/**
	 * Copies zoomFactor's value at construction; changing zoomFactor later does not change it.
	 */
	private int sampleStep = zoomFactor;//*两个相邻数据点间隔多少个波形数据点进行绘图
	private float paperSpeedBase=500;
	/**
	 * setData overwrites this with rateSpeedMultiple, so one second spans that many small grids.
	 */
	private float secondWidth=25;//*每秒对应的小网格数
	/**
	 * Must stay an ArrayList: the click listeners cast it to ArrayList for
	 * putIntegerArrayListExtra.
	 */
	private List<Integer> markedPositions = new ArrayList<Integer>();
	int frameCount=0;


	//**********程控变量********
	private float scale;//*波形数据绘制对应的增益尺寸
	/**
	 * Measured in small grids and subtracted from the usable height before the gain and row
	 * spacing are chosen.
	 */
	private float topMargin=3;//*波形与屏幕顶端预留高度（多少个小网格）
	/**
	 * Pixel gap used seven times down the page: before each of the six rows and once more below
	 * the last.
	 */
	private float rowSpacing;//*每排纸高度间隔
	private View rootView;//*父视图
	private float viewWidthUnits;


	//**********数据变量********
	private float[][] leadRanges=new float[leadCount][3];//*各导联的上下包络（相对单位）及点数
	/**
	 * Needs at least six ids, one per drawn lead, in the order of leads 6 to 11.
	 */
	private int[] clickTargetIds;//*各导联对应的可点击视图的id
	private float[][] cachedLeadData;


	//**********外部入参********
	private List<EffectivePackageData> packageData;
	private float[][] leadValues;//*各导联数据
	private int lineIndex;



	public Cardiograph262ViewStatic(Context context) {
		this(context, null, 0);

	}

	public Cardiograph262ViewStatic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// This constructor creates the Paint, the lists and pixelsPerMm. The one- and two-argument
		// constructors reach it through this(); the four-argument one creates its own.
		paint = new Paint();
		this.context = context;
		packageData=new ArrayList<>();
		cachedLeadData=new float[6][1];
		// With the defaults this is 10 × 25 / 500 = 0.5; setData replaces it using
		// rateSpeedMultiple.
		pixelsPerMm=smallGridSize*25/paperSpeedBase;
	}

	public Cardiograph262ViewStatic(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		paint = new Paint();
		this.context = context;
		packageData=new ArrayList<>();
		cachedLeadData=new float[6][1];
		pixelsPerMm=smallGridSize*25/paperSpeedBase;
	}

	public Cardiograph262ViewStatic(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Repeats the assignment already made by the delegated constructor.
		this.context=context;
	}


	/**
	 * Layers are painted in order, so the grid covers the background, waves cover the grid, and
	 * the semi-transparent markers tint everything beneath them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (null != canvas) {
			drawBackground(canvas);
			drawGrid(canvas);
			drawWaveforms(canvas);
			drawMarkers(canvas);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Keeps the vertical grid lines matching the new height; computeLayout also refreshes this
		// from the measured height.
		plotHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The view must already be measured and attached with layout params, and rootView must contain
	 * the views named in clickTargetIds. smallGridWidth is in pixels, and the gain is chosen
	 * automatically when managedScale is 0.
	 */
	public void setData(List<EffectivePointData> pointData, List<Integer> markedArray, View rootView, float viewWidthUnits,float[][] leadMaxMinArray,
	                    int[] clickTargetIds, int lineIndex,float rateSpeedMultiple,float managedScale,float smallGridWidth) {

			this.smallGridSize=smallGridWidth;

			this.rootView = rootView;
			this.viewWidthUnits = viewWidthUnits;


			ViewGroup.LayoutParams lp = getLayoutParams();
			//*设置网格总宽度
			float plotWdithPixels = this.viewWidthUnits * rateSpeedMultiple;
			// Example: viewWidthUnits 5000, rateSpeedMultiple 25 and a 10-pixel grid give ceil(10
			// × 125000 / 500) = 2500 pixels.
			plotWidth = (float) Math.ceil(smallGridSize * plotWdithPixels / paperSpeedBase);
			lp.width = (int) Math.ceil(smallGridSize * plotWdithPixels / paperSpeedBase);
			setLayoutParams(lp);
			Log.i("CardiographView", "------width param:" + this.viewWidthUnits);

			//*每秒对应的小网格数
			secondWidth = rateSpeedMultiple;

			// Order matters: computeOffsets needs the scale and rowSpacing set here, and
			// fillWaveBuffers needs the baselines from computeOffsets.
			computeLayout(leadMaxMinArray, managedScale);//*根据各导联包络确定增益与行距
			computeOffsets();
			fillWaveBuffers(pointData);


			this.lineIndex = lineIndex;
			this.clickTargetIds = clickTargetIds;
			// Runs after the layout steps because the overlay sizes use plotWidth, row1Baseline,
			// rowSpacing and scale.
			setupLeadViews();

			// Copies the caller's values into the view's own list instead of keeping the caller's
			// list.
			markedPositions.clear();
			markedPositions.addAll(markedArray);
			pixelsPerMm =rateSpeedMultiple*smallGridSize  / paperSpeedBase;
			invalidate();
	}



	/**
	 * Sets scale and rowSpacing so that rows 6–11, plus the top margin, fit the measured height.
	 */
	private void computeLayout(float[][] leadMaxMinArray, float managedScale) {
		// Rows or columns beyond the input's size keep their earlier values.
		for (int i = 0; i < leadMaxMinArray.length; i++) {
			for (int j = 0; j < leadMaxMinArray[i].length; j++) {
				leadRanges[i][j] = leadMaxMinArray[i][j];
			}
		}
//**改正各导联相对包络
		for (int i = 0; i < leadRanges.length; i++) {
			// Clamps each lead's span to between 5 and 20 mV by moving the upper envelope: 640 ×
			// 0.03125 = 20 and 160 × 0.03125 = 5.
			if((leadRanges[i][0]-leadRanges[i][1]) *mvPerUnit>20f) {
				leadRanges[i][0] = leadRanges[i][1] + 640f;
			}else if((leadRanges[i][0]-leadRanges[i][1]) *mvPerUnit<5f) {
				leadRanges[i][0] = leadRanges[i][1] + 160f;
			}
		}

		float maxRows=0;
		plotHeight = getMeasuredHeight();
		for (int i=0;i<leadRanges.length;i++){
			//*只有绘制的导联（6~11）计入总高度
			if (i>=6){
				// maxRows is the total span in mV of the six drawn leads; at scale 1 each mV takes
				// one small grid.
				maxRows += (leadRanges[i][0]-leadRanges[i][1]) *mvPerUnit;
			}
		}

		if (managedScale==0){//*自动选择增益档位
			// Starts at index 1, so the step 2 is never tried. The first step whose scaled total
			// fits the height minus topMargin wins; if none fits, scale keeps its previous value.
			for (int i = 1; i < scaleSteps.length; i ++) {
				if (scaleSteps[i] * maxRows <= plotHeight / smallGridSize - topMargin) {
					scale = scaleSteps[i];
					break;//*当出现合格档位则退出循环
				}

				Log.i("CardiographView", "impropriate scale");
			}
		}else {
			scale=managedScale;
		}
		// Any result under 0.5 is raised to 0.5, including the initial 0 and the 0.2 step.
		if (scale<0.5f){//*增益下限
			scale=0.5f;
		}

		// Example: height 600, grid 10, scale 1 and six 5 mV spans (maxRows 30) give (600 − 300 −
		// 30) / 7 ≈ 38.6 pixels.
		rowSpacing = (plotHeight - scale * maxRows * smallGridSize
				- topMargin * smallGridSize) / 7f;//*实际像素
	}

	/**
	 * Segment buffers and their filled float counts for rows 1–6, which show leads 6–11.
	 */
	private int row1Count;
	private float[] row1Points;
	private int row2Count;
	private float[] row2Points;
	private int row3Count;
	private float[] row3Points;
	private int row4Count;
	private float[] row4Points;
	private int row5Count;
	private float[] row5Points;
	private int row6Count;
	private float[] row6Points;
	//*除第一个点外每个点存两次，使相邻两点组成一条线段
	private void fillWaveBuffers(List<EffectivePointData> data){
		// Room for ceil(count) + 50 points at four floats each; more valid points than that make
		// the write go out of bounds.
		row1Count = 0;row1Points=null;row1Points = new float[(int) (Math.ceil(leadRanges[6][2])+50) * 4];
		row2Count = 0;row2Points=null;row2Points = new float[(int) (Math.ceil(leadRanges[7][2])+50) * 4];
		row3Count = 0;row3Points=null;row3Points = new float[(int) (Math.ceil(leadRanges[8][2])+50) * 4];
		row4Count = 0;row4Points=null;row4Points = new float[(int) (Math.ceil(leadRanges[9][2])+50) * 4];
		row5Count = 0;row5Points=null;row5Points = new float[(int) (Math.ceil(leadRanges[10][2])+50) * 4];
		row6Count = 0;row6Points=null;row6Points = new float[(int) (Math.ceil(leadRanges[11][2])+50) * 4];

		// The counts carry across packages, so the points of all packages join into one continuous
		// polyline per row.
		for (int j=0;j<data.size();j++) {
			EffectivePointData pointData = data.get(j);

			List<Point2> point = pointData.getV1GuideData();
			for (int i = 0; i < point.size(); i++) {
				Point2 point2 = point.get(i);
				// Points with index -1 are skipped and add nothing to the row.
				if (point2.getIndex() != -1){
						// The first point is stored once and each later point twice, giving p0,
						// p1, p1, p2, p2…, so that drawLines reads consecutive pairs as segments.
						if(row1Count==0){
							row1Points[row1Count] = point2.getPosX();
							// The X value is used as given. For Y, a value of 32 at scale 1 with a
							// 10-pixel grid lies 10 pixels above the baseline.
							row1Points[row1Count + 1] =  row1Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
							row1Count += 2;
						}else {
							row1Points[row1Count] = point2.getPosX();
							row1Points[row1Count + 1] = row1Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
							row1Points[row1Count + 2] = point2.getPosX();
							row1Points[row1Count + 3] = row1Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
							row1Count += 4;
						}
				}
			}

			// The same conversion for V2, written into row 2; V3 to V6 follow with rows 3 to 6.
			point = pointData.getV2GuideData();
			for (int i = 0; i < point.size(); i++) {
				Point2 point2 = point.get(i);
				if (point2.getIndex() != -1){
					if(row2Count==0){
						row2Points[row2Count] = point2.getPosX();
						row2Points[row2Count + 1] = row2Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row2Count += 2;
					}else {
						row2Points[row2Count] = point2.getPosX();
						row2Points[row2Count + 1] = row2Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row2Points[row2Count + 2] = point2.getPosX();
						row2Points[row2Count + 3] = row2Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row2Count += 4;
					}
				}
			}

			point = pointData.getV3GuideData();
			for (int i = 0; i < point.size(); i++) {
				Point2 point2 = point.get(i);
				if (point2.getIndex() != -1){
					if(row3Count==0){
						row3Points[row3Count] = point2.getPosX();
						row3Points[row3Count + 1] = row3Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row3Count += 2;
					}else {
						row3Points[row3Count] = point2.getPosX();
						row3Points[row3Count + 1] = row3Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row3Points[row3Count + 2] = point2.getPosX();
						row3Points[row3Count + 3] = row3Baseline- point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row3Count += 4;
					}
				}
			}

			point = pointData.getV4GuideData();
			for (int i = 0; i < point.size(); i++) {
				Point2 point2 = point.get(i);
				if (point2.getIndex() != -1){
					if(row4Count==0){
						row4Points[row4Count] = point2.getPosX();
						row4Points[row4Count + 1] = row4Baseline- point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row4Count += 2;
					}else {
						row4Points[row4Count] = point2.getPosX();
						row4Points[row4Count + 1] = row4Baseline- point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row4Points[row4Count + 2] = point2.getPosX();
						row4Points[row4Count + 3] = row4Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row4Count += 4;
					}
				}
			}

			point = pointData.getV5GuideData();
			for (int i = 0; i < point.size(); i++) {
				Point2 point2 = point.get(i);
				if (point2.getIndex() != -1){
					if(row5Count==0){
						row5Points[row5Count] = point2.getPosX();
						row5Points[row5Count + 1] = row5Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row5Count += 2;
					}else {
						row5Points[row5Count] = point2.getPosX();
						row5Points[row5Count + 1] = row5Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row5Points[row5Count + 2] = point2.getPosX();
						row5Points[row5Count + 3] = row5Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row5Count += 4;
					}
				}
			}


			point = pointData.getV6GuideData();
			for (int i = 0; i < point.size(); i++) {
				Point2 point2 = point.get(i);
				if (point2.getIndex() != -1){
					if(row6Count==0){
						row6Points[row6Count] = point2.getPosX();
						row6Points[row6Count + 1] = row6Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row6Count += 2;
					}else {
						row6Points[row6Count] = point2.getPosX();
						row6Points[row6Count + 1] = row6Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row6Points[row6Count + 2] = point2.getPosX();
						row6Points[row6Count + 3] = row6Baseline - point2.getPosY() * mvPerUnit * smallGridSize*scale;
						row6Count += 4;
					}
				}
			}


		}
	}


	private void setViewWidth(int protectedWidth) {
		// Example: pixelsPerMm 0.5, protectedWidth 100 and zoomFactor 8 give a width of 400
		// pixels.
		plotWidth = pixelsPerMm * protectedWidth * zoomFactor;
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = (int) Math.ceil(plotWidth);
		setLayoutParams(lp);
	}



	/**
	 * Refills each row buffer from leadValues for leads 6 to 11, starting at the row's lead cursor
	 * X.
	 */
	private void getLinesArrayFromDataSource(){
		fillLeadLines(row1Points, 6,scale,lead1Left,row1Baseline,lead1Cursor);
		fillLeadLines(row2Points, 7,scale,lead2Left,row2Baseline,lead2Cursor);
		fillLeadLines(row3Points, 8,scale,lead3Left,row3Baseline,lead3Cursor);
		fillLeadLines(row4Points, 9,scale,lead4Left,row4Baseline,lead4Cursor);
		fillLeadLines(row5Points, 10,scale,lead5Left,row5Baseline,lead5Cursor);
		fillLeadLines(row6Points, 11,scale,lead6Left,row6Baseline,lead6Cursor);

	}


	//*把导联数据转换成线段端点坐标，写入已分配好空间的row
	private void fillLeadLines(float[] row, int leadIndex,float scale,float lead,float leadRef,float leadLocation) {
		int pos = 0;
		// With the defaults this is 10 × 25 × 8 / 500 = 4 pixels per sample step.
		float waveWidth = smallGridSize * 25f * sampleStep / paperSpeedBase;//*相邻两个数据点的水平距离

		float baseX = leadLocation;

		// Writes one segment per pair of neighbouring samples, 4 × (length − 1) floats from index
		// 0. It does not update the row counts, so drawWaveforms still draws as many floats as
		// fillWaveBuffers recorded.
		for (int i = 0, n = leadValues[leadIndex].length - 1; i < n; i++) {
			row[pos++] = baseX ;
			row[pos++] = leadRef - leadValues[leadIndex][i] * mvPerUnit * smallGridSize*scale;
				baseX += waveWidth ;
				row[pos++] = baseX;
				row[pos++] = leadRef - leadValues[leadIndex][i+1] * mvPerUnit * smallGridSize*scale;
		}
	}

	/**
	 * Sizes the six click targets to the plot width and to heights that follow the rows. Before
	 * int truncation the six heights add up to plotHeight − topMargin × smallGridSize.
	 */
	private void setupLeadViews() {
		//*第一导联的可点击区域
		View leadOneView = rootView.findViewById(clickTargetIds[0]);
		ViewGroup.LayoutParams lp = leadOneView.getLayoutParams();

		lp.width = (int) Math.ceil(plotWidth);
		// Runs from the top down to half a row gap below lead 6's lower edge. Since row1Baseline =
		// rowSpacing + max × k, this equals 1.5 × rowSpacing plus the span in pixels.
		lp.height = (int) (row1Baseline+rowSpacing/2f-leadRanges[6][1]*mvPerUnit*smallGridSize*scale);
		leadOneView.setLayoutParams(lp);
		leadOneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras are read when the click happens, so they carry the lineIndex, grid
				// size and markers from the latest setData.
				Intent intent = new Intent(context, EnlargeActivity.class);
				intent.putExtra("signalInt", 6);
				intent.putExtra("lineIndex", lineIndex);
				intent.putExtra("smallGridWidth",smallGridSize);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markedPositions);
				// Needed because the context may not be an Activity, and Android requires a new
				// task when starting an activity from such a context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		setupLeadView(clickTargetIds[1], 7,scale);

		setupLeadView(clickTargetIds[2], 8,scale);

		setupLeadView(clickTargetIds[3], 9,scale);

		setupLeadView(clickTargetIds[4], 10,scale);
		leadOneView = rootView.findViewById(clickTargetIds[5]);
		lp = leadOneView.getLayoutParams();

		lp.width = (int) Math.ceil(plotWidth);
		// The last target takes the extra half gap below row 6 as well as the half gap above it.
		lp.height = (int) (rowSpacing *3f/2f+(leadRanges[11][0] - leadRanges[11][1]) * mvPerUnit * smallGridSize*scale);
		leadOneView.setLayoutParams(lp);
		leadOneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EnlargeActivity.class);
				intent.putExtra("signalInt", 11);
				intent.putExtra("lineIndex", lineIndex);
				intent.putExtra("smallGridWidth",smallGridSize);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markedPositions);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Middle targets get one full gap plus the lead's span in pixels, which covers half a gap
	 * above and below the row.
	 */
	private void setupLeadView(int targetId, final int leadIndex,float scale) {
		View leadViewTwo = rootView.findViewById(targetId);
		ViewGroup.LayoutParams lp = leadViewTwo.getLayoutParams();

		lp.width = (int) Math.ceil(plotWidth);
		lp.height = (int) (rowSpacing + (leadRanges[leadIndex][0] - leadRanges[leadIndex][1]) * mvPerUnit * smallGridSize*scale);
		leadViewTwo.setLayoutParams(lp);
		leadViewTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EnlargeActivity.class);
				intent.putExtra("signalInt", leadIndex);
				intent.putExtra("lineIndex", lineIndex);
				intent.putExtra("smallGridWidth",smallGridSize);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markedPositions);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Draws minor lines every smallGridSize, major lines every five minor cells, then the seconds
	 * ruler across the top.
	 */
	private void drawGrid(Canvas canvas) {

//*绘制每个小格子
		smallVLines = (int) (plotWidth / smallGridSize);//*计算竖线个数
		paint.setColor(minorGridColor);
		// This stroke width stays on the shared Paint, so the waveforms drawn next also use width
		// 2.
		paint.setStrokeWidth(2);
		for (int i = 0; i <= smallVLines; i++) {
			canvas.drawLine(i * smallGridSize, 0, i * smallGridSize, plotHeight, paint);
		}
		// Horizontal minor lines follow the measured height, while the vertical lines use
		// plotHeight.
		for (int i = 0; i<=getMeasuredHeight()/smallGridSize; i++) {
			canvas.drawLine(0, i * smallGridSize, plotWidth, i * smallGridSize, paint);
		}





		//-------draw big grid
		largeGridSize=smallGridSize*5;//*每5个小格子为一个大格子
		paint.setColor(majorGridColor);
		largeVLines = (int) (plotWidth / largeGridSize);//*计算大格子竖线个数
		for (int i = 0; i <= largeVLines; i++) {
			canvas.drawLine(i * largeGridSize, 0, i * largeGridSize, plotHeight, paint);
		}
		largeHLines = (int) (plotHeight / largeGridSize);//*计算大格水平横线个数
		for (int i = 0;i<=largeHLines;i++){
			canvas.drawLine(0, i * largeGridSize, plotWidth, i * largeGridSize, paint);
		}

//*DRAW SCALES
		paint.setColor(Color.parseColor("#1baa00"));
		paint.setTextSize(2.2f*smallGridSize);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawLine(0, 0, getMeasuredWidth(), 0, paint);
		// Example: secondWidth 25 and a 10-pixel grid put a tick every 250 pixels. A width of 1000
		// gives 4, so ticks and labels appear at 0 through 1000.
		int secondVLines = (int) (plotWidth / (secondWidth*smallGridSize));//*根据单位时间对应的小格子数目来计算
		// Plots narrower than one second get no ticks or labels at all.
		if (secondVLines>0) {
			for (int i = 0;
				 i <= secondVLines;
				 i++) {
				paint.setColor(0xffffffff);
				// The label is offset half a grid right of its tick and sits three grids down,
				// below the 2-grid tick line.
				canvas.drawText(i + "秒", secondWidth * smallGridSize * i + smallGridSize / 2, smallGridSize * 3, paint);//*绘制秒数
				paint.setColor(Color.parseColor("#1baa00"));
				canvas.drawLine(secondWidth * smallGridSize * i, 0, secondWidth * smallGridSize * i, smallGridSize * 2, paint);//*绘制秒标尺
			}
		}
	}

	private void drawBackground(Canvas canvas) {
		canvas.drawColor(backgroundColor);
	}
	private int smallVLines;
	private int largeVLines;
	private int largeHLines;
	private float lead1Left;
	private float row1Baseline;
	private float lead1Cursor;
	private float lead2Left;
	private float row2Baseline;
	private float lead2Cursor;
	private float lead3Left;
	private float row3Baseline;
	private float lead3Cursor;
	private float lead4Left;
	private float row4Baseline;
	private float lead4Cursor;
	private float lead5Left;
	private float row5Baseline;
	private float lead5Cursor;
	private float lead6Left;
	private float row6Baseline;
	private float lead6Cursor;
	private float bottomLabelY;
	/**
	 * Converts marker positions to pixels: rateSpeedMultiple × smallGridSize / paperSpeedBase.
	 */
	float pixelsPerMm;


	/**
	 * Stacks the rows so that each row's top edge sits rowSpacing below the previous row's bottom
	 * edge; k below is smallGridSize × mvPerUnit × scale.
	 */
	private void computeOffsets() {
		//*设置六行的起点坐标位置
		lead1Left = 0;
		// Puts the zero line far enough down that lead 6's upper envelope starts one gap below the
		// top.
		row1Baseline = rowSpacing + (leadRanges[6][0]) * smallGridSize*mvPerUnit*scale   ;
		lead1Cursor=lead1Left;
		//--------
		lead2Left =0;//*与第一行一样离左边框的位置
		// Adds the gap, minus the previous lower envelope (which is usually negative, so this
		// moves down), plus this lead's upper envelope.
		row2Baseline = rowSpacing + row1Baseline + (leadRanges[7][0] - leadRanges[6][1]) * smallGridSize*mvPerUnit*scale   ;//*修正前一行下沿
		lead2Cursor=lead2Left;
		//--------
		lead3Left = 0;
		row3Baseline = rowSpacing+row2Baseline + (leadRanges[8][0] - leadRanges[7][1]) * smallGridSize*mvPerUnit*scale   ;
		lead3Cursor=lead3Left;
		//--------
		lead4Left = 0;
		row4Baseline = rowSpacing+row3Baseline + (leadRanges[9][0] - leadRanges[8][1]) * smallGridSize*mvPerUnit*scale   ;
		lead4Cursor=lead4Left;
		//--------
		lead5Left = 0f;
		row5Baseline = rowSpacing + row4Baseline + (leadRanges[10][0] - leadRanges[9][1]) * smallGridSize*mvPerUnit*scale   ;
		lead5Cursor=lead5Left;
		//--------
		lead6Left = 0f;
		row6Baseline = rowSpacing + row5Baseline + (leadRanges[11][0] - leadRanges[10][1]) * smallGridSize*mvPerUnit*scale   ;
		lead6Cursor=lead6Left;
		// 10 / 320 equals mvPerUnit, so this is row 6's lower envelope edge in pixels.
		bottomLabelY = row6Baseline - leadRanges[11][1] / 320f * 10f * smallGridSize * scale;
	}


	private void drawMarkers(Canvas canvas) {
		paint.setColor(0x88ff0000);
		for (int i = 0; i < markedPositions.size(); i++) {
			int markedPos=markedPositions.get(i);
			// Each marker index steps 16 units. Example: index 3 with pixelsPerMm 0.5 starts at x
			// = 24 and is 7.5 pixels wide.
			float location=(markedPos) * 16;
			canvas.drawRect(location*pixelsPerMm, 0, location*pixelsPerMm+15*pixelsPerMm, getMeasuredHeight(), paint);
		}
	}

	/**
	 * The row arrays are allocated only in setData; until then the counts are 0 and nothing is drawn.
	 */
	private void drawWaveforms(Canvas canvas) {
		paint.setColor(waveColor);
		// Anti-aliasing stays on the shared Paint for later grid and marker drawing too.
		paint.setAntiAlias(true);
		if (row1Count >= 6){
			// count-2 drops the trailing unpaired point. For example, 3 points give count 10, and
			// 8 floats draw two segments. The count check skips rows with fewer than two points
			// written.
			canvas.drawLines(row1Points, 0,row1Count-2, paint);
		}
		if (row2Count >= 6){
			canvas.drawLines(row2Points, 0,row2Count-2, paint);
		}
		if (row3Count >= 6) {
			canvas.drawLines(row3Points, 0,row3Count-2, paint);
		}
		if (row4Count >= 6) {
			canvas.drawLines(row4Points, 0,row4Count-2, paint);
		}
		if (row5Count >= 6) {
			canvas.drawLines(row5Points, 0,row5Count-2, paint);
		}
		if (row6Count >= 6)	{
			canvas.drawLines(row6Points, 0,row6Count-2, paint);
		}
	}

}
