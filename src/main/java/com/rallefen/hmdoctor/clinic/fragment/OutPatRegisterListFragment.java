/*
 * Paged list of outpatient registrations for one tab of the host ClinicListActivity, built on
 * BaseRecyclerFragment, which supplies page and the request listener and turns each result into
 * rows through parseItems and createAdapter. evaStatus, tabType and the activity are fixed by
 * newInstance. Each request reads the activity's current search keyword and filter fields, derives
 * queryType from them and posts one page of 15.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.Context;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.clinic.activity.ClinicListActivity;
import com.rallefen.hmdoctor.clinic.adapter.ClinicRegisterAdapter;
import com.rallefen.hmdoctor.clinic.bean.OutPatRegisterResultBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class OutPatRegisterListFragment extends BaseRecyclerFragment<OutPatRegisterResultBean> {
    /**
     * Captured in onAttach, so request() relies on the fragment being attached.
     */
    private Context mContext;
    private String evaStatus;
    private String queryType = "3";
    private int tabType;  //2全部  1 我的接诊
    /**
     * Held only in a field, not in the arguments; request() reads its search and filter fields
     * each time.
     */
    private ClinicListActivity activity;

    public static OutPatRegisterListFragment newInstance(ClinicListActivity mClinicListActivity,String evaStatus , int tabType) {
        OutPatRegisterListFragment fragment = new OutPatRegisterListFragment();
        fragment.evaStatus = evaStatus;
        fragment.tabType = tabType;
        fragment.activity= mClinicListActivity;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List list) {
        return new ClinicRegisterAdapter(recyclerView,this, (ArrayList) list);
    }


    @Override
    protected List parseItems(OutPatRegisterResultBean result) {
        return result.getOutPatRegister();
    }

    @Override
    protected void request() {
        // "3" for no keyword, "2" for a keyword, and any doctor, room, date or visit-status filter
        // overrides both with "1"; e.g. keyword "li" plus a room gives "1".
        if(MyTextUtils.isEmpty(activity.searchKeyword))queryType="3";
        else queryType="2";
        if(activity.docId!=null||activity.roomId!=null||activity.dateItem!=null||activity.visitStatus!=null){
            queryType = "1";
        }
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOutPatReListUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("orgId", String.valueOf(HmApplication.getUserInfo().getOrgId()));
        params.addStr("queryType", queryType);
        params.addStr("conditionStr", MyTextUtils.disposeStr(activity.searchKeyword).trim());
        // The doctor filter is sent only on tab 2, the all-registrations tab.
        if (tabType == 2)
            params.addStr("doctorId", activity.docId);
        params.addStr("roomId", activity.roomId);
        params.addStr("tab", String.valueOf(tabType));
        if(activity.dateItem!=null){
            // Date item id "4" sends its name as serchTime with flag "1"; any other item sends its
            // id with flag "0".
            if ("4".equals(activity.dateItem.getId())) {
                params.addStr("", "1");
                params.addStr("serchTime", activity.dateItem.getName());
            } else {
                params.addStr("", "0");
                params.addStr("serchTime", activity.dateItem.getId());
            }
        }

        params.addStr("visitStatus", activity.visitStatus);

        // page is passed through as start without conversion; the page size is fixed at 15.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", "15");
        params.addStr("evaStatus", evaStatus);

        LogUtil.i("========" + DeviceUtils.getVersionCode());
        // The callback adds nothing to the base listener's handling of the result.
        RequestUtils.sendPost(mContext, params, new RecyclerRequestListener<OutPatRegisterResultBean>() {
            @Override
            public void onSuccess(OutPatRegisterResultBean result) {
                super.onSuccess(result);
            }
        });
    }

}
