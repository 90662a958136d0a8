/*
 * Shows the picture materials of one consultation record in a swipeable, zoomable pager, with
 * per-image download progress, refresh and deletion. onCreate reads the record id, start file id
 * and service type from the intent, sets up image loading, registers a refresh receiver and calls
 * request(). request() flattens the nested server response into PicListBean and rebuilds the page
 * views and MyPageAdapter. The page listener and each CustomBitmapLoadCallBack share currentIndex
 * and progressMap to decide whether the progress ring shows for the visible page. Deletion goes
 * from a confirm dialog to deleteHz, and isDelete makes leaving the screen report RESULT_OK.
 */
package com.rallefen.hmdoctor.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.piczoom.PhotoView;
import com.rallefen.hmdoctor.common.piczoom.ViewPagerFixed;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.ReceiveAction;
import com.rallefen.hmdoctor.common.views.RoundProgressBar;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MathUtil;
import com.rallefen.xutils.otherutils.ToastUtils;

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

@ContentView(R.layout.activity_imgbrow)
public class ImgBrowAcitivity extends BaseActivity {
    /**
     * Intent extra key for the service type; the list request sends it only when it is non-null,
     * while deleteHz always sends it.
     */
    public static final String SERVICE_TYPE_ID = "serviceTypeId";
    public static final int REQUEST_REFRESH = 121;
    @ViewInject(R.id.flipper_icons)
    private ViewPagerFixed pager;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;

    /**
     * The loading, no-network and no-data overlays are switched only by loading(), noNetwork(),
     * success() and nodata(), and each of these leaves at most one of them visible.
     */
    @ViewInject(R.id.include_loading)
    private View viewLoading;
    @ViewInject(R.id.include_nonetwork)
    private View viewNonetwork;
    @ViewInject(R.id.include_nodata)
    private View viewNodata;


