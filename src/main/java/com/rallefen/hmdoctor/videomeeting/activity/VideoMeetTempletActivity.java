/*
 * Shows the meeting templates open to the current doctor and returns the details of the one
 * picked. On create it requests the template list for the user's docId and orgId. A row click
 * sends a second request for that template's detail. On success it sets RESULT_OK with the
 * MeetingDetailBean under "model" and closes. The no-network view's button reruns the list
 * request.
 */
package com.rallefen.hmdoctor.videomeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.videomeeting.adapter.VideoMeetTempletAdapter;
import com.rallefen.hmdoctor.videomeeting.bean.MeetingDetailBean;
import com.rallefen.hmdoctor.videomeeting.bean.MeetingTemplets;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 会议模板
 */
@ContentView(R.layout.activity_templet)
public class VideoMeetTempletActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;

    @ViewInject(R.id.list_templet)
    private ListView templetListView;

    private VideoMeetTempletAdapter adapter;

    @ViewInject(R.id.include_nodata)
    private View noDataView;

    @ViewInject(R.id.include_nonetwork)
    private View noNetworkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("会议模板");
        adapter = new VideoMeetTempletAdapter(this);
        templetListView.setAdapter(adapter);

        request();
    }

    /**
     * 获取模板
     */
    private void request(){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryVconModelsUrl,new RallefenParamsBuilder(this));
        params.addStr("docId",HmApplication.getUserInfo().getDocId());
        // orgId is an int on the user info and is sent as its decimal string.
        params.addStr("orgId",Integer.toString(HmApplication.getUserInfo().getOrgId()));

        RequestUtils.sendPost(this, params, new MRequestListener<MeetingTemplets>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(MeetingTemplets obj) {
                dismissLoading();
                if(obj.status){
                    // A null or empty model list shows the no-data view and leaves the adapter as
                    // it was.
                    if(obj.getModels()!=null && !obj.getModels().isEmpty()){
                        adapter.setList(obj.getModels());
                        adapter.notifyDataSetChanged();
                    }else{
                        showNoData();
                    }
                }else{
                    ToastUtils.toast(VideoMeetTempletActivity.this,obj.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }

    @Event(value = R.id.list_templet,type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Each click sends a detail request for that row's template; the screen closes only after
        // the server reports success.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryVconModelDetUrl,new RallefenParamsBuilder(this));
        params.addStr("docId",HmApplication.getUserInfo().getDocId());
        // position indexes the adapter's list directly.
        params.addStr("vconmodelId",adapter.getList().get(position).getVconmodelId());


        RequestUtils.sendPost(this, params, new MRequestListener<MeetingTemplets>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(MeetingTemplets obj) {
                dismissLoading();
                if(obj.status){
                    // The detail response uses the same MeetingTemplets type but reads its single
                    // model instead of the list.
                    MeetingDetailBean bean = obj.getModel();
                    Intent intent = new Intent();
                    intent.putExtra("model",bean);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    ToastUtils.toast(VideoMeetTempletActivity.this,obj.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }

    /**
     * Hides the no-network view so that only one empty state is visible.
     */
    private void showNoData(){
        noDataView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
    }

    @Event(R.id.iv_titlebar_close)
    private void toback(View v){
        finish();
        // The transition is played after finish, the same as on back press, so both ways of
        // leaving look alike.
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish and the transition follow the base back handling, so back matches the close
        // button.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.tv_noibtn)
    private void onClickNoNetwork(View v){
        // Retry reruns the same template list request with the same docId and orgId.
        request();
    }

}
