/*
 * Shows the user's bank cards as list rows and lets each row delete its card on the server. The
 * owning BankCardManagerActivity fills the adapter through setmList. After a delete, the adapter
 * calls back into that activity to show and hide its loading indicator, and on success it reloads
 * the cards with request(). Fresh data is therefore expected to come back in through setmList.
 */
package com.rallefen.hmdoctor.commission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.activity.BankCardManagerActivity;
import com.rallefen.hmdoctor.commission.bean.BankCardManagerItem;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BankCardManagerAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<BankCardManagerItem> mList;
    /**
     * 父容器
     */
    private ListView listView;

    private BankCardManagerActivity activity;

    /**
     * Starts with an empty list, so getCount returns 0 until setmList is called; the activity
     * reference is what the delete callbacks use for loading state and refresh.
     */
    public BankCardManagerAdapter(BankCardManagerActivity activity, Context mContext, ListView listView) {
        this.mContext = mContext;
        mList = new ArrayList<>();
        this.listView = listView;
        this.activity = activity;
    }

    /**
     * Swaps in the caller's list by reference without calling notifyDataSetChanged, so the caller
     * must notify afterwards, and later changes to that list show up on the next redraw.
     */
    public void setmList(ArrayList<BankCardManagerItem> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BankCardManagerHolder holder = null;
        // Inflate and inject the holder only for a fresh row; a recycled convertView already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_bankcardmanager_item, null);
            holder = new BankCardManagerHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (BankCardManagerHolder) convertView.getTag();
        }
        final BankCardManagerItem bankCardItem = mList.get(position);
        holder.titleText.setText(bankCardItem.getBankName());
        // The card number field is placed inside a fixed phrase, so it is expected to hold only
        // the trailing digits of the card.
        holder.numText.setText("尾数为" + bankCardItem.getCardNo() + "的账号");
        // Only isDefault equal to 1 marks the card with the green check; any other value,
        // including 0, shows the gray check.
        if (bankCardItem.getIsDefault() == 1) {
            holder.ivCheck.setImageResource(R.mipmap.icon_check_green);
        } else {
            holder.ivCheck.setImageResource(R.mipmap.icon_check_gray);
        }
        // The listener is set on every bind, not only on inflation, so a recycled row deletes the
        // card it currently shows rather than the one it was first built for.
        holder.ivRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBankCard(bankCardItem);

            }
        });
        return convertView;
    }

    /**
     * Posts the logged-in user's docId and the card's bankInfoId to the delete endpoint. onStart
     * shows the activity's loading view. onSuccessed dismisses it and, when status is true, calls
     * activity.request() to reload the cards and toasts success; otherwise it toasts the server's
     * errMsg. finished dismisses the loading view again.
     */
    private void deleteBankCard(BankCardManagerItem bankCardItem) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteBankCardUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("bankInfoId", bankCardItem.getBankInfoId());
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {
            @Override
            public void onSuccessed(ReturnBase result) {
                activity.dismissLoading();
                if(result.status){
                    activity.request();
                    ToastUtils.toast(mContext,"删除成功");
                }else{
                    ToastUtils.toast(mContext,result.errMsg);
                }
            }

            @Override
            public void onStart() {
                activity.showLoadingIfHidden();
            }

            @Override
            public void finished() {
                activity.dismissLoading();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

    /**
     * Holds the four row views, found by xUtils injection from the annotated ids and cached in the
     * row's tag.
     */
    class BankCardManagerHolder {
        @ViewInject(R.id.iv_righticon_bankcardmanager)
        ImageView ivRightIcon;

        @ViewInject(R.id.iv_check)
        ImageView ivCheck;

        @ViewInject(R.id.tv_title_bankcardmanager)
        TextView titleText;

        @ViewInject(R.id.tv_num_bankcardmanager)
        TextView numText;

    }
}
