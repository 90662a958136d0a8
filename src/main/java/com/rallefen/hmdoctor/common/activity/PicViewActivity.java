/*
 * Shows a swipeable set of server images, starting at a chosen one. The Intent carries a DataBean
 * with the items and a start index. initView builds one PhotoView and one download URL per item,
 * and ImagePagerAdapter binds the image each time a page is instantiated. Each load reports
 * through an ImageLoadCallback into progressMap, keyed by page, and only the page equal to
 * currentIndex drives the single shared progress bar. On each swipe, the page listener updates
 * currentIndex and restores that page's title and stored progress.
 */
package com.rallefen.hmdoctor.common.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.photoview.PhotoView;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.RoundProgressBar;
import com.rallefen.hmdoctor.common.views.ViewPagerFixed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_picview)
public class PicViewActivity extends PermissionBaseActivity {

	// 缓存的imageview
	private ArrayList<View> views = new ArrayList<>();
	// 图片的下载地址.
	private ArrayList<String> urls = new ArrayList<>();
	private ImagePagerAdapter pagerAdapter;

	@ViewInject(R.id.loading)
	private RoundProgressBar progressBar;
	@ViewInject(R.id.flipper_icons)
	private ViewPagerFixed viewPager;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	private int currentIndex = 0;

	private DataBean data;
	private ImageOptions imageOptions;

	/**
	 * Last known load percent per page index, from 0 to 100; 100 also marks failed or finished
	 * loads, so the bar stays hidden for those pages.
	 */
	Map<Integer, Integer> progressMap = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = (DataBean) getIntent().getSerializableExtra("extra.data");
		// The params builder adds the SSL socket factory and hostname verifier from
		// RallefenParamsBuilder to each image request. If getting one of them throws, the error is
		// logged and the request keeps whatever was set before the throw.
		imageOptions = new ImageOptions.Builder()
				.setSize(0, 0)
				.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setFailureDrawableId(R.mipmap.imgbg_default_pic)
				.setAutoRotate(true)
				.setParamsBuilder(new ImageOptions.ParamsBuilder() {
					@Override
					public RequestParams buildParams(RequestParams params,
							ImageOptions options) {
						RallefenParamsBuilder builder = new RallefenParamsBuilder(
								PicViewActivity.this);
						try {
							params.setSslSocketFactory(builder
									.getSSLSocketFactory());
							params.setHostnameVerifier(builder
									.getHostnameVerifier());
						} catch (Throwable e) {
							LogUtil.e(e.getMessage());
						}
						return params;
					}
				}).build();
		initView();
	}

	/**
	 * Expects data and its items to be present and the index to be in range. The start page title
	 * is set here because onPageSelected changes titles only when there are two or more items.
	 */
	private void initView() {
		titleView
				.setText(data.getItems().get(data.getIndex()).getTitle());
		currentIndex = data.getIndex();
		for (int i = 0; i < data.getItems().size(); i++) {
			String url = buildImageUrl(data.getItems().get(i).fileId);
			views.add(createPhotoView(i));
			urls.add(url);
		}
		// 配置
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Example: fileId "abc" gives the download endpoint followed by ?typeId=4&id=<doctor
	 * id>&isThumb=0&fileId=abc.
	 */
	private String buildImageUrl(String fileId) {
		return ApiUrls.Endpoints.downloadFileUrl + "?typeId=4"
				+ "&id=" + HmApplication.getUserInfo().getDocId()
				+ "&isThumb=0&fileId=" + fileId;
	}

	/**
	 * The index argument is not used, and the click listener only logs.
	 */
	private View createPhotoView(int i) {
		ImageView photoView = new PhotoView(this);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i("finishi");
			}
		});
		return photoView;
	}

	/**
	 * Views are created once in initView and reused. destroyItem only detaches a view, and
	 * instantiateItem reattaches the same view and binds its URL again.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			x.image().bind((ImageView) views.get(position), urls.get(position),
					imageOptions, new ImageLoadCallback(progressMap, position));
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed when the data set changes,
			// so all pages are rebuilt.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Holds the page index it was made for and compares it with currentIndex on each event. Only
	 * the visible page touches the progress bar, while every page records its percent in
	 * progressMap.
	 */
	public class ImageLoadCallback implements Callback.ProgressCallback<Drawable> {
		private final Map<Integer, Integer> progressMap;

		private final int index;

		public ImageLoadCallback(Map<Integer, Integer> progressMap, int index) {
			this.progressMap = progressMap;
			this.index = index;
		}

		@Override
		public void onWaiting() {
			if (index == currentIndex) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressMap.put(index, 0);
			LogUtil.i("onWaiting");
		}

		@Override
		public void onStarted() {
			if (index == currentIndex) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressMap.put(index, 0);
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			// Example: current 512 of total 2048 bytes gives 0.25 × 100 = 25.
			int per = (int) ((((double) current) / ((double) total)) * 100);
			progressMap.put(index, per);
			if (index == currentIndex) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(per);
			}
			LogUtil.i("onLoading:" + per + ",current:" + current + ",total:"
					+ total);
		}

		@Override
		public void onSuccess(Drawable result) {
			progressMap.put(index, 100);
			if (index == currentIndex) {
				progressBar.setVisibility(View.GONE);
			}
			LogUtil.i("onSuccess");
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			progressMap.put(index, 100);
			if (index == currentIndex) {
				progressBar.setVisibility(View.GONE);
			}
			LogUtil.i("onError");
		}

		/**
		 * Cancellation leaves both progressMap and the bar unchanged.
		 */
		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {
			progressMap.put(index, 100);
			if (index == currentIndex) {
				progressBar.setVisibility(View.GONE);
			}
			LogUtil.i("onFinished");
		}

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			LogUtil.i("onPageSelected");
			currentIndex = arg0;
			// With a single item, initView has already set the title. A page with no map entry has
			// not started loading, so the bar is left as it is.
			if (data != null && data.getItems().size() > 1) {
				titleView.setText(data.getItems().get(arg0).getTitle());
				Integer integer = progressMap.get(arg0);
				if (integer != null) {
					int per = integer.intValue();
					if (per < 100) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(per);
					} else {
						progressBar.setVisibility(View.GONE);
					}

				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LogUtil.i("onPageScrolled");
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			LogUtil.i("onPageScrollStateChanged");
		}
	};

	/**
	 * Serializable so it can travel as the extra.data Intent extra; index is the page opened
	 * first.
	 */
	public static class DataBean implements Serializable {
		private List<DataItem> items;
		private int index;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public List<DataItem> getItems() {
			return items;
		}

		public void setItems(List<DataItem> items) {
			this.items = items;
		}

		public static class DataItem implements Serializable {
			private String fileId;
			private String title;

			public void setFileId(String fileId) {
				this.fileId = fileId;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}
		}
	}

	/**
	 * Both exits finish with the forward transition and set no result.
	 */
	@Event({ R.id.ibtn_back_titlebar })
	private void onClickBack(View v) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	}
}
