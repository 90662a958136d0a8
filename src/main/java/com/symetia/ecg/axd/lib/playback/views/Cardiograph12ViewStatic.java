/*
 * Draws one static page of a 12-lead ECG on a paper-style grid, and sizes a column of per-lead
 * views so that tapping a lead opens EnlargeActivity for it. A parent calls setData, which runs a
 * fixed chain of steps. It sets the width from the sample count and paper speed, picks amplitude
 * scales that fit all twelve rows into the measured height (computeScales), stacks the baselines
 * (computeLayout), turns each lead's points into drawLines segment buffers (fillPointBuffers),
 * sizes and wires the lead views (bindLeadViews), and then invalidates. onDraw paints the
 * background, a grid with one-second ticks, the twelve waveforms and the marker bands, all with
 * one shared Paint. Leads 0–5 share one amplitude scale and leads 6–11 another, and each step
 * reads fields set by the one before it.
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
 * All layout state lives in fields that setData fills and the draw methods only read, so a draw
 * before setData finds 1-float placeholder buffers and an empty marker list and paints only the
 * background and grid.
 */
public class Cardiograph12ViewStatic extends View
{
	
	/**
	 * Shared by every draw step, and each step sets its own color; stroke width 2 from drawGrid
	 * and anti-aliasing from drawWaves stay set for the steps after them and for later frames.
	 */
	protected Paint paint;
	protected int waveColor = Color.parseColor("#76f112");
	protected int gridSmallColor = Color.parseColor("#092100");
	protected int gridBigColor = Color.parseColor("#1b4200");
	protected int backgroundColor = Color.BLACK;
	protected int lightGrayColor = Color.parseColor("#D3D3D3");
	
	/**
	 * 单个小格子宽度
	 */
	protected  float smallGridWidth = 10;
	/**
	 * 导联数
	 */
	private int leadCount=12;
	/**
	 * 暂时统一都是长度为是8
	 */
	private  int widthUnits=8;
	
	/**
	 * Pixel width computed in setData from the sample count; the lead views get the ceiling of it
	 * as their width.
	 */
	private float viewWidth;
	/**
	 * 视图需要的画布高度
	 */
	private float viewHeight;
	/**
	 * 候选的幅度缩放比例：{肢体导联, 胸导联}
	 */
	private float[][] xyScales={{2.0f,2.0f},{1.0f,1.0f},{0.5f,0.5f}};
	/**
	 * Twelve view ids, indexed like signalRanges (0–5 use the limb scale, 6–11 the chest scale),
	 * looked up in leadContainer by bindLeadViews.
	 */
	private int[] locations;
	/**
	 * Parent of the lead views; the findViewById results are used without a null check, so it must
	 * contain every id in locations.
	 */
	private View leadContainer;
	/** Max/min/effective length per lead (I..V6). */
	float[][] signalRanges = new float[12][3];
	/** Chosen amplitude scales for the limb leads and the chest leads. */
	private float[] selectedScales = new float[2];
	/** Small grid cells per amplitude unit. */
	private float dy = 1f/32f;
	private int SAMPLE_RATE = 25000;
	/** Sampling frequency of the displayed data. */
	private float displayUnitsPerSec = 500f;
	/** Horizontal pixels per data point; derived from paper speed, smallGridWidth and displayUnitsPerSec. */
	float pixelsPerNaturalUnit = 1f;
	private int smallGridCount = 8;
	/** Paper speed in mm/s (default 25 mm/s). */
	private float paperSpeedMmPerSec = 25f;
	/** List of marker positions to overlay on the waveform. */
	private List<Integer> markerPositions = new ArrayList<>();
	/** Reserved height in small grid units. */
	private float topMarginInStarUnits = 3f;
	/**
	 * Chains to the three-argument constructor; only this path also allocates minMaxArr.
	 */
	public Cardiograph12ViewStatic(Context context)
	{
		this(context,null);
		minMaxArr=new float[8][1];
	}

