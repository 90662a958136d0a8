/*
 * Collects a new patient's phone, name, sex and birth date through dialogs, posts them to the
 * INSERT_PATIENT action, and returns to ClinicActivity with the created patient. Age, age unit and
 * birth date are kept in step. Entering an age or changing the unit recomputes the birth date
 * through ComUtils.getBirthday. Picking a birth date recomputes the age and unit through
 * ComUtils.dateToAgeItem. sexId and ageUnitId hold the ids behind the displayed labels. save()
 * checks the required fields before request() sends them.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.PaientBean;
import com.rallefen.hmdoctor.clinic.bean.PaientClinicBean;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.dialog.ChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.DateChooseDialog;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新建患者界面
 */
@ContentView(R.layout.activity_addpaient)
public class ClinicAddPaientActivity extends BaseActivity{
	@ViewInject(R.id.tv_phone_clinicreg) private TextView tvPhone;
	@ViewInject(R.id.tv_birth_clinicreg) private TextView tvBirth;
	@ViewInject(R.id.tv_name_clinicreg) private TextView tvName;
	@ViewInject(R.id.tv_sex_clinicreg) private TextView tvSex;
	@ViewInject(R.id.tv_age_clinicreg) private TextView tvAge;
	@ViewInject(R.id.tv_ageunit_clinicreg) private TextView tvAgeUnit;
	
	@ViewInject(R.id.ll_birth_clinicreg) private LinearLayout llBirth;
	@ViewInject(R.id.ll_phone_clinicreg) private LinearLayout llPhone;
	@ViewInject(R.id.ll_name_clinicreg) private LinearLayout llName;
	@ViewInject(R.id.ll_sex_clinicreg) private LinearLayout llSex;
	
	@ViewInject(R.id.img_more_age_clinicreg) private ImageView ivAgeMore;
	@ViewInject(R.id.img_more_birth_clinicreg) private ImageView moreBirth;
	@ViewInject(R.id.img_more_sex_clinicreg) private ImageView moreSex;
	
