/*
 * Bottom sheet that lists the coupons the current user can apply to a given service type and
 * amount, followed by a 不使用 entry, and passes the choice to the subclass through onCouponSelected.
 * The constructor runs init, which wires both click paths and starts loadCoupons. The list is
 * filled and attached to the recycler view only when that request reports success. index links the
 * constructor argument, the adapter's highlight and both click handlers, so a row tap and the
 * submit button both report the coupon at index.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.adapter.CouponListAdapter;
import com.rallefen.hmdoctor.common.bean.CoupListBean;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.main.bean.CouponBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

/**
 * 优惠券选择弹出框
 */

public abstract class CouponDialog extends Dialog {

    /**
     * Serves as the context for the request, its loading indicator and its toasts.
     */
    private PreferentialActivity activity;
    private MRecyclerView recyclerView;
    private CouponListAdapter adapter;
    /**
     * The adapter is built on this same list object, so the entries added in onSuccessed are the
     * ones it shows.
     */
    private ArrayList<CouponBean> mList = new ArrayList<>();
    private String serviceTypeId;
    /**
     * Position of the highlighted coupon. A value outside the list makes the submit button close
     * without a callback.
     */
    private int index;
    private String amount;

    public CouponDialog(PreferentialActivity activity, int themeResId, String serviceTypeId, int index, String amount) {
        super(activity, themeResId);
        this.activity = activity;
        this.serviceTypeId = serviceTypeId;
        this.index = index;
        this.amount = amount;
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_preferbtial);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        TextView prefer_btn = (TextView) this.findViewById(R.id.tv_submit);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("优惠券");
        recyclerView = (MRecyclerView) findViewById(R.id.list_prefer);

        // Created while the list is still empty; it is attached to the recycler view only after
        // loading succeeds.
        adapter = new CouponListAdapter(recyclerView, mList);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row tap updates the highlight, reports at once and closes, so the submit
                // button is not needed for taps.
                index = position;
                adapter.setIndex(index);
                adapter.notifyDataSetChanged();
                onCouponSelected(mList.get(index), index);
                CouponDialog.this.dismiss();
            }
        });

        prefer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The range check covers an index from the caller that lies outside the list, and
                // a list that has not loaded yet.
                if (index >= 0 && index < mList.size()) {
                    onCouponSelected(mList.get(index), index);
                }
                CouponDialog.this.dismiss();
            }
        });
        loadCoupons();
    }

    /**
     * pos is the list position. The 不使用 entry arrives as a CouponBean with only its name set.
     */
    public abstract void onCouponSelected(CouponBean coupon, int pos);

    private void loadCoupons() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryPayCouponsUrl,
                new RallefenParamsBuilder(activity));
        // Filters by the current user's getDocId value, the service type and the amount, with
        // useFlag 1, start 1 and limit 99.
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("useFlag", "1");
        params.addStr("serviceTypeId", serviceTypeId);
        params.addStr("amount", amount);
        params.addStr("start", "1");
        params.addStr("limit", "99");
        RequestUtils.sendPost(activity, params, new MRequestListener<CoupListBean>(activity) {
            @Override
            public void onStart() {
                activity.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CoupListBean xeBean) {
                if (xeBean.isStatus()) {
                    try {
                        // The 不使用 option goes after the fetched coupons, so its position equals
                        // the coupon count; with 3 coupons it sits at index 3.
                        mList.addAll(xeBean.getCouponList());
                        //不使用优惠券的选项
                        CouponBean couponBean = new CouponBean();
                        couponBean.setCouponName("不使用");
                        mList.add(couponBean);
                        adapter.setIndex(index);
                        // Attaching the adapter here, after the data is in place, is what first
                        // shows the rows with the passed-in index highlighted.
                        recyclerView.setAdapter(adapter);

                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // When the response reports failure, its error message is shown and the list
                    // stays empty.
                    ToastUtils.toast(activity, xeBean.getErrMsg());
                }

            }


            @Override
            public void finished() {
                // Hides the loading indicator that onStart showed.
                activity.dismissLoading();
            }
        });
    }

}
