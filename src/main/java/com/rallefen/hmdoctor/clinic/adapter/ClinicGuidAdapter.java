/*
 * Binds a vertical timeline of clinic records in a RecyclerView. Each entry shows a formatted
 * time, a coloured marker and a type label, plus content text chosen by the record's repType: 1
 * diagnosis, 2 prescription, 3 guidance. Every bind clears the entry's content area, then adds one
 * newly built TextView to it. Item clicks reach the base class because it is registered as each
 * row's click listener.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.ClinicGuidBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClinicGuidAdapter extends BaseRecyclerAdapter {
    /**
     * The same list is handed to the base class; this typed field is what binding reads.
     */
    private ArrayList<ClinicGuidBean.RepRecBean> list;
    private Context mContext;

    public ClinicGuidAdapter(RecyclerView recyclerView, ArrayList list, Context mContext) {
        super(recyclerView, list);
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_clinicguid_item, parent, false);
        // Passing this as the click listener means BaseRecyclerAdapter implements
        // View.OnClickListener and handles item taps.
        view.setOnClickListener(this);
        return new GuidViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ClinicGuidBean.RepRecBean mBean = list.get(position);

        GuidViewHolder mholder = (GuidViewHolder) holder;
        mholder.timeView.setText(DateUtils2.shortDateTime(mBean.getRepTime()));

        // Holders are reused, so old content views are removed first; without this, each rebind
        // would stack another TextView.
        mholder.contentLayout.removeAllViews();
        final TextView mTextView1 = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 12 dp in pixels serves as both the left and the top margin of the content text.
        int paddingLeft = MyTextUtils.dip2px(mContext, 12);
        params.setMargins(paddingLeft, paddingLeft, 0, 0);
        mTextView1.setLayoutParams(params);
        mTextView1.setTextColor(mContext.getResources().getColor(R.color.t10));
        mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // The last entry hides its connector line so the timeline stops there; INVISIBLE keeps the
        // row's spacing unchanged.
        if (position == list.size() - 1) {
            mholder.lineView.setVisibility(View.INVISIBLE);
        } else {
            mholder.lineView.setVisibility(View.VISIBLE);
        }
        // Both icons are reset before the switch because a recycled holder may still show them
        // from a prescription entry.
        mholder.codeIcon.setVisibility(View.GONE);
        mholder.nullifyIcon.setVisibility(View.GONE);
        // A repType other than 1, 2 or 3 matches no case, so no content view is added.
        switch (mBean.getRepType()) {
            case 1:
                mholder.circleIcon.setImageResource(R.drawable.shape_diag);
                mholder.typeView.setText("诊断");
                mholder.typeView.setBackgroundResource(R.color.b90);
                mTextView1.setText(mBean.getDiagDesc());
                mholder.contentLayout.addView(mTextView1);
                break;
            case 2:
                // Every prescription shows the code icon; status 1 also swaps in the nullified
                // marker and colour and shows the nullify icon.
                int status = mBean.getPrescr().getPrescrStatus();
                mholder.circleIcon.setImageResource(R.drawable.shape_recipel);
                mholder.typeView.setText("处方");
                mholder.typeView.setBackgroundResource(R.color.b80);
                mholder.codeIcon.setVisibility(View.VISIBLE);
                if (status == 1) {
                    mholder.circleIcon.setImageResource(R.drawable.shape_recipel_nullify);
                    mholder.typeView.setBackgroundResource(R.color.b51);
                    mholder.nullifyIcon.setVisibility(View.VISIBLE);
                }
                StringBuilder sb = new StringBuilder();
                mholder.contentLayout.addView(mTextView1);
                // Drug infos are joined with "、" except after the last, so [a, b, c] gives
                // "a、b、c", limited to three lines with an end ellipsis; with an empty drug list
                // the loop never runs and the text stays empty.
                for (int j = 0; j < mBean.getPrescr().getDragList().size(); j++) {
                    if (j == mBean.getPrescr().getDragList().size() - 1) {
                        sb.append(mBean.getPrescr().getDragList().get(j).getDragInfo());
                    } else {
                        sb.append(mBean.getPrescr().getDragList().get(j).getDragInfo() + "、");
                    }

                    mTextView1.setLines(3);
                    mTextView1.setEllipsize(TextUtils.TruncateAt.END);
                    mTextView1.setText(sb);
                }
                break;
            case 3:
                mholder.circleIcon.setImageResource(R.drawable.shape_guid);
                mholder.typeView.setText("指导");
                mholder.typeView.setBackgroundResource(R.color.b30);
                mTextView1.setText(mBean.getExpertSuggesst());
                mholder.contentLayout.addView(mTextView1);
                break;
        }
    }

    /**
     * All fields are filled by xUtils injection in the constructor, so the layout must contain
     * every listed id.
     */
    class GuidViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_guid_type)
        private TextView typeView;
        @ViewInject(R.id.tv_guid_time)
        private TextView timeView;
        @ViewInject(R.id.iv_circle)
        private ImageView circleIcon;
        @ViewInject(R.id.view_line)
        private View lineView;
        @ViewInject(R.id.layout_content)
        private LinearLayout contentLayout;
        @ViewInject(R.id.iv_nullify)
        private ImageView nullifyIcon;
        @ViewInject(R.id.iv_code)
        private ImageView codeIcon;

        public GuidViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
