/*
 * Loads one patient's health record from the server and fills a read-only screen with it. onCreate
 * reads the pid and mid extras, then requestPost sends them to the QUERY_PER_HEALREC action,
 * together with the doctor id from HmApplication and typeId 4. The response callbacks switch
 * between the loading, no-network and content panels through the small visibility helpers. On a
 * true status they copy each record field into its view; on a false status they show the server
 * error in a HintDialog. Views are injected by xUtils annotations, and the back and no-network
 * taps are bound through @Event.
 */
package com.rallefen.hmdoctor.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.HealthRecord;
import com.rallefen.hmdoctor.common.bean.HealthRecordBean;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//健康档案
@ContentView(R.layout.activity_healthrecord)
public class HealthRecordActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate. Their values are sent unchanged as the pid and mid
     * request parameters.
     */
    public static final String	PID		= "pid";
    public static final String	MID		= "mid";

    @ViewInject(R.id.titlebar_title)
    private TextView title;
    @ViewInject(R.id.layout_mem)
    LinearLayout layout_mem;

    @ViewInject(R.id.img_mem_face)
    ImageView img_mem_face;
    @ViewInject(R.id.text_mem_name)
    TextView text_mem_name;
    @ViewInject(R.id.img_head)
    ImageView img_head;
    @ViewInject(R.id.img_sex)
    ImageView img_sex;
    @ViewInject(R.id.text_health_name)
    TextView text_name;
    @ViewInject(R.id.text_health_sex)
    TextView text_sex;
    @ViewInject(R.id.text_health_age)
    TextView text_age;
    @ViewInject(R.id.text_health_birth)
    TextView text_birth;
    @ViewInject(R.id.text_health_relation)
    TextView text_ralation;
    @ViewInject(R.id.text_pattype)
    TextView text_pattype;
    @ViewInject(R.id.text_blood)
    TextView text_blood;
    @ViewInject(R.id.text_height)
    TextView text_height;
    @ViewInject(R.id.text_weigth)
    TextView text_weight;

    @ViewInject(R.id.text_married_procreate)
    TextView text_married_procreate;
    @ViewInject(R.id.text_smoking)
    TextView text_smoking;
    @ViewInject(R.id.text_drink)
    TextView text_drink;
    @ViewInject(R.id.text_food)
    TextView text_food;
    @ViewInject(R.id.text_sport)
    TextView text_sport;

    @ViewInject(R.id.text_past_medical_history)
    TextView text_past_medical_history;
    @ViewInject(R.id.text_family_history)
    TextView text_family_history;
    @ViewInject(R.id.text_allergic_history)
    TextView text_allergic_history;

    @ViewInject(R.id.image_life_stage)
    ImageView image_lifeStage;

    @ViewInject(R.id.scroll)
    private ScrollView scroll;
    @ViewInject(R.id.include_loading)
    private View view_loading;
    @ViewInject(R.id.include_nodata)
    private View view_nodata;
    @ViewInject(R.id.include_nonetwork)
    private View view_nonetwork;
    ImageLodUtil imageLodUtil;

    private String pid,mid,status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("健康档案");
        pid=getIntent().getStringExtra(PID);
        mid=getIntent().getStringExtra(MID);
        imageLodUtil=new ImageLodUtil(this,1);
        // The request starts as soon as the extras are read, so pid and mid are already set when
        // the parameters are built.
        requestPost();
    }

    @Event(value = {R.id.back})
    private void onClickRegister(View view) {
        finish();
        ComUtils.finishTransition(this);
    }

    private void requestPost(){
        // HmApplication.getUserInfo() must return a non-null user here, or building the parameters
        // throws before any request is sent.
        RallefenParams sp = new RallefenParams(Constant.UrlAction.QUERY_PER_HEALREC, new RallefenParamsBuilder(this));
        sp.addStr("typeId", "4");
        sp.addStr("id",""+ HmApplication.getUserInfo().getDocId());
        sp.addStr("pid", pid);
        sp.addStr("mid", mid);
        // Panel states: onStart shows the loading view and onSuccess shows the content. onFailure
        // shows a dialog and the no-network view. A tap on the no-network
        // view starts the request again.
        RequestUtils.sendPost(this, sp, new RequestUtils.RequestListener<HealthRecordBean>() {
            @Override
            public void onStart() {
                loading();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(HealthRecordBean returnBase) {
                // The content panel is shown whether or not status is true, so on a false status
                // the error dialog appears over the unfilled form.
                success();
                // item is read before the status check but used only inside the true branch, so a
                // record that is absent on a false status is never dereferenced.
                HealthRecord item=returnBase.getRecord();
                if(returnBase.status) {
                    setLifeAgeImg(item.getLifestageId());
                    text_mem_name.setText(item.getMname());
                    imageLodUtil.loadFaceImg(img_mem_face, item.getMemImgId());
                    // The name field passes a limit of 4 to maxEms, while the title uses the
                    // one-argument form.
                    text_name.setText(MyTextUtils.maxEms(item.getPatName(),4));
                    imageLodUtil.loadFaceImg(img_head, item.getImgId());
                    title.setText(MyTextUtils.maxEms(item.getPatName()) + "的健康档案");
                    text_sex.setText(item.getSex());
                    // The sex icon is made visible here. A sexId of "1" picks the male icon; any
                    // other value, including null, picks the female one.
                    img_sex.setVisibility(View.VISIBLE);
                    if ("1".equals(item.getSexId())) {
                        img_sex.setBackgroundResource(R.mipmap.icon_sexman);
                    } else {
                        img_sex.setBackgroundResource(R.mipmap.icon_sexwoman);
                    }
                    text_age.setText(item.getAge());
                    text_birth.setText(item.getBirthDate());
                    text_ralation.setText(item.getRelationName());
                    // A relationId of "1" gets the red background; every other value gets the
                    // others background.
                    if ("1".equals(item.getRelationId())) {
                        text_ralation.setBackgroundResource(R.drawable.btn_red_select_up);
                    } else {
                        text_ralation.setBackgroundResource(R.mipmap.bg_others);
                    }
                    text_pattype.setText(item.getMedinsurTypeName());
                    text_blood.setText(item.getAboName());
                    // Height and weight get a unit suffix only when present, so height 170 shows
                    // "170 CM". An empty value leaves the view's layout text instead of showing a
                    // bare unit.
                    if(!MyTextUtils.isEmpty(item.getHeight()))
                    text_height.setText(item.getHeight() + " CM");
                    if(!MyTextUtils.isEmpty(item.getWeight()))
                    text_weight.setText(item.getWeight() + " KG");
                    text_married_procreate.setText(item.getMarrayName());
                    text_smoking.setText(item.getSmokingName());
                    text_drink.setText(item.getDrinkName());
                    text_food.setText(item.getDietName());
                    text_sport.setText(item.getSportName());
                    text_past_medical_history.setText(item.getMedHistory());
                    text_family_history.setText(item.getFamHistory());
                    text_allergic_history.setText(item.getAllerHistory());
                }else{
                    // The dialog only dismisses itself on OK. The activity stays open with the
                    // content panel showing.
                    HintDialog dialog=new HintDialog(HealthRecordActivity.this) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                        }
                    };
                    dialog.setMessage(returnBase.errMsg);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(String msg) {
                // The no-network panel is shown before the dialog, so after dismissing it the user
                // can tap that panel to retry.
                noNetwork();
                HintDialog dialog=new HintDialog(HealthRecordActivity.this) {
                    @Override
                    public void onOkClicked() {
                        dismiss();
                    }
                };
                dialog.setMessage(msg);
                dialog.show();
            }

            @Override
            public void onNoNetwork() {
                noNetwork();
            }
        });
    }

    /**
     * 健康档案--人生阶段图片
     * @param lifeAge
     */
    private void setLifeAgeImg(String lifeAge) {
        // Ids "1" to "8" map to the matching stage icons. Any other value, or null, leaves the
        // current background unchanged.
        if("1".equals(lifeAge)){
            image_lifeStage.setBackgroundResource(R.mipmap.icon_age_state1);
        }else if("2".equals(lifeAge)){
            image_lifeStage.setBackgroundResource(R.mipmap.icon_age_state2);
        }else if("3".equals(lifeAge)){
            image_lifeStage.setBackgroundResource(R.mipmap.icon_age_state3);
        }else if("4".equals(lifeAge)){
            image_lifeStage.setBackgroundResource(R.mipmap.icon_age_state4);
        }else if("5".equals(lifeAge)){
            image_lifeStage.setBackgroundResource(R.mipmap.icon_age_state5);
        }else if("6".equals(lifeAge)){
            image_lifeStage.setBackgroundResource(R.mipmap.icon_age_state6);
        }else if("7".equals(lifeAge)){
            image_lifeStage.setBackgroundResource(R.mipmap.icon_age_state7);
        }else if("8".equals(lifeAge)){
            image_lifeStage.setBackgroundResource(R.mipmap.icon_age_state8);
        }
    }

    @Event(value = {R.id.include_nonetwork})
    private void onClickNoNetwork(View view) {
        // Taps that CommonUtils.isFastDoubleClick reports as too quick are ignored, so a burst of
        // taps on the retry panel does not send duplicate requests.
        if (!CommonUtils.isFastDoubleClick())  requestPost();
    }

    /**
     * Each helper sets the three status panels. Only success makes the scroll content visible, and
     * none of them hides it again.
     */
    private void loading(){
        view_loading.setVisibility(View.VISIBLE);
        view_nodata.setVisibility(View.GONE);
        view_nonetwork.setVisibility(View.GONE);
    }
    private void noData(){
        view_loading.setVisibility(View.GONE);
        view_nodata.setVisibility(View.VISIBLE);
        view_nonetwork.setVisibility(View.GONE);
    }
    private void noNetwork(){
        view_loading.setVisibility(View.GONE);
        view_nodata.setVisibility(View.GONE);
        view_nonetwork.setVisibility(View.VISIBLE);
    }
    private void success() {
        scroll.setVisibility(View.VISIBLE);
        view_loading.setVisibility(View.GONE);
        view_nodata.setVisibility(View.GONE);
        view_nonetwork.setVisibility(View.GONE);
    }
}
