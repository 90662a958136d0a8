/*
 * Lists the departments of the doctor's organisation for a given `type` and opens a search screen
 * for the tapped department. A `type` of "1" opens notice search. Any other `type` opens remind
 * search for a result; the `remindBean` that comes back is handed to this screen's caller and the
 * screen closes. The extras `pid`, `mid`, `inhosRecId`, `comFlag` and `comDetail` are read in
 * `onCreate` and only passed on to the next screen along with the department's id and name.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.activity.remind.SearchRemindActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.DepartListAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.DepartListBean;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindDetailBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_departlist)
public class DepartListActivity extends PermissionBaseActivity implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Sent to the server as a filter, and also decides in `onItemClick` which search screen a tap
     * opens.
     */
    private String type;
    private String pid, inhosRecId;
    private int comFlag;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.list_depart_notice)
    private MRecyclerView departList;
    /**
     * Shown instead of the list when the server succeeds but returns no departments.
     */
    @ViewInject(R.id.include_nodata)
    private View noDataView;

    private ArrayList<DepartListBean.DepartBean> list = new ArrayList<>();
    private DepartListAdapter departAdapter;
    private String mid;
    private int comDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is the organisation name from the cached user info, not a fixed string.
        titleView.setText(HmApplication.getUserInfo().getOrgName());
        type = getIntent().getStringExtra("type");
        pid = getIntent().getStringExtra("pid");
        mid = getIntent().getStringExtra("mid");
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        // `comFlag` and `comDetail` default to 0 when the caller omits them.
        comFlag = getIntent().getIntExtra("comFlag", 0);
        comDetail = getIntent().getIntExtra("comDetail", 0);

        // The adapter shares `list` by reference, and `onItemClick` indexes the same list by the
        // tapped position.
        departAdapter = new DepartListAdapter(departList, list);
        departList.setAdapter(departAdapter);
        departAdapter.setOnItemClickListener(this);

        request();
    }

    private void request() {
        RallefenParams p = new RallefenParams(ApiUrls.Endpoints.queryDeptsByOrgUrl, new RallefenParamsBuilder(this));
        p.addStr("docId", HmApplication.getUserInfo().getDocId());
        // The organisation id is converted to a string by concatenating it with an empty string.
        p.addStr("orgId", HmApplication.getUserInfo().getOrgId() + "");
        p.addStr("type", type);
        RequestUtils.sendPost(this, p, new MRequestListener<DepartListBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(DepartListBean departListBean) {
                dismissLoading();
                if (departListBean.status) {
                    // A null or empty `getDatas()` takes this branch, so `addAll` is never called
                    // with null.
                    if (departListBean.getDatas() == null || departListBean.getDatas().isEmpty()) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        // Clear before addAll, so the shown rows always match the latest response.
                        list.clear();
                        list.addAll(departListBean.getDatas());
                        departAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.toast(DepartListActivity.this, departListBean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Comparing against the literal avoids a NullPointerException when the "type" extra is
        // missing; a null type takes the remind branch.
        if ("1".equals(type)) {
            Intent intent = new Intent(this, SearchNoticeActivity.class);
            intent.putExtra("all", 1);
            intent.putExtra("comFlag", comFlag);
            // Department id and name are read from the tapped row; "title" lets the next screen
            // show the department name.
            intent.putExtra("deptId", list.get(position).getDeptId());
            intent.putExtra("mid", mid);
            intent.putExtra("inhosRecId", inhosRecId);
            intent.putExtra("title", list.get(position).getDeptName());
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        } else {
            Intent intent = new Intent(this, SearchRemindActivity.class);
            intent.putExtra("all", 1);
            intent.putExtra("comFlag", comFlag);
            intent.putExtra("comDetail", comDetail);
            intent.putExtra("deptId", list.get(position).getDeptId());
            intent.putExtra("pid", pid);
            intent.putExtra("mid", mid);
            intent.putExtra("inhosRecId", inhosRecId);
            intent.putExtra("title", list.get(position).getDeptName());
            // Only the remind branch waits for a result, under request code 10010; the notice
            // branch starts without one, so nothing returns from it.
            CommonUtils.startActivityForResult(this, intent, 10010);
            DateUtils2.playBackTransition(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK under the remind request code is handled; any other result leaves this
        // screen open.
        if (requestCode == 10010 && resultCode == RESULT_OK) {
            // The remind bean is read as a Serializable and placed unchanged in a new result
            // intent, so the caller gets it as if directly from the search screen.
            RemindDetailBean.RemindBean remindBean = (RemindDetailBean.RemindBean) data.getSerializableExtra("remindBean");
            Intent intent = new Intent();
            intent.putExtra("remindBean", remindBean);
            setResult(RESULT_OK, intent);
            // The screen closes right after setting the result, so the caller's `onActivityResult`
            // runs next.
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }
}
