/*
 * Lets the doctor pick one of their patient groups and move a patient into it. onCreate reads the
 * patient id from the intent, sets up the list and loads the groups. A tap on a row only records
 * the selected group id; the title bar's confirm button sends the change. A successful change
 * returns result code 200 and closes the screen, while a false status shows the server message and
 * keeps it open.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.adapter.GroupAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryGroupsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mygroup)
public class MyGroupActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.activity_mygroup_rv)
    private RecyclerView recyclerView;

    /**
     * Both ids start empty; the confirm button does nothing until the intent has supplied a
     * patient id and a group row has been tapped.
     */
    private String patientId = "";
    private String selectedGroupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("我的分组");
        rightButton.setText("确定");
        rightButton.setVisibility(View.VISIBLE);
        patientId = getIntent().getStringExtra("patientid");
        initView();
        loadGroups();
    }

    @Event(R.id.ib_titlebar_left)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_titlebar_right)
    private void onClickQd(View view) {
        if (!patientId.equals("")) {
            if (!selectedGroupId.equals("")) {
                assignGroup(patientId, selectedGroupId);
            }
        }
    }

    private void loadGroups() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryGroupsUrl, new RallefenParamsBuilder(this));
        // Groups are fetched for the logged-in doctor only.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(this, params, new MRequestListener<QueryGroupsBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryGroupsBean data) {
                if (data.status) {
                    showGroups(data);
                } else {
                    ToastUtils.toast(MyGroupActivity.this, data.errMsg);
                }
                // The indicator is hidden in onSuccessed and again in finished, so it closes on
                // whichever of the two callbacks runs.
                dismissLoading();
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    private void initView() {
        // Gives a vertical list with a divider between rows; fixed size tells the RecyclerView
        // that adapter changes do not alter its own dimensions.
        recyclerView = findViewById(R.id.activity_mygroup_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
    }

    private void showGroups(QueryGroupsBean data) {
        // A new adapter is built for each load. Its click listener reads the group id from the
        // same data object by position, so positions must follow the order of data.getGroups().
        final GroupAdapter adapter = new GroupAdapter(data);
        recyclerView.setAdapter(adapter);
        adapter.setOnGroupClickListener(new GroupAdapter.OnGroupClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.setSelection(position);
                //  adapter为自定义的RecyclerView的adapter
                selectedGroupId=data.getGroups().get(position).getGroupId()+"";
            }
        });
    }

    /**
     * blackloc is sent as groupId and patientId as perRecId.
     */
    private void assignGroup(String patientId, String blackloc) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.modifyPatientGroupUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("perRecId", patientId);
        params.addStr("groupId", blackloc);

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                // Result code 200 with an empty intent tells the caller the group changed; on a
                // false status the screen stays so the doctor can pick again.
                if (data.status) {
                    Intent intent = new Intent();
                    setResult(200, intent);
                    finish();
                    DateUtils2.playForwardTransition(MyGroupActivity.this);
                } else {
                    ToastUtils.toast(MyGroupActivity.this, data.errMsg);
                }
                dismissLoading();
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

}
