/*
 * Collects a consultation application (patient phone, name, sex, age or birth date, hoped-for date
 * and diagnosis) and posts it, then opens the detail screen on success. With the toggle off, the
 * application also carries a list of chosen experts. The form views live in a header inflated
 * above the expert list and are bound into the inner ApplyForm. Its handlers and the activity
 * therefore share sexId, selectedPhone and the adapter's expert list. Picker screens are started
 * for results with request codes 1010 (member phone), 2020 (experts) and 100 (diagnosis), and
 * onActivityResult merges each answer back into the form. submitApply validates the form before
 * submitRequest builds the parameters.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.dialog.BasicDataChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.DateSelectDialog;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.dialog.YmdPickerDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.adapter.ExpertListAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.consultation.bean.Experts;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;
import com.rallefen.hmdoctor.hospital.activity.AddDialogActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MathUtil;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_newconapply)
public class NewConApplyActivity extends PermissionBaseActivity {
	
	@ViewInject(R.id.ll_sum_newconapply)
	private LinearLayout sumLayout;
	@ViewInject (R.id.tv_titlebar_title)
	private TextView titleText;
	@ViewInject(R.id.tv_sum_newconapply)
	private TextView sumText;
	@ViewInject(R.id.lv_leftlist_condetailapply)
	private ListView expertList;
	
	/**
	 * Holds the whole form; it is added as a non-selectable list header so the form scrolls
	 * together with the experts below it.
	 */
	private View headerView;
	/**
	 * Bound to headerView in onCreate, so its fields are usable only after that injection.
	 */
	private ApplyForm applyForm;
	private ExpertListAdapter expertAdapter;
	private BasicDataDao basicDataDao;
	/**
	 * Set only when the phone picker returns under request 1010; submitRequest reads its pid,
	 * telNo and mid from here, not from the text field.
	 */
	private SelectPhoneBean selectedPhone;	// 选中的手机号
	/**
	 * Filled by the sex dialog or from a picked member, and reset to "" when the picked member has
	 * no name; sent as conRecBean.sexId.
	 */
	private String sexId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("会诊申请");

		headerView = LayoutInflater.from(this).inflate(R.layout.view_newconapply_header, null);
		applyForm = new ApplyForm();
		// Binds the header's views and ApplyForm's @Event handlers; this must follow the inflation
		// and come before anything touches applyForm's fields.
		x.view().inject(applyForm, headerView);

		expertAdapter = new ExpertListAdapter(this);
		// The header is added before setAdapter, which older ListView versions require.
		expertList.addHeaderView(headerView, null, false);
		expertList.setAdapter(expertAdapter);

		basicDataDao = new BasicDataDao(this);

		ImageView img = (ImageView) headerView.findViewById(R.id.btn_doc_newconapply);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewConApplyActivity.this, FindDoctorActivity.class);
				intent.putExtra("extra.isfrom", 1);
				// The current experts are passed so the finder can show them as already chosen;
				// the answer arrives under request 2020.
				intent.putExtra("extra.selectlist", (Serializable) expertAdapter.getExperts());
				NewConApplyActivity.this.startActivityForResult(intent, 2020);
				DateUtils2.playBackTransition(NewConApplyActivity.this);

			}
		});
	}

	@Event(value = R.id.btn_committ_newconapply)
	private void submitApply(View v) {
		// Drops a second tap that follows too quickly, so one tap cannot post the application
		// twice.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		if (applyForm.phoneText.getText().toString().trim().equals("")) {

			ToastUtils.toast(this, "请输入手机号码");
			return;
		}
		if (applyForm.nameText.getText().toString().trim().equals("")) {
			ToastUtils.toast(this, "请输入就诊人姓名");
			return;
		}
		if (applyForm.sexText.getText().toString().trim().equals("")) {
			ToastUtils.toast(this, "请选择就诊人性别");
			return;
		}
		if (applyForm.birthText.getText().toString().trim().equals("")) {
			ToastUtils.toast(this, "请选择就诊人出生日期");
			return;
		}
		// Experts are required only when the toggle is off, since the checked toggle sends no
		// expert list.
		if (expertAdapter.getExperts().size() == 0 && !applyForm.applyToggle.isChecked()) {

			ToastUtils.toast(this, "请选择会诊专家");
			return;
		}
		submitRequest();
	}

	private void submitRequest() {
		// The doctor's identity comes from the logged-in user, and orgId is an int that is turned
		// into text.
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveConHzInfoUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("orgId", Integer.toString(HmApplication.getUserInfo().getOrgId()));
		params.addStr("doctorName", HmApplication.getUserInfo().getDocName());
		params.addStr("conRecBean.memberName", applyForm.nameText.getText().toString());
		params.addStr("conRecBean.sex", applyForm.sexText.getText().toString());
		params.addStr("conRecBean.sexId", sexId);
		params.addStr("conRecBean.pid", selectedPhone.getPid());
		params.addStr("conRecBean.telNo", selectedPhone.getTelNo());
		params.addStr("conRecBean.birthDate", applyForm.birthText.getText().toString());
		params.addStr("conRecBean.mid", selectedPhone.getMid());
		// Date and diagnosis are optional and go out as empty strings when unset.
		params.addStr("conRecBean.hopeTime", applyForm.conDateText.getText().toString().trim());
		params.addStr("conRecBean.curDiag", applyForm.diagText.getText().toString().trim());
		// A checked toggle sends conLevelId "1" with no experts. Otherwise "2" is sent with five
		// indexed fields per expert, so two experts produce docMids[0].* and docMids[1].*.
		if (applyForm.applyToggle.isChecked()) {
			params.addStr("conRecBean.conLevelId", "1");
		} else {
			params.addStr("conRecBean.conLevelId", "2");
			for (int i = 0; i < expertAdapter.getExperts().size(); i++) {
				Experts experts = expertAdapter.getExperts().get(i);
				params.addStr("conRecBean.docMids[" + i + "].doctorId", experts.getDoctorId());
				params.addStr("conRecBean.docMids[" + i + "].doctorName", experts.getDoctorName());
				params.addStr("conRecBean.docMids[" + i + "].feeId", experts.getFeeId());
				params.addStr("conRecBean.docMids[" + i + "].realPrice", experts.getPrice());
				params.addStr("conRecBean.docMids[" + i + "].feeName", experts.getFeeName());
			}
		}

		RequestUtils.sendPost(this, params, new MRequestListener<ConsulationDatasBean>(this) {

			@Override
			public void onStart() {
				NewConApplyActivity.this.showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ConsulationDatasBean result) {
				NewConApplyActivity.this.dismissLoading();
				// On success the detail screen gets conRecId as a string and isNew=1, and this
				// screen finishes so that back does not return to the filled form.
				if (result.status) {
					Intent intent = new Intent(NewConApplyActivity.this, ConDetailActivity.class);
					intent.putExtra("extra.conrecid", String.valueOf(result.conRecId));
					intent.putExtra("isNew", 1);
					CommonUtils.startActivity(NewConApplyActivity.this, intent);
					DateUtils2.playBackTransition(NewConApplyActivity.this);
					NewConApplyActivity.this.finish();
				} else {
					// On failure the server's message is shown; the loading indicator is dismissed
					// both here and in finished.
					ToastUtils.toast(NewConApplyActivity.this, result.errMsg);
				}
			}

			@Override
			public void finished() {
				NewConApplyActivity.this.dismissLoading();
			}

		});
	}

	@Event(value = R.id.iv_titlebar_back)
	private void toback(View v) {
		finish();
		// The transition is played after finish so it animates the exit; the back key does the
		// same.
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the picked member has a name, the patient fields are filled from the record and
		// locked with their arrows hidden. If not, the fields are unlocked and cleared, and the
		// age unit goes back to 岁 with id "1".
		if (requestCode == 1010 && resultCode == RESULT_OK) {
			selectedPhone = (SelectPhoneBean) data.getSerializableExtra("extra.member");
			applyForm.phoneText.setText(selectedPhone.getTelNo());
			// A null or empty member name takes the else branch.
			if (selectedPhone.getMemberName() != null && !"".equals(selectedPhone.getMemberName())) {
				applyForm.nameLayout.setEnabled(false);
				applyForm.sexLayout.setEnabled(false);
				applyForm.ageText.setEnabled(false);
				applyForm.ageUnitText.setEnabled(false);
				applyForm.birthLayout.setEnabled(false);

				applyForm.sexMoreIcon.setVisibility(View.GONE);
				applyForm.ageMoreIcon.setVisibility(View.GONE);
				applyForm.birthMoreIcon.setVisibility(View.GONE);

				applyForm.nameText.setText(selectedPhone.getMemberName());
				applyForm.sexText.setText(selectedPhone.getSex());
				applyForm.ageText.setText(selectedPhone.getAgeNum());
				applyForm.ageUnitText.setText(selectedPhone.getAgeUnit());
				applyForm.birthText.setText(selectedPhone.getBirthDate());
				sexId = selectedPhone.getSexId();
				// Kept so later age edits turn into a birth date with the member's own unit.
				applyForm.ageUnitId = selectedPhone.getAgeUnitId();
			} else {
				applyForm.nameLayout.setEnabled(true);
				applyForm.sexLayout.setEnabled(true);
				applyForm.ageText.setEnabled(true);
				applyForm.ageUnitText.setEnabled(true);
				applyForm.birthLayout.setEnabled(true);

				applyForm.sexMoreIcon.setVisibility(View.VISIBLE);
				applyForm.ageMoreIcon.setVisibility(View.VISIBLE);
				applyForm.birthMoreIcon.setVisibility(View.VISIBLE);

				applyForm.nameText.setText("");
				applyForm.sexText.setText("");
				applyForm.ageText.setText("");
				applyForm.ageUnitText.setText("岁");
				applyForm.birthText.setText("");
				sexId = "";
				applyForm.ageUnitId = "1";
			}
		}

		// 选择医生
		if (requestCode == 2020 && resultCode == RESULT_OK) {
			// Only experts whose doctorId is not already listed are added, prepended in returned
			// order; a list [B] with a result [A, B, C] becomes [A, C, B].
			ArrayList<Experts> selectDoc = (ArrayList<Experts>) data.getSerializableExtra("selectDoc");
			ArrayList<Experts> unCheck = new ArrayList<Experts>();
			for (Experts experts : selectDoc) {
				boolean isExist = false;
				for (Experts u : expertAdapter.getExperts()) {
					if (experts.getDoctorId().equals(u.getDoctorId())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					unCheck.add(experts);
				}
			}
			// The adapter and total are refreshed only when something was added.
			if (!unCheck.isEmpty()) {
				expertAdapter.getExperts().addAll(0, unCheck);
				expertAdapter.notifyDataSetChanged();
				updateSum();
			}
		}

		if (requestCode == 100 && resultCode == RESULT_OK) {
			String dialogText = data.getStringExtra("dialog");
			applyForm.diagText.setText(dialogText);
		}
	}

	/**
	 * Parses each expert price with MathUtil.stringTodouble and adds them up; prices "100" and
	 * "50.5" give 150.5, which formatMoney then renders into the total line.
	 */
	public void updateSum() {
		double sum = 0;
		for (Experts expert : expertAdapter.getExperts()) {
			sum += MathUtil.stringTodouble(expert.getPrice());
		}
		sumText.setText("合计：" + DateUtils2.formatMoney(sum) + "元");
	}

	/**
	 * Holds the header's views and their click handlers; as an inner class it reaches the
	 * activity's sexId, adapter and sum views directly.
	 */
	public class ApplyForm {
		@ViewInject(R.id.img_more_sex_newconapply)
		private ImageView sexMoreIcon;
		@ViewInject(R.id.img_more_birth_newconapply)
		private ImageView birthMoreIcon;
		@ViewInject(R.id.img_more_age_newconapply)
		private ImageView ageMoreIcon;

		@ViewInject(R.id.layout_name_newconapply)
		private LinearLayout nameLayout;
		@ViewInject(R.id.layout_sex_newconapply)
		private LinearLayout sexLayout;
		@ViewInject(R.id.layout_birth_newconapply)
		private LinearLayout birthLayout;

		@ViewInject(R.id.layout_doc_newconapply)
		private LinearLayout docLayout;

		@ViewInject(R.id.text_sex_newconapply)
		private TextView sexText;
		@ViewInject(R.id.tv_age_newconapply)
		private TextView ageText;
		@ViewInject(R.id.edit_name_newconapply)
		private TextView nameText;
		@ViewInject(R.id.edit_phone_newconapply)
		private TextView phoneText;
		@ViewInject(R.id.text_birth_newconapply)
		private TextView birthText;
		@ViewInject(R.id.text_condate_newconapply)
		private TextView conDateText;
		@ViewInject(R.id.text_diag_newconapply)
		private TextView diagText;
		@ViewInject(R.id.tv_ageunit_newconapply)
		private TextView ageUnitText;
		@ViewInject(R.id.btn_apply_newconapply)
		private ToggleButton applyToggle;

		/**
		 * Id of the age unit, parsed as an int by getDateBefore; the default "1" matches the 岁
		 * text set when the form is reset.
		 */
		private String ageUnitId = "1";

		@Event(value = R.id.ll_phone_newconapply)
		private void setPhone(View v) {
			Intent selectedPhoneIntent = new Intent(NewConApplyActivity.this, SelectPhoneActivity.class);
			// The current number is passed to the picker, and its answer comes back under request
			// 1010.
			selectedPhoneIntent.putExtra("extra.phone.num", phoneText.getText().toString());
			startActivityForResult(selectedPhoneIntent, 1010);
		}

		@Event(value = R.id.layout_name_newconapply)
		private void setName(View v) {
			if (!CommonUtils.isFastDoubleClick()) {
				// The dialog opens prefilled with the trimmed current name, and submitting writes
				// its result back unchanged.
				new WriteMsgDialog(NewConApplyActivity.this, nameText.getText().toString().trim(), 20, "请输入就诊人姓名") {
					@Override
					public void onSubmit(String result) {
						nameText.setText(result);
						dismiss();
					}

					@Override
					public void onCancelClicked() {
						dismiss();
					}
				}.show();
			}
		}

		@Event(value = R.id.layout_sex_newconapply)
		private void setSex(View v) {
			if (!CommonUtils.isFastDoubleClick()) {
				BasicDataChoiceDialog dialog = new BasicDataChoiceDialog(NewConApplyActivity.this, new BasicDataChoiceDialog.OnItemChosenListener() {
					@Override
					public void onItemChosen(String key, String value, String id) {
						sexText.setText(value);
						sexId = id;
					}
				}, basicDataDao.getSexList());
				// Preselects the current sexId so the dialog reopens on the earlier choice.
				dialog.selectById(sexId);
				dialog.show();
			}

		}

		@Event(R.id.tv_age_newconapply)
		private void onClickAge(View v) {
			if (!CommonUtils.isFastDoubleClick()) {
				new WriteMsgDialog(NewConApplyActivity.this, ageText.getText().toString().trim(), 3, "请输入年龄", InputType.TYPE_CLASS_NUMBER) {
					@Override
					public void onSubmit(String result) {
						try {
							// Empty input leaves age and birth date alone. parseInt normalises the
							// text, so "007" shows as 7, and the birth date is derived from the
							// age and ageUnitId. A parse failure is only logged, and the dialog
							// still closes.
							if (!TextUtils.isEmpty(result)) {
								ageText.setText(Integer.parseInt(result) + "");
								birthText.setText(DateUtils2.getDateBefore(Integer.parseInt(result), Integer.parseInt(ageUnitId)));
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
				}.show();
			}
		}

		@Event({ R.id.tv_ageunit_newconapply, R.id.img_more_age_newconapply })
		private void onClickAgeUnit(View v) {
			if (!CommonUtils.isFastDoubleClick()) {
				BasicDataChoiceDialog dialog = new BasicDataChoiceDialog(NewConApplyActivity.this, new BasicDataChoiceDialog.OnItemChosenListener() {
					@Override
					public void onItemChosen(String key, String value, String id) {
						try {
							ageUnitText.setText(value);
							ageUnitId = id;
							// Changing the unit recomputes the birth date only when an age is
							// already entered.
							if (!TextUtils.isEmpty(ageText.getText()))
								birthText.setText(DateUtils2.getDateBefore(Integer.parseInt(ageText.getText().toString()), Integer.parseInt(ageUnitId)));

						} catch (Exception e) {
							LogUtil.i(e.getMessage());
						}
					}
				}, DateUtils2.getAgeUnitItems());
				dialog.selectById(ageUnitId);
				dialog.show();
			}
		}

		@Event(value = R.id.layout_birth_newconapply)
		private void setBirth(View v) {
			if (!CommonUtils.isFastDoubleClick()) {
				String time = birthText.getText().toString();
				YmdPickerDialog mYmdPickerDialog = new YmdPickerDialog(NewConApplyActivity.this, new YmdPickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(String time, int result) {
						// Result 1 means a date after today, so the birth date is cleared.
						// Otherwise calculateAgeItem derives the age: dic_code gives the number,
						// dic_name the unit text and dic_id the unit id.
						if (result == 1) {
							ToastUtils.toast(NewConApplyActivity.this, "出生日期不可以大于当前时间，请重新选择");
							birthText.setText("");
						} else {
							birthText.setText(time);
							try {
								BasicDataItem item = DateUtils2.calculateAgeItem(new SimpleDateFormat("yyyy-MM-dd").parse(birthText.getText().toString()));

								ageText.setText(item.dic_code);
								ageUnitText.setText(item.dic_name);
								ageUnitId = item.dic_id;
							} catch (Exception e) {
								LogUtil.e(e.getMessage());
								e.printStackTrace();
							}
						}
					}
				}, time);
				mYmdPickerDialog.show();
			}
		}

		@Event(value = R.id.layout_condate_newconapply)
		private void setConDate(View v) {
			if (!CommonUtils.isFastDoubleClick()) {
				String time = conDateText.getText().toString();
				DateSelectDialog mDateSelectDialog = new DateSelectDialog(NewConApplyActivity.this, new DateSelectDialog.DateSetListener() {
					@Override
					public void onDateSet(String time, int result) {
						// Result -1 means a date before now, which clears the field instead of
						// keeping it.
						if (result == -1) {
							ToastUtils.toast(NewConApplyActivity.this, "会诊日期不可以小于当前时间，请重新选择");
							conDateText.setText("");
						} else {
							conDateText.setText(time);
						}
					}
				}, time);
				mDateSelectDialog.show();
			}

		}

		@Event(value = R.id.layout_diag_newconapply)
		private void setDiag(View v) {
			Intent intent = new Intent(NewConApplyActivity.this, AddDialogActivity.class);
			intent.putExtra("NewConApplyActivity", "NewConApplyActivity");
			intent.putExtra("desconText", diagText.getText().toString().trim());
			// The edited diagnosis comes back under request 100 and replaces diagText.
			CommonUtils.startActivityForResult(NewConApplyActivity.this, intent, 100);
			DateUtils2.playBackTransition(NewConApplyActivity.this);

		}

		@Event(value = R.id.btn_apply_newconapply)
		private void btnOnClick(ToggleButton toggle) {
			updateSum();
			// Checking hides the expert header and the total and empties the list, which matches
			// submitRequest sending no experts. Unchecking shows them again, but the cleared
			// experts are not brought back.
			if (toggle.isChecked()) {
				docLayout.setVisibility(View.GONE);
				sumLayout.setVisibility(View.GONE);
				expertAdapter.getExperts().clear();

				expertAdapter.notifyDataSetChanged();
			} else {
				docLayout.setVisibility(View.VISIBLE);
				sumLayout.setVisibility(View.VISIBLE);
			}

		}
	}
}
