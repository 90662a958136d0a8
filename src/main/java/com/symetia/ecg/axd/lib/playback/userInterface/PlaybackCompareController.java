/*
 * Drives the ECG playback screen, which shows one recording alone or two recordings side by side
 * in the 12, 261, 262 and 341 layouts. bindViews must run first: it inflates the compare
 * container, looks up every view and wires the scroll listeners. Then showSingleEcg or
 * showCompareEcg loads files through PlaybackDataLoader, the main file into the second* fields and
 * the comparison file into the first* fields, and calls refreshLayout. Layout and page changes do
 * not draw directly; they post message codes 1 to 7 to three Handlers, which push the shared
 * points, per-lead extremes, paper speed, gain and grid width into the static views and then
 * refresh the bottom info texts. requestEcgData fetches a record's details from the server
 * independently of the drawing path.
 */
package com.symetia.ecg.axd.lib.playback.userInterface;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.EffectivePointData;
import com.symetia.ecg.axd.lib.collect.otherTools.ServerResponseResult;
import com.symetia.ecg.axd.lib.playback.bean.PlaybackServerBean;
import com.symetia.ecg.axd.lib.playback.others.PlaybackDataLoader;
import com.symetia.ecg.axd.lib.playback.others.PlaybackServerResponseResult;
import com.symetia.ecg.axd.lib.playback.others.SensitivityInfoCallBack;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph12ViewStatic;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph12ViewStaticBG;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph261ViewStatic;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph261ViewStaticBG;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph262ViewStatic;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph262ViewStaticBG;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph341ViewStatic;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph341ViewStaticBG;
import com.symetia.ecg.axd.lib.playback.views.LinkageHScrollView;
import com.symetia.ecg.axd.lib.playback.views.ScrollViewListener;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.utils.LogUtils;

import heartrate.tools.Point2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 12导联布局控制者
 */
class PlaybackCompareController implements ScrollViewListener {
	//上下文根布局
	private View contentView;
	/**
	 * Taken from the activity in bindViews and used only there, to inflate the compare container
	 * and both playback layouts into it.
	 */
	private LayoutInflater inflater;
	//两个回放页面的容器布局
	private View compareContainer;
	//是否是双功能比对模式
	private boolean compareMode;
	//两个回放页面的容器布局
	private View firstCompareView;
	/**
	 * Container of the comparison file's views. Its visibility, VISIBLE or GONE, is what the page
	 * switches, the scroll listeners and updateCompareStyle test to decide whether the comparison
	 * side is on screen.
	 */
	private View secondCompareView;
	//item 数目
	private int viewCount = 13;
	//每次传递需要显示的导联序号
	private List<Integer> secondSelectedIndexes = new ArrayList<Integer>();
	/**
	 * Both index lists are handed to the loader together with the file path and then passed on to
	 * every setData and configure call of their side. They are allocated here, so they are never
	 * null.
	 */
	private List<Integer> firstSelectedIndexes = new ArrayList<Integer>();
	//两个回放界面滚动条之间的联动监听器
	private ScrollViewListener scrollListener12, scrollListener261, scrollListener262;
	//播放控制者
	private PlaybackDataLoader playbackManager;
	//每秒移动的距离
	private float paperSpeed = 25;
	//单小格宽度
	private float smallGridWidth = 10;
	//主回放文件的数据
	private float[][] secondPoints2D;
	/**
	 * Point chunks of the main file, replaced on each load by loadPointsTrimmed or
	 * loadPointsTrimmedLong. It starts as an empty list, so message 7 can loop over it before any
	 * file has been loaded.
	 */
	private List<EffectivePointData> secondPoints = new ArrayList<EffectivePointData>();
	/**
	 * Set from the loader's getTrailingOffset after each main-file load and passed as the width
	 * argument to every main-file view.
	 */
	private float secondGridWidth;
	/**
	 * Largest range of secondPoints2D as computed by maxRange; it is read only by the 341
	 * configure calls.
	 */
	private float secondScale;
	/**
	 * Remembered so that a later load with a null path reloads the same main file.
	 */
	private String secondFilePath;
	//比对文件的数据
	private float[][] firstPoints2D;
	/**
	 * Null until loadFirstData has loaded a comparison file. Messages 2, 5 and 6 read it, and
	 * message 6 calls size() on it, so these codes are only posted once a comparison file is
	 * loaded.
	 */
	private List<EffectivePointData> firstPoints;
	/**
	 * Comes from getLeadingOffset, while the main file's width uses the trailing offset.
	 */
	private float firstGridWidth;
	private float firstScale;
	/**
	 * Same reuse rule as the main path: a null argument to loadFirstData falls back to this value.
	 */
	private String firstFilePath;
	//心率标记
	private TextView currentHeartRateText;
	/**
	 * Both heart-rate labels are made visible only in compare mode while the comparison container
	 * is visible; updateCompareStyle switches them together with the split line.
	 */
	private TextView previousHeartRateText;
	//两个心电界面之间的分隔线
	private View splitLine;
	//波形拓展的像素基值
	private float pixelBase = 500;
	/**
	 * Copied from showSingleEcg or showCompareEcg only after loading succeeds, and then passed
	 * unchanged to every view; it is 0 until then.
	 */
	private float gain = 0;
	//两份数据合并后的信息
	private float[][] mergedPoints;
	//打印区域
	private TextView printAreaStartText;
	/**
	 * hidePrintArea hides this together with its start label each time a page is switched.
	 */
	private View printAreaView;
	//工频选中的类型
	private boolean powerLineFilter;
	//基线选中的类型
	private boolean baselineFilter;
	//肌电选中的类型
	private int emgFilter;
	//带通选中的类型
	private boolean bandPassFilter;
	//回放1 12导联界面
	private Cardiograph12ViewStatic view12Second;
	/**
	 * The views suffixed Second belong to the comparison file and are filled from the first*
	 * fields. The unsuffixed views draw the main file from the second* fields.
	 */
	private Cardiograph12ViewStaticBG bg12Second;
	/**
	 * Twelve ids in lead order I, II, III, aVR, aVL, aVF, V1 to V6, filled in by bindSecond12Views
	 * and handed to view12Second.setData.
	 */
	private int[] extraControlIds12Second;
	/**
	 * Paired with scrollView12 through scrollListener12, so the two 12-lead pages scroll together
	 * in compare mode.
	 */
	private LinkageHScrollView scrollView12Second;
	//回放2 12导联界面
	private Cardiograph12ViewStatic view12;
	private Cardiograph12ViewStaticBG bg12;
	private int[] extraControlIds12;
	private LinkageHScrollView scrollView12;
	//回放1 261导联界面
	private Cardiograph261ViewStatic view261Second;
	private Cardiograph261ViewStaticBG bg261Second;
	/**
	 * Header strip that is shown and hidden together with the comparison file's 261 scroll view.
	 */
	private View topBg261Second;
	private int[] extraControlIds261Second;
	private LinkageHScrollView scrollView261Second;
	//回放1 262导联界面
	private Cardiograph262ViewStatic view262Second;
	private Cardiograph262ViewStaticBG bg262Second;
	/**
	 * Bottom strip that is shown and hidden together with the comparison file's 262 scroll view.
	 */
	private View bottomBg262Second;
	private int[] extraControlIds262Second;
	private LinkageHScrollView scrollView262Second;
	//回放2 261导联界面
	private Cardiograph261ViewStatic view261;
	private Cardiograph261ViewStaticBG bg261;
	private View topBg261;
	/**
	 * Six ids for the limb leads I, II, III, aVR, aVL and aVF, the leads of the 261 page.
	 */
	private int[] extraControlIds261;
	private LinkageHScrollView scrollView261;
	//回放2 262导联界面
	private Cardiograph262ViewStatic view262;
	private Cardiograph262ViewStaticBG bg262;
	private View bottomBg262;
	/**
	 * Six ids for the chest leads V1 to V6, the leads of the 262 page.
	 */
	private int[] extraControlIds262;
	private LinkageHScrollView scrollView262;
	//回放1 341布局
	private int[] linkageIdsSecond;
	private View layout341Second, layout341BgSecond;
	private Cardiograph341ViewStatic view341SelectedSecond;
	private Cardiograph341ViewStatic view341Lead1Second;
	private Cardiograph341ViewStatic view341Lead2Second;
	private Cardiograph341ViewStatic view341Lead3Second;
	private Cardiograph341ViewStatic view341AvrSecond;
	private Cardiograph341ViewStatic view341AvlSecond;
	private Cardiograph341ViewStatic view341AvfSecond;
	private Cardiograph341ViewStatic view341V1Second;
	private Cardiograph341ViewStatic view341V2Second;
	private Cardiograph341ViewStatic view341V3Second;
	private Cardiograph341ViewStatic view341V4Second;
	private Cardiograph341ViewStatic view341V5Second;
	private Cardiograph341ViewStatic view341V6Second;
	private Cardiograph341ViewStaticBG view341BgLead1Second;
	private Cardiograph341ViewStaticBG view341BgLead2Second;
	private Cardiograph341ViewStaticBG view341BgLead3Second;
	private Cardiograph341ViewStaticBG view341BgAvrSecond;
	private Cardiograph341ViewStaticBG view341BgAvlSecond;
	private Cardiograph341ViewStaticBG view341BgAvfSecond;
	private Cardiograph341ViewStaticBG view341BgV1Second;
	private Cardiograph341ViewStaticBG view341BgV2Second;
	private Cardiograph341ViewStaticBG view341BgV3Second;
	private Cardiograph341ViewStaticBG view341BgV4Second;
	private Cardiograph341ViewStaticBG view341BgV5Second;
	private Cardiograph341ViewStaticBG view341BgV6Second;
	private Cardiograph341ViewStaticBG view341BgSelectedSecond;
	/**
	 * Every entry is registered with this controller's onScrollChanged, but that method moves only
	 * the linkageViews array.
	 */
	private LinkageHScrollView[] linkageViewsSecond;
	//回放2 341布局
	private int[] linkageIds;
	private View layout341, layout341Bg;
	private Cardiograph341ViewStatic view341Selected;
	private Cardiograph341ViewStatic view341Lead1;
	private Cardiograph341ViewStatic view341Lead2;
	private Cardiograph341ViewStatic view341Lead3;
	private Cardiograph341ViewStatic view341Avr;
	private Cardiograph341ViewStatic view341Avl;
	private Cardiograph341ViewStatic view341Avf;
	private Cardiograph341ViewStatic view341V1;
	private Cardiograph341ViewStatic view341V2;
	private Cardiograph341ViewStatic view341V3;
	private Cardiograph341ViewStatic view341V4;
	private Cardiograph341ViewStatic view341V5;
	private Cardiograph341ViewStatic view341V6;
	private Cardiograph341ViewStaticBG view341BgLead1;
	private Cardiograph341ViewStaticBG view341BgLead2;
	private Cardiograph341ViewStaticBG view341BgLead3;
	private Cardiograph341ViewStaticBG view341BgAvr;
	private Cardiograph341ViewStaticBG view341BgAvl;
	private Cardiograph341ViewStaticBG view341BgAvf;
	private Cardiograph341ViewStaticBG view341BgV1;
	private Cardiograph341ViewStaticBG view341BgV2;
	private Cardiograph341ViewStaticBG view341BgV3;
	private Cardiograph341ViewStaticBG view341BgV4;
	private Cardiograph341ViewStaticBG view341BgV5;
	private Cardiograph341ViewStaticBG view341BgV6;
	private Cardiograph341ViewStaticBG view341BgSelected;
	/**
	 * Scroll strips of the main file's 341 page. onScrollChanged moves every entry except the
	 * sender to the sender's offset.
	 */
	private LinkageHScrollView[] linkageViews;
	//并排比对时显示设置信息
	private TextView sensitivityInfoText;
	/**
	 * The text size of these labels is reset to 2.5 small grid widths on every refresh, for
	 * example 25 px for the default width of 10.
	 */
	private TextView speedInfoText;
	private TextView filterInfoText;
	//12导联界面的数据刷新
	private Handler lead12Handler;
	//2x6导联界面的数据刷新
	private Handler lead261Handler;
	//341界面的数据刷新
	private Handler lead341Handler;

