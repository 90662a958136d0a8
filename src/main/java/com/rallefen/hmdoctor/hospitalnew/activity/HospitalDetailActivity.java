/*
 * Shows one patient's hospital stay for the signed-in doctor and lets the doctor manage it.
 * loadDetail posts the mid and pid from the launching intent, fills the header, the diagnosis, the
 * log list and a flattened material list, and caches the ids that the click handlers later send to
 * other screens. Sub-screens opened with request code 121 trigger a fresh loadDetail when they
 * return RESULT_OK. Adding material runs as a chain of results: 100 from the type picker, then 200
 * from the gallery, then uploadMedia, which reloads once the user confirms. When the stay status
 * is not 1, loadServiceCount fills the picture, video and phone counts that finishService reads to
 * choose which service endService closes.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.CallDialogUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.hospitalnew.activity.notice.SendNoticeActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.remind.HospitalRemindActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.remind.RemindHisDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.ConsultationDatasAdapter;
import com.rallefen.hmdoctor.hospitalnew.adapter.DiseaseLogsAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.InHosDetailBean;
import com.rallefen.hmdoctor.hospitalnew.bean.MateralsBean;
import com.rallefen.hmdoctor.hospitalnew.bean.ServiceCountBean;
import com.rallefen.hmdoctor.hospitalnew.dialog.ServiceChoiceDialog;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoItemBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Screen bound to activity_hospitaldetail; the title bar, two pop-up panels and two lists are its
 * views, and it also handles taps on material rows through onItemClick.
 */
