/*
 * Shows a paged list from the new-patients query for the signed-in doctor. Loading goes through
 * the base recycler fragment, and NewPatientRequestListener passes each response back to it. A
 * long press on a row whose applyStatus is not 0 opens a confirmation dialog. Confirming posts a
 * delete for that row's inhosRecId, and on success refresh2 reloads from page 1 with the refresh
 * indicator showing. If the server refuses, its error message is shown as a toast and the list
 * stays as it was.
 */
package com.rallefen.hmdoctor.hospitalnew.fragment;

import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.adapter.NewPatientAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryNewPatientsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NewPatientFragment extends BaseRecyclerFragment<QueryNewPatientsBean> {

    private String memberName;

    /**
     * The values are set as plain fields and not put in an arguments bundle, so they are not
     * restored when the system recreates the fragment.
     */
    public static NewPatientFragment newInstance(String inhosStatus, String memberName) {
        NewPatientFragment fragment = new NewPatientFragment();
        fragment.memberName = memberName;
        fragment.inhosStatus = inhosStatus;
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRv, List data) {
        final NewPatientAdapter adapter = new NewPatientAdapter(this, mRv, (ArrayList) data);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // position indexes the adapter's data list. Rows with applyStatus 0 get no dialog,
                // so a long press on them does nothing.
                final QueryNewPatientsBean.PatientsBean item = (QueryNewPatientsBean.PatientsBean) adapter.getDataList().get(position);
                if (item.getApplyStatus() != 0) {
                    HintDialog hintDialog = new HintDialog(getContext()) {
                        @Override
                        public void onOkClicked() {
                            // The numeric inhosRecId is turned into a String by concatenating it
                            // with an empty string, because addStr takes strings.
                            deletePatient("" + item.getInhosRecId());
                            // This dismiss belongs to the HintDialog, since the call sits inside
                            // the anonymous subclass.
                            dismiss();
                        }
                    };
                    // The OK button is relabelled as delete, and the message asks the user to
                    // confirm deleting this patient.
                    hintDialog.setOkText("删除");
                    hintDialog.setMessage("确认删除该患者？");
                    hintDialog.show();
                }
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryNewPatientsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // page is a base-class field. refresh2 sets it to 1 before calling this method.
        params.addStr("start", String.valueOf(page));
        // Each request asks for a fixed page size of 15 rows.
        params.addStr("limit", String.valueOf(15));
        RequestUtils.sendPost(getActivity(), params, new NewPatientRequestListener(this));
    }

    @Override
    protected List<QueryNewPatientsBean.PatientsBean> parseItems(QueryNewPatientsBean data) {
        // Pulls the patient row list out of a response for the base class.
        return data.getPatients();
    }

    /**
     * Shows the refresh indicator and reloads from page 1. The delete flow calls this after a
     * successful delete.
     */
    public void refresh2() {
        refreshLayout.setRefreshing(true);
        page = 1;
        request();
    }

    private String inhosStatus;

    private void deletePatient(String inhosRecId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteInhosRecUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("inhosRecId", inhosRecId);
        RequestUtils.sendPost(getContext(), params, new MRequestListener<ReturnBase>(getContext()) {
            @Override
            public void onStart() {
                // The loading indicator appears when the delete starts. Both onSuccessed and
                // finished hide it again.
                showLoading();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                // A false status means the server did not delete the record. Its errMsg is toasted
                // and no reload happens.
                if (data.status) {
                    refresh2();
                } else {
                    ToastUtils.toast(getContext(), data.errMsg);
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
