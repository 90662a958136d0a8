/*
 * Lists ECG records of one status page by page, with filters for patient, keyword, emergency,
 * doctors and a time window. The mode decides where the filters come from. In modes 1 and 3,
 * request() copies the search state from the host EcgReportActivity; mode 2 adds hasRent, and mode
 * 3 adds the user's own department. reload() sets filters from outside and refreshes. Only rows of
 * status "2" open the detail screen, and queryKeepObserveInfo shows one record's observation
 * description in a dialog.
 */
package com.rallefen.hmdoctor.ecg.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.ecg.activity.EcgDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.EcgReportActivity;
import com.rallefen.hmdoctor.ecg.adapter.ReportListAdapter;
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;
import com.rallefen.hmdoctor.ecg.bean.QueryEcgRecsBean;
import com.rallefen.hmdoctor.ecg.bean.QueryKeepObserveInfoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("All")
public class EcgRecordListFragment extends BaseRecyclerFragment<QueryEcgRecsBean> {
    private String ecgStatus;
    private String pid;
    private String keyword;
    private ArrayList<QueryDeptDoctorsBean.DocsBean> docs;
    private SearchItem searchItem;
    /**
     * Only reload() changes this value, so until then the request sends an empty emergency filter.
     */
    private String emergency = "";
    // 1、3 时从 EcgReportActivity 读取搜索条件；2 时附加 hasRent；3 时附加本人科室
    private int mode;

    /**
     * Status, pid, keyword and mode are also kept in the arguments, so they survive when the
     * system recreates the fragment.
     */
    public static EcgRecordListFragment newInstance(String ecgStatus, String pid, String keyword, int mode) {
        EcgRecordListFragment fragment = new EcgRecordListFragment();
        fragment.ecgStatus = ecgStatus;
        fragment.pid = pid;
        fragment.keyword = keyword;
        fragment.mode = mode;
        Bundle args = new Bundle();
        args.putString("ecgStatus", ecgStatus);
        args.putString("pid", pid);
        args.putString("keyword", keyword);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When arguments exist, they restore the values newInstance set. docs, searchItem and
     * emergency are not in the arguments, so after recreation they stay null, null and empty until
     * reload() or a mode 3 request sets them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ecgStatus = args.getString("ecgStatus");
            pid = args.getString("pid");
            keyword = args.getString("keyword");
            mode = args.getInt("mode");
        }
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, List list) {
        final ReportListAdapter adapter = new ReportListAdapter(mRecyclerView, (ArrayList<QueryEcgRecsBean.ReportsBean>) list, ecgStatus, this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Taps on rows of any status other than "2" do nothing.
                if ("2".equals(ecgStatus)) {
                    QueryEcgRecsBean.ReportsBean bean = (QueryEcgRecsBean.ReportsBean) adapter.getDataList().get(position);
                    Intent intent = new Intent(mActivity, EcgDetailActivity.class);
                    intent.putExtra("ecgRecId", bean.getEcgRecId());
                    CommonUtils.startActivity(mActivity, intent);
                    DateUtils2.playBackTransition(mActivity);
                }
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        // Only one of pid or keyword is replaced, depending on patientSelected. The other keeps
        // its previous value and is still sent below.
        if (mode == 1) {
            // Modes 1 and 3 require the host activity to be EcgReportActivity, because it is cast
            // without a check.
            if (((EcgReportActivity) getActivity()).patientSelected) {
                pid = ((EcgReportActivity) getActivity()).pid;
            } else {
                keyword = ((EcgReportActivity) getActivity()).keyword;
            }
        }
        if (mode == 3) {
            if (((EcgReportActivity) getActivity()).patientSelected) {
                pid = ((EcgReportActivity) getActivity()).pid;
            } else {
                keyword = ((EcgReportActivity) getActivity()).keyword;
            }
            // In mode 3, the activity's doctors and date selection replace any docs and searchItem
            // set by reload().
            docs = ((EcgReportActivity) getActivity()).searchDocs;
            searchItem = ((EcgReportActivity) getActivity()).searchDate;
        }
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgRecsUrl, new RallefenParamsBuilder(getContext()));
        if (mode == 2) {
            params.addStr("hasRent", "1");
        }
        if (mode == 3) {
            // Mode 3 limits results to the department of the logged-in user.
            params.addStr("deptId", HmApplication.getUserInfo().getDeptId());
        }
        params.addStr("emergency", emergency);
        if (docs != null && docs.size() > 0) {
            for (int i = 0; i < docs.size(); i++) {
                params.addStr("doctorIds[" + i + "]", docs.get(i).getDoctorId());
            }
        }
        // timeType is always the item's id. Dates are added only for id "4": index 3 sends
        // startDate from getName(), index 4 sends endDate from getNextTime(), and index 5 sends
        // both. Any other index sends neither date.
        if (searchItem != null) {
            params.addStr("timeType", searchItem.getId());
            if ("4".equals(searchItem.getId())) {
                if (searchItem.getIndex() == 3 || searchItem.getIndex() == 5) {
                    params.addStr("startDate", searchItem.getName());
                }
                if (searchItem.getIndex() == 4 || searchItem.getIndex() == 5) {
                    params.addStr("endDate", searchItem.getNextTime());
                }
            }
        }
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // start carries the base class's page counter, and the page size is fixed at 15.
        params.addStr("start", page + "");
        params.addStr("limit", 15 + "");
        params.addStr("ecgStatusId", ecgStatus);
        params.addStr("pid", pid);
        params.addStr("keyword", keyword);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<QueryEcgRecsBean>() {
            @Override
            public void onSuccess(QueryEcgRecsBean bean) {
                super.onSuccess(bean);
            }
        });
    }

    @Override
    protected List parseItems(QueryEcgRecsBean bean) {
        // createAdapter casts this list to QueryEcgRecsBean.ReportsBean items.
        return bean.getReports();
    }

    /**
     * Posts docId and ecgRecId. A true status shows the HTML description in a dialog that only OK
     * can close, and a false status toasts the error message. The loading indicator spans the call
     * from onStart to finished.
     */
    public void queryKeepObserveInfo(final String ecgRecId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryKeepObserveInfoUrl, new RallefenParamsBuilder(mActivity));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("ecgRecId", ecgRecId);
        RequestUtils.sendPost(mActivity, params, new MRequestListener<QueryKeepObserveInfoBean>(mActivity) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(final QueryKeepObserveInfoBean bean) {
                if (bean.status) {
                    HintDialog hintDialog = new HintDialog(mActivity) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                        }
                    };
                    hintDialog.setSpannedMessage(Html.fromHtml(bean.getDesc()));
                    hintDialog.setOkText("我知道了");
                    hintDialog.setCancelable(false);
                    hintDialog.show();
                } else {
                    ToastUtils.toast(mActivity, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * This calls refresh(), so the page counter is reset and the new filters are queried from the
     * first page. In mode 1, request() replaces pid or keyword from the activity. In mode 3 it
     * also replaces docs and searchItem, so of these values only emergency is kept.
     */
    public void reload(String pid, String keyword, ArrayList<QueryDeptDoctorsBean.DocsBean> docs, SearchItem searchDate, String emergency) {
        this.pid = pid;
        this.keyword = keyword;
        this.docs = docs;
        this.searchItem = searchDate;
        this.emergency = emergency;
        refresh();
    }
}
