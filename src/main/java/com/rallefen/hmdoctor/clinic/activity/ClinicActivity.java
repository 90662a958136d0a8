/*
 * Shows a paged list of remote clinic duty records for the logged-in doctor, fetched 15 at a time
 * from the PAGEQUERY_ALLROOMDUTIES action with typeId "4" and an optional department filter.
 * Pull-to-refresh, a filter result from ClinicFilterActivity and a tap on the filter chip each
 * reset startIndex, isRequest and isDone and then call request(). Scrolling to the footer calls
 * request() again until isDone is set. The success callback either replaces or appends to the
 * adapter list and swaps in a loading or a complete footer. A patient passed in the "bean" extra
 * is handed to the adapter.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.adapter.ClinicAdapter;
import com.rallefen.hmdoctor.clinic.bean.ClinicBean;
import com.rallefen.hmdoctor.clinic.bean.ClinicListBean;
import com.rallefen.hmdoctor.clinic.bean.PaientBean;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 远程门诊
 */
@ContentView(R.layout.activity_clinic)
public class ClinicActivity extends BaseActivity{
	@ViewInject(R.id.tv_titlebar_title) private TextView title;
	@ViewInject(R.id.btn_type) private Button btnType;
	@ViewInject(R.id.imgbtn_titlebar_right) private Button btnRight;
	@ViewInject(R.id.list_depart) private MyListView listDepart;
	@ViewInject(R.id.include_nodata) private View noData;
	@ViewInject(R.id.include_nonetwork) private View noNet;
	
	@ViewInject(R.id.btn_towait)
	private Button toWait;
	
	@ViewInject(R.id.btn_tohis)
	private Button toHis;
	
	@Event(value={R.id.btn_towait})
	private void toWait(View view){
		Intent intent = new Intent(ClinicActivity.this,ClinicWaitingActivity.class);
		CommonUtils.startActivity(this, intent);
		ComUtils.startTransition(ClinicActivity.this);
	}
	
	@Event(value={R.id.btn_tohis})
	private void toHis(View view){
		Intent intent = new Intent(ClinicActivity.this,ClinicListActivity.class);
		CommonUtils.startActivity(this, intent);
		ComUtils.startTransition(ClinicActivity.this);
	}
	
	
	/**患者信息*/
	private PaientBean bean;
	/**科室参数*/
	private SearchItem depart;
	private ClinicAdapter adapter;
	
	private View footView;
	private String deptTypeId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("远程门诊");
		
		// An empty deptTypeId means no department filter; it is still sent as the "deptTypeId"
		// parameter.
		deptTypeId="";
		depart=null;
		btnRight.setVisibility(View.VISIBLE);
		
		adapter=new ClinicAdapter(this);
		listDepart.setAdapter(adapter);
		
