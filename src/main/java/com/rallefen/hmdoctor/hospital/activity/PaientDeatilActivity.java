/*
 * Shows one hospitalised patient's stay. On creation it reads pid, mid and comMsg from the intent,
 * then loadRecordDetail posts them with the doctor id, fills the header, status and counters, and
 * hands the stay list to the expandable adapter. The title-bar button either discharges the
 * patient through a date dialog and submitDischargeTime, or opens a service picker whose result is
 * sent as a custom chat message to the patient's IM account. Medical-record uploads take two
 * steps: the request 200 result stores the category and date, then the picture selector returns on
 * request 100 and uploadMedia posts the files. Each successful change calls loadRecordDetail
 * again, which refreshes the shared fields identify, inhosStatus and inhosTime.
 */
package com.rallefen.hmdoctor.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.ChatActivity;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.call.MessageDispatcher;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.CallDialogUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.MyExpandaleListView;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospital.adapter.PaientDetailAdapter;
import com.rallefen.hmdoctor.hospital.bean.PaientListBean;
import com.rallefen.hmdoctor.hospital.bean.RecordDetailBean;
import com.rallefen.hmdoctor.hospitalnew.activity.MedicalRecordsActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_paientdetail)
public class PaientDeatilActivity extends PermissionBaseActivity {

