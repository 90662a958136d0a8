/*
 * Paged list of consultations filtered by one status value, chice, built on
 * DefaultMyListViewFragment. This class supplies three things: the adapter, the request, and how
 * to pull the row list from a response. getRequest posts the doctor id, the status, the inherited
 * startPage offset and a fixed page size of 15. The response goes to the inherited listener, and
 * getList returns its conBean list.
 */
package com.rallefen.hmdoctor.consultation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.fragment.DefaultMyListViewFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.consultation.adapter.ConsultaionAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConsultaionBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.List;

/**
 * 会诊列表
 */

public class ConsultaionFragment extends DefaultMyListViewFragment<ConsultaionBean> {
    /**
     * Kept both in this field and in the arguments Bundle. After recreation the field is back to
     * 0, but the arguments still hold the value.
     */
    private int chice;// 会诊状态

    /**
     * Set in onAttach; setAdapter and getRequest read it, so they work only after the fragment is
     * attached.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public static ConsultaionFragment newInstance(int chice) {
        ConsultaionFragment fragment = new ConsultaionFragment();
        fragment.chice = chice;
        Bundle args = new Bundle();
        args.putInt("chice", chice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseAdapter setAdapter(List list) {
        return new ConsultaionAdapter(mContext, list);
    }

    @Override
    protected void getRequest() {
        RallefenParams params = new RallefenParams(Constant.UrlAction.SELECT_CONLIST_FORPAD, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", String.valueOf(HmApplication.getUserInfo().getDocId()));
        // The argument value wins, and the field is only the default when the key is missing.
        if (getArguments() != null) {
            chice = getArguments().getInt("chice", chice);
        }
        params.addStr("conStatusId", String.valueOf(chice));
        params.addStr("start", startPage + "");
        params.addStr("limit", "15");
        params.addStr("orderRole", "3");
        // The onSuccess override only calls super, so the response is handled entirely by the
        // inherited listener.
        RequestUtils.sendPost(mContext, params, new RequestListener<ConsultaionBean>() {
            @Override
            public void onSuccess(ConsultaionBean result) {
                super.onSuccess(result);
            }
        });
    }

    @Override
    protected List getList(ConsultaionBean consultaionBean) {
        return consultaionBean.conBean;
    }
}
