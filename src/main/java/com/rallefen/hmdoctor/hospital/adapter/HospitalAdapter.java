/*
 * Binds inpatient records to RecyclerView rows. The base adapter holds the list and calls
 * onCreateNormalViewHolder and onBindNormalViewHolder. This class inflates each row, has xUtils
 * inject its views, and fills them from a PaientListBean.RecsBean. Status values choose the text
 * colours and the service icon, and every row's clicks go to the adapter itself as listener.
 */
package com.rallefen.hmdoctor.hospital.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerViewAdapter;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospital.bean.PaientListBean;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: TODO(住院病人列表adapter)
 */
public class HospitalAdapter extends BaseRecyclerViewAdapter
{
	private Context context;
	private ImageLodUtil imageLodUtil;
	public HospitalAdapter(Context context,RecyclerView recyclerView, ArrayList mTs)
	{
		super(recyclerView, mTs);
		this.context = context;
		// One image loader is built per adapter and then shared by every row for face pictures.
		imageLodUtil = new ImageLodUtil(context, 1);
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateNormalViewHolder(ViewGroup parent)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_paientlist_item, parent, false);
		// Passing the adapter as the listener compiles only because the base class implements
		// View.OnClickListener, so all row clicks are handled there.
		view.setOnClickListener(this);
		return new ViewHolder(view);
	}

	@Override
	public void onBindNormalViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ViewHolder viewHolder = (ViewHolder) holder;
		// Items are cast to RecsBean without a check, so the list given to the constructor must
		// hold only that type, or binding throws ClassCastException.
		PaientListBean.RecsBean recsBean = (PaientListBean.RecsBean) getListData().get(position);
		viewHolder.tvTime.setText("入院时间："+recsBean.getInhosDate());
		viewHolder.tvState.setText(recsBean.getInhosStatusName());
		// Status 1 shows green and every other value gray, so a recycled holder never keeps the
		// colour of a previous row.
		if (recsBean.getInhosStatus() ==1){
			viewHolder.tvState.setTextColor(ContextCompat.getColor(context,R.color.common_green));
		}else {
			viewHolder.tvState.setTextColor(ContextCompat.getColor(context,R.color.common_gray));
		}
		imageLodUtil.loadFaceImg(viewHolder.imgHead,recsBean.getMemFileId());
		viewHolder.tvName.setText(MyTextUtils.maxEms(recsBean.getMemberName(),4));
		viewHolder.tvSex.setText(recsBean.getSex());
		viewHolder.tvAge.setText(recsBean.getAgeStr());
		viewHolder.tvServiceState.setText(recsBean.getServicepakStatusName());
		// Only service status 0, 1 and 2 set the icon and text colour, and each of these cases
		// sets both, so a reused holder is fully repainted for them.
		switch (recsBean.getServicepakStatus()){
			case 0:
				viewHolder.imgServiceState.setBackgroundResource(R.mipmap.icon_notbuy);
				viewHolder.tvServiceState.setTextColor(context.getResources().getColor(R.color.common_black));
				break;
			case 1:
				viewHolder.imgServiceState.setBackgroundResource(R.mipmap.icon_using);
				viewHolder.tvServiceState.setTextColor(context.getResources().getColor(R.color.common_text_green_light));
				break;
			case 2:
				viewHolder.imgServiceState.setBackgroundResource(R.mipmap.icon_useup);
				viewHolder.tvServiceState.setTextColor(context.getResources().getColor(R.color.common_red));
				break;
		}

	}

	class ViewHolder extends RecyclerView.ViewHolder{
		@ViewInject(R.id.tv_inhostime_patientlist)
		private TextView tvTime;
		@ViewInject(R.id.tv_state_patientlist)
		private TextView tvState;
		@ViewInject(R.id.img_head)
		private RImageView imgHead;
		@ViewInject(R.id.tv_name)
		private TextView tvName;
		@ViewInject(R.id.tv_sex)
		private TextView tvSex;
		@ViewInject(R.id.tv_age)
		private TextView tvAge;
		@ViewInject(R.id.tv_service_state)
		private TextView tvServiceState;
		@ViewInject(R.id.img_service_state)
		private ImageView imgServiceState;
		public ViewHolder(View view) {
			super(view);
			// Fills the annotated fields from the row view; without this call every field stays
			// null and binding fails.
			x.view().inject(this,view);
		}
	}


}