    /**
     * Two loaders, one for the doctor face and one for the patient face, created in onCreate with
     * different second arguments.
     */
    private ImageLodUtil docImageLoader;
    private ImageLodUtil patImageLoader;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.list_record)
    private MyExpandaleListView expandaleList;
    private PaientDetailAdapter adapter;

    /**
     * Patient and member ids from the intent, sent with every detail and discharge request; comMsg
     * only matters as null or not null.
     */
    private String mid, pid, comMsg;
    @ViewInject(R.id.tv_docname_conde)
    private TextView doc_name;
    @ViewInject(R.id.riv_pat_face_conde)
    private RImageView pat_face;
    @ViewInject(R.id.riv_docface_conde)
    private RImageView doc_face;
    @ViewInject(R.id.tv_pat_name_conde)
    private TextView pat_name;
    @ViewInject(R.id.tv_pat_sex_conde)
    private TextView pat_sex;
    @ViewInject(R.id.tv_pat_age_conde)
    private TextView pat_age;
    @ViewInject(R.id.tv_doczc_conde)
    private TextView doc_zw;
    @ViewInject(R.id.tv_pic_num)
    private TextView text_picnum;
    @ViewInject(R.id.tv_video_num)
    private TextView text_videonum;
    @ViewInject(R.id.tv_call_num)
    private TextView text_callnum;
    @ViewInject(R.id.tv_statue)
    private TextView text_statue;
    /**
     * IM account of the patient from the last detail load; chat, video, call and the service
     * message all target it, so it is null until the first load succeeds.
     */
    private String identify;
    private String mName;
    @ViewInject(R.id.layout_docmem)
    private LinearLayout layout_docmem;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView btn_titlebar_right;
    /**
     * Holds the status to send next, not the current one: 2 while the patient is in hospital, so a
     * discharge is pending, and 1 after discharge, as set in loadRecordDetail.
     */
    private int inhosStatus;
    /**
     * Record id for the upload and push screens; it is filled from the request 200 result, not
     * from the detail load.
     */
    private String inHosRecId;

    @ViewInject(R.id.include_nodata)
    private View include_nodata;
    /**
     * Admission time of the first stay in the list, used as the lower bound for a discharge date;
     * it stays null while the list is empty.
     */
    private String inhosTime;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("住院详情");
        btn_titlebar_right.setVisibility(View.VISIBLE);
        pid = getIntent().getStringExtra("pid");
        mid = getIntent().getStringExtra("mid");
        comMsg = getIntent().getStringExtra("comMsg");
        docImageLoader = new ImageLodUtil(this, 0);
        patImageLoader = new ImageLodUtil(this, 1);

        // Passing null removes the default expand arrow from the groups.
        expandaleList.setGroupIndicator(null);
        adapter = new PaientDetailAdapter(this);
        expandaleList.setAdapter(adapter);
        // Keeps the list as an accordion, so expanding one group collapses every other: with
        // groups 0 to 2 and group 2 just expanded, groups 0 and 1 are collapsed.
        expandaleList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = expandaleList.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        expandaleList.collapseGroup(i);
                    }
                }
            }
        });
        // When the screen is opened with comMsg, the title action and the doctor block are hidden,
        // so neither discharge nor service push is reachable.
        if (comMsg != null) {
            btn_titlebar_right.setVisibility(View.GONE);
            layout_docmem.setVisibility(View.GONE);
        }

        layout_docmem.requestFocus();
        // The load is asynchronous; identify and inhosStatus keep their defaults until the
        // response arrives.
        loadRecordDetail();
    }

    @Event(R.id.btn_titlebar_right)
    private void inOrOut(View view) {
        // Ignores a rapid second tap so two dialogs or two service pickers are not opened.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // inhosStatus 2 means the patient is in hospital now, so the button discharges; otherwise
        // it opens the service picker.
        if (inhosStatus == 2) {
            new CalendarDialog(this, new CalendarDialog.OnDateSetListener() {
                @Override
                public void onDateSet(String result, int type) {
                    LogUtil.i("=======" + result + "====" + inhosTime);
                    // Dates are compared as strings, which follows calendar order only when both
                    // share the same zero-padded format; a date before admission is rejected and
                    // no request is sent.
                    if (inhosTime != null && result.compareTo(inhosTime) < 0) {
                        ToastUtils.toast(PaientDeatilActivity.this, "出院时间不可以小于入院时间，请重新选择。");
                    } else if (type == 1) {
                        ToastUtils.toast(PaientDeatilActivity.this, "出院时间不可以大于当前时间，请重新选择。");
                    } else {
                        submitDischargeTime(result);
                    }
                }
            }, null).show();
        } else {
            Intent intent = new Intent(this, ChooseServiceActivity.class);
            intent.putExtra("identify", identify);
            // Request code 700 is handled in onActivityResult, which turns the chosen record id
            // into a chat message.
            CommonUtils.startActivityForResult(this, intent, 700);
            DateUtils2.playBackTransition(this);
        }
    }

    private void submitDischargeTime(String time) {
        // Posts the status held in inhosStatus (2 when discharging from this screen) with the
        // chosen date; on success the detail is reloaded, which flips the button and the status
        // label.
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.updateInhosStatusUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId()); //医生id
        params.addStr("mid", mid);
        params.addStr("pid", pid);
        params.addStr("inhosStatus", inhosStatus + ""); //状态，1、未出院 2、已出院
        params.addStr("time", time); //时间
        RequestUtils.sendPost(this, params, new MRequestListener<PaientListBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(final PaientListBean result) {
                // Loading is dismissed here and again in finished, so it closes whether or not the
                // call succeeds.
                dismissLoading();
                if (result.status) {
                    loadRecordDetail();
                } else {
                    ToastUtils.toast(PaientDeatilActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_service_push)
    private void pushService(View view) {
        Intent intent = new Intent(this, MedicalRecordsActivity.class);
        // Concatenating with an empty string turns a null id into the text "null" rather than
        // passing null.
        intent.putExtra("pid", pid + "");
        intent.putExtra("mid", mid + "");
        // inHosRecId is set only by a request 200 result, so before that this extra is null.
        intent.putExtra("conRecId", inHosRecId);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.btn_service_pic)
    private void picService(View view) {
        // Uses the values saved by loadRecordDetail; service type "7" is the same serviceTypeId
        // that uploads send.
        ChatActivity.startChat(this, identify, meFileId, mName, "7");
    }

    @Event(R.id.btn_service_video)
    private void videoService(View view) {
        // The call starts only after permission request 1005 is granted, using the doctor's
        // meeting number, password and type and the patient's IM account.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                VideoCallHelper.startCall(PaientDeatilActivity.this, HmApplication.getUserInfo().getMeetingNo(), HmApplication.getUserInfo().getMeetingPw(), identify, 0, HmApplication.getUserInfo().getMeetingType());
            }
        }, 1005);
    }

    @Event(R.id.btn_service_call)
    private void call(View view) {
        // After permission request 1009 is granted, a confirmation dialog is shown before the
        // patient's account is called.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                CallDialogUtils.showCallConfirm(PaientDeatilActivity.this, identify);
            }
        }, 1009);
    }

    /**
     * Category ids and record date carried from the request 200 result to uploadMedia, which runs
     * later when the selector returns on request 100.
     */
    private String bigTypeId, smallTypeId, materialDate;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the picture selector started below; the MIME type of the first item sets
        // the file type for the whole batch.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia media = selectList.get(0);
                LogUtil.i("压缩::" + media.getCompressPath());
                LogUtil.i("原图::" + media.getPath());
                LogUtil.i("裁剪::" + media.getCutPath());
                LogUtil.i("类型::" + media.getPictureType());
                LogUtil.i("类型::" + media.getDuration());

                // For example "video/mp4" splits into video and mp4 and uploads as type 4, and
                // "image/jpeg" uploads as type 1; a type without exactly one slash, or any other
                // major type, uploads nothing.
                String[] split = media.getPictureType().split("/");
                if (split.length == 2) {
                    if (split[0].equals("video")) {
                        uploadMedia(selectList, "4");
                    } else if (split[0].equals("image")) {
                        uploadMedia(selectList, "1");
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            //病历上传
            bigTypeId = data.getStringExtra("bigTypeId");
            smallTypeId = data.getStringExtra("smallTypeId");
            materialDate = data.getStringExtra("data");
            inHosRecId = data.getStringExtra("inHosRecId");
            LogUtil.i("REQUEST_DATATYPE" + bigTypeId + "," + smallTypeId + "," + materialDate + "==" + inHosRecId);

            // Opening the gallery needs permission 1008; the selector allows 1 to 9 items, a
            // single video, no crop and no image compression, and returns on request 100.
            requestPermission(new PermissionCallback() {
                @Override
                public void granted() {
                    PictureSelector.create(PaientDeatilActivity.this)
                            .openGallery(PictureMimeType.ofAll())
                            .maxSelectNum(9)
                            .isShowYt(false)
                            .minSelectNum(1)
                            .imageSpanCount(3)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .previewImage(true)
                            .previewVideo(true)
                            .isCamera(true)
                            .isZoomAnim(true)
                            .sizeMultiplier(0.5f)
                            .setOutputCameraPath("/CustomPath")
                            .enableCrop(false)
                            .compress(false)
                            .recordVideoSecond(60)
                            .isVideoSingleSelect(true)
                            .isVideoCompress(true)
                            .minVideoLengthCompress(20)
                            .maxVideoLengthCompress(200)
                            .forResult(100);
                }
            }, 1008);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 700) {
            // The chosen service record id becomes a CLIENTSERVICEP custom message under the key
            // id, sent to the patient's IM account.
            String sendRecId = data.getStringExtra("sendRecId");
            LogUtil.i("sendRecId:" + sendRecId);
            Map<String, String> messages = new HashMap<>();
            messages.put("id", sendRecId);
            CustomMessage customMessage = new CustomMessage(CustomMessage.Type.CLIENTSERVICEP, messages);
            MessageDispatcher.sendMessage2(identify, customMessage);
        }
        // These checks sit outside the chain above, but each needs its own request code, so only
        // one branch runs per result; 121 and 300 just refresh the detail.
        if (resultCode == Activity.RESULT_OK && requestCode == 121) {
            loadRecordDetail();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            loadRecordDetail();
        }

    }

    /**
     * Created anew in each upload's onStart and shared with the progress, success and finished
     * callbacks.
     */
    private UpLoadingDialog loadingDialog;

    /**
     * Builds one multipart post: for three files of type 1 it adds fileTypes[0] to fileTypes[2] as
     * 1 and three file parts under the same name, followed by the categories and date stored from
     * request 200.
     */
    private void uploadMedia(List<LocalMedia> selectList, String type) {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId()); //医生id
        params.addStr("conRecId", inHosRecId); //会话id
        params.addStr("loginRoleId", "2"); //医生角色
        params.addStr("serviceTypeId", "7"); //服务类型

        for (int i = 0; i < selectList.size(); i++) {
            params.addStr("fileTypes[" + i + "]", type);
            params.addFile("files", selectList.get(i).getPath().toString());
        }
        params.addStr("bigMaterialTypeId", bigTypeId); //大分类id
        params.addStr("materialTypeId", smallTypeId); //子分类id
        params.addStr("materialDate", materialDate); //病历时间

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                loadingDialog = new UpLoadingDialog(PaientDeatilActivity.this) {
                };
                loadingDialog.setMessage("正在提交");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Computes the percentage in double before truncating, so 512 of 2048 bytes gives
                // 25; integer division would give 0 until the end.
                int rate = (int) (current * 1.0 / total * 100);
                loadingDialog.setProgress(rate + "%");
            }

            @Override
            public void onSuccessed(final ReturnBase result) {
                if (result.status) {
                    // On success the upload dialog stays up behind the hint until OK is pressed,
                    // which then closes it, reloads the detail and closes the hint.
                    HintDialog dialog = new HintDialog(PaientDeatilActivity.this) {
                        @Override
                        public void onOkClicked() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            loadRecordDetail();
                            dismiss();
                        }
                    };
                    dialog.setMessage("上传成功");
                    dialog.setCancelable(false);
                    dialog.show();

                } else {
                    // Closes the progress first so the error hint is not left behind it.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showErrorDialog(result.errMsg);
                }
            }

            @Override
            public void finished() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a message whose one OK action closes the dialog and plays the forward transition; the
     * activity itself stays open.
     */
    private void showErrorDialog(String message) {
        HintDialog dialog = new HintDialog(this) {
            @Override
            public void onOkClicked() {
                dismiss();
                DateUtils2.playForwardTransition(PaientDeatilActivity.this);
            }
        };
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Member file id from the last detail load, passed to ChatActivity.startChat.
     */
    private String meFileId;

    /**
     * Queries the stay detail for doctor, mid and pid, and on a true status refreshes every shared
     * field and view; a false status leaves the screen as it was.
     */
    private void loadRecordDetail() {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryInHospitalDetailUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId()); //医生id
        params.addStr("mid", mid);
        params.addStr("pid", pid);
        RequestUtils.sendPost(this, params, new MRequestListener<RecordDetailBean>(this) {

            @Override
            public void onSuccessed(final RecordDetailBean result) {
                if (result.status) {

                    // A missing or empty stay list shows the no-data view, but the header is still
                    // filled from rec.
                    if (result.getInhoses() == null || result.getInhoses().isEmpty()) {
                        include_nodata.setVisibility(View.VISIBLE);
                    } else {
                        include_nodata.setVisibility(View.GONE);
                    }
                    identify = result.getRec().getImAccount();
                    mName = result.getRec().getMeName();
                    meFileId = result.getRec().getMeFileId();

                    RecordDetailBean.InhosesMember rec = result.getRec();
                    docImageLoader.loadImage(doc_face, rec.getDocFileId());
                    patImageLoader.loadImage(pat_face, rec.getMemFileId());
                    pat_name.setText(MyTextUtils.maxEms(rec.getMemberName(), 4));
                    pat_sex.setText(rec.getSex());
                    pat_age.setText(rec.getAgeStr());
                    doc_name.setText(rec.getDoctorName());
                    doc_zw.setText(rec.getTitleName());

                    // Server status 1 means in hospital: the button becomes discharge and
                    // inhosStatus becomes 2, the status to send; any other value gives the
                    // push-service button and inhosStatus 1.
                    if (rec.getInhosStatus() == 1) {
                        btn_titlebar_right.setText("出院");
                        inhosStatus = 2;
                        text_statue.setText("在院中");
                        text_statue.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        btn_titlebar_right.setText("推送服务");
                        inhosStatus = 1;
                        text_statue.setText("已出院");
                        text_statue.setTextColor(getResources().getColor(R.color.common_gray));
                    }

                    // Count labels are only ever made visible here; each is shown when its count
                    // is neither null, empty nor "0".
                    text_picnum.setText(rec.getPicCount());
                    text_videonum.setText(rec.getVideoCount());
                    text_callnum.setText(rec.getPhoneCount());
                    if (rec.getPicCount() != null && !"0".equals(rec.getPicCount()) && !"".equals(rec.getPicCount())) {
                        text_picnum.setVisibility(View.VISIBLE);
                    }
                    if (rec.getVideoCount() != null && !"0".equals(rec.getVideoCount()) && !"".equals(rec.getVideoCount())) {
                        text_videonum.setVisibility(View.VISIBLE);
                    }
                    if (rec.getPhoneCount() != null && !"0".equals(rec.getPhoneCount()) && !"".equals(rec.getPhoneCount())) {
                        text_callnum.setVisibility(View.VISIBLE);
                    }
                    // Opens the first group; the expand listener then collapses any other open
                    // group.
                    expandaleList.expandGroup(0);
                    adapter.setList(result.getInhoses());
                    adapter.notifyDataSetChanged();

                    if (result.getInhoses() != null && !result.getInhoses().isEmpty()) {
                        // Only the first stay's admission time is kept as the discharge lower
                        // bound.
                        inhosTime = result.getInhoses().get(0).getInhosTime();
                    }

                }
            }

            @Override
            public void finished() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both back paths close the screen and play the forward transition.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.img_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
