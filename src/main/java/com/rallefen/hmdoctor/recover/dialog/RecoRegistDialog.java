/*
 * Shows a bottom dialog, 80% of the screen tall, that pages through a doctor's rehabilitation
 * registrations for one member account fetched from the queryDocRecoRegists endpoint. loadData
 * builds each request from pageNo and identify and merges the response into guidList;
 * swipe-to-refresh resets pageNo to 1 and load-more increments it. Tapping a row records
 * selectedGuid and guidRecId, which the inner adapter compares to draw the checked icon. Confirm
 * passes the selection to the subclass's onSelected and cancel calls onCancel; neither dismisses
 * the dialog itself.
 */
package com.rallefen.hmdoctor.recover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.recover.bean.QueryDocRecoRegistsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *康复注册弹窗
 */
public abstract class RecoRegistDialog extends Dialog{
    private Context context;
    /**
     * One-based page number sent as "start"; a page-1 response replaces the list, and higher pages
     * append to it.
     */
    protected int pageNo=1;
    private ArrayList<QueryDocRecoRegistsBean.RecoGuidsBean> guidList = new ArrayList<>();
    /**
     * Member account sent as memAccount to narrow the registrations returned.
     */
    private String identify;
    private Button leftButton,rightButton;

    private MSwipRefreshLayout refreshLayout;
    private MRecyclerView recyclerView;
    private RecoGuidAdapter adapter;
    private View noDataView;
    /**
     * Registration id of the selected row; onBindViewHolder shows as checked each row whose
     * getGuidRecId equals it.
     */
    private int guidRecId;
    private QueryDocRecoRegistsBean.RecoGuidsBean  selectedGuid;


    /**
     * The context must be an Activity, because initView casts it to read the screen size; the
     * first page is requested before the constructor returns.
     */
    public RecoRegistDialog(Context context,String identify){
        super(context, R.style.HMDialogStyleBottom);
        this.context=context;
        this.identify=identify;
        initView();
    }

