/*
 * A paged list of outpatient registrations for the logged-in doctor, built on
 * DefaultMyListViewFragment, which supplies startPage, refresh and the base request listener.
 * queryType picks one of three modes: "3" is the default list, "2" is a text search and "1" is a
 * filter by doctor, room, date and visit status. Both setters store their inputs, switch the mode
 * and call refresh(true). getRequest then sends every stored field together with the mode.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Context;
import android.widget.BaseAdapter;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.clinic.adapter.ClinicListAdapter;
import com.rallefen.hmdoctor.clinic.bean.OutPatRegisterResultBean;
import com.rallefen.hmdoctor.common.fragment.DefaultMyListViewFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.List;

public class ClinicListFragment extends DefaultMyListViewFragment<OutPatRegisterResultBean> {

    private String searchStr;

    private Context mContext;

    private String doctorId;// 医生id
    private String roomId; // 诊室id
    private SearchItem dateItem; // 日期参数
    private String visitStatus;// 就诊状态

    /**
     * Starts in mode "3" until a setter changes it.
     */
    private String queryType = "3";

    public static ClinicListFragment newInstance() {
        return new ClinicListFragment();
    }

    @Override
    protected BaseAdapter setAdapter(List list) {
        return new ClinicListAdapter(this, list);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getRequest uses this context, so requests need the fragment to be attached.
        mContext = context;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
        // For example, an empty string goes back to mode "3" and "abc" gives mode "2"; the filter
        // fields set earlier are kept and still sent.
        if (MyTextUtils.isEmpty(searchStr)) {
            queryType = "3";
        } else {
            queryType = "2";
        }
        refresh(true);
    }

    public void setSearch(String doctorId, String roomId, SearchItem dateItem, String visitStatus) {
        this.doctorId = doctorId;
        this.roomId = roomId;
        this.dateItem = dateItem;
        this.visitStatus = visitStatus;
        // searchStr is not reset here, so any earlier text is still sent as conditionStr in mode
        // "1".
        queryType = "1";
        refresh(true);
    }

    @Override
    protected void getRequest() {
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_OUT_PAT_RE_LIST,new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("orgId", String.valueOf(HmApplication.getUserInfo().getOrgId()));
        params.addStr("queryType", queryType);
        // searchStr is passed through MyTextUtils.disposeStr before trimming.
        params.addStr("conditionStr", MyTextUtils.disposeStr(searchStr).trim());

        params.addStr("doctorId", doctorId);
        params.addStr("roomId", roomId);
        // With no date item, neither gdrq nor serchTime is added.
        if (dateItem != null) {
            // A date item with id "4" sends gdrq "1" and its name as serchTime; any other id, for
            // example "2", sends gdrq "0" and serchTime "2".
            if ("4".equals(dateItem.getId())) {
                params.addStr("gdrq", "1");
                params.addStr("serchTime", dateItem.getName());
            } else {
                params.addStr("gdrq", "0");
                params.addStr("serchTime", dateItem.getId());
            }
        }
        params.addStr("visitStatus", visitStatus);

        // startPage comes from the base fragment; each page asks for 15 rows.
        params.addStr("start", String.valueOf(startPage));
        params.addStr("limit", "15");

        RequestUtils.sendPost(mContext, params, new RequestListener<OutPatRegisterResultBean>() {
            @Override
            public void onSuccess(OutPatRegisterResultBean OutPatRegisterResultBean) {
                // Handling is left to the base listener, which takes the rows through getList.
                super.onSuccess(OutPatRegisterResultBean);
            }
        });
    }

    @Override
    protected List getList(OutPatRegisterResultBean returnBase) {
        return returnBase.getOutPatRegister();
    }

}
