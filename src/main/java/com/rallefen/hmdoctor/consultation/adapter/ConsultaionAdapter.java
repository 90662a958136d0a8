/*
 * Builds one row per consultation record, showing its status, patient details, application and
 * consultation times, and an avatar. The status id picks the status text colour and whether a
 * payment bar with a button appears. Tapping the row body or that button opens ConDetailActivity
 * with the record id and status as string extras; the button also adds a tab extra. The list given
 * to the constructor is held by reference, so the caller's later changes appear once the list view
 * is refreshed. The context must be an Activity, because the click handlers cast it to start a
 * transition.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.consultation.activity.ConDetailActivity;
import com.rallefen.hmdoctor.consultation.bean.ConsultationItem;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsultaionAdapter extends BaseAdapter {
    private Context mContext;
    private List<ConsultationItem> mList;
    private ImageLodUtil imageLodUtil;

    public ConsultaionAdapter(Context context, List<ConsultationItem> list) {
        mContext = context;
        mList = list;
        // A single loader, created with argument 1, is shared by all rows for the avatar images.
        imageLodUtil = new ImageLodUtil(context, 1);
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
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_consultaion_item, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ConsultationItem item = mList.get(position);
        //设置状态
        holder.tvState.setText(item.conStatusName);

        // Every branch sets both the more icon and the payment bar because rows are recycled;
        // otherwise a row reused from status 2 would keep its visible bar. Status 1 gives orange
        // text, 2 red with the bar shown, 3 green, and any other value gray.
        if (item.conStatusId == 1) {
            holder.ivMore.setVisibility(View.VISIBLE);
            holder.rl_pay_consultaion.setVisibility(View.GONE);
            holder.tvState.setTextColor(ContextCompat.getColor(mContext,
                    R.color.common_text_orange));
        } else if (item.conStatusId == 2) {//待付款
            holder.ivMore.setVisibility(View.VISIBLE);
            holder.rl_pay_consultaion.setVisibility(View.VISIBLE);
            // The button text and background are only set here; every other branch hides the bar,
            // so these values are never seen there.
            holder.btnJiezhen.setText("去付款");
            holder.btnJiezhen.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.btn_nexttip_selector));
            holder.tvState.setTextColor(ContextCompat.getColor(mContext,
                    R.color.common_red));
        } else if (item.conStatusId == 3) {
            holder.ivMore.setVisibility(View.VISIBLE);
            holder.rl_pay_consultaion.setVisibility(View.GONE);
            holder.tvState.setTextColor(mContext.getResources()
                    .getColor(R.color.common_green));
        } else {
            holder.ivMore.setVisibility(View.VISIBLE);
            holder.rl_pay_consultaion.setVisibility(View.GONE);
            holder.tvState.setTextColor(mContext.getResources()
                    .getColor(R.color.common_gray));
        }
        // 设置申请时间
        holder.tvApplytime.setText("申请时间：" + MyTextUtils.disposeStr(item.applyTime));

        // 设置图片
        imageLodUtil.loadFaceImg(holder.rivFace, item.fileId);
        // 设置姓名
        holder.tvName.setText(MyTextUtils.maxEms(item.memberName, 4));
        // 设置性别
        holder.tvSex.setText(item.sex);
        //设置年龄
        holder.tvAge.setText(item.ageStr);
        // 设置当前诊断
        holder.tvCurdiac.setText("当前诊断：" + ComUtils.disposeStr(item.curDiag));
        // An empty consultation time shows a to-be-confirmed label; otherwise the time goes
        // through timeNoSecond and then disposeStr before display.
        if (MyTextUtils.isEmpty(item.contime)) {
            // 设置会诊时间
            holder.tvContime.setText("会诊时间：待确定");
        } else {
            // 设置会诊时间
            holder.tvContime.setText("会诊时间："
                    + MyTextUtils.disposeStr(ComUtils.timeNoSecond(item.contime)));
        }

        // Listeners are set again on every bind, replacing those of the recycled view, so each
        // handler captures the current row's item.
        holder.layoutEvalute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConDetailActivity.class);
                // Both ids are put as String extras via String.valueOf, not as numbers, so the
                // receiver reads them as strings.
                intent.putExtra("extra.conrecid", String.valueOf(item.conRecId));
                intent.putExtra("extra.constate",
                        String.valueOf(item.conStatusId));
                CommonUtils.startActivity(mContext, intent);
                // The cast requires mContext to be an Activity; any other Context throws
                // ClassCastException when the row is tapped.
                ComUtils.startTransition((Activity) mContext);
            }
        });
        holder.btnJiezhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConDetailActivity.class);
                intent.putExtra("extra.conrecid", String.valueOf(item.conRecId));
                intent.putExtra("extra.constate",
                        String.valueOf(item.conStatusId));
                // Unlike the row click, the button also adds the value 2 under extra.tabcut, and
                // puts it as an int extra while the two ids are strings.
                intent.putExtra("extra.tabcut", 2);
                CommonUtils.startActivity(mContext, intent);
                ComUtils.startTransition((Activity) mContext);
            }
        });
        return convertView;
    }

    /**
     * Each field is injected from its annotated id. layoutEvalute is private but still reachable
     * from the enclosing adapter, because this is a nested class.
     */
    static class ViewHolder {

        @ViewInject(R.id.tv_state_consultation)
        public TextView tvState;
        @ViewInject(R.id.iv_more)
        public ImageView ivMore;
        @ViewInject(R.id.tv_applytime_consultation)
        public TextView tvApplytime;
        @ViewInject(R.id.riv_face_consultation)
        public RImageView rivFace;
        @ViewInject(R.id.tv_name_consultation)
        public TextView tvName;
        @ViewInject(R.id.tv_sex_consultation)
        public TextView tvSex;
        @ViewInject(R.id.tv_age_consultation)
        public TextView tvAge;
        @ViewInject(R.id.tv_curdiac_consultation)
        public TextView tvCurdiac;
        @ViewInject(R.id.tv_contime_consultation)
        public TextView tvContime;
        @ViewInject(R.id.rl_pay_consultaion)
        public RelativeLayout rl_pay_consultaion;
        @ViewInject(R.id.btn_jiezhen)
        public Button btnJiezhen;
        @ViewInject(R.id.layout_evalute)
        private RelativeLayout layoutEvalute;

    }

}
