/*
 * Lets the user pick between 1 and 30 doctors from a paged server list that can be searched and
 * filtered, and returns the picks as an OK result. Preselected doctors arrive in the intent as
 * ConDetailDocBean or Experts items, depending on extra.isfrom, and become Experts stubs holding
 * only an id and the select flag. Their other fields are filled in as loaded pages contain them.
 * loadDoctors sends one page request with the current filters and search text; replies replace or
 * extend the adapter list and swap the footer between loading and complete. pageIndex, isLoading,
 * isLastPage and requestSeq are shared by search, filter results, the footer trigger and the
 * request callbacks, and onCreate sends no request itself.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.hmdoctor.consultation.adapter.FindDocAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConDetailDocBean;
import com.rallefen.hmdoctor.consultation.bean.Experts;
import com.rallefen.hmdoctor.consultation.bean.FindDocBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_consulationfinddoc_view)
public class FindDoctorActivity extends PermissionBaseActivity {


    @ViewInject(R.id.tv_titlebar_title)
    private TextView   titleView;             //标题
    @ViewInject(R.id.include_nodata)
    private View       noDataView;
    @ViewInject(R.id.tv_selectsize_finddoc)
    private TextView   selectedCountView;     //已选人数
    @ViewInject(R.id.et_searchbox_finddoc) //搜索框
    private EditText   searchBox;

    @ViewInject(R.id.lv_finddoc)
    private MyListView listView;

    private View footerView; //尾部view

    private FindDocAdapter   adapter;

    private String orgId;       //筛选：所属医院  （id）
    private String busdeptId;   //筛选：科室     （id）
    private String titleId;     //筛选：职称     （id）
    /**
     * One-based page number sent as "start"; it only advances after a full page of 15 rows
     * arrives.
     */
    private int    pageIndex =1;
    private boolean   isLoading = false;      //是否在加载数据,防止重复提交
    private boolean   isLastPage = false;     //是否是最后一页，防止分页多次加载footer
    /**
     * Each request captures its own number. For example, footer request 2 is pending when a search
     * resets isLoading and sends request 3; when request 2 replies, 2 != 3, so its callbacks
     * return without touching the list or flags.
     */
    private int       requestSeq = 0;         //当前请求序号，旧请求的回调将被忽略
    /**
     * Holds both intent stubs and the same Experts objects taken from the adapter list on click,
     * so changes to one are seen in the other.
     */
    private ArrayList<Experts> selectedExperts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("找医生");
        selectedExperts =new ArrayList<>();
        //传递进来的已经选中的医生集合
        int isFrom = getIntent().getIntExtra("extra.isfrom", 0);
        // isfrom 0 reads ConDetailDocBean items and 1 reads Experts items; any other value starts
        // with nothing selected.
        if(isFrom==0) {
            ArrayList<ConDetailDocBean> isExperts = (ArrayList<ConDetailDocBean>) getIntent().getSerializableExtra("extra.selectlist");
            for (ConDetailDocBean c : isExperts) {
                Experts experts = new Experts();
                experts.setDoctorId(c.getDoctorId());
                // The select flag marks a doctor chosen before this screen opened; the click
                // handler never unchecks such entries.
                experts.setSelect(true);
                selectedExperts.add(experts);
            }
        }
        else
        if(isFrom==1){
            ArrayList<Experts> isExperts =(ArrayList<Experts>) getIntent().getSerializableExtra("extra.selectlist");
            for (Experts c : isExperts) {
                Experts e = new Experts();
                e.setDoctorId(c.getDoctorId());
                e.setSelect(true);
                selectedExperts.add(e);
            }
        }

        /**更新已经选中的专家人数**/
        updateSelectedCount();

        adapter = new FindDocAdapter(this);
        listView.setAdapter(adapter);

        // Loads the next page only while isLastPage is false; the isLoading guard in loadDoctors
        // blocks overlapping requests.
        listView.setonFooterListener(new MyListView.OnFooterListener() {
            @Override
            public void onFooter() {
                if(!isLastPage) {
                    addFooterView();
                    loadDoctors();
                }
            }
        });

        /**单项选择**/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("onItemClick");
                // The click position is shifted down by one to index the adapter list, and the
                // same offset is used for every lookup below.
                final Experts one = (Experts) adapter.getItem(position - 1);
                //无服务费用不可添加
                if (TextUtils.isEmpty(one.getFeeId())){
                    ToastUtils.toast(FindDoctorActivity.this,"该医生未设置服务费用，不可添加");
                    return;
                }
                else
                if(adapter.getmList().get(position-1).isChecked()){
                    //正准备去掉其选中状态,且当前不是原来就是选中的
                    if(!adapter.getmList().get(position-1).isSelect()){
                        //去掉其选中状态
                        adapter.getmList().get(position-1).setChecked(false);
                        //从已经选中的列表中去掉
                        for(int i=0;i<selectedExperts.size();i++){
                            if(selectedExperts.get(i).getDoctorId().equals(one.getDoctorId())){
                                selectedExperts.remove(i);
                                break;
                            }

                        }
                    }
                }else {
                    //添加选中
                    adapter.getmList().get(position - 1).setChecked(true);
                    selectedExperts.add(one);
                }
                /**更新已经选中的专家人数**/
                updateSelectedCount();
                // Runs after every click, including the no-op case, so the count and rows always
                // reflect selectedExperts.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Event(R.id.tv_titlebar_back_common)
    private void onClickClose(View v){
        finish();
        DateUtils2.playForwardTransition(this);
    }
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
    /**  搜索框非空验证       **/
    @Event(R.id.btn_search)
    private void onClickSearch(View v){
        // Blank or whitespace-only input is refused. Otherwise paging restarts while the current
        // hospital, department and title filters stay applied.
        if(TextUtils.isEmpty(searchBox.getText().toString().trim())){
            ToastUtils.toast(this,"请输入搜索内容");
        }else{
            // isLoading is cleared so that a request already pending cannot block the new search;
            // requestSeq then makes that older reply stale.
            pageIndex=1;
            isLastPage=false;
            isLoading=false;
            loadDoctors();
        }
    }

    /**  提交选中的列表       **/
    @Event(R.id.btn_submit_finddoc)
    private void onClickSubmit(View v){
        // Accepts 1 to 30 inclusive; for example, 31 selections give the over-limit toast and
        // nothing is returned.
        if(selectedExperts.size()>=1) {
            if(30>=selectedExperts.size()) {
                Intent data = new Intent();
                data.putExtra("selectDoc", selectedExperts);
                setResult(RESULT_OK, data);
                finish();
            }else{
                ToastUtils.toast(this, "所选医生已经超出最大值");
            }
        }
        else
        ToastUtils.toast(this,"请选择医生");
    }

    /** 更新已经选中的专家人数**/
    private void updateSelectedCount(){
       int  selectCount=selectedExperts.size();
       // The 30 shown here must match the limit checked in onClickSubmit.
       selectedCountView.setText("已选 "+selectCount+"/"+30+"人");
    }

    /**  智能筛选：选择医院、科室、职称筛选项       **/
    @Event(R.id.ll_filter)
    private void filterClick(View v){
        Intent intent = new Intent(this, SearchActivity.class);
        // Request code 100 is what onActivityResult matches to apply the filter choices.
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    /** 从服务器加载医生列表数据       **/
    private void loadDoctors() {
        // isLoading is reset in onSuccessed, finished, onFailure and onNoNetwork, so every outcome
        // of the current request reopens paging. Callbacks of older requests are ignored.
        if (isLoading) return;
        isLoading = true;
        final int seq = ++requestSeq;
        // Filter ids stay null until the first filter result arrives, and the search text is
        // trimmed the same way as in onClickSearch.
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryHzExpersUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start",Integer.toString(pageIndex));
        params.addStr("limit", Integer.toString(15));
        params.addStr("orgId", orgId);
        params.addStr("busdeptId", busdeptId);
        params.addStr("titleId", titleId);
        params.addStr("searchStr", searchBox.getText().toString().trim());
        RequestUtils.sendPost(this, params, new MRequestListener<FindDocBean>(this) {
            @Override
            public void onStart() {
                // The full-screen spinner is shown only for the first page; later pages show
                // progress through the footer.
                if (pageIndex == 1) {
                    showLoadingView();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void onSuccessed(FindDocBean findDocBean) {
                if (seq != requestSeq) return;
                isLoading = false;
                listView.onRefreshComplete();
                if (1 == pageIndex) {
                    hideLoadingView();
                }
                // If the status is false, only the server message is shown and the list and paging
                // state stay as they were.
                if (findDocBean.status) {
                    List<Experts> dataList = findDocBean.getExperts();
                    if (dataList != null && !dataList.isEmpty()) {
                        listView.clearChoices();

                        // Page 1 replaces the list so an earlier search or filter disappears;
                        // later pages are appended.
                        if (pageIndex == 1) {
                            adapter.setmList(findDocBean.getExperts());
                        } else {
                            adapter.getmList().addAll(dataList);
                        }
                        adapter.notifyDataSetChanged();

                        //默认选中的，需要根据获取到的医生列表，再遍历一次，把对应的医生信息、feeId等保存下

                        for(int i=0;i<selectedExperts.size();i++){
                            Experts tt= selectedExperts.get(i);
                            for(int j=0;j<adapter.getCount();j++){
                                Experts ee = (Experts) adapter.getItem(j);
                                if(tt.getDoctorId().equals(ee.getDoctorId())){
                                    ee.setChecked(true);
                                    ee.setSelect(tt.isSelect());
                                    tt.setDoctorName(ee.getDoctorName());
                                    tt.setFileId(ee.getFileId());
                                    tt.setOrgName(ee.getOrgName());
                                    tt.setBusdeptName(ee.getBusdeptName());
                                    tt.setTitleName(ee.getTitleName());
                                    tt.setPrice(ee.getPrice());
                                    tt.setFeeId(ee.getFeeId());
                                    tt.setFeeName(ee.getFeeName());
                                    tt.setTitleId(ee.getTitleId());
                                   break;
                                }
                            }
                        }

                        // With a page size of 15, a reply of 9 rows marks the last page and shows
                        // the complete footer, while 15 rows advance pageIndex and keep the
                        // loading footer. A final page of exactly 15 rows leads to one more
                        // request, which returns empty and sets isLastPage in the empty branch
                        // below.
                        if (dataList.size() > 0 && dataList.size() < 15) {
                            //**最后一页**//
                            isLastPage = true;
                            removeFooterView();
                            // The old footer is removed before footerView is reassigned, because
                            // removeFooterView detaches whatever footerView refers to at that
                            // moment.
                            footerView = LayoutInflater.from(FindDoctorActivity.this).inflate(R.layout.view_footer_complete, null);
                            addFooterView();
                        } else {
                            pageIndex++;
                            removeFooterView();
                            footerView = LayoutInflater.from(FindDoctorActivity.this).inflate(R.layout.view_footerview_loading, null);
                            addFooterView();
                        }
                    } else {
                        removeFooterView();
                        // An empty first page shows the no-data view and clears rows left over
                        // from a previous query.
                        if (pageIndex == 1) {
                            showEmptyView();
                            adapter.getmList().clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            isLastPage = true;
                            footerView = LayoutInflater.from(FindDoctorActivity.this).inflate(R.layout.view_footer_complete, null);
                            addFooterView();
                        }
                    }
                } else {
                    ToastUtils.toast(FindDoctorActivity.this, findDocBean.errMsg);
                }
            }

            @Override
            public void finished() {
                // Also clears isLoading, so a reply that skips onSuccessed still reopens paging
                // for the current request.
                if (seq != requestSeq) return;
                isLoading = false;
                listView.onRefreshComplete();
            }
            @Override
            public void onFailure(Throwable ex) {
                // The base handling runs before the stale check, so it also runs for replies to
                // older requests.
                super.onFailure(ex);
                if (seq != requestSeq) return;
                isLoading = false;
                hideLoadingView();
                listView.onRefreshComplete();
            }
            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (seq != requestSeq) return;
                isLoading = false;
                hideLoadingView();
                listView.onRefreshComplete();
            }
        });
    }

    private void removeFooterView(){
        // At most one footer is attached at a time, and these checks keep add and remove from
        // doubling up.
        if (listView.getFooterViewsCount() > 0){
            listView.removeFooterView(footerView);
        }
    }

    private void addFooterView(){
        if (listView.getFooterViewsCount() == 0){
            // The footer is added as a non-selectable row with no data.
            listView.addFooterView(footerView, null, false);
        }
    }

    private void showLoadingView() {
        showLoadingIfHidden();
        noDataView.setVisibility(View.GONE);
    }

    private void hideLoadingView() {
        dismissLoading();
        noDataView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        dismissLoading();
        noDataView.setVisibility(View.VISIBLE);
    }

    /***智能筛选反馈**/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three ids are cleared first and then set only from the items that were returned, so
        // a category left unchosen removes that filter. The search box is emptied so the new query
        // uses the filters alone.
        if (requestCode == 100 && resultCode == RESULT_OK) {

            SearchItem docTitle = (SearchItem) data.getSerializableExtra("docTitle");
            SearchItem docHospital = (SearchItem) data.getSerializableExtra("docHospital");
            SearchItem docBusdept = (SearchItem) data.getSerializableExtra("docBusdept");
            this.titleId = "";
            this.busdeptId = "";
            this.orgId = "";

            if (docTitle != null) {
                titleId = docTitle.getId();
            }
            if (docBusdept != null) {
                busdeptId = docBusdept.getId();
            }
            if (docHospital != null) {
                orgId = docHospital.getId();
            }

            LogUtil.i("========" + titleId + "=====" + busdeptId + "=======" + orgId);

            pageIndex = 1;
            isLoading = false;
            isLastPage = false;
            searchBox.setText("");//搜索框清空
            loadDoctors();

        }
    }
}
