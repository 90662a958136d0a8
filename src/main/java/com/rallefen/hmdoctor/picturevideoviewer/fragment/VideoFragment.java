/*
 * Plays one video from a shared list bean, chosen by position, and lets the user close, download
 * or delete it. The bean and position come from newInstance fields, or from the arguments when the
 * fields are empty. The view is inflated once and cached. initView runs once both the view exists
 * and the page is visible, and it wires the player to a local path or a server download URL.
 * Deletion either calls the server or records the item with the host activity; afterwards it
 * removes the item and refreshes the host, or finishes with a result if it was the last item. The
 * host activity must be a PicAndVideoViewerActivity for the close and delete paths.
 */
package com.rallefen.hmdoctor.picturevideoviewer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.b.VideoMenuDialog;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoItemBean;
import com.rallefen.hmdoctor.picturevideoviewer.view.JZMediaExo;
import com.rallefen.hmdoctor.picturevideoviewer.view.MyJzvdStd;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 自定义视频插放界面
 */

public class VideoFragment extends PermissionFragment {
    /**
     * Injected by x.view().inject in onCreateView and null before then, which is why the pause
     * paths check for null.
     */
    @ViewInject(R.id.VideoView)
    private MyJzvdStd videoPlayer;
    /**
     * Created only when a poster must be loaded for a server-side item.
     */
    private ImageLodUtil imageLoader;
    /**
     * Either the item's local filePath or a URL built by buildDownloadUrl from its fileId.
     */
    private String videoPath;
    /**
     * Index into bean.getPicOrVideoList(); the delete paths remove the item at this index from
     * that list.
     */
    private int position;
    private PicOrVideoBean bean;
    private View rootView;
    /**
     * Set in onCreateView and cleared in onDestroy; it stops initView from running before
     * videoPlayer has been injected.
     */
    protected boolean viewCreated = false;
    /**
     * Makes the poster load only on the first initView after creation; initView clears it and
     * onDestroy resets it, so later visibility changes set up the player again without reloading
     * the poster.
     */
    protected boolean posterNeeded = true;
    /**
     * Stores position and bean directly for immediate use and also in the arguments, so
     * onCreateView can restore them when the fragment is recreated with empty fields.
     */
    public static VideoFragment newInstance(int position, PicOrVideoBean bean) {
        VideoFragment fragment = new VideoFragment();
        fragment.position = position;
        fragment.bean = bean;
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("bean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null bean means the fields were not set directly, so the values are read back from the
        // arguments written by newInstance.
        if (bean == null && getArguments() != null) {
            position = getArguments().getInt("position");
            bean = (PicOrVideoBean) getArguments().getSerializable("bean");
        }
        // The cached rootView is returned on later onCreateView calls, so inflation and injection
        // happen once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video, null);
            x.view().inject(this, rootView);
        }
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the view is not created yet, initView is skipped here; setUserVisibleHint runs it
        // once the page is visible and the view exists.
        if (!viewCreated) {
            return;
        }
        initView();
    }

