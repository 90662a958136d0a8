/*
 * Paged list of video meetings for the logged-in doctor, built on BaseListFragment, which drives
 * paging and calls fetchData, parseItems and createAdapter. fetchData posts the doctor id, status,
 * sponsor and time filters plus page and a fixed limit; the listener hands the parsed
 * MeetingResultBean back to the base class, which uses parseItems to pull the rows. The filters
 * are fields that setFilter replaces before forcing a reload, and onResume also reloads, so the
 * list is refetched each time the screen returns to the foreground.
 */
package com.rallefen.hmdoctor.videomeeting.meetinglist;

import android.content.Context;
import android.widget.BaseAdapter;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.fragment.BaseListFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.videomeeting.adapter.MeetingListAdapter;
import com.rallefen.hmdoctor.videomeeting.bean.MeetingResultBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MathUtil;

import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * Paged meeting list. fetchData sends the current filters plus page and limit, and parseItems
 * hands the rows to the adapter.
 */
public class MeetingListFragment extends BaseListFragment<ReturnBase> {

    /** 可以发起的筛选默认选择 */
    private int vconStatus = 1;

    /** 主办方筛选 */
    private int sponsorType;

    /** 时间筛选 */
    private SearchItem timeFilter;

    /**
     * Saved in onAttach and returned by getContext, so it is null before the fragment is first
     * attached.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public static MeetingListFragment newInstance() {
        return new MeetingListFragment();
    }

    /**
     * 会议基础数据
     */
    @Override
    protected List parseItems(ReturnBase returnBase) {
        // The cast holds because fetchData only posts with a MeetingResultBean listener.
        return extractMeetings((MeetingResultBean) returnBase);
    }

    @Override
    protected BaseAdapter createAdapter(List meetings) {
        return new MeetingListAdapter(mContext, this, meetings);
    }

    @Override
    protected void fetchData() {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryVConferencingsUrl,
                new RallefenParamsBuilder(mContext));

        params.addStr("docId", String.valueOf(HmApplication.getUserInfo().getDocId()));
        params.addStr("vconStatus", String.valueOf(vconStatus));
        // Always 0 or 1, as set by setFilter; 0 until a filter is applied.
        params.addStr("sponsor", Integer.toString(sponsorType));
        // No time filter sends neither time parameter, leaving the time range to the server's
        // default.
        if (timeFilter != null) {
            // "4" 表示自定义日期
            if ("4".equals(timeFilter.getId())) {
                // For a custom date the chosen date travels in the item's name, not its id.
                params.addStr("vconStartTime", timeFilter.getName());
            } else {
                params.addStr("timeType", timeFilter.getId());
            }
        }
        LogUtil.i("--------" + vconStatus);
        // page comes from the base class, which advances it while paging.
        params.addStr("start", Integer.toString(page));
        // Fixed page size of 15 rows per request.
        params.addStr("limit", Integer.toString(15));
        RequestUtils.sendPost(mContext, params, new ListRequestListener<MeetingResultBean>() {
            @Override
            public void onSuccess(MeetingResultBean result) {
                super.onSuccess(result);
            }
        });
    }

    protected List extractMeetings(MeetingResultBean dc) {
        return dc.getMeetings();
    }

    public void setFilter(String sponsorType, SearchItem timeType,
                          String vconStatus) {
        // Example: "1" gives 1; any other value, null included, gives 0.
        if ("1".equals(sponsorType)) {
            this.sponsorType = 1;
        } else {
            this.sponsorType = 0;
        }
        this.vconStatus = MathUtil.stringToInt(vconStatus);
        this.timeFilter = timeType;
        // Forces a fresh load so the new filters apply at once.
        reload(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so the list is current after returning from
        // another screen.
        reload(true);
    }
}
