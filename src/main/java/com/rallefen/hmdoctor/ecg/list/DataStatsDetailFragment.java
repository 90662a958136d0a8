/*
 * Shows a paged list of ECG reports filtered by department, month, start and end date, role, an
 * emergency flag and an optional set of doctors. newInstance packs these filters into the
 * arguments, and onCreate copies them back into fields. request() posts the filters with the base
 * class's page counter and a page size of 15. parseItems sends the response's statistics to the
 * host when it is a DataStatsDetailActivity and returns the reports for the adapter. Tapping a row
 * opens the ECG detail screen, and queryKeepObserveInfo fetches a record's observation description
 * into a dialog; the adapter receives this fragment as its last constructor argument.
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
import com.rallefen.hmdoctor.ecg.activity.DataStatsDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.EcgDetailActivity;
import com.rallefen.hmdoctor.ecg.adapter.EcgReportAdapter;
import com.rallefen.hmdoctor.ecg.bean.DataStatsDetailBean;
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;
import com.rallefen.hmdoctor.ecg.bean.QueryKeepObserveInfoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

@SuppressWarnings("ALL")
public class DataStatsDetailFragment extends BaseRecyclerFragment<DataStatsDetailBean> {

    private String deptId;
    private String monthDate;
    private String startDate;
    private String endDate;
    private String perRole;
    /**
     * Each entry's doctor id becomes an indexed doctorIds[i] parameter in request(). When this is
     * null or empty, no doctor ids are sent.
     */
    private ArrayList<QueryDeptDoctorsBean.DocsBean> docs;
    private String emergency;

    /**
     * Each value is stored under a key equal to its field name. docs goes in as a Serializable,
     * which ArrayList is, so onCreate can restore every filter after the system recreates the
     * fragment.
     */
    public static DataStatsDetailFragment newInstance(String emergency, String deptId, String monthDate, String startDate, String endDate, String perRole, ArrayList<QueryDeptDoctorsBean.DocsBean> docs) {
        DataStatsDetailFragment fragment = new DataStatsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("emergency", emergency);
        bundle.putString("deptId", deptId);
        bundle.putString("monthDate", monthDate);
        bundle.putString("startDate", startDate);
        bundle.putString("endDate", endDate);
        bundle.putString("perRole", perRole);
        bundle.putSerializable("docs", docs);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance, because the next lines read the
        // arguments without a null check.
        Bundle arguments = getArguments();
        this.emergency = arguments.getString("emergency");
        this.deptId = arguments.getString("deptId");
        this.monthDate = arguments.getString("monthDate");
        this.startDate = arguments.getString("startDate");
        this.endDate = arguments.getString("endDate");
        this.perRole = arguments.getString("perRole");
        // The cast matches the ArrayList type that newInstance stored under "docs".
        this.docs = (ArrayList<QueryDeptDoctorsBean.DocsBean>) arguments.getSerializable("docs");
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, List list) {
        // This assumes parseItems hands the base class a list of DataStatsDetailBean.ReportsBean.
        final EcgReportAdapter adapter = new EcgReportAdapter(mRecyclerView, (ArrayList<DataStatsDetailBean.ReportsBean>) list, this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reads the tapped report from the adapter's own data list at the clicked
                // position. Only its ecgRecId is passed to the detail screen.
                DataStatsDetailBean.ReportsBean bean = (DataStatsDetailBean.ReportsBean) adapter.getDataList().get(position);
                Intent intent = new Intent(mActivity, EcgDetailActivity.class);
                intent.putExtra("ecgRecId", bean.getEcgRecId());
                CommonUtils.startActivity(mActivity, intent);
                DateUtils2.playBackTransition(mActivity);
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        // start carries the base class's page counter unchanged, and limit is always 15. For three
        // selected doctors, the loop below adds doctorIds[0], doctorIds[1] and doctorIds[2].
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryStatisticsEcgRecsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", page + "");
        params.addStr("limit", 15 + "");
        params.addStr("deptId", this.deptId);
        if (this.docs != null && this.docs.size() > 0) {
            for (int i = 0; i < this.docs.size(); i++) {
                params.addStr("doctorIds[" + i + "]", docs.get(i).getDoctorId());
            }
        }
        params.addStr("emergency", this.emergency);
        params.addStr("monthDate", this.monthDate);
        params.addStr("startDate", this.startDate);
        params.addStr("endDate", this.endDate);
        params.addStr("perRole", this.perRole);
        LogUtil.i("perRole:" + this.perRole);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<DataStatsDetailBean>() {
            @Override
            public void onSuccess(DataStatsDetailBean bean) {
                super.onSuccess(bean);
            }
        });
    }

    @Override
    protected List parseItems(DataStatsDetailBean bean) {
        // Statistics are shown only when the host is DataStatsDetailActivity. In any other host
        // they are dropped and only the reports are listed.
        if (mActivity instanceof DataStatsDetailActivity) {
            ((DataStatsDetailActivity) mActivity).showStatistics(bean.getStatistics());
        }
        // createAdapter casts this list to DataStatsDetailBean.ReportsBean items.
        return bean.getReports();
    }

    /**
     * Posts docId and ecgRecId. The loading indicator is shown in onStart and dismissed in
     * finished.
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
                // When status is true, the HTML description is shown in a dialog. When it is
                // false, only the server's error message is toasted.
                if (bean.status) {
                    HintDialog hintDialog = new HintDialog(mActivity) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                        }
                    };
                    hintDialog.setSpannedMessage(Html.fromHtml(bean.getDesc()));
                    hintDialog.setOkText("我知道了");
                    // The dialog can't be cancelled, so it closes only through the OK button,
                    // whose handler dismisses it.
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
}
