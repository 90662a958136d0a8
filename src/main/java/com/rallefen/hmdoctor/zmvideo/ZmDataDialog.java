/*
 * Shows a full-screen dialog with the consultation pictures for one video call, listed in an
 * expandable list and paged full-size in a ViewPager. The constructor parses the call item, wires
 * the views, registers two broadcast receivers and posts the first request. A successful response
 * fills the list adapter and is flattened into PicListBean, and initBigPicView builds one
 * PhotoView per picture. Images are bound lazily in instantiateItem or onPageSelected, and
 * CustomBitmapLoadCallBack records each page's download percent in progressMap. The refresh button
 * and a matching DATA_PIC_REFRESH broadcast both save the shown file id before requesting again,
 * so the same picture stays selected.
 */
package com.rallefen.hmdoctor.zmvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.rallefen.hmdoctor.R;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.piczoom.PhotoView;
import com.rallefen.hmdoctor.common.piczoom.ViewPagerFixed;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.GsonUtils;
import com.rallefen.hmdoctor.common.utils.ReceiveAction;
import com.rallefen.hmdoctor.common.views.PaintView;
import com.rallefen.hmdoctor.common.views.RoundProgressBar;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.expertvisit.adapter.DataAdapter;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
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
import org.xutils.x;

/**
 * All six toolbar buttons send their clicks to onClick, which branches on the view id.
 */
public class ZmDataDialog extends Dialog implements View.OnClickListener{
    /**
     * File id of the picture that was showing when a refresh started. onSuccess searches the new
     * list for it and moves currentIndex to that position; if it is null or not found,
     * currentIndex keeps its old value.
     */
    private String currentFileId;
    private VideoCallItem callItem;
    private String docId;
    private Context mContext;
    /**
     * Flat list of every picture id from the last successful load, replaced on each success; it
     * stays null until the first one.
     */
    private PicListBean picListBean;
    private ExpandableListView eLv;
    private ImageView ivRefresh;
    private ImageView ivShare;
    private ImageView ivPen;
    private ImageView ivRotate;
    private ImageView ivBack;
    private ImageView ivMenu;
    private PaintView paintView;
    private DataAdapter adapter;
    private LoadingDialog dialog;
    private ViewPagerFixed pager;
    private RoundProgressBar loading;
    private MyPageAdapter pageAdapter;
    /**
     * The same list object as picListBean.listPic, set in initBigPicView; the pager code reads
     * each page's url from it by position.
     */
    private ArrayList<PicListItem> picListItems;
    /**
     * One PhotoView per picture, in the same order as picListItems; MyPageAdapter is given this
     * same list object.
     */
    private ArrayList<View> listViews = new ArrayList<>();
    private LoadBigPicBroadcast loadBigPicBroadcast;
    private RefreshBroadcast refreshBroadcast;
    /**
     * Page position mapped to its last known download percent, from 0 to 100. A missing key means
     * no load has started for that page, and initBigPicView clears the map on every rebuild.
     */
    Map<Integer, Integer> progressMap = new HashMap<>();
    /**
     * Page currently shown. The load callbacks compare their own index with it to decide whether
     * the single shared loading bar belongs to them.
     */
    private int currentIndex = 0;
    private boolean isShare = false;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the dialog. It
     * is passed to every PhotoView, and RefreshBroadcast also posts its re-request through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PhotoView.MSG_CLICK:
                    LogUtil.i("click");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Intent extra key that LoadBigPicBroadcast reads to find the picture to jump to.
     */
    public static final String EXTRA_PICID="extra.picid";
    /**
     * One set of options shared by every image bind on every page.
     */
    ImageOptions imageOptions;
    /**
     * callItem arrives as JSON text and is parsed into a VideoCallItem. Its id and service type
     * are sent with each request, and because init runs here, the first request starts during
     * construction.
     */
    public ZmDataDialog(Context context,String docId,String callItem) {
        super(context);
        mContext=context;
        this.docId=docId;
        this.callItem= GsonUtils.fromJson(callItem,VideoCallItem.class);
        init(context);
    }
    /**
     * True while a request is in flight, so further calls to request() do nothing. onSuccess,
     * onNoNetwork and onFailure each set it back to false.
     */
    public boolean isRequest=false;
    private void init(final Context context) {
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.activity_data);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Both dimensions fill the parent, and the window has a transparent background and no
        // decor padding, so the dialog covers the whole screen.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        win.setAttributes(lp);
        dialog = new LoadingDialog(context, R.style.loadingDialog) {
        };
        dialog.setCanceledOnTouchOutside(false);
        ivMenu = (ImageView) findViewById(R.id.iv_menu_consultdata);
        ivShare = (ImageView) findViewById(R.id.iv_share_consultdata);
        ivPen = (ImageView) findViewById(R.id.iv_pen_consultdata);
        paintView = (PaintView) findViewById(R.id.pv_consultdata);
        ivRotate = (ImageView) findViewById(R.id.iv_rotate_consultdata);
        loading = (RoundProgressBar) findViewById(R.id.loading);
        pager = (ViewPagerFixed) findViewById(R.id.flipper_icons);
        eLv = ((ExpandableListView) findViewById(R.id.elv_consultdata));
        ivRefresh = ((ImageView) findViewById(R.id.iv_refresh_consultdata));
        ivBack = ((ImageView) findViewById(R.id.iv_back_consultdata));

