/*
 * Bottom sheet that lists the discount offers for a bill and hands the chosen one to a subclass
 * through onOfferSelected. Construction builds the window and list, then at once posts a request
 * carrying the doctor id, organisation id and billId. On success the returned offers, plus a final
 * no-offer row, are appended to the list the adapter was built with, and only then is the adapter
 * attached. index holds the highlighted row: it starts at the constructor position and is replaced
 * by each tap. Both a row tap and the submit button report the offer at index and dismiss.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.PreferentialAdapter;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.main.bean.SpecilaOffers;
import com.rallefen.hmdoctor.main.bean.SpecilaOffersBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

public abstract class PreferentialDialog extends Dialog {

    private MRecyclerView recyclerView;
    private PreferentialAdapter adapter;
    private ArrayList<SpecilaOffers> mList = new ArrayList<>();
    private PreferentialActivity activity;

    /**
     * index starts as the position passed in. It must point into mList once loading finishes for
     * submit to report anything.
     */
    private String billId;
    private int index;

    public PreferentialDialog(PreferentialActivity activity, int theme, String billId, int position) {
        super(activity, theme);
        this.activity = activity;
        this.billId = billId;
        this.index = position;

        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_preferbtial);

        LayoutParams p = getWindow().getAttributes();
        p.width = LayoutParams.MATCH_PARENT;
        p.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        // Pinned to the bottom edge at full width, using the AnimBottom style for entering and
        // leaving.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);

        TextView submit = (TextView) findViewById(R.id.tv_submit);
        recyclerView = (MRecyclerView) findViewById(R.id.list_prefer);
        // The adapter receives the same mList instance that loadOffers fills later, so it starts
        // out empty.
        adapter = new PreferentialAdapter(recyclerView, mList);
        // A tap moves the highlight to the tapped row, reports that row's offer, then closes. The
        // refresh before dismiss keeps the adapter's highlight in step with index.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                index = position;
                adapter.setIndex(index);
                adapter.notifyDataSetChanged();
                PreferentialDialog.this.onOfferSelected(mList.get(index), index);
                PreferentialDialog.this.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the stored index. Before the request returns the list is empty, so submit
                // does nothing, and an out-of-range starting position is ignored too. Example: two
                // loaded offers give size 3, so indexes 0 to 2 pass, and index 2 is the no-offer
                // row.
                if (index < 0 || index >= mList.size()) {
                    return;
                }
                PreferentialDialog.this.onOfferSelected(mList.get(index), index);
                PreferentialDialog.this.dismiss();
            }
        });

        // The request starts from the constructor, so it runs even if the dialog is never shown.
        loadOffers();

    }

    public abstract void onOfferSelected(SpecilaOffers offers, int position);

    private void loadOffers() {
        // The request carries the logged-in user's docId and orgId (turned into a string by
        // concatenation), plus the bill id.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.querySpecialOffersUrl, new RallefenParamsBuilder(activity));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("orgId", HmApplication.getUserInfo().getOrgId() + "");
        params.addStr("billId", billId);

        // The activity's loading indicator is shown when the request starts and hidden in
        // finished.
        RequestUtils.sendPost(activity, params, new MRequestListener<SpecilaOffersBean>(activity) {
            @Override
            public void onStart() {
                activity.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(SpecilaOffersBean bean) {
                // When the status is false nothing is added and the server's error message is
                // toasted. The list then stays empty and submit stays inactive.
                if (bean.isStatus()) {
                    try {
                        // If getSpecilaOffers() returns null, only the no-offer row is listed.
                        if (bean.getSpecilaOffers() != null) {
                            mList.addAll(bean.getSpecilaOffers());
                        }
                        // Last entry lets the user choose no offer
                        SpecilaOffers none = new SpecilaOffers();
                        none.setPromotionName("不使用优惠");
                        mList.add(none);
                        // Reapplies the initial index to the adapter before attaching it, so the
                        // preselected row is highlighted on first display.
                        adapter.setIndex(index);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(activity, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                activity.dismissLoading();
            }
        });
    }
}
