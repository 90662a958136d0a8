/*
 * Fetches one expert-visit registration record from the server and fills a read-only detail view
 * with it. The record id and a status flag arrive through newInstance, are restored from the
 * arguments in onCreateView, and the inflated view is cached so later view creations reuse it.
 * Each onCreateView triggers loadBasicInfo, whose response is also handed to
 * ExpertRecordDetailActivity when that is the host, then toggles the visit-time, organisation and
 * doctor rows and the divider before setting the text fields.
 */
package com.rallefen.hmdoctor.expertvisit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertRecordDetailActivity;
import com.rallefen.hmdoctor.expertvisit.bean.ExpertRecordBasicBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Describe: 基本信息界面
 */
public class BasicInfoFragment extends PermissionFragment{
    //挂号记录id
    private String regRecId;
    //状态，为2时请求过程中显示加载框
    private int status;
    /**
     * The view fields below are bound from the inflated layout by x.view().inject in onCreateView,
     * so they are null until the first view creation.
     */
    @ViewInject(R.id.view_line)
    private View dividerLine;
    @ViewInject(R.id.ll_visittime_etd)
    public LinearLayout visitTimeLayout;
    @ViewInject(R.id.tv_visittime_etd)
    public TextView visitTimeText;
    @ViewInject(R.id.ll_orgname_etd)
    public LinearLayout orgNameLayout;
    @ViewInject(R.id.tv_orgname_etd)
    public TextView orgNameText;
    @ViewInject(R.id.ll_docname_etd)
    public LinearLayout docNameLayout;
    @ViewInject(R.id.tv_docname_etd)
    public TextView docNameText;
    @ViewInject(R.id.tv_desctext_etd)
    public TextView descText;
    @ViewInject(R.id.tv_historypre_etd)
    public TextView historyPreText;
    @ViewInject(R.id.tv_historypast_etd)
    public TextView historyPastText;
    @ViewInject(R.id.tv_demand_etd)
    public TextView demandText;

    /**
     * Cached root view; once inflated and injected it is returned again by later onCreateView
     * calls instead of being rebuilt.
     */
    private View rootView;

    /**
     * 返回Fragment对象
     *
     * @param regRecId 挂号记录id
     * @param status   状态
     * @return Fragment对象
     */
    public static BasicInfoFragment newInstance(String regRecId, int status) {
        BasicInfoFragment fragment = new BasicInfoFragment();
        // Values are kept as fields and in the arguments. Only a status of 2 makes the request
        // show a loading dialog.
        fragment.regRecId = regRecId;
        fragment.status = status;
        Bundle args = new Bundle();
        args.putString("regRecId", regRecId);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments win over the fields, so the id and status survive when the system recreates
        // the fragment with its no-argument constructor and the fields start empty.
        if (args != null) {
            regRecId = args.getString("regRecId");
            status = args.getInt("status");
        }
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_basic_info, null);
            x.view().inject(BasicInfoFragment.this, rootView);
        }
        // Runs on every onCreateView, so returning to this fragment re-queries the server even
        // when the cached view is reused.
        loadBasicInfo();
        return rootView;
    }

    /**
     * 获取基本信息
     */
    public void loadBasicInfo() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOutpatDetUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(getContext(), params, new MRequestListener<ExpertRecordBasicBean>(getContext()) {

            @Override
            public void onStart() {
                if (status == 2) {
                    showLoadingIfHidden();
                }
            }

            @Override
            public void onNoNetwork() {
                // Closes the loading dialog on the no-network path as well.
                if (status == 2) {
                    dismissLoading();
                }
            }

            @Override
            public void onSuccessed(ExpertRecordBasicBean bean) {
                if (status == 2) {
                    dismissLoading();
                }
                // The host activity receives the whole bean, including one with a false status,
                // before any field is checked.
                if (getActivity() instanceof ExpertRecordDetailActivity) {
                    ((ExpertRecordDetailActivity) getActivity()).bindRecord(bean);
                }

                if (bean.status) {
                    // A visitStatus of 1 hides the visit-time row; any other value shows it, but
                    // the time text is set in both cases.
                    if (bean.getRec().getVisitStatus() == 1) {
                        visitTimeLayout.setVisibility(View.GONE);
                    } else {
                        visitTimeLayout.setVisibility(View.VISIBLE);
                    }
                    visitTimeText.setText(bean.getRec().getVisitTime());
                    //hosType为1时显示申请机构和申请医生
                    if (bean.getRec().getHosType() == 1) {
                        orgNameLayout.setVisibility(View.VISIBLE);
                        docNameLayout.setVisibility(View.VISIBLE);
                        orgNameText.setText(bean.getRec().getApplyOrgName());
                        docNameText.setText(bean.getRec().getApplyDocName());
                    } else {
                        orgNameLayout.setVisibility(View.GONE);
                        docNameLayout.setVisibility(View.GONE);
                    }
                    //控制分割线显示与不显示
                    if (visitTimeLayout.getVisibility() == View.GONE && docNameLayout.getVisibility() == View.GONE && orgNameLayout.getVisibility() == View.GONE) {
                        // Example: visitStatus 1 and hosType 2 hide all three rows, so the divider
                        // is hidden; visitStatus 0 with hosType 2 keeps it visible.
                        dividerLine.setVisibility(View.GONE);
                    } else {
                        dividerLine.setVisibility(View.VISIBLE);
                    }

                    descText.setText(DateUtils2.disposeStr(bean.getRec().getDescText()));
                    historyPreText.setText(DateUtils2.disposeStr(bean.getRec().getHistoryPre()));
                    historyPastText.setText(DateUtils2.disposeStr(bean.getRec().getHistoryPast()));
                    demandText.setText(DateUtils2.disposeStr(bean.getRec().getDemand()));
                } else {
                    // On a false status only the server message is toasted and the views keep
                    // whatever they showed before.
                    ToastUtils.toast(getActivity(), bean.errMsg);
                }
            }

            @Override
            public void finished() {
                // Closes the loading dialog for status 2 once the listener reports the request
                // finished.
                if (status == 2) {
                    dismissLoading();
                }
            }
        });
    }


}
