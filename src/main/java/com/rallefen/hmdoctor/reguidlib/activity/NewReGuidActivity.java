/*
 * Builds a guidance library entry from a title, comment text, a department-share flag, a template
 * flag and attached images or videos, and posts it as one multipart request. onCreate first
 * fetches the upload limits. The grid adapter, the grid click handling and the loading of an
 * existing entry are only set up once that response succeeds. Picked media (request 100),
 * deletions made in the viewer (request 200) and speech text (request 300) all come back through
 * onActivityResult, which keeps list, newFiles, deletedFileIds and totalFileSize in step. Saving
 * sends every file in list for a new entry, but only deletions and newly picked files when
 * libraryId is set.
 */
package com.rallefen.hmdoctor.reguidlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoItemBean;
import com.rallefen.hmdoctor.reguidlib.adapter.NewReGuidGridAdapter;
import com.rallefen.hmdoctor.reguidlib.bean.RecoLibraryBean;
import com.rallefen.hmdoctor.reguidlib.bean.RecoLibraryLimitBean;
import com.rallefen.hmdoctor.reguidlib.bean.SaveRecoLibraryBean;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_newreguid)
public class NewReGuidActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleBarTitle;
    @ViewInject(R.id.et_title)
    private EditText titleEdit;
    @ViewInject(R.id.et_comment)
    private EditText commentEdit;
    @ViewInject(R.id.cb_deptshare)
    private CheckBox deptShareCheck;
    @ViewInject(R.id.cb_template)
    private CheckBox templateCheck;
    @ViewInject(R.id.mgv_data_mrd)
    private MyGridView gridView;
    /**
     * Created only in the success callback of loadFileLimits and null before then, so every
     * notifyDataSetChanged call relies on the limits request having succeeded.
     */
    private NewReGuidGridAdapter adapter;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.ll_template)
    private LinearLayout templateLayout;
    /**
     * Every attachment shown in the grid. Server files carry a fileId and no path, while locally
     * picked files carry a path and no fileId. A grid position equals the list index, and position
     * == list.size() is the extra cell that opens the picker.
     */
    private ArrayList<RecoLibraryBean.RecoLibrary.FileList> list = new ArrayList<>();
    /**
     * Files picked on this screen. These are the same object references held in list, which is why
     * newFiles.remove(list.get(l)) can find them. When an existing entry is edited, only these
     * files are uploaded.
     */
    private ArrayList<RecoLibraryBean.RecoLibrary.FileList> newFiles = new ArrayList<>();
    /**
     * fileIds of server files removed in the viewer; sent as deleteFileIds only when libraryId is
     * set.
     */
    private ArrayList<String> deletedFileIds = new ArrayList<>();
    /**
     * maxFileSize is compared as maxFileSize * 1024 * 1024 against byte lengths, so a limit of 10
     * allows 10485760 bytes. totalFileSize is the byte sum of the local files added here, less any
     * removed in the viewer; server files never count toward it.
     */
    private long maxFileSize, totalFileSize;
    /**
     * A non-empty value means an existing entry is being edited. It makes loadFileLimits call
     * loadRecoLibrary, and it makes submitRecoLibrary send only deletions and new files.
     */
    private String libraryId;
    /**
     * Read from the "flag" extra, defaulting to 1. A value of 2 shows the template row and makes a
     * successful save return the saved item to the caller.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBarTitle.setText("新建指导");
        rightButton.setVisibility(View.VISIBLE);

        flag = getIntent().getIntExtra("flag", 1);

        libraryId = getIntent().getStringExtra("libraryId");
        if (flag == 2) templateLayout.setVisibility(View.VISIBLE);
        // Everything else waits on this request: the adapter, the grid click handling and the
        // loading of an existing entry are all set up in its success callback.
        loadFileLimits();
    }

    /**
     * 语音识别
     */
    @Event(R.id.btn_titlebar_right)
    private void speech(View view) {
        // The speech screen opens only after the permission callback reports granted. Request code
        // 300 routes the recognised text back to onActivityResult.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent intent = new Intent(NewReGuidActivity.this, RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(NewReGuidActivity.this, intent, 300);
                DateUtils2.playBackTransition(NewReGuidActivity.this);
            }
        }, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300 && resultCode == RESULT_OK) {
            // The recognised text is appended to the trimmed existing comment with no separator,
            // and the cursor is then moved to the end.
            String content = commentEdit.getText().toString().trim();
            commentEdit.setText(content + data.getStringExtra("RallefenSpeechResult"));
            commentEdit.setSelection(commentEdit.getText().toString().length());

        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : result) {
                LogUtil.i("压缩::" + media.getCompressPath());
                LogUtil.i("原图::" + media.getPath());
                LogUtil.i("裁剪::" + media.getCutPath());
                LogUtil.i("类型::" + media.getPictureType());
                LogUtil.i("类型::" + media.getDuration());

                // getPictureType is a MIME string such as "image/jpeg", which splits into two
                // parts. Anything without exactly one slash, or with a primary type other than
                // video or image, is skipped.
                String[] strings = media.getPictureType().split("/");
                if (strings.length == 2) {
                    if (strings[0].equals("video")) {

                        RecoLibraryBean.RecoLibrary.FileList item = new RecoLibraryBean.RecoLibrary.FileList();
                        // Type 4 marks a video. fileLength keeps the duration divided by 1000
                        // using integer division, so 12500 becomes 12.
                        item.setFileType(4);
                        item.setPath(media.getPath());
                        item.setFileLength(media.getDuration() / 1000);

                        // Videos are measured at their original path, matching the path stored for
                        // upload. Images below are measured at the compressed path for the same
                        // reason.
                        File videoFile = new File(media.getPath());
                        // A file that would push the running total past the limit is dropped with
                        // a toast, and the loop goes on to the next one. For example, with a 10 MB
                        // limit and 9 MB already added, a 2 MB file is rejected but a 0.5 MB file
                        // is accepted.
                        if (totalFileSize + videoFile.length() > maxFileSize * 1024 * 1024) {
                            ToastUtils.toast(NewReGuidActivity.this, "文件过大");
                            continue;
                        }
                        totalFileSize += videoFile.length();

                        list.add(item);
                        newFiles.add(item);
                    } else if (strings[0].equals("image")) {
                        RecoLibraryBean.RecoLibrary.FileList item = new RecoLibraryBean.RecoLibrary.FileList();
                        // Type 1 marks an image; the compressed copy's path is what is stored and
                        // later uploaded.
                        item.setFileType(1);
                        item.setPath(media.getCompressPath());

                        File imageFile = new File(media.getCompressPath());
                        if (totalFileSize + imageFile.length() > maxFileSize * 1024 * 1024) {
                            ToastUtils.toast(NewReGuidActivity.this, "文件过大");
                            continue;
                        }
                        totalFileSize += imageFile.length();

                        list.add(item);
                        newFiles.add(item);
                    }
                }
            }

            LogUtil.i("list.size():" + list.size());
            // One refresh after the whole batch, covering every item that was accepted.
            adapter.notifyDataSetChanged();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Each item the viewer returns is treated as deleted and removed here. A null bean
            // leaves everything unchanged.
            PicOrVideoBean bean = (PicOrVideoBean) data.getSerializableExtra("result,deletepics");

            if (bean == null) return;
            for (PicOrVideoItemBean item : bean.getPicOrVideoList()) {
                // Local items are matched by path. The first match is removed from both list and
                // newFiles, and its size on disk is subtracted so that space becomes available
                // again under the limit.
                if (!TextUtils.isEmpty(item.filePath)) {
                    for (int l = 0; l < list.size(); l++) {
                        if (item.filePath.equals(list.get(l).getPath())) {
                            newFiles.remove(list.get(l));
                            list.remove(l);

                            File imageFile = new File(item.filePath);
                            totalFileSize -= imageFile.length();
                            break;
                        }
                    }
                } else {
                    //记录删除的fileid
                    deletedFileIds.add(String.valueOf(item.fileId));

                    // Server items are matched by the string form of fileId. Their id was already
                    // recorded for deletion above, and they never added to totalFileSize.
                    for (int l = 0; l < list.size(); l++) {
                        if (String.valueOf(item.fileId).equals(list.get(l).getFileId())) {
                            list.remove(l);
                            break;
                        }
                    }
                }


                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 点击保存
     */
    @Event(R.id.btn_login)
    private void save(View view) {
        if (CommonUtils.isFastDoubleClick()) return;

        String title = titleEdit.getText().toString();
        String comment = commentEdit.getText().toString();
        // The checkbox states are sent as string codes: share is "1" or "0", and typeId is "2"
        // when the template box is checked and "1" otherwise.
        String deptShareFlag = deptShareCheck.isChecked() ? "1" : "0";
        String typeId = templateCheck.isChecked() ? "2" : "1";

        // Title and comment are checked without trimming, so input made only of spaces passes this
        // check.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.toast(this, "请输入标题");
            return;
        }

        if (TextUtils.isEmpty(comment)) {
            ToastUtils.toast(this, "请输入内容");
            return;
        }

        submitRecoLibrary(title, comment, typeId, deptShareFlag, libraryId);
    }

    /**
     * 提交
     */
    private void submitRecoLibrary(final String title, String comment, String typeId, String deptShareFlag, final String libraryId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveRecoLibraryUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recoLibrary.recoTitle", title);
        params.addStr("recoLibrary.recoComment", comment);
        params.addStr("recoLibrary.typeId", typeId);
        params.addStr("recoLibrary.deptShareFlag", deptShareFlag);
        // libraryId is added even when it is null or empty, on the new-entry path as well.
        params.addStr("recoLibrary.libraryId", libraryId);

        // For a new entry, every attachment in list is uploaded, and fileTypes[i] pairs by order
        // with the i-th "recoLibrary.files" part. Server files cannot be in list here, because
        // they are only loaded when libraryId is set.
        if (TextUtils.isEmpty(libraryId)) {
            for (int i = 0; i < list.size(); i++) {
                RecoLibraryBean.RecoLibrary.FileList file = list.get(i);
                params.addStr("recoLibrary.fileTypes[" + i + "]", String.valueOf(file.getFileType()));
                params.addFile("recoLibrary.files", file.getPath());
            }
        } else {
            // For an edit, the deleteFileIds and fileTypes arrays each start at index 0, so
            // fileTypes[0] describes the first new file, not the first attachment in the grid.
            for (int i = 0; i < deletedFileIds.size(); i++) {
                params.addStr("recoLibrary.deleteFileIds[" + i + "]", deletedFileIds.get(i));
            }

            for (int i = 0; i < newFiles.size(); i++) {
                RecoLibraryBean.RecoLibrary.FileList file = newFiles.get(i);
                params.addStr("recoLibrary.fileTypes[" + i + "]", String.valueOf(file.getFileType()));
                params.addFile("recoLibrary.files", file.getPath());
            }
        }

        RequestUtils.sendPost(this, params, new MRequestListener<SaveRecoLibraryBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(SaveRecoLibraryBean result) {
                // When flag is 2, the caller receives a RecoLibrary holding only the returned
                // libraryId and the title. Otherwise it receives an empty RESULT_OK intent. A
                // false status shows errMsg and keeps the screen open.
                if (result.status) {
                    if (flag == 2) {
                        RecoLibraryBean.RecoLibrary item = new RecoLibraryBean.RecoLibrary();
                        item.setLibraryId(result.getLibraryId());
                        item.setRecoTitle(title);

                        Intent intent = new Intent();
                        intent.putExtra("result.item", item);
                        setResult(RESULT_OK, intent);
                        finish();
                        DateUtils2.playForwardTransition(NewReGuidActivity.this);
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                        DateUtils2.playForwardTransition(NewReGuidActivity.this);
                    }
                } else {
                    ToastUtils.toast(NewReGuidActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 加载个人指导库详情
     */
    private void loadRecoLibrary(String libraryId) {
        // Called only from loadFileLimits, after the adapter exists. The loading dialog shown by
        // that request is dismissed in this request's finished callback, since onStart here does
        // nothing.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRecoLibraryUrl, new RallefenParamsBuilder(this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("libraryId", libraryId);
        RequestUtils.sendPost(this, params, new MRequestListener<RecoLibraryBean>(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(RecoLibraryBean result) {
                if (result.status) {
                    titleEdit.setText(result.getRecoLibrary().getRecoTitle());
                    commentEdit.setText(result.getRecoLibrary().getRecoComment());
                    // The template checkbox is not set from this response; only the title, the
                    // comment and the share flag are filled in.
                    deptShareCheck.setChecked(result.getRecoLibrary().getDeptShareFlag() == 1);

                    if (result.getRecoLibrary() != null && result.getRecoLibrary().getFileList() != null) {
                        for (RecoLibraryBean.RecoLibrary.FileList bean : result.getRecoLibrary().getFileList()) {
                            // Copies only type, id and length, so server items have no path. The
                            // viewer setup and onActivityResult tell server and local items apart
                            // by an empty path or an empty fileId.
                            RecoLibraryBean.RecoLibrary.FileList item = new RecoLibraryBean.RecoLibrary.FileList();
                            item.setFileType(bean.getFileType());
                            item.setFileId(bean.getFileId());
                            item.setFileLength(bean.getFileLength());

                            list.add(item);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    ToastUtils.toast(NewReGuidActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 加载文件限制
     */
    private void loadFileLimits() {
        // The loading dialog can stay up across the chained loadRecoLibrary call. This listener's
        // finished callback is empty, so each branch below dismisses the dialog itself, except the
        // branch that hands off to loadRecoLibrary.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRecoLibraryLimitUrl, new RallefenParamsBuilder(this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<RecoLibraryLimitBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(final RecoLibraryLimitBean result) {
                if (result.status) {
                    maxFileSize = result.getMaxFileSize();

                    // getMaxNum caps how many attachments can be added. The adapter receives this
                    // same list instance, so later changes to list appear after
                    // notifyDataSetChanged.
                    adapter = new NewReGuidGridAdapter(NewReGuidActivity.this, list, result.getMaxNum());
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        // Tapping the extra cell after the last item asks for permission and then
                        // opens the picker. Tapping an item opens the viewer over all attachments.
                        if (list.size() == position) {
                            requestPermission(() -> openGalleryPicker(result), 1008);
                        } else {
                            RecoLibraryBean.RecoLibrary.FileList item = list.get(position);

                            PicOrVideoBean bean = new PicOrVideoBean();
                            List<PicOrVideoItemBean> picOrVideoList = new ArrayList<PicOrVideoItemBean>();

                            for (int l = 0; l < list.size(); l++) {
                                RecoLibraryBean.RecoLibrary.FileList picOrVideoItemBean = list.get(l);
                                PicOrVideoItemBean picOrVideoItemBean1 = new PicOrVideoItemBean();

                                // Each viewer item carries either a fileId (server) or a filePath
                                // (local). onActivityResult relies on exactly this split to tell
                                // deleted server files from deleted local ones.
                                if (!TextUtils.isEmpty(picOrVideoItemBean.getFileId())) {
                                    picOrVideoItemBean1.fileId = picOrVideoItemBean.getFileId();
                                } else {
                                    picOrVideoItemBean1.filePath = picOrVideoItemBean.getPath();
                                }
                                picOrVideoItemBean1.fileType = picOrVideoItemBean.getFileType();
                                picOrVideoItemBean1.fileLength = (int) picOrVideoItemBean.getFileLength();

                                picOrVideoItemBean1.isBr = 1;


                                // selectIndex is the tapped item's position in picOrVideoList. It
                                // is found by fileId for server items and by path for local ones.
                                // Because the indices match list, tapping the third cell gives 2.
                                if (TextUtils.isEmpty(item.getPath())) {
                                    if (item.getFileId().equals(picOrVideoItemBean.getFileId())) {
                                        bean.setSelectIndex(picOrVideoList.size());
                                        bean.setNetLocal(true);
                                    }
                                } else if (item.getPath().equals(picOrVideoItemBean.getPath())) {
                                    bean.setSelectIndex(picOrVideoList.size());
                                    bean.setNetLocal(true);
                                }

                                picOrVideoList.add(picOrVideoItemBean1);
                            }

                            bean.setPicOrVideoList(picOrVideoList);
                            // Request code 200 brings the deleted items back to onActivityResult.
                            bean.setReturnAllDeleteData(true);

                            Intent intent = new Intent(NewReGuidActivity.this, PicAndVideoViewerActivity.class);
                            intent.putExtra("pic.video.bean", bean);
                            CommonUtils.startActivityForResult(NewReGuidActivity.this, intent, 200);
                            DateUtils2.playBackTransition(NewReGuidActivity.this);
                        }
                    });

                    if (!TextUtils.isEmpty(libraryId)) {
                        loadRecoLibrary(libraryId);
                    } else
                        dismissLoading();
                } else {
                    dismissLoading();
                    ToastUtils.toast(NewReGuidActivity.this, result.errMsg);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                dismissLoading();
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                dismissLoading();
            }

            @Override
            public void finished() {

            }

            // maxSelectNum is the remaining allowance: with a maxNum of 9 and 4 attachments, up to
            // 5 can be picked. The selection returns to onActivityResult under request code 100.
            private void openGalleryPicker(RecoLibraryLimitBean result) {
                PictureSelector.create(NewReGuidActivity.this)
                        .openGallery(PictureMimeType.ofAll())
                        .maxSelectNum(result.getMaxNum() - list.size())
                        .isShowYt(false)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(2)
                        .previewImage(true)
                        .previewVideo(true)
                        .isCamera(false)
                        .isZoomAnim(true)
                        .sizeMultiplier(0.5f)
                        .setOutputCameraPath("/CustomPath")
                        .enableCrop(false)
                        .compress(true)
                        .recordVideoSecond(10)
                        .isVideoSingleSelect(true)
                        .isVideoCompress(true)
                        .minVideoLengthCompress(20)
                        .maxVideoLengthCompress(200)
                        .forResult(100);//结果回调onActivityResult code
            }
        });
    }

    /**
     * 点击返回
     */
    @Event(R.id.btn_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * The back button and system back both leave without saving and without setting a result,
     * using the same forward transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
