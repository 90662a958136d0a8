/*
 * Shows a consultation's case materials as a side list of record sections and a swipeable pager of
 * full-size images, each fetched with the SSL setup from RallefenParamsBuilder. Loading runs as a
 * chain. For service type "6" an outpatient lookup first decides whether to offer first-visit and
 * return-visit tabs. request() then fetches the record materials, and when it finishes
 * loadMaterials() fetches ECG materials and merges both into one ordered picture list that
 * rebuilds the list adapter and the pager. currentIndex and loadProgress are shared by the pager
 * adapter, the page listener and the image callbacks so the progress bar follows the visible page,
 * while two broadcasts let other screens jump to a picture or force a reload.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.photoview.PhotoView;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.JsonUtils;
import com.rallefen.hmdoctor.common.views.PaintView;
import com.rallefen.hmdoctor.common.views.RoundProgressBar;
import com.rallefen.hmdoctor.common.views.ViewPagerFixed;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.expertvisit.adapter.DataListAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.DataEcgMaterials;
import com.rallefen.hmdoctor.expertvisit.bean.DataListBean;
import com.rallefen.hmdoctor.expertvisit.bean.OutPatDetForMaterial;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.io.Serializable;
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

@ContentView(R.layout.activity_data)
public class DataActivity extends PermissionBaseActivity {

    /**
     * Drawing overlay shown or hidden by the pen button; onClickPen only flips its visibility and
     * swaps the pen icon.
     */
    @ViewInject(R.id.pv_consultdata)
    private PaintView paintView;

    /**
     * Single progress bar for the whole pager; only callbacks whose page index equals currentIndex
     * may show, update or hide it.
     */
    @ViewInject(R.id.loading)
    private RoundProgressBar loadingBar;
    /**
     * 图片展示控件
     */
    @ViewInject(R.id.flipper_icons)
    private ViewPagerFixed viewPager;

    /**
     * 数据
     */
    private ConsulationDatasBean consultData;

    /***** 加载大图广播  *****/
    private PicSwitchReceiver picSwitchReceiver;
    /**
     * Created on the first refreshPages and reused afterwards, with its page list swapped through
     * setViews.
     */
    private PicPagerAdapter pagerAdapter;

    /**
     * Holds the merged picture list from the latest loadMaterials, record files first and ECG
     * files after them; it stays null until the first successful load.
     */
    private PicList picList;

    /***** 接收刷新广播  *****/
    private RefreshReceiver refreshReceiver;

    private DataListAdapter dataAdapter;

    /**
     * One PhotoView per entry of picItems, in the same order, so a pager position, a picItems
     * index and a loadProgress key all name the same picture.
     */
    private ArrayList<View> pageViews = new ArrayList<>();

    /**
     * Maps page index to load percent from 0 to 100. A missing key means no image load has started
     * for that page since the last refreshPages, which clears it; error and finish also store 100.
     */
    Map<Integer, Integer> loadProgress = new HashMap<>();

    /**图片加载的options**/
    ImageOptions imageOptions;
    /**
     * 左侧布局
     **/
    @ViewInject(R.id.ll_left_data)
    private LinearLayout leftLayout;
    /**
     * 右侧布局
     **/
    @ViewInject(R.id.ll_rightbar_data)
    private LinearLayout rightLayout;
    /**
     * 分享按钮
     **/
    @ViewInject(R.id.iv_share_consultdata)
    private ImageView shareIcon;
    /**
     * 画笔按钮
     **/
    @ViewInject(R.id.iv_pen_consultdata)
    private ImageView penIcon;
    /**
     * 菜单按钮
     **/
    @ViewInject(R.id.iv_menu_consultdata)
    private Button menuButton;
    /**
     * 顶部按钮
     **/
    @ViewInject(R.id.rg_top_btn_data)
    private RadioGroup topRadioGroup;
    /**
     * Parsed from the intent; its id is switched between the first-visit and return-visit record
     * ids by the top tabs, and every request in this screen reads it.
     */
    private VideoCallItem dataItem;
    /**
     * Visible page index. It starts from the intent extra and then follows page swipes, and
     * loadMaterials may move it to the position of currentFileId.
     */
    private int currentIndex = 0;
    /**首诊记录ID**/
    private String firRegRecId;

    /**
     * Same list object as picList.items, taken in refreshPages; each item's url is filled there.
     */
    private ArrayList<PicListItem> picItems;
    /**
     * File id to reselect after a reload. Once it is set, loadMaterials picks the page by matching
     * this id instead of by currentIndex.
     */
    private String currentFileId;

    @ViewInject(R.id.lv_data)
    private ListView dataListView;
    // 复诊记录ID
    private String returnRegRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initial page to select when no currentFileId is set; loadMaterials marks the item at
        // this position in the merged list as selected.
        currentIndex = getIntent().getIntExtra("extra.currentindex", 0);
        shareIcon.setVisibility(View.GONE);
        // The activity cannot work without this extra, since dataItem is dereferenced below with
        // no null check.
        dataItem = JsonUtils.fromJson(getIntent().getStringExtra("extra.dataitem"), VideoCallItem.class);
        // Entry half of the view flag pair: "1" is sent here and onDestroy sends "0" under the
        // same condition.
        if ("6".equals(dataItem.getServiceType())&&!TextUtils.isEmpty(dataItem.getId())) {
            updateViewFlag("1");
        }
        LogUtil.i(dataItem.toString());
        // Each image request gets the SSL socket factory and hostname verifier from
        // RallefenParamsBuilder. If building them throws, the error is logged and the params are
        // returned unchanged.
        imageOptions = new ImageOptions.Builder().setSize(0, 0).setImageScaleType(ImageView.ScaleType.CENTER_INSIDE).setFailureDrawableId(R.mipmap.imgbg_default_pic).setAutoRotate(true).setParamsBuilder(new ImageOptions.ParamsBuilder() {
            // Runs for every image request built with these options, so each download gets a fresh
            // RallefenParamsBuilder.
            @Override
            public RequestParams buildParams(RequestParams params, ImageOptions options) {
                RallefenParamsBuilder paramsBuilder = new RallefenParamsBuilder(DataActivity.this);
                try {
                    params.setSslSocketFactory(paramsBuilder.getSSLSocketFactory());
                    params.setHostnameVerifier(paramsBuilder.getHostnameVerifier());
                } catch (Throwable throwable) {
                    LogUtil.e(throwable.getMessage());
                }
                return params;
            }
        }).build();

        // Both receivers are registered here and unregistered in onDestroy; the null checks there
        // only cover a failure before these lines.
        picSwitchReceiver = new PicSwitchReceiver();
        registerReceiver(picSwitchReceiver, new IntentFilter(BroadcastActions.loadBigPicAction));
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.picRefreshAction);
        registerReceiver(refreshReceiver, intentFilter);
        // The list adapter is given the entry id and service type once, so later tab switches do
        // not change what it was built with.
        dataAdapter = new DataListAdapter(this, dataItem.getId(), dataItem.getServiceType());
        dataListView.setAdapter(dataAdapter);
        // The listener must be set before any page is selected so that currentIndex tracks the
        // pager.
        viewPager.setOnPageChangeListener(pageChangeListener);
        // For service type "6" the outpatient lookup runs first and itself calls request(); other
        // types fetch the materials directly.
        if (dataItem.getServiceType().equals("6")) {
            loadOutPatData(dataItem.getId());
        } else {
            request();
        }
        // Switching tabs re-points dataItem to the other visit record and reloads; while a load is
        // still running, request() returns at once and the tab change loads nothing.
        topRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_left_data:
                        dataItem.setId(firRegRecId);
                        request();
                        break;
                    case R.id.rbtn_right_data:
                        dataItem.setId(returnRegRecId);
                        request();
                        break;
                }
            }
        });
    }

    /**
     * 侧边栏
     **/
    @Event(R.id.iv_menu_consultdata)
    private void onClickMenu(View v) {
        // The menu button's selected state records whether the left panel was opened from the
        // menu, and a photo tap reads it to decide whether to reopen that panel.
        if (leftLayout.getVisibility() == View.VISIBLE) {
            leftLayout.setVisibility(View.GONE);
            menuButton.setSelected(false);
        } else {
            leftLayout.setVisibility(View.VISIBLE);
            menuButton.setSelected(true);
        }
    }

    @Event(R.id.btn_back_consultdata)
    private void onClickBack(View v) {
        finish();
    }

    @Event(R.id.iv_share_consultdata)
    private void onClickShare(View v) {
        // Toggles the capture state and tells the listening component to start or stop through the
        // broadcast, passing the new state as the start extra.
        if (sharing) {
            sharing = false;
            shareIcon.setImageResource(R.mipmap.icon_consultdata_share_up);
        } else {
            sharing = true;
            shareIcon.setImageResource(R.mipmap.icon_consultdata_share_down);
        }
        Intent broadcastIntent = new Intent("vulture.screen.CAPTURE");
        broadcastIntent.putExtra("start", sharing);
        sendBroadcast(broadcastIntent);
    }

    @Event(R.id.iv_pen_consultdata)
    private void onClickPen(View v) {
        // Visibility of the paint view is the only state; the pen icon follows it.
        if (paintView.getVisibility() == View.VISIBLE) {
            paintView.setVisibility(View.GONE);
            penIcon.setImageResource(R.mipmap.icon_consultdata_pen_up);
        } else {
            paintView.setVisibility(View.VISIBLE);
            penIcon.setImageResource(R.mipmap.icon_consultdata_pen_down);
        }
    }

    @Event(R.id.btn_rotate_consultdata)
    private void onClickRotate(View v) {
        // Rotates the page at currentIndex by 90 degrees each tap; with no pages loaded nothing
        // happens.
        if (!pageViews.isEmpty()) {
            ((PhotoView) pageViews.get(currentIndex)).rotate(90);
        }
    }

    @Event(R.id.iv_refresh_view_data)
    private void onClickRefresh(View v) {
        // Remembers the visible picture's file id so the rebuilt list reselects the same file even
        // if its position changes.
        if (picList != null && picList.items != null && !picList.items.isEmpty()) {
            currentFileId = picList.items.get(currentIndex).fileId;
        }
        request();
    }

    /**
     * Rebuilds every page from picList. All pages and their progress entries are discarded, each
     * item gets its download url, and the pager is moved to the index stored in picList.
     */
    private void refreshPages() {
        if (picList != null) {
            currentIndex = picList.getIndex();
            picItems = picList.items;
            // Clearing loadProgress makes instantiateItem load every new page again, because a
            // missing key means not started.
            pageViews.clear();
            loadProgress.clear();
            View v;
            for (int i = 0; i < picItems.size(); i++) {
                picItems.get(i).url = buildImageUrl(picItems.get(i).fileId);
                v = createPhotoView();
                pageViews.add(v);
            }
            // notifyDataSetChanged together with POSITION_NONE in the adapter drops and recreates
            // every page, so the new PhotoViews replace the old ones.
            if (pagerAdapter == null) {
                pagerAdapter = new PicPagerAdapter(pageViews);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.setViews(pageViews);
                pagerAdapter.notifyDataSetChanged();
            }
            viewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Builds the full-size download address: isThumb is 0 and the current doctor's id goes in the
     * id parameter together with the file id.
     */
    private String buildImageUrl(String fileId) {
        return ApiUrls.Endpoints.downloadFileUrl + "?typeId=" + 4 + "&id=" + HmApplication.getUserInfo().getDocId() + "&isThumb=0&fileId=" + fileId;
    }

    /**
     * 图片加载进度
     **/
    public class ImageLoadCallback implements Callback.ProgressCallback<Drawable> {

        /**
         * Shared loadProgress map, written at every stage so the pager and page listener can learn
         * this page's state later.
         */
        private final Map<Integer, Integer> progressMap;

        /**
         * Pager position of the image this callback reports on; it is compared with currentIndex
         * at every event.
         */
        private final int index;

        public ImageLoadCallback(Map<Integer, Integer> progressMap, int index) {
            this.progressMap = progressMap;
            this.index = index;
        }

        @Override
        public void onWaiting() {
            LogUtil.i("onWaiting" + index + "," + currentIndex);
            // Only the visible page may touch the shared progress bar; the others just record
            // their state.
            if (index == currentIndex)
                loadingBar.setVisibility(View.VISIBLE);
            progressMap.put(index, 0);
        }

        @Override
        public void onStarted() {
            if (index == currentIndex)
                loadingBar.setVisibility(View.VISIBLE);
            progressMap.put(index, 0);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Percent of bytes received, for example current 512 of total 2048 gives 25. With
            // total 0 the double division gives Infinity or NaN, which cast to int become
            // Integer.MAX_VALUE or 0.
            final int progress = (int) ((double) current / total * 100);
            LogUtil.i("onLoading:" + index + "," + currentIndex + "===" + progress + ",current:" + current + ",total:" + total);
            progressMap.put(index, progress);
            if (index == currentIndex) {
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.setProgress(progress);
            }
        }

        @Override
        public void onSuccess(Drawable drawable) {
            progressMap.put(index, 100);
            if (index == currentIndex)
                loadingBar.setVisibility(View.GONE);
            LogUtil.i("onSuccess");
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // A failed load is stored as 100 so instantiateItem does not retry it; the pager shows
            // the failure drawable set in imageOptions.
            progressMap.put(index, 100);
            if (index == currentIndex)
                loadingBar.setVisibility(View.GONE);
            LogUtil.i("onError");
        }

        /**
         * Cancellation leaves the last stored progress, so a page cancelled below 100 will be
         * loaded again when it is next instantiated.
         */
        @Override
        public void onCancelled(CancelledException e) {
        }

        @Override
        public void onFinished() {
            // Also marks 100 and hides the bar, which covers the end of any outcome that reaches
            // onFinished.
            progressMap.put(index, 100);
            LogUtil.i("onFinished");
            if (index == currentIndex)
                loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * 加载大图ViewPage
     **/
    class PicPagerAdapter extends PagerAdapter {

        /**
         * Replaced as a whole through setViews; the adapter never copies the list.
         */
        private ArrayList<View> pageViews;

        public PicPagerAdapter(ArrayList<View> pages) {
            this.pageViews = pages;
        }

        public void setViews(ArrayList<View> views) {
            this.pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.i("destroyItem");
            // Only detaches the view; the PhotoView stays in pageViews and is re-added on the next
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.i("instantiateItem");
            // Starts a download only when the page has no progress entry or is below 100; pages
            // that finished or failed are re-added without reloading.
            if (loadProgress.get(position) != null) {
                if (loadProgress.get(position) < 100) {
                    LogUtil.i(picItems.get(position).url);
                    x.image().bind((ImageView) pageViews.get(position), picItems.get(position).url, imageOptions, new ImageLoadCallback(loadProgress, position));
                }
            } else {
                LogUtil.i(picItems.get(position).url);
                x.image().bind((ImageView) pageViews.get(position), picItems.get(position).url, imageOptions, new ImageLoadCallback(loadProgress, position));
            }
            // The view is added at index 0 of the container; the pager tells pages apart through
            // isViewFromObject and not by child order.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces the pager to recreate all pages on
            // notifyDataSetChanged, which refreshPages and loadMaterials rely on.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Capture state toggled by the share button and sent as the start extra of the capture
     * broadcast.
     */
    private boolean sharing = false;
    /**
     * 滚动监听
     **/
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            LogUtil.i("onPageSelected");
            // Updated before anything else so image callbacks for this page start driving the
            // progress bar at once.
            currentIndex = position;
            // Only multi-picture lists are handled; with a single picture the bar is left to that
            // page's own callbacks.
            if (picItems != null && picItems.size() > 1 && position < picItems.size()) {
                // No entry means this page has not begun loading, so the bar is left as it is and
                // the page's own callback will show it.
                if (loadProgress.get(position) == null) {
                    return;
                }
                int progress = loadProgress.get(position);
                // Binds again for the selected page, then shows the recorded progress; for example
                // a stored 40 shows the bar at 40, while 100 hides it.
                x.image().bind((ImageView) pageViews.get(position), picItems.get(position).url, imageOptions, new ImageLoadCallback(loadProgress, position));
                if (progress < 100) {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setProgress(progress);
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private View createPhotoView() {
        PhotoView photoView = new PhotoView(this);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(dataListView.getVisibility() + "," + rightLayout.getVisibility());
                // A tap with both side panels hidden opens the right panel, and also the left one
                // if the menu button is selected; a tap with either panel open hides both.
                if (leftLayout.getVisibility() == View.GONE && rightLayout.getVisibility() == View.GONE) {
                    if (menuButton.isSelected()) {
                        leftLayout.setVisibility(View.VISIBLE);
                        rightLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    leftLayout.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.GONE);
                }
            }
        });
        photoView.enable();
        return photoView;
    }

    /**
     * 加载门复诊病历资料
     **/
    public void loadOutPatData(String regRecId) {
        // Looks up the outpatient record for regRecId to learn whether it is a return visit and
        // which first-visit record it belongs to.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOutpatDetForMaterialUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<OutPatDetForMaterial>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(OutPatDetForMaterial outPatDetForMaterial) {
                if (outPatDetForMaterial.status) {
                    // getIsReturn of 0 means a single visit, so the tabs stay hidden and dataItem
                    // keeps its entry id.
                    if (outPatDetForMaterial.getRec().getIsReturn() == 0) {
                        topRadioGroup.setVisibility(View.GONE);
                    } else {
                        // For a return visit the entry id is kept as the return record and the
                        // first visit's id is stored for the left tab.
                        firRegRecId = outPatDetForMaterial.getRec().getFirRegRecId();
                        returnRegRecId = dataItem.getId();
                        topRadioGroup.setVisibility(View.VISIBLE);
                        // Checking the right tab fires the group listener set in onCreate, which
                        // already calls request() if the button was not checked; the call below
                        // then returns at once because requesting is true.
                        RadioButton rgLeft = (RadioButton) findViewById(R.id.rbtn_right_data);
                        rgLeft.setChecked(true);
                    }
                    // Starts the materials chain for whatever id dataItem now holds.
                    request();
                } else {
                    // request() is not called on this path, so the loading dialog opened in
                    // onStart must be closed here.
                    dismissLoading();
                    ToastUtils.toast(DataActivity.this, outPatDetForMaterial.errMsg);
                }
            }

            @Override
            public void finished() {

            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                dismissLoading();
            }
        });
    }

    /**
     * Guard that drops new loads while the request() and loadMaterials() chain is running; it is
     * reset only by the materials callbacks or by a no-network result.
     */
    public boolean requesting = false;

    private void request() {
        if (requesting) {
            return;
        }
        requesting = true;
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.selectConZlUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", dataItem.getId());
        params.addStr("serviceTypeId", dataItem.getServiceType());
        // The record response is only stored here; building the lists waits for loadMaterials so
        // both sources merge in one pass.
        RequestUtils.sendPost(this, params, new MRequestListener<ConsulationDatasBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ConsulationDatasBean datasBean) {
                if (datasBean.status) {
                    consultData = datasBean;
                } else {
                    ToastUtils.toast(DataActivity.this, datasBean.errMsg);
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                // Without network the chain stops here, so the guard is released to allow a retry.
                requesting = false;
            }

            @Override
            public void finished() {
                // Whatever the record response was, the chain moves on to the ECG materials;
                // consultData keeps its previous value if this response failed.
                loadMaterials();
            }
        });
    }

    private void loadMaterials() {
        // Asks for up to 100 ECG materials starting at 1 for the current record and service type.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgMaterialsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recId", dataItem.getId());
        params.addStr("serviceTypeId", dataItem.getServiceType());
        params.addStr("start", "1");
        params.addStr("limit", "100");
        RequestUtils.sendPost(this, params, new MRequestListener<DataEcgMaterials>(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(DataEcgMaterials dataEcgMaterials) {
                // The guard is released as soon as a response arrives, before the lists are built.
                requesting = false;
                if (dataEcgMaterials.status) {
                    try {
                        ArrayList<DataListBean> list = new ArrayList<>();
                        // A new PicList per load. Record files are added first in nested section,
                        // sub-list and file order, then ECG files, and this order fixes every page
                        // index.
                        picList = new PicList();
                        // Any exception while walking the nested lists is caught below and
                        // printed, leaving the previous pages and list in place.
                        if (consultData.conBeanzl != null && !consultData.conBeanzl.isEmpty()) {
                            for (int i = 0; i < consultData.conBeanzl.size(); i++) {
                                ConsulationDatasBean.ConBeanzlBean zlBean = consultData.conBeanzl.get(i);
                                for (int j = 0; j < zlBean.xlList.size(); j++) {
                                    ConsulationDatasBean.ConBeanzlBean.XlListBean xlBean = zlBean.xlList.get(j);
                                    for (int k = 0; k < xlBean.zlList.size(); k++) {
                                        ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean zlItem = xlBean.zlList.get(k);
                                        // Each added file's index is the current size minus 1.
                                        // With no remembered file id the item at currentIndex is
                                        // marked selected; otherwise the item with the matching
                                        // file id is selected and currentIndex moves to it.
                                        picList.addItem(String.valueOf(zlItem.fileId));
                                        if (currentFileId == null && currentIndex == (picList.items.size() - 1)) {
                                            consultData.conBeanzl.get(i).xlList.get(j).zlList.get(k).isSelect = true;
                                            LogUtil.i("==========" + consultData.conBeanzl.get(i).xlList.get(j).zlList.get(k).isSelect);
                                        } else if (zlItem.fileId.equals(currentFileId)) {
                                            currentIndex = (picList.items.size() - 1);
                                            consultData.conBeanzl.get(i).xlList.get(j).zlList.get(k).isSelect = true;
                                            LogUtil.i("==========" + consultData.conBeanzl.get(i).xlList.get(j).zlList.get(k).isSelect);
                                        }
                                    }
                                }
                            }
                            // The list always holds three sections in this order: records at 0,
                            // imaging at 1 and ECG at 2. Only records and ECG receive data, and
                            // the emptiness check below reads positions 0 and 2.
                            DataListBean bean = new DataListBean();
                            bean.setTitle("病历资料");
                            bean.setmList(consultData.conBeanzl);
                            bean.setExpanded(true);
                            list.add(bean);
                        } else {
                            DataListBean bean = new DataListBean();
                            bean.setTitle("病历资料");
                            list.add(bean);
                        }
                        DataListBean bean = new DataListBean();
                        bean.setTitle("影像资料");
                        list.add(bean);
                        // ECG files continue the same numbering. For example with 3 record files,
                        // ECG item 0 becomes page 3, and a remembered id matching it sets
                        // currentIndex to 3.
                        if (dataEcgMaterials.getEcgMaterials() != null && !dataEcgMaterials.getEcgMaterials().isEmpty()) {
                            for (int i = 0; i < dataEcgMaterials.getEcgMaterials().size(); i++) {
                                picList.addItem(dataEcgMaterials.getEcgMaterials().get(i).getFileId());
                                if (currentFileId == null && currentIndex == (picList.items.size() - 1)) {
                                    dataEcgMaterials.getEcgMaterials().get(i).setSelect(true);
                                } else if (dataEcgMaterials.getEcgMaterials().get(i).getFileId().equals(currentFileId)) {
                                    currentIndex = (picList.items.size() - 1);
                                    dataEcgMaterials.getEcgMaterials().get(i).setSelect(true);
                                }
                            }
                            DataListBean bean1 = new DataListBean();
                            bean1.setTitle("心电资料");
                            bean1.setEcgMaterials(dataEcgMaterials.getEcgMaterials());
                            bean1.setExpanded(true);
                            list.add(bean1);
                        } else {
                            DataListBean bean1 = new DataListBean();
                            bean1.setTitle("心电资料");
                            list.add(bean1);
                        }
                        // When both sections are empty the list adapter is still updated and any
                        // existing pages are dropped, without building new pages.
                        if (list.get(0).getmList().isEmpty() && list.get(2).getEcgMaterials().isEmpty()) {
                            if (dataAdapter != null) {
                                dataAdapter.setList(list);
                                dataAdapter.notifyDataSetChanged();
                            }
                            if (pagerAdapter != null) {
                                pageViews.clear();
                                pagerAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Stores the chosen index in picList because refreshPages reads
                            // currentIndex back from it.
                            dataAdapter.setList(list);
                            dataAdapter.notifyDataSetChanged();
                            picList.setIndex(currentIndex);
                            refreshPages();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(DataActivity.this, dataEcgMaterials.errMsg);
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                dismissLoading();
                requesting = false;
            }

            @Override
            public void finished() {
                dismissLoading();
                requesting = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This sends the id used on entry, which the first or return visit buttons may have
        // changed while the screen was open.
        if (returnRegRecId != null) {
            dataItem.setId(returnRegRecId);
        }
        // Exit half of the view flag pair, sent only under the same condition as the "1" sent in
        // onCreate.
        if ("6".equals(dataItem.getServiceType())&&!TextUtils.isEmpty(dataItem.getId())) {
            updateViewFlag("0");
        }
        // Unregistering here stops the broadcasts from reaching this activity after it is gone.
        if (picSwitchReceiver != null)
            unregisterReceiver(picSwitchReceiver);
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * 提交 viewFlag：进入页面传 1，退出页面传 0
     */
    private void updateViewFlag(String viewFlag) {
        // Posts the view flag for the record id dataItem holds when it is called; the response is
        // received but both branches leave it unused.
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.editViewFlagUrl, new RallefenParamsBuilder(this));
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        rallefenParams.addStr("regRecId", dataItem.getId());
        rallefenParams.addStr("viewFlag", viewFlag);
        RequestUtils.sendPost(this, rallefenParams, new MRequestListener<ReturnBase>(this) {
            @Override
            public void finished() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                if (bean.status) {

                } else {

                }
            }
        });
    }

    /**
     * Ordered list of pictures plus the page index chosen by loadMaterials and read back in
     * refreshPages.
     */
    public static class PicList {
        /**
         * Stays null until the first addItem, which is why callers check for null as well as for
         * emptiness.
         */
        private ArrayList<PicListItem> items;
        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Appends one entry with only a file id; its url is filled later in refreshPages.
         */
        public void addItem(String fileId) {
            if (items == null)
                items = new ArrayList<>();
            PicListItem item = new PicListItem();
            item.fileId = fileId;
            items.add(item);
        }
    }

    /**
     * One picture: its server file id and the download url built from it.
     */
    private static class PicListItem implements Serializable {
        public String fileId;
        public String url;
    }

    /**
     * **** 加载大图广播  ******
     */
    private class PicSwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches the pager to the first picture whose file id matches the extra; with no
            // match the page stays unchanged, and the switch fires onPageSelected, which updates
            // currentIndex.
            String fileId = intent.getStringExtra("extra.picid");
            for (int i = 0; i < picList.items.size(); i++) {
                if (picList.items.get(i).fileId.equals(fileId)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * 刷新页面广播
     **/
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when the broadcast id equals the record id dataItem currently holds, so
            // after a tab switch updates for the other visit are ignored.
            String recid = intent.getStringExtra("update.id");
            if (recid != null && recid.equals(dataItem.getId())) {
                // The reload is posted to run after onReceive returns, and, like the refresh
                // button, remembers the visible file so the rebuilt list reselects it.
                new Handler().post(new Runnable() {
                    public void run() {
                        LogUtil.i("刷新！");
                        if (picList != null && picList.items != null && !picList.items.isEmpty()) {
                            currentFileId = picList.items.get(currentIndex).fileId;
                        }
                        request();
                    }
                });
            }
        }
    }

}
