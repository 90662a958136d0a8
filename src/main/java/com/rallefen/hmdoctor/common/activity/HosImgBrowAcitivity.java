/*
 * Shows a swipeable, zoomable pager of images passed in through the intent, downloads each
 * full-size image with a shared progress ring, and lets the user delete the current image on the
 * server. onCreate reads the image list and the selected item, builds one set of image options
 * shared by every load, and then calls initView, which gives each item its download URL and its
 * own PhotoView and opens the pager on the selected item. datasItems and listViews are parallel
 * lists that stay index-aligned: the adapter binds by index, and the page listener reads
 * progressMap by index to refresh the title, the delete button and the ring. A successful delete
 * sets isDelete, so leaving the screen returns RESULT_OK.
 */
package com.rallefen.hmdoctor.common.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.filemanager.imagebrowser.photoview.PhotoView;
import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.piczoom.ViewPagerFixed;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.views.RoundProgressBar;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 医院图片
 */
@ContentView(R.layout.activity_hosimgbrow)
public class HosImgBrowAcitivity extends BaseActivity {
	public static final int REQUEST_REFRESH = 121;
	public static final String MATERIAL_ID = "materialId";
	/**
	 * 删除
	 */
	@ViewInject(R.id.btn_titlebar_right)
	private TextView btn_right;
	/**
	 * 标题
	 */
	@ViewInject(R.id.tv_titlebar_title)
	private TextView title;

	@ViewInject(R.id.flipper_icons)
	private ViewPagerFixed pager;

	/**
	 * One ring is shared by all pages, and it only ever shows the progress of the page at
	 * currentIndex.
	 */
	@ViewInject(R.id.loading)
	private RoundProgressBar loading;

	private HosImgBrowAcitivity.MyPageAdapter adapter;

	/**
	 * Holds one view per entry of datasItems at the same index, and entries are removed from both
	 * lists together.
	 */
	private ArrayList<View> listViews = new ArrayList<View>();

	private ArrayList<ConsulationDatasItem> datasItems;

	private ConsulationDatasItem item;

