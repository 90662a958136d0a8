/*
 * Shows a full-width drop-down list of BasicDataItem entries near the top of the screen and passes
 * the tapped entry to a caller-supplied listener before closing. The constructor copies the given
 * items into the dialog's own list and then builds the window and the ListView, so everything is
 * ready when the constructor returns. The adapter reads that same copy, so items the caller adds
 * to or removes from its own list afterwards do not appear. The checked row is tracked only by the
 * ListView's single-choice state: selectItem sets it, and the adapter reads it back to style each
 * row.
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
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BasicDataPickerDialog extends Dialog {
	/**
	 * The context must be an Activity, because initView casts it to one to read the default
	 * display.
	 */
	private Context context;
	private ListView listView;
	private OnDataSelectedListener listener;
	/**
	 * The dialog owns this list and shares it with the adapter, so a list position means the same
	 * item in the adapter, in selectItem and in the click handler.
	 */
	private ArrayList<BasicDataItem> list = new ArrayList<>();
	private DataListAdapter adapter;

	public BasicDataPickerDialog(Context context, OnDataSelectedListener listener, ArrayList<BasicDataItem> list) {
		super(context, R.style.dialogDropList);
		this.context = context;
		this.list.addAll(list);
		this.listener = listener;
		initView();
	}

	/**
	 * Scans the list for the first entry with the same dic_code and marks that row as checked. A
	 * null item is ignored, and if nothing matches, the current choice is left as it is. The
	 * ListView already exists because the constructor built it.
	 */
	public void selectItem(BasicDataItem item) {
		if (item == null) {
			return;
		}
		int checkPos = -1;
		for (int i = 0;i< list.size();i++) {
			LogUtil.i("============" + list.get(i).dic_code+"===="+item.dic_code);
			// equals is called on the passed item's dic_code, so that code must be non-null. If
			// several entries share a code, only the first one is checked.
			if (item.dic_code.equals(list.get(i).dic_code)) {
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

		Window window = getWindow();
		window.setGravity(Gravity.TOP);
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.TOP;
		// Moves the window down from the top by a fixed 89 dp. For example, at density 3.0 this is
		// 267 px.
		lp.y = DensityUtil.dip2px(89);
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = -1;
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		// Example: a 1920 px display at density 3.0 with a 72 px status bar gives 1920 − 420 − 72
		// = 1428 px. If the status-bar dimen is not found, statusBarHeight stays -1 in this
		// subtraction.
		lp.height = display.getHeight() - DensityUtil.dip2px(140) - statusBarHeight;
		lp.width = display.getWidth();
		window.setAttributes(lp);

		listView = (ListView) findViewById(R.id.lv_droplist);
		adapter = new DataListAdapter(context, list, listView);
		// Single-choice mode means that checking one row unchecks the previous one. getView relies
		// on this to show exactly one highlighted row.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes the dialog's own copy of the items. The listener is called
				// before dismiss, so the caller receives the item while the dialog is still
				// showing.
				listener.onDataSelected(list.get(position));
				dismiss();
			}
		});
	}

	class DataListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<BasicDataItem> mList;
		private ListView listView;

		public DataListAdapter(Context context, ArrayList<BasicDataItem> list, ListView listView) {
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

			// Rows are recycled, so both branches must reset the colour and the icon visibility.
			// Otherwise a reused row would keep the look of its previous position.
			if (listView.isItemChecked(position)) {
				holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.m10));
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.t10));
				holder.checkIcon.setVisibility(View.GONE);
			}

			holder.nameView.setText(mList.get(position).dic_name);
			return convertView;
		}

		class ItemHolder {
			@ViewInject(R.id.iv_check_droplist)
			ImageView checkIcon;
			@ViewInject(R.id.tv_name_dialog_item)
			TextView nameView;
		}
	}

	public interface OnDataSelectedListener {
		public void onDataSelected(BasicDataItem selectedItem);
	}
}
