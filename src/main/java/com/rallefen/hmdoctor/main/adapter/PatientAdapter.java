/*
 * Lists a doctor's patients (PatientChildBean.MemberlistBean) with name, sex, age and address.
 * When deleteFlag is 1, a delete icon replaces the line showing the latest collection. Tapping the
 * icon opens a HintDialog2 confirmation. OK dismisses it and passes the patient's htpId to
 * OnDeleteListener, which must remove the record and refresh the list, because the adapter never
 * changes its own data. Cancel only dismisses.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.PatientChildBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PatientAdapter extends BaseRecyclerAdapter{
  private Context context;
  private OnDeleteListener deleteListener;

  public PatientAdapter(Context context,RecyclerView mRecycler, ArrayList dataList,OnDeleteListener deleteListener) {
    super(mRecycler, dataList);
    this.context=context;
    // The listener is called without a null check, so it must be non-null whenever any row can be
    // deleted.
    this.deleteListener=deleteListener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_patientchild_item, parent, false);
    v.setOnClickListener(this);
    return new PatientViewHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    PatientViewHolder patientViewHolder=(PatientViewHolder) holder;
    final PatientChildBean.MemberlistBean bean= (PatientChildBean.MemberlistBean) getDataList().get(position);
    patientViewHolder.nameView.setText(bean.getMemberName());
    patientViewHolder.sexView.setText(bean.getMemberSex());
    patientViewHolder.ageView.setText(bean.getMemberAge());
    patientViewHolder.addressView.setText("家庭住址："+bean.getAddress());
    // The delete icon and the collection line are toggled as a pair in both branches, so recycled
    // rows always show exactly one of them.
    if(bean.getDeleteFlag()==1){
      patientViewHolder.deleteView.setVisibility(View.VISIBLE);
      patientViewHolder.htTypeView.setVisibility(View.GONE);
    }else{
      patientViewHolder.deleteView.setVisibility(View.GONE);
      patientViewHolder.htTypeView.setVisibility(View.VISIBLE);
      // The collection line joins the type name and the short-formatted bus time with " | ".
      patientViewHolder.htTypeView.setText("最近采集："+bean.getHtTypeName()+" | "+DateUtils2.shortDateTime(bean.getBusTime()));
    }
    // The click listener is replaced on every bind, so it always captures the bean currently shown
    // in this row.
    patientViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        HintDialog2 mHintDialog2 = new HintDialog2(context) {
          @Override
          public void onOkClicked() {
            dismiss();
            // The dialog is dismissed before the callback, so the listener runs with the
            // confirmation already closed.
            deleteListener.delete(bean.getHtpId());
          }

          @Override
          public void onCancelClicked() {
            dismiss();
          }
        };
        mHintDialog2.setMessage("是否确定删除患者?");
        mHintDialog2.show();
      }
    });


  }

  public class PatientViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.tv_name)
    TextView nameView;
    @ViewInject(R.id.tv_sex)
    TextView sexView;
    @ViewInject(R.id.tv_age)
    TextView ageView;
    @ViewInject(R.id.tv_address)
    TextView addressView;
    @ViewInject(R.id.tv_httypename)
    TextView htTypeView;
    @ViewInject(R.id.iv_delete)
    ImageView deleteView;

    public PatientViewHolder(View itemView) {
      super(itemView);
      x.view().inject(this,itemView);
    }
  }

  /**
   * Receives the htpId of a patient whose deletion the user has confirmed.
   */
  public interface OnDeleteListener{
    void delete(String htpId);
  }
}
