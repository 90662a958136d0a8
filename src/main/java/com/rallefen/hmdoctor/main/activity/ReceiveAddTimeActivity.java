/*
 * Lets a doctor set a weekly reception pattern (receive or not, how many, which service types) for
 * each weekday across a date range in one batch. onCreate fills the range with today through one
 * month later and builds seven weekday rows. Tapping a row opens ReceiveStateActivity in batch
 * mode with request code 100, and onActivityResult copies the returned DocSetsBean into both the
 * row's tag and mList. Confirming first queries existing records for the range; if any exist, a
 * RecoListDialog must be confirmed before submitBatch posts every mList entry. Both requests read
 * the dates only from the yyyy-MM-dd text of the two date views.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.DocSetRecoBean;
import com.rallefen.hmdoctor.main.bean.DocSetsBean;
import com.rallefen.hmdoctor.main.dialog.RecoListDialog;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：批量添加接诊时间
 */
@ContentView(R.layout.activity_receiveaddtime)
public class ReceiveAddTimeActivity extends PermissionBaseActivity {

	/**
	 * Pattern yyyy-MM-dd; the date views hold text in this form and it is sent unchanged as
	 * startDate and endDate.
	 */
	private SimpleDateFormat dateFormat;

	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.tv_date_begin)
	private TextView beginDateView;
	@ViewInject(R.id.tv_date_end)
	private TextView endDateView;

	// 底部按钮
	@ViewInject(R.id.btn_tl)
	private Button confirmButton;
	@ViewInject(R.id.layout_receive)
	private LinearLayout weekContainer;

	/**
	 * Used only in onCreate to derive the default end date.
	 */
	private Calendar calendar;

	// week数据源
	private String[] weekNames;
	/**
	 * One entry per weekday, index i holding weekNum i+1, so entries run 1 (周一) to 7 (周日). Entries
	 * start with receStatus 0, are updated in place by onActivityResult, and are sent as
	 * docSets[i] by submitBatch.
	 */
	private List<DocSetsBean> mList = new ArrayList<>();
	/**
	 * Taken from the launching intent (0 if absent) and forwarded to each weekday editor as its
	 * starting count.
	 */
	private int maxReceNum;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("批量添加");

		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		weekNames = new String[]{
				"周一", "周二", "周三",
				"周四", "周五", "周六", "周日",
		};

		beginDateView.setText(dateFormat.format(new Date()));
		maxReceNum = getIntent().getIntExtra("maxReceNum", 0);
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Default range is one calendar month; Calendar.add clamps the day when the next month is
		// shorter, e.g. a 31st becomes the 30th of a 30-day month.
		calendar.add(Calendar.MONTH, 1);
		endDateView.setText(dateFormat.format(calendar.getTime()));
		ButtonStyleUtils.setThemeButton(this, confirmButton, "确定");
		buildWeekItems();
	}

	private void buildWeekItems() {
		// Views and mList are cleared together so child index i and list index i both stay tied to
		// weekNum i+1; onActivityResult finds a row by getChildAt(weekNum - 1).
		weekContainer.removeAllViews();
		mList.clear();
		for (int i = 0; i < 7; i++) {
			// Final copy captured by the click listener and returned by the editor, which is how
			// the result finds its row.
			final int weekNum = i + 1;
			View itemView = LayoutInflater.from(this).inflate(R.layout.view_receive_time_item, null, false);
			final LinearLayout contai = (LinearLayout) itemView.findViewById(R.id.layout_item);
			TextView weekView = (TextView) itemView.findViewById(R.id.tv_week);
			final TextView contentView = (TextView) itemView.findViewById(R.id.tv_content);
			String curWeekName = weekNames[i];
			weekView.setText(curWeekName);
			contai.setBackgroundResource(R.drawable.bg_week_selector);
			contai.setEnabled(true);
			weekContainer.addView(itemView, i);

			contai.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The fast-double-click guard stops one tap from opening two editors.
                    if(!CommonUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(ReceiveAddTimeActivity.this, ReceiveStateActivity.class);
                        intent.putExtra("isLot", true);
                        intent.putExtra("weekNum", weekNum);
						intent.putExtra("maxReceNum", maxReceNum);
                        // The tag is set only after an editor has returned for this row, so on the
                        // first visit the editor gets no docSetsBean and starts from maxReceNum.
                        if(contentView.getTag() instanceof DocSetsBean) {
                            intent.putExtra("docSetsBean", (DocSetsBean) contentView.getTag());
                        }
                        // Request code 100 is the only one onActivityResult handles.
                        CommonUtils.startActivityForResult(ReceiveAddTimeActivity.this, intent, 100);
						DateUtils2.playBackTransition(ReceiveAddTimeActivity.this);
                    }
                }
            });

			// Placeholder entry meaning not receiving, with no services, so unedited weekdays are
			// still submitted.
			DocSetsBean docSetsBean = new DocSetsBean();
			docSetsBean.setWeekNum(weekNum);
			docSetsBean.setReceStatus(0);
			mList.add(docSetsBean);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK&&requestCode==100){
			DocSetsBean docSetsBean = (DocSetsBean) data.getSerializableExtra("docSetsBean");
			// Row lookup by weekday, e.g. weekNum 3 (周三) maps to child 2.
			TextView _timeTv = (TextView) weekContainer.getChildAt(docSetsBean.getWeekNum()-1).findViewById(R.id.tv_content);
			// Defaults to the not-receiving label; receStatus 1 replaces it with the count, e.g.
			// receNum "20" shows 接诊（20）.
			_timeTv.setText("不接诊");
			_timeTv.setTag(docSetsBean);
			if(docSetsBean.getReceStatus()==1){
				_timeTv.setText("接诊（"+docSetsBean.getReceNum()+"）");
			}

			// Fields are copied onto the existing entry rather than replacing it, which keeps
			// mList in weekday order.
			for(DocSetsBean setsBean : mList){
				if(docSetsBean.getWeekNum() == setsBean.getWeekNum()){
					setsBean.setReceStatus(docSetsBean.getReceStatus());
					setsBean.setRecoServices(docSetsBean.getRecoServices());
					setsBean.setReceNum(docSetsBean.getReceNum());
				}
			}
		}
	}

	/**
	 * 发起请求
	 */
	private void submitBatch(){
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveBatchRecoDocSetUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("startDate", beginDateView.getText().toString());
		params.addStr("endDate", endDateView.getText().toString());

		// Fields are flattened into indexed names, e.g.
		// docSets[0].recoServices[1].inhosServicetypeId for the second service on Monday.
		for (int i = 0; i<mList.size(); i++){
			params.addStr("docSets[" + i + "].receNum", mList.get(i).getReceNum());
			params.addStr("docSets[" + i + "].receStatus", mList.get(i).getReceStatus()+"");
			params.addStr("docSets[" + i + "].weekNum", mList.get(i).getWeekNum()+"");
			// Placeholder entries have no service list, so they send no service fields.
			if(mList.get(i).getRecoServices() != null) {
				for (int j = 0; j < mList.get(i).getRecoServices().size(); j++) {
					params.addStr("docSets[" + i + "].recoServices[" + j + "].inhosServicetypeId", mList.get(i).getRecoServices().get(j).getInhosServicetypeId()+"");
				}
			}
		}

		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

			// Shows no loading indicator here; only checkAndSubmit's request calls
			// showLoadingIfHidden.
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccessed(ReturnBase returnBase) {
				if (returnBase.isStatus()) {
					ToastUtils.toast(ReceiveAddTimeActivity.this, "设置成功");
					// RESULT_OK tells the launching screen the batch was saved.
					setResult(RESULT_OK);
					finish();
					DateUtils2.playForwardTransition(ReceiveAddTimeActivity.this);
				} else {
					ToastUtils.toast(ReceiveAddTimeActivity.this, returnBase.getErrMsg());
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}
		});
	}

	/**
	 * 点击确认
	 */
	@Event(R.id.btn_tl)
	private void clickOk(View view) {
		checkAndSubmit();
	}

	/**
	 * 查询已有记录后提交
	 */
	private void checkAndSubmit(){
		// Asks whether records already exist in the chosen range. Only the first page (start 1,
		// limit 15) is requested, and only totalCount is read.
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDocsetRecoGuidsUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("startDate", beginDateView.getText().toString());
		params.addStr("endDate", endDateView.getText().toString());
		LogUtil.i(beginDateView.getText().toString() + "========" + endDateView.getText().toString());
		params.addStr("start", "1");
		params.addStr("limit", "15");

		RequestUtils.sendPost(this, params, new MRequestListener<DocSetRecoBean>(this) {
			@Override
			public void onStart() {
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(DocSetRecoBean docSetRecoBean) {
				if (docSetRecoBean.isStatus()) {
					// With existing records, submission happens only through the dialog's
					// onConfirm; setCancelable(false) blocks back-key dismissal.
					if (docSetRecoBean.getTotalCount() > 0) {
						RecoListDialog recoDialog = new RecoListDialog(ReceiveAddTimeActivity.this, beginDateView.getText().toString(), endDateView.getText().toString()) {
							@Override
							public void onConfirm() {
								submitBatch();
							}
						};
						recoDialog.setCancelable(false);
						recoDialog.show();
					} else {
						submitBatch();
					}
				} else {
					ToastUtils.toast(ReceiveAddTimeActivity.this, docSetRecoBean.getErrMsg());
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}
		});
	}

	/**
	 * 选择开始时间
	 */
	@Event(R.id.tv_date_begin)
	private void chooseBeginDate(View v) {
		CalendarDialog dialog = new CalendarDialog(this, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String dateString, int which) {
                // which == -1 marks a date before today, as the toast says.
                if (which == -1) {
                    ToastUtils.toast(ReceiveAddTimeActivity.this, "开始日期不能小于当前日期");
                } else if (DateUtils2.compareDates(dateString, endDateView.getText().toString()) == 1) {
                    ToastUtils.toast(ReceiveAddTimeActivity.this, "开始日期不能大于结束日期");
                } else {
                    beginDateView.setText(dateString);
                }
            }
        }, beginDateView.getText().toString());
		dialog.show();
	}

	/**
	 * 选择结束时间
	 */
	@Event(R.id.tv_date_end)
	private void chooseEndDate(View v) {
		CalendarDialog dialog = new CalendarDialog(this, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String dateString, int which) {
                // A result of -1 means the end is before the start; equal dates pass.
                if (DateUtils2.compareDates(dateString, beginDateView.getText().toString()) == -1) {
                    ToastUtils.toast(ReceiveAddTimeActivity.this, "结束日期不能小于开始日期");
                } else {
                    endDateView.setText(dateString);
                }
            }
        }, endDateView.getText().toString());
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	/**
	 * 返回
	 */
	@Event(R.id.ib_back)
	private void onClickBack(View v) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

}
