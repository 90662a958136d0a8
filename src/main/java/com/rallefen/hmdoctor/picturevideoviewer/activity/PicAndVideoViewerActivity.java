/*
 * Shows a swipeable pager of pictures and videos described by the PicOrVideoBean in the intent
 * extra "pic.video.bean", filling it from one of three sources: a consultation-materials request
 * (request), paged chat media keyed by mscUniqueId (loadChatMedia), or the list exactly as passed
 * in. The activity and PicOrVideoPagerAdapter hold the same bean, so each change to its list is
 * followed by notifyDataSetChanged and setCurrentItem, with currentIndex tracking the page to
 * show. An UpdateReceiver re-runs request when materials for the same conRecId change. Downloads
 * save under app storage and then ask the media scanner to index the file, and items passed to
 * addPicOrVideoItem are returned to the caller on back press.
 */
package com.rallefen.hmdoctor.picturevideoviewer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.StorageUtils;
import com.rallefen.hmdoctor.common.views.ViewPagerFixed;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.picturevideoviewer.adapter.PicOrVideoPagerAdapter;
import com.rallefen.hmdoctor.picturevideoviewer.bean.ChatMediaBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoItemBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.FileUtil;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 图片viewpager查看
 */
@ContentView(R.layout.activity_pic_and_video)
public class PicAndVideoViewerActivity extends PermissionBaseActivity {
    /**
     * Shared by reference with pagerAdapter, so its list is the pager's data; most methods edit
     * this list in place.
     */
    private PicOrVideoBean picOrVideoBean;
    /**
     * Read from the "selectAll" extra; chooses which endpoint and parameter names request() uses.
     */
    private boolean selectAll;
    /**
     * fileId of the item to reselect after request() rebuilds the list; UpdateReceiver refreshes
     * it from the shown page before reloading.
     */
    private String currentFileId;
    /**
     * Index of the page being shown; onPageSelected compares each new position with it to tell
     * forward swipes from backward ones.
     */
    private int currentIndex = 0;

    @ViewInject(R.id.pic_video_vp)
    private ViewPagerFixed viewPager;
    private UpdateReceiver updateReceiver;
    private PicOrVideoPagerAdapter pagerAdapter;
    /**
     * Static, so it is shared by every instance of this activity; confirmDownload refuses while it
     * is true, and every download callback except onLoading updates it.
     */
    private static boolean downloading;
    /**
     * Set while request() is in flight and cleared in its finished() callback, so a second call
     * meanwhile returns at once.
     */
    public boolean requesting = false;
    /**
     * Result list handed back in onBackPressed; it wraps picOrVideoItems, which addPicOrVideoItem
     * appends to.
     */
    public PicOrVideoBean picOrVideoListBean = new PicOrVideoBean();
    public List<PicOrVideoItemBean> picOrVideoItems = new ArrayList<PicOrVideoItemBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Links the wrapper to the item list before anything can append to it.
        picOrVideoListBean.setPicOrVideoList(picOrVideoItems);
        picOrVideoBean = (PicOrVideoBean) getIntent().getSerializableExtra("pic.video.bean");
        currentFileId = picOrVideoBean.getCurrentFileId();
        // A missing list is replaced by an empty one, so getCount and the loops below see size 0
        // rather than null.
        if (picOrVideoBean.getPicOrVideoList() == null) {
            ArrayList<PicOrVideoItemBean> pathss = new ArrayList<PicOrVideoItemBean>();
            picOrVideoBean.setPicOrVideoList(pathss);
        }

