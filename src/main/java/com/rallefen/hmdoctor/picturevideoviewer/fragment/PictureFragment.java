/*
 * Shows one picture of the viewer inside a zoomable PhotoView, with a counter, titles, a date and
 * a loading ring. newInstance stores the position and the PicOrVideoBean, and onCreateView binds
 * the item's text and starts the image load. The close button finishes the host activity; the long
 * press and the more button open the PictureMenuDialog built by showDialog. On delete, server
 * items go through deletePicture and local items go to the host activity; after a success either
 * the activity finishes with a result when the last item goes, or the entry is removed and the
 * activity refreshes. The host must be a PicAndVideoViewerActivity, since several handlers cast
 * getActivity() to it.
 */
package com.rallefen.hmdoctor.picturevideoviewer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.photoview.PhotoView;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.RoundProgressBar;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.b.PictureMenuDialog;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PictureFragment extends PermissionFragment {

    /**
     * Cached across onCreateView calls so the inflated views and their injected fields are reused
     * rather than rebuilt.
     */
    private View rootView;

    @ViewInject(R.id.iv_pic)
    private PhotoView photoView;

    @ViewInject(R.id.rl_top)
    private RelativeLayout topBar;

    @ViewInject(R.id.rl_bottom)
    private RelativeLayout bottomBar;

    @ViewInject(R.id.iv_more)
    private ImageView moreButton;

    @ViewInject(R.id.tv_num)
    private TextView numView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.tv_name)
    private TextView nameView;

    @ViewInject(R.id.tv_date)
    private TextView dateView;

    @ViewInject(R.id.iv_close)
    private ImageView closeButton;

    @ViewInject(R.id.loadingp)
    private RoundProgressBar progressBar;

    /**
     * Index of this fragment's item in picOrVideoBean's list; every lookup and the removal on
     * delete use it.
     */
    private int position;
    private PicOrVideoBean picOrVideoBean;
    private ImageOptions imageOptions;

    /**
     * Sets position and picOrVideoBean and keeps them in the arguments so that a recreated
     * fragment can read them back in onCreateView, which dereferences the bean.
     */
    public static PictureFragment newInstance(int position, PicOrVideoBean picOrVideoBean) {
        PictureFragment fragment = new PictureFragment();
        fragment.position = position;
        fragment.picOrVideoBean = picOrVideoBean;
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("picOrVideoBean", (Serializable) picOrVideoBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields set by newInstance last only as long as this instance; after the system recreates
        // the fragment they are null, so both values come back from the arguments.
        if (picOrVideoBean == null && getArguments() != null) {
            position = getArguments().getInt("position");
            picOrVideoBean = (PicOrVideoBean) getArguments().getSerializable("picOrVideoBean");
        }
        // Inflating and injecting only once keeps the @ViewInject fields bound to the same views;
        // the listeners below are still set on every call, which replaces the previous ones.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_picture, null);
            x.view().inject(PictureFragment.this, rootView);
        }
        photoView.enable();
        // A tap toggles both bars together but checks only the top bar; for example, if the top
        // bar is GONE, both bars become VISIBLE.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topBar.getVisibility() == View.GONE) {
                    topBar.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    topBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });

        // The counter is one-based: position 0 in a list of 3 reads 1/3.
        numView.setText((position + 1) + "/" + picOrVideoBean.getPicOrVideoList().size());

        titleView.setText(picOrVideoBean.getPicOrVideoList().get(position).title1);
        nameView.setText(picOrVideoBean.getPicOrVideoList().get(position).title2);
        dateView.setText(picOrVideoBean.getPicOrVideoList().get(position).time);

        // Loads with CENTER_INSIDE scaling, the default picture as the failure image and
        // auto-rotation; each request passes through the params builder below.
        imageOptions = new ImageOptions.Builder()
                .setSize(0, 0)
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setFailureDrawableId(R.mipmap.imgbg_default_pic)
                .setAutoRotate(true)
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams requestParams, ImageOptions imageOptions) {
                        // Each image request gets the SSL socket factory and hostname verifier
                        // from RallefenParamsBuilder; if getting them throws, the error is logged
                        // and the params go out unchanged, so the load still runs.
                        RallefenParamsBuilder builder = new RallefenParamsBuilder(mActivity);
                        try {
                            requestParams.setSslSocketFactory(builder.getSSLSocketFactory());
                            requestParams.setHostnameVerifier(builder.getHostnameVerifier());
                        } catch (Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                        return requestParams;
                    }
                })
                .build();

        // TextUtils.isEmpty is true for null or an empty string, so an item with no filePath loads
        // from the server URL built from its fileId, while any other item loads its filePath as
        // given.
        String url = TextUtils.isEmpty(picOrVideoBean.getPicOrVideoList().get(position).filePath) ? buildImageUrl(picOrVideoBean.getPicOrVideoList().get(position).fileId + "") : picOrVideoBean.getPicOrVideoList().get(position).filePath;
        // ImageLoadCallback drives the progress ring for this load.
        x.image().bind(photoView, url, imageOptions, new ImageLoadCallback());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the activity's list bean under the key result,deletepics with RESULT_OK,
                // so the caller gets it even when nothing was deleted; setResult comes before
                // finish so that the result is delivered.
                intent.putExtra("result,deletepics", ((PicAndVideoViewerActivity) getActivity()).getPicOrVideoListBean());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                DateUtils2.playForwardTransition(getActivity());
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog();
                // Returning true consumes the long press, so it does not also fire the tap that
                // toggles the bars.
                return true;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        return rootView;
    }

    /**
     * Hides both bars before showing the menu, and builds the dialog anew on each call with the
     * current item's flags.
     */
    private void showDialog() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        PictureMenuDialog menuDialog = new PictureMenuDialog(mActivity,
                new PictureMenuDialog.PictureMenuListener() {
                    @Override
                    public void onRotateLeft() {
                        // Each tap turns the image a quarter turn; the sign of the angle separates
                        // left from right.
                        photoView.rotate(-90);
                    }

                    @Override
                    public void onRotateRight() {
                        photoView.rotate(90);
                    }

                    @Override
                    public void onDownload() {
                        // Download goes to the activity only when the host is a
                        // PicAndVideoViewerActivity; otherwise the tap just closes the menu.
                        if (mActivity instanceof PicAndVideoViewerActivity) {
                            ((PicAndVideoViewerActivity) mActivity).confirmDownload(picOrVideoBean.getPicOrVideoList().get(position));
                        }
                    }

                    @Override
                    public void onDelete() {
                        HintDialog2 hintDialog = new HintDialog2(mActivity) {

                            @Override
                            public void onOkClicked() {
                                dismiss();
                                // Checks that the index is not negative before the list is
                                // touched.
                                if (position >= 0) {
                                    // Server items, meaning those with an empty filePath, are
                                    // deleted on the server only when isReturnAllDeleteData is
                                    // false. Local items, and every item when the flag is true, go
                                    // to the activity through addPicOrVideoItem without any server
                                    // call.
                                    if(!picOrVideoBean.isReturnAllDeleteData()){
                                        if (TextUtils.isEmpty(picOrVideoBean.getPicOrVideoList().get(position).filePath)) {
                                            deletePicture(picOrVideoBean.getPicOrVideoList().get(position).fileId +
                                                    "", picOrVideoBean.getPicOrVideoList().get(position).materialId);
                                        } else {// 本地待推送的图片数据需要返回
                                            ((PicAndVideoViewerActivity) getActivity()).addPicOrVideoItem(picOrVideoBean.getPicOrVideoList().get(position));

                                            // Removing the last entry would leave an empty pager,
                                            // so the activity finishes instead and returns its
                                            // collected items under result,deletepics; with one
                                            // item left, the list is never shrunk.
                                            if (picOrVideoBean.getPicOrVideoList().size() == 1) {
                                                Intent intent = new Intent();
                                                intent.putExtra("result,deletepics", ((PicAndVideoViewerActivity) getActivity()).getPicOrVideoListBean());
                                                getActivity().setResult(Activity.RESULT_OK, intent);
                                                getActivity().finish();
                                                DateUtils2.playForwardTransition(getActivity());
                                            } else {
                                                try {
                                                    // Removes the entry from the bean's list and lets
                                                    // the activity rebuild its pages; any exception is
                                                    // only logged, so if the refresh throws, the list is
                                                    // already one shorter.
                                                    picOrVideoBean.getPicOrVideoList().remove(position);
                                                    ((PicAndVideoViewerActivity) getActivity()).refreshPicOrVideo(picOrVideoBean);
                                                } catch (Exception e) {
                                                    LogUtil.e(e.getMessage(), e);
                                                }
                                            }
                                        }
                                    }else {//需要把所有的图片地址返回；
                                        ((PicAndVideoViewerActivity) getActivity()).addPicOrVideoItem(picOrVideoBean.getPicOrVideoList().get(position));
                                        // Same finish-or-remove step as on the local-item path
                                        // above.
                                        if (picOrVideoBean.getPicOrVideoList().size() == 1) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result,deletepics", ((PicAndVideoViewerActivity) getActivity()).getPicOrVideoListBean());
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                            DateUtils2.playForwardTransition(getActivity());
                                        } else {
                                            try {
                                                picOrVideoBean.getPicOrVideoList().remove(position);
                                                ((PicAndVideoViewerActivity) getActivity()).refreshPicOrVideo(picOrVideoBean);
                                            } catch (Exception e) {
                                                LogUtil.e(e.getMessage(), e);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelClicked() {
                                dismiss();
                            }
                        };
                        hintDialog.setMessage("您确定删除此图片吗？");
                        hintDialog.show();
                    }
                }, picOrVideoBean.isCanDownLoad(), picOrVideoBean.getPicOrVideoList().get(position).isBr);
        menuDialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the download URL for the full image; for example, fileId 42 gives downloadFileUrl +
     * ?typeId=4&id=<docId>&isThumb=0&fileId=42, with docId read from HmApplication.getUserInfo().
     */
    private String buildImageUrl(String fileId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ApiUrls.Endpoints.downloadFileUrl)
                .append("?typeId=4&id=")
                .append(HmApplication.getUserInfo().getDocId())
                .append("&isThumb=0")
                .append("&fileId=")
                .append(fileId);
        return urlBuilder.toString();
    }

    /**
     * Posts the delete with docId, materialId, fileId, serviceTypeId and the item's isBr. On a
     * true status it shows a toast, then either finishes with the result when this was the only
     * item or removes the item and refreshes. On a false status it only shows errMsg.
     */
    private void deletePicture(String imgid, String materialId) {
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.deleteConMaterialUrl, new RallefenParamsBuilder(mActivity));
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        rallefenParams.addStr("materialId", materialId);
        rallefenParams.addStr("fileId", imgid);
        rallefenParams.addStr("serviceTypeId", picOrVideoBean.getServiceTypeId());
        rallefenParams.addStr("isBr", picOrVideoBean.getPicOrVideoList().get(position).isBr + "");
        RequestUtils.sendPost(mActivity, rallefenParams, new MRequestListener<ReturnBase>(mActivity) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                dismissLoading();
                if (returnBase.status) {
                    ToastUtils.toast(mActivity, "删除成功");
                    if (picOrVideoBean.getPicOrVideoList().size() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("result,deletepics", ((PicAndVideoViewerActivity) getActivity()).getPicOrVideoListBean());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        DateUtils2.playForwardTransition(getActivity());
                    } else {
                        try {
                            picOrVideoBean.getPicOrVideoList().remove(position);
                            ((PicAndVideoViewerActivity) getActivity()).refreshPicOrVideo(picOrVideoBean);
                        } catch (Exception e) {
                            LogUtil.e(e.getMessage(), e);
                        }
                    }
                } else {
                    ToastUtils.toast(mActivity, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Keeps the RoundProgressBar in step with the image load: the ring shows on waiting, start and
     * progress, and hides on success, error and finish; cancellation leaves it as it is.
     */
    public class ImageLoadCallback implements Callback.ProgressCallback<Drawable> {

        public ImageLoadCallback() {
        }

        @Override
        public void onWaiting() {
            progressBar.setVisibility(View.VISIBLE);
            LogUtil.i("onWaiting");
        }

        @Override
        public void onStarted() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Converts to double before dividing so that integer division does not truncate to 0;
            // for example, 512 of 2048 bytes gives 0.25 * 100 = 25.
            int percent = (int) (((double) current / (double) total) * 100);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
            LogUtil.i("onLoading:" + percent + ",current:" + current + ",total:" + total);
        }

        @Override
        public void onSuccess(Drawable result) {
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            progressBar.setVisibility(View.GONE);
            LogUtil.i("onError");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            progressBar.setVisibility(View.GONE);
            LogUtil.i("onFinished");
        }
    }
}