	/**
	 * Maps page index to load percent (0 to 100). The load callbacks write it and onPageSelected
	 * reads it; 100 means finished or failed, and a missing key means no callback has fired yet.
	 */
	Map<Integer, Integer> progressMap = new HashMap<Integer, Integer>();
	/**
	 * The load callbacks compare their own index with this to decide whether they may touch the
	 * shared ring.
	 */
	private int currentIndex = 0;
	/**
	 * Set after a delete succeeds, so both exit paths report RESULT_OK.
	 */
	private boolean isDelete = false;
	private ImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btn_right.setText("删除");
		// Both extras must be present, because initView dereferences item and datasItems without
		// checks.
		datasItems = (ArrayList<ConsulationDatasItem>) getIntent().getSerializableExtra("picBeanList");
		item = (ConsulationDatasItem) getIntent().getSerializableExtra("picBean");
		imageOptions = new ImageOptions.Builder()
				.setSize(0, 0)
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
				.setFailureDrawableId(R.mipmap.imgbg_default_pic).setParamsBuilder(new ImageOptions.ParamsBuilder() {
					// Every image request gets the SSL socket factory and hostname verifier from
					// RallefenParamsBuilder; if that throws, it is logged and the request goes on
					// without them.
					@Override
					public RequestParams buildParams(RequestParams params, ImageOptions options) {
						RallefenParamsBuilder builder = new RallefenParamsBuilder(HosImgBrowAcitivity.this);
						try {
							params.setSslSocketFactory(builder.getSSLSocketFactory());
							params.setHostnameVerifier(builder.getHostnameVerifier());
						} catch (Throwable e) {
							LogUtil.e(e.getMessage());
						}
						return params;
					}
				}).build();
		initView();
	}

	private void initView() {
		// Only the text before the first space of time is kept, so a "date time" value shows just
		// its date part.
		title.setText(item.title1 + " " + item.title2 + " " + item.time.split(" ")[0]);

		if (item.isBr == 1) {
			btn_right.setVisibility(View.VISIBLE);
		} else {
			btn_right.setVisibility(View.INVISIBLE);
		}

		// The loop keeps overwriting currentIndex, so the last item with a matching fileId wins;
		// if none matches, the pager opens on page 0.
		for (int i = 0; i < datasItems.size(); i++) {
			if (item.fileId == datasItems.get(i).fileId) {
				currentIndex = i;
			}
			// Any url that came with the intent is replaced by a freshly built full-size download
			// URL.
			datasItems.get(i).url = initUri("" + datasItems.get(i).fileId);
			listViews.add(addTextView(i));
		}

		pager.setOnPageChangeListener(pageChangeListener);
		adapter = new MyPageAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentIndex);
	}

	/**
	 * Builds a full-size (isThumb=0) download URL with typeId=4 and the doctor id, so fileId 57
	 * gives "...?typeId=4&id=<docId>&isThumb=0&fileId=57".
	 */
	private String initUri(String picId) {
		String uri = Constant.UrlAction.DOWNLOAD_FILE + "?typeId=4&id=" + HmApplication.getUserInfo().getDocId()
				+ "&isThumb=0&fileId=" + picId;
		return uri;
	}

	/**
	 * Creates an empty PhotoView; no image is bound here, because instantiateItem starts the load
	 * when the page is created. A click only logs.
	 */
	private View addTextView(final int index) {
		ImageView iv = new PhotoView(this);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.i("finishi");
			}
		});

		return iv;

	}

	/**
	 * Uses the same result-and-finish logic as onBackPressed, so the title-bar back button and the
	 * system back key behave the same.
	 */
	@Event(R.id.btn_titlebar_back)
	private void onClickBack(View v) {
		if (isDelete) {
			setResult(RESULT_OK);
		}
		finish();
		ComUtils.finishTransition(this);
	}

	@Override
	public void onBackPressed() {
		if (isDelete) {
			setResult(RESULT_OK);
		}
		finish();
		ComUtils.finishTransition(this);
	}

	@Event(R.id.btn_titlebar_right)
	private void onClickDelete(View v) {
		// The fast-double-click guard keeps a second tap from opening a second confirmation
		// dialog.
		if (!CommonUtils.isFastDoubleClick()) {
			HintDialog2 dialog = new HintDialog2(this) {
				@Override
				public void onOkClicked() {
					dismiss();
					// The page is read when OK is pressed, not when the dialog opened, so the item
					// deleted is whichever page is showing at confirmation.
					if (pager.getCurrentItem() >= 0) {
						deleteHz("" + datasItems.get(pager.getCurrentItem()).fileId,
								datasItems.get(pager.getCurrentItem()).materialId, ""
								+ datasItems.get(pager.getCurrentItem()).isBr);
					}
				}

				@Override
				public void onCancelClicked() {
					dismiss();
				}
			};
			dialog.setMessage("确定删除该图片？");
			dialog.show();
		}
	}

	/**
	 * Sends the delete as a POST with fixed typeId 4 and serviceTypeId 7, plus the ids of the
	 * image; the loading dialog is shown on start and dismissed on every outcome that reports
	 * back.
	 */
	private void deleteHz(final String fileId, final String materialId, final String isBr) {
		RallefenParams params = new RallefenParams(Constant.UrlAction.DELETE_PATIENTMETERIALS,
				new RallefenParamsBuilder(this));
		params.addStr("typeId", "4");
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("materialId", materialId);
		params.addStr("fileId", fileId);
		params.addStr("serviceTypeId", "7");
		params.addStr("isBr", isBr);

		RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ReturnBase>() {

			@Override
			public void onStart() {
				loadDialog();
			}

			@Override
			public void onNoNetwork() {
				dismDialog();
				ToastUtils.toast(HosImgBrowAcitivity.this, R.string.common_onnonetwork);
			}

			@Override
			public void onFailure(String msg) {
				dismDialog();
				ToastUtils.toast(HosImgBrowAcitivity.this, msg);
			}

			@Override
			public void onSuccess(ReturnBase result) {
				dismDialog();
				if (result.status) {
					isDelete = true;
					ToastUtils.toast(HosImgBrowAcitivity.this, "删除成功");
					// Deleting the last remaining image leaves nothing to show, so the screen
					// closes at once with RESULT_OK.
					if (adapter.getCount() == 1) {
						setResult(RESULT_OK);
						finish();
						ComUtils.finishTransition(HosImgBrowAcitivity.this);
					} else {
						try {
							// The same index is removed from both lists before
							// notifyDataSetChanged so the adapter never sees them out of step.
							// onPageSelected is then called directly, so the title and button
							// match the item that has moved into the current index.
							datasItems.remove(pager.getCurrentItem());
							listViews.remove(pager.getCurrentItem());
							adapter.notifyDataSetChanged();
							pageChangeListener.onPageSelected(pager.getCurrentItem());
						} catch (Exception e) {
							LogUtil.e(e.getMessage(), e);
						}
					}
				} else {
					ToastUtils.toast(HosImgBrowAcitivity.this, result.errMsg);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {

			}
		});
	}

	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listViews.size();
		}

		// 删除图片后判断
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page after
			// notifyDataSetChanged, which is what lets a removal show up.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each time a page is instantiated, a new load starts with a callback tied to that
			// position, which writes its progress into progressMap.
			x.image().bind((ImageView) listViews.get(position), datasItems.get(position).url, imageOptions,
					new CustomBitmapLoadCallBack(progressMap, position));
			container.addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int index) {
			LogUtil.i("onPageSelected");
			currentIndex = index;
			// 设置索引文字和按钮
			if (datasItems != null && datasItems.size() > 0) {
				// The title is built the same way as in initView, from the item at the newly
				// selected index.
				title.setText(datasItems.get(index).title1 + " " + datasItems.get(index).title2 + " "
						+ datasItems.get(index).time.split(" ")[0]);

				if (datasItems.get(index).isBr == 1) {
					btn_right.setVisibility(View.VISIBLE);
				} else {
					btn_right.setVisibility(View.INVISIBLE);
				}

				// If there is no entry yet, the ring is left in whatever state it is in.
				if (progressMap.get(index) != null) {
					int progress = progressMap.get(index);
					if (progress < 100) {
						loading.setVisibility(View.VISIBLE);
						loading.setProgress(progress);
					} else {
						loading.setVisibility(View.GONE);
					}
				}
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LogUtil.i("onPageScrolled");
		}

		public void onPageScrollStateChanged(int arg0) {
			LogUtil.i("onPageScrollStateChanged");
		}
	};

	/**
	 * Records one image's load progress under its page index and drives the shared ring only when
	 * that index is the page being shown.
	 */
	public class CustomBitmapLoadCallBack implements Callback.ProgressCallback<Drawable> {
		private final Map<Integer, Integer> promap;
		private final int index;

		public CustomBitmapLoadCallBack(Map<Integer, Integer> promap, int index) {
			this.promap = promap;
			this.index = index;
		}

		@Override
		public void onWaiting() {
			if (index == currentIndex) {
				loading.setVisibility(View.VISIBLE);
			}
			promap.put(index, 0);
			LogUtil.i("onWaiting");
		}

		@Override
		public void onStarted() {
			if (index == currentIndex) {
				loading.setVisibility(View.VISIBLE);
			}
			promap.put(index, 0);
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			// Turns bytes into a whole percent, so 512 of 2048 bytes gives 25.
			int i = (int) ((((double) current) / ((double) total)) * 100);
			promap.put(index, i);
			if (index == currentIndex) {
				loading.setVisibility(View.VISIBLE);
				loading.setProgress(i);
			}
			LogUtil.i("onLoading:" + i + ",current:" + current + ",total:" + total);
		}

		@Override
		public void onSuccess(Drawable result) {
			// Storing 100 on success, error and finish means a later onPageSelected for this index
			// hides the ring instead of showing stale progress.
			promap.put(index, 100);
			if (index == currentIndex) {
				loading.setVisibility(View.GONE);
			}
			LogUtil.i("onSuccess");
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// Errors count as complete for the ring; the failure drawable from imageOptions is
			// what marks the failure.
			promap.put(index, 100);
			if (index == currentIndex) {
				loading.setVisibility(View.GONE);
			}
			LogUtil.i("onError");
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {
			promap.put(index, 100);
			if (index == currentIndex) {
				loading.setVisibility(View.GONE);
			}
			LogUtil.i("onFinished");
		}
	}

}
