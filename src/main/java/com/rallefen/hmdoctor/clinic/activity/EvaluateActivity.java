/*
 * Lets a doctor publish an evaluation of a finished service record, or view one already saved.
 * onCreate reads evaStatus, regRecId and serviceTypeId from the Intent and picks one of two modes.
 * In read-only mode (status 1 with type "6", or status 5 with type "20") it loads the saved
 * evaluation from the server. In edit mode it builds source and tag checkboxes from local basic
 * data and loads the record header from one of two endpoints, chosen by type. Checkbox listeners
 * keep selectedTags and serviceList matched to the user's picks, and changing satisfaction
 * rebuilds the tags and clears selectedTags. The title-bar button checks the ratings, asks for
 * confirmation, then submitEvaluation posts every field as indexed form parameters.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.EvaluateBean;
import com.rallefen.hmdoctor.clinic.bean.EvaluateItem;
import com.rallefen.hmdoctor.clinic.bean.OutPatDetEval;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.FlowLayout;
import com.rallefen.hmdoctor.common.views.IRatingBar;
import com.rallefen.hmdoctor.common.views.StarView;
import com.rallefen.hmdoctor.recover.bean.QueryRecoGuidRecBean;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DensityUtil;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Describe:发布评价
 */
@ContentView(R.layout.activity_evaluate)
public class EvaluateActivity extends PermissionBaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;


    //    评价结果
    @ViewInject(R.id.img_result)
    private ImageView resultImage;
    @ViewInject(R.id.tv_result)
    private TextView resultView;
    //    评价时间
    @ViewInject(R.id.tv_etime)
    private TextView evaTimeView;
    //    完成时间
    @ViewInject(R.id.tv_stime)
    private TextView endTimeView;
    //    医生信息
    @ViewInject(R.id.tv_name_doc)
    private TextView doctorNameView;
    @ViewInject(R.id.tv_job)
    private TextView jobView;
    @ViewInject(R.id.tv_org)
    private TextView orgView;
    //    患者信息
    @ViewInject(R.id.tv_name_pat)
    private TextView patientNameView;
    @ViewInject(R.id.tv_sex)
    private TextView sexView;
    @ViewInject(R.id.tv_age)
    private TextView ageView;
    //    评价内容
    @ViewInject(R.id.et_content)
    private EditText contentEditText;
    //    语音输入按钮
    @ViewInject(R.id.btn_radio)
    private Button speechButton;
    //    字数统计
    @ViewInject(R.id.tv_num)
    private TextView countView;
    //    客服评价
    @ViewInject(R.id.bar_customer)
    private IRatingBar customerRatingBar;
    //    全科评价
    @ViewInject(R.id.bar_doc)
    private IRatingBar doctorRatingBar;
    //    专家评价
    @ViewInject(R.id.bar_expert)
    private IRatingBar expertRatingBar;
    //    满意度
    @ViewInject(R.id.group_manner)
    private RadioGroup mannerGroup;
    //    满意度标签
    @ViewInject(R.id.fl_type2)
    private FlowLayout tagFlowLayout;
    //    评价来源
    @ViewInject(R.id.fl_type)
    private FlowLayout sourceFlowLayout;

    /**
     * Tag lists for satisfaction levels 1, 2 and 3, read from BasicDataDao by loadEvaTags. They
     * are filled only on the edit-mode path; onCheckedChanged picks one of them to render.
     */
    private List<EvaluateItem.EvatagsBean> mannerTags1, mannerTags2, mannerTags3;
    /**
     * Tags currently checked by the user, in the order they were checked. Entries are added and
     * removed by the tag checkbox listeners, the list is emptied whenever the satisfaction level
     * changes, and it is sent as evaluate.evatags[i].
     */
    private List<EvaluateItem.EvatagsBean> selectedTags = new ArrayList<>();
    /**
     * Evaluation sources currently checked, kept in step by the source checkbox listeners and sent
     * as evaluate.evaSources[i].
     */
    private List<EvaluateItem.EvaSourcesBean> serviceList = new ArrayList<>();
    //    是否匿名
    @ViewInject(R.id.ck_name)
    private CheckBox anonymousCheckBox;
    @ViewInject(R.id.tv_tip)
    private TextView tipView;
    @ViewInject(R.id.view_line1)
    private View line1View;
    @ViewInject(R.id.view_white)
    private View whiteView;
    @ViewInject(R.id.line_zw)
    private View zwLineView;
    @ViewInject(R.id.tv_zw)
    private TextView zwView;

    @ViewInject(R.id.layout_num)
    private RelativeLayout numLayout;
    @ViewInject(R.id.layout_manner)
    private LinearLayout mannerLayout;
    @ViewInject(R.id.layout_kf)
    private LinearLayout kfLayout;
    @ViewInject(R.id.layout_doc)
    private LinearLayout doctorLayout;

    //    必填标记
    @ViewInject(R.id.tv_eva_must)
    private TextView evaMustView;
    @ViewInject(R.id.tv_kf_must)
    private TextView kfMustView;
    @ViewInject(R.id.tv_doc_must)
    private TextView docMustView;
    @ViewInject(R.id.tv_expert_must)
    private TextView expertMustView;

    @ViewInject(R.id.layout_content)
    private LinearLayout contentLayout;

    private BasicDataDao basicDataDao;

    /**
     * serviceTypeId drives the layout: "6" and "20" are the only values handled. regRecId is sent
     * as regRecId, or as guidRecId by loadRecoGuid.
     */
    private String serviceTypeId, regRecId;
    //    评价状态
    private int evaStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("评价内容");
        // A missing extra gives 0, which never matches the read-only test, so the screen opens in
        // edit mode.
        evaStatus = getIntent().getIntExtra("evaStatus", 0);
        regRecId = getIntent().getStringExtra("regRecId");
        serviceTypeId = getIntent().getStringExtra("serviceTypeId");


        basicDataDao = new BasicDataDao(this);

        // One StarView instance is shared by all three rating bars.
        StarView starView = new StarView();
        customerRatingBar.setRatingView(starView);
        doctorRatingBar.setRatingView(starView);
        expertRatingBar.setRatingView(starView);

        customerRatingBar.setHalf(false);
        doctorRatingBar.setHalf(false);
        expertRatingBar.setHalf(false);

        // Type "6" shows the customer-service and general-doctor rating sections, and "20" hides
        // them. Any other value leaves the layout defaults. This matches btnRight, which requires
        // those two ratings only for type "6".
        if ("6".equals(serviceTypeId)) {
            kfLayout.setVisibility(View.VISIBLE);
            doctorLayout.setVisibility(View.VISIBLE);
        } else if ("20".equals(serviceTypeId)) {
            kfLayout.setVisibility(View.GONE);
            doctorLayout.setVisibility(View.GONE);
        }
        // The "no sources" placeholder starts hidden; loadEvaluation shows it only when a saved
        // evaluation has no sources.
        zwView.setVisibility(View.GONE);
        zwLineView.setVisibility(View.GONE);
        // Read-only test, parsed as (status 1 and type "6") or (status 5 and type "20"). For
        // example, status 1 with type "20" falls through to edit mode.
        if (evaStatus == 1 && "6".equals(serviceTypeId)
                || evaStatus == 5 && "20".equals(serviceTypeId)) {
//            已评价，查看已评价
            contentEditText.setEnabled(false);
            speechButton.setVisibility(View.GONE);
            numLayout.setVisibility(View.GONE);
            customerRatingBar.setEnabled(false);
            doctorRatingBar.setEnabled(false);
            expertRatingBar.setEnabled(false);
            evaMustView.setVisibility(View.GONE);
            kfMustView.setVisibility(View.GONE);
            docMustView.setVisibility(View.GONE);
            expertMustView.setVisibility(View.GONE);
            // In read-only mode the radio group is replaced by mannerLayout, whose face icon and
            // text loadEvaluation sets from the saved level.
            mannerGroup.setVisibility(View.GONE);
            mannerLayout.setVisibility(View.VISIBLE);
            loadEvaluation();
        } else {
//            评价
            contentEditText.setEnabled(true);
            speechButton.setVisibility(View.VISIBLE);
            numLayout.setVisibility(View.VISIBLE);
            customerRatingBar.setEnabled(true);
            doctorRatingBar.setEnabled(true);
            expertRatingBar.setEnabled(true);
            evaMustView.setVisibility(View.VISIBLE);
            kfMustView.setVisibility(View.VISIBLE);
            docMustView.setVisibility(View.VISIBLE);
            expertMustView.setVisibility(View.VISIBLE);
            // The publish button is made visible only here, so btnRight and submitEvaluation can
            // be reached only in edit mode.
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("发布");
            mannerLayout.setVisibility(View.GONE);
            mannerGroup.setVisibility(View.VISIBLE);
            // Tags and sources come from local data, so the chips exist before the header request
            // returns.
            loadEvaTags();
            // An evaluation time exists only for a saved evaluation, so it is hidden while
            // composing.
            evaTimeView.setVisibility(View.GONE);
            if ("6".equals(serviceTypeId)) {
                loadOutPatDetail();
            } else if ("20".equals(serviceTypeId)) {
                loadRecoGuid();
            }
        }

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter updates only up to 240 characters. Beyond that it keeps its last
                // value; for example, at 241 characters it still shows "240/240". The toast fires
                // only when the length is exactly 240.
                if (s.length() <= 240) {
                    countView.setText(s.length() + "/240");
                }
                if (s.length() == 240) {
                    ToastUtils.toast(EvaluateActivity.this, "已达到最大字数");
                }
            }
        });

        // The listener is registered after loadEvaTags has drawn the level-1 tags, so that first
        // build does not pass through onCheckedChanged.
        mannerGroup.setOnCheckedChangeListener(this);
    }

    //    语音
    @Event(R.id.btn_radio)
    private void speech(View view) {
        // Asks for the permission under request code 1002. Only once it is granted does it open
        // the speech screen, with request code 100, which onActivityResult checks.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent intent = new Intent(EvaluateActivity.this, RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(EvaluateActivity.this, intent, 100);
                DateUtils2.playBackTransition(EvaluateActivity.this);
            }
        }, 1002);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 is used. The recognised text is appended to the
        // trimmed current content; for example, "头痛 " plus "发热" becomes "头痛发热". The cursor is then
        // moved to the end.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String content = contentEditText.getText().toString().trim();
            String speechResult = data.getStringExtra("RallefenSpeechResult");
            contentEditText.setText(content + speechResult);
            contentEditText.setSelection(contentEditText.getText().toString().length());
        }
    }

    /**
     * Header for type "6": posts the doctor id and regRecId, then fills completion time, patient
     * and doctor fields. A false status toasts the server message. The loading view is dismissed
     * on no network, on success and in finished.
     */
    public void loadOutPatDetail() {
        RallefenParams childParams = new RallefenParams(ApiUrls.Endpoints.queryOutpatDetForEvalUrl, new RallefenParamsBuilder(this));
        childParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        childParams.addStr("regRecId", regRecId);
        RequestUtils.sendPost(this, childParams, new MRequestListener<OutPatDetEval>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onNoNetwork() {
                dismissLoading();
            }

            @Override
            public void onSuccessed(OutPatDetEval mode) {
                dismissLoading();
                if (mode.status) {
                    OutPatDetEval.RecBean rec = mode.getRec();
                    endTimeView.setText("完成时间：" + DateUtils2.shortDateTime(rec.getEndTime()));
                    patientNameView.setText(rec.getMemberName());
                    sexView.setText(rec.getSex());
                    ageView.setText(rec.getAgeStr());
                    doctorNameView.setText(rec.getRegDocName());
                    jobView.setText(rec.getTitleName());
                    orgView.setText(rec.getRegOrgName());
                } else {
                    ToastUtils.toast(EvaluateActivity.this, mode.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Header for type "20": the doctor id goes as "id", regRecId as "guidRecId", and selectRegist
     * is sent empty. Here the loading view is dismissed only in finished.
     */
    public void loadRecoGuid() {
        RallefenParams childParams = new RallefenParams(ApiUrls.Endpoints.queryRecoGuidRecUrl, new RallefenParamsBuilder(this));
        childParams.addStr("id", HmApplication.getUserInfo().getDocId());

        childParams.addStr("guidRecId", regRecId);
        childParams.addStr("selectRegist", "");
        RequestUtils.sendPost(this, childParams, new MRequestListener<QueryRecoGuidRecBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryRecoGuidRecBean bean) {
                if (bean.isStatus()) {
                    QueryRecoGuidRecBean.RecoGuidBean recoGuid = bean.getRecoGuid();
                    endTimeView.setText("完成时间：" + DateUtils2.shortDateTime(recoGuid.getEndTime()));
                    patientNameView.setText(recoGuid.getMemberName());
                    sexView.setText(recoGuid.getSex());
                    ageView.setText(recoGuid.getAgeStr());
                    doctorNameView.setText(recoGuid.getDoctorName());
                    jobView.setText(recoGuid.getTitleName());
                    orgView.setText(recoGuid.getOrgName());
                } else {
                    ToastUtils.toast(EvaluateActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }


    /**
     * Read-only path: posts doctor id, service type and record id, and fills every widget from the
     * returned EvaluateItem, including ratings, tags, sources and the anonymity display.
     */
    public void loadEvaluation() {
        RallefenParams childParams = new RallefenParams(ApiUrls.Endpoints.queryOutpatEvaluateUrl, new RallefenParamsBuilder(this));
        childParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        childParams.addStr("serviceTypeId", serviceTypeId);
        childParams.addStr("regRecId", regRecId);
        RequestUtils.sendPost(this, childParams, new MRequestListener<EvaluateBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onNoNetwork() {
                dismissLoading();
            }

            @Override
            public void onSuccessed(EvaluateBean bean) {
                dismissLoading();
                if (bean.status) {
                    EvaluateItem item = bean.getEvaluate();
                    // For a saved evaluation the completion time shown is the item's visit time.
                    endTimeView.setText("完成时间：" + DateUtils2.shortDateTime(item.getVisitTime()));
                    patientNameView.setText(item.getMemberName());
                    sexView.setText(item.getSex());
                    ageView.setText(item.getAgeStr());
                    doctorNameView.setText(item.getRegDocName());
                    jobView.setText(item.getTitleName());
                    orgView.setText(item.getRegOrgName());
                    evaTimeView.setText("评价时间：" + DateUtils2.shortDateTime(item.getEvaTime()));

                    // Levels 1, 2 and 3 map to the happy, so-so and unhappy faces and texts. Any
                    // other value shows "满意", the same default that submitEvaluation sends when no
                    // button is checked.
                    switch (item.getEvaLevel()) {
                        case 1:
                            resultImage.setImageResource(R.mipmap.face_happy_white);
                            resultView.setText("满意");
                            break;
                        case 2:
                            resultImage.setImageResource(R.mipmap.face_soso_white);
                            resultView.setText("一般");
                            break;
                        case 3:
                            resultImage.setImageResource(R.mipmap.face_nothappy_white);

                            resultView.setText("不满意");
                            break;
                        default:
                            resultImage.setImageResource(R.mipmap.face_happy_white);

                            resultView.setText("满意");
                            break;
                    }

                    // Because evaStatus is in the read-only state here, addTagViews draws these
                    // chips disabled with no listeners.
                    if (item.getEvatags() != null) {
                        addTagViews(item.getEvatags());
                    }
                    // A null or empty source list shows the placeholder instead of source chips.
                    if (item.getEvaSources() == null || item.getEvaSources().isEmpty()) {
                        zwView.setVisibility(View.VISIBLE);
                        zwLineView.setVisibility(View.VISIBLE);
                    } else {
                        addSourceViews(item.getEvaSources());
                    }

                    // Both branches strip the checkbox icon and padding and hide the tip. Only a
                    // flag other than 1 changes the text to "公开"; flag 1 keeps the layout's own
                    // text.
                    if (item.getAnonymouFlag() == 1) {
                        anonymousCheckBox.setButtonDrawable(null);
                        anonymousCheckBox.setPadding(0, 0, 0, 0);
                        tipView.setVisibility(View.GONE);
                    } else {
                        anonymousCheckBox.setButtonDrawable(null);
                        anonymousCheckBox.setText("公开");
                        anonymousCheckBox.setPadding(0, 0, 0, 0);
                        tipView.setVisibility(View.GONE);
                    }
                    customerRatingBar.setRating(item.getCustomerStar());
                    doctorRatingBar.setRating(item.getGendocStar());
                    expertRatingBar.setRating(item.getPerdocStar());
                    contentEditText.setText(item.getEvaContent());

                    // The tag area and its spacers are hidden only for a non-null empty list. A
                    // null list skips addTagViews above and leaves the area visible but empty.
                    if (item.getEvatags() != null && item.getEvatags().isEmpty()) {
                        tagFlowLayout.setVisibility(View.GONE);
                        line1View.setVisibility(View.GONE);
                        whiteView.setVisibility(View.GONE);
                    }
                    // With no saved content, the content block and its divider are hidden.
                    if (MyTextUtils.isEmpty(item.getEvaContent())) {
                        contentLayout.setVisibility(View.GONE);
                        line1View.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.toast(EvaluateActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }


    /**
     * Reads every widget at send time and posts the evaluation. The anonymity checkbox becomes "1"
     * or "0", ratings are turned to strings by concatenation, evaRole is fixed at "2", and the
     * service type and record id are echoed back. On success it sets RESULT_OK for the caller and
     * closes the screen.
     */
    public void submitEvaluation() {
        RallefenParams childParams = new RallefenParams(ApiUrls.Endpoints.saveOutpatEvaluateUrl, new RallefenParamsBuilder(this));
        childParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        childParams.addStr("evaluate.anonymouFlag", anonymousCheckBox.isChecked() ? "1" : "0");
        childParams.addStr("evaluate.customerStar", customerRatingBar.getRating() + "");
        childParams.addStr("evaluate.evaContent", contentEditText.getText().toString());

        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no case, so
        // evaLevel stays "1".
        String evaLevel = "1";
        switch (mannerGroup.getCheckedRadioButtonId()) {
            case R.id.btn_happy:
                evaLevel = "1";
                break;
            case R.id.btn_soso:
                evaLevel = "2";
                break;
            case R.id.btn_nothappy:
                evaLevel = "3";
                break;
        }
        childParams.addStr("evaluate.evaLevel", evaLevel);
        // Indexes follow the order in which items were checked. For example, two checked sources
        // produce evaluate.evaSources[0].evasourceId and evaluate.evaSources[1].evasourceId.
        for (int i = 0; i < serviceList.size(); i++) {
            EvaluateItem.EvaSourcesBean item = serviceList.get(i);
            childParams.addStr("evaluate.evaSources[" + i + "].evasourceId", item.getEvasourceId());
        }
        for (int i = 0; i < selectedTags.size(); i++) {
            EvaluateItem.EvatagsBean item = selectedTags.get(i);
            childParams.addStr("evaluate.evatags[" + i + "].evaTagId", item.getEvaTagId());
        }

        childParams.addStr("evaluate.gendocStar", doctorRatingBar.getRating() + "");
        childParams.addStr("evaluate.perdocStar", expertRatingBar.getRating() + "");
        childParams.addStr("evaluate.regRecId", regRecId);
        childParams.addStr("evaluate.evaRole", "2");
        childParams.addStr("evaluate.serviceTypeId", serviceTypeId);

        RequestUtils.sendPost(this, childParams, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onNoNetwork() {
                dismissLoading();
            }

            @Override
            public void onSuccessed(ReturnBase mode) {
                dismissLoading();
                if (mode.status) {
                    ToastUtils.toast(EvaluateActivity.this, "发布成功");
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(EvaluateActivity.this);
                } else {
                    ToastUtils.toast(EvaluateActivity.this, mode.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Clears the flow layout first, so switching satisfaction level replaces the chips instead of
     * adding to them. Each tag becomes a checkbox with no button icon, sized in dp. Read-only
     * chips are disabled and get no listener. Editable chips capture the list and their index, and
     * add or remove that bean in selectedTags. Removal uses equals and drops the first match.
     */
    @SuppressLint("ResourceType")
    private void addTagViews(final List<EvaluateItem.EvatagsBean> list) {
        tagFlowLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final EvaluateItem.EvatagsBean item = list.get(i);

            CheckBox checkBox = new CheckBox(this);
            checkBox.setTag(i);
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setPadding(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), 0);
            checkBox.setButtonDrawable(null);
            checkBox.setText(item.getTagName());
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 17f);
            lp.setMargins(DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), 0, 0);
            lp.height = DensityUtil.dip2px(this, 25);
            checkBox.setLayoutParams(lp);

            if (evaStatus == 1 && "6".equals(serviceTypeId)
                    || evaStatus == 5 && "20".equals(serviceTypeId)) {
                checkBox.setBackgroundResource(R.drawable.bg_manner_orange);
                checkBox.setTextColor(getResources().getColor(R.color.t50));
                checkBox.setEnabled(false);
            } else {
                checkBox.setBackgroundResource(R.drawable.bg_mannertag_selector);
                checkBox.setTextColor(getResources().getColorStateList(R.drawable.text_mannertag_selector));
                checkBox.setEnabled(true);

                final int index = i;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedTags.add(list.get(index));
                        } else {
                            selectedTags.remove(list.get(index));
                        }
                    }
                });
            }

            tagFlowLayout.addView(checkBox);
        }
    }

    /**
     * Builds one checkbox per source, like addTagViews, but without clearing the layout first; it
     * is called at most once per screen, from either loadEvaTags or loadEvaluation. Editable chips
     * add or remove their bean in serviceList.
     */
    @SuppressLint("ResourceType")
    private void addSourceViews(final List<EvaluateItem.EvaSourcesBean> list) {
        for (int i = 0; i < list.size(); i++) {
            final EvaluateItem.EvaSourcesBean item = list.get(i);

            CheckBox checkBox = new CheckBox(this);
            checkBox.setTag(i);
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setPadding(DensityUtil.dip2px(this, 12), 0, DensityUtil.dip2px(this, 12), 0);
            checkBox.setButtonDrawable(null);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            checkBox.setText(item.getEvasourceName());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 17f);
            lp.setMargins(DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), 0, 0);
            lp.height = DensityUtil.dip2px(this, 30);
            checkBox.setLayoutParams(lp);

            if (evaStatus == 1 && "6".equals(serviceTypeId)
                    || evaStatus == 5 && "20".equals(serviceTypeId)) {
                checkBox.setBackgroundResource(R.drawable.bg_service_theme);
                checkBox.setTextColor(getResources().getColor(R.color.t40));
                checkBox.setEnabled(false);

            } else {
                checkBox.setBackgroundResource(R.drawable.bg_servicetag_selector);
                checkBox.setTextColor(getResources().getColorStateList(R.drawable.text_servicetag_selector));
                checkBox.setEnabled(true);

                final int index = i;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            serviceList.add(list.get(index));
                        } else {
                            serviceList.remove(list.get(index));
                        }
                    }
                });
            }
            sourceFlowLayout.addView(checkBox);
        }
    }

    /**
     * Reads sources and all three tag levels from local basic data. It shows the level-1 tags
     * first, in line with the default evaLevel "1".
     */
    private void loadEvaTags() {
        ArrayList<EvaluateItem.EvaSourcesBean> list = basicDataDao.getEvaSourcesList();
        mannerTags1 = basicDataDao.getEvaTagsByLevel(1);
        mannerTags2 = basicDataDao.getEvaTagsByLevel(2);
        mannerTags3 = basicDataDao.getEvaTagsByLevel(3);
        addSourceViews(list);
        addTagViews(mannerTags1);
    }


    /**
     * Validates before confirming. Customer and general-doctor stars are required only for type
     * "6", and expert stars for every type. Each failure toasts a message and stops. On OK the
     * dialog dismisses itself and then submits.
     */
    @Event(R.id.btn_titlebar_right)
    private void btnRight(View view) {

        if (customerRatingBar.getRating() == 0 && "6".equals(serviceTypeId)) {
            ToastUtils.toast(this, "请评价客服服务");
            return;
        }
        if (doctorRatingBar.getRating() == 0 && "6".equals(serviceTypeId)) {
            ToastUtils.toast(this, "请评价全科医生");
            return;
        }
        if (expertRatingBar.getRating() == 0) {
            ToastUtils.toast(this, "请评价专家服务");
            return;
        }
        HintDialog2 dialog = new HintDialog2(this) {

            @Override
            public void onOkClicked() {
                dismiss();
                submitEvaluation();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage("确定提交评价内容吗？");
        dialog.show();
    }

    /**
     * Closes without setting a result, so the caller receives the default RESULT_CANCELED.
     */
    @Event(R.id.layout_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Same as the title-bar back button: it finishes directly with the forward transition instead
     * of calling super.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Rebuilds the tag chips for the chosen level, falling back to level 1 for any other id.
     * selectedTags is cleared afterwards because the new chips all start unchecked. Without the
     * clear, tags picked under the previous level would still be submitted.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btn_happy:
                addTagViews(mannerTags1);
                break;
            case R.id.btn_soso:
                addTagViews(mannerTags2);
                break;
            case R.id.btn_nothappy:
                addTagViews(mannerTags3);
                break;
            default:
                addTagViews(mannerTags1);
                break;
        }
        selectedTags.clear();
    }

}
