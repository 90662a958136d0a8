/*
 * Provides a paged list of video meetings by overriding the getRequest, getList and setAdapter
 * hooks of DefaultMyListViewFragment. getRequest posts the filter fields (status, sponsor flag,
 * date item) with the page start and a page size of 15. getList takes the meetings out of the
 * parsed MeetingResultBean, and setAdapter wraps them in a VideoMeetAdapter. setSearch replaces
 * the filters and refreshes the list, which is refreshed again on every resume.
 */
package com.rallefen.hmdoctor.videomeeting.fragment;

import android.content.Context;
import android.widget.BaseAdapter;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.fragment.DefaultMyListViewFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.videomeeting.adapter.VideoMeetAdapter;
import com.rallefen.hmdoctor.videomeeting.bean.MeetingResultBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MathUtil;

import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 视频会议 - 列表显示
 */
public class VideoMeetListFragment extends DefaultMyListViewFragment<MeetingResultBean> {

    /**
     * Set in onAttach and returned by getContext, so it is null before the fragment is attached.
     */
    private Context mContext;
    private int isMine;
    private SearchItem dateItem;
    /**
     * Status filter sent as vconStatus; it is 1 until setSearch replaces it.
     */
    private int chice =1;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public static VideoMeetListFragment newInstance() {
        return new VideoMeetListFragment();
    }

    public void setIsMine(int isMine) {
        this.isMine = isMine;
    }

    @Override
    protected BaseAdapter setAdapter(List list) {
        return new VideoMeetAdapter(mContext, this, list);
    }

    @Override
    protected void getRequest() {
        RallefenParams p = new RallefenParams(Constant.UrlAction.QUERY_VCONFERENCINGS, new RallefenParamsBuilder(mContext));
        p.addStr("typeId", "4");
        p.addStr("docId", String.valueOf(HmApplication.getUserInfo().getDocId()));
        p.addStr("vconStatus", String.valueOf(chice));
        // Sends 1 or 0 as set by setSearch, or whatever value setIsMine last stored.
        p.addStr("sponsor", Integer.toString(isMine));//判断是否我的发起
        // A date item with id "4" sends its name as vconStartTime, any other id is sent as
        // timeType, and a null item sends neither.
        if (dateItem != null) {
            if ("4".equals(dateItem.getId())) {
                p.addStr("vconStartTime", dateItem.getName());
            } else
                p.addStr("timeType", dateItem.getId());
        }
        LogUtil.i("--------"+chice);
        // startPage comes from the base class; the page size is fixed at 15.
        p.addStr("start", Integer.toString(startPage));
        p.addStr("limit", Integer.toString(15));

        RequestUtils.sendPost(mContext, p, new RequestListener<MeetingResultBean>() {
            @Override
            public void onSuccess(MeetingResultBean result) {
                super.onSuccess(result);
            }
        });
    }

    @Override
    protected List getList(MeetingResultBean meetingResultBean) {
        return meetingResultBean.getMeetings();
    }

    public void setSearch(String benren, SearchItem date, String status) {
        // "1" gives 1, and anything else, including null, gives 0 because the literal is the
        // receiver of equals.
        if ("1".equals(benren)) {
            isMine = 1;
        } else {
            isMine = 0;
        }
        chice = MathUtil.stringToInt(status);
        dateItem = date;
        refresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page each time the fragment resumes.
        refresh(true);
    }

}