        ivRefresh.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivPen.setOnClickListener(this);
        ivRotate.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMenu.setOnClickListener(this);

        // The share button starts hidden, although its click branch remains wired.
        ivShare.setVisibility(View.GONE);
        imageOptions=new ImageOptions.Builder().setSize(0,0).
                setImageScaleType(ImageView.ScaleType.FIT_CENTER).
                setFailureDrawableId(R.mipmap.imgbg_default_pic).
                setParamsBuilder(new ImageOptions.ParamsBuilder(){
                    @Override
                    public RequestParams buildParams(RequestParams params,
                                                     ImageOptions options) {
                        RallefenParamsBuilder paramsBuilder = new RallefenParamsBuilder(
                                context);
                        try {
                            // Every image request gets its SSL socket factory and hostname
                            // verifier from RallefenParamsBuilder. If either call throws, the error
                            // is logged and the request goes ahead with the params as they were.
                            params.setSslSocketFactory(paramsBuilder
                                    .getSSLSocketFactory());
                            params.setHostnameVerifier(paramsBuilder
                                    .getHostnameVerifier());
                        } catch (Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                        return params;
                    }
                }).build();
        // Both receivers are registered on the context passed in, not on the dialog, and onStop
        // unregisters them from that same object through mContext.
        loadBigPicBroadcast=new LoadBigPicBroadcast();
        context.registerReceiver(loadBigPicBroadcast,new IntentFilter(ReceiveAction.LOADBIGPIC_CONSULTDATA));

        refreshBroadcast=new RefreshBroadcast();
        IntentFilter filter=new IntentFilter();
        filter.addAction(ReceiveAction.DATA_PIC_REFRESH);
        context.registerReceiver(refreshBroadcast,filter);
        // DataAdapter takes an Activity, so this cast throws ClassCastException if the dialog is
        // built with any other Context.
        adapter = new DataAdapter((Activity)context);
        // Removing the group indicator hides the expand arrows; onSuccess expands every group
        // anyway.
        eLv.setGroupIndicator(null);
        eLv.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);
        request();
    }

    /**
     * 图片旋转
     *
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Rotates by angle degrees through a Matrix with filtering. createBitmap sizes the result
        // to the rotated bounds, so a 400x300 bitmap turned 90 degrees comes back as 300x400. Any
        // exception, including one caused by a null bitmap, is swallowed and null is returned, so
        // callers must check the result.
        Bitmap returnBm = null;
        try {
            // 旋转图片 动作
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // 创建新的图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (returnBm != bitmap && bitmap != null) {
                bitmap.isRecycled();
            }
        } catch (Exception e) {
        }
        return returnBm;
    }
    /**
     * When a page is selected, currentIndex moves to it. If that page already has a progress
     * entry, its image is bound again and the loading bar is restored from the stored percent: a
     * stored 40 shows the bar at 40, and a stored 100 hides it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            LogUtil.i("onPageSelected");
            currentIndex = position;
            // A list with one picture skips this block, and so does a page with no progress entry,
            // whose load is left to instantiateItem.
            if(picListItems!=null&&picListItems.size()>1&&position<picListItems.size()){
                if (progressMap.get(position) != null) {
                    int progress = progressMap.get(position);
                    x.image().bind((ImageView) listViews.get(position), picListItems.get(position).url, imageOptions, new CustomBitmapLoadCallBack(progressMap, position));
                    if (progress < 100) {
                        loading.setVisibility(View.VISIBLE);
                        loading.setProgress(progress);
                    } else {
                        loading.setVisibility(View.GONE);
                    }
                }
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismissing the dialog leads to onStop, which unregisters both receivers.
            case R.id.iv_back_consultdata:
                dismiss();
                break;
            // The menu and pen buttons each toggle one view's visibility and swap their own icon
            // to show the new state.
            case R.id.iv_menu_consultdata:
                if(eLv.getVisibility()==View.VISIBLE){
                    eLv.setVisibility(View.GONE);
                    ivMenu.setImageResource(R.mipmap.icon_consultdata_menu_up);
                }else{
                    eLv.setVisibility(View.VISIBLE);
                    ivMenu.setImageResource(R.mipmap.icon_consultdata_menu_down);
                }
                break;
            case R.id.iv_pen_consultdata:
                if(paintView.getVisibility()==View.VISIBLE){
                    paintView.setVisibility(View.GONE);
                    ivPen.setImageResource(R.mipmap.icon_consultdata_pen_up);
                }else{
                    paintView.setVisibility(View.VISIBLE);
                    ivPen.setImageResource(R.mipmap.icon_consultdata_pen_down);
                }
                break;
            // Saves the file id of the picture being shown so that the reload can return to it. If
            // a request is already in flight, request() ignores this click, and the id waits for
            // that request's result.
            case R.id.iv_refresh_consultdata:
                if(picListBean!=null){
                    if(!picListBean.listPic.isEmpty()){
                        currentFileId=picListBean.listPic.get(currentIndex).pic_id;
                    }
                }
                request();
                break;
            case R.id.iv_rotate_consultdata:
                // An empty list means nothing has loaded yet, so there is nothing to rotate.
                if(!listViews.isEmpty()){
                    ImageView view=((ImageView) listViews.get(currentIndex));
                    // The drawing cache holds the view as it is currently drawn, so the rotation
                    // works on the on-screen rendering rather than on the downloaded file.
                    view.setDrawingCacheEnabled(true);
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        // Each click adds one quarter turn to the stored count. The cached
                        // bitmap already shows earlier turns, so each click rotates it by 90 degrees.
                        int rotate = (Integer) view.getTag();
                        rotate++;
                        view.setTag(rotate);
                        Bitmap b = rotaingImageView(90,
                                bitmap);
                        if (b != null) {
                            view.setImageBitmap(b);
                        }
                    }
                }
                break;
            // Toggles isShare, then broadcasts "vulture.screen.CAPTURE" with the new state in the
            // "start" extra.
            case R.id.iv_share_consultdata:
                if(isShare){
                    this.isShare=false;
                    ivShare.setImageResource(R.mipmap.icon_consultdata_share_up);
                }else{
                    this.isShare=true;
                    ivShare.setImageResource(R.mipmap.icon_consultdata_share_down);
                }
                Intent intent = new Intent("vulture.screen.CAPTURE");
                intent.putExtra("start",isShare);
                mContext.sendBroadcast(intent);
                break;
        }
    }
    /**
     * Rebuilds the pager from picListBean. Every item gets its download url and a fresh PhotoView,
     * and the progress map is cleared so every page downloads again. The first call creates the
     * adapter; later calls hand over the list and notify, which recreates every page because
     * getItemPosition returns POSITION_NONE. Finally the pager jumps to the saved index.
     */
    private void initBigPicView(){
        if(picListBean!=null){
            currentIndex=picListBean.getIndex();
            picListItems=picListBean.listPic;
            listViews.clear();
            progressMap.clear();
            for (int i = 0; i < picListItems.size(); i++) {
                picListItems.get(i).url=initUri(picListItems.get(i).pic_id);
                listViews.add(addTextView());
            }
            if(pageAdapter==null){
                pageAdapter=new MyPageAdapter(listViews);
                pager.setAdapter(pageAdapter);
            }else{
                pageAdapter.setListViews(listViews);
                pageAdapter.notifyDataSetChanged();
            }
            pager.setCurrentItem(currentIndex);
        }
    }
    /**
     * Joins the parameters without encoding: with docId "12" and picid "34" the result is
     * DOWNLOAD_FILE + "?typeId=4&id=12&isThumb=0&fileId=34".
     */
    private String initUri(String picid){
        String url = Constant.UrlAction.DOWNLOAD_FILE+"?typeId=4&id="+docId
                +"&isThumb=0&fileId="+picid;
        return url;
    }
    /**
     * Builds the page view for one picture. Tag 0 starts the quarter-turn counter read by the
     * rotate button, and the click listener only logs.
     */
    private View addTextView() {
        PhotoView iv = new PhotoView(mContext,mHandler);
        iv.setTag(0);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("finishi");
            }
        });
        return iv;
    }
    /**
     * Posts typeId 4, docId, the call item's id as conRecId and its service type as serviceTypeId.
     * The loading dialog is shown on start and dismissed in every outcome except onLoading.
     */
    private void request() {
        if(!isRequest){
            isRequest=true;
            RallefenParams params = new RallefenParams(Constant.UrlAction.SELECT_CONZL, new RallefenParamsBuilder(
                    mContext));
            params.addStr("typeId", "4");
            params.addStr("docId", this.docId);
            params.addStr("conRecId", this.callItem.getId());
            params.addStr("serviceTypeId",this.callItem.getServiceType());

            RequestUtils.sendPost(mContext, params,
                    new RequestUtils.RequestListener<ConsulationDatasBean>() {
                        @Override
                        public void onStart() {
                            if (dialog != null) {
                                dialog.show();
                            }
                        }

                        @Override
                        public void onNoNetwork() {
                            isRequest=false;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ToastUtils.toast(mContext,R.string.common_onnonetwork);
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isDownloading) {
                        }

                        @Override
                        public void onSuccess(ConsulationDatasBean result) {
                            isRequest=false;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // A false status only shows errMsg, so the previous list and pages
                            // stay on screen.
                            if (result.status) {
                                if (result.conBeanzl != null&&!result.conBeanzl.isEmpty()) {
                                    adapter.setmList(result.conBeanzl);
                                    adapter.notifyDataSetChanged();
                                    // Each group is expanded so all its entries are visible
                                    // without tapping.
                                    for (int i = 0; i < result.conBeanzl.size(); i++) {
                                        eLv.expandGroup(i);
                                    }
                                    // A new list is built on every successful load. listPic starts
                                    // empty and is filled by addItem.
                                    picListBean=new PicListBean();
                                    //括展的是照片ID
                                    for(int i=0;i<result.conBeanzl.size();i++){
                                        // The three nested levels are flattened in order, group
                                        // then xlList then zlList. For example, groups holding 2
                                        // and 1 files give picture positions 0, 1 and 2.
                                        ConsulationDatasBean.ConBeanzlBean conBeanzlBean = result.conBeanzl.get(i);
                                        for(int j=0;j<conBeanzlBean.xlList.size();j++){
                                            ConsulationDatasBean.ConBeanzlBean.XlListBean xlListBean = conBeanzlBean.xlList.get(j);
                                            for(int z=0;z<xlListBean.zlList.size();z++){
                                                ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean zlListBean = xlListBean.zlList.get(z);
                                                picListBean.addItem(String.valueOf(zlListBean.fileId));
                                                // fileId goes through String.valueOf so it can be
                                                // compared with the string kept in currentFileId. If
                                                // the id appears more than once, the last match
                                                // wins.
                                                if(String.valueOf(zlListBean.fileId).equals(currentFileId)){
                                                    currentIndex=picListBean.listPic.size() - 1;
                                                }
                                            }
                                        }
                                    }
                                    // initBigPicView reads this index back to choose the starting
                                    // page.
                                    picListBean.setIndex(currentIndex);
                                    //初始化图片ViewPage
                                    initBigPicView();
                                } else {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // On an empty result, the shared listViews is cleared and the
                                    // adapter notified, which removes every page.
                                    if(pageAdapter!=null){
                                        listViews.clear();
                                        pageAdapter.setListViews(listViews);
                                        pageAdapter.notifyDataSetChanged();
                                    }
                                    ToastUtils.toast(mContext, "暂无数据");
                                }
                            } else {
                                ToastUtils.toast(mContext, result.errMsg);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Failure clears the guard and the loading dialog just as a missing
                            // network does, then shows the generic failure text.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            isRequest=false;
                            ToastUtils.toast(mContext, R.string.common_onfailure);
                        }
                    });
        }
    }
    /**
     * pic_id comes from the server's fileId; url stays null until initBigPicView fills it.
     */
    private static class PicListItem implements Serializable {
        public String pic_id;
        public String url;
    }
    /**
     * Ordered picture ids plus the index of the page to show. addItem recreates the list if it is
     * null, then appends.
     */
    public static class PicListBean {
        private ArrayList<PicListItem> listPic = new ArrayList<>();
        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
        public void addItem(String picid){
            if(listPic==null){
                listPic=new ArrayList<>();
            }
            PicListItem item=new PicListItem();
            item.pic_id=picid;
            listPic.add(item);
        }
    }
    /**
     * Pages are the PhotoViews in listViews. Returning POSITION_NONE makes notifyDataSetChanged
     * destroy and rebuild every live page, which is needed because each load replaces the views.
     */
    class MyPageAdapter extends PagerAdapter {
        private ArrayList<View> listViews;
        public MyPageAdapter(ArrayList<View> listViews){
            this.listViews=listViews;
        }
        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.i("destroyItem");
            container.removeView((View) object);
        }

        /**
         * Starts the image load when the page has no progress entry or its stored percent is below
         * 100. Pages already at 100 are added without binding again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LogUtil.i("instantiateItem");
            if (progressMap.get(position) != null) {
                if (progressMap.get(position) < 100) {
                    LogUtil.i(picListItems.get(position).url);
                    x.image().bind((ImageView) listViews.get(position), picListItems.get(position).url, imageOptions, new CustomBitmapLoadCallBack(progressMap, position));
                }
            }else{
                LogUtil.i(picListItems.get(position).url);
                x.image().bind((ImageView) listViews.get(position), picListItems.get(position).url, imageOptions, new CustomBitmapLoadCallBack(progressMap, position));
            }
            container.addView(listViews.get(position), 0);
            return listViews.get(position);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    /**
     * One callback is created per bind. It writes its page's progress into the shared map and
     * changes the loading bar only while its page is the current one. Errors also record 100, so
     * instantiateItem does not bind a failed page again, though onPageSelected still does.
     */
    public class CustomBitmapLoadCallBack implements Callback.ProgressCallback<Drawable>{

        private final Map<Integer, Integer> promap;
        private final int index;
        public CustomBitmapLoadCallBack(Map<Integer, Integer> map,int index){
            promap=map;
            this.index=index;
        }
        @Override
        public void onWaiting() {
            LogUtil.i("onWaiting"+index+","+currentIndex);
            if(index==currentIndex){
                loading.setVisibility(View.VISIBLE);
            }
            promap.put(index, 0);
        }

        @Override
        public void onStarted() {
            if(index==currentIndex){
                loading.setVisibility(View.VISIBLE);
            }
            promap.put(index, 0);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // The fraction is truncated, so 30,000 of 120,000 bytes gives 25. A total of 0 makes
            // the double division NaN or infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            int progress = (int) (((double) current / total) * 100);
            LogUtil.i("onLoading:" + index + "," + currentIndex + "===" + progress+",current:"+current+",total:"+total);
            promap.put(index, progress);
            if(index ==currentIndex){
                loading.setVisibility(View.VISIBLE);
                loading.setProgress(progress);
            }
        }

        @Override
        public void onSuccess(Drawable result) {
            promap.put(index, 100);
            if(index ==currentIndex){
                loading.setVisibility(View.GONE);
            }
            LogUtil.i("onSuccess");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            promap.put(index, 100);
            if(index ==currentIndex){
                loading.setVisibility(View.GONE);
            }
            LogUtil.i("onError");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // Records completion and hides the bar for the current page, the same as onSuccess and
            // onError.
            promap.put(index, 100);
            LogUtil.i("onFinished");
            if(index ==currentIndex){
                loading.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Moves the pager to the first picture whose id equals the extra; if none matches, the page
     * does not change.
     */
    private class LoadBigPicBroadcast extends BroadcastReceiver{

        public void onReceive(Context context, Intent intent) {
            String picId=intent.getStringExtra(EXTRA_PICID);
            for(int i=0;i<picListBean.listPic.size();i++){
                PicListItem item=picListBean.listPic.get(i);
                if(item.pic_id.equals(picId)){
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses mContext, the same object the receivers were registered on in init.
        if(loadBigPicBroadcast!=null) mContext.unregisterReceiver(loadBigPicBroadcast);
        if(refreshBroadcast!=null) mContext.unregisterReceiver(refreshBroadcast);
    }

    /**
     * Reloads only when the broadcast's "update.id" equals this call's id. Like the refresh
     * button, it saves the shown file id first, and it posts to mHandler so request() runs on the
     * handler's thread.
     */
    public class RefreshBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String id=intent.getStringExtra("update.id");
            if(id!=null&&id.equals(callItem.getId())){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("刷新！");
                        if(picListBean!=null){
                            if(!picListBean.listPic.isEmpty()){
                                currentFileId=picListBean.listPic.get(currentIndex).pic_id;
                            }
                        }
                        request();
                    }
                });
            }
        }
    }
}
