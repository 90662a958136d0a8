/*
 * Shows a full-width drop-down grid of department records near the top of the screen and passes
 * the tapped record to a caller-supplied listener before closing. The constructor copies the
 * records into the dialog's own list and builds the grid, which starts at wrap-content height.
 * Each time the window gains focus, adjustWindowHeight compares the laid-out height against a
 * limit and either fixes the height at that limit or goes back to wrap-content. selectItem marks a
 * record by busdeptId. The adapter reads the grid's single-choice state to give the checked cell a
 * green background and the others a gray one.
 */
package com.rallefen.hmdoctor.clinic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.OrgsAndDeptsBean;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeptPickerDialog extends Dialog {
	/**
	 * The context must be an Activity; both initView and adjustWindowHeight cast it to one.
	 */
	private Context context;
	private GridView gridView;
	private OnDeptSelectedListener listener;
	private ArrayList<OrgsAndDeptsBean.RecsBean> list = new ArrayList<>();
	private DeptGridAdapter adapter;

	public DeptPickerDialog(Context context, OnDeptSelectedListener listener, ArrayList<OrgsAndDeptsBean.RecsBean> list) {
		super(context, R.style.dialogDropList);
		this.context = context;
		this.list.addAll(list);
		this.listener = listener;
		initView();
	}

	/**
	 * Finds the first record whose busdeptId equals the passed record's and checks that cell. A
	 * null argument or a record with no match leaves the choice unchanged. The record's
	 * getBusdeptId() is called on the list entry, so entries need a non-null id.
	 */
	public void selectItem(OrgsAndDeptsBean.RecsBean rec) {
		if (rec == null) {
			return;
		}
		int checkPos = -1;
		for (int i = 0;i< list.size();i++) {
			if (list.get(i).getBusdeptId().equals(rec.getBusdeptId())) {
				checkPos = i;
				break;
			}
		}
		if (checkPos >= 0) {
			gridView.setItemChecked(checkPos, true);
		}
	}

	private void initView() {
		setContentView(R.layout.dialog_dropgrid);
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
		// Starts at wrap-content so the decor view can be measured at its natural size.
		// adjustWindowHeight then decides whether that size needs a cap.
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = display.getWidth();
		window.setAttributes(lp);

		gridView = (GridView) findViewById(R.id.gv_dropgrid);
		adapter = new DeptGridAdapter(context, list, gridView);
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes the dialog's own copy. The listener runs before dismiss.
				listener.onDeptSelected(list.get(position));
				dismiss();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			return;
		}
		adjustWindowHeight();
	}

	// Caps the dialog height once its content has been laid out
	private void adjustWindowHeight() {
		Window window = getWindow();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = -1;
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		// Example: with a 1920 px display, density 3.0 and a 72 px status bar, the limit is 1920 −
		// 420 − 72 = 1428 px. A grid that lays out at 1600 px is fixed at 1428 px, and one at 900
		// px stays wrap-content. On a later focus gain the capped decor view measures about 1428
		// px, which meets the >= test, so the cap stays in place.
		if (window.getDecorView().getHeight() >= (display.getHeight() - DensityUtil.dip2px(140) - statusBarHeight)) {
			lp.height = display.getHeight() - DensityUtil.dip2px(140) - statusBarHeight;
		} else {
			// When the content is shorter than the limit, the height goes back to wrap-content.
			// This means a dialog that was capped earlier can shrink again.
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		window.setAttributes(lp);
	}

	class DeptGridAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<OrgsAndDeptsBean.RecsBean> mList;
		private GridView gridView;

		public DeptGridAdapter(Context context, ArrayList<OrgsAndDeptsBean.RecsBean> list, GridView gridView) {
			this.mContext = context;
			this.mList = list;
			this.gridView = gridView;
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
						R.layout.view_dropgrid_dialog_item, null);
				holder = new ItemHolder();
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Recycled cells need both the background and the text colour reset in each branch.
			// Otherwise a reused cell would keep the previous cell's highlight.
			if (gridView.isItemChecked(position)) {
				holder.nameView.setBackgroundResource(R.drawable.btnbg_common_green);
				holder.nameView.setTextColor(mContext.getResources().getColor(R.color.t11));
			} else {
				holder.nameView.setBackgroundResource(R.drawable.btnbg_common_gray);
				holder.nameView.setTextColor(mContext.getResources().getColor(R.color.t10));
			}

			holder.nameView.setText(mList.get(position).getBusdeptName());
			return convertView;
		}

		class ItemHolder {
			@ViewInject(R.id.tv_name_dialog_item)
			TextView nameView;
		}
	}


	public interface OnDeptSelectedListener {
		public void onDeptSelected(OrgsAndDeptsBean.RecsBean selectedDept);
	}
}
