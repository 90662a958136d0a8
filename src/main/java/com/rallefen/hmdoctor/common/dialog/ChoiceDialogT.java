/*
 * Shows a centered, full-width dialog listing string maps, with each row's text taken from the
 * map's value under showKey. Tapping a row hands that map and its index to a listener, then closes
 * the dialog. The constructor builds the whole view through init, so setSelectItemById can be
 * called right after construction to mark a row. The dialog and its inner adapter hold the same
 * list reference. The adapter asks the ListView which row is checked to choose each row's
 * background.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择dialog
 */
public class ChoiceDialogT extends Dialog {

	private ChoiceDialogTListener listener;
	private ArrayList<Map<String, String>> mList;
	private Context mContext;
	private ListView listView;
	private ChoiceAdapter adapter;
	/**
	 * Map key whose value is shown as each row's text.
	 */
	private String showKey;

	public interface ChoiceDialogTListener {
		void back(Map<String, String> map, int position);
	}

	public ChoiceDialogT(Context context, ChoiceDialogTListener listener,
			ArrayList<Map<String, String>> mList, String showKey) {
		super(context);
		this.listener = listener;
		this.mContext = context;
		this.mList = mList;
		this.showKey = showKey;
		init(context);
	}

	/**
	 * Marks row id as checked in the single-choice list so the adapter draws it gray. Negative ids
	 * are ignored and leave any current check as it is.
	 */
	public void setSelectItemById(int id) {
		if (id >= 0) {
			listView.setItemChecked(id, true);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.view_choice_dialog);
		// Stretches the window to the screen width while its height follows the list content.
		WindowManager.LayoutParams lParams = this.getWindow().getAttributes();
		lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(lParams);
		this.getWindow().setGravity(Gravity.CENTER);

		listView = (ListView) this.findViewById(R.id.mlistview_choicedialog);
		adapter = new ChoiceAdapter(this.mContext, this.mList, listView);
		// 选择模式
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reports the map from the dialog's own list at the tapped position, then closes
				// the dialog, so each tap ends the choice.
				listener.back(mList.get(position), position);
				ChoiceDialogT.this.dismiss();
			}
		});

	}

	/**
	 * Adapter over the shared list; it reads the check state from the ListView passed in rather
	 * than keeping its own selection.
	 */
	class ChoiceAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<Map<String, String>> mList;
		private ListView mlistview;

		public ChoiceAdapter(Context mContext,
				ArrayList<Map<String, String>> mList, ListView mListView) {
			super();
			this.mContext = mContext;
			this.mList = mList;
			this.mlistview = mListView;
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
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the holder filled by xUtils
			// injection is stored as the view's tag and read back when the row is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_choice_dialog_item, null);
				holder = new ViewHolder();
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A checked row gets the fixed gray color and others get the selector drawable. Both
			// cases are set on every bind because a reused row may still carry the previous row's
			// background.
			if (mlistview.isItemChecked(position) == true) {
				holder.textView
						.setBackgroundResource(R.color.common_bg_gray);
			} else {
				holder.textView
						.setBackgroundResource(R.drawable.item_bg_selector);
			}
			holder.textView.setText(mList.get(position).get(showKey));

			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.text_choice_dialog_item)
			public TextView textView;
		}
	}
}