        selectAll = getIntent().getBooleanExtra("selectAll", false);//是否加载出所有资料
        // The adapter gets the same bean object, so later edits to its list reach the pager after
        // notifyDataSetChanged.
        pagerAdapter = new PicOrVideoPagerAdapter(getSupportFragmentManager(), picOrVideoBean);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //加载聊天
                if (!TextUtils.isEmpty(picOrVideoBean.getMscUniqueId())) {
                    // Forward move: landing on the last page loads newer items after it (queryType
                    // 1). For example, with 20 items, selecting position 19 appends the next page.
                    if (position > currentIndex) {
                        currentIndex = position;
                        if (position == picOrVideoBean.getPicOrVideoList().size() - 1) {
                            loadChatMedia(1, picOrVideoBean.getPicOrVideoList().get(currentIndex).getMscUniqueId());
                        }
                    } else {
                        currentIndex = position;
                        if (position == 0) {
                            loadChatMedia(-1, picOrVideoBean.getPicOrVideoList().get(currentIndex).getMscUniqueId());
                        }
                    }
                }
                LogUtil.i("onPageSelected:" + currentIndex);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Network without mscUniqueId loads consultation materials; network with one loads chat
        // media; otherwise the passed list is used and only the start page is chosen.
        if (picOrVideoBean != null && picOrVideoBean.isNetWork()) {
            if (TextUtils.isEmpty(picOrVideoBean.getMscUniqueId())) {
                // The receiver is registered only in this branch, which is why onDestroy checks it
                // for null.
                updateReceiver = new UpdateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(BroadcastActions.picRefreshAction);
                registerReceiver(updateReceiver, filter);
                // request() runs only after the permission callback reports it granted.
                requestPermission(new PermissionCallback() {
                    @Override
                    public void granted() {
                        request();
                    }
                }, 1003);
            } else {
                // queryType 0 is the first load around the bean's own mscUniqueId.
                loadChatMedia(0, picOrVideoBean.getMscUniqueId());
            }
        } else if (picOrVideoBean != null && !picOrVideoBean.isNetLocal()) {
            // The loop does not break, so if a fileId repeats, the last match becomes the start
            // page.
            for (int i = 0; i < picOrVideoBean.getPicOrVideoList().size(); i++) {
                if (currentFileId.equals(picOrVideoBean.getPicOrVideoList().get(i).fileId)) {
                    currentIndex = i;
                    viewPager.setCurrentItem(currentIndex, false);
                }
            }
        } else if (picOrVideoBean != null) {
            // Locally held lists start at the bean's selectIndex instead of a fileId match.
            currentIndex = picOrVideoBean.getSelectIndex();
            viewPager.setCurrentItem(currentIndex, false);
        }

    }

    public void request() {
        if (requesting) {
            return;
        }
        requesting = true;
        RallefenParams params;
        // selectAll sends id and registId to the all-records endpoint; otherwise docId, conRecId
        // and serviceTypeId go to the consultation endpoint.
        if (selectAll) {
            params = new RallefenParams(ApiUrls.Endpoints.selectRecoGuidAllMRsUrl, new RallefenParamsBuilder(PicAndVideoViewerActivity.this));
            params.addStr("id", HmApplication.getUserInfo().getDocId());
            params.addStr("registId", picOrVideoBean.getConRecId());
        } else {
            params = new RallefenParams(ApiUrls.Endpoints.selectConZlUrl, new RallefenParamsBuilder(PicAndVideoViewerActivity.this));
            params.addStr("docId", HmApplication.getUserInfo().getDocId());
            params.addStr("conRecId", picOrVideoBean.getConRecId());
            params.addStr("serviceTypeId", picOrVideoBean.getServiceTypeId());
        }
        RequestUtils.sendPost(PicAndVideoViewerActivity.this, params, new MRequestListener<ConsulationDatasBean>(PicAndVideoViewerActivity.this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ConsulationDatasBean bean) {
                if (bean.status) {
                    // An empty or missing result clears the list and refreshes, leaving the pager
                    // with no pages.
                    if (bean.conBeanzl == null || bean.conBeanzl.isEmpty()) {
                        picOrVideoBean.getPicOrVideoList().clear();
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (picOrVideoBean.getPicOrVideoList() != null) {//刷新时移除原本数据
                            picOrVideoBean.getPicOrVideoList().clear();
                        }
                        // Flattens three levels (category, subcategory, file) in server order;
                        // each item copies its titles from its two parent levels.
                        ArrayList<ConsulationDatasBean.ConBeanzlBean> conBeanlxlzl = bean.conBeanzl;
                        for (int i = 0; i < conBeanlxlzl.size(); i++) {//一：结构化
                            ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean> xllist = conBeanlxlzl.get(i).xlList;
                            for (int j = 0; j < xllist.size(); j++) {//二：资料分类
                                ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean> zllist = xllist.get(j).zlList;
                                for (int k = 0; k <zllist.size() ; k++) {//三：资料
                                    PicOrVideoItemBean item=new PicOrVideoItemBean();
                                    item.title1=conBeanlxlzl.get(i).materialTypeName;
                                    item.title2=xllist.get(j).materialTypeNamex;
                                    item.time=zllist.get(k).materialDate;
                                    item.fileId=zllist.get(k).fileId;
                                    item.isBr=zllist.get(k).isBr;
                                    item.fileType=zllist.get(k).fileType;
                                    item.fileLength=zllist.get(k).fileLength;
                                    item.materialId=zllist.get(k).materialId+"";
                                    picOrVideoBean.getPicOrVideoList().add(item);
                                    // Records the flattened index of the item matching
                                    // currentFileId. For example, with 3 files in the first
                                    // category and 2 in the second, the second category's first
                                    // file gets index 3.
                                    if (currentFileId.equals(item.fileId)) {
                                        currentIndex = picOrVideoBean.getPicOrVideoList().size()-1;
                                    }
                                }
                            }
                        }

                        // With no match, currentIndex keeps its old value; if that now lies past
                        // the end, the pager falls back to the first page.
                        if (currentIndex >= picOrVideoBean.getPicOrVideoList().size()) {
                            currentIndex = 0;
                        }
                        if (picOrVideoBean != null) {
                            // Hands over the refilled bean, rebuilds every page, then jumps
                            // without animation.
                            pagerAdapter.setPicOrVideoBean(picOrVideoBean);
                            pagerAdapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(currentIndex, false);
                        } else {
                            ToastUtils.toast(PicAndVideoViewerActivity.this, "图片相关参数不能为空");
                            setResult(RESULT_OK);
                            finish();
                            DateUtils2.playForwardTransition(PicAndVideoViewerActivity.this);
                        }
                    }

                } else {
                    ToastUtils.toast(PicAndVideoViewerActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                // Clearing the flag here lets the next request() proceed even when the call
                // failed.
                requesting = false;
                dismissLoading();
            }
        });
    }

    /**
     * 加载聊天的资料
     */
    public void loadChatMedia(int chatType, String mscUniqueId) {
        // chatType becomes queryType: 0 for the first load, 1 to append after mscUniqueId, -1 to
        // prepend before it, 20 items per page.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryHisChatMediaListUrl, new RallefenParamsBuilder(PicAndVideoViewerActivity.this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("limit", "20");
        params.addStr("mscUniqueId", mscUniqueId);
        params.addStr("queryType", String.valueOf(chatType));//queryType：-1根据mscUniqueId往前取资料，1根据mscUniqueId往后取资料
        RequestUtils.sendPost(PicAndVideoViewerActivity.this, params, new MRequestListener<ChatMediaBean>(PicAndVideoViewerActivity.this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ChatMediaBean bean) {
                if (bean.isStatus()) {
                    if (bean.getChatMediaList() == null || bean.getChatMediaList().isEmpty()) {
                        // Only the first load clears the list on an empty page; an empty forward
                        // or backward page leaves the list unchanged.
                        if (chatType == 0) {
                            picOrVideoBean.getPicOrVideoList().clear();
                            if (pagerAdapter != null) {
                                pagerAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ArrayList<ChatMediaBean.ChatMedia> chatMediaList = bean.getChatMediaList();
                        for (int i = 0; i < chatMediaList.size(); i++) {
                            PicOrVideoItemBean item = new PicOrVideoItemBean();
                            item.fileId = chatMediaList.get(i).getFileId();
                            // Chat items get isBr 2; server fileType 2 maps to 1 and anything else
                            // to 4, and the adapter shows fileType 4 as video.
                            item.isBr = 2;
                            if (chatMediaList.get(i).getFileType() == 2) {
                                item.fileType = 1;
                            } else {
                                item.fileType = 4;
                            }
                            item.fileLength = chatMediaList.get(i).getVideoTime();
                            item.setMscUniqueId(chatMediaList.get(i).getMscUniqueId());
                            // Each prepended item goes to index 0, so a page ends up in reverse
                            // server order, and currentIndex is incremented to stay on the same
                            // item. For example, showing index 0 and prepending 20 items leaves
                            // currentIndex at 20.
                            if (chatType == -1) {
                                picOrVideoBean.getPicOrVideoList().add(0, item);
                                currentIndex++;
                            } else {
                                picOrVideoBean.getPicOrVideoList().add(item);
                            }
                            // Sets currentIndex to the list's last index at that moment; on
                            // appends and the first load, that is the item just added with the
                            // requested mscUniqueId.
                            if (mscUniqueId.equals(chatMediaList.get(i).getMscUniqueId())) {
                                currentIndex = picOrVideoBean.getPicOrVideoList().size() - 1;
                            }
                        }
                        if (picOrVideoBean != null) {
                            pagerAdapter.setPicOrVideoBean(picOrVideoBean);
                            pagerAdapter.notifyDataSetChanged();
                            // Jumps to the recomputed index without animation after all pages are
                            // rebuilt.
                            viewPager.setCurrentItem(currentIndex, false);
                        } else {
                            ToastUtils.toast(PicAndVideoViewerActivity.this, "图片相关参数不能为空");
                            setResult(RESULT_OK);
                            finish();
                            DateUtils2.playForwardTransition(PicAndVideoViewerActivity.this);
                        }
                    }

                } else {
                    ToastUtils.toast(PicAndVideoViewerActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 确定是否下载图片或视频
     */
    public void confirmDownload(final PicOrVideoItemBean item) {
        // Only one download runs at a time across instances; further taps just show the
        // in-progress toast.
        if (downloading) {
            ToastUtils.toast(PicAndVideoViewerActivity.this, "下载中...");
            return;
        }
        HintDialog2 dialog = new HintDialog2(PicAndVideoViewerActivity.this) {
            @Override
            public void onOkClicked() {
                dismiss();
                downloadFile(item.getFileType(), String.valueOf(item.getFileId()));
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        // fileType 1 is asked about as a picture; every other type as a video.
        if (item.getFileType() == 1) {
            dialog.setMessage("您确定下载此图片吗？");
        } else {
            dialog.setMessage("您确定下载此视频吗？");
        }
        dialog.show();
    }


    public void downloadFile(int fileType, String fileId) {
        final String savedPath;
        // The target name comes from fileId alone: pictures as fileId.jpg under the image
        // directory, everything else as fileId.mp4 under the video directory.
        if (fileType == 1) {//图片
            savedPath = StorageUtils.getImagePhotosPath(PicAndVideoViewerActivity.this) + "/" + fileId + ".jpg";
        } else {//视频
            savedPath = StorageUtils.getVideoPath(PicAndVideoViewerActivity.this) + "/" + fileId + ".mp4";
        }
        boolean exist = FileUtil.isExist(savedPath);
        // An existing file skips the network: it is rescanned and reported as downloaded.
        if (exist) {
            Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent2.setData(Uri.fromFile(new File(savedPath)));
            sendBroadcast(intent2);
            ToastUtils.toast(PicAndVideoViewerActivity.this, "下载成功");
            return;
        }
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.downloadFileUrl, new RallefenParamsBuilder(PicAndVideoViewerActivity.this));
        params.addStr("id", "" + HmApplication.getUserInfo().getDocId());
        // Asks for the full file rather than a thumbnail.
        params.addStr("isThumb", "0");//0不是缩略图，1是缩略图
        params.addStr("fileId", fileId);
        RequestUtils.downloadFileResume(PicAndVideoViewerActivity.this, params, savedPath, false, new RequestUtils.RequestListener<File>() {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                showUpLoading("下载中...");
                downloading = true;
            }

            @Override
            public void onNoNetwork() {
                dismissUpLoading();
                downloading = false;
                ToastUtils.toast(PicAndVideoViewerActivity.this, R.string.common_onnonetwork);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.i("onLoading total:" + total + ",current:" + current);
                double x = 1.0 * current;
                double y = 1.0 * total;
                // Percentage by truncation: 512 of 2048 bytes gives 25. If total is 0, the double
                // division yields NaN or Infinity, which the cast turns into 0 or
                // Integer.MAX_VALUE.
                int process = (int) (x / y * 100);
                setUpLoadingProgress(process);
            }

            @Override
            public void onSuccess(File result) {
                downloading = false;
                dismissUpLoading();
                // Asks the media scanner to index the saved file so other apps can see it.
                Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent2.setData(Uri.fromFile(new File(savedPath)));
                sendBroadcast(intent2);
                ToastUtils.toast(PicAndVideoViewerActivity.this, "下载成功");
            }

            @Override
            public void onFailure(Throwable ex) {
                LogUtil.i("onFailure:" + ex.getMessage());
                dismissUpLoading();
                downloading = false;
                ToastUtils.toast(PicAndVideoViewerActivity.this, "下载失败");
            }
        });
    }

    /**
     * 刷新翻页数据
     */
    public void refreshPicOrVideo(PicOrVideoBean picOrVideoBean) {
        // Replaces the bean in both the adapter and the activity, then keeps currentIndex if it is
        // still in range or else steps back one. For example, with 5 items showing index 4, after
        // one is removed index 3 is shown; with an empty list neither branch runs.
        pagerAdapter.setPicOrVideoBean(picOrVideoBean);
        this.picOrVideoBean = picOrVideoBean;
        pagerAdapter.notifyDataSetChanged();
        if (currentIndex <= picOrVideoBean.getPicOrVideoList().size() - 1) {
            viewPager.setCurrentItem(currentIndex, false);
        } else if ((currentIndex - 1) >= 0) {
            viewPager.setCurrentItem(currentIndex - 1, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every Jzvd player stops video playback once the activity is paused.
        Jzvd.releaseAllVideos();
    }

    /**
     * 资料更新时重新加载的广播接收器
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only for broadcasts whose "update.id" equals this bean's conRecId.
            String registId = intent.getStringExtra("update.id");
            if (registId != null && registId.equals(picOrVideoBean.getConRecId())) {
                LogUtil.i("刷新！");
                if (picOrVideoBean != null && !picOrVideoBean.getPicOrVideoList().isEmpty()) {
                    // Remembers the shown item's fileId so request() can return to it after
                    // rebuilding the list.
                    currentFileId = picOrVideoBean.getPicOrVideoList().get(currentIndex).fileId;
                }
                request();
            }
        }
    }

    @Override
    public void onBackPressed() { // 这个是重载返回键的事件
        Intent intent = new Intent();
        // Returns the items collected by addPicOrVideoItem under the "result,deletepics" key.
        intent.putExtra("result,deletepics", getPicOrVideoListBean());
        setResult(RESULT_OK, intent);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if onCreate took the branch that registered the receiver.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Appends to the list returned on back press and shows a deletion-success toast.
     */
    public void addPicOrVideoItem(PicOrVideoItemBean picOrVideoItem) {
        picOrVideoItems.add(picOrVideoItem);
        picOrVideoListBean.setPicOrVideoList(picOrVideoItems);
        ToastUtils.toast(this, "删除成功");
    }

    public PicOrVideoBean getPicOrVideoListBean() {
        return picOrVideoListBean;
    }
}
