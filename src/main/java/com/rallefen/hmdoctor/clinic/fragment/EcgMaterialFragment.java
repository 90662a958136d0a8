/*
 * Lists the ECG materials of one record, either as pages of a registration or as a single batch
 * for a record and service type. newInstance fixes the record id, service type and mode. request()
 * builds the POST for that mode, and EcgMaterialCallback stores the reply in materials and
 * refreshes adapter2. parseItems pulls the rows from the reply. Tapping a row opens the report
 * image screen for that row's file id.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.clinic.adapter.EcgDataAdapter;
import com.rallefen.hmdoctor.clinic.bean.EcgMaterials;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.ecg.activity.EcgReportImgActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ecg材料列表
 */
public class EcgMaterialFragment extends BaseRecyclerFragment<EcgMaterials> {
    private String recId;
    private String serviceTypeId;
    /**
     * Chooses the endpoint and the paging scheme used in request().
     */
    private boolean registMode;

    public static EcgMaterialFragment newInstance(String recId, String serviceTypeId, boolean registMode) {
        EcgMaterialFragment fragment = new EcgMaterialFragment();
        fragment.recId = recId;
        fragment.serviceTypeId = serviceTypeId;
        fragment.registMode = registMode;
        return fragment;
    }
    /**
     * Package-private so EcgMaterialCallback can replace it with each successful response.
     */
    EcgMaterials materials;
    /**
     * Held so the callback can refresh the list view; it is null until createAdapter has run.
     */
    EcgDataAdapter adapter2;

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, List listData) {
        adapter2 = new EcgDataAdapter(mRecyclerView, (ArrayList<EcgMaterials.EcgMaterialsBean>) listData, mContext);

        adapter2.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent1 = new Intent(mActivity, EcgReportImgActivity.class);
                intent1.putExtra("fileId", ((EcgMaterials.EcgMaterialsBean) listData.get(position)).getFileId());
                CommonUtils.startActivity(mActivity, intent1);
                DateUtils2.playBackTransition(mActivity);
            }
        });
        return adapter2;
    }

    @Override
    protected void request() {
        RallefenParams params;
        // In registration mode, recId is sent as registId and the base page value drives paging,
        // 15 items per page.
        if(registMode) {
        	params = new RallefenParams(ApiUrls.Endpoints.selectRecoGuidAllEMsUrl, new RallefenParamsBuilder(getContext()));
            params.addStr("id", HmApplication.getUserInfo().getDocId());
            params.addStr("registId", recId);
            params.addStr("start", String.valueOf(page));
            params.addStr("limit", String.valueOf(15));
        } else {
        	params = new RallefenParams(ApiUrls.Endpoints.queryEcgMaterialsUrl, new RallefenParamsBuilder(getContext()));
            // Outside registration mode, the request always asks for items 1 to 100, whatever the
            // current page.
            params.addStr("start", "1");
            params.addStr("limit", "100");
            params.addStr("docId", HmApplication.getUserInfo().getDocId());
            params.addStr("recId", recId);
            params.addStr("serviceTypeId", serviceTypeId);
        }

        RequestUtils.sendPost(getActivity(), params, new EcgMaterialCallback(this));
    }

    @Override
    protected List parseItems(EcgMaterials result) {
        return result.getEcgMaterials();
    }

}
