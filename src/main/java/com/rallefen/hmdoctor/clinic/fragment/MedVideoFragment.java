/*
 * Lists the imaging studies of one record and opens a chosen study in the DICOM browser.
 * newInstance fixes the record id, service type, orientation flag and mode. request() picks the
 * endpoint for that mode, and MedVideoCallback stores the full reply in videoList. parseItems
 * supplies the rows. On a click, the row's patient and study ids are joined to the reply's view
 * URL, and that URL is passed to the browser together with the landscape flag.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.clinic.adapter.MedVideoAdapter;
import com.rallefen.hmdoctor.clinic.bean.MedVideoListBean;
import com.rallefen.hmdoctor.common.activity.DicomBrowserActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 診療-影像列表
 */
public class MedVideoFragment extends BaseRecyclerFragment<MedVideoListBean> {
    private String recId;
    private String serviceTypeId;
    private boolean registMode;
    /** 是否为横屏 */
    private boolean landscape = false;
    /**
     * Set by MedVideoCallback on each success and read on every click for its view URL. It is null
     * until the first response arrives.
     */
    MedVideoListBean videoList;

    public static MedVideoFragment newInstance(String recId, String serviceTypeId, boolean landscape, boolean registMode) {
        MedVideoFragment fragment = new MedVideoFragment();
        fragment.recId = recId;
        fragment.serviceTypeId = serviceTypeId;
        fragment.landscape = landscape;
        fragment.registMode = registMode;
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, List listData) {
        MedVideoAdapter adapter = new MedVideoAdapter(mRecyclerView, (ArrayList<MedVideoListBean.MedvideoBean>) listData);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, DicomBrowserActivity.class);
                // The browser receives the orientation chosen when the fragment was created.
                intent.putExtra("extra.islandscape", landscape);
                // The row is read from the adapter's own data at the clicked position.
                MedVideoListBean.MedvideoBean item = (MedVideoListBean.MedvideoBean) adapter.getData().get(position);
                LogUtil.i(videoList.getViewUrl() + "?patientID=" + item.getPatientId() + "&studyUID=" + item.getStudyUid());
                // The URL has the form viewUrl?patientID=…&studyUID=…; for example, view URL V,
                // patient P1 and study S1 give V?patientID=P1&studyUID=S1.
                intent.putExtra("extra.url", videoList.getViewUrl() + "?patientID=" + item.getPatientId() + "&studyUID=" + item.getStudyUid());
                CommonUtils.startActivity(mContext, intent);
                DateUtils2.playBackTransition(mActivity);
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params;
        // In registration mode the list is paged by the base page value, 15 items per page, with
        // recId sent as registId.
        if(registMode) {
            params = new RallefenParams(ApiUrls.Endpoints.selectRecoGuidAllVMsUrl, new RallefenParamsBuilder(getContext()));
            params.addStr("registId", recId);
            params.addStr("id", HmApplication.getUserInfo().getDocId());
            params.addStr("start", String.valueOf(page));
            params.addStr("limit", String.valueOf(15));
        } else {
            // Outside registration mode, no start or limit is sent, and recId goes out as
            // reg.regRecId.
            params = new RallefenParams(ApiUrls.Endpoints.queryOutpatRecMeVideoUrl, new RallefenParamsBuilder(getContext()));
            params.addStr("customerId", HmApplication.getUserInfo().getDocId());
            params.addStr("reg.regRecId", recId);
            params.addStr("serviceTypeId", serviceTypeId);
        }
        RequestUtils.sendPost(getActivity(), params, new MedVideoCallback(this));
    }

    @Override
    protected List parseItems(MedVideoListBean result) {
        return result.getMedvideoList();
    }

}
