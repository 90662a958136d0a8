/*
 * Lets the user pick doctors for a video meeting and hands the picks back to the caller. The
 * starting selection comes from the "extra.selectlist" intent extra. Search results come from the
 * server, either from typed text or from filter lists returned by VideoMeetSearchActivity.
 * selectedDoctors is the shared state: row clicks, the check-all box and the search callback all
 * keep it in step with the ListView's checked rows, matched by doctor id, so picks survive a new
 * search. Submit returns the list under "selectDoc" only when it holds between 1 and num doctors.
 */
package com.rallefen.hmdoctor.videomeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.videomeeting.adapter.DoctorListAdapter;
import com.rallefen.hmdoctor.videomeeting.bean.Doctors;
import com.rallefen.hmdoctor.videomeeting.bean.VideoMeetSearchItem;
import com.rallefen.hmdoctor.videomeeting.bean.VideoMeetSelectBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 会诊人选择
 */
@ContentView(R.layout.activity_videomeetselect)
public class VideoMeetSelectActivity extends PermissionBaseActivity {

	/*数据数组*/
	private ArrayList<Doctors> selectedDoctors;

	/***可选参数***/
	private String orgId ;
	/**
	 * orgId and deptId are sent with every search; the text search sets both to empty strings.
	 */
	private String deptId;

	/*最大选择人数*/
	private int num = 30;

	/*ui*/
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;

	@ViewInject(R.id.et_searchbox_vmselect)
	private EditText searchBox;

	@ViewInject(R.id.tv_selectsize_vmselect)
	private TextView selectedSizeView;

	@ViewInject(R.id.lv_vmselect)
	private ListView listView;

	@ViewInject(R.id.cb_checkall_vmselect)
	private CheckBox checkAllBox;

	@ViewInject(R.id.ll_checkall_vmselect)
	private LinearLayout checkAllLayout;

	@ViewInject(R.id.include_nodata)
	private View noDataView;

	/*adapter*/
	private DoctorListAdapter adapter;

	/*生命周期*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("选择参会人");
		// This empty list is replaced at once by the caller's selection from the extra.
		selectedDoctors = new ArrayList<>();

		/*获取intent传值*/
		selectedDoctors = (ArrayList<Doctors>) getIntent().getSerializableExtra("extra.selectlist");

		// Shows the count of the incoming selection before any search has filled the list, e.g.
		// "已选 3/30人" for three preselected doctors.
		updateSelectedSize();