	public Cardiograph12ViewStatic(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	protected Context appContext;
	/**
	 * Sets up the paint, the application context and empty per-lead state; the starting
	 * pixelsPerNaturalUnit is 10 px * 25 / 500 = 0.5 px per point, until setData replaces it.
	 */
	public Cardiograph12ViewStatic(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		paint = new Paint();
		// The tap handlers start EnlargeActivity from this context, which is why they add
		// FLAG_ACTIVITY_NEW_TASK.
		appContext =context.getApplicationContext();
		pageData=new ArrayList<>();
		pixelsPerNaturalUnit= smallGridWidth * 25f / displayUnitsPerSec;
		leadIGuides=new ArrayList<>();
		leadIIGuides=new ArrayList<>();
		leadIIIGuides=new ArrayList<>();
		aVRGuides=new ArrayList<>();
		aVLGuides=new ArrayList<>();
		aVFGuides=new ArrayList<>();
		v1Guides=new ArrayList<>();
		v2Guides=new ArrayList<>();
		v3Guides=new ArrayList<>();
		v4Guides=new ArrayList<>();
		v5Guides=new ArrayList<>();
		v6Guides=new ArrayList<>();
		// One-float placeholders fail the length >= 6 check in drawWaves, so no lead is drawn
		// until fillPointBuffers gives it a real buffer.
		leadIPoints=new float[1];
		leadIIPoints=new float[1];
		leadIIIPoints=new float[1];
		aVRPoints=new float[1];
		aVLPoints=new float[1];
		aVFPoints=new float[1];
		v1Points=new float[1];
		v2Points=new float[1];
		v3Points=new float[1];
		v4Points=new float[1];
		v5Points=new float[1];
		v6Points=new float[1];
	}
	private float mmWidth;
	@Override
	public void draw(Canvas canvas) 
	{
		Log.e("draw-->", "draw");
		super.draw(canvas);
	}
	/**
	 * The call order is the paint order: grid over background, waves over grid, and marker bands
	 * last, on top of the waves.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Log.e("onDraw", "开始绘制");		
		drawBackground(canvas);
		drawGrid(canvas);
		drawWaves(canvas);
		drawMarkers(canvas);
	}

	/**
	 * Only records the height; computeScales reads the measured height again on each setData, so a
	 * size change alone does not re-lay out the rows.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		this.viewHeight=h;
		Log.e("onSizeChanged", "w-->"+w+"--oldw--->"+oldw+"--h-->"+h+"--oldh--->"+oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * 需要父View传递参数 
	 * 
	 * @param pageData  当前屏的数据  
	 * @param markPositions  在当前屏中需要标记的位置 
	 * @param leadContainer  本view的标签View容器 
	 * @param width 当前屏需要绘制的宽度
	 * @param xyScale       各导联的最大值/最小值/有效长度
	 * @param locations     标签view的id
	 */
	public void setData(List<EffectivePointData> pageData,List<Integer> markPositions,View leadContainer,float width,float[][] xyScale,int[] locations,int lineIndex,float unitsPerSec,float autoScaleFactor,float smallGridWidthPx,float displayUnitsPerSec_) {
		// Cell size and sampling rate are stored first because the width formula and every later
		// step read them.
		this.smallGridWidth=smallGridWidthPx;
		this.leadContainer=leadContainer;
		this.mmWidth=width;
		this.displayUnitsPerSec=displayUnitsPerSec_;
		// getLayoutParams must return non-null here, so the view has to be attached to a parent
		// with layout params before setData is called.
		ViewGroup.LayoutParams layoutParams=getLayoutParams();
		// Pixels = samples * paper speed / sampling rate * cell width; e.g. 5000 samples at 25 and
		// 500 Hz give 250 cells, which is 2500 px with 10 px cells.
		viewWidth=(float) Math.ceil(this.smallGridWidth*(width*unitsPerSec)/displayUnitsPerSec);
		layoutParams.width=(int) Math.ceil(width*unitsPerSec*this.smallGridWidth/displayUnitsPerSec);
		Log.i("ecgview", "---------unit change 12 view:"+unitsPerSec);
		setLayoutParams(layoutParams);
		this.paperSpeedMmPerSec =unitsPerSec;
		this.lineIndex=lineIndex;
		Log.e("Double.isNaN",""+Double.isNaN(width));
		Log.i("ecgview", "------width param:"+width+", width:"+this.viewWidth);
		// The order matters: computeScales sets selectedScales and extraSpace, computeLayout turns
		// them into baselines, fillPointBuffers needs the baselines, and bindLeadViews needs all
		// of these plus locations, which is assigned just before it.
		computeScales(xyScale, autoScaleFactor);
		computeLayout();
		fillPointBuffers(pageData);
		this.locations=locations;
		bindLeadViews();
		// The existing list is refilled rather than replaced, so the tap handlers, which read
		// markerPositions when tapped, send the current marks.
		markerPositions.clear();
		markerPositions.addAll(markPositions);
		// Same ratio as the width formula, per data point: 25 * 10 / 500 = 0.5 px; drawMarkers
		// uses it to place the bands.
		pixelsPerNaturalUnit =unitsPerSec*this.smallGridWidth/displayUnitsPerSec;
		Log.e("ble","调用绘制方法getVisibility"+getVisibility() +"--height-->"+viewHeight);
		invalidate();
	}
	
	/**
	 * Passed unchanged to EnlargeActivity when a lead is tapped.
	 */
	private int lineIndex;
	/**导联之间的额外间距*/
	private float extraSpace;
	private List<EffectivePackageData> pageData;
	/**每个导联波形绘制起点的纵坐标*/
	float rowTopI;
	/**
	 * Each lead's curve is drawn at its baseline minus the amplitude in pixels; computeLayout sets
	 * every rowTop and rowBottom field beside the baselines to 0.
	 */
	float baselineI;
	float rowBottomI;
	float rowTopII;
	float baselineII;
	float rowBottomII;
	float rowTopIII;
	float baselineIII;
	float rowBottomIII;
	float rowTopV1;
	float baselineV1;
	float rowBottomV1;
	float rowTopV2;
	float baselineV2;
	float rowBottomV2;
	float rowTopV3;
	float baselineV3;
	float rowBottomV3;
	float rowTopV4;
	float baselineV4;
	float rowBottomV4;
	float rowTopV5;
	float baselineV5;
	float rowBottomV5;
	float rowTopV6;
	float baselineV6;
	float rowBottomV6;
	float rowTopAVL;
	float baselineAVL;
	float rowBottomAVL;
	float rowTopAVR;
	float baselineAVR;
	float rowBottomAVR;
	float rowTopAVF;
	float baselineAVF;
	float rowBottomAVF;
	/**
	 * Lowest drawn edge of the aVF row and of the V6 row, set by computeLayout from each lead's
	 * min below its baseline.
	 */
	float calibrationTop;
	float calibrationBottom;
	private float[][] minMaxArr;
	/**第一导*/ 
	private int leadIPointCount;
	private ArrayList<Point2> leadIGuides;
	private float[] leadIPoints;
	/**第二导*/
	private int 	leadIIPointCount;
	private ArrayList<Point2> leadIIGuides;
	private float[] leadIIPoints;
	/**第三导*/
	private int leadIIIPointCount;
	private ArrayList<Point2> leadIIIGuides;
	private float[] leadIIIPoints;
	/**aVR导联*/
	private int aVRPointCount;
	private ArrayList<Point2> aVRGuides;
	private float[] aVRPoints;
	/**aVL*/
	private int aVLPointCount;
	private ArrayList<Point2> aVLGuides;
	private float[] aVLPoints;
	/**aVF*/
	private int 	aVFPointCount;
	private ArrayList<Point2> aVFGuides;
	private float[] aVFPoints;
	/**v1*/
	private int v1PointCount;
	private ArrayList<Point2> v1Guides;
	private float[] v1Points;
	/**v2*/
	private int v2PointCount;
	private ArrayList<Point2> v2Guides;
	private float[] v2Points;
	/**v3*/
	private int v3PointCount;
	private ArrayList<Point2> v3Guides;
	private float[]     v3Points;
	/**v4*/
	private int v4PointCount;
	private ArrayList<Point2> v4Guides;
	private float[] v4Points;
	/**v5*/
	private int 	v5PointCount;
	private ArrayList<Point2> v5Guides;
	private float[] v5Points;
	/**v6*/
	private int v6PointCount;
	private ArrayList<Point2> v6Guides;
	private float[] v6Points;
	/**
	 * Sizes the twelve lead views so that, stacked, they line up with the drawn rows. The first
	 * and last views get 1.5 gaps plus their scaled span, and the ten between them get one gap
	 * plus span. That makes 13 gaps in all, matching the /13 in computeScales, and puts each
	 * boundary between views halfway across the gap between two rows.
	 */
	private void bindLeadViews() {
		View leadI= leadContainer.findViewById(locations[0]);
				ViewGroup.LayoutParams params=leadI.getLayoutParams();
				params.width=(int) Math.ceil(viewWidth);
				// baselineI is gap + max, so this height works out to 1.5 gaps + (max - min) * dy
				// * cell * limb scale.
				params.height=(int) (baselineI + extraSpace/2f-signalRanges[0][1] *dy*smallGridWidth* selectedScales[0]);
				leadI.setLayoutParams(params);
				leadI.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Extras for EnlargeActivity are the lead index, the limb scale, the line
						// index, the cell size, the sampling rate and the marker list; the handler
						// reads the fields at tap time, so it sends the values from the latest
						// setData.
						Intent intent=new Intent(appContext, EnlargeActivity.class);
						intent.putExtra("signalInt",0);
						intent.putExtra("calibrationScale", calibrationScale);
						intent.putExtra("lineIndex",lineIndex);
						intent.putExtra("smallGridWidth",smallGridWidth);
						intent.putExtra("digestFre",displayUnitsPerSec);
						// The cast holds because markerPositions is created as an ArrayList and is
						// only cleared and refilled.
						intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markerPositions);
						// Required when starting an activity from an application context rather
						// than an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
					}
				});
		// Leads 1–5 take the limb scale and 6–10 the chest scale; leads 0 and 11 are sized inline
		// because they carry the extra half gap.
		bindLeadView(locations[1], 1, selectedScales[0]);
		bindLeadView(locations[2], 2, selectedScales[0]);
		bindLeadView(locations[3], 3, selectedScales[0]);
		bindLeadView(locations[4], 4, selectedScales[0]);
		bindLeadView(locations[5], 5, selectedScales[0]);
		bindLeadView(locations[6], 6, selectedScales[1]);
		bindLeadView(locations[7], 7, selectedScales[1]);
		bindLeadView(locations[8], 8, selectedScales[1]);
		bindLeadView(locations[9], 9, selectedScales[1]);
		bindLeadView(locations[10], 10, selectedScales[1]);
				leadI=leadContainer.findViewById(locations[11]);
				params=leadI.getLayoutParams();
				params.width=(int) Math.ceil(viewWidth);
				// The last view takes 1.5 gaps plus V6's span at the chest scale, closing the
				// 13-gap total.
				params.height=(int) (extraSpace*3f/2f+(signalRanges[11][0]-signalRanges[11][1])*dy* smallGridWidth* selectedScales[1]);
				leadI.setLayoutParams(params);
				leadI.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(appContext, EnlargeActivity.class);
						intent.putExtra("calibrationScale", calibrationScale);
						intent.putExtra("signalInt",11);
						intent.putExtra("lineIndex",lineIndex);
						intent.putExtra("smallGridWidth",smallGridWidth);
						intent.putExtra("digestFre",displayUnitsPerSec);
						intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markerPositions);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
					}
				});
	}
	/**设置导联标签View的尺寸和点击事件*/
	private void bindLeadView(int leadViewId,final int signalInt,final float selectedScale){
		// Leads 1 to 10 share this sizing and handler; signalInt is final so the anonymous
		// listener can capture it.
		View leadI= leadContainer.findViewById(leadViewId);
		ViewGroup.LayoutParams params=leadI.getLayoutParams();
		params.width=(int) Math.ceil(viewWidth);
		// One gap plus the scaled span; e.g. a span of 320 units, dy 1/32, 10 px cells and scale
		// 1.0 give 100 px plus the gap.
		params.height=(int) (extraSpace +(signalRanges[signalInt][0]-signalRanges[signalInt][1])*dy* smallGridWidth* selectedScale);
		leadI.setLayoutParams(params);
		leadI.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(appContext, EnlargeActivity.class);
				intent.putExtra("calibrationScale", calibrationScale);
				intent.putExtra("signalInt",signalInt);
				intent.putExtra("lineIndex",lineIndex);
				intent.putExtra("smallGridWidth",smallGridWidth);
				intent.putExtra("digestFre",displayUnitsPerSec);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) markerPositions);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
		});
	}
	/**
	 * 总格子数//同时也是精细格子
	 */
	private int columnCount;
	private int bigColumnCount;
	private int bigRowCount;

	/**
	 * Line counts come from the measured size, not from viewWidth, so the grid covers whatever
	 * area layout gave the view; every fifth line is drawn again in the big-grid color.
	 */
	private void drawGrid(Canvas canvas)
	{
		columnCount = (int) (getMeasuredWidth() / smallGridWidth);
		paint.setColor(gridSmallColor);
		paint.setStrokeWidth(2);
		paint.setTextSize(smallGridWidth*1.8f);
		for (int i = 0; i <= columnCount; i++)
		{
			canvas.drawLine(i * smallGridWidth, 0, i * smallGridWidth, getMeasuredHeight(), paint);
		}
		for (int i = 0; i <= getMeasuredHeight() / smallGridWidth; i++)
		{
			canvas.drawLine(0, i * smallGridWidth,
					getMeasuredWidth(), i * smallGridWidth, paint);
		}

		// Recomputed on each draw because setData can change smallGridWidth after the field
		// initializer ran with the default 10.
		bigGridWidth=smallGridWidth*5;
		paint.setColor(gridBigColor);
		bigColumnCount = (int) (getMeasuredWidth() / bigGridWidth);
		for (int i = 0; i <= bigColumnCount; i++)
		{
			canvas.drawLine(i * bigGridWidth, 0, i * bigGridWidth, getMeasuredHeight(), paint);
		}
		bigRowCount=(int)(getMeasuredHeight()/bigGridWidth);
		for (int i = 0; i <= bigRowCount; i++)
		{
			canvas.drawLine(0, i * bigGridWidth,
					getMeasuredWidth(), i * bigGridWidth, paint);
		}
		paint.setColor(Color.parseColor("#1baa00"));
		paint.setTextSize(smallGridWidth*2.2f);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawLine(0, 0, getMeasuredWidth(), 0, paint);
		//判断经过多少秒了
		float sperUnit=smallGridWidth *paperSpeedMmPerSec;
		int sUnit=(int) (getMeasuredWidth()/sperUnit);
		// A view narrower than one second gives sUnit 0, and then not even the 0 label is drawn.
		if(sUnit>0)
		{
			for(int i=0;i<=sUnit;i++)
			{
				paint.setColor(Color.WHITE);
				// The label baseline sits 3 cells down and the tick is 2 cells tall; the color is
				// reset for the tick because the label changed it.
				canvas.drawText(i+"秒",smallGridWidth/2+i*sperUnit,smallGridWidth*3, paint);
				paint.setColor(Color.parseColor("#1baa00"));
				canvas.drawLine(i*sperUnit, 0, i*sperUnit, smallGridWidth*2, paint);
			}
		}

	}
	
	private void drawBackground(Canvas canvas)
	{
		canvas.drawColor(backgroundColor);
	}

	/**计算每个导联基线的纵坐标*/
	private void computeLayout(){
		rowTopI=0;
		baselineI=extraSpace+signalRanges[0][0]*smallGridWidth*dy*selectedScales[0];
		Log.i("ecgview","---------extraSpace:"+extraSpace+"max0:"+signalRanges[0][0]*smallGridWidth*dy*selectedScales[0]);
		rowBottomI=rowTopI;
		rowTopII=0;
		// Lead II: two gaps, lead I's whole span, then lead II's own max.
		baselineII=2*extraSpace+(signalRanges[0][0]-signalRanges[0][1]+signalRanges[1][0])*dy*smallGridWidth*selectedScales[0];
		rowBottomII=rowTopII;
		rowTopIII=0;
		baselineIII=3*extraSpace+(signalRanges[0][0]-signalRanges[0][1]+signalRanges[1][0]-signalRanges[1][1]+signalRanges[2][0])*dy*smallGridWidth*selectedScales[0];
		rowBottomIII=rowTopIII;
		rowTopAVR=0;
		// From aVR on, each baseline is chained from the previous baseline, adding the previous
		// lead's depth below it, the gap and this lead's max.
		baselineAVR=baselineIII+extraSpace+(signalRanges[3][0]-signalRanges[2][1])*dy*smallGridWidth*selectedScales[0];
		rowBottomAVR=rowTopAVR;
		rowTopAVL=0;
		baselineAVL=baselineAVR+extraSpace+(signalRanges[4][0]-signalRanges[3][1])*dy*smallGridWidth*selectedScales[0];
		rowBottomAVL=rowTopAVL;
		rowTopAVF=0;
		baselineAVF=baselineAVL+extraSpace+(signalRanges[5][0]-signalRanges[4][1])*dy*smallGridWidth*selectedScales[0];
		rowBottomAVF=rowTopAVF;
		rowTopV1=0;
		// Moving from the limb block to the chest block, max6 uses the chest scale and min5 the
		// limb scale; 10/320 equals dy, so this is the same unit conversion written out.
		baselineV1=baselineAVF+extraSpace+signalRanges[6][0]*dy*smallGridWidth*selectedScales[1]-signalRanges[5][1]/320f*10f*smallGridWidth*selectedScales[0];
		rowBottomV1=rowTopV1;
		rowTopV2=0;
		baselineV2=baselineV1+extraSpace+(signalRanges[7][0]-signalRanges[6][1])*dy*smallGridWidth*selectedScales[1];
		rowBottomV2=rowTopV2;
		rowTopV3=0;
		baselineV3=baselineV2+extraSpace+(signalRanges[8][0]-signalRanges[7][1])*dy*smallGridWidth*selectedScales[1];
		rowBottomV3=rowTopV3;
		rowTopV4=0;
		baselineV4=baselineV3+extraSpace+(signalRanges[9][0]-signalRanges[8][1])*dy*smallGridWidth*selectedScales[1];
		rowBottomV4=rowTopV4;
		rowTopV5=0;
		baselineV5=baselineV4+extraSpace+(signalRanges[10][0]-signalRanges[9][1])*dy*smallGridWidth*selectedScales[1];
		rowBottomV5=rowTopV5;
		rowTopV6=0;
		baselineV6=baselineV5+extraSpace+(signalRanges[11][0]-signalRanges[10][1])*dy*smallGridWidth*selectedScales[1];
		rowBottomV6=rowTopV6;
		calibrationTop=baselineAVF-signalRanges[5][1]*dy*smallGridWidth*selectedScales[0];
		calibrationBottom=baselineV6-signalRanges[11][1]*dy*smallGridWidth*selectedScales[1];
	}

	/**
	 * Each lead is one drawLines call. For n points the buffer holds 4n - 2 floats, and drawing
	 * pointCount - 2 of them gives n - 1 segments; e.g. 3 points fill 10 floats, and 8 are drawn,
	 * which is two segments. A lead is skipped while it still has its placeholder buffer or has
	 * fewer than two filled floats.
	 */
	private void drawWaves(Canvas canvas)
	{
		paint.setColor(waveColor);
		paint.setAntiAlias(true);
		long time=System.currentTimeMillis();
		// 最后一个点没有配对的终点，所以少画两个值
		if(leadIPoints.length>=6 && leadIPointCount>=2) {
			canvas.drawLines(leadIPoints, 0, leadIPointCount - 2, paint);
		}
		if(leadIIPoints.length>=6 && leadIIPointCount>=2) {
			canvas.drawLines(leadIIPoints, 0, leadIIPointCount - 2, paint);
		}
		if(leadIIIPoints.length>=6 && leadIIIPointCount>=2) {
			canvas.drawLines(leadIIIPoints, 0, leadIIIPointCount - 2, paint);
		}
		if(aVRPoints.length>=6 && aVRPointCount>=2) {
			canvas.drawLines(aVRPoints, 0, aVRPointCount - 2, paint);
		}
		if(aVLPoints.length>=6 && aVLPointCount>=2) {
			canvas.drawLines(aVLPoints, 0, aVLPointCount - 2, paint);
		}
		if(aVFPoints.length>=6 && aVFPointCount>=2) {
			canvas.drawLines(aVFPoints, 0, aVFPointCount - 2, paint);
		}
		if(v1Points.length>=6 && v1PointCount>=2) {
			canvas.drawLines(v1Points, 0, v1PointCount - 2, paint);
		}
		if(v2Points.length>=6 && v2PointCount>=2) {
			canvas.drawLines(v2Points, 0, v2PointCount - 2, paint);
		}
		if(v3Points.length>=6 && v3PointCount>=2) {
			canvas.drawLines(v3Points, 0, v3PointCount - 2, paint);
		}
		if(v4Points.length>=6 && v4PointCount>=2) {
			canvas.drawLines(v4Points, 0, v4PointCount - 2, paint);
		}
		if(v5Points.length>=6 && v5PointCount>=2) {
			canvas.drawLines(v5Points, 0, v5PointCount - 2, paint);
		}
		if(v6Points.length>=6 && v6PointCount>=2) {
			canvas.drawLines(v6Points, 0, v6PointCount - 2, paint);
		}
		Log.i("ecgview","--------draw time:"+(System.currentTimeMillis()-time));
	}
	/**
	 * Each marker position counts blocks of 16 data points; the band starts at position * 16
	 * points, is 15 points wide and runs the full height. E.g. at 0.5 px per point, position 3
	 * gives x 24 px and width 7.5 px.
	 */
	private void drawMarkers(Canvas canvas){
		paint.setColor(Color.parseColor("#88ff0000"));
		for(int i=0;i<markerPositions.size();i++){
			float x=markerPositions.get(i)*16* pixelsPerNaturalUnit;
			canvas.drawRect(x, 0, x+15* pixelsPerNaturalUnit,getMeasuredHeight(), paint);
		}
	}
	/**
	 * Copies the per-lead max, min and effective length, clamps each span, then picks one scale
	 * for leads 0–5 and one for 6–11 so the stacked spans fit the measured height, and shares the
	 * leftover height among 13 gaps. The input must have at most 12 rows of at most 3 values, the
	 * size of signalRanges.
	 */
	private void computeScales(float[][] scales,float caliScale){
		for(int i = 0; i< scales.length; i++){
			for(int j = 0; j< scales[i].length; j++){
				signalRanges[i][j]=scales[i][j];
			}
		}
		// Spans are counted in small cells (units * 1/32). Above 20 cells the max is set to min +
		// 640 units (20 cells), and below 5 cells to min + 160 (5 cells); only the max moves, so
		// the lower edge stays where the data puts it.
		for(int i = 0; i< signalRanges.length; i++){
			float length=(signalRanges[i][0]-signalRanges[i][1])*dy;
			if(length>20){
				signalRanges[i][0]=signalRanges[i][1]+640;
			}else if(length<5){
				signalRanges[i][0]=signalRanges[i][1]+160;
			}
		}
		// This is the last measured height; if no candidate fits (e.g. a height of 0 before the
		// first measure pass), the previous selection is kept and then raised to at least 0.5.
		viewHeight=getMeasuredHeight();
		float len1=0;
		float len2=0;
		for(int i = 0; i< signalRanges.length; i++){
			if(i<6) {
				len1+=(signalRanges[i][0]-signalRanges[i][1])*dy;
			}else{
				len2+=(signalRanges[i][0]-signalRanges[i][1])*dy;
			}
		}

		// caliScale 0 selects automatically. The loop tries the pairs from index 1 on (1.0, then
		// 0.5) and takes the first whose scaled total fits in height / cell - 3 cells. E.g. 1300
		// px, 10 px cells and twelve 10-cell spans: 120 <= 127, so 1.0 is chosen.
		if(caliScale==0) {
			for (int i = 1; i < xyScales.length; i++) {
				if (xyScales[i][0] * len1 + xyScales[i][1] * len2 <= (viewHeight / smallGridWidth - topMarginInStarUnits)) {
					selectedScales[0] = xyScales[i][0];
					selectedScales[1] = xyScales[i][1];
					break;
				}
				Log.i("ecgview", "impropriate scale");
			}
		}else{
			// A nonzero caliScale is used for both groups, still subject to the 0.5 floor below.
			selectedScales[0]=caliScale;
			selectedScales[1]=caliScale;
		}
		if(selectedScales[0]<0.5f)selectedScales[0]=0.5f;
		if(selectedScales[1]<0.5f)selectedScales[1]=0.5f;
		// The limb-lead scale is the value EnlargeActivity receives as calibrationScale.
		calibrationScale=selectedScales[0];
		Log.i("ecgview", "-------finalScale:"+selectedScales[0]+", "+selectedScales[1]);
		// The leftover pixels are split into 13 gaps. Continuing the example, (1300 - 1200 - 30) /
		// 13 ≈ 5.4 px; the value is negative when the chosen scales do not fit.
		extraSpace=(viewHeight-(selectedScales[0]*len1+selectedScales[1]*len2)*smallGridWidth- topMarginInStarUnits *smallGridWidth)/13;
		Log.i("ecgview","------------extra space12:"+extraSpace+", height:"+viewHeight+", final total height:"+(selectedScales[0]*len1+len2*selectedScales[1])*smallGridWidth);
		Log.i("ecgview", "---------numberOfCount:"+(mNumberOfCount+leadCount+1));
		Log.i("ecgview","-----------sWidth:"+smallGridWidth+"height:"+viewHeight+"number of count:"+(mNumberOfCount+leadCount+1)+"mSgriwidth:"+smallGridWidth);
	}
	int mNumberOfCount=0;
	/**
	 * Rebuilds all twelve segment buffers from scratch, each sized (ceil(effective length) + 50) *
	 * 4 floats, which holds that many points, since n points need 4n - 2 floats. Packages are
	 * walked in list order, and each lead's points are appended across packages, so its curve runs
	 * on from one package into the next.
	 */
	private void fillPointBuffers(List<EffectivePointData> data) {
		for(int i = 0; i< signalRanges.length; i++){
			Log.i("ecgview", "------effective length:"+ signalRanges[i][2]);
		}
		leadIPointCount =0;
		leadIPoints =null;
		// E.g. an effective length of 1000 gives 4200 floats, room for 1050 points.
		leadIPoints =new float[((int)Math.ceil(signalRanges[0][2])+50)*4];
		leadIIPointCount =0;
		leadIIPoints =null;
		leadIIPoints =new float[((int)Math.ceil(signalRanges[1][2])+50)*4];
		leadIIIPointCount =0;
		leadIIIPoints =null;
		leadIIIPoints =new float[((int)Math.ceil(signalRanges[2][2])+50)*4];
		aVRPointCount =0;
		aVRPoints =null;
		aVRPoints =new float[((int)Math.ceil(signalRanges[3][2])+50)*4];
		aVLPointCount =0;
		aVLPoints =null;
		aVLPoints =new float[((int)Math.ceil(signalRanges[4][2])+50)*4];
		aVFPointCount =0;
		aVFPoints =null;
		aVFPoints =new float[((int)Math.ceil(signalRanges[5][2])+50)*4];
		v1PointCount =0;
		v1Points =null;
		v1Points =new float[((int)Math.ceil(signalRanges[6][2])+50)*4];
		v2PointCount =0;
		v2Points =null;
		v2Points =new float[((int)Math.ceil(signalRanges[7][2])+50)*4];
		v3PointCount =0;
		v3Points =null;
		v3Points =new float[((int)Math.ceil(signalRanges[8][2])+50)*4];
		v4PointCount =0;
		v4Points =null;
		v4Points =new float[((int)Math.ceil(signalRanges[9][2])+50)*4];
		v5PointCount =0;
		v5Points =null;
		v5Points =new float[((int)Math.ceil(signalRanges[10][2])+50)*4];
		v6PointCount =0;
		v6Points =null;
		v6Points =new float[((int)Math.ceil(signalRanges[11][2])+50)*4];
		for(int i=0;i<data.size();i++){
			/**I 导*/
			EffectivePointData pointData=data.get(i);
			List<Point2> leadi =pointData.getOneGuideData();
			for(int j = 0; j< leadi.size(); j++){
				Point2 value= leadi.get(j);
				// Points with index -1 are skipped, and the next kept point is joined straight to
				// the previous kept one.
				if(value.getIndex()!=-1){
					// The first point writes only (x, y); every later point writes (x, y) twice,
					// ending the previous segment and starting the next, which is the pair layout
					// drawLines expects.
					if(leadIPointCount ==0){
						leadIPoints[leadIPointCount]=value.getPosX();
						// X is used as the point gives it; Y is the baseline minus the amplitude
						// in pixels, so positive values go up. E.g. posY 64, dy 1/32, 10 px cells
						// and scale 1 put the point 20 px above the baseline.
						leadIPoints[leadIPointCount +1]= baselineI -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						leadIPointCount +=2;
					}else{
						leadIPoints[leadIPointCount]=value.getPosX();
						leadIPoints[leadIPointCount +1]= baselineI -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						leadIPoints[leadIPointCount +2]=value.getPosX();
						leadIPoints[leadIPointCount +3]= baselineI -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						leadIPointCount +=4;
					}
				}
			}

			/**II多导数据处理 点集*/
			List<Point2> leadii=pointData.getTwoGuideData();
			for(int j = 0; j< leadii.size(); j++){
				Point2 value= leadii.get(j);
				if(value.getIndex()!=-1){
					if(leadIIPointCount ==0){
						leadIIPoints[leadIIPointCount]=value.getPosX();
						leadIIPoints[leadIIPointCount +1]= baselineII -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						leadIIPointCount +=2;
					}else{
						leadIIPoints[leadIIPointCount]=value.getPosX();
						leadIIPoints[leadIIPointCount +1]= baselineII -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						leadIIPoints[leadIIPointCount +2]=value.getPosX();
						leadIIPoints[leadIIPointCount +3]= baselineII -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						leadIIPointCount +=4;
					}
				}
			}

			/**III*/
			List<Point2> leadiii=pointData.getThreeGuideData();
			for(int j = 0; j< leadiii.size(); j++){
				Point2 value= leadiii.get(j);
				if(value.getIndex()!=-1){
					if(leadIIIPointCount ==0){
						leadIIIPoints[leadIIIPointCount]=value.getPosX();
						leadIIIPoints[leadIIIPointCount +1]= baselineIII -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						leadIIIPointCount +=2;
					}else{
						leadIIIPoints[leadIIIPointCount]=value.getPosX();
						leadIIIPoints[leadIIIPointCount +1]= baselineIII -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						leadIIIPoints[leadIIIPointCount +2]=value.getPosX();
						leadIIIPoints[leadIIIPointCount +3]= baselineIII -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						leadIIIPointCount +=4;
					}
				}
			}

			/**avr导联*/
			List<Point2> avris=pointData.getAVRGuideData();
			for(int j = 0; j< avris.size(); j++){
				Point2 value= avris.get(j);
				if(value.getIndex()!=-1){
					if(aVRPointCount ==0){
						aVRPoints[aVRPointCount]=value.getPosX();
						aVRPoints[aVRPointCount +1]= baselineAVR -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						aVRPointCount +=2;
					}else{
						aVRPoints[aVRPointCount]=value.getPosX();
						aVRPoints[aVRPointCount +1]= baselineAVR -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						aVRPoints[aVRPointCount +2]=value.getPosX();
						aVRPoints[aVRPointCount +3]= baselineAVR -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						aVRPointCount +=4;
					}
				}
			}

			/**avl*/
			List<Point2> avlis=pointData.getAVLGuideData();
			for(int j = 0; j< avlis.size(); j++){
				Point2 value= avlis.get(j);
				if(value.getIndex()!=-1){
					if(aVLPointCount ==0){
						aVLPoints[aVLPointCount]=value.getPosX();
						aVLPoints[aVLPointCount +1]= baselineAVL -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						aVLPointCount +=2;
					}else{
						aVLPoints[aVLPointCount]=value.getPosX();
						aVLPoints[aVLPointCount +1]= baselineAVL -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						aVLPoints[aVLPointCount +2]=value.getPosX();
						aVLPoints[aVLPointCount +3]= baselineAVL -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						aVLPointCount +=4;
					}
				}
			}

			/**AVF*/
			List<Point2> avfis=pointData.getAVFGuideData();
			for(int j = 0; j< avfis.size(); j++){
				Point2 value= avfis.get(j);
				if(value.getIndex()!=-1){
					if(aVFPointCount ==0){
						aVFPoints[aVFPointCount]=value.getPosX();
						aVFPoints[aVFPointCount +1]= baselineAVF -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						aVFPointCount +=2;
					}else{
						aVFPoints[aVFPointCount]=value.getPosX();
						aVFPoints[aVFPointCount +1]= baselineAVF -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						aVFPoints[aVFPointCount +2]=value.getPosX();
						aVFPoints[aVFPointCount +3]= baselineAVF -value.getPosY()*dy*smallGridWidth* selectedScales[0];
						aVFPointCount +=4;
					}
				}
			}

			/**V1*/
			List<Point2> v1is=pointData.getV1GuideData();
			// From V1 on, the leads use selectedScales[1], the chest scale, with the same append
			// pattern.
			for(int j = 0; j< v1is.size(); j++){
				Point2 value= v1is.get(j);
				if(value.getIndex()!=-1){
					if(v1PointCount ==0){
						v1Points[v1PointCount]=value.getPosX();
						v1Points[v1PointCount +1]= baselineV1 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v1PointCount +=2;
					}else{
						v1Points[v1PointCount]=value.getPosX();
						v1Points[v1PointCount +1]= baselineV1 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v1Points[v1PointCount +2]=value.getPosX();
						v1Points[v1PointCount +3]= baselineV1 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v1PointCount +=4;
					}
				}
			}

			/**V2*/
			List<Point2> v2is=pointData.getV2GuideData();
			for(int j = 0; j< v2is.size(); j++){
				Point2 value= v2is.get(j);
				if(value.getIndex()!=-1){
					if(v2PointCount ==0){
						v2Points[v2PointCount]=value.getPosX();
						v2Points[v2PointCount +1]= baselineV2 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v2PointCount +=2;
					}else{
						v2Points[v2PointCount]=value.getPosX();
						v2Points[v2PointCount +1]= baselineV2 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v2Points[v2PointCount +2]=value.getPosX();
						v2Points[v2PointCount +3]= baselineV2 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v2PointCount +=4;
					}
				}
			}

			/**V3*/
			List<Point2> v3is=pointData.getV3GuideData();
			for(int j = 0; j< v3is.size(); j++){
				Point2 value= v3is.get(j);
				if(value.getIndex()!=-1){
					if(v3PointCount ==0){
						v3Points[v3PointCount]=value.getPosX();
						v3Points[v3PointCount +1]= baselineV3 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v3PointCount +=2;
					}else{
						v3Points[v3PointCount]=value.getPosX();
						v3Points[v3PointCount +1]= baselineV3 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v3Points[v3PointCount +2]=value.getPosX();
						v3Points[v3PointCount +3]= baselineV3 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v3PointCount +=4;
					}
				}
			}

			/**V4*/
			List<Point2> v4is=pointData.getV4GuideData();
			for(int j = 0; j< v4is.size(); j++){
				Point2 value= v4is.get(j);
				if(value.getIndex()!=-1){
					if(v4PointCount ==0){
						v4Points[v4PointCount]=value.getPosX();
						v4Points[v4PointCount +1]= baselineV4 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v4PointCount +=2;
					}else{
						v4Points[v4PointCount]=value.getPosX();
						v4Points[v4PointCount +1]= baselineV4 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v4Points[v4PointCount +2]=value.getPosX();
						v4Points[v4PointCount +3]= baselineV4 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v4PointCount +=4;
					}
				}
			}
			/**V5*/
			List<Point2> v5is=pointData.getV5GuideData();
			for(int j = 0; j< v5is.size(); j++){
				Point2 value= v5is.get(j);
				if(value.getIndex()!=-1){
					if(v5PointCount ==0){
						v5Points[v5PointCount]=value.getPosX();
						v5Points[v5PointCount +1]= baselineV5 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v5PointCount +=2;
					}else{
						v5Points[v5PointCount]=value.getPosX();
						v5Points[v5PointCount +1]= baselineV5 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v5Points[v5PointCount +2]=value.getPosX();
						v5Points[v5PointCount +3]= baselineV5 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v5PointCount +=4;
					}
				}
			}
			/**V6*/
			List<Point2> v6is=pointData.getV6GuideData();
			for(int j = 0; j< v6is.size(); j++){
				Point2 value= v6is.get(j);
				if(value.getIndex()!=-1){
					if(v6PointCount ==0){
						v6Points[v6PointCount]=value.getPosX();
						v6Points[v6PointCount +1]= baselineV6 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v6PointCount +=2;
					}else{
						v6Points[v6PointCount]=value.getPosX();
						v6Points[v6PointCount +1]= baselineV6 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v6Points[v6PointCount +2]=value.getPosX();
						v6Points[v6PointCount +3]= baselineV6 -value.getPosY()*dy*smallGridWidth* selectedScales[1];
						v6PointCount +=4;
					}
				}
			}
		}

		for (int i=0;i < 500;i++) {
			if (i % 4 == 0) {
			}
		}
	}
	/**
	 * Starts at 50 px from the default cell width; drawGrid resets it from the current
	 * smallGridWidth before using it.
	 */
	protected float bigGridWidth = smallGridWidth*5;
	private float calibrationScale;

	private void setViewWidth(int x){
		viewWidth= pixelsPerNaturalUnit *x*widthUnits;
		ViewGroup.LayoutParams params= getLayoutParams();
		params.width=(int) Math.ceil(viewWidth);
		setLayoutParams(params);
	}

}
