/*
 * Shows a full-width drop-down list of organisations near the top of the screen and passes the
 * tapped organisation to a caller-supplied listener before closing. The constructor copies the
 * given organisations into the dialog's own list, then builds a window with a fixed height and
 * attaches the adapter. selectItem marks the organisation with the matching orgId. The adapter
 * reads the ListView's single-choice state to colour the checked row and show its check icon.
 */
package com.rallefen.hmdoctor.clinic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.OrgsAndDeptsBean;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrgPickerDialog extends Dialog {
	/**
	 * The context must be an Activity, because initView casts it to one for the display.
	 */
	private Context context;
	private ListView listView;
	private OnOrgSelectedListener listener;
	private ArrayList<OrgsAndDeptsBean.OrgsBean> list = new ArrayList<>();
	private OrgListAdapter adapter;

	public OrgPickerDialog(Context context, OnOrgSelectedListener listener, ArrayList<OrgsAndDeptsBean.OrgsBean> list) {
		super(context, R.style.dialogDropList);
		this.context = context;
		this.list.addAll(list);
		this.listener = listener;
		initView();
	}

	/**
	 * Checks the first organisation whose orgId equals the passed one's. A null argument or a
	 * missing match leaves the current choice unchanged.
	 */
	public void selectItem(OrgsAndDeptsBean.OrgsBean rec) {
		if (rec == null) {
			return;
		}
		int checkPos = -1;
		for (int i = 0;i< list.size();i++) {
			// equals is called on each list entry's orgId, so the entries need non-null ids. For
			// duplicate ids, only the first is checked.
			if (list.get(i).getOrgId().equals(rec.getOrgId())) {
				checkPos = i;
				break;
			}
		}
		if (checkPos >= 0) {
			listView.setItemChecked(checkPos, true);
		}
	}

	private void initView() {
		setContentView(R.layout.dialog_droplist);

		// The ListView is looked up right after setContentView. It is not used until the adapter
		// is attached after the window setup.
		listView = (ListView) findViewById(R.id.lv_droplist);

		Window window = getWindow();
		window.setGravity(Gravity.TOP);
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.TOP;
		lp.y = DensityUtil.dip2px(89);
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = -1;
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		// Uses a fixed height, not wrap-content. For example, on a 1920 px display at density 3.0
		// with a 72 px status bar, the height is 1920 − 420 − 72 = 1428 px.
		lp.height = display.getHeight() - DensityUtil.dip2px(140) - statusBarHeight;
		lp.width = display.getWidth();
		window.setAttributes(lp);

		adapter = new OrgListAdapter(context, list, listView);
		// Single-choice mode means at most one row reports isItemChecked as true, and getView
		// depends on this.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes the dialog's own copy of the list. The listener is called
				// before the dialog closes.
				listener.onOrgSelected(list.get(position));
				dismiss();
			}
		});
	}

	class OrgListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<OrgsAndDeptsBean.OrgsBean> mList;
		private ListView listView;

		public OrgListAdapter(Context context, ArrayList<OrgsAndDeptsBean.OrgsBean> list, ListView listView) {
			this.mContext = context;
			this.mList = list;
			this.listView = listView;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_droplist_dialog_item, null);
				holder = new ItemHolder();
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Both branches set the colour and the icon, because rows are recycled and must not
			// keep a previous row's checked look.
			if (listView.isItemChecked(position)) {
				holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.m10));
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.t10));
				holder.checkIcon.setVisibility(View.GONE);
			}

			holder.nameView.setText(mList.get(position).getOrgName());
			return convertView;
		}

		class ItemHolder {
			@ViewInject(R.id.iv_check_droplist)
			ImageView checkIcon;
			@ViewInject(R.id.tv_name_dialog_item)
			TextView nameView;
		}
	}

	public interface OnOrgSelectedListener {
		public void onOrgSelected(OrgsAndDeptsBean.OrgsBean selectedOrg);
	}
}