		// The extra is null when the screen is opened without a patient; ClinicAddPaientActivity
		// supplies it after creating one.
		bean=(PaientBean)getIntent().getSerializableExtra("bean");
		adapter.setPaientBean(bean);
		request();
		listDepart.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, and clearing isRequest lets the guard in request()
				// accept this call even while an earlier one is unfinished.
				startIndex=1;
				isRequest=false;
				isDone = false;
				request();
			}
		});
		listDepart.setonFooterListener(new MyListView.OnFooterListener() {
			@Override
			public void onFooter() {
				// Further pages load only while isDone is false; isDone is set once a page comes
				// back shorter than 15 records or empty.
				if(!isDone){
					isRequest=false;
					request();
				}
			}
		});
	}
	@Event(value={R.id.ll_filter_clinic})
	private void choose(View view){
		Intent intent=new Intent(this,ClinicFilterActivity.class);
		intent.putExtra("depart", depart);
		// Request code 100 is matched in onActivityResult; the current filter is passed along so
		// the filter screen receives it.
		startActivityForResult(intent, 100);
		ComUtils.startTransition(ClinicActivity.this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 100 changes the filter; other results leave the list as it
		// is.
		if(requestCode==100 && resultCode==RESULT_OK){
			depart=(SearchItem)data.getSerializableExtra("depart");
			LogUtil.i("========="+depart.getName());
			// A returned SearchItem with a null name clears the filter by hiding the chip and
			// emptying deptTypeId.
			if(depart.getName()!=null)
			{
				btnType.setVisibility(View.VISIBLE);
				btnType.setText(depart.getName());
				deptTypeId=depart.getId();
			}
			else{
				btnType.setVisibility(View.GONE);
				btnType.setText("");
				deptTypeId="";
			}
			// Any filter change reloads from the first page.
			startIndex=1;
			isRequest=false;
			isDone = false;
			request();
		}
	}
	/**
	 * 清空科室筛选
	 */
	@Event(value={R.id.btn_type})
	private void typeClick(View view){
		// Tapping the chip drops the department filter and reloads the first page without it.
		depart=null;
		startIndex=1;
		isRequest=false;
		isDone = false;
		btnType.setVisibility(View.GONE);
		btnType.setText("");
		deptTypeId="";
		request();
	}
	/**
	 * startIndex is sent as "start" and goes up by one after each full page, so it counts pages
	 * rather than rows; isRequest marks a request in flight, and isDone marks that no pages
	 * remain.
	 */
	private int startIndex=1;
	private boolean isRequest=false;
	private boolean isDone = false;
	private void request(){
		// Drops the call if a request is already in flight, which keeps repeated footer events
		// from loading the same page twice.
		if(isRequest) return;else isRequest=true;
		RallefenParams params=new RallefenParams(Constant.UrlAction.PAGEQUERY_ALLROOMDUTIES, new RallefenParamsBuilder(this));
		params.addStr("typeId", "4");
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("deptTypeId", deptTypeId);
		params.addStr("start", Integer.toString(startIndex));
		params.addStr("limit",Integer.toString(15));
		LogUtil.i("=================="+deptTypeId);
		RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ClinicListBean>(){

			@Override
			public void onStart() {
				// The blocking dialog appears only for a first-page load; later pages show only
				// the footer.
				if(startIndex==1)
				loadDialog();
				noNet.setVisibility(View.GONE);
			}

			@Override
			public void onNoNetwork() {
				listDepart.onRefreshComplete();
				noNet.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(String msg) {
				listDepart.onRefreshComplete();
				noNet.setVisibility(View.GONE);
				dismDialog();
				ToastUtils.toast(ClinicActivity.this, R.string.common_onfailure);
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				
			}

			@Override
			public void onSuccess(ClinicListBean result) {
				// isRequest is cleared only on success, so after a failure or a no-network result
				// the next load goes through only via refresh, a filter change or the footer
				// listener, all of which clear it first.
				isRequest=false;
				noNet.setVisibility(View.GONE);
				noData.setVisibility(View.GONE);
				
				listDepart.onRefreshComplete();
				
				dismDialog();
				if(result.status ){
					List<ClinicBean> list=result.getRecords();
					if(list!=null && !list.isEmpty()){
						// Page 1 replaces the adapter list; later pages append to it.
						if(startIndex==1){
							adapter.setmList(list);
							
						}
						else
						adapter.getmList().addAll(list);
						adapter.notifyDataSetChanged();
						
						
						//分页
						if(list.size()>0 && list.size()<15){
							isDone = true;
							hideFooterView();
							footView = LayoutInflater.from(ClinicActivity.this).inflate(R.layout.view_footer_complete, null);
							showFooterView();
						}else{
							startIndex++;
							hideFooterView();
							footView = LayoutInflater.from(ClinicActivity.this).inflate(R.layout.view_footerview_loading, null);
							showFooterView();
						}
						
						
					}else{
						// With an empty result, page 1 shows the no-data view and clears the list;
						// a later empty page occurs when the total is a multiple of 15 (for
						// example, 30 records leave page 3 empty), and it ends paging.
						hideFooterView();
						if(startIndex==1){
							noData.setVisibility(View.VISIBLE);
							adapter.getmList().clear();
							adapter.notifyDataSetChanged();
						}else{
							isDone=true;
							footView = LayoutInflater.from(ClinicActivity.this).inflate(R.layout.view_footer_complete, null);
							showFooterView();
						}
					}
				}
				else
				{
					ToastUtils.toast(ClinicActivity.this, R.string.common_onfailure);
				}
			}
			
		});
	}

	/**
	 * 隐藏footerview
	 */
	private void hideFooterView(){
		// Removes the footView currently held, so it must run before footView is reassigned;
		// otherwise the newly inflated view would be removed instead of the attached one.
		int footViewCount = listDepart.getFooterViewsCount();
		if(footViewCount>0)
			listDepart.removeFooterView(footView);
	}
	/**
	 * 显示footerview
	 */
	private void showFooterView(){
		int footViewCount = listDepart.getFooterViewsCount();
		// Adds only when no footer exists, so the list keeps at most one footer; passing false
		// makes it non-selectable.
		if(footViewCount==0)
			listDepart.addFooterView(footView,null,false);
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
	
	@Event(value={R.id.btn_addpatient_clinic})
	private void addPaient(View view){
		Intent intent = new Intent(ClinicActivity.this,ClinicAddPaientActivity.class);
		CommonUtils.startActivity(this, intent);
		ComUtils.startTransition(ClinicActivity.this);
	}
}