	@ViewInject(R.id.tv_titlebar_title) private TextView title;
	/**
	 * Null until a sex is chosen; save() rejects null or empty.
	 */
	private String sexId;
	/**
	 * An id from the ComUtils.getAgeUnit list, parsed as an int for getBirthday; it starts at "1"
	 * so an age typed before choosing a unit can still produce a birth date.
	 */
	private String ageUnitId="1";
	private BasicDataDao basicDataDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the sex options shown by onClickSex.
		basicDataDao = new BasicDataDao(this);
		title.setText("新建患者");
	}
	
	@Event(value={R.id.ll_phone_clinicreg})
	private void onClickPhone(View v){
		// Taps that CommonUtils.isFastDoubleClick reports as a quick repeat are ignored, so the
		// dialog is not opened twice.
		if(!CommonUtils.isFastDoubleClick()){
		// Prefills the current phone, limits input to 11 characters and uses the phone keypad.
		WriteMsgDialog dialog = new WriteMsgDialog(this, tvPhone.getText().toString().trim(), 11, "请输入手机号码",InputType.TYPE_CLASS_PHONE 
				 ) {

			@Override
			public void onSubmit(String msg) {
				// Accepts exactly 11 digits: a leading 1, a second character from the class
				// [3|4|5|7|8], then nine digits. For example, 13812345678 is accepted, while
				// 12812345678 is rejected and the dialog stays open.
				if(!msg.matches("^1[3|4|5|7|8][0-9]\\d{8}$")){
					ToastUtils.toast(ClinicAddPaientActivity.this, "请输入正确的手机号码！");
				}else{
					tvPhone.setText(msg);
					dismiss();
				}
			}

			@Override
			public void onCancelClicked() {
				dismiss();
			}
			
		};
		dialog.show();
	}
	}
	
	@Event(value={R.id.ll_name_clinicreg})
	private void onClickName(View v){
		if(!CommonUtils.isFastDoubleClick()){
		// Any name of up to 20 characters is accepted without further checks.
		WriteMsgDialog dialog = new WriteMsgDialog(this, tvName.getText().toString().trim(), 20, "请输入就诊人姓名") {

			@Override
			public void onSubmit(String msg) {
				tvName.setText(msg);
				dismiss();
			}

			@Override
			public void onCancelClicked() {
				dismiss();
			}
			
		};
		dialog.show();
	}
	}
	@Event(value={R.id.ll_sex_clinicreg})
	private void onClickSex(View v){
		if(!CommonUtils.isFastDoubleClick()){
		ChoiceDialog dialog = new ChoiceDialog(this, new ChoiceDialog.ChoiceDialogListener() {

			@Override
			public void back(String code, String name, String id) {
				// The label is displayed, and the id is what request() sends as pat.sex.
				tvSex.setText(name);
				sexId=id;
			}
		}, basicDataDao.getSexList());
		// Preselects the earlier choice; before any choice sexId is null.
		dialog.setSelectItemById(sexId);
		dialog.show();
	}
	}
	
	@Event(value={R.id.tv_age_clinicreg})
	private void onClickAge(View v){
		if(!CommonUtils.isFastDoubleClick()){
		WriteMsgDialog dialog = new WriteMsgDialog(this, tvAge.getText().toString().trim(),3,"请输入年龄",InputType.TYPE_CLASS_NUMBER) {

			@Override
			public void onSubmit(String msg) {
				try {
					if(!TextUtils.isEmpty(msg)){
						// parseInt normalises input such as "007" to "7", and the same number with
						// the current unit gives the birth date. For example, 30 with unit "1"
						// calls getBirthday(30, 1). Input that does not parse throws, which is
						// caught and logged, leaving both fields unchanged; the dialog closes
						// either way.
						tvAge.setText(""+Integer.parseInt(msg));
						tvBirth.setText(ComUtils.getBirthday(Integer.parseInt(msg), Integer.parseInt(ageUnitId)));
					}
				} catch (Exception e) {
					LogUtil.i(e.getMessage());
					
				}
				dismiss();
			}

			@Override
			public void onCancelClicked() {
				dismiss();
			}
		};
		dialog.show();
	}
}
	
	@Event(value={R.id.ll_ageunit_addpaient, R.id.ll_ageunit_more_addpaient})
	private void onClickAgeUnit(View v){
		if(!CommonUtils.isFastDoubleClick()){
		ChoiceDialog dialog = new ChoiceDialog(this, new ChoiceDialog.ChoiceDialogListener() {
			
			@Override
			public void back(String code, String name, String id) {
				try {
					tvAgeUnit.setText(name);
					ageUnitId=id;
					// Changing the unit recomputes the birth date only when an age is already
					// entered.
					if(!TextUtils.isEmpty(tvAge.getText())){
						tvBirth.setText(ComUtils.getBirthday(Integer.parseInt(tvAge.getText().toString()), Integer.parseInt(ageUnitId)));
					}
				} catch (Exception e) {
					LogUtil.i(e.getMessage());
				}
			}
		}, ComUtils.getAgeUnit());
		dialog.setSelectItemById(ageUnitId);
		dialog.show();
	}
	}

	@Event(value={R.id.ll_birth_clinicreg})
	private void onClickBirth(View v){//过去时间
		if(!CommonUtils.isFastDoubleClick()){
		String birthDate=tvBirth.getText().toString();
		DateChooseDialog dateDialog=new DateChooseDialog(this, new DateChooseDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(String ymd,int val) {
				// A date after today clears the birth field, so save() will ask for it again.
				if(val==1)//说明选择的日期 在当前日期之后，需要重新选择
				{
					ToastUtils.toast(ClinicAddPaientActivity.this, "出生日期不可以大于当前时间，请重新选择");
					tvBirth.setText("");
				}
				else{
					tvBirth.setText(ymd);
					try {
						// The chosen date is read back as yyyy-MM-dd. dateToAgeItem returns an
						// item whose dic_code is shown as the age, dic_name as the unit label, and
						// dic_id becomes ageUnitId. A parse failure is logged and leaves the age
						// fields as they were.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date date = sdf.parse(tvBirth.getText().toString());
						BasicDataItem ageItem = ComUtils.dateToAgeItem(date);
						tvAge.setText(ageItem.dic_code);
						tvAgeUnit.setText(ageItem.dic_name);
						ageUnitId = ageItem.dic_id;
					} catch (Exception e) {
						LogUtil.e(e.getMessage());
						e.printStackTrace();
					}

				}
			}
		}, birthDate);
		dateDialog.show();
	}
	}
	
	@Event(value={R.id.btn_clinicreg_confirm})
	private void save(View view){
		
		// Checks run in the order phone, name, sex, birth date, and only the first missing field
		// is reported. The age is not required because the birth date is what gets sent.
		if(tvPhone.getText().toString().equals("")){
			ToastUtils.toast(this, "请输入手机号码");
		}
		else if(tvName.getText().toString().equals("")){
			ToastUtils.toast(this, "请输入姓名");
		}
		else if(sexId==null || sexId.equals("")){
			ToastUtils.toast(this, "请选择性别");
		}
		else if(tvBirth.getText().toString().equals("")){
			ToastUtils.toast(this, "请选择出生日期");
		}
		else{
			request();
		}
	}
	
	private void request(){
		RallefenParams params=new RallefenParams(Constant.UrlAction.INSERT_PATIENT, new RallefenParamsBuilder(this));
		// Uses the same typeId "4" and docId as the clinic list query.
		params.addStr("typeId", "4");
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("pat.telNo", tvPhone.getText().toString());
		params.addStr("pat.memberName", tvName.getText().toString());
		// The sex id is sent, not its displayed label.
		params.addStr("pat.sex", sexId);
		params.addStr("pat.birthDate", tvBirth.getText().toString());
		RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<PaientClinicBean>(){

			@Override
			public void onSuccess(PaientClinicBean result) {
				dismDialog();
				if(result.status){
					ToastUtils.toast(ClinicAddPaientActivity.this, "新建成功");
					// The server's patient object is filled with the form values so that
					// ClinicActivity receives every display field in the "bean" extra.
					PaientBean bean=result.getPat();
					bean.setPhone(tvPhone.getText().toString());
					bean.setName(tvName.getText().toString());
					bean.setSexId(sexId);
					bean.setBirthDay(tvBirth.getText().toString());
					bean.setAge(tvAge.getText().toString());
					bean.setAgeUnit(tvAgeUnit.getText().toString());
					bean.setSex(tvSex.getText().toString());
					Intent intent=new Intent(ClinicAddPaientActivity.this,ClinicActivity.class);
					intent.putExtra("bean", bean);
					// If ClinicActivity is already in the task, the activities above it, including
					// this form, are cleared, so the user returns to the clinic list instead of
					// this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					CommonUtils.startActivity(ClinicAddPaientActivity.this, intent);
					ComUtils.finishTransition(ClinicAddPaientActivity.this);
				}
				else
				{
					ToastUtils.toast(ClinicAddPaientActivity.this, result.errMsg);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				
			}

			@Override
			public void onStart() {
				// Each terminal callback (success, no network, failure) closes this dialog again.
				loadDialog();
			}

			@Override
			public void onNoNetwork() {
				dismDialog();
				ToastUtils.toast(ClinicAddPaientActivity.this, R.string.common_onnonetwork);
			}

			@Override
			public void onFailure(String msg) {
				dismDialog();
				ToastUtils.toast(ClinicAddPaientActivity.this, R.string.common_onfailure);
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		ComUtils.finishTransition(this);
	}
	
	@Event(value={R.id.imgbtn_titlebar_left})
	private void onClickClose(View v){
		finish();
		ComUtils.finishTransition(this);
	}
}
