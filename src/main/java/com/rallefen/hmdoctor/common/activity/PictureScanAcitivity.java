/*
 * Shows up to nine pictures, fetched by file ID through the DOWNLOAD_FILE action, as pages in a
 * pager with a dot indicator and one shared round progress bar. onCreate reads the ID list and
 * start index from the intent, builds one URL per ID in urlMap, then creates one PhotoView page
 * per ID. Each page is bound to an xUtils image load whose CustomBitmapLoadCallBack writes a
 * percent string into progressMap under the page index. The page-change listener moves the
 * disabled dot and reshows the progress bar from progressMap for unfinished pages, and a MSG_CLICK
 * message reaching mHandler closes the activity.
 */
package com.rallefen.hmdoctor.common.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.piczoom.PhotoView;
import com.rallefen.hmdoctor.common.piczoom.ViewPagerFixed;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.views.RoundProgressBar;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 查看图片所有图片
 *
 */
@ContentView(R.layout.activity_picture_scan)
public class PictureScanAcitivity extends BaseActivity {
    /**
     * Intent extra keys: PICTURE_ID_LIST carries a string ArrayList of file IDs, PICTURE_INDEX the
     * page to open first.
     */
    public static final String PICTURE_ID_LIST = "pictureIdList";
    public static final String PICTURE_INDEX = "index";
    private ArrayList<View> listViews = new ArrayList<>();

    @ViewInject(R.id.flipper_icons)
    private ViewPagerFixed pager;
    /**
     * Page index as a decimal string, such as "0", mapped to that picture's full download URL;
     * filled for every ID, even past the ninth.
     */
    Map<String, String> urlMap = new HashMap<>();

