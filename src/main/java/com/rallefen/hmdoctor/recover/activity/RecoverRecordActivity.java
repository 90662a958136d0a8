/*
 * Lists the remote rehabilitation guidance records for one registration in an expandable list.
 * onCreate takes the registration id from the guidRecId extra and attaches an empty
 * RecoverRecordAdapter. It then calls request, which posts the doctor id and registration id and
 * hands the returned records to the adapter. The same request runs again whenever a result with
 * request code 100 comes back OK, so a screen started for that code can trigger a refresh.
 */
package com.rallefen.hmdoctor.recover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.recover.adapter.RecoverRecordAdapter;
import com.rallefen.hmdoctor.recover.bean.QueryRecoGuidRecsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *  远程康复记录
 */
@ContentView(R.layout.activity_recoverrecord)
public class RecoverRecordActivity  extends PermissionBaseActivity{

    @ViewInject(R.id.list_record)
    private ExpandableListView recordList;//康复记录列表
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    private RecoverRecordAdapter adapter;
    private String registId;//登记ID

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        titleText.setText("康复记录");
        registId = getIntent().getStringExtra("guidRecId");
        adapter = new RecoverRecordAdapter(this);
        // setGroupIndicator(null) removes the platform's expand arrow from each group row.
        recordList.setGroupIndicator(null);
        recordList.setAdapter(adapter);
        request();
    }

    private void request(){
        RallefenParams params  = new RallefenParams(ApiUrls.Endpoints.queryRecoGuidRecsUrl,new RallefenParamsBuilder(this));
        // id carries the logged-in doctor's id, and registId is whatever the guidRecId extra held,
        // possibly null.
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("registId",registId);
        RequestUtils.sendPost(this,params,new MRequestListener<QueryRecoGuidRecsBean>(this){
            // finished hides the loading dialog that onStart showed.
            @Override public void onStart(){
                showLoadingIfHidden();
            }
            @Override public void onSuccessed(QueryRecoGuidRecsBean bean){
                if(bean.isStatus()){
                    // An empty or missing list leaves the adapter untouched, so a reload that
                    // returns nothing keeps the previous rows.
                    if(bean.getRecoGuidRecs()!=null&&!bean.getRecoGuidRecs().isEmpty()){
                        adapter.setList(bean.getRecoGuidRecs());
                        adapter.notifyDataSetChanged();
                        // Opens the first group, which exists because the list was just checked to
                        // be non-empty.
                        recordList.expandGroup(0);
                    }

                }else {
                    // When status is false, the server's errMsg is shown as a toast and the
                    // current rows stay.
                    ToastUtils.toast(RecoverRecordActivity.this,bean.getErrMsg());
                }

            }
            @Override public void finished(){
                dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==100&&resultCode==Activity.RESULT_OK){
            request();
        }
    }

    /**
     * The title back button and system back both finish with the forward transition animation.
     */
    @Event(R.id.tv_titlebar_back) private void back(View v){
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override public void onBackPressed(){
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