    private void initView(){
        // Requested before setContentView, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recoregist);
        final Window dialogWindow =getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        // Height is 80% of the screen, multiplied before dividing in integer arithmetic: a 1920 px
        // screen gives 1920*8/10 = 1536.
        lp.height =size.y*8/10;
        dialogWindow.setAttributes(lp);

        leftButton= (Button) findViewById(R.id.btn_left);
        rightButton= (Button) findViewById(R.id.btn_right);

        ButtonStyleUtils.setThemeHollowButton(context, leftButton, "取消");
        ButtonStyleUtils.setThemeButton(context, rightButton, "确定");

        refreshLayout = (MSwipRefreshLayout) findViewById(R.id.msrl_baserecyclerview);
        recyclerView= (MRecyclerView) findViewById(R.id.mrv_basecyclerview);
        noDataView=findViewById(R.id.include_nodata);
        adapter=new RecoGuidAdapter(context, recyclerView, guidList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedGuid = guidList.get(position);
                guidRecId=selectedGuid.getGuidRecId();
                // Redraws every row, so the previously checked row loses its tick and the new one
                // gains it.
                adapter.notifyDataSetChanged();
            }
        });

        leftButton.setOnClickListener((view -> onCancelClick(view)));
        rightButton.setOnClickListener((view -> onConfirmClick(view)));

        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances the page before loading; the failure handlers step it back.
                pageNo++;
                loadData();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);
				// guidList is cleared only once page 1 succeeds, so the old rows stay visible if
				// the refresh fails.
				pageNo=1;
				loadData();
			}
		});
        loadData();
    }

    private void onCancelClick(View view){
        onCancel();
    }

    private void onConfirmClick(View view){
        if(selectedGuid==null)
            ToastUtils.toast(context, "请选择患者");
        else
            onSelected(selectedGuid);

    }

    private void loadData() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDocRecoRegistsUrl, new RallefenParamsBuilder(context));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // Sends the page number, not a row offset, as start; the page size of 15 must stay in step
        // with the < 15 test in onSuccessed.
        params.addStr("start", String.valueOf(pageNo));
        params.addStr("limit", String.valueOf(15));
        params.addStr("memAccount", identify);
        params.addStr("tabFlag", "4");

        RequestUtils.sendPost(context, params, new MRequestListener<QueryDocRecoRegistsBean>(context){

			@Override
			public void onStart() {
				// Only a first-page load shows the refresh spinner; load-more pages don't.
				if (pageNo == 1){
                    refreshLayout.setRefreshing(true);
                }
			}

			@Override
			public void onSuccessed(QueryDocRecoRegistsBean bean) {
                refreshLayout.setRefreshing(false);
				if (bean.isStatus()) {
					// A null registration list leaves guidList, the empty view and the load-more
					// state unchanged.
					if (bean.getRecoGuids() != null) {
						List<QueryDocRecoRegistsBean.RecoGuidsBean> list = bean.getRecoGuids();
						if (pageNo == 1)
							guidList.clear();
						if (list != null)
							guidList.addAll(list);

                        if(guidList.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                            adapter.showEmptyView();
                        }else {
                            noDataView.setVisibility(View.GONE);
                            // A page shorter than 15 is taken as the last one: 7 rows disable
                            // load-more and 15 rows enable it. If the page after a full one comes
                            // back empty, load-more is disabled then.
                            if (list==null||list.isEmpty()||list.size() < 15)
                                adapter.disableLoadMore();
                            else
                                adapter.enableLoadMore();
                        }
						adapter.notifyDataSetChanged();
					}
				}else {
                    // On a false status the server's error message is toasted and the list is left
                    // as it was.
                    ToastUtils.toast(context, bean.getErrMsg());
				}
			}

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                refreshLayout.setRefreshing(false);
                // Undoes the increment made in onLoadMore so the next attempt asks for the same
                // page again; page 1 is never lowered.
                if (pageNo > 1) pageNo--;
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                refreshLayout.setRefreshing(false);
                // Same rollback as for a missing network.
                if (pageNo > 1) pageNo--;
            }

            @Override
			public void finished() {
			}
		});
    }

    /**
     * Renders each registration as a labelled row with a checkbox icon that follows guidRecId.
     */
    private class RecoGuidAdapter extends BaseRecyclerAdapter{
        public RecoGuidAdapter(Context context, RecyclerView recyclerView, ArrayList data) {
            super(recyclerView, data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recoregist_item, parent, false);
            view.setOnClickListener(this);//所有item均设置点击监听
            return new RecoGuidAdapter.RecoItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
            RecoItemHolder mHolder = (RecoItemHolder) holder;
            QueryDocRecoRegistsBean.RecoGuidsBean  guidsBean = (QueryDocRecoRegistsBean.RecoGuidsBean)getData().get(position);
            // An appuserType of 0 labels the row as a rehabilitation report and any other value as
            // rehabilitation guidance, followed by the member name.
            if(guidsBean.getAppuserType()==0)
                mHolder.contentText.setText("康复报道："+guidsBean.getMemberName());
            else
                mHolder.contentText.setText("康复指导："+guidsBean.getMemberName());

            // The checked state comes from guidRecId rather than being stored per row, so it stays
            // correct when views are recycled or pages are appended.
            if(guidsBean.getGuidRecId()==guidRecId){
                mHolder.checkIcon.setImageResource(R.mipmap.btn_checkbox_checked);
            }else{
                mHolder.checkIcon.setImageResource(R.mipmap.btn_checkbox_normal);
            }
        }

        class RecoItemHolder extends RecyclerView.ViewHolder{
            @ViewInject(R.id.tv_content)
            TextView contentText;

            @ViewInject(R.id.iv_check)
            ImageView checkIcon;

            public RecoItemHolder(View itemView) {
                super(itemView);
                // xUtils fills the @ViewInject fields from itemView here, so contentText and
                // checkIcon are set only after this call.
                x.view().inject(this,itemView);
            }
        }
    }

    /**
     * Called only from confirm and only with a non-null selection.
     */
    public abstract void onSelected(QueryDocRecoRegistsBean.RecoGuidsBean bean);

    /**
     * Called by the cancel button; the dialog does not close itself.
     */
    public abstract void onCancel();
}