    /**
     * Intent extra key for the consultation record id; RefreshBroadcast also compares its
     * "update.id" extra against this value.
     */
    public static final String CON_REC_ID = "CON_REC_ID";
    /**
     * Intent extra key for the file id of the picture to open first; it is read as an int and
     * later compared as a decimal string against each item's fileId.
     */
    public static final String PICTURE_INDEX_ID = "pictureIndexId";
    /**
     * Holds one PhotoView per picture, index-aligned with picListItems, so any removal must hit
     * both lists at the same position.
     */
    private ArrayList<View> listViews = new ArrayList<View>();
    private PicListBean picListBean;
    private MyPageAdapter adapter;
    /**
     * File id to reselect after a load: it comes from the intent at first, then from the visible
     * picture before each refresh.
     */
    private int currentId;
    private ArrayList<PicListItem> picListItems;
    ImageOptions imageOptions;
    @ViewInject(R.id.btn_titlebar_right)
    private Button btn_right;
    @ViewInject(R.id.imgbtn_titlebar_refresh)
    private Button btn_refresh;
    private String conRecId;
    private String serviceTypeId;
    @ViewInject(R.id.loading)
    private RoundProgressBar loading;
    /**
     * Maps page position to download percent (0 to 100), written by the load callbacks and read in
     * onPageSelected; it is cleared before every reload because positions can shift.
     */
    Map<Integer, Integer> progressMap = new HashMap<Integer, Integer>();
    /**
     * Position of the visible page; the load callbacks compare their own position to it before
     * touching the progress ring.
     */
    private int currentIndex = 0;
    /**
     * Given to every PhotoView; only PhotoView.MSG_CLICK is handled, and it is just logged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case PhotoView.MSG_CLICK://点击图片
                    LogUtil.i("click");
                    break;
            }
        }
    };

    /**
     * Set when request() starts and cleared by noNetwork(), success() or nodata(), so a second
     * call while one is pending is ignored.
     */
    public boolean isRequest = false;
    /**
     * Set after any successful deletion; both back paths then return RESULT_OK.
     */
    private boolean isDelete = false;
    private RefreshBroadcast refreshBroadcast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btn_right.setText("删除");
        btn_refresh.setVisibility(View.VISIBLE);
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers the file id of the visible picture so the reload reopens it; with an
                // empty list the previous currentId is kept.
                if (picListBean != null && picListBean.list_pic != null && !picListBean.list_pic.isEmpty()) {
                    currentId = MathUtil.stringToInt(picListBean.list_pic.get(currentIndex).pic_id);
                }
                // Old progress entries are dropped since the same positions may hold other
                // pictures after the reload.
                progressMap.clear();
                request();
            }
        });
        conRecId = getIntent().getStringExtra(CON_REC_ID);
        picListBean = new PicListBean();
        currentId = getIntent().getIntExtra(PICTURE_INDEX_ID, 0);
        serviceTypeId = getIntent().getStringExtra(SERVICE_TYPE_ID);

        // Images fit the view centred and fall back to a default drawable on failure; each image
        // request takes its SSL socket factory and hostname verifier from RallefenParamsBuilder,
        // and if that throws the error is logged and the request goes on with its params
        // unchanged.
        imageOptions = new ImageOptions.Builder().setSize(0, 0)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.imgbg_default_pic)
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams params, ImageOptions options) {
                        RallefenParamsBuilder rallefenParamsBuilder = new RallefenParamsBuilder(ImgBrowAcitivity.this);
                        try {
                            params.setSslSocketFactory(rallefenParamsBuilder.getSSLSocketFactory()); // 设置ssl
                            params.setHostnameVerifier(rallefenParamsBuilder.getHostnameVerifier());
                        } catch (Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                        return params;
                    }
                }).build();
        // Registered here and unregistered in onDestroy.
        refreshBroadcast = new RefreshBroadcast();
        //广播
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ReceiveAction.DATA_PIC_REFRESH);
        registerReceiver(refreshBroadcast, filter2);
        request();
    }

    /**
     * Posts SELECT_CONZL with typeId 4, the doctor id, the record id and the optional service
     * type, then rebuilds the pager from the answer.
     */
    public void request() {
        if (isRequest)
            return;
        isRequest = true;

        final RallefenParams params = new RallefenParams(Constant.UrlAction.SELECT_CONZL,
                new RallefenParamsBuilder(ImgBrowAcitivity.this));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        if (serviceTypeId != null)
            params.addStr("serviceTypeId", serviceTypeId);

        RequestUtils.sendPost(ImgBrowAcitivity.this, params, new RequestUtils.RequestListener<ConsulationDatasBean>() {
            @Override
            public void onStart() {
                loading();
            }

            @Override
            public void onNoNetwork() {
                noNetwork();
            }

            @Override
            public void onFailure(String errMsg) {
                //网络异常
                noNetwork();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ConsulationDatasBean returnBase) {
                // Runs before the status check, so overlays are hidden and isRequest cleared even
                // when the server reports failure and only a toast follows.
                success();
                if (returnBase.status) {
                    // An empty response clears the page views and shows the no-data overlay;
                    // picListItems itself is left as it was.
                    if (returnBase.conBeanzl == null || returnBase.conBeanzl.isEmpty()) {
                        listViews.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        nodata();
                    } else {
                        // Old entries are cleared so a reload does not append duplicates;
                        // picListBean.index keeps its previous value unless a match below replaces
                        // it.
                        if (picListBean.list_pic != null)
                            picListBean.list_pic.clear();
                        listViews.clear();

                        ArrayList<ConsulationDatasBean.ConBeanzlBean> conBeanzlBeans = returnBase.conBeanzl;
                        // Walks category, then subcategory, then file; each file becomes one entry
                        // titled "category subcategory date", for example "A B 2" from category A,
                        // subcategory B and date 2.
                        for (int i = 0; i < conBeanzlBeans.size(); i++) {
                            ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean> xlListBean = conBeanzlBeans.get(i).xlList;
                            for (int j = 0; j < xlListBean.size(); j++) {
                                ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean> zlListBeans = xlListBean.get(j).zlList;
                                for (int k = 0; k < zlListBeans.size(); k++) {
                                    ConsulationDatasItem item = new ConsulationDatasItem();
                                    item.title1 = conBeanzlBeans.get(i).materialTypeName;
                                    item.title2 = xlListBean.get(j).materialTypeNamex;
                                    item.time = zlListBeans.get(k).materialDate;
                                    item.fileId = zlListBeans.get(k).fileId;
                                    item.isBr = zlListBeans.get(k).isBr;
                                    item.materialId = zlListBeans.get(k).materialId + "";
                                    picListBean.addItem(item.title1 + " " + item.title2 + " " + item.time,
                                            item.fileId + "", item.isBr, item.materialId + "");
                                    // If currentId is 57 and the third file added has fileId "57",
                                    // index becomes 2; when several files match, the last one
                                    // wins.
                                    if (String.valueOf(currentId).equals(item.fileId)) {
                                        picListBean.index = picListBean.list_pic.size() - 1;
                                    }
                                }
                            }
                        }
                        // Reached when every nested list was empty, so nothing was added.
                        if (picListBean.list_pic == null || picListBean.list_pic.isEmpty()) {
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            nodata();
                            return;
                        }
                        // Clamps an index left over from a larger list, for example index 5 with
                        // only 3 entries becomes 0.
                        if (picListBean.index >= picListBean.list_pic.size()) {
                            picListBean.index = 0;
                        }
                        if (picListBean != null) {
                            // picListItems refers to the bean's own list, so removals in deleteHz
                            // also change picListBean.list_pic.
                            picListItems = picListBean.list_pic;
                            currentIndex = picListBean.index;
                            title.setText(picListItems.get(currentIndex).pic_title);

                            // The delete button shows only when the entry's isDelete is 1;
                            // INVISIBLE keeps its space in the title bar.
                            if (picListBean.list_pic.get(currentIndex).isDelete == 1) {
                                btn_right.setVisibility(View.VISIBLE);
                            } else {
                                btn_right.setVisibility(View.INVISIBLE);
                            }
                            // Builds each download URL and one view per entry in the same order,
                            // keeping the two lists aligned.
                            for (int i = 0; i < picListItems.size(); i++) {
                                picListItems.get(i).url = initUri(picListItems.get(i).pic_id);
                                listViews.add(addTextView(i));
                            }
                            // A fresh adapter is built on every load, and the page listener is
                            // attached before jumping to the start position so it sees that
                            // change.
                            pager.setOnPageChangeListener(pageChangeListener);
                            adapter = new MyPageAdapter();
                            pager.setAdapter(adapter);
                            pager.setCurrentItem(currentIndex);
                        } else {
                            ToastUtils.toast(ImgBrowAcitivity.this, "图片相关参数不能为空");
                            ImgBrowAcitivity.this.finish();
                        }
                    }

                } else {
                    ToastUtils.toast(ImgBrowAcitivity.this, returnBase.errMsg);
                }
            }
        });
    }

    /**
     * 构建请求uri
     */
    private String initUri(String picId) {


        // For fileId "57" this gives DOWNLOAD_FILE?typeId=4&id=<doctor id>&isThumb=0&fileId=57;
        // the values are joined without encoding.
        String url = Constant.UrlAction.DOWNLOAD_FILE
                + "?typeId=" + "4"
                + "&id=" + HmApplication.getUserInfo().getDocId()
                + "&isThumb=" + 0
                + "&fileId=" + picId;
        return url;

    }

    /**
     * Serves the views in listViews directly as pages.
     */
    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listViews.size();
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
         * which deleteHz needs because later pages shift down after a removal.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Binding runs each time a page is created, with a new progress callback for that
         * position, so a recreated page reports its progress again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            x.image().bind((ImageView) listViews.get(position), picListItems.get(position).url, imageOptions,
                    new CustomBitmapLoadCallBack(progressMap, position));
            container.addView(listViews.get(position), 0);
            return listViews.get(position);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Returns a PhotoView wired to mHandler; its own click listener only logs.
     */
    private View addTextView(final int index) {
        ImageView iv = new PhotoView(ImgBrowAcitivity.this, mHandler);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("finishi");
            }
        });
        return iv;
    }

    @Event(R.id.btn_back)
    private void onClickBack(View v) { //返回
        // RESULT_OK is set only after a deletion, so the caller reloads only when something
        // changed.
        if (isDelete) {
            setResult(RESULT_OK);
        }
        finish();
        ComUtils.finishTransition(this);
    }

    /**
     * The hardware back key behaves the same as the title bar back button.
     */
    @Override
    public void onBackPressed() {
        if (isDelete) {
            setResult(RESULT_OK);
        }
        finish();
        ComUtils.finishTransition(ImgBrowAcitivity.this);

    }

    @Event(R.id.btn_titlebar_right)
    private void onClickDelete(View v) { //删除
        // The fast double click check stops repeated taps from opening several confirm dialogs.
        if (!CommonUtils.isFastDoubleClick()) {
            HintDialog2 hintDialog2 = new HintDialog2(ImgBrowAcitivity.this) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    // The entry is chosen by the pager's current item, and both its file id and
                    // material id are sent.
                    if (pager.getCurrentItem() >= 0) {
                        deleteHz(picListItems.get(pager.getCurrentItem()).pic_id, picListItems.get(pager.getCurrentItem()).materialId);
                    }
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            hintDialog2.setMessage("确定删除该图片？");
            hintDialog2.show();

        }
    }

    /**
     * 删除患者资料
     */
    private void deleteHz(String fileId, String materialId) {
        // Posts DELETE_PATIENTMETERIALS for one file; the progress dialog opened in onStart is
        // dismissed on every outcome that reports back.
        RallefenParams params = new RallefenParams(Constant.UrlAction.DELETE_PATIENTMETERIALS, new RallefenParamsBuilder(this));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("materialId", materialId);
        params.addStr("fileId", fileId);
        params.addStr("serviceTypeId", serviceTypeId);
        RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ReturnBase>() {
            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                ToastUtils.toast(ImgBrowAcitivity.this, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String errMsg) {
                dismDialog();
                ToastUtils.toast(ImgBrowAcitivity.this, errMsg);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ReturnBase returnBase) {
                dismDialog();
                if (returnBase.status) {
                    isDelete = true;
                    ToastUtils.toast(ImgBrowAcitivity.this, "删除成功");
                    //从List中删除图片
                    if (adapter.getCount() == 1) {
                        setResult(RESULT_OK);
                        ImgBrowAcitivity.this.finish();
                        ComUtils.finishTransition(ImgBrowAcitivity.this);
                    } else {
                        try {
                            // Both lists lose the same position before the adapter is notified;
                            // the pager then keeps its position, or moves back one when the last
                            // page was removed, and currentIndex, the title and the delete button
                            // follow it.
                            picListItems.remove(pager.getCurrentItem());
                            listViews.remove(pager.getCurrentItem());
                            adapter.notifyDataSetChanged();
                            currentIndex = pager.getCurrentItem();
                            title.setText(picListItems.get(currentIndex).pic_title);
                            if (picListItems.get(currentIndex).isDelete == 1) {
                                btn_right.setVisibility(View.VISIBLE);
                            } else {
                                btn_right.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            // Any exception while updating the lists or title is only logged.
                            LogUtil.e(e.getMessage(), e);
                        }
                    }
                } else {
                    ToastUtils.toast(ImgBrowAcitivity.this, returnBase.errMsg);
                }

            }
        });
    }

    /**
     * Unlike the other overlay helpers this one leaves isRequest set, because the request is still
     * running.
     */
    private void loading() {
        viewLoading.setVisibility(View.VISIBLE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
    }

    /**
     * Also used for onFailure, so any request failure shows the no-network overlay and allows a
     * retry.
     */
    private void noNetwork() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.VISIBLE);
        viewNodata.setVisibility(View.GONE);
        isRequest = false;
    }

    private void success() {

        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
        isRequest = false;
    }

    private void nodata() {

        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.VISIBLE);
        isRequest = false;
    }

    /**
     * 页码变化listener
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // currentIndex is always updated, but title, delete button and progress ring change only
        // when there is more than one picture; with no progressMap entry for the page, the ring is
        // left as it was.
        @Override
        public void onPageSelected(int position) {
            LogUtil.i("onPageSelected");
            currentIndex = position;
            if (picListItems != null && picListItems.size() > 1) {
                title.setText(picListItems.get(position).pic_title);
                if (picListItems.get(position).isDelete == 1) {
                    btn_right.setVisibility(View.VISIBLE);
                } else {
                    btn_right.setVisibility(View.INVISIBLE);
                }

                if (progressMap.get(position) != null) {
                    int progress = progressMap.get(position);
                    // A value below 100 means the image is still loading, so the ring shows that
                    // value; 100 means finished or failed.
                    if (progress < 100) {
                        loading.setVisibility(View.VISIBLE);
                        loading.setProgress(progress);
                    } else
                        loading.setVisibility(View.GONE);
                }

            }
        }

        // Updates the delete button during a swipe from the entry at the scroll position reported
        // by the pager.
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            LogUtil.i("onPageScrolled");
            if (picListItems.get(position).isDelete == 1) {
                btn_right.setVisibility(View.VISIBLE);
            } else {
                btn_right.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            LogUtil.i("onPageScrollStateChanged");
        }
    };

    /**
     * One picture entry; pic_id holds the file id string used for matching, the URL and deletion.
     */
    private static class PicListItem implements Serializable {
        public String pic_title;
        public String pic_id;
        public String url;
        public int isDelete;//1可删除
        public String materialId;
    }

    /**
     * Flat picture list plus the start position; the list is created on the first addItem, so it
     * stays null until some entry is added.
     */
    public static class PicListBean implements Serializable {
        private ArrayList<PicListItem> list_pic;
        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void addItem(String title, String picid, int isDelete, String materialId) {
            if (list_pic == null)
                list_pic = new ArrayList<PicListItem>();
            PicListItem item = new PicListItem();
            item.pic_title = title;
            item.pic_id = picid;
            item.materialId = materialId;
            item.isDelete = isDelete;
            list_pic.add(item);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering if onCreate did not get as far as creating the receiver.
        if (refreshBroadcast != null)
            unregisterReceiver(refreshBroadcast);
    }

    /**
     * 进度回调
     */
    public class CustomBitmapLoadCallBack implements Callback.ProgressCallback<Drawable> {
        /**
         * Each callback is tied to one page position and writes its progress into the shared map;
         * it changes the progress ring only when that position is the visible page.
         */
        private final int index;
        private final Map<Integer, Integer> promap;

        public CustomBitmapLoadCallBack(Map<Integer, Integer> map, int index) {
            this.promap = map;
            this.index = index;
        }

        @Override
        public void onWaiting() {
            if (index == currentIndex)
                loading.setVisibility(View.VISIBLE);
            // Waiting and started both record 0, so selecting this page shows the ring at zero.
            promap.put(index, 0);
            LogUtil.i("onWaiting");
        }

        @Override
        public void onStarted() {
            if (index == currentIndex)
                loading.setVisibility(View.VISIBLE);
            promap.put(index, 0);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // For 30,000 of 120,000 bytes this gives 25.0, stored as 25; the fraction is
            // truncated, not rounded.
            double da = (double) current / total * 100;
            int progress = (int) da;
            promap.put(index, progress);
            if (index == currentIndex) {
                loading.setVisibility(View.VISIBLE);
                loading.setProgress(progress);
            }
            LogUtil.i("onLoading:" + progress + "," + "current:" + current + ",total:" + total);
        }

        @Override
        public void onSuccess(Drawable result) {
            // Success records 100 so a later page selection hides the ring for this page.
            promap.put(index, 100);
            if (index == currentIndex)
                loading.setVisibility(View.GONE);
            LogUtil.i("onSuccess");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // An error also counts as 100, which hides the ring rather than leaving it stuck.
            promap.put(index, 100);
            if (index == currentIndex)
                loading.setVisibility(View.GONE);
            LogUtil.i("onError");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // Finish records 100 again, covering paths where neither onSuccess nor onError
            // recorded completion.
            promap.put(index, 100);
            if (index == currentIndex)
                loading.setVisibility(View.GONE);
            LogUtil.i("onFinished");
        }
    }

    /**
     * Acts only when the broadcast's "update.id" equals this screen's record id, then reloads the
     * same way as the refresh button, keeping the visible picture selected.
     */
    public class RefreshBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("update.id");
            if (id != null && id.equals(conRecId)) {
                LogUtil.i("刷新！");
                if (picListBean != null && picListBean.list_pic != null && !picListBean.list_pic.isEmpty()) {
                    currentId = MathUtil.stringToInt(picListBean.list_pic.get(currentIndex).pic_id);
                }
                progressMap.clear();
                request();
            }
        }
    }
}