		/*adapter*/
		adapter = new DoctorListAdapter(this, listView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.i("onItemClick");
				// The ListView toggles a row's checked state before this listener runs, so the
				// state read below is already the new one; the redraw makes the row show it.
				adapter.notifyDataSetChanged();

				// Ticks the check-all box only when every row is now checked.
				updateCheckAllState();
				Doctors doctors = (Doctors)adapter.getItem(position);
				//取消选择
				if(!listView.getCheckedItemPositions().get(position)){
					for (int i = 0; i < selectedDoctors.size(); i++) {
						if(selectedDoctors.get(i).getDoctorId().equals(doctors.getDoctorId())){
							selectedDoctors.remove(i);
							break;
						}
					}
				}else{//选择
					selectedDoctors.add(doctors);
				}
				updateSelectedSize();
			}
		});


	}


	/*******************************************************
	 * Interface
	 ****************************************************/

	@Event(R.id.iv_titlebar_close)
	private void onClickClose(View v){
		finish();
	}

	/*
	搜索框
	 */
	@Event(R.id.tv_toolbar_searchorsubmit)
	private void onClickSearch(View v){
		String searchStr = searchBox.getText().toString().trim();
		if(TextUtils.isEmpty(searchStr)){
			ToastUtils.toast(this,"请输入搜索内容");
			return;
		}

		// A text search drops any org or dept scope and passes no filter lists, so it queries by
		// text alone.
		orgId = "";
		deptId = "";

		searchDoctors(searchStr,null,null,null);
	}

	@Event(R.id.cb_checkall_vmselect)
	private void onClickCheckAll(View v){
		LogUtil.i("isCheck:"+checkAllBox.isChecked());
		/*全选/全不选*/
		if(checkAllBox.isChecked()){
			// New doctors are collected separately and added after the loop, so each id scan
			// compares only against the selection as it stood before check-all.
			ArrayList<Doctors> addList = new ArrayList<>();

			for (int i = 0; i < adapter.getCount(); i++) {
				listView.setItemChecked(i,true);

				// Only doctors whose id is not yet selected are added, so ticking check-all a
				// second time adds no duplicates.
				boolean alreadySelected = false;
				Doctors doctors = (Doctors)adapter.getItem(i);
				for (int j = 0; j < selectedDoctors.size(); j++) {
					if(doctors.getDoctorId().equals(selectedDoctors.get(j).getDoctorId())){
						alreadySelected = true;
						break;
					}
				}

				if(!alreadySelected){
					addList.add(doctors);
				}

			}

			selectedDoctors.addAll(addList);

		}else{

			// Only the rows now shown are unchecked and removed; doctors picked in earlier
			// searches that are not in the current list stay selected.
			ArrayList<Doctors> delList = new ArrayList<>();

			for (int i = 0; i < adapter.getCount(); i++) {
				listView.setItemChecked(i,false);
				Doctors doctors = (Doctors)adapter.getItem(i);
				boolean alreadySelected = false;
				for (int j = 0; j < selectedDoctors.size(); j++) {
					if(doctors.getDoctorId().equals(selectedDoctors.get(j).getDoctorId())){
						alreadySelected = true;
						break;
					}
				}
				if(alreadySelected){
					delList.add(doctors);
				}
			}
			LogUtil.i("delListSize:"+delList.size());
			selectedDoctors.removeAll(delList);
			LogUtil.i("listIsSelectSize:"+selectedDoctors.size());
		}


		/*********每次调用*******/
		updateSelectedSize();
	}

	/*提交*/
	@Event(R.id.tv_toolbar_sumbit)
	private void onClickSubmit(View v){
		// A submission needs 1 to num doctors; with num = 30, a count of 0 or 31 is refused with a
		// toast and the screen stays open.
		if(selectedDoctors.size()<1){
			ToastUtils.toast(this,"请选择医生");
			return;
		}
		if(selectedDoctors.size()>num){
			ToastUtils.toast(this,"所选医生已经超出最大值");
			return;
		}

		Intent intent = new Intent();
		// Hands back the whole selection, including doctors picked in earlier searches.
		intent.putExtra("selectDoc",selectedDoctors);
		setResult(RESULT_OK,intent);
		finish();
	}

	/*******************************************************
	 * Methods
	 ****************************************************/
	/*修改全选的UI*/
	private void updateCheckAllState(){
		// An empty list gives 0 == 0 and would tick the box, but the search callback calls this
		// only when rows exist.
		if(adapter.getCount() == listView.getCheckedItemCount()){
			checkAllBox.setChecked(true);
		}else{
			checkAllBox.setChecked(false);
		}
	}

	/**
	 * 更新已选数量的状态
	 */
	private void updateSelectedSize(){
		int selectedSize = selectedDoctors.size();
		int maxSize = num;
		selectedSizeView.setText("已选 "+selectedSize+"/"+maxSize+"人");
	}

	/*******************************************************
	 * 网络请求
	 ****************************************************/

	/**
	 * 获取搜索结果
	 */

	private void searchDoctors(String searchStr,ArrayList<VideoMeetSearchItem> docpostIds,ArrayList<VideoMeetSearchItem> orgIds,ArrayList<VideoMeetSearchItem> deptTypeIds){

		// The request carries the user's docId, the current orgId and deptId, the search text, and
		// each filter list as indexed keys, e.g. docpostIds[0], docpostIds[1].
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryVConDoctorsUrl,new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("orgId",orgId);
		params.addStr("deptId",deptId);
		params.addStr("searchStr",searchStr);

		// A null or empty filter list adds no keys.
		if(docpostIds!=null && !docpostIds.isEmpty() ){
			for(int i=0;i<docpostIds.size();i++){
				params.addStr("docpostIds["+i+"]",docpostIds.get(i).getId());
			}
		}
		if(orgIds!=null && !orgIds.isEmpty()){
			for(int i=0;i<orgIds.size();i++){
				params.addStr("orgIds["+i+"]",orgIds.get(i).getId());
			}
		}

		if(deptTypeIds!=null && !deptTypeIds.isEmpty()){
			for(int i=0;i<deptTypeIds.size();i++){
				params.addStr("deptTypeIds["+i+"]",deptTypeIds.get(i).getId());
			}
		}

		RequestUtils.sendPost(this, params, new MRequestListener<VideoMeetSelectBean>(this){
			@Override
			public void onStart() {
				LogUtil.i("onStart");
				showLoadingIfHidden();
			}
			@Override
			public void onSuccessed(VideoMeetSelectBean obj) {

				dismissLoading();

				// When status is false, the server's errMsg is shown and the list is left as it
				// was.
				if(obj.status){
					if(obj.getDatas()!=null && obj.getDatas().size()>0){
						noDataView.setVisibility(View.GONE);
						checkAllLayout.setVisibility(View.VISIBLE);
					}else{
						noDataView.setVisibility(View.VISIBLE);
						checkAllLayout.setVisibility(View.GONE);
					}

					// Checked states are kept by row position, so they are cleared before new data
					// arrives; otherwise old checks would land on unrelated rows.
					checkAllBox.setChecked(false);
					listView.clearChoices();
					// With null data the adapter keeps its earlier rows, while the no-data view is
					// shown and check-all is hidden.
					if(obj.getDatas()!=null)
						adapter.setmList(obj.getDatas());
					adapter.notifyDataSetChanged();

					// Re-checks every row whose doctor id is in the selection, so earlier picks
					// stay marked in the new results; the nested scan costs selected count times
					// row count.
					if(adapter.getCount()>0){
						for(int i=0;i<selectedDoctors.size();i++){
							Doctors selDoctors = selectedDoctors.get(i);
							for (int j = 0; j < adapter.getCount(); j++) {
								Doctors doctors = (Doctors)adapter.getItem(j);
								if(selDoctors.getDoctorId().equals(doctors.getDoctorId())){
									listView.setItemChecked(j,true);
									break;
								}
							}
						}

						updateCheckAllState();
					}



				}else{
					ToastUtils.toast(VideoMeetSelectActivity.this,obj.errMsg);
				}

			}

			@Override
			public void finished() {
				dismissLoading();
			}
		});
	}


	/*筛选*/
	@Event(R.id.tv_searchquit_vmselect)
	private void onClickSX(View v){
		Intent intent = new Intent(this,VideoMeetSearchActivity.class);
		// Request code 100 ties the filter screen's result to onActivityResult below.
		CommonUtils.startActivityForResult(this,intent,100);
		DateUtils2.playBackTransition(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A filtered search clears the text box and sends empty text, with the three lists sent as
		// docpostIds, orgIds and deptTypeIds; orgId and deptId keep their current values.
		if(requestCode == 100 && resultCode == RESULT_OK){
			searchBox.setText("");
			ArrayList<VideoMeetSearchItem> docpost = (ArrayList<VideoMeetSearchItem>)data.getSerializableExtra("docDocpost");
			ArrayList<VideoMeetSearchItem> hospital = (ArrayList<VideoMeetSearchItem>)data.getSerializableExtra("docHospital");
			ArrayList<VideoMeetSearchItem> busdept = (ArrayList<VideoMeetSearchItem>)data.getSerializableExtra("docBusdept");
			// All three extras must be present, since their sizes are read here.
			LogUtil.i(docpost.size()+","+hospital.size()+","+busdept.size());
			searchDoctors("",docpost,hospital,busdept);
		}
	}




}
