/*
 * Lists consultation advice records, each row showing the consultation time, the doctor, the
 * advice and four further text fields taken from a RecordDetailAdvices bean.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.RecordDetailAdvices;
import com.rallefen.hmdoctor.common.utils.DateUtils2;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecordDetailDocAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecordDetailAdvices> list;

    public RecordDetailDocAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged to redraw.
     */
    public void setList(ArrayList<RecordDetailAdvices> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordDetailDocViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_recorddetaildoc_item, null);
            viewHolder = new RecordDetailDocViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecordDetailDocViewHolder) convertView.getTag();
        }

        RecordDetailAdvices bean = list.get(position);
        // conTime is passed through DateUtils2.shortDateTime before display.
        viewHolder.consultTimeView.setText(DateUtils2.shortDateTime(bean.getConTime()));
        viewHolder.doctorNameView.setText(bean.getDoctorName());
        viewHolder.medcAdviceView.setText(bean.getMedcAdvice());

        // These four fields go through DateUtils2.disposeStr before display, while the doctor name
        // and advice are shown as stored.
        viewHolder.descTextView.setText(DateUtils2.disposeStr(bean.getDescText()));
        viewHolder.historyPreView.setText(DateUtils2.disposeStr(bean.getHistoryPre()));
        viewHolder.historyPastView.setText(DateUtils2.disposeStr(bean.getHistoryPast()));
        viewHolder.demandView.setText(DateUtils2.disposeStr(bean.getDemand()));
        return convertView;
    }

    /**
     * All fields are filled by xUtils injection in getView, so the row layout must define each of
     * these ids.
     */
    class RecordDetailDocViewHolder {
        @ViewInject(R.id.tv_time_rddoc)
        public TextView consultTimeView;
        @ViewInject(R.id.tv_name_rddoc)
        public TextView doctorNameView;
        @ViewInject(R.id.tv_medc_rddoc)
        public TextView medcAdviceView;
        @ViewInject(R.id.tv_desc_mrd)
        private TextView descTextView;
        @ViewInject(R.id.tv_ondate_mrd)
        private TextView historyPreView;
        @ViewInject(R.id.tv_lastdate_mrd)
        private TextView historyPastView;
        @ViewInject(R.id.tv_patient_want_mrd)
        private TextView demandView;
    }
}