	//构造函数
	public PlaybackCompareController(Looper looper) {
		// Preallocated with one row of three values for each of the 12 leads, so message 7 can
		// read column 2 of rows 0 to 11 before a main file is loaded. Each load replaces the whole
		// array.
		secondPoints2D = new float[12][3];
		// Runs on the looper passed by the caller. Message 1 draws the main file alone, 2 draws
		// both files side by side, and 3 draws only the comparison views, using the main file's
		// extremes.
		lead12Handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// Single mode: the main 12-lead view gets the main file's own extremes and the
					// larger pixel base that was set by the show call.
					view12.setData(secondPoints, secondSelectedIndexes, contentView, secondGridWidth, secondPoints2D, extraControlIds12, 1, paperSpeed, gain, smallGridWidth, pixelBase);
					Log.i("EcgPlaybackDebug", "-------------run tools to set data");
					// The sensitivity callback is passed only while the 12-lead scroll view is
					// visible. Hidden layouts therefore never overwrite the single shared
					// sensitivity label.
					bg12.updateScale(secondGridWidth, secondPoints2D, paperSpeed, gain, scrollView12.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
						@Override
						public void sensitivityInfoReady(int sensitivityValue) {
							sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
							sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
						}
					} : null, smallGridWidth);
					// Updates the speed text and, if it is visible, the filter text, after the
					// views have their new settings.
					refreshInfoTexts();
				} else if (msg.what == 2) {
					// In compare mode the main view gets mergedPoints. For each lead row, columns
					// 0 and 1 come from firstPoints2D and column 2 comes from secondPoints2D.
					view12.setData(secondPoints, secondSelectedIndexes, contentView, secondGridWidth, mergedPoints, extraControlIds12, 1, paperSpeed, gain, smallGridWidth, pixelBase);
					bg12.updateScale(secondGridWidth, mergedPoints, paperSpeed, gain, scrollView12.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
						@Override
						public void sensitivityInfoReady(int sensitivityValue) {
							sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
							sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
						}
					} : null, smallGridWidth);
					//比对文件数据
					view12Second.setData(firstPoints, firstSelectedIndexes, contentView, firstGridWidth, firstPoints2D, extraControlIds12Second, 2, paperSpeed, gain, smallGridWidth, pixelBase);
					bg12Second.updateScale(firstGridWidth, firstPoints2D, paperSpeed, gain, null, smallGridWidth);
					Log.i("EcgPlaybackDebug", "width 12:" + view12.getLayoutParams().width + ", " + "second 12 width:" + view12Second.getLayoutParams().width + ", width 12 get:" + view12.getWidth());
					refreshInfoTexts();
				} else if (msg.what == 3) {
					//比对文件数据
					view12Second.setData(firstPoints, firstSelectedIndexes, contentView, firstGridWidth, secondPoints2D, extraControlIds12Second, 2, paperSpeed, gain, smallGridWidth, pixelBase);
					bg12Second.updateScale(firstGridWidth, secondPoints2D, paperSpeed, gain, scrollView12Second.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
						@Override
						public void sensitivityInfoReady(int sensitivityValue) {
							sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
							sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
						}
					} : null, smallGridWidth);
					refreshInfoTexts();
				}
			}
		};
		// There is no looper argument, so this handler, like lead341Handler, binds to the looper
		// of the thread that runs the constructor; Android requires that thread to have one. Every
		// message to this handler, whatever its code, ends with refreshInfoTexts.
		lead261Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 4 refreshes both 2x6 pages of the main file, whichever of them is
				// visible. Only the page whose scroll view is visible gets a sensitivity callback.
				if (msg.what == 4) {
					Log.i("EcgPlaybackDebug", "------handler 26 single");
					//主文件数据
					view261.setData(secondPoints, secondSelectedIndexes, contentView, secondGridWidth, secondPoints2D, extraControlIds261, 1, paperSpeed, gain, smallGridWidth);
					bg261.setDisplayData(secondGridWidth, secondPoints2D, paperSpeed, gain, scrollView261.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
						@Override
						public void sensitivityInfoReady(int sensitivityValue) {
							sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
							sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
							Log.i("EcgPlayback", "-----------handler261 BG's text ready");
						}
					} : null, smallGridWidth);
					//主文件数据
					view262.setData(secondPoints, secondSelectedIndexes, contentView, secondGridWidth, secondPoints2D, extraControlIds262, 1, paperSpeed, gain, smallGridWidth);
					bg262.configure(secondGridWidth, secondPoints2D, paperSpeed, gain, scrollView262.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
						@Override
						public void sensitivityInfoReady(int sensitivityValue) {
							sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
							sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
							Log.i("EcgPlayback", "-----------handler262 BG's text ready");
						}
					} : null, smallGridWidth);
				} else if (msg.what == 5) {
					// Message 5 does everything message 4 does and then fills the comparison
					// file's 261 and 262 pages, always without a callback.
					Log.i("EcgPlaybackDebug", "-------handler 26 compare");
					//主文件数据
					view261.setData(secondPoints, secondSelectedIndexes, contentView, secondGridWidth, secondPoints2D, extraControlIds261, 1, paperSpeed, gain, smallGridWidth);
					bg261.setDisplayData(secondGridWidth, secondPoints2D, paperSpeed, gain, scrollView261.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
						@Override
						public void sensitivityInfoReady(int sensitivityValue) {
							sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
							sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
							Log.i("EcgPlayback", "-----------handler261 BG's text ready");
						}
					} : null, smallGridWidth);
					//主文件数据
					view262.setData(secondPoints, secondSelectedIndexes, contentView, secondGridWidth, secondPoints2D, extraControlIds262, 1, paperSpeed, gain, smallGridWidth);
					bg262.configure(secondGridWidth, secondPoints2D, paperSpeed, gain, scrollView262.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
						@Override
						public void sensitivityInfoReady(int sensitivityValue) {
							sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
							sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
							Log.i("EcgPlayback", "-----------handler262 BG's text ready");
						}
					} : null, smallGridWidth);
					//比对文件数据
					view261Second.setData(firstPoints, firstSelectedIndexes, contentView, firstGridWidth, firstPoints2D, extraControlIds261Second, 2, paperSpeed, gain, smallGridWidth);
					// The comparison backgrounds get null callbacks here, so in this mode the
					// sensitivity label follows the main file.
					bg261Second.setDisplayData(firstGridWidth, firstPoints2D, paperSpeed, gain, null, smallGridWidth);
					//比对文件数据
					view262Second.setData(firstPoints, firstSelectedIndexes, contentView, firstGridWidth, firstPoints2D, extraControlIds262Second, 2, paperSpeed, gain, smallGridWidth);
					bg262Second.configure(firstGridWidth, firstPoints2D, paperSpeed, gain, null, smallGridWidth);
				} else if (msg.what == 6) {
					// Message 6 redraws only the comparison side and reads firstPoints.size() in
					// the log line, so it needs a loaded comparison file.
					Log.i("EcgPlaybackDebug", "-----second points size:" + firstPoints.size() + ", widthparam:" + firstGridWidth);
					//比对文件数据
					view261Second.setData(firstPoints, firstSelectedIndexes, contentView, firstGridWidth, firstPoints2D, extraControlIds261Second, 2, paperSpeed, gain, smallGridWidth);
					// Here the comparison pages supply the sensitivity text when their scroll
					// views are visible, because the main pages are not redrawn for this code.
					bg261Second.setDisplayData(firstGridWidth, firstPoints2D, paperSpeed, gain, scrollView261Second.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
						@Override
						public void sensitivityInfoReady(int sensitivityValue) {
							sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
							sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
						}
					} : null, smallGridWidth);
					//比对文件数据
					view262Second.setData(firstPoints, firstSelectedIndexes, contentView, firstGridWidth, firstPoints2D, extraControlIds262Second, 2, paperSpeed, gain, smallGridWidth);
					bg262Second.configure(firstGridWidth, firstPoints2D, paperSpeed, gain, scrollView262Second.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
						@Override
						public void sensitivityInfoReady(int sensitivityValue) {
							sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
							sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
						}
					} : null, smallGridWidth);
				}
				//刷新底部说明信息
				refreshInfoTexts();
			}
		};
		// Message 7 builds only the main file's 341 page. Each lead's points are concatenated from
		// all chunks in secondPoints.
		lead341Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 7) {
					// One list per lead, with names matching the EffectivePointData getters that
					// fill them.
					List<Point2> oneGuideData = new ArrayList<Point2>(), twoGuideData = new ArrayList<Point2>(), threeGuideData = new ArrayList<Point2>(), AVRGuideData = new ArrayList<Point2>(), AVLGuideData = new ArrayList<Point2>(), AVFGuideData = new ArrayList<Point2>();
					List<Point2> V1GuideData = new ArrayList<Point2>(), V2GuideData = new ArrayList<Point2>(), V3GuideData = new ArrayList<Point2>(), V4GuideData = new ArrayList<Point2>(), V5GuideData =
							new ArrayList<Point2>(), V6GuideData = new ArrayList<Point2>();
					//所有的导联数据直接一起加入list
					for (int i = 0; i < secondPoints.size(); i++) {
						// Chunks are appended in list order, so each lead list holds that lead's
						// points from every chunk, one after another.
						EffectivePointData data = secondPoints.get(i);
						oneGuideData.addAll(data.getOneGuideData());
						twoGuideData.addAll(data.getTwoGuideData());
						threeGuideData.addAll(data.getThreeGuideData());
						AVRGuideData.addAll(data.getAVRGuideData());
						AVLGuideData.addAll(data.getAVLGuideData());
						AVFGuideData.addAll(data.getAVFGuideData());
						V1GuideData.addAll(data.getV1GuideData());
						V2GuideData.addAll(data.getV2GuideData());
						V3GuideData.addAll(data.getV3GuideData());
						V4GuideData.addAll(data.getV4GuideData());
						V5GuideData.addAll(data.getV5GuideData());
						V6GuideData.addAll(data.getV6GuideData());
					}
					view341Lead1.configure(oneGuideData, secondSelectedIndexes, 0, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view3411BG, contentView, secondGridWidth, paperSpeed,
							(int) secondPoints2D[0][2], gain, layout341.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
								@Override
								public void sensitivityInfoReady(int sensitivityValue) {
									sensitivityInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
									sensitivityInfoText.setText(buildSensitivityText(sensitivityValue));
									Log.i("EcgPlayback", "341 view sensitivity");
								}
							} : null, smallGridWidth);
					view341Lead2.configure(twoGuideData, secondSelectedIndexes, 1, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view3412BG, contentView, secondGridWidth, paperSpeed,
							(int) secondPoints2D[1][2], gain, null, smallGridWidth);
					view341Lead3.configure(threeGuideData, secondSelectedIndexes, 2, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view3413BG, contentView, secondGridWidth, paperSpeed,
							(int) secondPoints2D[2][2], gain, null, smallGridWidth);
					view341Avr.configure(AVRGuideData, secondSelectedIndexes, 3, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view341AVRBG, contentView, secondGridWidth,
							paperSpeed, (int) secondPoints2D[3][2], gain, null, smallGridWidth);
					view341Avl.configure(AVLGuideData, secondSelectedIndexes, 4, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view341AVLBG, contentView, secondGridWidth,
							paperSpeed, (int) secondPoints2D[4][2], gain, null, smallGridWidth);
					view341Avf.configure(AVFGuideData, secondSelectedIndexes, 5, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view341AVFBG, contentView, secondGridWidth,
							paperSpeed, (int) secondPoints2D[5][2], gain, null, smallGridWidth);
					view341V1.configure(V1GuideData, secondSelectedIndexes, 6, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view341V1BG, contentView, secondGridWidth, paperSpeed,
							(int) secondPoints2D[6][2], gain, null, smallGridWidth);
					view341V2.configure(V2GuideData, secondSelectedIndexes, 7, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view341V2BG, contentView, secondGridWidth, paperSpeed,
							(int) secondPoints2D[7][2], gain, null, smallGridWidth);
					view341V3.configure(V3GuideData, secondSelectedIndexes, 8, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view341V3BG, contentView, secondGridWidth, paperSpeed,
							(int) secondPoints2D[8][2], gain, null, smallGridWidth);
					view341V4.configure(V4GuideData, secondSelectedIndexes, 9, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view341V4BG, contentView, secondGridWidth, paperSpeed,
							(int) secondPoints2D[9][2], gain, null, smallGridWidth);
					view341V5.configure(V5GuideData, secondSelectedIndexes, 10, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view341V5BG, contentView, secondGridWidth, paperSpeed,
							(int) secondPoints2D[10][2], gain, null, smallGridWidth);
					view341V6.configure(V6GuideData, secondSelectedIndexes, 11, secondScale, R.id.static341ViewSelected, R.id.view341SelectedBG, R.id.view341V6BG, contentView, secondGridWidth, paperSpeed,
							(int) secondPoints2D[11][2], gain, null, smallGridWidth);
					// The 341 page refreshes the info texts once, after all twelve leads have been
					// configured.
					refreshInfoTexts();
				}
			}
		};
	}

	/**
	 * 更新比对模式下的背景和分隔线
	 */
	private void updateCompareStyle() {
		// Compare styling needs both compareMode and a visible comparison container. After
		// showPage341 the container is GONE, so the 341 page takes the else branch even in compare
		// mode.
		if (compareMode && secondCompareView.getVisibility() == View.VISIBLE) {
			// All six 12 and 2x6 backgrounds of both sides get the same drawable, and the split
			// line separates the two sides.
			bg12.setBackgroundResource(R.drawable.blb_customview341bg);
			bg12Second.setBackgroundResource(R.drawable.blb_customview341bg);
			bg261.setBackgroundResource(R.drawable.blb_customview341bg);
			bg262.setBackgroundResource(R.drawable.blb_customview341bg);
			bg261Second.setBackgroundResource(R.drawable.blb_customview341bg);
			bg262Second.setBackgroundResource(R.drawable.blb_customview341bg);
			splitLine.setVisibility(View.VISIBLE);
			currentHeartRateText.setVisibility(View.VISIBLE);
			previousHeartRateText.setVisibility(View.VISIBLE);
		} else {
			// Resource id 0 removes any background drawable, so single display draws the
			// backgrounds without it.
			bg12.setBackgroundResource(0);
			bg12Second.setBackgroundResource(0);
			bg261.setBackgroundResource(0);
			bg262.setBackgroundResource(0);
			bg261Second.setBackgroundResource(0);
			bg262Second.setBackgroundResource(0);
			splitLine.setVisibility(View.GONE);
			currentHeartRateText.setVisibility(View.GONE);
			previousHeartRateText.setVisibility(View.GONE);
		}
	}


	/**
	 * 执行261 切换界面，并填入数据
	 */
	public void showPage261() {
		//第一组界面
		//界面可见
		layout341.setVisibility(View.INVISIBLE);
		// Shows the main file's first 2x6 page (261) with its header and hides the other layouts.
		// INVISIBLE rather than GONE keeps the space of the hidden layouts.
		layout341Bg.setVisibility(View.INVISIBLE);
		scrollView12.setVisibility(View.INVISIBLE);
		bg12.setVisibility(View.INVISIBLE);
		scrollView261.setVisibility(View.VISIBLE);
		topBg261.setVisibility(View.VISIBLE);
		scrollView262.setVisibility(View.INVISIBLE);
		bottomBg262.setVisibility(View.INVISIBLE);
		// In compare mode the comparison container is made visible before the checks below.
		// Leaving the 341 page, which set it GONE, therefore brings back the side-by-side view.
		if (compareMode) {
			secondCompareView.setVisibility(View.VISIBLE);
		}
		//第二组界面
		if (secondCompareView.getVisibility() == View.VISIBLE) {
			//界面可见
			layout341Second.setVisibility(View.INVISIBLE);
			// The comparison side mirrors the main side view by view, so both show the 261 page.
			layout341BgSecond.setVisibility(View.INVISIBLE);
			scrollView12Second.setVisibility(View.INVISIBLE);
			bg12Second.setVisibility(View.INVISIBLE);
			scrollView261Second.setVisibility(View.VISIBLE);
			topBg261Second.setVisibility(View.VISIBLE);
			scrollView262Second.setVisibility(View.INVISIBLE);
			bottomBg262Second.setVisibility(View.INVISIBLE);
		}
		//心电数据
		if (secondCompareView.getVisibility() == View.VISIBLE) {
			// Message 5 redraws both files and message 4 only the main file. A container that is
			// INVISIBLE matches neither branch, so no message is sent.
			lead261Handler.sendEmptyMessage(5);
		} else if (secondCompareView.getVisibility() == View.GONE) {
			lead261Handler.sendEmptyMessage(4);
		}
		// Each page switch clears the print-area controls and reapplies compare styling after the
		// redraw has been queued.
		hidePrintArea();
		updateCompareStyle();
	}

	/**
	 * 执行12导 341界面 切换界面，并填入数据
	 */
	public void showPage341() {
		//第一组界面
		//界面可见
		secondCompareView.setVisibility(View.GONE);
		// The comparison container is set GONE first, so the 341 page shows only the main file
		// even in compare mode.
		layout341.setVisibility(View.VISIBLE);
		// The 341 strips and their background layer are shown together; the 12 and 2x6 layouts are
		// hidden but keep their space.
		layout341Bg.setVisibility(View.VISIBLE);
		scrollView12.setVisibility(View.INVISIBLE);
		bg12.setVisibility(View.INVISIBLE);
		scrollView261.setVisibility(View.INVISIBLE);
		topBg261.setVisibility(View.INVISIBLE);
		scrollView262.setVisibility(View.INVISIBLE);
		bottomBg262.setVisibility(View.INVISIBLE);
		//心电数据
		lead341Handler.sendEmptyMessage(7);
		hidePrintArea();
		updateCompareStyle();
	}

	//绑定界面布局
	public void bindViews(Activity activityParam, int contentLayoutId, int compareContainerId) {
		// Must be called before any show or page method, because every handler, listener and
		// layout routine uses the views found here. The loader is the shared instance from
		// PlaybackDataLoader.getInstance.
		playbackManager = PlaybackDataLoader.getInstance();
		//上下文根布局
		contentView = activityParam.findViewById(contentLayoutId);
		//获取视图填充
		inflater = LayoutInflater.from(activityParam);
		//比对模式的容器视图
		compareContainer = activityParam.findViewById(compareContainerId);
		// Inflation order matters: compareView1 and compareView2 exist only after blb_comare_two
		// has been inflated, and each playback layout must be attached to its container before its
		// children can be found.
		inflater.inflate(R.layout.blb_comare_two, (ViewGroup) compareContainer, true);
		firstCompareView = activityParam.findViewById(R.id.compareView1);
		inflater.inflate(R.layout.blb_playback_total, (ViewGroup) firstCompareView, true);
		// The comparison layout goes into compareView2, whose visibility later decides whether
		// compare mode is shown.
		secondCompareView = activityParam.findViewById(R.id.compareView2);
		inflater.inflate(R.layout.blb_playback_total_second, (ViewGroup) secondCompareView, true);
		// The split line and the two heart-rate labels come from the compare container and are
		// toggled only by updateCompareStyle.
		splitLine = activityParam.findViewById(R.id.spitLine);
		currentHeartRateText = (TextView) activityParam.findViewById(R.id.heartRateFlagCurrent);
		previousHeartRateText = (TextView) activityParam.findViewById(R.id.heartRateFlagPrevious);
		//绑定控件与变量
		//第一界面控件绑定
		bindFirst12Views(activityParam);
		// The main side is bound first, then the comparison side. The scroll listeners that follow
		// need the scroll views of both sides.
		bindFirstLinkage(activityParam);
		bindFirstViews(activityParam);
		//第二界面控件绑定
		bindSecond12Views(activityParam);
		bindSecondLinkage(activityParam);
		// Once the views of both sides are bound, the listener step, the info labels and the
		// print-area controls are bound in that order.
		bindSecondViews(activityParam);
		//创建滚动条联动监听器
		createScrollListeners();
		//绑定文字信息显示控件
		bindInfoTexts(activityParam);
		//打印区域绑定
		bindPrintArea(activityParam);
	}


	/**
	 * 绑定文字信息控件
	 */
	private void bindInfoTexts(Activity activityParam) {
		filterInfoText = (TextView) activityParam.findViewById(R.id.horizontalFilterInfo);
		speedInfoText = (TextView) activityParam.findViewById(R.id.horizontalSpeedInfo);
		sensitivityInfoText = (TextView) activityParam.findViewById(R.id.horizontalSensitivityInfo);
	}

	/**
	 * 创建滚动视图偏移监听器
	 */
	private void createScrollListeners() {
		// Each listener serves one pair of scroll views, main and comparison, and acts only in
		// compare mode while the comparison container is visible.
		scrollListener12 = new ScrollViewListener() {
			@Override
			public void onScrollChanged(LinkageHScrollView view, int x, int y, int oldx, int oldy) {
				if (!compareMode || secondCompareView.getVisibility() != View.VISIBLE) return;
				if (view == scrollView12) {
					// A right limit is content width minus viewport width, and the pair uses the
					// smaller of the two. For example, contents of 3000 and 2500 px in 1000 px
					// viewports give limits 2000 and 1500; scrolling the main view to 1800 snaps
					// both to 1500, while 1200 just moves the partner to 1200.
					int rightLimit = scrollView12.getChildAt(0).getMeasuredWidth() - scrollView12.getMeasuredWidth();
					int rightLimit2 = scrollView12Second.getChildAt(0).getMeasuredWidth() - scrollView12Second.getMeasuredWidth();
					if (rightLimit > rightLimit2) {
						rightLimit = rightLimit2;
					}
					//如果已到最右端
					if (x > rightLimit) {
						scrollView12.scrollTo(rightLimit, y);
						scrollView12Second.scrollTo(rightLimit, y);
					}
					//否则自动同步另一个滚动条
					else {
						scrollView12Second.scrollTo(x, y);
					}
				}
				//如果滚动的是另一个滚动条
				else if (view == scrollView12Second) {
					// Same clamp with the roles swapped when the comparison view is the one that
					// scrolled.
					int rightLimit = scrollView12.getChildAt(0).getMeasuredWidth() - scrollView12.getMeasuredWidth();
					int rightLimit2 = scrollView12Second.getChildAt(0).getMeasuredWidth() - scrollView12Second.getMeasuredWidth();
					if (rightLimit > rightLimit2) {
						rightLimit = rightLimit2;
					}
					//如果已到最右端
					if (x > rightLimit) {
						scrollView12Second.scrollTo(rightLimit, y);
						scrollView12.scrollTo(rightLimit, y);
					}
					//否则自动同步另一个滚动条
					else {
						scrollView12.scrollTo(x, y);
					}
				}
			}
		};
		// Same pairing and clamping rule for the main and comparison 261 pages.
		scrollListener261 = new ScrollViewListener() {
			//当滚动条滚动的时候，同时滚动另一个
			@Override
			public void onScrollChanged(LinkageHScrollView view, int x, int y, int oldx, int oldy) {
				if (!compareMode || secondCompareView.getVisibility() != View.VISIBLE) return;
				//如果滚动的是该滚动条
				if (view == scrollView261) {
					// The limits of both views are recomputed from their measured widths on every
					// scroll event, so they follow any re-layout of the pages.
					int rightLimit = scrollView261.getChildAt(0).getMeasuredWidth() - scrollView261.getMeasuredWidth();
					int rightLimit2 = scrollView261Second.getChildAt(0).getMeasuredWidth() - scrollView261Second.getMeasuredWidth();
					//最大滚动距离范围按宽度小的计算
					if (rightLimit > rightLimit2) {
						rightLimit = rightLimit2;
					}
					//已到头
					if (x > rightLimit) {
						scrollView261.scrollTo(rightLimit, y);
						scrollView261Second.scrollTo(rightLimit, y);
					}
					//否则自动同步另一个滚动条
					else {
						scrollView261Second.scrollTo(x, y);
					}
				}
				//如果滚动的是另一个滚动条
				else if (view == scrollView261Second) {
					int rightLimit = scrollView261.getChildAt(0).getMeasuredWidth() - scrollView261.getMeasuredWidth();
					int rightLimit2 = scrollView261Second.getChildAt(0).getMeasuredWidth() - scrollView261Second.getMeasuredWidth();
					//最大滚动距离范围按宽度小的计算
					if (rightLimit > rightLimit2) {
						rightLimit = rightLimit2;
					}
					//已到头
					if (x > rightLimit) {
						scrollView261Second.scrollTo(rightLimit, y);
						scrollView261.scrollTo(rightLimit, y);
					}
					//否则自动同步另一个滚动条
					else {
						scrollView261.scrollTo(x, y);
					}
				}
			}
		};
		// Same pairing and clamping rule for the main and comparison 262 pages.
		scrollListener262 = new ScrollViewListener() {
			@Override
			public void onScrollChanged(LinkageHScrollView view, int x, int y, int oldx, int oldy) {
				if (!compareMode || secondCompareView.getVisibility() != View.VISIBLE) return;
				if (view == scrollView262) {
					int rightLimit = scrollView262.getChildAt(0).getMeasuredWidth() - scrollView262.getMeasuredWidth();
					int rightLimit2 = scrollView262Second.getChildAt(0).getMeasuredWidth() - scrollView262Second.getMeasuredWidth();
					if (rightLimit > rightLimit2) {
						rightLimit = rightLimit2;
					}
					//如果已到最右端
					if (x > rightLimit) {
						scrollView262.scrollTo(rightLimit, y);
						scrollView262Second.scrollTo(rightLimit, y);
					} else {
						scrollView262Second.scrollTo(x, y);
					}
				}
				//如果滚动的是另一个滚动条
				else if (view == scrollView262Second) {
					int rightLimit = scrollView262.getChildAt(0).getMeasuredWidth() - scrollView262.getMeasuredWidth();
					int rightLimit2 = scrollView262Second.getChildAt(0).getMeasuredWidth() - scrollView262Second.getMeasuredWidth();
					if (rightLimit > rightLimit2) {
						rightLimit = rightLimit2;
					}
					//如果已到最右端
					if (x > rightLimit) {
						scrollView262Second.scrollTo(rightLimit, y);
						scrollView262.scrollTo(rightLimit, y);
					}
					//否则自动同步另一个滚动条
					else {
						scrollView262.scrollTo(x, y);
					}
				}
			}
		};
		// Each listener is registered on both views of its pair, so scrolling either side moves
		// the other one.
		scrollView12.setOnScrollViewListener(scrollListener12);
		scrollView12Second.setOnScrollViewListener(scrollListener12);
		scrollView261.setOnScrollViewListener(scrollListener261);
		scrollView261Second.setOnScrollViewListener(scrollListener261);
		scrollView262.setOnScrollViewListener(scrollListener262);
		scrollView262Second.setOnScrollViewListener(scrollListener262);
	}

	/**
	 * 绑定回放1控件
	 */
	private void bindSecondViews(Activity activityParam) {
		//回放261相关控件
		view261Second = (Cardiograph261ViewStatic) activityParam.findViewById(R.id.playback261ViewStaticSecond);
		// The ids suffixed Second come from blb_playback_total_second, which bindViews inflated
		// into compareView2.
		bg261Second = (Cardiograph261ViewStaticBG) activityParam.findViewById(R.id.card261BGSecond);
		topBg261Second = activityParam.findViewById(R.id.top261BGSecond);
		//附加控制视图ID
		extraControlIds261Second = new int[]{R.id.extraControlView126Second, R.id.extraControlView226Second, R.id.extraControlView326Second, R.id.extraControlViewavr26Second, R.id.extraControlViewavl26Second, R.id.extraControlViewavf26Second};
		scrollView261Second = (LinkageHScrollView) activityParam.findViewById(R.id.xScrollView261Second);
		//回放262相关控件
		view262Second = (Cardiograph262ViewStatic) activityParam.findViewById(R.id.playback262ViewStaticSecond);
		bg262Second = (Cardiograph262ViewStaticBG) activityParam.findViewById(R.id.card262BGSecond);
		// Bottom strip of the comparison 262 page, toggled together with xScrollView262Second.
		bottomBg262Second = activityParam.findViewById(R.id.bottom262BGSecond);
		//附加控制视图ID
		extraControlIds262Second = new int[]{R.id.extraControlViewv126Second, R.id.extraControlViewv226Second, R.id.extraControlViewv326Second, R.id.extraControlViewv426Second, R.id.extraControlViewv526Second, R.id.extraControlViewv626Second};
		scrollView262Second = (LinkageHScrollView) activityParam.findViewById(R.id.xScrollView262Second);
	}

	/**
	 * 绑定回放2控件
	 */
	private void bindFirstViews(Activity activityParam) {
		//回放261相关控件
		view261 = (Cardiograph261ViewStatic) activityParam.findViewById(R.id.playback261ViewStatic);
		// Main side: the 261 and 262 views, their backgrounds, their scroll views and the header
		// and bottom strips of blb_playback_total.
		bg261 = (Cardiograph261ViewStaticBG) activityParam.findViewById(R.id.card261BG);
		//附加控制视图ID
		extraControlIds261 = new int[]{R.id.extraControlView126, R.id.extraControlView226, R.id.extraControlView326, R.id.extraControlViewavr26, R.id.extraControlViewavl26, R.id.extraControlViewavf26};
		scrollView261 = (LinkageHScrollView) activityParam.findViewById(R.id.xScrollView261);
		topBg261 = activityParam.findViewById(R.id.top261BG);
		//回放262相关控件
		view262 = (Cardiograph262ViewStatic) activityParam.findViewById(R.id.playback262ViewStatic);
		bg262 = (Cardiograph262ViewStaticBG) activityParam.findViewById(R.id.card262BG);
		//附加控制视图ID
		extraControlIds262 = new int[]{R.id.extraControlViewv126, R.id.extraControlViewv226, R.id.extraControlViewv326, R.id.extraControlViewv426, R.id.extraControlViewv526, R.id.extraControlViewv626};
		scrollView262 = (LinkageHScrollView) activityParam.findViewById(R.id.xScrollView262);
		bottomBg262 = activityParam.findViewById(R.id.bottom262BG);
		//向后向前翻页变化，同时更改261和262布局
		activityParam.findViewById(R.id.nextPage261).setOnClickListener(new View.OnClickListener() {
			// Switches from the 261 page to the 262 page. The comparison side follows only while
			// its container is visible.
			@Override
			public void onClick(View v) {
				//第一界面
				layout341.setVisibility(View.INVISIBLE);
				layout341Bg.setVisibility(View.INVISIBLE);
				scrollView12.setVisibility(View.INVISIBLE);
				bg12.setVisibility(View.INVISIBLE);
				scrollView261.setVisibility(View.INVISIBLE);
				topBg261.setVisibility(View.INVISIBLE);
				scrollView262.setVisibility(View.VISIBLE);
				bottomBg262.setVisibility(View.VISIBLE);
				//第二界面
				if (secondCompareView.getVisibility() == View.VISIBLE) {
					layout341Second.setVisibility(View.INVISIBLE);
					layout341BgSecond.setVisibility(View.INVISIBLE);
					scrollView12Second.setVisibility(View.INVISIBLE);
					bg12Second.setVisibility(View.INVISIBLE);
					scrollView261Second.setVisibility(View.INVISIBLE);
					topBg261Second.setVisibility(View.INVISIBLE);
					scrollView262Second.setVisibility(View.VISIBLE);
					bottomBg262Second.setVisibility(View.VISIBLE);
				}
				//心电数据
				if (secondCompareView.getVisibility() == View.VISIBLE) {
					// Messages 4 and 5 refresh both 2x6 pages, so the 262 page is drawn by the
					// same codes as the 261 page.
					lead261Handler.sendEmptyMessage(5);
				} else if (secondCompareView.getVisibility() == View.GONE) {
					lead261Handler.sendEmptyMessage(4);
				}
			}
		});
		// Returns to the 261 page. Message 4 is queued for the main file first, and then 5 or 4
		// depending on the comparison container's visibility.
		activityParam.findViewById(R.id.previousPage262).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//第一界面
				layout341.setVisibility(View.INVISIBLE);
				layout341Bg.setVisibility(View.INVISIBLE);
				scrollView12.setVisibility(View.INVISIBLE);
				bg12.setVisibility(View.INVISIBLE);
				scrollView261.setVisibility(View.VISIBLE);
				topBg261.setVisibility(View.VISIBLE);
				scrollView262.setVisibility(View.INVISIBLE);
				bottomBg262.setVisibility(View.INVISIBLE);
				//心电数据
				lead261Handler.sendEmptyMessage(4);
				//第二界面
				if (secondCompareView.getVisibility() == View.VISIBLE) {
					layout341Second.setVisibility(View.INVISIBLE);
					layout341BgSecond.setVisibility(View.INVISIBLE);
					scrollView12Second.setVisibility(View.INVISIBLE);
					bg12Second.setVisibility(View.INVISIBLE);
					scrollView261Second.setVisibility(View.VISIBLE);
					topBg261Second.setVisibility(View.VISIBLE);
					scrollView262Second.setVisibility(View.INVISIBLE);
					bottomBg262Second.setVisibility(View.INVISIBLE);
				}
				//心电数据
				if (secondCompareView.getVisibility() == View.VISIBLE) {
					lead261Handler.sendEmptyMessage(5);
				} else if (secondCompareView.getVisibility() == View.GONE) {
					lead261Handler.sendEmptyMessage(4);
				}
			}
		});
	}

	/**
	 * 绑定回放1的341滚动布局
	 */
	private void bindSecondLinkage(Activity activityParam) {
		//13个滚轴视图资源ID
		linkageIdsSecond = new int[viewCount];
		// Slot order matches linkageIds, and the array length comes from viewCount, 13.
		linkageIdsSecond[0] = R.id.linkageHScrollView1Second;
		linkageIdsSecond[1] = R.id.linkageHScrollView2Second;
		linkageIdsSecond[2] = R.id.linkageHScrollView3Second;
		linkageIdsSecond[3] = R.id.linkageHScrollViewAVRSecond;
		linkageIdsSecond[4] = R.id.linkageHScrollViewAVLSecond;
		linkageIdsSecond[5] = R.id.linkageHScrollViewAVFSecond;
		linkageIdsSecond[6] = R.id.linkageHScrollViewV1Second;
		linkageIdsSecond[7] = R.id.linkageHScrollViewV2Second;
		linkageIdsSecond[8] = R.id.linkageHScrollViewV3Second;
		linkageIdsSecond[9] = R.id.linkageHScrollViewV4Second;
		linkageIdsSecond[10] = R.id.linkageHScrollViewV5Second;
		linkageIdsSecond[11] = R.id.linkageHScrollViewV6Second;
		linkageIdsSecond[12] = R.id.linkageHScrollViewSelectedSecond;
		//同步调度的布局内容列表
		linkageViewsSecond = new LinkageHScrollView[viewCount];
		for (int i = 0; i < linkageViewsSecond.length; i++) {
			// findViewById returns null for a missing id, and the result is used at once, so every
			// id must exist in the comparison layout or binding stops with a NullPointerException.
			linkageViewsSecond[i] = (LinkageHScrollView) activityParam.findViewById(linkageIdsSecond[i]);
			linkageViewsSecond[i].setHorizontalScrollBarEnabled(false);
			// These strips report their scrolls to this controller's onScrollChanged, which then
			// moves the main file's 341 strips.
			linkageViewsSecond[i].setOnScrollViewListener(this);
		}
		//BG
		layout341Second = activityParam.findViewById(R.id.layout341Second);
		// Visibility of the comparison 341 page and its background layer is switched through these
		// two containers.
		layout341BgSecond = activityParam.findViewById(R.id.layout341BGSecond);
		//13个静止图
		view341SelectedSecond = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewSelectedSecond);
		view341Lead1Second = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341View1Second);
		view341Lead2Second = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341View2Second);
		view341Lead3Second = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341View3Second);
		view341AvrSecond = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewAVRSecond);
		view341AvlSecond = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewAVLSecond);
		view341AvfSecond = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewAVFSecond);
		view341V1Second = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV1Second);
		view341V2Second = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV2Second);
		view341V3Second = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV3Second);
		view341V4Second = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV4Second);
		view341V5Second = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV5Second);
		view341V6Second = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV6Second);
		//13个背景图
		view341BgLead1Second = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view3411BGSecond);
		view341BgLead2Second = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view3412BGSecond);
		view341BgLead3Second = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view3413BGSecond);
		view341BgAvrSecond = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341AVRBGSecond);
		view341BgAvlSecond = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341AVLBGSecond);
		view341BgAvfSecond = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341AVFBGSecond);
		view341BgV1Second = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V1BGSecond);
		view341BgV2Second = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V2BGSecond);
		view341BgV3Second = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V3BGSecond);
		view341BgV4Second = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V4BGSecond);
		view341BgV5Second = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V5BGSecond);
		view341BgV6Second = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V6BGSecond);
		view341BgSelectedSecond = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341SelectedBGSecond);
	}

	/**
	 * 绑定回放2的341滚动布局
	 */
	private void bindFirstLinkage(Activity activityParam) {
		//13个滚轴视图资源ID
		linkageIds = new int[viewCount];
		// Lead slots 0 to 11 and the selected strip at 12. onScrollChanged walks linkageViews up
		// to viewCount, so this array's length must equal viewCount.
		linkageIds[0] = R.id.linkageHScrollView1;
		linkageIds[1] = R.id.linkageHScrollView2;
		linkageIds[2] = R.id.linkageHScrollView3;
		linkageIds[3] = R.id.linkageHScrollViewAVR;
		linkageIds[4] = R.id.linkageHScrollViewAVL;
		linkageIds[5] = R.id.linkageHScrollViewAVF;
		linkageIds[6] = R.id.linkageHScrollViewV1;
		linkageIds[7] = R.id.linkageHScrollViewV2;
		linkageIds[8] = R.id.linkageHScrollViewV3;
		linkageIds[9] = R.id.linkageHScrollViewV4;
		linkageIds[10] = R.id.linkageHScrollViewV5;
		linkageIds[11] = R.id.linkageHScrollViewV6;
		linkageIds[12] = R.id.linkageHScrollViewSelected;
		//同步调度的布局内容列表
		linkageViews = new LinkageHScrollView[viewCount];
		for (int i = 0; i < linkageViews.length; i++) {
			linkageViews[i] = (LinkageHScrollView) activityParam.findViewById(linkageIds[i]);
			linkageViews[i].setHorizontalScrollBarEnabled(false);
			// Every strip hides its horizontal bar and reports its scrolls to onScrollChanged,
			// which keeps all thirteen strips at the same offset.
			linkageViews[i].setOnScrollViewListener(this);
		}
		//BG
		layout341 = activityParam.findViewById(R.id.layout341);
		// Both containers are switched by showPage341, the page switches and the page buttons.
		layout341Bg = activityParam.findViewById(R.id.layout341BG);
		//13个静止图
		view341Selected = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewSelected);
		view341Lead1 = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341View1);
		view341Lead2 = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341View2);
		view341Lead3 = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341View3);
		view341Avr = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewAVR);
		view341Avl = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewAVL);
		view341Avf = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewAVF);
		view341V1 = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV1);
		view341V2 = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV2);
		view341V3 = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV3);
		view341V4 = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV4);
		view341V5 = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV5);
		view341V6 = (Cardiograph341ViewStatic) activityParam.findViewById(R.id.static341ViewV6);
		//13个背景图
		view341BgLead1 = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view3411BG);
		view341BgLead2 = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view3412BG);
		view341BgLead3 = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view3413BG);
		view341BgAvr = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341AVRBG);
		view341BgAvl = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341AVLBG);
		view341BgAvf = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341AVFBG);
		view341BgV1 = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V1BG);
		view341BgV2 = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V2BG);
		view341BgV3 = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V3BG);
		view341BgV4 = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V4BG);
		view341BgV5 = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V5BG);
		view341BgV6 = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341V6BG);
		view341BgSelected = (Cardiograph341ViewStaticBG) activityParam.findViewById(R.id.view341SelectedBG);
	}

	/**
	 * 绑定回放1的12导联单页布局
	 */
	private void bindSecond12Views(Activity activityParam) {
		//回放1的12的控件
		view12Second = (Cardiograph12ViewStatic) activityParam.findViewById(R.id.playback12ViewStaticSecond);
		// Background of the comparison 12-lead page, updated by bg12Second.updateScale in messages
		// 2 and 3.
		bg12Second = (Cardiograph12ViewStaticBG) activityParam.findViewById(R.id.card12BGSecond);
		//附加控制视图ID
		extraControlIds12Second = new int[]{R.id.extraControlView1Second, R.id.extraControlView2Second, R.id.extraControlView3Second, R.id.extraControlViewavrSecond, R.id.extraControlViewavlSecond, R.id.extraControlViewavfSecond,
				R.id.extraControlViewv1Second, R.id.extraControlViewv2Second, R.id.extraControlViewv3Second, R.id.extraControlViewv4Second, R.id.extraControlViewv5Second, R.id.extraControlViewv6Second};
		scrollView12Second = (LinkageHScrollView) activityParam.findViewById(R.id.xScrollView12Second);
	}

	/**
	 * 绑定回放2的12导联单页布局
	 */
	private void bindFirst12Views(Activity activityParam) {
		//回放2的12的控件
		view12 = (Cardiograph12ViewStatic) activityParam.findViewById(R.id.playback12ViewStatic);
		// Background of the main 12-lead page. Its visibility is not checked; the sensitivity
		// callback depends on scrollView12.
		bg12 = (Cardiograph12ViewStaticBG) activityParam.findViewById(R.id.card12BG);
		//附加控制视图ID
		extraControlIds12 = new int[]{R.id.extraControlView1, R.id.extraControlView2, R.id.extraControlView3, R.id.extraControlViewavr, R.id.extraControlViewavl, R.id.extraControlViewavf,
				R.id.extraControlViewv1, R.id.extraControlViewv2, R.id.extraControlViewv3, R.id.extraControlViewv4, R.id.extraControlViewv5, R.id.extraControlViewv6};
		scrollView12 = (LinkageHScrollView) activityParam.findViewById(R.id.xScrollView12);
	}

	/**
	 * 加载比对文件的数据，并与主文件数据合并
	 */
	private void loadFirstData(String filePath, float paperSpeedParam) {
		// A null path reuses firstFilePath, and a non-null path replaces it. If both are null,
		// nothing is loaded and the previous first* data and mergedPoints stay as they were.
		if (filePath == null) {
			filePath = firstFilePath;
		} else {
			firstFilePath = filePath;
		}
		// The speed is stored before loading because the loader receives paperSpeed and
		// smallGridWidth from the fields.
		paperSpeed = paperSpeedParam;
		if (filePath != null) {
			firstPoints = playbackManager.loadPointsIndexed(filePath, paperSpeed, smallGridWidth, firstSelectedIndexes);
			// Up to 75 chunks use collectLeadExtremes and larger recordings use
			// collectLeadExtremesDigest; for example, 75 chunks take the first path and 76 the
			// second.
			if (firstPoints.size() <= 75) {
				firstPoints2D = playbackManager.collectLeadExtremes(firstPoints);
			} else {
				firstPoints2D = playbackManager.collectLeadExtremesDigest(firstPoints);
			}
			firstGridWidth = playbackManager.getLeadingOffset();
			// secondPoints2D must already hold the main file's rows when the merge runs.
			// showCompareEcg ensures this by loading the main file first.
			firstScale = playbackManager.maxRange(firstPoints2D);
			//合并数据
			mergedPoints = mergePoints(secondPoints2D, firstPoints2D);
		}
	}

	/**
	 * 加载主回放文件的数据（单独显示）
	 */
	private void loadSecondData(String filePath, float paperSpeedParam, float smallGridWidthParam, Activity activityParam) {
		// Same path rule as loadFirstData, applied to secondFilePath.
		if (filePath == null) {
			filePath = secondFilePath;
		} else {
			secondFilePath = filePath;
		}
		paperSpeed = paperSpeedParam;
		// A speed of zero or less falls back to 25.
		if (paperSpeed <= 0) {
			paperSpeed = 25;
		}
		smallGridWidth = smallGridWidthParam;
		//未指定时按屏幕高度计算
		if (smallGridWidth <= 0) {
			// A missing small grid width is derived from the screen height: 1080 px / 250 = 4.32
			// rounds to 4, and 2500 px gives 10.
			DisplayMetrics metric = new DisplayMetrics();
			activityParam.getWindowManager().getDefaultDisplay().getMetrics(metric);
			smallGridWidth = Math.round(metric.heightPixels / 250f);
		}
		// Heights below 125 px round to 0, so this second check falls back to 10.
		if (smallGridWidth <= 0) {
			smallGridWidth = 10;
		}
		Log.i("EcgPlayback", "small grid width:" + smallGridWidth);
		if (filePath != null) {
			// Trimmed load for single display. The result replaces secondPoints, and the selected
			// indexes go to the loader together with the path.
			secondPoints = playbackManager.loadPointsTrimmed(filePath, paperSpeed, smallGridWidth, secondSelectedIndexes);
			Log.i("EcgPlayback", "-----mListEffectivePoint size:" + secondPoints.size());
			// Same 75-chunk threshold as the comparison file for choosing between the plain and
			// the digest extremes.
			if (secondPoints.size() <= 75) {
				secondPoints2D = playbackManager.collectLeadExtremes(secondPoints);
			} else {
				secondPoints2D = playbackManager.collectLeadExtremesDigest(secondPoints);
			}
			secondGridWidth = playbackManager.getTrailingOffset();
			secondScale = playbackManager.maxRange(secondPoints2D);
		}
	}

	/**
	 * 加载主回放文件的数据（比对显示）
	 */
	private void loadSecondDataAlt(String filePath, float paperSpeedParam, float smallGridWidthParam, Activity activityParam) {
		// Same normalisation of path, speed and grid width as loadSecondData; this version is used
		// by showCompareEcg.
		if (filePath == null) {
			filePath = secondFilePath;
		} else {
			secondFilePath = filePath;
		}
		paperSpeed = paperSpeedParam;
		if (paperSpeed <= 0) {
			paperSpeed = 25;
		}
		smallGridWidth = smallGridWidthParam;
		//未指定时按屏幕高度计算
		if (smallGridWidth <= 0) {
			DisplayMetrics metric = new DisplayMetrics();
			activityParam.getWindowManager().getDefaultDisplay().getMetrics(metric);
			smallGridWidth = Math.round(metric.heightPixels / 250f);
		}
		if (smallGridWidth <= 0) {
			smallGridWidth = 10;
		}
		Log.i("EcgPlayback", "small grid width:" + smallGridWidth);
		if (filePath != null) {
			// The only difference from loadSecondData is the long variant of the trimmed loader.
			secondPoints = playbackManager.loadPointsTrimmedLong(filePath, paperSpeed, smallGridWidth, secondSelectedIndexes);
			Log.i("EcgPlayback", "-----mListEffectivePoint size:" + secondPoints.size());
			if (secondPoints.size() <= 75) {
				secondPoints2D = playbackManager.collectLeadExtremes(secondPoints);
			} else {
				secondPoints2D = playbackManager.collectLeadExtremesDigest(secondPoints);
			}
			secondGridWidth = playbackManager.getTrailingOffset();
			// Only the 341 configure calls read secondScale.
			secondScale = playbackManager.maxRange(secondPoints2D);
		}
	}

	//scrollView监听器，位置变化时同步滚动
	@Override
	public void onScrollChanged(LinkageHScrollView hScrollViewSender, int x, int y, int oldx, int oldy) {
		//遍历所有的滚动条，当除了 调度者之外都执行同样的滚动
		for (int i = 0; i < viewCount; i++) {
			// The identity check skips the sender so it is not moved to its own position. Any of
			// the 26 strips registered with this listener can be the sender, but only the 13 main
			// strips are moved.
			if (linkageViews[i] != hScrollViewSender) {
				linkageViews[i].scrollTo(x, y);
			}
		}
	}

	/**
	 * 数据合并：前两列取自第二份数据，第三列取自第一份数据
	 */
	private float[][] mergePoints(float[][] oneData, float[][] anotherData) {
		// The row count comes from anotherData, and oneData is indexed with the same rows, so
		// oneData needs at least as many rows. For example, another row {-1.2, 3.4, 7} and one row
		// {-0.5, 1.0, 9} give {-1.2, 3.4, 9}.
		float[][] result = new float[anotherData.length][3];
		for (int i = 0; i < anotherData.length; i++) {
			result[i][0] = anotherData[i][0];
			result[i][1] = anotherData[i][1];
			result[i][2] = oneData[i][2];
		}
		return result;
	}

	/**
	 * 导入单个文件进行回放(外部导入)
	 */
	public void showSingleEcg(String secondFilePath, float paperSpeedParam, float gain, boolean baseEnabled, boolean executeBaSEnabled, int emgMode, boolean bandPassEnabled, float smallGridWith, Activity activityParam) {
		//波形像素基值
		pixelBase = 250;
		//设置过滤器
		baselineFilter = baseEnabled;
		// executeBaSEnabled sets powerLineFilter, shown as 50Hz, and baseEnabled sets
		// baselineFilter, shown as 0.5Hz, in buildFilterText. The pixel base for single display is
		// 250.
		powerLineFilter = executeBaSEnabled;
		emgFilter = emgMode;
		bandPassFilter = bandPassEnabled;
		// Band pass excludes the other three filters: when it is on, baseline, power line and EMG
		// are forced off before reaching the loader and the filter text.
		if (bandPassFilter) {
			baselineFilter = false;
			powerLineFilter = false;
			emgFilter = 0;
		}
		// The filter settings go to the shared loader before the file is loaded; powerLineFilter
		// is passed through setSmoothEnabled.
		playbackManager.setFilterEnabled(baselineFilter);
		playbackManager.setSmoothEnabled(powerLineFilter);
		playbackManager.setFilterMode(emgFilter);
		playbackManager.setBandFilterEnabled(bandPassFilter);
		//执行
		if (secondFilePath != null && (new File(secondFilePath)).exists()) {
			// gain and compareMode are set only after a successful load, so a missing file leaves
			// both at their previous values.
			loadSecondData(secondFilePath, paperSpeedParam, smallGridWith, activityParam);
			this.gain = gain;
			this.compareMode = false;
			// With compareMode false, refreshLayout removes the comparison container and queues
			// messages 1, 4 and 7.
			refreshLayout();
		} else {
			LogUtils.i("EcgPlayback first bin file not found exception");
			// sneakyThrow raises this checked Exception without a throws clause. The throw keyword
			// only tells the compiler that this branch ends.
			throw sneakyThrow(new Exception("first bin file not found exception"));
		}
	}

	/**
	 * 导入两个文件进行并排比对(外部导入)
	 */
	public void showCompareEcg(String secondFilePath, String firstFilePath, boolean compareModeParam, float paperSpeedParam, float gain, boolean baseEnabled, boolean executeBaSEnabled, int emgMode,
							   boolean bandPassEnabled, float smallGridWidth, Activity activityParam) {
		setServerCallback(new ServerResponseResult() {
			@Override
			public boolean responseResult(boolean successful, String infoReceived) {
				return true;
			}
		});
		//波形像素基值
		pixelBase = 500;
		//设置过滤器
		baselineFilter = baseEnabled;
		// Compare display uses a pixel base of 500 instead of 250. The filter handling below
		// matches showSingleEcg, including the band-pass override.
		powerLineFilter = executeBaSEnabled;
		emgFilter = emgMode;
		bandPassFilter = bandPassEnabled;
		if (bandPassFilter) {
			baselineFilter = false;
			powerLineFilter = false;
			emgFilter = 0;
		}
		playbackManager.setFilterEnabled(baselineFilter);
		playbackManager.setSmoothEnabled(powerLineFilter);
		playbackManager.setFilterMode(emgFilter);
		playbackManager.setBandFilterEnabled(bandPassFilter);
		//执行
		if (secondFilePath != null && (new File(secondFilePath)).exists()) {
			// The main file is loaded with the long variant and must exist even when
			// compareModeParam is false.
			loadSecondDataAlt(secondFilePath, paperSpeedParam, smallGridWidth, activityParam);
		} else {
			throw sneakyThrow(new Exception("first bin file not found exception"));
		}
		//是否两个文件都存在
		if (compareModeParam) {
			// When compareModeParam is false the comparison path is ignored, and any comparison
			// data loaded earlier stays in the fields.
			if (firstFilePath != null && (new File(firstFilePath)).exists()) {
				// paperSpeed here has already been normalised by loadSecondDataAlt; for example,
				// an argument of 0 has become 25.
				loadFirstData(firstFilePath, paperSpeed);
			} else {
				throw sneakyThrow(new Exception("second bin file not found exception"));
			}
		}
		// Set only after both loads have succeeded, so an exception leaves the previous gain and
		// mode in place.
		this.gain = gain;
		this.compareMode = compareModeParam;
		refreshLayout();
	}

	/**
	 * 根据当前界面和比对方式刷新界面布局
	 */
	private void refreshLayout() {
		// The comparison side copies whichever main page is visible. The checks run in the order
		// 12, 261, 262, 341, and the 341 page hides the comparison container instead.
		if (compareMode) {
			if (scrollView12.getVisibility() == View.VISIBLE) {
				secondCompareView.setVisibility(View.VISIBLE);
				scrollView12Second.setVisibility(View.VISIBLE);
				bg12Second.setVisibility(View.VISIBLE);
				scrollView261Second.setVisibility(View.INVISIBLE);
				topBg261Second.setVisibility(View.INVISIBLE);
				scrollView262Second.setVisibility(View.INVISIBLE);
				bottomBg262Second.setVisibility(View.INVISIBLE);
				layout341BgSecond.setVisibility(View.INVISIBLE);
				layout341Second.setVisibility(View.INVISIBLE);
			} else if (scrollView261.getVisibility() == View.VISIBLE) {
				secondCompareView.setVisibility(View.VISIBLE);
				layout341Second.setVisibility(View.INVISIBLE);
				layout341BgSecond.setVisibility(View.INVISIBLE);
				scrollView12Second.setVisibility(View.INVISIBLE);
				bg12Second.setVisibility(View.INVISIBLE);
				scrollView261Second.setVisibility(View.VISIBLE);
				topBg261Second.setVisibility(View.VISIBLE);
				scrollView262Second.setVisibility(View.INVISIBLE);
				bottomBg262Second.setVisibility(View.INVISIBLE);
			} else if (scrollView262.getVisibility() == View.VISIBLE) {
				secondCompareView.setVisibility(View.VISIBLE);
				layout341Second.setVisibility(View.INVISIBLE);
				layout341BgSecond.setVisibility(View.INVISIBLE);
				scrollView12Second.setVisibility(View.INVISIBLE);
				bg12Second.setVisibility(View.INVISIBLE);
				scrollView261Second.setVisibility(View.INVISIBLE);
				topBg261Second.setVisibility(View.INVISIBLE);
				scrollView262Second.setVisibility(View.VISIBLE);
				bottomBg262Second.setVisibility(View.VISIBLE);
			} else if (layout341.getVisibility() == View.VISIBLE) {
				//341界面不显示第二界面
				secondCompareView.setVisibility(View.GONE);
			}
			// All three layouts are queued for redraw, not only the visible one. sendEmptyMessage
			// only queues, so the views are filled when the handlers process the messages.
			lead12Handler.sendEmptyMessage(2);
			lead261Handler.sendEmptyMessage(5);
			lead341Handler.sendEmptyMessage(7);
			// Compare mode hides the filter text. refreshInfoTexts checks this visibility before
			// writing that text.
			filterInfoText.setVisibility(View.INVISIBLE);
		} else {
			// Single mode always removes the comparison container and queues messages 1, 4 and 7,
			// which draw the main file only.
			secondCompareView.setVisibility(View.GONE);
			lead12Handler.sendEmptyMessage(1);
			lead261Handler.sendEmptyMessage(4);
			lead341Handler.sendEmptyMessage(7);
			filterInfoText.setVisibility(View.VISIBLE);
		}
		// Styling is applied after the visibilities above are set, because it tests the comparison
		// container.
		updateCompareStyle();
	}

	/**
	 * 隐藏打印区域，当不需要显示打印选择功能时
	 */
	public void hidePrintArea() {
		// GONE also frees the layout space of both print-area views.
		printAreaStartText.setVisibility(View.GONE);
		printAreaView.setVisibility(View.GONE);
	}

	/**
	 * 绑定打印区域
	 */
	private void bindPrintArea(Activity activityParam) {
		printAreaStartText = (TextView) activityParam.findViewById(R.id.wr_select_print_area_start);
		printAreaView = activityParam.findViewById(R.id.wr_select_print_area);
	}

	/**
	 * 生成滤波器描述文字
	 */
	private CharSequence buildFilterText() {
		// Builds label|value pairs joined by commas for power line, baseline, EMG and band pass.
		// Each value that reads OFF is coloured red. Only the OFF branches record an end index,
		// and spans are set only in those same cases.
		StringBuilder stringBuilder = new StringBuilder("");
		stringBuilder.append("工频|");
		int powerLineFilterFrom = stringBuilder.length();
		int powerLineFilterTo = 0;
		if (powerLineFilter) {
			stringBuilder.append("50Hz");
		} else {
			stringBuilder.append("OFF");
			powerLineFilterTo = stringBuilder.length();
		}
		stringBuilder.append(",基线|");
		int baselineFilterFrom = stringBuilder.length();
		int baselineFilterTo = 0;
		if (baselineFilter) {
			stringBuilder.append("0.5Hz");
		} else {
			stringBuilder.append("OFF");
			baselineFilterTo = stringBuilder.length();
		}
		stringBuilder.append(",肌电|");
		int emgDisabledFrom = stringBuilder.length();
		int emgDisabledTo = 0;
		// EMG mode 1 is shown as 25Hz and mode 2 as 35Hz. Any other non-zero mode appends no value
		// and gets no span.
		if (emgFilter == 0) {
			stringBuilder.append("OFF");
			emgDisabledTo = stringBuilder.length();
		} else if (emgFilter == 1) {
			stringBuilder.append("25Hz");
		} else if (emgFilter == 2) {
			stringBuilder.append("35Hz");
		}
		stringBuilder.append(",带通|");
		int bandEnabledFrom = stringBuilder.length();
		int bandEnabledTo = 0;
		if (bandPassFilter) {
			stringBuilder.append("0.5-35Hz");
		} else {
			stringBuilder.append("OFF");
			bandEnabledTo = stringBuilder.length();
		}
		//根据不同情况变色
		SpannableStringBuilder ssb = new SpannableStringBuilder(stringBuilder);
		// With every filter off, the text is 工频|OFF,基线|OFF,肌电|OFF,带通|OFF and all four OFF values
		// are red. With band pass on, only the first three are red.
		if (!powerLineFilter) {
			ssb.setSpan(new ForegroundColorSpan(Color.RED), powerLineFilterFrom, powerLineFilterTo, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if (!baselineFilter) {
			ssb.setSpan(new ForegroundColorSpan(Color.RED), baselineFilterFrom, baselineFilterTo, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if (emgFilter == 0) {
			ssb.setSpan(new ForegroundColorSpan(Color.RED), emgDisabledFrom, emgDisabledTo, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if (!bandPassFilter) {
			ssb.setSpan(new ForegroundColorSpan(Color.RED), bandEnabledFrom, bandEnabledTo, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * 生成灵敏度描述文字
	 */
	private CharSequence buildSensitivityText(int value) {
		// A value of 10 gives a plain "10mm/mv"; 20 gives "20mm/mv" in red, which marks any
		// sensitivity other than 10.
		StringBuilder stringBuilder = new StringBuilder("");
		stringBuilder.append(value);
		stringBuilder.append("mm/mv");
		SpannableStringBuilder ssb = new SpannableStringBuilder(stringBuilder);
		if (value != 10) {
			ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * 生成走纸速度描述文字
	 */
	private CharSequence buildSpeedText(float speedValue) {
		StringBuilder stringBuilder = new StringBuilder("");
		// A whole-number float prints as, for example, "25.0", which ends in 0, so the text
		// becomes "25mm/s"; 12.5 keeps "12.5mm/s". The text is formatted from the paperSpeed
		// field, and refreshInfoTexts passes that same field as the argument.
		if (("" + speedValue).endsWith("0")) {
			stringBuilder.append(((int) paperSpeed) + "mm/s");
		} else {
			stringBuilder.append(paperSpeed + "mm/s");
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(stringBuilder);
		// Any speed other than 25 mm/s is shown in red.
		if (speedValue != 25) {
			ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * 刷新底部文本提示
	 */
	private void refreshInfoTexts() {
		//筛选信息仅在可见时刷新
		if (filterInfoText.getVisibility() == View.VISIBLE) {
			// The filter text is rebuilt from the four filter fields only when the label is
			// visible, which refreshLayout allows only in single mode.
			filterInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
			filterInfoText.setText(buildFilterText());
		}
		//速度信息
		speedInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallGridWidth * 2.5f);
		// The speed text is refreshed on every call. The sensitivity text is not set here; it
		// comes from the views' callbacks.
		speedInfoText.setText(buildSpeedText(paperSpeed));
		Log.i("EcgPlayback", "refresh bottom filter text size speed:" + speedInfoText.getTextSize() + ", content:" + speedInfoText.getText());
	}

	/**
	 * 请求云端数据
	 */
	public void requestEcgData(String ecgId, String appEcgId, final PlaybackServerResponseResult callback) {
		// Posts a multipart form with the app id and app secret from ECGGlobalSettings and the
		// method name sdk.ecg_data.
		String urlString = ServerUrls.getHttpApiUrlAlt();
		//generate request
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("app_id", ECGGlobalSettings.getAppId()).addFormDataPart("app_secret", ECGGlobalSettings.getAppSecret()).addFormDataPart("method", "sdk.ecg_data");
		// A null or empty id is left out of the form instead of being sent blank. Either id, both
		// or neither may be present.
		if (ecgId != null && ecgId.length() != 0) {
			builder.addFormDataPart("ecg_id", ecgId);
		}
		if (appEcgId != null && appEcgId.length() != 0) {
			builder.addFormDataPart("app_ecg_id", appEcgId);
		}
		MultipartBody requestBody = builder.build();
		Request request = new Request.Builder().url(urlString).post(requestBody).build();
		//request
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure is reported with an empty response string and no bean.
				callback.result(false, "", null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Every HTTP status reaches this method; success is judged only by the JSON code
				// field.
				String responseString = response.body().string();
				Log.i("EcgPlayback", "-------request server count's response string:" + responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// optInt returns 0 when code is missing, so a body without it is handled like
					// code 0.
					int tempCode = jsonObject.optInt("code");
					if (tempCode == 0) {
						Log.i("EcgPlayback", "----------response successful");
						// getJSONObject throws when data, user, device, location or measure_para
						// is missing. The catch below then reports failure with the raw response
						// text.
						jsonObject = jsonObject.getJSONObject("data");
						PlaybackServerBean bean = new PlaybackServerBean();
						//level 1
						bean.setEcgId(jsonObject.optString("ecg_id"));
						bean.setEcgDataFile(jsonObject.optString("ecg_data"));
						bean.setAppEcgId(jsonObject.optString("app_ecg_id"));
						bean.setDiagnosis(jsonObject.optString("diagnosis"));
						bean.setRequestTime(jsonObject.optString("request_time"));
						bean.setVerifyTime(jsonObject.optString("verify_time"));
						// A missing pacemaker_ind becomes the string "-1".
						bean.setPacemakerInd("" + jsonObject.optInt("pacemaker_ind", -1));
						bean.setPhysSign(jsonObject.optString("phys_sign"));
						bean.setEcgStatus(jsonObject.optString("ecg_status"));
						bean.setEcgReport(jsonObject.optString("ecg_report"));
						//level2-user
						JSONObject nextJsonObj = jsonObject.getJSONObject("user");
						PlaybackServerBean.User user = bean.initialUser();
						user.setName(nextJsonObj.optString("name"));
						// sex is read as an int and stored as text, so a missing value becomes
						// "0".
						user.setSex("" + nextJsonObj.optInt("sex"));
						user.setBirthday(nextJsonObj.optString("birthday"));
						user.setAge(nextJsonObj.optString("age"));
						user.setPhoneNumber(nextJsonObj.optString("phone_number"));
						//level2-device
						nextJsonObj = jsonObject.getJSONObject("device");
						PlaybackServerBean.Device device = bean.initialDevice();
						device.setDeviceMac(nextJsonObj.optString("device_mac"));
						device.setDeviceVersion(nextJsonObj.optString("device_version"));
						device.setTerminalOs(nextJsonObj.optString("terminal_os"));
						device.setTerminalBrand(nextJsonObj.optString("terminal_brand"));
						device.setTerminalMode(nextJsonObj.optString("terminal_mode"));
						//level 3-location
						nextJsonObj = nextJsonObj.getJSONObject("location");
						PlaybackServerBean.Location location = device.initialLocation();
						location.setLatitude(nextJsonObj.optString("latitude"));
						location.setLongitude(nextJsonObj.optString("longitude"));
						//level 2-measureParam
						nextJsonObj = jsonObject.getJSONObject("measure_para");
						PlaybackServerBean.MeasurePara measurePara = bean.initialMeasureParam();
						measurePara.setAvgHeartRate(nextJsonObj.optString("AvgHeartRate"));
						measurePara.setPRInt(nextJsonObj.optString("PRInt"));
						measurePara.setPRTAxis(nextJsonObj.optString("PRTAxis"));
						measurePara.setQRSInt(nextJsonObj.optString("QRSInt"));
						measurePara.setQTCInt(nextJsonObj.optString("QTCInt"));
						measurePara.setQTInt(nextJsonObj.optString("QTInt"));
						measurePara.setQTcd(nextJsonObj.optString("QTcd"));
						measurePara.setRV5(nextJsonObj.optString("RV5"));
						measurePara.setSV1(nextJsonObj.optString("SV1"));
						measurePara.setMinHR(nextJsonObj.optString("MinHR"));
						measurePara.setMaxHR(nextJsonObj.optString("MaxHR"));
						//回调结果
						callback.result(true, responseString, bean);
					} else {
						callback.result(false, responseString, null);
					}
				} catch (JSONException ex) {
					// Malformed JSON or a missing required object ends here, with the raw response
					// text and no bean.
					callback.result(false, responseString, null);
				}
			}
		});
	}

	/**
	 * 服务器处理接口块
	 */
	private void setServerCallback(ServerResponseResult callback) {

	}

	//抛出受检异常而无需在方法上声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so the original checked exception is
		// thrown unchanged. Callers infer T as RuntimeException and need no throws clause.
		throw (T) thrown;
	}
}
