/*
 * Builds a filter screen whose sections are a title list read from the local BasicDataDao, an
 * organization list and subject groups from the server, and shows them through one
 * SearchResultAdapter. onCreate loads the title dictionary and then calls loadOrgList(""), whose
 * success callback assembles every section and replaces the adapter list. Reset clears the
 * selection flags on every section. Confirm reads the picks from sections 0 and 1 plus the
 * adapter's selected subject position and returns them as result extras. The adapter's list is the
 * only state shared between these handlers.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.consultation.adapter.SearchResultAdapter;
import com.rallefen.hmdoctor.consultation.bean.OrgSubjectBean;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.consultation.bean.SubjectBean;
import com.rallefen.hmdoctor.main.bean.OrgBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends PermissionBaseActivity{

	@ViewInject(R.id.tv_titlebar_title)
	private TextView tv_title;
	@ViewInject(R.id.lv_search)
	private ListView lv_search;
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;

	/**
	 * Holds the section list that every handler reads and rewrites; after a load with an empty org
	 * id, position 0 is the title section and position 1 the hospital section.
	 */
	private SearchResultAdapter searchAdapter;

	private BasicDataDao basicDataDao;
	/**
	 * Read once in onCreate before any request is sent, because the success callback turns each
	 * entry into a SearchItem for section 0.
	 */
	private ArrayList<BasicDataItem> titleLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchAdapter = new SearchResultAdapter(this);//适配器
		lv_search.setAdapter(searchAdapter);
		tv_title.setText("筛选");
		ButtonStyleUtils.setThemeHollowButton(this,btn_left,"重置");
		ButtonStyleUtils.setThemeButton(this,btn_right,"确认");
		basicDataDao = new BasicDataDao(this);
		titleLists = basicDataDao.getTitleList();


		// An empty id makes the callback rebuild the title and hospital sections instead of
		// copying them from the adapter.
		loadOrgList("");
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling super, then plays the same forward transition as the close
		// button.
		this.finish();
		DateUtils2.playForwardTransition(this);
	}

	@Event(R.id.iv_titlebar_close)
	private void onClickClose(View view){
		this.finish();
		DateUtils2.playForwardTransition(this);
	}

	@Event(R.id.btn_left)
	private void onClickReset(View view){
		// Clears the selection flag on every section, including subject groups, so that the
		// confirm handler finds nothing selected in sections 0 and 1.
		for(int i=0;i<searchAdapter.getList().size();i++){
			searchAdapter.getList().get(i).setItemSelect(false);
		}
		searchAdapter.setSelectMode(false);
		// After the flags are cleared and select mode is off, the full section count is passed
		// back to the adapter.
		searchAdapter.setCount(searchAdapter.getList().size());
		searchAdapter.notifyDataSetChanged();
	}

	@Event(R.id.btn_right)
	private void onClickOK(View view){
		ArrayList<SearchBean> list = searchAdapter.getList();
		int totalCount = 0;
		SearchItem docTitle = null;
		SearchItem docHospital = null;
		SearchItem docBusdept = null;

		// Only positions 0 and 1 are checked here, and the bound also stops at a shorter list. For
		// example, if only section 1 is flagged, totalCount becomes 1 and docHospital is the item
		// at that section's selectIndex.
		for(int i=0;i<2 && i<list.size();i++){
			if(list.get(i).isItemSelect()){
				totalCount ++;
				switch (i){
					case 0:
						docTitle = list.get(i).getList().get(list.get(i).getSelectIndex());
						break;
					case 1:
						docHospital = list.get(i).getList().get(list.get(i).getSelectIndex());
						break;
					default:
						break;
				}
			}
		}

		// A subject pick is held by the adapter's select mode and selected position rather than by
		// a section flag, so it is counted separately.
		if(searchAdapter.isSelectMode()){
			totalCount ++;
			docBusdept = list.get(searchAdapter.getSelectedPosition()).getList().get(list.get(searchAdapter.getSelectedPosition()).getSelectIndex());
		}

		// Nothing is returned while no condition is chosen; the screen stays open with a prompt.
		if(totalCount == 0){
			ToastUtils.toast(this,"请选择筛选条件");
		}else{
			// Any of the three extras can be null when its condition was not chosen.
			Intent intent = new Intent();
			intent.putExtra("docTitle",docTitle);
			intent.putExtra("docHospital",docHospital);
			intent.putExtra("docBusdept",docBusdept);
			setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	public void loadOrgList(final String orgId) {
		LogUtil.i("requestOrglist:"+orgId);
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.querySubjectsUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		// Passing "" still sends an empty orgId; only "-1" leaves the parameter out. Because "-1"
		// is not empty, it also takes the branch that reuses the existing sections.
		if(!orgId.equals("-1")){
			params.addStr("orgId",orgId);
		}
		RequestUtils.sendPost(this, params, new MRequestListener<OrgSubjectBean>(this) {
			@Override
			public void onStart() {
				// Both onSuccessed and finished dismiss this indicator.
				showLoadingIfHidden();
				LogUtil.i("onStart");
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				LogUtil.i("onLoading,total:"+total+",current:"+current);
			}


			@Override
			public void onSuccessed(OrgSubjectBean result) {
				dismissLoading();
				if (result.status) {
					ArrayList<SearchBean> originList = new ArrayList<>();
					// With an empty id, the title section is built from titleLists and the
					// hospital section from result.getOrgs().
					if(TextUtils.isEmpty(orgId)){
						SearchBean titleBean = new SearchBean();
						titleBean.setTitle("请选择职称");
						ArrayList<SearchItem> titleItemList = new ArrayList<>();
						for(int i=0;i<titleLists.size();i++){
							SearchItem item = new SearchItem();
							item.setName(titleLists.get(i).dic_name);
							item.setId(titleLists.get(i).dic_id);
							titleItemList.add(item);
						}
						titleBean.setList(titleItemList);
						originList.add(titleBean);

						SearchBean hospitalBean = new SearchBean();
						hospitalBean.setTitle("请选择医院");
						ArrayList<SearchItem> hospitalItemList = new ArrayList<>();
						for(int i=0;i<result.getOrgs().size();i++){
							SearchItem item = new SearchItem();
							item.setName(result.getOrgs().get(i).orgName);
							item.setId(result.getOrgs().get(i).orgId);
							hospitalItemList.add(item);
						}
						hospitalBean.setList(hospitalItemList);
						originList.add(hospitalBean);
					}else{
						// A non-empty id needs a previous load, because it copies positions 0 and
						// 1 from the adapter's current list.
						originList.add(searchAdapter.getList().get(0));
						originList.add(searchAdapter.getList().get(1));
					}

					List<SubjectBean> list = result.getRecs();
					// A header SearchBean with a title but no item list comes first, followed by
					// one section per subject. With three subjects, the list grows from 2 to 6
					// entries.
					if(list != null && !list.isEmpty()){
						SearchBean subjectBean = new SearchBean();
						subjectBean.setTitle("请选择学科");
						originList.add(subjectBean);

						for(int i=0;i<list.size();i++){
							SubjectBean bean = list.get(i);
							SearchBean bean2 = new SearchBean();
							bean2.setTitle(bean.getBusdeptName());
							ArrayList<SearchItem> subList = new ArrayList<>();
							// A subject's children become its items. A subject without children
							// gets a single item carrying its own name and id.
							if(bean.getChildren() != null && !bean.getChildren().isEmpty()){
								for(int j=0;j<bean.getChildren().size();j++){
									SearchItem item = new SearchItem();
									item.setName(bean.getChildren().get(j).getBusdeptName());
									item.setId(bean.getChildren().get(j).getBusdeptId());
									subList.add(item);
								}
							}else{
								SearchItem item = new SearchItem();
								item.setName(bean.getBusdeptName());
								item.setId(bean.getBusdeptId());
								subList.add(item);
							}
							bean2.setList(subList);
							originList.add(bean2);
						}
					}
					
					// Replacing the list also switches off select mode and resets the selected
					// position to 0, which drops any earlier subject pick.
					searchAdapter.setList(originList);
					searchAdapter.setSelectMode(false);
					searchAdapter.setSelectedPosition(0);
					searchAdapter.notifyDataSetChanged();
				} else {
					// On a false status, the adapter keeps its previous list and only the server
					// message is shown.
					ToastUtils.toast(SearchActivity.this,result.errMsg);
				}
			}

			@Override
			public void finished() {
				// Dismisses the indicator again so it does not stay visible on paths that skip
				// onSuccessed.
				dismissLoading();
			}
		});
	}

}
