/*
 * Lets the user pick a member by phone number. Typing into the field sends a server search once
 * the text reaches seven characters, and the matches fill a single-choice list. Commit returns the
 * checked member, or a new SelectPhoneBean holding the typed number if no row is checked and the
 * number is valid. The requestSeq counter is shared by all searches: each search stamps its
 * callbacks, and responses from older searches are ignored. The "extra.flag" value changes the
 * request parameters and the empty-result layout, showing a QR code instead of the no-data view
 * when it is 2.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.zxing.WriterException;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ImageInverter;
import com.rallefen.hmdoctor.consultation.adapter.SelectPhoneAdapter;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneListBean;
import com.rallefen.shinowviewutils.qrcode.encoding.QrCodeCreator;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.DensityUtil;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_phone)
public class SelectPhoneActivity extends PermissionBaseActivity implements TextWatcher {

	@ViewInject(R.id.btn_tl)
	private Button btn_TL;
	@ViewInject(R.id.et_input_select_phone)
	private EditText et_input_phoneNum;
	@ViewInject(R.id.btn_commit_select_phone)
	private Button btn_commitSelectPhone;
	@ViewInject(R.id.lv_list_select_phone)
	private ListView lv_selectPhone;

	@ViewInject(R.id.layout_btn)
	private LinearLayout layout_btn;

	@ViewInject(R.id.view_line)
	private View view_line;

	@ViewInject(R.id.include_qrcode)
	private View include_qrcode;

	@ViewInject(R.id.view_btn)
	private View view_btn;

	@ViewInject(R.id.iv_piccode)
	private ImageView iv_piccode;

	@ViewInject(R.id.include_nonetwork)
	private View include_nonetwork;

	@ViewInject(R.id.include_nodata)
	private View include_noData;

	private SelectPhoneAdapter phoneAdapter;
	private String hintText;
	/**
	 * Read from "extra.flag". A value of 2 sends flag=1 and shows the QR code panel on an empty
	 * result; any value of 1 or more re-enables commit for an 11-character input.
	 */
	private int flag = 0;
	/**
	 * Bumped by every new search and by every edit shorter than seven characters. A callback whose
	 * stamp differs from the current value returns early.
	 */
	private int requestSeq = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		flag = getIntent().getIntExtra("extra.flag",0);


		// The listener is registered before the preset number is written, so a preset of seven or
		// more characters starts a search right away.
		et_input_phoneNum.addTextChangedListener(this);
		phoneAdapter = new SelectPhoneAdapter(this);
		lv_selectPhone.setAdapter(phoneAdapter);
		String phoneNum=getIntent().getStringExtra("extra.phone.num");
		et_input_phoneNum.setText(phoneNum);
		// Places the cursor after the preset number.
		et_input_phoneNum.setSelection(phoneNum.length());

		hintText = getIntent().getStringExtra("hintText");
		if(hintText != null){
			et_input_phoneNum.setHint(hintText);
		}
		
		//设置listview单选
		lv_selectPhone.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// A row tap is the only way to enable commit while matches are listed, because a non-empty
		// result disables it.
		lv_selectPhone.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				btn_commitSelectPhone.setEnabled(true);
			}
		});

		ButtonStyleUtils.setThemeButton(this,btn_TL,"确定");

		// The QR size is derived from the screen width: for example, a 1080 px screen at density 3
		// gives (1080 - 30) * 2 / 5 = 420. It must be set before showQrCode reads it.
		width=((getResources().getDisplayMetrics().widthPixels -DensityUtil.dip2px(SelectPhoneActivity.this, 10))*2)/5;
		showQrCode();
	}

	private void showQrCode() {
		// Drops the first letter "s" from the download address before encoding it.
		String url= ApiUrls.Endpoints.downloadHtmlUrl.replaceFirst("s","");
		try {
			Bitmap qrCode=QrCodeCreator.createQrCode(url,DensityUtil.dip2px(this, width));
			// Inverts the bitmap colors in dark mode.
			if (isDarkMode()) {
				qrCode = ImageInverter.invertColors(qrCode);
			}
			iv_piccode.setImageBitmap(qrCode);
		} catch (WriterException e) {
			// If encoding fails, the trace is printed and the image view is left without a bitmap.
			e.printStackTrace();
		}
	}

	@Event(R.id.btn_request_nonetwork)
	private void btnRequestNonetworkClick(Button btn) {
		// The retry button on the no-network view repeats the search with the current text.
		request();
	}


	@Event(R.id.btn_commit_select_phone)
	private void btnCommitSelectPhoneClick(Button sender) {

		/**
		 * 可以跳转至下一个页面
		 * 1、当选择了医生（listview选择了）
		 * 2、当输入框输入的不是空、再判断是否符合手机号码
		 * 3、以上两条都不符合 不能跳转
		 */
		String phoneNum=et_input_phoneNum.getText().toString();
		if(lv_selectPhone.getCheckedItemPosition() == ListView.INVALID_POSITION){//未选择医生
			if(!DateUtils2.isPhoneNumber(phoneNum)){//不符合手机号码
				ToastUtils.toast(this, "请输入正确的手机号码！");
			}else{
				SelectPhoneBean member = new SelectPhoneBean();
				member.setTelNo(phoneNum);
				Intent in=new Intent();
				in.putExtra("extra.member",member);
				setResult(RESULT_OK,in);
				finish();
			}
		}else{//选择了医生
			int position = lv_selectPhone.getCheckedItemPosition();
			// The checked position indexes the adapter's current list, which a newer successful
			// search replaces.
			SelectPhoneBean member = phoneAdapter.getList().get(position);
			Intent in=new Intent();
			in.putExtra("extra.member",member);
			setResult(RESULT_OK,in);
			finish();
		}
	}
	
	@Event(R.id.btn_tl)
	private void btnOk(View view){
		// Returns RESULT_OK with an intent that carries no member extra.
		Intent in=new Intent();
		setResult(RESULT_OK,in);
		finish();
	}

	@Event(R.id.btn_cancel)
	private void btnCancelSelectPhoneClick(Button sender) {
		// Finishes without setting a result, so the caller receives the default cancelled result.
		finish();
	}


	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence sr, int start, int before, int count) {

		/*
		*  结果：
		*  1.没有匹配用户：没有数据界面   如果有家属flag=2，空家属二维码显示
		*  2.有一个或者多个：加载列表数据
		* */
		if(sr != null && sr.length() >= 7){
			request();
		}else{
			// Invalidates any search still in flight so that its late response cannot refill the
			// cleared list.
			requestSeq++;
			include_noData.setVisibility(View.VISIBLE);
			if(flag == 2){
				view_line.setVisibility(View.VISIBLE);
				view_btn.setVisibility(View.GONE);
				layout_btn.setVisibility(View.VISIBLE);
				include_qrcode.setVisibility(View.GONE);
			}
			btn_commitSelectPhone.setEnabled(false);
			phoneAdapter.getList().clear();
			phoneAdapter.notifyDataSetChanged();
		}

		// Marking INVALID_POSITION as checked makes getCheckedItemPosition report no choice after
		// every edit, so commit falls back to the typed number until a row is tapped again.
		lv_selectPhone.setItemChecked(ListView.INVALID_POSITION,true);
	}

	/**
	 * 搜索
	 */

	private void request(){
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryMemberByPhoneUrl,new RallefenParamsBuilder(this));
		// The incremented value is captured for the callbacks to compare against requestSeq.
		final int seq = ++requestSeq;
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("searchStr",et_input_phoneNum.getText().toString());
		if(flag == 2){
			// When the screen flag is 2, the request carries flag "1".
			params.addStr("flag","1");
		}

		RequestUtils.sendPost(this,params,new MRequestListener<SelectPhoneListBean>(this){

			@Override
			public void onStart() {
			}

			@Override
			public void onNoNetwork() {
				// A stale search must not switch the screen to the no-network view.
				if(seq != requestSeq) return;
				showNoNetwork();
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {

			}

			@Override
			public void onSuccessed(SelectPhoneListBean result) {
				if(seq != requestSeq) return;
				include_nonetwork.setVisibility(View.GONE);
				if(result.status){
					List<SelectPhoneBean> tmpPhoneBeans = result.getMembers();
					// The list layout is restored first; the empty branch below may then replace
					// it.
					view_line.setVisibility(View.VISIBLE);
					view_btn.setVisibility(View.GONE);
					layout_btn.setVisibility(View.VISIBLE);
					include_qrcode.setVisibility(View.GONE);
					if(tmpPhoneBeans == null || tmpPhoneBeans.isEmpty()){
						// With flag 2, an empty result shows the QR code and its button view
						// instead of the no-data view.
						if(flag == 2){
							include_qrcode.setVisibility(View.VISIBLE);
							view_btn.setVisibility(View.VISIBLE);
							view_line.setVisibility(View.GONE);
							include_noData.setVisibility(View.GONE);
							layout_btn.setVisibility(View.GONE);
						}else{
							include_noData.setVisibility(View.VISIBLE);
						}
						phoneAdapter.getList().clear();
						phoneAdapter.notifyDataSetChanged();
						// With no matches, commit is enabled only when the input is exactly 11
						// characters long.
						if(et_input_phoneNum.getText().toString().length() == 11){
							btn_commitSelectPhone.setEnabled(true);
						}else{
							btn_commitSelectPhone.setEnabled(false);
						}
					}else{
						// Commit is disabled until a row is tapped. For example, with flag 1 and
						// an 11-character input, the check below enables it again.
						btn_commitSelectPhone.setEnabled(false);
						include_noData.setVisibility(View.GONE);
						phoneAdapter.setList(result.getMembers());
						phoneAdapter.notifyDataSetChanged();
					}
					if(flag >= 1) {
						if (et_input_phoneNum.getText().toString().length() == 11) {
							btn_commitSelectPhone.setEnabled(true);
						}
					}
				}else{		//请求失败
					// A false status is shown as the no-network view, and the server message is
					// also shown as a toast.
					showNoNetwork();
					btn_commitSelectPhone.setEnabled(false);
					ToastUtils.toast(SelectPhoneActivity.this,result.errMsg);
				}
			}

			@Override
			public void onFailure(Throwable ex)
			{
				// The base handling runs even for a stale search; only the view change is skipped.
				super.onFailure(ex);
				if(seq != requestSeq) return;
				showNoNetwork();
			}

			@Override
			public void finished() {

			}
		});

	}

	private void showNoNetwork(){
		// Also disables commit, so nothing can be submitted until a later search succeeds or a row
		// is tapped.
		include_nonetwork.setVisibility(View.VISIBLE);
		include_noData.setVisibility(View.GONE);
		btn_commitSelectPhone.setEnabled(false);
	}
	/**
	 * Set in onCreate before showQrCode reads it.
	 */
	private int width;
}
