/*
 * Searches the doctor's ECG patients by keyword, page by page. request() posts docId, the page
 * counter, a limit of 15 and the keyword, and parseItems returns the patients. search() swaps in a
 * new keyword and refreshes the list. Tapping a patient opens the patient report screen with that
 * patient's details as extras.
 */
package com.rallefen.hmdoctor.ecg.list;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.ecg.activity.EcgPatientReportActivity;
import com.rallefen.hmdoctor.ecg.adapter.PatientListAdapter;
import com.rallefen.hmdoctor.ecg.bean.QueryEcgPatientListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("All")
public class PatientSearchFragment extends BaseRecyclerFragment<QueryEcgPatientListBean> {

    /**
     * This is set only by newInstance or search() and is not put in the arguments. After the
     * system recreates the fragment, it is null until search() runs.
     */
    private String keyword;

    public static PatientSearchFragment newInstance(String keyword) {
        PatientSearchFragment fragment = new PatientSearchFragment();
        fragment.keyword = keyword;
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, final List list) {
        final PatientListAdapter adapter = new PatientListAdapter(mRecyclerView, (ArrayList<QueryEcgPatientListBean.PatientsBean>) list, this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getContext(), EcgPatientReportActivity.class);
                // The tapped patient comes from the adapter's data list. Its ids (pid, leaseRecId,
                // fileId) and display fields (age, name, sex, phone) are all passed as extras.
                QueryEcgPatientListBean.PatientsBean bean = (QueryEcgPatientListBean.PatientsBean) adapter.getDataList().get(position);
                intent.putExtra("pid", bean.getPid());
                intent.putExtra("leaseRecId", bean.getLeaseRecId());
                intent.putExtra("ageStr", bean.getAgeStr());
                intent.putExtra("fileId", bean.getFileId());
                intent.putExtra("memberName", bean.getMemberName());
                intent.putExtra("sexName", bean.getSexName());
                intent.putExtra("telNo", bean.getTelNo());
                CommonUtils.startActivity(getContext(), intent);
                // The transition runs on the host activity after the new screen has been started.
                DateUtils2.playBackTransition(getActivity());
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgPatientListUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", page + "");
        params.addStr("limit", 15 + "");
        // Sends whatever keyword is current, including null before any search.
        params.addStr("keyword", keyword);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<QueryEcgPatientListBean>() {
            @Override
            public void onSuccess(QueryEcgPatientListBean bean) {
                super.onSuccess(bean);
            }
        });
    }

    @Override
    protected List parseItems(QueryEcgPatientListBean bean) {
        return bean.getPatients();
    }

    public void search(String keyword) {
        // This calls refresh(), so the page counter is reset and the new keyword is queried from
        // the first page.
        this.keyword = keyword;
        refresh();
    }
}
