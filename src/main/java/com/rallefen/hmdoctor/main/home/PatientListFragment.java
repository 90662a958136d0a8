/*
 * A paged list of the logged-in doctor's patients, built on BaseRecyclerFragment. request posts
 * the query for the current page, and parseItems takes the member list out of the response.
 * createAdapter sends row taps to the patient detail screen and delete actions to deleteRecord,
 * which reloads the list after a successful delete.
 */
package com.rallefen.hmdoctor.main.home;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.healthcheck.activity.HealthCheckDataKActivity;
import com.rallefen.hmdoctor.main.adapter.PatientAdapter;
import com.rallefen.hmdoctor.main.bean.PatientChildBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的患者列表页
 */

public class PatientListFragment extends BaseRecyclerFragment<PatientChildBean> {

    public static PatientListFragment newInstance() {
        return new PatientListFragment();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, final List items) {

        PatientAdapter patientAdapter = new PatientAdapter(getContext(), recyclerView,
            (ArrayList) items, new PatientAdapter.OnDeleteListener() {
            @Override
            public void delete(String pid) {
                deleteRecord(pid);
            }
        });

        patientAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows hold PatientChildBean.MemberlistBean objects from parseItems, and position
                // indexes items directly.
                PatientChildBean.MemberlistBean bean =
                    (PatientChildBean.MemberlistBean) items.get(position);

                // The detail screen gets the patient's name, sex, age, pid and phone as extras.
                Intent intent = new Intent(getActivity(), HealthCheckDataKActivity.class);
                intent.putExtra("patName", bean.getMemberName());
                intent.putExtra("patSexStr", bean.getMemberSex());
                intent.putExtra("patAgeStr", bean.getMemberAge());
                intent.putExtra("pid", bean.getPid());
                intent.putExtra("telNo", bean.getMemberTelNo());
                CommonUtils.startActivity(getActivity(), intent);
                DateUtils2.playBackTransition(getActivity());
            }
        });

        return patientAdapter;
    }

    @Override
    protected void request() {

        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryMyPatientsUrl,
            new RallefenParamsBuilder(getContext()));

        // start takes the inherited page counter, limit asks for 15 rows per request, and queryStr
        // is sent empty.
        params.addStr("doctorId", HmApplication.getUserInfo().getDocId()); //	医生id
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        params.addStr("queryStr", "");//	查询字符串

        // The callback is bound to this fragment, so the response goes through the base class's
        // list handling.
        RequestUtils.sendPost(getActivity(), params, new PatientListCallback(this));
    }

    @Override
    protected List parseItems(PatientChildBean bean) {
        // This member list supplies the rows that the click handler casts to MemberlistBean.
        return bean.getMemberlist();
    }

    /**
     * Sends the patient's pid as htpId together with the doctor id. A loading view is shown on
     * start and dismissed in finished.
     */
    public void deleteRecord(final String pid) {

        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteMyPatientUrl, new RallefenParamsBuilder(getActivity()));
        params.addStr("doctorId", HmApplication.getUserInfo().getDocId());
        params.addStr("htpId", pid);

        RequestUtils.sendPost(getActivity(), params, new MRequestListener<ReturnBase>(getActivity()) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                // Success depends on the response's status flag, not on the request completing. A
                // failed status shows the server's error message and leaves the list unchanged.
                if (bean.isStatus()) {//返回消息status判断是否成功
                    ToastUtils.toast(getActivity(), "删除成功");
                    // Reloads the list from the server so the deleted patient disappears.
                    refresh();
                } else {
                    ToastUtils.toast(getActivity(), bean.getErrMsg());

                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }
}