    /**
     * Page index string mapped to load progress as a percent string from "0" to "100"; "100" also
     * marks a failed load, so the spinner is not reshown for it.
     */
    Map<String, String> progressMap = new HashMap<>();
    private MyPageAdapter adapter;
    private int currentIndex = 0;
    private ImageView[] dots;
    private int pictureCount = 0;
    private List<String> pictureIdList;
    /**
     * 旋转进程
     */
    @ViewInject(R.id.loading)
    private RoundProgressBar loading;
    ImageOptions imageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptions.Builder()
                .setSize(0, 0)//设置大小
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)//设置图片的类型
                .setLoadingDrawableId(R.mipmap.imgbg_default_pic)//设置加载中的图片
                .setFailureDrawableId(R.mipmap.imgbg_default_pic)//设置加载失败后的图片
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams params, ImageOptions options) {
                        RallefenParamsBuilder paramsBuilder = new RallefenParamsBuilder(PictureScanAcitivity.this);
                        // Every image request gets the SSL socket factory from
                        // RallefenParamsBuilder. If building it throws, the error is only logged and
                        // the request goes out with its params unchanged.
                        try {
                            params.setSslSocketFactory(paramsBuilder.getSSLSocketFactory());
                        } catch (Throwable throwable) {
                            LogUtil.e(throwable.getMessage());
                        }
                        return params;
                    }
                }).build();

        //初始化界面
        pictureIdList = getIntent().getStringArrayListExtra(PICTURE_ID_LIST);
        // Lowered below pictureCount once pages are built: the pager opens at most its last
        // page, and initDots disables dots[currentIndex].
        currentIndex = getIntent().getIntExtra(PICTURE_INDEX, 0);
        // Shown before any load starts; CustomBitmapLoadCallBack.onFinished hides it.
        loading.setVisibility(View.VISIBLE);
        // A missing extra ends the activity before any page is built.
        if (pictureIdList == null) {
            ToastUtils.toast(this, "图片相关参数不能为空");
            finish();
        } else {
            initUri();
            for (int i = 0; i < pictureIdList.size(); i++) {
                pictureCount++;
                listViews.add(addTextView(i));
                // The check runs after adding, so the ninth picture is still added: with 12 IDs
                // the loop stops at i = 8 and pictureCount is 9.
                if (pictureCount > 8) {
                    break;
                }
            }
            pager.setOnPageChangeListener(pageChangeListener);
            adapter = new MyPageAdapter(listViews);
            pager.setAdapter(adapter);
            // Example: index 12 with 9 pages becomes 8, the last page.
            if (currentIndex >= pictureCount) {
                currentIndex = pictureCount - 1;
            }
            pager.setCurrentItem(currentIndex);
            // Dots are built only with two or more IDs; onPageSelected uses the same test before
            // setCurrentDot, so dots is never read while null.
            if (pictureIdList.size() > 1) {
                initDots();
            }
        }
    }

    /**
     * 初始化页面Url
     */
    private void initUri() {
        // Keys are list positions as strings, matching the lookup in addTextView and the callback
        // index.
        if (pictureIdList != null) {
            for (int i = 0; i < pictureIdList.size(); i++) {
                String uri = Constant.UrlAction.DOWNLOAD_FILE + "?typeId=4" +
                        "&id=" + HmApplication.getUserInfo().getDocId() +
                        "&isThumb=0&fileId=" + pictureIdList.get(i);
                urlMap.put(i + "", uri);
            }
        }
    }

    private View addTextView(int position) {
        // PhotoView receives mHandler, and the activity closes when MSG_CLICK arrives there; the
        // click listener set below only logs.
        ImageView iv = new PhotoView(this, mHandler);
        // Starts the load at once; the callback writes this page's progress under the same index
        // string.
        x.image().bind(iv, urlMap.get(position + ""), imageOptions, new CustomBitmapLoadCallBack(progressMap, position + ""));
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogUtil.i("finishi");
            }
        });
        return iv;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case PhotoView.MSG_CLICK:
                    PictureScanAcitivity.this.finish();
                    LogUtil.i("click");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fixed adapter over the prepared views; size is taken when the list is set, so later changes
     * to the list are not seen until setListViews is called.
     */
    class MyPageAdapter extends PagerAdapter {
        private int size;
        private ArrayList<View> listViews;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            this.size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            this.size = listViews == null ? 0 : listViews.size();
        }

        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-instantiate every page on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPagerFixed) arg0).removeView(listViews.get(arg1 % size));
        }

        public void finishUpdate(View arg0) {
        }

        public Object instantiateItem(View arg0, int arg1) {
            // addView at index 0 puts the page behind existing children; any exception is
            // swallowed and the same view is still returned as the page key.
            try {
                ((ViewPagerFixed) arg0).addView(listViews.get(arg1 % size), 0);
            } catch (Exception e) {
                //在一些对大图片操作的时候 有可能会出现异常
            }
            return listViews.get(arg1 % size);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int pos) {
            // Only multi-picture viewers track progress here; a single picture relies on the load
            // callbacks alone.
            if (pictureIdList != null && pictureIdList.size() > 1) {
                setCurrentDot(pos);
                String progressProgress = progressMap.get(pos + "");
                // Unknown or unfinished progress reshows the bar at the stored value, for example
                // "40" gives 40; finished pages leave the bar as it is.
                if (MyTextUtils.isEmpty(progressProgress) || Integer.parseInt(progressProgress) < 100) {
                    if (MyTextUtils.isEmpty(progressProgress)) {
                        loading.setProgress(0);
                    } else {
                        loading.setProgress(Integer.parseInt(progressProgress));
                    }
                    loading.setVisibility(View.VISIBLE);
                }
            }
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Expects linear_pot to hold at least pictureCount ImageView children; all are enabled and
     * shown, then the start page's dot is disabled.
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.linear_pot);
        dots = new ImageView[pictureCount];
        for (int i = 0; i < pictureCount; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setVisibility(View.VISIBLE);
        }
        dots[currentIndex].setEnabled(false);
    }

    private void setCurrentDot(int position) {
        // Out-of-range or unchanged positions are ignored; otherwise the new dot is disabled and
        // the old one re-enabled.
        if (position < 0 || position > pictureCount - 1 || currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    /**
     * Reverse lookup of urlMap: scans the keys and returns the first one whose URL equals url, or
     * "-1" when none matches or url is empty.
     */
    private String getUrlIndex(String url) {
        if (urlMap != null && !MyTextUtils.isEmpty(url)) {
            //第一步：获取Map的键集合
            Iterator<String> it = urlMap.keySet().iterator();
            while (it.hasNext()) {
                //第二步：根据键集合遍历map
                String key = it.next();
                if (url.equals(urlMap.get(key))) {
                    return key;
                }
            }
        }
        return "-1";
    }

    /**
     * Load callback for one page. All pages share the single progress bar, so onLoading of any
     * page moves it and onFinished of any page hides it.
     */
    public class CustomBitmapLoadCallBack implements Callback.ProgressCallback<Drawable> {
        private final Map<String, String> promap;
        private final String index;

        public CustomBitmapLoadCallBack(Map<String, String> promap, String index) {
            this.promap = promap;
            this.index = index;
        }

        @Override
        public void onWaiting() {
            loading.setVisibility(View.VISIBLE);
            // Waiting counts as 0 percent, so onPageSelected shows an empty bar.
            promap.put(index, "0");
        }

        @Override
        public void onStarted() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Stored as an integer percent: current 512 of total 2048 gives "25"; the next line
            // computes the same 25 through double for the bar.
            promap.put(index, 100 * current / total + "");
            int count = (int) ((double) current / total * 100);
            loading.setProgress(count);
        }

        @Override
        public void onSuccess(Drawable drawable) {
            promap.put(index, "100");
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // A failed load is stored as complete, so the bar isn't reshown for a page showing the
            // failure image.
            promap.put(index, "100");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
            loading.setVisibility(View.GONE);
        }
    }
}
