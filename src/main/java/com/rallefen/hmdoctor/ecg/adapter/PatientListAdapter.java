/*
 * Binds patient records into rows that show a loaded picture, name, sex, age and upload time. The
 * host fragment supplies the context for the image loader. That loader is built once in the
 * constructor and shared by every row. Each row view gets the adapter as its click listener, and
 * binding reads the record at the row's position from the base adapter's data list.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.ecg.bean.QueryEcgPatientListBean;
import com.rallefen.hmdoctor.ecg.list.PatientSearchFragment;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PatientListAdapter extends BaseRecyclerAdapter {
    private PatientSearchFragment host;
    private ImageLodUtil imageLoader;

    public PatientListAdapter(RecyclerView recycler, ArrayList list, PatientSearchFragment host) {
        super(recycler, list);
        this.host = host;
        // host.getContext() is read here, so the adapter must be built while the fragment is
        // attached to its activity.
        imageLoader = new ImageLodUtil(host.getContext(), 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_ecg_patient_item, parent, false);
        v.setOnClickListener(this);
        return new PatientViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PatientViewHolder vholder = (PatientViewHolder) holder;
        final QueryEcgPatientListBean.PatientsBean p = (QueryEcgPatientListBean.PatientsBean) getDataList().get(position);

        // An exception here is only logged, and any view not yet set keeps the text from the row
        // the holder showed before.
        try {
            final PatientViewHolder pholder = (PatientViewHolder) holder;

            // The picture is requested by the record's file id through the single loader shared by
            // all rows.
            imageLoader.loadImage(pholder.picView, p.getFileId());

            pholder.nameView.setText(p.getMemberName());
            pholder.sexView.setText(p.getSexName());
            pholder.ageView.setText(p.getAgeStr());
            pholder.dateView.setText("上传时间：" + DateUtils2.defaultIfEmpty(p.getUploadTime(), ""));

        } catch (Exception e) {
            LogUtil.i("Exception" + e.getMessage());
        }
    }

    public class PatientViewHolder extends RecyclerView.ViewHolder {
        // 图片
        @ViewInject(R.id.iv_pic)
        public RImageView picView;
        // 姓名
        @ViewInject(R.id.tv_name)
        public TextView nameView;
        // 性别
        @ViewInject(R.id.tv_sex)
        public TextView sexView;
        // 年龄
        @ViewInject(R.id.tv_age)
        public TextView ageView;
        // 上传时间
        @ViewInject(R.id.tv_date)
        public TextView dateView;

        public PatientViewHolder(View v) {
            super(v);
            // xUtils fills each @ViewInject field by looking up its id inside the row view v, so
            // the fields are ready before the first bind.
            x.view().inject(this, v);
        }
    }

}
