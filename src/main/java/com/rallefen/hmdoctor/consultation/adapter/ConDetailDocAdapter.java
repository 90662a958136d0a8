/*
 * Binds the experts already added to a consultation to list rows, taking the inflater context and
 * colours from the host ConDetailApplyFragment. getView styles each row from two inputs: the
 * adapter-wide conStatusId, compared against 5, and each doctor's pay status, 1 or 2. The host
 * should call setConStatusId and setConLevelId before the list draws, because getView reads both.
 * The doctor list is shared by reference with callers. A row's delete listener removes its doctor
 * from that list, tells the host to refresh its pay button and then redraws.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.consultation.bean.ConDetailDocBean;
import com.rallefen.hmdoctor.consultation.detail.ConDetailApplyFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 会诊详情已添加专家适配器
 */
public class ConDetailDocAdapter extends BaseAdapter {

    /**
     * Provides mContext for inflation and getContext for colour lookups, and is told through
     * updatePayButton whenever a doctor is removed.
     */
    private ConDetailApplyFragment host;
    private String conLevelId;
    /**
     * Defaults to 0, so until it is set every row takes the under-5 styling branch in getView.
     */
    private int conStatusId;
    /**
     * getDocList hands out this same instance, so changes a caller makes to it show up in the rows
     * on the next notifyDataSetChanged.
     */
    private List<ConDetailDocBean> docList;

    public ConDetailDocAdapter(ConDetailApplyFragment host) {
        this.host = host;
        docList = new ArrayList<>();
    }

    public void setConLevelId(String conLevelId) {
        this.conLevelId = conLevelId;
    }

    public void setConStatusId(int conStatusId) {
        this.conStatusId = conStatusId;
    }

    public List<ConDetailDocBean> getDocList() {
        return docList;
    }

    public void setDocList(List<ConDetailDocBean> docList) {
        // The list is stored as given, with no copy and no notification, so the caller must call
        // notifyDataSetChanged; a null list makes getCount throw.
        this.docList = docList;
    }

    /**
     * Inserts ahead of the current entries and keeps the incoming order: [A, B] plus [C, D]
     * becomes [C, D, A, B]. No redraw is triggered here.
     */
    public void prependDocs(List<ConDetailDocBean> data) {
        docList.addAll(0, data);
    }

    @Override
    public int getCount() {
        return docList.size();
    }

    @Override
    public Object getItem(int i) {
        return docList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids move whenever doctors are prepended or removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        DocViewHolder holder;
        // A holder is built only for a freshly inflated row and cached in its tag; recycled rows
        // reuse theirs, so every visual property must be set again on each bind.
        if (view == null) {
            view = LayoutInflater.from(host.mContext).inflate(R.layout.view_new_con_apply_left_item, null);
            holder = new DocViewHolder(view);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (DocViewHolder) view.getTag();
        }

        final ConDetailDocBean doc = docList.get(position);
        holder.docNameText.setText(doc.getDoctorName());//name
        holder.docJobText.setText(doc.getJobName());
        holder.docDeptText.setText(doc.getDeptName());
        holder.moneyText.setText(doc.getRealPrice() + "元");
        // Under status 5 every row gets the normal avatar and t10 text, and only the money colour
        // depends on pay status (1 gives t30, 2 gives t10). Any other pay status keeps the money
        // colour the recycled row last had.
        if (conStatusId < 5) {
            holder.docAvatar.setImageResource(R.mipmap.con_doc);
            holder.docNameText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t10));
            holder.docJobText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t10));
            holder.docDeptText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t10));
            if (doc.getPayStatusId() == 1) {
                holder.moneyText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t30));
            } else if (doc.getPayStatusId() == 2)
                holder.moneyText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t10));
        } else {
            // From status 5 upward, pay status 1 greys the whole row with icon_doc_gray and t20,
            // and pay status 2 restores the normal look. Any other value leaves the recycled row's
            // avatar and colours unchanged.
            if (doc.getPayStatusId() == 1) {
                holder.docAvatar.setImageResource(R.mipmap.icon_doc_gray);
                holder.docNameText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t20));
                holder.docJobText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t20));
                holder.docDeptText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t20));
                holder.moneyText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t20));
            } else if (doc.getPayStatusId() == 2) {
                holder.docAvatar.setImageResource(R.mipmap.con_doc);
                holder.docNameText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t10));
                holder.docJobText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t10));
                holder.docDeptText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t10));
                holder.moneyText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t10));
            }
        }

        // 删除按钮在所有状态下均隐藏
        if (conStatusId < 5) {
            // When conStatusId is under 5 and pay status is 1, conLevelId is dereferenced here, so
            // it must be non-null by the time rows are drawn.
            if (doc.getPayStatusId() == 2)
                holder.deleteButton.setVisibility(View.GONE);
            else if (doc.getPayStatusId() == 1) {
                if (conLevelId.equals("1") && !doc.isAdd()) {
                    holder.deleteButton.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }
        } else
            holder.deleteButton.setVisibility(View.GONE);

        // 删除按钮点击事件
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the first element equal to the captured bean, not the element at the
                // position. The host then updates its pay button before the list redraws.
                docList.remove(doc);
                host.updatePayButton();
                notifyDataSetChanged();
            }
        });

        // 费用显示与隐藏
        boolean isShowMoney = HmApplication.getUserInfo().isShowMoney();
        if (isShowMoney)
            holder.moneyText.setVisibility(View.VISIBLE);
        else
            holder.moneyText.setVisibility(View.GONE);

        return view;
    }

    /**
     * The fields are filled by xUtils injection, which matches each annotated id inside the
     * inflated row.
     */
    static class DocViewHolder {
        @ViewInject(R.id.iv_doc_con_left_item)
        ImageView docAvatar;
        @ViewInject(R.id.iv_delete_left_item)
        ImageView deleteButton;
        @ViewInject(R.id.tv_doc_name_con_left_item)
        TextView docNameText;
        @ViewInject(R.id.tv_doc_job_con_left_item)
        TextView docJobText;
        @ViewInject(R.id.tv_doc_keshi_con_left_item)
        TextView docDeptText;
        @ViewInject(R.id.tv_money_con_left_item)
        TextView moneyText;

        DocViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