@ContentView(R.layout.activity_hospitaldetail)
public class HospitalDetailActivity extends PermissionBaseActivity
    implements BaseRecyclerAdapter.OnItemClickListener {

  @ViewInject(R.id.tv_titlebar_title)
  private TextView titleText;
  @ViewInject(R.id.btn_titlebar_right)
  private TextView rightButton;
  @ViewInject(R.id.include_nodata)
  private View noDataView;
  //服务信息
  @ViewInject(R.id.image_doctor_head)
  private RImageView doctorHead;
  @ViewInject(R.id.tv_name_hd)
  private TextView nameText;
  @ViewInject(R.id.tv_sex_hd)
  private TextView sexText;
  @ViewInject(R.id.tv_age_hd)
  private TextView ageText;
  @ViewInject(R.id.tv_state_hd)
  private TextView statusText;
  @ViewInject(R.id.tv_time_left)
  private TextView timeLeftText;
  @ViewInject(R.id.tv_inhos_time)
  private TextView inhosTimeText;
  @ViewInject(R.id.tv_diag_hd)
  private TextView diagnosisText;
  @ViewInject(R.id.tv_msg_hd)
  private TextView msgText;
  //信息录入
  @ViewInject(R.id.tv_addLog)
  private TextView addLogText;
  @ViewInject(R.id.tv_summary_edit)
  private TextView summaryEditText;
  //日志
  @ViewInject(R.id.list_log)
  private MRecyclerView logList;
  /**
   * Log adapter built over the logs list, so refreshing it means changing that same list in place.
   */
  private DiseaseLogsAdapter logAdapter;
  //底部按钮
  @ViewInject(R.id.btn_send)
  private TextView sendButton;
  //资料
  @ViewInject(R.id.list_data_hd)
  private MRecyclerView dataList;
  /**
   * Adapter over datas, which holds header rows and file rows together.
   */
  private ConsultationDatasAdapter dataAdapter;
  /**
   * Flattened rows shown in the material list: one type 1 header for each big type, followed by
   * its type 2 and type 3 file rows.
   */
  private ArrayList<ConsulationDatasItem> datas;
  /**
   * Only the file rows of datas, in the same order; the viewer receives this list so it can page
   * through every file.
   */
  private ArrayList<ConsulationDatasItem> materialItems;
  /**
   * Saved from the DataTypeActivity result under request 100 and read by uploadMedia two results
   * later, after the gallery returns.
   */
  private String materialDate,bigTypeId,smallTypeId;

  @ViewInject(R.id.layout_dialog)
  private LinearLayout dialogLayout;
  @ViewInject(R.id.layout_patient)
  private LinearLayout patientLayout;
  @ViewInject(R.id.tv_finish)
  private TextView finishButton;

  /**
   * Raw list shared with logAdapter; loadDetail clears and refills it instead of replacing it, so
   * the adapter keeps seeing the current data.
   */
  private ArrayList logs = new ArrayList<>();
  /**
   * Stay record from the last successful load; it stays null until loadDetail finds one, which is
   * why the chat and video handlers check it first.
   */
  private InHosDetailBean.InhosBean inhosBean;

  /**
   * Copied out of inhosBean on each successful load and sent as extras or request fields by the
   * handlers below.
   */
  private String mid, pid, desconText, inhosRecId, imAccount, disAbs;
  /**
   * inhosStatus 1 selects the layout whose title button reads 出院; hasRemind 0 sends the remind tap
   * to the create screen, and any other value sends it to the history screen.
   */
  private int inhosCount, materialCount, inhosStatus, hasRemind;
  /**
   * Remaining service counts from loadServiceCount; they stay 0 until that call succeeds, and it
   * is only made when the status is not 1.
   */
  private int picCount, videoCount, phoneCount;

  private ImageLodUtil imageLoader;
  /**
   * Created fresh in each upload's onStart and updated by that upload's progress callback.
   */
  private UpLoadingDialog uploadingDialog;

  /**
   * Set by finishService or by the choice dialog, then read by endService when it builds its
   * request.
   */
  private String serviceTypeId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The injected views are used only after this call.
    super.onCreate(savedInstanceState);

    titleText.setText("住院详情");
    rightButton.setText("出院");
    rightButton.setVisibility(View.VISIBLE);

    // Both ids go into every detail request; getStringExtra gives null when an extra is absent.
    mid = getIntent().getStringExtra("mid");
    pid = getIntent().getStringExtra("pid");

    materialItems = new ArrayList<>();
    datas = new ArrayList<>();
    // Both adapters keep the activity's own lists, so later loads mutate those lists and then call
    // notifyDataSetChanged.
    logAdapter = new DiseaseLogsAdapter(logList, logs, this);
    logList.setAdapter(logAdapter);
    imageLoader = new ImageLodUtil(this, 1);
    dataAdapter = new ConsultationDatasAdapter(dataList, datas, this);
    dataList.setAdapter(dataAdapter);
    dataAdapter.setOnItemClickListener(this);

    // First load; the counts, ids and status above stay at their defaults until it succeeds.
    loadDetail();
  }

  @Event(R.id.tv_add_cdiag)
  private void addDialog(View v){
    // The diagnosis screen opens only when the status is 1 or a diagnosis text already exists;
    // otherwise the tap does nothing.
    if(inhosStatus == 1 || !MyTextUtils.isEmpty(desconText)){
      Intent intent = new Intent(this, CurrentDiagnosisActivity.class);
      intent.putExtra("inhosRecId", inhosRecId);
      intent.putExtra("inhosStatus", inhosStatus);
      intent.putExtra("desconText", desconText);
      // Request 121 makes onActivityResult reload the detail when this screen returns RESULT_OK.
      CommonUtils.startActivityForResult(this, intent, 121);
      DateUtils2.startActivityAnim(this);
    }
  }

  @Event(R.id.tv_summary_edit)
  private void editSummary(View v){
    Intent intent1 = new Intent(this, DiseaseSummaryActivity.class);
    intent1.putExtra("inhosRecId", inhosRecId);
    intent1.putExtra("disAbs", disAbs);
    // Shares request code 121 with the other edit screens, so a saved summary triggers a full
    // reload.
    CommonUtils.startActivityForResult(this, intent1, 121);
    DateUtils2.startActivityAnim(this);
  }

  @Event(R.id.tv_addLog)
  private void addLogs(View v) {
    Intent intent3 = new Intent(this, DiseaseLogsActivity.class);
    intent3.putExtra("inhosRecId", inhosRecId);
    // The new log shows up only after the 121 reload refills the logs list.
    CommonUtils.startActivityForResult(this, intent3, 121);
    DateUtils2.startActivityAnim(this);
  }

  @Event(R.id.tv_finish)
  private void finishService(View v) {
    // Each kind with a positive count is counted, and the last positive one in the order picture
    // "1", phone "3", video "2" wins serviceTypeId; for example picCount 2, phoneCount 0 and
    // videoCount 1 give count 2, so the choice dialog appears.
    String serviceStr = "";
    int count = 0;
    if (picCount > 0) {
      count++;
      serviceTypeId = "1";
      serviceStr = "图文服务";
    }
    if (phoneCount > 0) {
      count++;
      serviceTypeId = "3";
      serviceStr = "电话服务";
    }
    if (videoCount > 0) {
      count++;
      serviceTypeId = "2";
      serviceStr = "视频服务";
    }
    // With two or more kinds left, the doctor picks one in the dialog; with exactly one, a confirm
    // dialog names it, for example 图文服务 when only picCount is positive.
    if(count > 1){
      new ServiceChoiceDialog(this, picCount, videoCount, phoneCount){

        @Override
        public void onServiceChosen(int serviceType) {
          // 0 means nothing was picked, so the dialog stays open and shows a toast.
          if(serviceType == 0){
            ToastUtils.toast(HospitalDetailActivity.this, "请选择结束项");
            return;
          }
          // The picked int becomes the string id that endService posts.
          serviceTypeId = serviceType + "";
          endService();
          dismiss();
        }
      }.show();
    } else {
      HintDialog2 dialog = new HintDialog2(HospitalDetailActivity.this) {
        @Override
        public void onOkClicked() {
          endService();
          dismiss();
        }

        @Override
        public void onCancelClicked() {
          dismiss();
        }
      };
      dialog.setMessage("是否确定结束患者的" + serviceStr);
      dialog.show();
    }
  }

  @Event(R.id.bt_detail_patient)
  private void contactPatient(View v) {
    // The menu panel is hidden first so only one panel is visible at a time; the patient panel
    // then toggles.
    dialogLayout.setVisibility(View.GONE);
    if (patientLayout.getVisibility() == View.VISIBLE) {
      patientLayout.setVisibility(View.GONE);
    } else {
      patientLayout.setVisibility(View.VISIBLE);
    }
  }

  @Event(R.id.but_contact_phoentm)
  private void picToPatient(View v) {
    // Chat needs fields from the loaded record, so a tap before the first successful load is
    // ignored.
    if (inhosBean == null) {
      return;
    }
    // Opens the chat with the patient's IM account, using "7" as the same service code that the
    // video call and upload also send.
    ChatActivity.startChat(this, imAccount, inhosBean.getFileId() + "", inhosBean.getMemberName(),
        "7");
  }

  @Event(R.id.but_contact_photm)
  private void phoneToPatient(View v) {
    // The dial dialog opens only after the base class grants the permissions tied to request 1009.
    requestPermission(new PermissionCallback() {
      @Override
      public void granted() {
        CallDialogUtils.showCallDialog(HospitalDetailActivity.this, imAccount);
      }
    }, 1009);
  }

  @Event(R.id.but_contact_vedtm)
  private void videoToPatient(View v) {
    requestPermission(new PermissionCallback() {
      @Override
      public void granted() {
        // Checked inside the callback because the permission result can arrive after the tap.
        if (inhosBean == null) {
          return;
        }
        // The call item carries the stay record id and the same "7" service code.
        VideoCallItem item = new VideoCallItem(
            String.valueOf(inhosBean.getInhosRecId()),
            "7",
            false);
        // The doctor's meeting number and password come from the application's stored user info.
        VideoCallHelper.startVideoCallWithHangUp(HospitalDetailActivity.this,
            HmApplication.getUserInfo().getMeetingNo(),
            HmApplication.getUserInfo().getMeetingPw(), imAccount, 0, true, item, false, null);
      }
    }, 1005);
  }

  @Event(R.id.none_dialog)
  private void hideDialog(View v) {
    dialogLayout.setVisibility(View.GONE);
  }

  @Event(R.id.none_patient)
  private void hidePatientDialog(View v) {
    patientLayout.setVisibility(View.GONE);
  }

  @Event(R.id.btn_send)
  private void sendMsg(View v) {
    patientLayout.setVisibility(View.GONE);
    // With status 1 the send button opens the notice screen directly; otherwise it toggles the
    // menu panel that offers notice, remind, stay records and medical records.
    if (inhosStatus == 1) {
      Intent intent = new Intent(this, SendNoticeActivity.class);
      intent.putExtra("comFlag", 2);
      intent.putExtra("inhosRecId", inhosRecId);
      intent.putExtra("mid", mid);
      CommonUtils.startActivity(this, intent);
      DateUtils2.startActivityAnim(this);
    } else {
      if (dialogLayout.getVisibility() == View.VISIBLE) {
        dialogLayout.setVisibility(View.GONE);
      } else {
        dialogLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  //发送须知
  @Event(R.id.bt_dialog_notice)
  private void sendNotice(View v) {
    dialogLayout.setVisibility(View.GONE);
    Intent intent = new Intent(this, SendNoticeActivity.class);
    intent.putExtra("comFlag", 2);
    intent.putExtra("inhosRecId", inhosRecId);
    intent.putExtra("mid", mid);
    CommonUtils.startActivity(this, intent);
    DateUtils2.startActivityAnim(this);
  }

  // 入院提醒
  @Event(R.id.bt_dialog_remind)
  private void sendRemind(View v) {
    dialogLayout.setVisibility(View.GONE);
    // hasRemind comes from the last load; 0 opens the screen for a new reminder, and any other
    // value shows the reminder history for this stay.
    if (hasRemind == 0) {
      Intent intent = new Intent(this, HospitalRemindActivity.class);
      intent.putExtra("mid", mid);
      intent.putExtra("inhosRecId", inhosRecId);
      intent.putExtra("comFlag", 2);
      intent.putExtra("comDetail", 1);
      intent.putExtra("pid", pid);
      CommonUtils.startActivity(this, intent);
      DateUtils2.startActivityAnim(this);
    } else {
      Intent intent = new Intent(this, RemindHisDetailActivity.class);
      intent.putExtra("inhosRecId", inhosRecId);
      CommonUtils.startActivity(this, intent);
      DateUtils2.startActivityAnim(this);
    }
  }

  //住院信息
  @Event(R.id.bt_dialog_hospital)
  private void toRecord(View v) {
    dialogLayout.setVisibility(View.GONE);
    patientLayout.setVisibility(View.GONE);
    // inhosCount comes from the detail response; 0 shows a toast instead of opening the list.
    if (inhosCount == 0) {
      ToastUtils.toast(this, "暂无住院记录");
      return;
    }
    Intent intent = new Intent(this, HospitalListActivity.class);
    intent.putExtra("mid", mid);
    intent.putExtra("pid", pid);
    CommonUtils.startActivity(this, intent);
    DateUtils2.startActivityAnim(this);
  }

  @Event(R.id.btn_titlebar_right)
  private void inOrOut(View v) {
    // Status 1 opens discharge settings, whose 121 result reloads the page; otherwise it opens
    // push service, whose 700 result sends the chat message below.
    if (inhosStatus == 1) {
      Intent intent = new Intent(this, DischargeSettingActivity.class);
      intent.putExtra("mid", mid);
      intent.putExtra("inhosRecId", inhosRecId);
      // Reads inhosBean directly, so this branch depends on a completed load.
      intent.putExtra("inhosTime", inhosBean.getInhosTime());
      CommonUtils.startActivityForResult(this, intent, 121);
      DateUtils2.startActivityAnim(this);
    } else {
      Intent intent = new Intent(this, PushServiceActivity.class);
      intent.putExtra("imAccount", imAccount);
      CommonUtils.startActivityForResult(this, intent, 700);
      DateUtils2.startActivityAnim(this);
    }
  }

  //病历资料
  @Event(R.id.bt_dialog_detail)
  private void pushService(View v) {
    dialogLayout.setVisibility(View.GONE);
    patientLayout.setVisibility(View.GONE);
    // Opens the records screen only when the detail response reported at least one material.
    if (materialCount == 0) {
      ToastUtils.toast(this, "暂无病历资料");
      return;
    }
    Intent intent = new Intent(this, MedicalRecordsActivity.class);
    intent.putExtra("pid", pid);
    intent.putExtra("mid", mid);
    intent.putExtra("conRecId", inhosRecId);
    CommonUtils.startActivity(this, intent);
    DateUtils2.startActivityAnim(this);
  }

  @Event(R.id.tv_addData)
  private void addData(View v) {
    Intent intent = new Intent(this, DataTypeActivity.class);
    // An empty stay id goes to the type picker; its selections come back in the 100 result.
    intent.putExtra("inHosRecId", "");
    CommonUtils.startActivityForResult(this, intent, 100);
    DateUtils2.startActivityAnim(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results other than RESULT_OK, such as a cancelled picker, leave every field and list
    // unchanged.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 100: {
          // Kept in fields because the gallery result under 200 no longer carries them.
          bigTypeId = data.getStringExtra("bigTypeId");
          smallTypeId = data.getStringExtra("smallTypeId");
          materialDate = data.getStringExtra("data");
          requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
              // Gallery allowing 1 to 9 images or videos; the choice returns under request code
              // 200.
              PictureSelector.create(HospitalDetailActivity.this)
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
                  .recordVideoSecond(60)//视频录制秒数
                  .isVideoSingleSelect(true)
                  .isVideoCompress(true)
                  .minVideoLengthCompress(20)
                  .maxVideoLengthCompress(200)
                  .forResult(200);
            }
          }, 1008);
        }
        break;
        case 200: {
          List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
          if (selectList != null && selectList.size() > 0) {
            // Only the first item's mime type sets the file type for the whole batch: "video/mp4"
            // splits into two parts starting with video and sends "4", "image/jpeg" sends "1", and
            // any other type uploads nothing.
            LocalMedia media = selectList.get(0);

            LogUtil.i("压缩::" + media.getCompressPath());
            LogUtil.i("原图::" + media.getPath());
            LogUtil.i("裁剪::" + media.getCutPath());
            LogUtil.i("类型::" + media.getPictureType());
            LogUtil.i("类型::" + media.getDuration());

            String[] typeStr = media.getPictureType().split("/");
            if (typeStr.length == 2) {
              if (typeStr[0].equals("video")) {
                uploadMedia(selectList, "4");
              } else if (typeStr[0].equals("image")) {
                uploadMedia(selectList, "1");
              }
            }
          }
        }
        break;
        case 700: {
          //发送消息
          String sendRecId = data.getStringExtra("sendRecId");
          LogUtil.i("sendRecId:" + sendRecId);
          Map<String, String> map = new HashMap<>();
          map.put("id", sendRecId);
          CustomMessage message = new CustomMessage(CustomMessage.Type.CLIENTSERVICEP, map);
          MessageDispatcher.sendMessage2(imAccount, message);
          ChatActivity.startChat(this, imAccount, inhosBean.getFileId() + "",
              inhosBean.getMemberName(), "7");
        }
        break;
        case 121: {
          // Every screen opened with 121 lands here, so any saved change reloads the whole detail.
          loadDetail();
        }
        break;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Both back paths return result code 200 with an empty intent before closing with the exit
    // animation.
    setResult(200, new Intent());
    finish();
    DateUtils2.finishActivityAnim(this);
  }

  @Event(R.id.iv_titlebar_back)
  private void onClickBack(View v) {
    setResult(200, new Intent());
    finish();
    DateUtils2.finishActivityAnim(this);
  }

  /**
   * 住院加载
   */
  private void loadDetail() {
    // Posts the doctor id with mid and pid; the response holds the stay record, the stay count and
    // the material count.
    RallefenParams params = new RallefenParams(
        ApiUrls.Endpoints.queryInHospitalDetailUrl,
        new RallefenParamsBuilder(this));
    params.addStr("docId", HmApplication.getUserInfo().getDocId());
    params.addStr("mid", mid);
    params.addStr("pid", pid);
    RequestUtils.sendPost(this, params,
        new MRequestListener<InHosDetailBean>(this) {
          @Override
          public void onStart() {
            showLoadingIfHidden();
          }

          @Override
          public void onSuccessed(InHosDetailBean detailBean) {
            dismissLoading();
            // A response with status false only shows its errMsg, leaving the views and fields as
            // they were.
            if (detailBean.status) {
              inhosBean = detailBean.getInhos();
              // With no stay record the no-data view appears and the title button hides; the
              // cached ids and counts keep their earlier values.
              if (inhosBean == null) {
                //没有数据
                noDataView.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                return;
              }
              hasRemind = inhosBean.getHasRemind();
              imageLoader.loadImage(doctorHead, inhosBean.getFileId());
              nameText.setText(inhosBean.getMemberName());
              sexText.setText(inhosBean.getSex());
              ageText.setText(inhosBean.getAgeStr());

              // These two counts decide whether the stay-records and medical-records taps open a
              // screen or show a toast.
              inhosCount = detailBean.getInhosCount();
              materialCount = detailBean.getMaterialCount();

              desconText = inhosBean.getDesconText();
              inhosStatus = inhosBean.getInhosStatus();
              inhosRecId = inhosBean.getInhosRecId() + "";
              imAccount = inhosBean.getImAccount();
              disAbs = inhosBean.getDisAbs();

              statusText.setText(inhosBean.getInhosStatusName());
              if(inhosBean.getInhosStatus() == 1){
                statusText.setTextColor(ContextCompat.getColor(HospitalDetailActivity.this,
                    R.color.common_green));
              } else {
                statusText.setTextColor(ContextCompat.getColor(HospitalDetailActivity.this,
                    R.color.common_gray));
              }

              // Status 1 shows the admission time and enables the log and summary editors; any
              // other status shows the time range, hides the editors and asks for the service
              // counts.
              if (inhosBean.getInhosStatus() == 1) {
                timeLeftText.setText("入院时间");
                inhosTimeText.setText(inhosBean.getInhosTime());
                rightButton.setText("出院");
                sendButton.setText("发送须知");

                addLogText.setVisibility(View.VISIBLE);
                summaryEditText.setVisibility(View.VISIBLE);
              } else {
                timeLeftText.setText("住院时间");
                inhosTimeText.setText(inhosBean.getInhosTime() + " 至 " + inhosBean.getOutTime());
                rightButton.setText("推送服务");
                sendButton.setText("发送···");

                addLogText.setVisibility(View.GONE);
                summaryEditText.setVisibility(View.GONE);

                loadServiceCount();
              }
              // The diagnosis text is shown as stored when the status is 1 and passed through
              // disposeStr otherwise; the summary always goes through disposeStr.
              if (inhosStatus == 1) {
                diagnosisText.setText(inhosBean.getDesconText());
              } else {
                diagnosisText.setText(DateUtils2.disposeStr(inhosBean.getDesconText()));
              }
              msgText.setText(DateUtils2.disposeStr(inhosBean.getDisAbs()));

              // Refilled in place so that logAdapter, which holds this same list, sees the new
              // entries.
              logs.clear();
              logs.addAll(inhosBean.getLogs());
              // The adapter gets the status and the stay id before it redraws its rows.
              logAdapter.setInhosStatus(inhosStatus);
              logAdapter.setInhosRecId(inhosRecId);
              logAdapter.notifyDataSetChanged();

              buildMaterialItems(inhosBean.getMaterals());
            } else {
              ToastUtils.toast(HospitalDetailActivity.this, detailBean.errMsg);
            }
          }

          @Override
          public void finished() {
            dismissLoading();
          }
        });
  }

  /**
   * 构建资料item
   *
   * @param jsonBeans list
   */
  private void buildMaterialItems(List<MateralsBean> jsonBeans) {
    // Both lists are cleared first, so a null or empty material list leaves the view empty instead
    // of showing stale rows.
    datas.clear();
    materialItems.clear();
    if (jsonBeans != null && !jsonBeans.isEmpty()) {
      // Flattens three levels, for example big type A whose small type X has two files and whose
      // small type Y has one: rows A(1), X-first(2), X-second(3), Y-first(2); a small type with no
      // files adds no row.
      for (int j = 0; j < jsonBeans.size(); j++) {
        ConsulationDatasItem item = new ConsulationDatasItem();
        item.type = 1;
        item.title1 = jsonBeans.get(j).getBigMaterialTypeName();
        datas.add(item);
        List<MateralsBean.XlListBean> xlListBeans = jsonBeans.get(j).getXlList();
        for (int k = 0; k < xlListBeans.size(); k++) {
          List<MateralsBean.XlListBean.ZlListBean> zlListBeans = xlListBeans.get(k).getZlList();
          for (int g = 0; g < zlListBeans.size(); g++) {
            ConsulationDatasItem item2 = new ConsulationDatasItem();
            // The first file of each small type is type 2 and the rest are type 3, which lets the
            // adapter tell where a small type starts.
            if (g == 0) {
              item2.type = 2;
            } else {
              item2.type = 3;
            }
            item2.title1 = jsonBeans.get(j).getBigMaterialTypeName();
            item2.title2 = xlListBeans.get(k).getMaterialTypeName();
            item2.time = zlListBeans.get(g).getMaterialDate();
            item2.fileId = zlListBeans.get(g).getFileId();
            item2.isBr = zlListBeans.get(g).getIsBr();
            item2.fileType = zlListBeans.get(g).getFileType();
            item2.fileLength = zlListBeans.get(g).getFileLength();
            item2.materialId = zlListBeans.get(g).getMaterialId()+"";
            datas.add(item2);
            // The same item object goes into both lists, so the file rows in datas and
            // materialItems are shared instances.
            materialItems.add(item2);
          }
        }
      }
    }
    dataAdapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(View view, int position) {
    // Header rows do nothing; any file row opens the viewer over all files and starts at the
    // tapped file's fileId.
    if (datas.get(position).type != 1) {
      PicOrVideoBean bean = new PicOrVideoBean();
      List<PicOrVideoItemBean> newList = new ArrayList<>();
      for (int i = 0; i < materialItems.size(); i++) {
        ConsulationDatasItem sourceItem = materialItems.get(i);
        PicOrVideoItemBean viewerItem = new PicOrVideoItemBean();
        viewerItem.title1 = sourceItem.title1;
        viewerItem.title2 = sourceItem.title2;
        viewerItem.time = sourceItem.time;
        viewerItem.fileId = sourceItem.fileId;
        viewerItem.isBr = sourceItem.isBr;
        viewerItem.fileType = sourceItem.fileType;
        viewerItem.fileLength = sourceItem.fileLength;
        viewerItem.materialId = sourceItem.materialId;
        newList.add(viewerItem);
      }
      bean.setNetWork(false);
      bean.setPicOrVideoList(newList);
      bean.setCurrentFileId(datas.get(position).fileId);
      Intent intent1 = new Intent(this, PicAndVideoViewerActivity.class);
      intent1.putExtra("pic.video.bean", bean);
      // Opened under 121, so returning RESULT_OK from the viewer reloads the detail.
      CommonUtils.startActivityForResult(this, intent1, 121);
      DateUtils2.startActivityAnim(this);
    }
  }

  /**
   * 服务结束
   */
  private void endService() {
    RallefenParams params = new RallefenParams(
        ApiUrls.Endpoints.finishServiceUrl,
        new RallefenParamsBuilder(this));
    params.addStr("docId", HmApplication.getUserInfo().getDocId());
    params.addStr("imAccount", imAccount);
    // serviceTypeId must already be set by finishService or the choice dialog before this request
    // is built.
    params.addStr("inhosServicetypeId", serviceTypeId);
    RequestUtils.sendPost(this, params,
        new MRequestListener<ReturnBase>(this) {
          @Override
          public void onSuccessed(ReturnBase base) {
            if (base.status) {
              // On success the counts are fetched again, so the finish button hides once no
              // service is left.
              loadServiceCount();
              ToastUtils.toast(HospitalDetailActivity.this, "结束成功");
            } else {
              ToastUtils.toast(HospitalDetailActivity.this, base.errMsg);
            }
          }

          @Override
          public void finished() {
          }
        });
  }

  /**
   * 上传图片
   *
   * @param list     选择的文件
   * @param fileType 文件类型
   */
  private void uploadMedia(List<LocalMedia> list, String fileType) {
    RallefenParams params = new RallefenParams(
        ApiUrls.Endpoints.uploadBzInfoUrl,
        new RallefenParamsBuilder(this));

    // Common fields for the upload; the stay id goes under conRecId and "7" is again the service
    // code.
    params.addStr("mid", HmApplication.getUserInfo().getDocId());
    params.addStr("conRecId", inhosRecId);
    params.addStr("loginRoleId", "2");
    params.addStr("serviceTypeId", "7");

    // Each file is added under the repeated key files, with an indexed fileTypes entry that uses
    // the single type chosen from the first item.
    for (int i = 0; i < list.size(); i++) {
      params.addStr("fileTypes[" + i + "]", fileType);
      params.addFile("files", list.get(i).getPath().toString());
    }

    params.addStr("bigMaterialTypeId", bigTypeId);
    params.addStr("materialTypeId", smallTypeId);
    params.addStr("materialDate", materialDate);

    RequestUtils.sendPost(this, params,
        new MRequestListener<ReturnBase>(this) {
          @Override
          public void onStart() {
            uploadingDialog = new UpLoadingDialog(HospitalDetailActivity.this) {
            };
            uploadingDialog.setMessage("正在提交");
            uploadingDialog.setCancelable(false);
            uploadingDialog.show();
          }

          @Override
          public void onLoading(long total, long current, boolean isUploading) {
            double c = (double) current;
            double t = (double) total;
            // Progress as a whole percent, for example 512 of 2048 bytes gives 25%.
            int progress = (int) (c / t * 100);
            uploadingDialog.setProgress(progress + "%");
          }

          @Override
          public void onSuccessed(ReturnBase base) {
            // The dialog is dismissed here and again in finished, so it closes whether the call
            // succeeds or not.
            if (uploadingDialog != null) {
              uploadingDialog.dismiss();
            }
            if (base.status) {
              HintDialog dialog = new HintDialog(HospitalDetailActivity.this) {
                @Override
                public void onOkClicked() {
                  // The new material appears only after the user confirms the success dialog,
                  // which triggers the reload.
                  loadDetail();
                  dismiss();
                }
              };
              dialog.setMessage("上传成功");
              dialog.setCancelable(false);
              dialog.show();
            } else {
              ToastUtils.toast(HospitalDetailActivity.this, base.errMsg);
            }
          }

          @Override
          public void finished() {
            if (uploadingDialog != null) {
              uploadingDialog.dismiss();
            }
          }
        });
  }

  /**
   * 服务数量加载
   */
  private void loadServiceCount() {
    RallefenParams params = new RallefenParams(
        ApiUrls.Endpoints.queryBuyServiceUrl,
        new RallefenParamsBuilder(this));
    // Only the doctor id and mid are sent; the response gives the remaining picture, video and
    // phone counts.
    params.addStr("docId", HmApplication.getUserInfo().getDocId());
    params.addStr("mid", mid);
    RequestUtils.sendPost(this, params,
        new MRequestListener<ServiceCountBean>(this) {
          @Override
          public void onSuccessed(ServiceCountBean bean) {
            if (bean.status) {
              picCount = bean.getPicCount();
              videoCount = bean.getVideoCount();
              phoneCount = bean.getPhoneCount();
              // The finish button shows only while at least one count is positive, which is the
              // condition finishService relies on.
              if(picCount > 0 || videoCount > 0 || phoneCount > 0){
                finishButton.setVisibility(View.VISIBLE);
              } else {
                finishButton.setVisibility(View.GONE);
              }
            } else {
              ToastUtils.toast(HospitalDetailActivity.this, bean.errMsg);
            }
          }

          @Override
          public void finished() {
          }
        });
  }
}
