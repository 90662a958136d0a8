/*
 * Binds patient search results into a RecyclerView, one row per patient, showing avatar, name with
 * remark, in-hospital status, sex and age, and admission date. Rows are read from the base
 * adapter's data list and cast to QueryPatientsBean.PatientsBean, so that list must hold only that
 * type. Each inflated row sends its clicks and long clicks to this adapter.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryPatientsBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PatientSearchAdapter extends BaseRecyclerAdapter {

    private Context context;
    private ImageLodUtil imageLoader;

    public PatientSearchAdapter(Context context, RecyclerView rv, ArrayList data) {
        super(rv, data);
        this.context = context;
        imageLoader = new ImageLodUtil(context, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_hospitalcare_search_item, parent, false);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        return new PatientHolder(v);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        PatientHolder pHolder = (PatientHolder) holder;
        // The cast throws ClassCastException if the list passed to the constructor holds any other
        // element type.
        QueryPatientsBean.PatientsBean item = (QueryPatientsBean.PatientsBean) getDataList().get(position);

        // The admission timestamp is parsed in full but only its date part is shown. A failed
        // parse prints the stack trace and leaves the date empty.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = df.parse(item.getInhosTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        pHolder.timeText.setText("入院时间：" + (date == null ? "" : sdf.format(date)));

        pHolder.statusText.setText(item.getInhosStatusName());
        // Status 1 is coloured m10 and any other value t20, the same rule as the expandable list's
        // child rows.
        if (item.getInhosStatus() == 1) {
            pHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.m10));
        } else {
            pHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.t20));
        }

        imageLoader.loadImage(pHolder.avatar, item.getFileId());
        // A non-empty remark is added in parentheses after the member name.
        if (TextUtils.isEmpty(item.getRemark()))
            pHolder.nameText.setText(item.getMemberName());
        else pHolder.nameText.setText(item.getMemberName() + "(" + item.getRemark() + ")");

        pHolder.sexAgeText.setText(item.getSex() + "    " + item.getAgeStr());
    }

    class PatientHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.child_name) public TextView nameText;
        @ViewInject(R.id.child_zyzt) public TextView statusText;
        @ViewInject(R.id.child_xbnl) public TextView sexAgeText;
        @ViewInject(R.id.child_time) public TextView timeText;
        @ViewInject(R.id.child_people) public RImageView avatar;

        public PatientHolder(View itemView) {
            super(itemView);
            // xUtils fills the annotated fields from itemView by id before any bind uses them.
            x.view().inject(this, itemView);
        }
    }

}