    private void initView(){
        // An empty filePath means the video exists only on the server and is addressed by its
        // fileId.
        if(TextUtils.isEmpty(bean.getPicOrVideoList().get(position).filePath)){
            videoPath = buildDownloadUrl(bean.getPicOrVideoList().get(position).fileId);
        }else {
            videoPath = bean.getPicOrVideoList().get(position).filePath;
        }

        // The player is set up again on every initView, that is, each time the page becomes
        // visible, with an empty title, screen mode 0 and JZMediaExo as the playback engine.
        videoPlayer.setUp(videoPath, "", 0, JZMediaExo.class);
        // Server items get a thumbnail fetched by fileId. Local items get a frame decoded
        // synchronously by getVideoFrame, so a decode exception there propagates out of initView.
        if(posterNeeded){
            if(TextUtils.isEmpty(bean.getPicOrVideoList().get(position).filePath)){
                imageLoader = new ImageLodUtil(mContext, "", "");
                String url = bean.getPicOrVideoList().get(position).fileId+"";
                imageLoader.loadSpecialThumb(videoPlayer.posterImageView, url);
            }else {
                videoPlayer.posterImageView.setImageBitmap(getVideoFrame(bean.getPicOrVideoList().get(position).filePath));
            }
        }
        // isBr == 1 allows deletion and isCanDownLoad allows download. With both, only the iv_more
        // menu is shown and it offers both actions. Otherwise each allowed action gets its own
        // button; for example, isBr 1 with download off shows only tv_delete.
        boolean isBr = bean.getPicOrVideoList().get(position).isBr == 1;
        boolean isCanDownLoad = bean.isCanDownLoad();
        if(isBr&&isCanDownLoad){
            videoPlayer.iv_more.setVisibility(View.VISIBLE);
            videoPlayer.tv_download.setVisibility(View.GONE);
            videoPlayer.tv_delete.setVisibility(View.GONE);
        }else {
            videoPlayer.iv_more.setVisibility(View.GONE);
            videoPlayer.tv_download.setVisibility(View.GONE);
            videoPlayer.tv_delete.setVisibility(View.GONE);
            if(isCanDownLoad){
                videoPlayer.tv_download.setVisibility(View.VISIBLE);
            }else{
                videoPlayer.tv_download.setVisibility(View.GONE);
            }
            if(isBr){
                videoPlayer.tv_delete.setVisibility(View.VISIBLE);
            }else{
                videoPlayer.tv_delete.setVisibility(View.GONE);
            }
        }
        // Returns the host's current list bean under "result,deletepics" with RESULT_OK and
        // closes. The same sequence ends the screen when the last item is deleted.
        videoPlayer.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("result,deletepics", (((PicAndVideoViewerActivity) getActivity()).getPicOrVideoListBean()));
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
                DateUtils2.playForwardTransition(getActivity());
            }
        });
        videoPlayer.tv_delete.setOnClickListener(new View.OnClickListener() { //删除视频
            @Override
            public void onClick(View view) {
                HintDialog2 mDialog = new HintDialog2(mActivity) {
                    @Override
                    public void onOkClicked() {
                        dismiss();

                        // Guards against a negative index before the list is read.
                        if (position < 0) return;
                        // When isReturnAllDeleteData is true, even server items are not deleted
                        // remotely. They are handed to the host through deleteLocal so the caller
                        // receives them in the result.
                        if(!bean.isReturnAllDeleteData()){
                            if(TextUtils.isEmpty(bean.getPicOrVideoList().get(position).filePath)){//服务端删除
                                requestDelete(bean.getPicOrVideoList().get(position).fileId + "", bean.getPicOrVideoList().get(position).materialId);
                            }else {//本地删除
                                deleteLocal();
                            }
                        }else{//本地删除
                            deleteLocal();
                        }
                    }

                    @Override
                    public void onCancelClicked() {
                        dismiss();
                    }
                };
                mDialog.setMessage("您确定删除此视频吗?");
                mDialog.show();
            }
        });
        videoPlayer.tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click does nothing unless the host is a PicAndVideoViewerActivity.
                if(mActivity instanceof PicAndVideoViewerActivity){
                    ((PicAndVideoViewerActivity) mActivity).confirmDownload(bean.getPicOrVideoList().get(position));
                }
            }
        });
        videoPlayer.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The menu offers the same download forwarding and the same confirm-then-delete
               // flow as the separate buttons.
               new VideoMenuDialog(mContext, new VideoMenuDialog.VideoMenuListener() {
                   @Override
                   public void onDownload() {
                       if(mActivity instanceof PicAndVideoViewerActivity){
                           ((PicAndVideoViewerActivity) mActivity).confirmDownload(bean.getPicOrVideoList().get(position));
                       }
                   }

                   @Override
                   public void onDelete() {
                       HintDialog2 mDialog = new HintDialog2(mActivity) {
                           @Override
                           public void onOkClicked() {
                               dismiss();

                               if (position < 0) return;
                               if(!bean.isReturnAllDeleteData()){
                                   if(TextUtils.isEmpty(bean.getPicOrVideoList().get(position).filePath)){//服务端删除
                                       requestDelete(bean.getPicOrVideoList().get(position).fileId + "", bean.getPicOrVideoList().get(position).materialId);
                                   }else {//本地删除
                                       deleteLocal();
                                   }
                               }else{//本地删除
                                   deleteLocal();
                               }
                           }

                           @Override
                           public void onCancelClicked() {
                               dismiss();
                           }
                       };
                       mDialog.setMessage("您确定删除此视频吗?");
                       mDialog.show();
                   }
               }).show();
            }
        });
        // Cleared only after the first full setup, so the poster is kept on later calls.
        posterNeeded = false;
    }

    /**
     * When the page is hidden, playback pauses. When it is shown, initView runs only if the view
     * exists; otherwise onActivityCreated handles the first setup.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (videoPlayer != null) {
                videoPlayer.palyPause();
            }
        } else {
            if (!viewCreated) {
                return;
            }
            initView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pauses playback when the host pauses, whatever the page's visibility.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.palyPause();
        }
    }

    /**
     * Resets both flags so the next creation cycle runs initView again and reloads the poster.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        posterNeeded = true;
        if (videoPlayer != null) {
            videoPlayer.palyPause();
        }
    }

    /**
     * 拼接服务器上视频文件的下载地址
     */
    private String buildDownloadUrl(String fileId) {

        // Builds the URL from the ipHttp string resource, the logged-in doctor's id, the fileId,
        // fixed query values and the app version name. For example, fileId "42" gives
        // …/http/doc/downloadFile.action?id=<docId>&fileId=42&isThumb=0&typeId=4&version=14&appVersion=<versionName>.
        final String http = "http://";
        String ipstr = mContext.getResources().getString(R.string.ipHttp);

        StringBuilder urlBulder = new StringBuilder();
        urlBulder.append(http).append(ipstr)
                .append("/http/doc/downloadFile.action?id=")
                .append(HmApplication.getUserInfo().getDocId())
                .append("&fileId=")
                .append(fileId)
                .append("&isThumb=0&typeId=4&version=14&appVersion=")
                .append(DeviceUtils.getVersionName());
        return urlBulder.toString();
    }

    /**
     * getFrameAtTime() with no argument returns a representative frame chosen by the retriever.
     * The finally block releases the retriever even when setDataSource throws; that exception
     * still reaches the caller, while release errors are only logged.
     */
    public Bitmap getVideoFrame(String uri) {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         try {
             retriever.setDataSource(uri);
             Bitmap bitmap = retriever.getFrameAtTime();
             return bitmap;
         } finally {
             try {
                 retriever.release();
             } catch (Exception e) {
                 LogUtil.e(e.getMessage(), e);
             }
         }
    }
    /**
     * Sends docId, materialId, fileId, serviceTypeId and the item's isBr flag to the delete
     * endpoint. The loading dialog opens in onStart and is dismissed in both onSuccessed and
     * finished.
     */
    private void requestDelete(final String fileId, String materialId) {
        RallefenParamsBuilder builder = new RallefenParamsBuilder(mActivity);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteConMaterialUrl, builder);
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("materialId", materialId);
        params.addStr("fileId", fileId);
        params.addStr("serviceTypeId",bean.getServiceTypeId());
        params.addStr("isBr",bean.getPicOrVideoList().get(position).isBr+"");
        RequestUtils.sendPost(mActivity, params, new MRequestListener<ReturnBase>(mActivity) {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                dismissLoadingDialog();
                // On success with more than one item, the current index is removed and the host
                // refreshes from the same bean. If it was the only item, the screen closes with
                // the result instead. Exceptions from the remove or refresh are logged and
                // swallowed.
                if (result.status) {
                    ToastUtils.toast(mActivity, "删除成功");
                    if (bean.getPicOrVideoList().size() != 1) {//不是最后一项就移除并刷新列表；最后一项删除后返回上一级
                        try {
                            bean.getPicOrVideoList().remove(position);
                            ((PicAndVideoViewerActivity) getActivity()).refreshPicOrVideo(bean);

                        } catch (Exception e) {
                            LogUtil.e(e.getMessage(), e);
                        }

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result,deletepics", (((PicAndVideoViewerActivity) getActivity()).getPicOrVideoListBean()));
                        getActivity().setResult(Activity.RESULT_OK,intent);
                        getActivity().finish();
                        DateUtils2.playForwardTransition(getActivity());
                    }
                } else {
                    // On a failed status, the server's errMsg is shown and the list is left
                    // unchanged.
                    ToastUtils.toast(mActivity, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 删除本地
     */
    private void deleteLocal(){
        ((PicAndVideoViewerActivity) getActivity()).addPicOrVideoItem(bean.getPicOrVideoList().get(position));
        // The item was passed to the host's addPicOrVideoItem before this check, while it is still
        // at position. A list of size 1 then closes with the result; a larger list drops the item
        // and refreshes the host.
        if (bean.getPicOrVideoList().size() == 1) {
            Intent intent = new Intent();
            intent.putExtra("result,deletepics", (((PicAndVideoViewerActivity) getActivity()).getPicOrVideoListBean()));
            getActivity().setResult(Activity.RESULT_OK,intent);
            getActivity().finish();
            DateUtils2.playForwardTransition(getActivity());
        }else{
            try {
                bean.getPicOrVideoList().remove(position);
                ((PicAndVideoViewerActivity) getActivity()).refreshPicOrVideo(bean);
            } catch (Exception e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
    }
}
